/*
 * Callback for an item click with a view type and object.
 */
package com.dorrilor.android.listener;

/**
 * item监听器
 */
public interface MyOnItemClickListener2 {
    void onItemClick(int viewType, Object object);

}
