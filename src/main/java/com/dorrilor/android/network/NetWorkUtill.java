/*
 * Posts request parameters to server endpoints and turns the JSON replies into beans, lists or a
 * status string for a MyReceiveDataListener. Most methods hand their RequestParams and a URL taken
 * from Constant to the inherited uploadParams with an anonymous UpLoadListener. When uploadParams
 * calls onUploadProgress, the value is logged as a network error code and passed on to
 * onReceiveStatus. When it calls onUploadComplete, the reply string is read for "code", "msg" and
 * a payload, and the result is reported to onReceiveData under a fixed event code.
 * searchVillagesByCity uses requestData with a NameValuePair list instead, and the static
 * uploadPictures drives its own AsyncHttpClient.
 */
package com.dorrilor.android.network;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.bean.ActJuanBean;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.FragOrderStatusBean;
import com.dorrilor.android.bean.FragStoreDetailStoreInfoBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyReceiveDataListener;
import com.dorrilor.android.listener.ReceiveDataListener;
import com.dorrilor.android.listener.UpLoadListener;
import com.dorrilor.android.listener.UpLoadPicListener;
import com.dorrilor.android.utill.GsonUtill;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 进行服务器访问和数据解析处理  封装访问网络
 */
public class NetWorkUtill extends BaseNetWorkUtill {
    /**
     * 日志标签
     */
    String logTag = "NetWorkUtill";


    /**
     * Builds a fresh AsyncHttpClient on each call, so no client state is shared between uploads.
     * The listener sees onPicUploadStart first, then exactly one of onPicUploaded (with the reply
     * text) or onPicUploadFailed.
     */
    public static void uploadPictures(final RequestParams params,
                                      final UpLoadPicListener listener, String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Common parameters are added into the caller's params object before the request is logged
        // and posted, so both the log line and the request carry them.
        GetParamsUtill.addCommonParams(params);
        Constant.logInfo("BaseNetWorkUtill", "网址",url+"?"+params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply bytes are decoded with the platform default charset.
                String resultStr = new String(responseBody);
                Constant.logInfo("comitMutiParams", "onSuccess", resultStr);

                listener.onPicUploaded(resultStr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 网络异常时响应体可能为空
                String body = responseBody == null ? "" : new String(responseBody);
                Constant.logInfo("comitMutiParams", "onSuccess", statusCode + "," + body);
                // The listener gets no status code or body on failure; only the log line above
                // records them.
                listener.onPicUploadFailed();
            }

            @Override
            public void onStart() {
                super.onStart();
                Constant.printLog("comitMutiParams", "onstart", "开始上传");
                listener.onPicUploadStart();
            }

        });
    }

    /**
     * 提交参数，不处理返回结果
     *
     * @param params
     */
    public void postSilently(final RequestParams params) {
        // Every UpLoadListener callback is empty, so the reply, any error code and the upload
        // start are all dropped.
        uploadParams(params, new Constant().complaintsUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {

            }

            @Override
            public void onUploadComplete(String result) {

            }
        });
    }

    /**
     * 根据坐标获取附近的小区
     *
     * @param params
     * @param listener
     */
    public void getNearbyVillages(final RequestParams params, final MyReceiveDataListener listener) {
        uploadParams(params, new Constant().communityListUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                // The value uploadParams passes here is logged as an error code and forwarded
                // unchanged to the caller as a status.
                Constant.logInfo(logTag, "onFail网络错误,错误码", "" + count);
                listener.onReceiveStatus(count);
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(logTag, "根据坐标获取附近的小区返回结果", result.toString());
                // The defaults stand in for any field that could not be read. For example, if the
                // reply has "code" and "msg" but no "data.rows", the listener still gets the real
                // code and msg with an empty village list.
                String code = "";
                String msg = "";
                List<ActSetLocationVillageBean> villages = new ArrayList<ActSetLocationVillageBean>();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");

                    // The village array sits two levels down, under data.rows, and is
                    // re-serialised so Gson can map it into ActSetLocationVillageBean entries.
                    String rows = json.getJSONObject("data").getJSONArray("rows").toString();
                    villages = GsonUtill.fromJsonList(rows, new TypeToken<List<ActSetLocationVillageBean>>() {
                    });
                } catch (Exception e) {
                }
                // Always reported under event code 1010, even when parsing threw.
                listener.onReceiveData(1010, code, msg, villages);
            }
        });
    }

    /**
     * 通过JsonObject的方式解析数据
     *
     * @param params       参数集合
     * @param listener     回调监听器
     * @param url          网址
     * @param requestCode  事件码
     * @param label        log日志标签
     * @param c            要转换成的对象的类型
     */
    public void requestWithBean(final RequestParams params, final MyReceiveDataListener listener
            , String url, final int requestCode, final String label, final Class c) {
        // Parses the whole data object into an instance of c and reports it under requestCode.
        // The listener is called whether or not parsing succeeded.
        uploadParams(params, url, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                // The anonymous listener reaches the outer instance's logTag through
                // NetWorkUtill.this.
                Constant.logInfo(NetWorkUtill.this.logTag, "onFail网络错误,错误码", "" + count);
                try {
                    // A failure inside the caller's status handler is printed instead of
                    // propagating back into uploadParams.
                    listener.onReceiveStatus(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(NetWorkUtill.this.logTag, label, result.toString());
                String code = "";
                String msg = "";
                // The caller receives null here if the reply could not be parsed or lacks a "data"
                // object.
                Object object = null;
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // Unlike the list methods, the whole "data" object is converted, not an array
                    // inside it.
                    String rows = json.getJSONObject("data").toString();
                    // Because c is a raw Class, the caller has to cast the object it receives in
                    // onReceiveData.
                    object = GsonUtill.fromJson2(rows, c);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    listener.onReceiveData(requestCode, code, msg, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 根据城市获取小区列表
     *
     * @param params
     * @param listener
     */
    public void searchVillagesByCity(List<NameValuePair> params, final MyReceiveDataListener listener) {
        // Event code 1038 reaches the listener through requestCode rather than as a literal.
        requestData(1038, new Constant().searchLocationUrl, params, new ReceiveDataListener() {

            @Override
            public void onReceiveData(int requestCode, Object result) {
                // The base ReceiveDataListener handling runs before this method parses the reply.
                super.onReceiveData(requestCode, result);
                Constant.logInfo(NetWorkUtill.this.logTag, "根据城市搜索小区", result.toString());
                String code = "";
                String msg = "";
                List<ActSetLocationVillageBean> dataList = new ArrayList<ActSetLocationVillageBean>();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // Here "data" itself is the array, whereas getNearbyVillages reads it from
                    // data.rows; a reply of the other shape leaves dataList empty.
                    String rows = json.getJSONArray("data").toString();
                    dataList = GsonUtill.fromJsonList(rows, new TypeToken<List<ActSetLocationVillageBean>>() {
                    });

                } catch (Exception e) {
                }
                try {
                    // The caller's exceptions are caught so they are only printed and do not reach
                    // requestData.
                    listener.onReceiveData(requestCode, code, msg, dataList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * 获取指定商家的详情
     *
     * @param params   参数
     * @param listener 接口
     */
    public void getStoreDetail(final RequestParams params, final MyReceiveDataListener listener) {
        uploadParams(params, new Constant().storeDetailUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                Constant.logInfo(NetWorkUtill.this.logTag, "onFail网络错误,错误码", "" + count);
                listener.onReceiveStatus(count);
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(NetWorkUtill.this.logTag, "获取商家详情结果", result.toString());
                String code = "";
                String msg = "";
                // Starting with an empty bean means the listener gets a non-null bean when parsing
                // fails before the Gson step.
                FragStoreDetailStoreInfoBean bean = new FragStoreDetailStoreInfoBean();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // Only the nested data.store_info object is mapped into the bean; other
                    // members of "data" are not read.
                    String rows = json.getJSONObject("data").getJSONObject("store_info").toString();
                    bean = GsonUtill.fromJson2(rows, FragStoreDetailStoreInfoBean.class);

                } catch (Exception e) {
                }
                // Reported under event code 1014 whether or not parsing succeeded.
                listener.onReceiveData(1014, code, msg, bean);
            }

        });
    }

    /**
     * 获取代金卷
     *
     * @param params
     * @param listener
     */
    public void getCouponDetail(final RequestParams params, final MyReceiveDataListener listener) {
        uploadParams(params, new Constant().myVolumeUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                Constant.logInfo(NetWorkUtill.this.logTag, "onFail网络错误,错误码", "" + count);
                // Unlike sendSmsCode, a failure in the caller's status handler here is not caught.
                listener.onReceiveStatus(count);
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(NetWorkUtill.this.logTag, "获取代金卷结果", result.toString());
                String code = "";
                String msg = "";
                ActJuanBean bean = new ActJuanBean();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // The whole reply, including its code and msg members, is given to Gson rather
                    // than just the "data" section.
                    bean = GsonUtill.fromJson2(json.toString(), ActJuanBean.class);
                    // The bean is logged inside the try, so any exception it raises is printed by
                    // the catch below and does not stop the listener call.
                    Constant.logInfo(NetWorkUtill.this.logTag, "获取代金卷结果bean", bean.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reported under event code 1021 with whatever bean value was reached before any
                // failure.
                listener.onReceiveData(1021, code, msg, bean);
            }

        });
    }

    /**
     * 获取订单状态
     *
     * @param params
     * @param listener
     */
    public void getOrderStatus(final RequestParams params, final MyReceiveDataListener listener) {
        uploadParams(params, new Constant().orderLogUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                Constant.logInfo(NetWorkUtill.this.logTag, "onFail网络错误,错误码", "" + count);
                listener.onReceiveStatus(count);
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(NetWorkUtill.this.logTag, "获取订单状态结果", result.toString());
                String code = "";
                String msg = "";
                FragOrderStatusBean bean = new FragOrderStatusBean();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // As in getCouponDetail, the complete reply object is mapped into
                    // FragOrderStatusBean.
                    bean = GsonUtill.fromJson2(json.toString(), FragOrderStatusBean.class);
                    Constant.logInfo(NetWorkUtill.this.logTag, "获取订单状态bean", bean.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reported under event code 1018 regardless of parse outcome.
                listener.onReceiveData(1018, code, msg, bean);
            }

        });
    }

    /**
     * 获取短信验证码
     *
     * @param params
     * @param listener
     */
    public void sendSmsCode(final RequestParams params, final MyReceiveDataListener listener) {
        uploadParams(params, new Constant().sendSmsUrl, new UpLoadListener() {

            @Override
            public void onUploadStart() {

            }

            @Override
            public void onUploadProgress(int count) {
                Constant.logInfo(NetWorkUtill.this.logTag, "onFail网络错误,错误码", "" + count);
                try {
                    listener.onReceiveStatus(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUploadComplete(String result) {
                Constant.logInfo(NetWorkUtill.this.logTag, "短信验证码", result.toString());
                // The status stays "0" unless data.status is present. For example, a reply with
                // code and msg but no "data" still reports "0" together with the real code and
                // msg.
                String status = "0";
                String code = "";
                String msg = "";
                try {
                    JSONObject json = new JSONObject(result.toString());
                    code = json.getString("code");
                    msg = json.getString("msg");
                    // The status is read as a String even if the server sends a number, since
                    // getString converts it.
                    status = json.getJSONObject("data").getString("status");
                } catch (Exception e) {
                }
                try {
                    // Reported under event code 1030, with the status passed as the result object.
                    listener.onReceiveData(1030, code, msg, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
