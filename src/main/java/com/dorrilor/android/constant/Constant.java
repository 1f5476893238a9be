/*
 * Builds the server endpoint addresses for the app and offers storage and logging helpers. Each
 * new instance reads the channel from CApplication once, and its endpoint fields are fixed strings
 * from then on, so a changed channel needs a new instance. The static helpers find and create app
 * folders, using external files storage with internal storage as the fallback. They also wrap
 * android.util.Log calls that join a label and a value with one space.
 */
package com.dorrilor.android.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrilor.android.application.CApplication;

import java.io.File;

/**
 * 常量: 接口地址在构造时由当前服务器地址 (CApplication.getChannel(), 为空时用 onlineUrl) 加 "/" + 字段名组成.
 */
public class Constant {

    /**
     * Static final doubles with constant values, so the compiler inlines them where they are used.
     */
    public static final double defaultLatitude = 31.2304;
    public static final double defaultLongitude = 121.4737;

    /**
     * Field initializers run before the constructor body, so onlineUrl is already set when the
     * constructor falls back to it.
     */
    public String onlineUrl = "http://api.dorrilor.example";
    public String preReleaseUrl = "http://pre.dorrilor.example";
    public String testUrl = "http://test.dorrilor.example";
    public String devUrl = "http://dev.dorrilor.example";
    /**
     * Set once per instance in the constructor; apiHost always starts equal to it.
     */
    public String currentUrl;
    public String apiHost;

    public String COMMENT_URL;
    public String LOGIN_URL;
    public String REGIST_URL;
    public String VOICE_CODE_URL;
    public String addressEditUrl;
    public String addressListUrl;
    public String alipayResultUrl;
    public String assistInfoUrl;
    public String buyAgainUrl;
    public String cancelOrderCauseUrl;
    public String cancelOrderUrl;
    public String collaborationUrl;
    public String communityListUrl;
    public String companyUrl;
    public String complaintsUrl;
    public String confirmOrderUrl;
    public String couponExchangeUrl;
    public String createOrderUrl;
    public String currentLocationUrl;
    public String faqUrl;
    public String feedbackUrl;
    public String findPasswordUrl;
    public String helpUrl;
    public String locationCityUrl;
    public String logoutUrl;
    public String myVolumeUrl;
    public String newOrderUrl;
    public String orderListUrl;
    public String orderLogUrl;
    public String orderRemarkUrl;
    public String prepayUrl;
    public String priceListUrl;
    public String productDetailUrl;
    public String productsUrl;
    public String pushChannelUrl;
    public String receiptConfirmUrl;
    public String redPackageUrl;
    public String refundListUrl;
    public String searchLocationUrl;
    public String searchProductUrl;
    public String sendSmsUrl;
    public String serviceUrl;
    public String shareInfoUrl;
    public String storeDetailUrl;
    public String storeListUrl;
    public String thirdPaySyncUrl;
    public String toCommentUrl;
    public String updateUserUrl;
    public String upgradeUrl;
    public String userInfoUrl;
    public String verifyCodeUrl;
    public String welcomeInfoUrl;
    public String wxOpenIdUrl;

    public Constant() {
        String channel = CApplication.getChannel();
        // TextUtils.isEmpty treats both null and "" as empty, so either value selects onlineUrl.
        currentUrl = TextUtils.isEmpty(channel) ? onlineUrl : channel;
        apiHost = currentUrl;
        // Each endpoint is currentUrl plus "/" plus the field's own name. For a channel "X",
        // LOGIN_URL becomes "X/LOGIN_URL". A channel ending in "/" gives a double slash.
        COMMENT_URL = currentUrl + "/COMMENT_URL";
        LOGIN_URL = currentUrl + "/LOGIN_URL";
        REGIST_URL = currentUrl + "/REGIST_URL";
        VOICE_CODE_URL = currentUrl + "/VOICE_CODE_URL";
        addressEditUrl = currentUrl + "/addressEditUrl";
        addressListUrl = currentUrl + "/addressListUrl";
        alipayResultUrl = currentUrl + "/alipayResultUrl";
        assistInfoUrl = currentUrl + "/assistInfoUrl";
        buyAgainUrl = currentUrl + "/buyAgainUrl";
        cancelOrderCauseUrl = currentUrl + "/cancelOrderCauseUrl";
        cancelOrderUrl = currentUrl + "/cancelOrderUrl";
        collaborationUrl = currentUrl + "/collaborationUrl";
        communityListUrl = currentUrl + "/communityListUrl";
        companyUrl = currentUrl + "/companyUrl";
        complaintsUrl = currentUrl + "/complaintsUrl";
        confirmOrderUrl = currentUrl + "/confirmOrderUrl";
        couponExchangeUrl = currentUrl + "/couponExchangeUrl";
        createOrderUrl = currentUrl + "/createOrderUrl";
        currentLocationUrl = currentUrl + "/currentLocationUrl";
        faqUrl = currentUrl + "/faqUrl";
        feedbackUrl = currentUrl + "/feedbackUrl";
        findPasswordUrl = currentUrl + "/findPasswordUrl";
        helpUrl = currentUrl + "/helpUrl";
        locationCityUrl = currentUrl + "/locationCityUrl";
        logoutUrl = currentUrl + "/logoutUrl";
        myVolumeUrl = currentUrl + "/myVolumeUrl";
        newOrderUrl = currentUrl + "/newOrderUrl";
        orderListUrl = currentUrl + "/orderListUrl";
        orderLogUrl = currentUrl + "/orderLogUrl";
        orderRemarkUrl = currentUrl + "/orderRemarkUrl";
        prepayUrl = currentUrl + "/prepayUrl";
        priceListUrl = currentUrl + "/priceListUrl";
        productDetailUrl = currentUrl + "/productDetailUrl";
        productsUrl = currentUrl + "/productsUrl";
        pushChannelUrl = currentUrl + "/pushChannelUrl";
        receiptConfirmUrl = currentUrl + "/receiptConfirmUrl";
        redPackageUrl = currentUrl + "/redPackageUrl";
        refundListUrl = currentUrl + "/refundListUrl";
        searchLocationUrl = currentUrl + "/searchLocationUrl";
        searchProductUrl = currentUrl + "/searchProductUrl";
        sendSmsUrl = currentUrl + "/sendSmsUrl";
        serviceUrl = currentUrl + "/serviceUrl";
        shareInfoUrl = currentUrl + "/shareInfoUrl";
        storeDetailUrl = currentUrl + "/storeDetailUrl";
        storeListUrl = currentUrl + "/storeListUrl";
        thirdPaySyncUrl = currentUrl + "/thirdPaySyncUrl";
        toCommentUrl = currentUrl + "/toCommentUrl";
        updateUserUrl = currentUrl + "/updateUserUrl";
        upgradeUrl = currentUrl + "/upgradeUrl";
        userInfoUrl = currentUrl + "/userInfoUrl";
        verifyCodeUrl = currentUrl + "/verifyCodeUrl";
        welcomeInfoUrl = currentUrl + "/welcomeInfoUrl";
        wxOpenIdUrl = currentUrl + "/wxOpenIdUrl";
    }

    /** 应用目录 */
    public static File getAppDir() {
        // Needs the application instance to exist, because it supplies the context.
        Context context = CApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        // Both roots are app-specific, so the "dorrilor" subfolder lives under whichever root was
        // chosen.
        File dir = new File(root, "dorrilor");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 图片缓存目录 */
    public static File getImageCacheDir() {
        // Built under getAppDir, so calling this also creates the app folder first.
        File dir = new File(getAppDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 分享用的本地图片 */
    public static final String SHARE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/dorrilor/share_icon.png";

    public static void log(String tag, String label, String value) {
        // The label and value are joined with one space: log("T", "id", "5") writes "id 5" at
        // debug level. A null value prints as "null".
        Log.d(tag, label + " " + value);
    }

    public static void logInfo(String tag, String label, String value) {
        // Writes at info level, the same output as printLog.
        Log.i(tag, label + " " + value);
    }

    public static void logDebug(String tag, String label, String value) {
        // Writes at debug level, the same output as log.
        Log.d(tag, label + " " + value);
    }

    public static void logValue(String tag, String label, String value) {
        // Writes at verbose level, the lowest of the levels these helpers use.
        Log.v(tag, label + " " + value);
    }

    public static void printLog(String tag, String label, String value) {
        Log.i(tag, label + " " + value);
    }
}
