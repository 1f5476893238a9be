/*
 * Static helpers that read device and app state from a Context or system properties: device id,
 * running tasks, display density, network state, version name and user agent, plus a Play store
 * Intent builder. Lookups that can come back null fall back to an empty string or false rather
 * than throwing.
 */
package com.dorrilor.android.utill;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dorrilor.android.application.CApplication;

import java.util.List;

/**
 * 设备与应用信息
 */
public class AppUtil {

    /** 设备号；没有电话功能的设备取不到，返回空串 */
    public static String getDeviceId() {
        String id = CApplication.getDeviceId();
        // A null id from CApplication becomes an empty string, so callers never see null.
        return id == null ? "" : id;
    }

    /** 本应用是否有任务在运行 */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 recent tasks; a task counts when its base activity belongs to this
        // package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest for non-negative values, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 打开应用商店中本应用页面的 Intent */
    public static Intent getMarketIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets the Intent be started from a non-activity Context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** 没有能处理该 Intent 的应用 */
    public static boolean isIntentUnavailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the check to activities accepting CATEGORY_DEFAULT, the ones
        // startActivity can resolve.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // When the http.agent property is unset the result is an empty string.
        return agent == null ? "" : agent;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, reports false.
        return info != null && info.isConnected();
    }
}
