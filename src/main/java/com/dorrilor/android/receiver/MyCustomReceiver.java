/*
 * Turns a push broadcast into a status-bar notification that opens a chosen screen. onReceive
 * parses the JSON payload carried in the intent extras into alert text and the optional "t", "d"
 * and "v" values. For the push action only, it hands them to handlePush, which builds the target
 * Intent with createIntent and posts it with showNotification. The notificationManager field is
 * filled in by onReceive, so showNotification and handlePush need onReceive to have run on this
 * instance first. Any exception from parsing or posting is caught and logged, and nothing is
 * shown.
 */
package com.dorrilor.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.FullReduceAct;
import com.dorrilor.android.mdshc.InviteFriendsAct;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.MyBackMoneyAct;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.OrderDetailActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.StringUtill;

import org.json.JSONObject;

/**
 * 推送服务收听者
 */
public class MyCustomReceiver extends BroadcastReceiver {

    /**
     * Fetched again at the start of every onReceive; until then it is null and showNotification
     * would fail.
     */
    private NotificationManager notificationManager;

    /**
     * Maps the openType code to an activity and copies openTarget into that screen's extras. An
     * unknown or null openType, or "sh2" with a viewKey other than the two handled ones, falls
     * back to MainActivity with no extras. Each other branch adds "tag" = "1" when
     * AppUtil.isAppRunning returns false. Example: openType "o2" with openTarget "123" gives
     * OrderDetailActivity with order_id "123".
     */
    public Intent createIntent(Context context, String openType, String openTarget, String viewKey) {
        Intent resultIntent = new Intent(context, MainActivity.class);

        // The constant is on the left, so a null openType just skips every branch instead of
        // throwing.
        if ("h2".equals(openType)) {

            resultIntent = new Intent(context, InnerWebViewAct.class);

            Bundle bundle = new Bundle();
            bundle.putString("url", openTarget);
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }

            resultIntent.putExtras(bundle);

        } else if ("v2".equals(openType)) {
            resultIntent = new Intent(context, MyJuanActivity.class);

            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            resultIntent.putExtras(bundle);

        } else if ("r2".equals(openType)) {
            resultIntent = new Intent(context, MyBackMoneyAct.class);

            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            resultIntent.putExtras(bundle);

        } else if ("f2".equals(openType)) {
            resultIntent = new Intent(context, InviteFriendsAct.class);

            Bundle bundle = new Bundle();
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }
            resultIntent.putExtras(bundle);

        } else if ("o2".equals(openType)) {
            resultIntent = new Intent(context, OrderDetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("order_id", openTarget);
            if (!AppUtil.isAppRunning(context)) {
                bundle.putString("tag", "1");
            }

            resultIntent.putExtras(bundle);

        } else if ("sh2".equals(openType)) {
            // Both handled viewKeys open FullReduceAct with the same extras.
            if ("confirm_order".equals(viewKey)) {
                resultIntent = new Intent(context, FullReduceAct.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", openTarget);
                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }
                resultIntent.putExtras(bundle);

            } else if ("store_products".equals(viewKey)) {
                resultIntent = new Intent(context, FullReduceAct.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", openTarget);
                if (!AppUtil.isAppRunning(context)) {
                    bundle.putString("tag", "1");
                }

                resultIntent.putExtras(bundle);
            }
        }

        // A per-call action makes each Intent differ under Intent.filterEquals, which ignores
        // extras. Because showNotification asks for PendingIntent.getActivity with request code 0
        // and no flags, an equal Intent would get back the existing PendingIntent, still holding
        // the older push's extras.
        resultIntent.setAction(String.valueOf(System.currentTimeMillis()));
        return resultIntent;
    }

    /**
     * Posts an auto-cancelling notification with the default sound. The vibration pattern waits
     * 500 ms, vibrates 1500 ms, pauses 1000 ms, then vibrates 2000 ms. The light blinks 1000 ms on
     * and 1000 ms off.
     */
    public void showNotification(Context context, String notification, Intent resultIntent) {
        Uri soundNoti = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.news_sound);
        Uri soundShake = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.youhui_sound);
        Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentText(notification)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{500,1500,1000,2000})
                .setContentTitle("您有新的消息")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLights(1, 1000, 1000)
                .getNotification();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        n.contentIntent = pendingIntent;
        // notify replaces any notification still showing under the same id.
        notificationManager.notify(StringUtill.generateId(),n);
    }

    public void handlePush(Context context, String alert, String openType, String openTarget, String viewKey) {
        Intent resultIntent;
        resultIntent = createIntent(context, openType, openTarget, viewKey);
        showNotification(context, alert, resultIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Constant.log("MyCustomReceiver", "Get Broadcat", "");
        try {
            String action = intent.getAction();

            //获得扩展的内容Extra，这里是json
            JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
            // getString throws if "alert" or "action" is absent, so such payloads produce no
            // notification.
            String alert = json.getString("alert");
            String action_ = json.getString("action");
            String openType = null;
            // Absent or empty "t", "d" and "v" all become null, which createIntent treats as "open
            // MainActivity".
            if (json.has("t") && !TextUtils.isEmpty(json.getString("t")))
                openType = json.getString("t");
            String openTarget = null;
            if (json.has("d") && !TextUtils.isEmpty(json.getString("d")))
                openTarget = json.getString("d");
            String viewKey = null;
            if (json.has("v") && !TextUtils.isEmpty(json.getString("v")))
                viewKey = json.getString("v");
            Log.i("MyCustomReceiver", "json-->>" + json);
            Log.i("服务器push的action", action_);
            //判断广播的action是否为推送的action
            if (action.equals("com.dorrilor.mdshuser.PUSH")) {
                handlePush(context, alert, openType, openTarget, viewKey);
            }

        } catch (Exception e) {
            // Catches every exception, not just JSON errors, so one bad broadcast cannot crash the
            // receiver.
            Constant.log("MyCustomReceiver", "JSONException: " + e.getMessage(), "");
        }
    }
}
