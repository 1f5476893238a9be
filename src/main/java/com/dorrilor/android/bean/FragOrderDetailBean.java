/*
 * An empty class with no fields or methods.
 */
package com.dorrilor.android.bean;

public class FragOrderDetailBean {

}
