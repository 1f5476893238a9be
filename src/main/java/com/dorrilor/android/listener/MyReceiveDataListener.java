/*
 * Callback pair: one delivers a request's result data, the other an error code.
 */
package com.dorrilor.android.listener;

/**
 * 描述着一个MyReceiveDataListener设置监听
 *
 */
public interface MyReceiveDataListener {
	void onReceiveData(int requestCode, String status, String msg, Object object);

	 void onReceiveStatus(int errCode);
}
