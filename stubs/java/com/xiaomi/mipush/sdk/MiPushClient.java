// Stand-in for the Xiaomi push client: registering, and the registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/** Registering reports a "register" result, code 0, to the app's PushMessageReceiver. */
public class MiPushClient {
    public static void registerPush(Context context, String id, String key) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("type", "register").putExtra("command", "register").putExtra("resultCode", 0L));
    }

    public static String getRegId(Context context) {
        return UUID.nameUUIDFromBytes(("mipush:" + context.getPackageName()).getBytes()).toString().replace("-", "");
    }
}
