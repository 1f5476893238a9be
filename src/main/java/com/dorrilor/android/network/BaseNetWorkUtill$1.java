package com.dorrilor.android.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.UpLoadListener;

import org.apache.http.Header;

class BaseNetWorkUtill$1 extends AsyncHttpResponseHandler {
	final BaseNetWorkUtill baseNetWorkUtill;
    final UpLoadListener listener;

	BaseNetWorkUtill$1(BaseNetWorkUtill baseNetWorkUtill, UpLoadListener listener) {
		this.baseNetWorkUtill = baseNetWorkUtill;
        this.listener = listener;
	}
			
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		try{
			listener.onUploadProgress(statusCode);
		}catch(Exception e){
			e.printStackTrace();
        }
	}
			
	public void onStart() {
		super.onStart();
		Constant.logInfo("comitMutiParams", "onstart", "开始上传");
		try {
			listener.onUploadStart();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
			
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String s = new String(responseBody);
		Constant.logInfo("comitMutiParams", "onSuccess", s);
		try{
			listener.onUploadComplete(s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
