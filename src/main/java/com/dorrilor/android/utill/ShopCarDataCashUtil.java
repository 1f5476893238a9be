/*
 * Stores string key-value pairs for the shopping cart in the private "shopcarcash" preferences
 * file, with one editor reused and each change committed at once. getInstance keeps the first
 * object it makes, so later contexts are ignored; calling the public constructor directly also
 * overwrites the shared static context.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储购物车信息
 */
public class ShopCarDataCashUtil {
    private static ShopCarDataCashUtil instance;
    private static Context appContext;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public ShopCarDataCashUtil(Context pContext) {
        appContext = pContext;
        prefs = pContext.getSharedPreferences("shopcarcash", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * @param pContext can not null
     */
    @SuppressWarnings("JavadocReference")
    public static ShopCarDataCashUtil getInstance(Context pContext) {
        if (instance == null) {
            instance = new ShopCarDataCashUtil(pContext);
        }
        return instance;
    }

    /**
     * 获取Key-->value
     *
     * @param pName    key
     * @param pDefault 默认值
     */
    public String get(String pName, String pDefault) {
        // Returns pDefault when the key is absent.
        return prefs.getString(pName, pDefault);
    }

    /**
     * 存在key->value
     *
     * @param name  key
     * @param value value
     */
    @SuppressWarnings("JavadocReference")
    public void put(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * 保存的内容 移除某些信息
     */
    @SuppressWarnings("JavadocReference")
    public void remove(String pName) {
        // Removing a key that was never stored leaves the file unchanged.
        editor.remove(pName);
        editor.commit();
    }

    /**
     * 清空当前SharedPreferences 所有 被保存的参数信息
     */
    @SuppressWarnings("JavadocReference")
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
