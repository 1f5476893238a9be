// Stand-in for the Mob tools resource lookup: the app's string id by name, 0 when missing.
package com.mob.tools.utils;

import android.content.Context;

public class R {
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
