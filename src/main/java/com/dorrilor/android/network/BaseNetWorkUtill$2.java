package com.dorrilor.android.network;

import android.os.Handler;
import android.os.Message;

import com.dorrilor.android.listener.ReceiveDataListener;

class BaseNetWorkUtill$2 extends Handler {
	final BaseNetWorkUtill baseNetWorkUtill;
	final ReceiveDataListener listener;
	final int requestCode;
	
	BaseNetWorkUtill$2(BaseNetWorkUtill baseNetWorkUtill, ReceiveDataListener listener, int i) {
		this.baseNetWorkUtill = baseNetWorkUtill;
        this.listener = listener;
        this.requestCode = i;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String string = msg.obj.toString();
		if (!string.equals("网络不好")) {
			listener.onReceiveData(requestCode, string);
		} else {
			listener.onReceiveMessage("网络不好");
		}
	}
}
