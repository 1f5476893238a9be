// Stand-in for the AVOS Cloud installation: one per process, with a stable id; saving always succeeds.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {
    private static final AVInstallation current = new AVInstallation();
    private final String installationId = UUID.nameUUIDFromBytes("avos-installation".getBytes()).toString().replace("-", "");

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.done(null);
            }
        });
    }
}
