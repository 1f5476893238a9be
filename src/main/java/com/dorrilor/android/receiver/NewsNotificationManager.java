/*
 * Turns push payloads into notifications and launch intents. AvosPushReceiver feeds
 * handlePushMessage, which parses the JSON into fields and calls showPushNotification.
 * showPushNotification builds the target with createIntent, gives it a unique action and posts it
 * through showNotification. MiPushReceiver uses createIntentFromJson for the same key mapping, but
 * without a notification, and calls updateAvosToken to send the user id and push client id to the
 * server.
 */
package com.dorrilor.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.InviteFriendsAct;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.MyBackMoneyAct;
import com.dorrilor.android.mdshc.OrderDetailActivity;
import com.dorrilor.android.mdshc.ProductDetailsActivity;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要控制推送通知类，如cloudpush信息获取，解析，弹出通知等。
 */
public class NewsNotificationManager {

    /**
     * With the holder idiom, the instance is created when getInstance first touches this class,
     * and JVM class initialization makes that happen once. The manager keeps no fields, so every
     * caller shares a stateless object.
     */
    private static class NewsNotificationManagerHolder {
        public static NewsNotificationManager instance = new NewsNotificationManager();
    }

    public static NewsNotificationManager getInstance() {
        return NewsNotificationManagerHolder.instance;
    }

    /**
     * @param context            上下文
     * @param openType           打开类型
     * @param openTarget         打开地址
     * @param viewKey            打开内容key，view key
     * @param storeId            商家id，商家详情id
     * @param city               商家所在区域
     * @param communityId        商家所在小区
     * @param productId          商品id，商品详情id

     */
    public Intent createIntent(Context context, String openType,
                               String openTarget, String viewKey,
                               String storeId, String city, String communityId,
                               String productId) {
        // Kept for an empty or unknown openType, an sh2 view other than the two handled, or st2/pd2
        // with an empty storeId.
        Intent intent = new Intent(context, MainActivity.class);

        // h2 opens openTarget as a web address.
        if("h2".equals(openType)) {

            intent = new Intent(context, InnerWebViewAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", openTarget);
            // "tag" "1" is added only when AppUtil.isAppRunning reports the app is not running.
            // Every target branch does this, while the MainActivity fallback carries no extras.
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            intent.putExtras(bundle);

        } else if("v2".equals(openType)) {

            //进入优惠券列表
            intent = new Intent(context, MyJuanActivity.class);
            // v2, r2 and f2 use none of the other arguments, so the bundle holds at most the tag.
            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            intent.putExtras(bundle);

        } else if("r2".equals(openType)) {

            //进入回馈金页面
            intent = new Intent(context, MyBackMoneyAct.class);
            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            intent.putExtras(bundle);

        } else if("f2".equals(openType)) {
            //进入邀请好友
            intent = new Intent(context, InviteFriendsAct.class);
            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            intent.putExtras(bundle);

        } else if("o2".equals(openType)) {

            //进入订单详情
            intent = new Intent(context, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            // For o2, openTarget holds the order id, not an address.
            bundle.putString("order_id", openTarget);
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            intent.putExtras(bundle);

        } else if("sh2".equals(openType)) {

            // Both handled sh2 views open openTarget in the web view.
            if ("confirm_order".equals(viewKey)) {

                //进入订单结算
                intent = new Intent(context, InnerWebViewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", openTarget);
                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }
                intent.putExtras(bundle);

            } else if ("store_products".equals(viewKey)) {

                //进入商家列表，用openTarget作为url
                intent = new Intent(context, InnerWebViewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", openTarget);
                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }
                intent.putExtras(bundle);

            }

        }else if("st2".equals(openType)) {

            // city and communityId are passed even when empty, since absent payload keys arrive
            // here as "".
            if (!TextUtils.isEmpty(storeId)){
                //进入商家详情，用storeId，communityId，city
                intent = new Intent(context, StoreDetailAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("store_id", storeId);
                bundle.putString("city", city);
                bundle.putString("community_id", communityId);
                // These are fixed values for every store opened from a push, whatever the payload
                // holds.
                bundle.putString("is_can_neworder", "1");
                bundle.putString("is_disable", "0");

                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }
                intent.putExtras(bundle);
            }
        } else if("pd2".equals(openType)) {
            // The check is on storeId, not productId, so an empty product id still opens the product page.
            if (!TextUtils.isEmpty(storeId)){
                //进入商品详情，用storeId，productId
                intent = new Intent(context, ProductDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Unlike st2, this branch adds no is_can_neworder or is_disable flags.
                bundle.putString("product_id", productId);
                bundle.putString("store_id", storeId);
                bundle.putString("city",city);
                bundle.putString("community_id", communityId);

                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }
                intent.putExtras(bundle);
            }
        }

        // Never null. The intent has no action yet; showPushNotification adds one.
        return intent;
    }

    /**
     * 更新avos_token给服务端
     */
    public void updateAvosToken(Context context){
        //上传avos_token给服务端
        UserBean ub = SharedPreferenceUtill.getInstance(CApplication.getInstance()).getUser();
        // Nothing is sent when no user is stored. The user is read through the application
        // instance, while the push client id is read through the given context. 1025 and the label
        // are passed unchanged to NetWorkUtill.requestWithBean.
        if (ub != null){
            RequestParams rp = new RequestParams();
            rp.put("user_id", ub.getId());
            rp.put("avos_token", SettingManager.getInstance().getPushClientId(context));
            new NetWorkUtill().requestWithBean(rp, null, new Constant().updateUserUrl,
                    1025, "更新avos_tolen返回结果", UserBean.class);
        }
    }

    /**
     * 接收推送信息并解析显示通知栏
     *
     * @param context    上下文
     * @param json       接收的推送json
     */
    public void handlePushMessage(Context context, String json) {
        // An empty payload is ignored. "alert" is required: if it is missing, getString throws and
        // the message is dropped without a notification. Keys map by position: st to storeId, ct
        // to city, ac to communityId, pd to productId. Absent or empty keys become "". Example:
        // {"alert":"hi","t":"o2","d":"123"} gives a notification opening OrderDetailActivity with
        // order_id "123".
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject job = new JSONObject(json);
                // Each optional key is checked with has() first because getString throws
                // JSONException on a missing key, which would drop the whole message.
                showPushNotification(context,
                        job.getString("alert"),
                        job.has("t") && !TextUtils.isEmpty(job.getString("t")) ? job
                                .getString("t") : "",
                        job.has("d") && !TextUtils.isEmpty(job.getString("d")) ? job
                                .getString("d") : "",
                        job.has("v") && !TextUtils.isEmpty(job.getString("v")) ? job
                                .getString("v") : "",
                        job.has("st") && !TextUtils.isEmpty(job.getString("st")) ? job
                                .getString("st") : "",
                        job.has("ct") && !TextUtils.isEmpty(job.getString("ct")) ? job
                                .getString("ct") : "",
                        job.has("ac") && !TextUtils.isEmpty(job.getString("ac")) ? job
                                .getString("ac") : "",
                        job.has("pd") && !TextUtils.isEmpty(job.getString("pd")) ? job
                                .getString("pd") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 正常显示一个通知栏消息
     *
     * @param context        上下文
     * @param text           要显示的消息
     * @param detaisIntent   要跳转的intent
     */
    public void showNotification( Context context,
                                String text, Intent detaisIntent) {

        // 声音资源地址
        Uri newsSoundsUri = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.news_sound);

        Uri youHuiSoundsUri = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.youhui_sound);

        // 通知设置
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[] { 500, 1500, 1000, 2000 })
                .setContentTitle("您有新的消息").setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLights(0x01, 1000, 1000).getNotification();

        // With request code 0 and flags 0, getActivity returns an existing PendingIntent when one
        // with an equal intent exists, and that equality ignores extras. The unique action set in
        // showPushNotification keeps each notification's target separate. Tapping opens
        // detaisIntent, and setAutoCancel then removes the notification.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                detaisIntent, 0);

        // 得到通知服务
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 普通消息通知
        manager.notify(StringUtill.generateId(), notification);
    }

    /**
     * 解析推送json，并显示通知栏
     *
     * @param context            上下文
     * @param message            消息主题
     * @param openType           打开类型
     * @param openTarget         打开地址
     * @param viewKey            打开内容key，view key
     * @param storeId            商家id，商家详情id
     * @param city               商家所在区域
     * @param communityId        商家所在小区
     * @param productId          商品id，商品详情id

     */
    public void showPushNotification(Context context, String message, String openType,
                                        String openTarget, String viewKey, String storeId, String city, String communityId,
                                        String productId) {

        // Example: the payload {"alert":"hi","t":"st2","st":"9"} yields a StoreDetailAct intent
        // with store_id "9" and city and community_id both "".
        Intent intent = createIntent(context, openType, openTarget, viewKey, storeId, city, communityId, productId);
        // A fresh timestamp action makes each intent differ under Intent.filterEquals. Without it,
        // a push for order 1 followed by one for order 2 would share one PendingIntent that keeps
        // order 1's extras.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        showNotification(context, message, intent);
    }

    /**
     * 将json封装的推送内容转为intent，用于小米推送
     */
    public Intent createIntentFromJson(Context context, String json){
        // This default covers empty JSON and parse failures, so the result is never null.
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject job = new JSONObject(json);
                // Uses the same key mapping as handlePushMessage, but needs no "alert" key because
                // no notification is shown.
                intent = createIntent(context,
                        job.has("t") && !TextUtils.isEmpty(job.getString("t")) ? job
                                .getString("t") : "",
                        job.has("d") && !TextUtils.isEmpty(job.getString("d")) ? job
                                .getString("d") : "",
                        job.has("v") && !TextUtils.isEmpty(job.getString("v")) ? job
                                .getString("v") : "",
                        job.has("st") && !TextUtils.isEmpty(job.getString("st")) ? job
                                .getString("st") : "",
                        job.has("ct") && !TextUtils.isEmpty(job.getString("ct")) ? job
                                .getString("ct") : "",
                        job.has("ac") && !TextUtils.isEmpty(job.getString("ac")) ? job
                                .getString("ac") : "",
                        job.has("pd") && !TextUtils.isEmpty(job.getString("pd")) ? job
                                .getString("pd") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return intent;
    }
}
