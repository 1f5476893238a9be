/*
 * Application object that keeps state shared across screens: the chosen store, pending payment
 * amount, discount, order and store ids, flags for no stores and failed location, and the user
 * type. onCreate starts the AVOSCloud SDK and crash reporting, stores itself for getInstance, and
 * creates the app directory. It then reads the device id, loads the user type and registers MiPush
 * only in the main process for a normal user. Device id and channel are static, so they are read
 * without an instance.
 */
package com.dorrilor.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.utill.SettingManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

public class CApplication extends Application {

    /**
     * Set in onCreate; getInstance hands this out to code that has no Context.
     */
    private static CApplication instance;
    public boolean pushInitialized;
    private final String tag = "CApplication";
    private String payMoney;
    private String payOrderId;
    private String payDiscountMoney;
    private String payStoreId;
    private FragStoreStoreBean storeBean;
    private boolean hasComments = false;
    private static String deviceId;
    private static String channel;
    private boolean noStores = true;
    private boolean locationFailed = false;
    private String userType = "";

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Also stores the name through SettingManager's service-url setting, so getChannel can load it
     * again once the static field is empty, for example in a new process.
     */
    public static void setChannel(String channelName) {
        channel = channelName;
        SettingManager.getInstance().setServiceUrl(channelName);
    }

    /**
     * A null or empty channel is loaded from SettingManager and cached in the static field for
     * later calls.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = SettingManager.getInstance().getServiceUrl();
        }
        return channel;
    }

    /**
     * Returns the object that onCreate stored; if called before that, it builds and keeps a new
     * one.
     */
    public static CApplication getInstance() {
        if (instance == null) {
            instance = new CApplication();
        }
        return instance;
    }

    public CApplication() {
        super();
        pushInitialized = false;
    }

    /**
     * 判断是否在主进程中
     **/
    private boolean isMainProcess() {
        // Checks both the pid and the package name. Another process of this app has the same
        // package but a different process name, so it returns false there, and also when no entry
        // matches.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 存储门店
     */
    public void setStoreBean(FragStoreStoreBean storeBean) {
        this.storeBean = storeBean;
    }

    public FragStoreStoreBean getStoreBean() {
        return storeBean;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }


    public void setNoStores(boolean noStores) {
        this.noStores = noStores;
    }

    public boolean hasNoStores() {
        return noStores;
    }

    public void setPayDiscountMoney(String payDiscountMoney) {
        this.payDiscountMoney = payDiscountMoney;
    }

    public void setLocationFailed(boolean locationFailed) {
        this.locationFailed = locationFailed;
    }

    public boolean isLocationFailed() {
        return locationFailed;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public void setHasComments(boolean hasComments) {
        this.hasComments = hasComments;
    }

    public boolean hasComments() {
        return hasComments;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayStoreId(String payStoreId) {
        this.payStoreId = payStoreId;
    }

    public String getPayDiscountMoney() {
        return payDiscountMoney;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public String getPayStoreId() {
        return payStoreId;
    }

    /**
     * Only the value "2" marks a user as not normal; the empty default and every other string
     * count as normal.
     */
    public boolean isNormalUser() {
        return !"2".equals(userType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The constructor has already cleared this flag, so push registration below always starts
        // from false in each process.
        pushInitialized = false;
        Constant.log(tag, "执行了onCreate", "");

        AVOSCloud.initialize(getApplicationContext(),"YOUR_AVOS_APP_ID",
                "YOUR_AVOS_APP_KEY");
        AVAnalytics.enableCrashReport(this, true);
        // From here on, getInstance returns this system-created application.
        instance = this;
        // 检查目录
        File dir = Constant.getAppDir();
        // A null directory skips creation; mkdirs also creates any missing parent folders.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }


        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // If no TelephonyManager is returned, deviceId stays null and is logged as such.
        if (tm != null) {
            deviceId = tm.getDeviceId();
        }
        Constant.logValue("设备唯一标识码", "", deviceId);

        // The user type comes from SettingManager's push-channel setting and has to be loaded
        // before isNormalUser is checked on the next line.
        setUserType(SettingManager.getInstance().getPushChannel());
        // Registration happens only in the main process and for users whose type is not "2";
        // pushInitialized records that it ran.
        if (isMainProcess() && isNormalUser() && !pushInitialized) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            Log.d("push", "mipush init");
            pushInitialized = true;
        }

    }

}
