/*
 * Builds the shared parameters the server expects with every request. These are a millisecond
 * timestamp, a nonce cut to ten digits, an MD5 signature over the sign key, timestamp and nonce,
 * the API version, the device id, an MD5 of the SIM serial or a SIM-state marker, and the client
 * model and OS. addCommonParams writes them into a RequestParams, as uploadParams uses. Instances
 * collect pairs with addParam, and getParams returns a copy with the common pairs appended. and_id
 * and deviceId are static, shared by all instances and overwritten on each call.
 */
package com.dorrilor.android.network;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.Md5Utill;
import com.dorrilor.android.utill.StringUtill;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 提供公用参数
 */
public class GetParamsUtill {

    /**
     * Reassigned on every branch of the SIM-state check before it is hashed.
     */
    private static String and_id;
    /**
     * mapParams keeps only the last value per name, while listParams keeps every pair in call
     * order, duplicates included.
     */
    private Map<String, String> mapParams = new HashMap<String, String>();
    private List<NameValuePair> listParams = new ArrayList<>();
    //设备id
    private static String deviceId;


    //设置公共参数
    public static void addCommonParams(RequestParams requestParams){
        if(requestParams!= null){

            String timestamp = String.valueOf(new Date().getTime());
            // The nonce is read from a second Date, so it may fall one millisecond later than
            // timestamp; the signature is computed from the two values actually sent, so the
            // server can recompute it.
            String nonce = String.valueOf(new Date().getTime());
            //时间戳前面去10位
            if (!TextUtils.isEmpty(nonce)&&nonce.length()>10){
                // A 13-digit millisecond value such as 1234567890123 keeps its first ten digits,
                // 1234567890: the whole seconds.
                nonce = nonce.substring(0,10);
            }
            String signature = generateSignature(timestamp,nonce);
            //and_id
            TelephonyManager tm = (TelephonyManager) CApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // 当前SIM卡的序列号（每张SIM卡唯一的标识）
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    // Only a ready SIM yields a serial; an absent SIM sends "no_card" and any
                    // other state, or a refused read, "unknow".
                    and_id = tm.getSimSerialNumber();
                } catch (SecurityException e) {
                    // 新系统只把序列号给系统应用
                    and_id = "unknow";
                }
            }else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
                and_id = "no_card";
            }else{
                and_id = "unknow";
            }
            // Spaces and newlines are stripped so the device id is sent as one unbroken token.
            deviceId = AppUtil.getDeviceId().trim().replace(" ", "").replace("\n", "");

            requestParams.put("timestamp", timestamp);
            requestParams.put("nonce", nonce);
            requestParams.put("signature", signature);
            requestParams.put("apiVersion", "1.7");
            requestParams.put("device_id", deviceId);
            // The SIM value is sent only as its MD5 hash, never raw.
            requestParams.put("and_id", Md5Utill.md5(and_id));
            requestParams.put("client", "Android");
            requestParams.put("client_model", android.os.Build.MODEL);
            requestParams.put("client_os", android.os.Build.VERSION.SDK+"_"+ android.os.Build.VERSION.RELEASE);


        }
    }


    /**
     * 生成签名算法
     * @return
     */
    public static String generateSignature(String timestamp,String nonce) {

        System.out.println("------nonce---->>"+nonce);

        List<String> ls = new ArrayList<String>();
        ls.add("YOUR_API_SIGN_KEY");
        ls.add(timestamp);
        ls.add(nonce);
        // MD5 of the sign key, timestamp and nonce joined in that order; the server must join them
        // the same way to verify.
        return Md5Utill.md5(StringUtill.join(ls));
    }

    //最终的list 集合
    public List<NameValuePair> getParams() {
        // The common pairs go on a copy, so another call does not add them twice.
        List<NameValuePair> params = new ArrayList<NameValuePair>(listParams);
        addCommonPairs(params);
        return params;

    }

    public void addParam(String name, String value) {
        NameValuePair pair = new BasicNameValuePair(name, value);
        // Each call appends, so adding the same name twice sends it twice.
        listParams.add(pair);

        mapParams.put(name, value);
    }

    public void addCommonPairs(List<NameValuePair> pairs) {
        // A null list is ignored. Names already present are not checked, so calling this twice on
        // one list duplicates every common field.
        if (pairs != null) {
            //timestamp
            String timestamp = String.valueOf(new Date().getTime());
            // Built fresh on each call, so each getParams result carries its own timestamp and
            // signature.
            NameValuePair timestampPair = new BasicNameValuePair("timestamp", timestamp);
            //nonce 10位
            String nonce = String.valueOf(new Date().getTime());
            //时间戳前面去10位
            if (!TextUtils.isEmpty(nonce)&&nonce.length()>10){
                nonce = nonce.substring(0,10);
            }
            NameValuePair noncePair = new BasicNameValuePair("nonce", nonce);
            //signature 签名
            String  signature = generateSignature(timestamp,nonce);
            NameValuePair signaturePair = new BasicNameValuePair("signature", signature);
            //api_version
            NameValuePair apiVersionPair = new BasicNameValuePair("apiVersion", "1.7");

            //DeviceId
            deviceId = AppUtil.getDeviceId().trim().replace(" ", "").replace("\n", "");
            //and_id
            TelephonyManager tm = (TelephonyManager) CApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // 当前SIM卡的序列号（每张SIM卡唯一的标识）
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    and_id = tm.getSimSerialNumber();
                } catch (SecurityException e) {
                    // 新系统只把序列号给系统应用
                    and_id = "unknow";
                }
            }else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
                and_id = "no_card";
            }else{
                and_id = "unknow";
            }

            //device_id
            NameValuePair deviceIdPair = new BasicNameValuePair("device_id", deviceId);
            //client
            NameValuePair clientPair = new BasicNameValuePair("client", "Android");
            //and_id
            NameValuePair andIdPair = new BasicNameValuePair("and_id", Md5Utill.md5(and_id));
            //client_model
            NameValuePair clientModelPair = new BasicNameValuePair("client_model", android.os.Build.MODEL);
            //client_os
            NameValuePair clientOsPair = new BasicNameValuePair("client_os", android.os.Build.VERSION.SDK+"_"+ android.os.Build.VERSION.RELEASE);

            //加入到参数集合中
            pairs.add(signaturePair);
            // The signature pair is already in the list ahead of these; this order only sets where
            // each field appears in the form body.
            pairs.add(timestampPair);
            pairs.add(noncePair);
            pairs.add(apiVersionPair);
            pairs.add(deviceIdPair);
            pairs.add(clientPair);
            pairs.add(andIdPair);
            pairs.add(clientModelPair);
            pairs.add(clientOsPair);
        }
    }
}
