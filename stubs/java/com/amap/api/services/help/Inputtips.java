// Stand-in for AMap input tips: names of the POI search matches for the keyword, on the main thread, rCode 0.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final Context context;
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestInputtips(String keyword, String city) {
        final List<Tip> tips = new ArrayList<Tip>();
        // Searches on the calling thread before posting; AMap queries its service off that thread.
        for (PoiItem item : new PoiSearch(context, new PoiSearch.Query(keyword, "", city)).searchPOI().getPois()) {
            tips.add(new Tip(item.getTitle()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onGetInputtips(tips, 0);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
