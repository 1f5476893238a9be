// Stand-in for the Xiaomi push receiver base.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes Intents with action com.xiaomi.mipush.RECEIVE_MESSAGE. String extra "type" picks the callback:
 * passthrough | arrived | clicked get a MiPushMessage from extra "content"; command | register get a
 * MiPushCommandMessage from extras "command" and long "resultCode".
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("type");
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
        MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                intent.getLongExtra("resultCode", 0L));
        if ("passthrough".equals(type)) {
            onReceivePassThroughMessage(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("command".equals(type)) {
            onCommandResult(context, command);
        } else if ("register".equals(type)) {
            onReceiveRegisterResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
