// Stand-in for AVOS Cloud push: pushes reach the app as broadcasts carrying extra "com.avos.avoscloud.Data".
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
    }
}
