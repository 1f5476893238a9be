package com.dorrilor.android.listener;

/**
 * 描述着一个OnResizeListener尺寸变化监听器
 */
public interface OnResizeListener {

	/**
	 * 控制page的宽度
	 */
	void onResize(int newWidth, int newMarginLeft, int oldWidth, int oldMarginLeft);
}
