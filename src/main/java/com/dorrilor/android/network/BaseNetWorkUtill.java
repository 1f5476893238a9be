/*
 * Posts requests to the server in two ways. requestData sends name-value pairs on a new thread
 * through Apache HttpClient; PostTask passes the body text, or a fixed failure string, to
 * ResultHandler. ResultHandler calls onReceiveData with the request code, or onReceiveMessage with
 * that string. uploadParams adds the common signed parameters and posts through AsyncHttpClient.
 * UploadResponseHandler forwards its callbacks to an UpLoadListener and catches anything the
 * listener throws. requestData adds no common parameters; the caller must include them in pairs.
 */
package com.dorrilor.android.network;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.ReceiveDataListener;
import com.dorrilor.android.listener.UpLoadListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseNetWorkUtill {


	//数据接口 带handle
	public void requestData(final int requestCode, final String url,
                            final List<NameValuePair> pairs, final ReceiveDataListener listener){
		 
		// pairs.toString() runs here, so pairs must be non-null even though PostTask itself allows
		// null.
		Constant.logInfo("BaseNetWorkUtill", "网址", url + "?" + pairs.toString());
		 
		//返回的handle
		ResultHandler handler = new ResultHandler(listener, requestCode);
		 
		// 开启子线程进行网络连接
		new Thread(new PostTask(url, pairs, handler)).start();
		 
	}
	
	public void uploadParams(RequestParams params,String url,final UpLoadListener listener){
        AsyncHttpClient client_ins = new AsyncHttpClient();
        // Timeout in milliseconds: 60000 is sixty seconds.
        client_ins.setTimeout(60000);

		//===================公用参数=====================
		GetParamsUtill.addCommonParams(params);
        Constant.logInfo("BaseNetWorkUtill", "网址", url+"?"+params.toString());

        client_ins.post(url, params, new UploadResponseHandler(listener));
    }

	private static class UploadResponseHandler extends AsyncHttpResponseHandler {
	    final UpLoadListener listener;

		UploadResponseHandler(UpLoadListener listener) {
	        this.listener = listener;
		}
			
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try{
				// A failed upload is reported through onUploadProgress with the HTTP status code;
				// there is no separate failure callback.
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
			// Decoded with the platform default charset, unlike PostTask, which decodes UTF-8.
			String s = new String(responseBody);
			Constant.logInfo("comitMutiParams", "onSuccess", s);
			try{
				listener.onUploadComplete(s);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private static class ResultHandler extends Handler {
		final ReceiveDataListener listener;
		final int requestCode;
	
		ResultHandler(ReceiveDataListener listener, int requestCode) {
	        this.listener = listener;
	        this.requestCode = requestCode;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String string = msg.obj.toString();
			// Results are sorted by comparing with the failure text, so a server body equal to
			// that text is also treated as a network failure.
			if (!string.equals("网络不好")) {
				listener.onReceiveData(requestCode, string);
			} else {
				listener.onReceiveMessage("网络不好");
			}
		}
	}

	private static class PostTask implements Runnable {
		final String url;
	    final List<NameValuePair> pairs;
		final Handler handler;
	
		PostTask(String url, List<NameValuePair> pairs, Handler handler) {
	        this.url = url;
	        this.pairs = pairs;
	        this.handler = handler;
		}

		public void run() {
			// The failure text is the default, so any path that gets no 200 body reports failure.
			String result = "网络不好";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(this.url);

			try {
				// With null pairs the POST is sent with no body.
				if (pairs != null) {
					// 提交的上传数据的编码
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				}
				HttpResponse response = client.execute(post);
				Constant.printLog("BaseNetWorkUtill","联网返回结果",String.valueOf(response.getStatusLine().getStatusCode()));

				// 连接成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Only status 200 yields the body; a 404 or 500 becomes the failure text just
					// like a lost connection.
					result = EntityUtils.toString(response.getEntity(),"UTF-8");
				}
				// 如果不等于200，连接失败
				else {
					result = "网络不好";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = "网络不好";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "网络不好";
			}  catch (IOException e) {
				e.printStackTrace();
				result = "网络不好";
			}

			Message message = Message.obtain();
			message.obj = result;
			// The message is sent after each caught exception too, so the listener hears back on
			// these error paths; other runtime exceptions skip it.
			handler.sendMessage(message);
		}
	}
}
