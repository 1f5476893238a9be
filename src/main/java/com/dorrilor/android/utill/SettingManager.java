/*
 * Keeps app settings in the "setting" preferences file for one lazily made instance bound to the
 * application context. Coordinates are stored as strings and read back as doubles, and the save
 * time of a fix is stored as a long so isLocationFresh can judge it. The push client id comes from
 * one of two push services depending on the user type.
 */
package com.dorrilor.android.utill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;
import com.dorrilor.android.application.CApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingManager {

    /**
     * The holder class loads on the first getInstance call, so the instance is made lazily and
     * once, with class initialisation guarding it across threads.
     */
    private static class SettingManagerHolder{
        private static final SettingManager instance = new SettingManager();
    }
    public static SettingManager getInstance(){
        return SettingManagerHolder.instance;
    }

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;

	private SettingManager() {
		initPrefs(CApplication.getInstance());

	}

	public void setLatitude(double latitude) {
        editor.putString("lat", latitude + "").commit();
    }

	public void setLongitude(double longitude) {
        editor.putString("lon", longitude + "").commit();
    }

	public double getLatitude() {
		String latString = prefs.getString("lat", "0");
		// A stored empty string would make Double.valueOf throw, so it reads as 0.
		if (TextUtils.isEmpty(latString)) {
			latString = "0";
		}
		return Double.valueOf(latString);
	}

	public double getLongitude() {
		String lonString = prefs.getString("lon", "0");
		if (TextUtils.isEmpty(lonString)) {
			lonString = "0";
		}
		return Double.valueOf(lonString);
	}

	public void setLatUpdateTime(Long time) {
        editor.putLong("lat_and_lon_update_time", time).commit();
    }

	@SuppressLint("NewApi")
	public void initPrefs(Context ctx) {
		if (ctx != null)
			this.context = ctx.getApplicationContext();

		int mode = Context.MODE_PRIVATE;
		// Above API level 8 the file opens in multi-process mode so reads can see writes from
		// other processes.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			mode = Context.MODE_MULTI_PROCESS;
		}

		prefs = context.getSharedPreferences("setting", mode);
		editor = prefs.edit();
	}

	public void setServiceUrl(String serviceUrl) {
        editor.putString("serviceUrl", serviceUrl).commit();
    }

	public String getServiceUrl() {
		return prefs.getString("serviceUrl", "");

	}

	public String getPushClientId(Context ctx) {
		String ret;
		// Normal users get the MiPush registration id with an "M_" prefix; others get the
		// AVInstallation id.
		if (CApplication.getInstance().isNormalUser()) {
			ret = "M_" + MiPushClient.getRegId(ctx);
		} else {
            ret = AVInstallation.getCurrentInstallation().getInstallationId();
        }
        Log.d("push", "clientid = " + ret);
        return ret;
    }

	public void setPushChannel(String pushChannel) {
        editor.putString("pushChannel", pushChannel).commit();
    }

	public String getPushChannel() {
		return prefs.getString("pushChannel", "");
	}

	public void setSearchProductHistory(String history) {
        editor.putString("search_product_history", history).commit();
    }

	public String getSearchProductHistory() {
		return prefs.getString("search_product_history", "");
	}

	/** 获取最近更新位置的时间 */
	public long getLatUpdateTime() {
		return prefs.getLong("lat_and_lon_update_time", 0);
	}

	/** 是否是新鲜的定位数据 */
	public boolean isLocationFresh() {
		long now = System.currentTimeMillis();
		long lastLocation = getLatUpdateTime();

		long diff = now - lastLocation;

		// Fresh means saved less than a minute ago: 30 s ago gives 30000 and true; a time never
		// saved reads 0 and fails, as does a save time in the future.
		return diff > 0 && diff < DateUtils.MINUTE_IN_MILLIS;
	}
}
