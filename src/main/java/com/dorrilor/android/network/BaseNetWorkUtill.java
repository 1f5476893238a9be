package com.dorrilor.android.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.ReceiveDataListener;
import com.dorrilor.android.listener.UpLoadListener;

import java.util.List;

import org.apache.http.NameValuePair;

public class BaseNetWorkUtill {


	//数据接口 带handle
	public void requestData(final int requestCode, final String url,
                            final List<NameValuePair> pairs, final ReceiveDataListener listener){
		 
		Constant.logInfo("BaseNetWorkUtill", "网址", url + "?" + pairs.toString());
		 
		//返回的handle
		BaseNetWorkUtill$2 handler = new BaseNetWorkUtill$2(this, listener, requestCode);
		 
		// 开启子线程进行网络连接
		new Thread(new BaseNetWorkUtill$3(this, url, pairs, handler)).start();
		 
	}
	
	public void uploadParams(RequestParams params,String url,final UpLoadListener listener){
        AsyncHttpClient client_ins = new AsyncHttpClient();
        client_ins.setTimeout(60000);

		//===================公用参数=====================
		GetParamsUtill.addCommonParams(params);
        Constant.logInfo("BaseNetWorkUtill", "网址", url+"?"+params.toString());

        client_ins.post(url, params, new BaseNetWorkUtill$1(this, listener));
    }
}
