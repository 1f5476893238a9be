// Stand-in for the ShareSDK entry point: a Platform object for the named platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return Wechat.NAME.equals(name) ? new Wechat() : WechatMoments.NAME.equals(name) ? new WechatMoments()
                : SinaWeibo.NAME.equals(name) ? new SinaWeibo() : new Platform(name) {};
    }

    public static void logDemoEvent(int event, Platform platform) {
    }
}
