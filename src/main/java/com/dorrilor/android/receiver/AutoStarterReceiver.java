/*
 * Starts AutoStarterService on any broadcast it receives while the service's static isStarted flag
 * is false. Both alarms that AutoStarterService schedules target this receiver.
 */
package com.dorrilor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 广播接收器，监听系统广播，如果服务被关闭后，重新打开服务
 */
public class AutoStarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AutoStarter","@onReceive");
        if(!AutoStarterService.isStarted){
            Log.d("AutoStarter","@onReceive NewsPushService will start");
            context.startService(new Intent(context, AutoStarterService.class));
        }
    }
}
