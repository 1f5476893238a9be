/*
 * Handles MiPush callbacks. Pass-through and arrival messages are ignored, and a clicked
 * notification opens the activity built from its JSON content. A register result either uploads
 * the push client id or shows a centered toast.
 */
package com.dorrilor.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

//小米push接收器
public class MiPushReceiver extends PushMessageReceiver {


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        String content = miPushMessage.getContent();
        Log.d("push","mipush message: "+content);
        // createIntentFromJson falls back to MainActivity, so intent is never null here.
        Intent intent = NewsNotificationManager.getInstance().createIntentFromJson(context,content);
        // Needed because startActivity is called from a receiver context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        // Only the register command is handled: result code 0 leads to the token upload and any
        // other code to the toast. onReceiveRegisterResult repeats this same logic.
        if ("register".equals(miPushCommandMessage.getCommand())) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                //更新Token
                NewsNotificationManager.getInstance().updateAvosToken(context);
            } else {
                Toast t = Toast.makeText(context, "小米push出现问题，请查看您的网络或者其他系统配置！", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {


        if ("register".equals(miPushCommandMessage.getCommand())) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                //更新Token
                NewsNotificationManager.getInstance().updateAvosToken(context);
            } else {
                Toast t = Toast.makeText(context, "小米push出现问题，请查看您的网络或者其他系统配置！", Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
        }

    }


}
