// Stand-in for the AMap map: animateCamera reports the camera change on the main thread.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    /**
     * Touch and location-type settings are dropped and clear() does nothing in this stub, whereas
     * AMap reports map touches and clear() removes the map's overlays.
     */
    public void setOnMapTouchListener(OnMapTouchListener l) {
    }

    public void setMyLocationType(int type) {
    }

    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        final CameraPosition position = update.position;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(position);
                    cameraListener.onCameraChangeFinish(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, durationMs);
    }

    public void clear() {
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
