// Stand-in for AVOS Cloud analytics: accepts the calls and records nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
