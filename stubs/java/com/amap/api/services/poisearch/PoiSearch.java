// Stand-in for the AMap POI search: keyword search over pois.txt (name|lat|lon), within the bound, nearest first.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** searchPOIAsyn answers on the main thread with rCode 0 and the same Query object. */
public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener l) {
        listener = l;
    }

    public void searchPOIAsyn() {
        final PoiResult result = searchPOI();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPoiSearched(result, 0);
            }
        });
    }

    public PoiResult searchPOI() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("pois.txt"), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                PoiItem item = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
                if (f[0].contains(query.keyword) && (bound == null || distance(item) <= bound.radius)) {
                    found.add(item);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(a), distance(b));
                }
            });
        }
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        int to = Math.min(from + query.pageSize, found.size());
        return new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
    }

    private float distance(PoiItem item) {
        float[] d = new float[1];
        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), d);
        return d[0];
    }

    public static class Query {
        final String keyword;
        int pageSize = 20;
        int pageNum;

        /**
         * Category and city are ignored here, while AMap uses them to narrow the search.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this(center, radius, true);
        }

        /**
         * isDistanceSort is ignored: with a bound, results always come nearest first, unlike AMap,
         * which can sort otherwise when it is false.
         */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
