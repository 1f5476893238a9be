// Stand-in for the AVOS Cloud SDK entry point: keeps the app id and key it is given.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static String appId, appKey;

    public static void initialize(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }
}
