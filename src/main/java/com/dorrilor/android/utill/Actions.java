/*
 * Holds action-name strings; the first two are package-style names and the last is a plain name.
 */
package com.dorrilor.android.utill;

public class Actions
{
    public static final String ACTION_WEIXIN = "com.dorrilor.mdshwxpay.ACTION_WEIXIN";
    public static final String ACTION_GOBUY = "com.dorrilor.android.ACTION_GOBUY";
    public static final String SHOPPING_CAR_UPDATE = "shopping_car_update";

}
