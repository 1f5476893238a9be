/*
 * Callback for an item click that passes only the clicked object.
 */
package com.dorrilor.android.listener;

/**
 * item监听器
 */
public interface MyOnItemClickListener {
    void onItemClick(Object object);

}
