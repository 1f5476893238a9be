/*
 * Empty class with no members beyond its default constructor.
 */
package com.dorrilor.android.test;

public class OrderDataFactory
{
}
