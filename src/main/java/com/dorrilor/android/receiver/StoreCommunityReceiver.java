/*
 * A service that, on creation, schedules tickTask on a Handler to run one second later. On destroy
 * it removes any pending run. Binding is refused by returning null from onBind.
 */
package com.dorrilor.android.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class StoreCommunityReceiver extends Service {




    Handler handler = new Handler();
    int tickCount = 0;
    Runnable tickTask = new TickRunnable(this);


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        handler.postDelayed(tickTask, 1000);

        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // Removing the callback stops tickTask from running after the service is gone.
        handler.removeCallbacks(tickTask);
        super.onDestroy();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


}
