// Stand-in for the AVOS Cloud SDK entry point: accepts the app id and key.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static void initialize(Context context, String id, String key) {
    }
}
