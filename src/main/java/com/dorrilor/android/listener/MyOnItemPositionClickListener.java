package com.dorrilor.android.listener;

/**
 * 位置item监听器（某个位置的item监听器）
 */
public interface MyOnItemPositionClickListener {
    /**
     * The order is reversed from MyOnItemClickListener4: object comes first, then position.
     */
    void onItemPositionClick(Object object, int position);

}
