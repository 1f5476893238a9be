/*
 * Hands the data extra of an AVOS push broadcast to NewsNotificationManager for a notification
 * when the action is com.dorrilor.mdshuser.PUSH. Any exception, including one from missing extras,
 * is only printed.
 */
package com.dorrilor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * avos push接收器
 */

public class AvosPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			String data = intent.getExtras().getString("com.avos.avoscloud.Data");

			if (action.equals("com.dorrilor.mdshuser.PUSH")) {
				//收到推送消息时初始化并弹出一个notification
				NewsNotificationManager.getInstance().handlePushMessage(context,data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
