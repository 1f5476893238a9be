package com.dorrilor.android.network;

import android.os.Handler;
import android.os.Message;

import com.dorrilor.android.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class BaseNetWorkUtill$3 implements Runnable {
	final BaseNetWorkUtill baseNetWorkUtill;
	final String url;
    final List pairs;
	final Handler handler;
	
	BaseNetWorkUtill$3(BaseNetWorkUtill baseNetWorkUtill, String str, List list, Handler handler) {
		this.baseNetWorkUtill = baseNetWorkUtill;
        this.url = str;
        this.pairs = list;
        this.handler = handler;
	}

	public void run() {
		String result = "网络不好";
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(this.url);

		try {
			if (pairs != null) {
				// 提交的上传数据的编码
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			HttpResponse response = client.execute(post);
			Constant.printLog("BaseNetWorkUtill","联网返回结果",String.valueOf(response.getStatusLine().getStatusCode()));

			// 连接成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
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
		handler.sendMessage(message);
	}
}
