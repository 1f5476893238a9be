/*
 * Subclass of BaseNetWorkUtill that adds nothing of its own.
 */
package com.dorrilor.android.network;

public class SuperNetwokUtill extends BaseNetWorkUtill
{
}
