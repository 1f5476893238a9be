/*
 * Callback for an item click with a view type, object and tag.
 */
package com.dorrilor.android.listener;

/**
 * 这是一个与Address相关的监听器
 */
public interface MyAddressOnItemClickListener {
	void onAddressItemClick(int viewType, Object object, int tag);

}
