/*
 * Holds a string id and an int count, starting as null and 0.
 */
package com.dorrilor.android.bean;

public class FragChooseDishTempBean {
    private String id;
    private int count;
}
