/*
 * Sets up one push client and schedules its own restart when destroyed. onCreate sets the static
 * isStarted flag and calls initPush. onDestroy clears the flag and sets a one-shot alarm 30
 * seconds ahead that broadcasts to AutoStarterReceiver, which then starts the service again.
 * initPush, guarded by CApplication.pushInitialized, registers MiPush for normal users in the main
 * process and otherwise sets up AVOS push subscriptions and an installation save that uploads the
 * push client id. scheduleRepeatingAlarm is a static helper that fires the same broadcast on a
 * fixed period.
 */
package com.dorrilor.android.receiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.List;

/**
 * 推送服务
 */
public class AutoStarterService extends Service {
    /**
     * AutoStarterReceiver reads this to decide whether to start the service; it is true from
     * onCreate until onDestroy. Being static, it lasts only as long as the process.
     */
    public static boolean isStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("AutoStarterService","AutoStarterService onCreate");
        // Set before initPush, so the onStartCommand that follows the same start skips its own
        // initPush call.
        isStarted = true;
        initPush();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        scheduleRestartAlarm();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AutoStarterService","AutoStarterService onStartCommand");
        if (!isStarted) {

            Log.d("AutoStarterService","AutoStarterService onStartCommand ==> !isStart");

            initPush();
        }
        return super.onStartCommand(intent, flags, startId);

    }

    private void initPush(){
        // Normal users get MiPush and others get AVOS push; neither branch runs once
        // pushInitialized is true. A normal user outside the main process gets nothing, and the
        // flag stays false, so a later call from the main process can still register.
        if(CApplication.getInstance().isNormalUser() && ! CApplication.getInstance().pushInitialized){
            if (isMainProcess()) {
                //do mipush
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                Log.d("push","mipush init");
                CApplication.getInstance().pushInitialized = true;
            }

        }else if(!CApplication.getInstance().pushInitialized){
            //do avos push init
            CApplication.getInstance().pushInitialized = true;
            // The flag is already set here, so a failed installation save below does not make
            // setup run again.
            Log.d("push","avospush init");
            PushService.setDefaultPushCallback(this, MainActivity.class);

            PushService.subscribe(this, "public", MainActivity.class);
            PushService.subscribe(this, "private", MainActivity.class);
            PushService.subscribe(this, "protected", MainActivity.class);


            //保存Installation
            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // The upload happens only after a successful save and only when a user is
                    // stored; a save error is dropped without retry. The upload matches
                    // NewsNotificationManager.updateAvosToken, using the application as context.
                    if (e == null){
                        //上传avos_token给服务端
                        UserBean ub = SharedPreferenceUtill.getInstance(CApplication.getInstance()).getUser();
                        if (ub != null){
                            RequestParams rp = new RequestParams();
                            rp.put("user_id", ub.getId());
                            rp.put("avos_token", SettingManager.getInstance().getPushClientId(CApplication.getInstance()));
                            new NetWorkUtill().requestWithBean(rp, null, new Constant().updateUserUrl,
                                    1025, "更新avos_tolen返回结果", UserBean.class);
                        }
                    }

                }
            });
        }

    }

    /**
     * The first broadcast is due at once, then one every secondsRepeat seconds; ELAPSED_REALTIME
     * does not wake the device. For secondsRepeat 60 the interval is 60000 ms, computed in int, so
     * values above 2147483 overflow. This PendingIntent is equal to the one in
     * scheduleRestartAlarm, so either call replaces an alarm set by the other.
     */
    public static void scheduleRepeatingAlarm(Context context,int secondsRepeat){
        Intent intentAlarm = new Intent(context, AutoStarterReceiver.class);
        intentAlarm.setAction("com.dorrilor.android.receiver.ACTION_AUTOSTARTER");
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0,intentAlarm, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                secondsRepeat * 1000,
                pendingIntentAlarm);
    }

    private void scheduleRestartAlarm(){
        Intent intentAlarm = new Intent(this, AutoStarterReceiver.class);
        intentAlarm.setAction("com.dorrilor.android.receiver.ACTION_AUTOSTARTER");
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(this, 0, intentAlarm, 0);

        // RTC_WAKEUP expects wall-clock time, so this is the current time plus 30000 ms, and the
        // alarm wakes the device to deliver it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 30);

        AlarmManager alarmManager = (AlarmManager)CApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentAlarm);
    }


    /**
     * 判定当前进程是否为应用主进程
     * @return true 是主进程   false 不是主进程
     */
    private boolean isMainProcess() {
        // True only when a running process has this pid and a name equal to the package name,
        // which Android gives the default process; otherwise false.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        final String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


}
