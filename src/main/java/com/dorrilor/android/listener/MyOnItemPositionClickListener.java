package com.dorrilor.android.listener;

/**
 * 位置item监听器（某个位置的item监听器）
 */
public interface MyOnItemPositionClickListener {
    /**
     * Object comes first, then its position.
     */
    void onItemPositionClick(Object object, int position);

}
