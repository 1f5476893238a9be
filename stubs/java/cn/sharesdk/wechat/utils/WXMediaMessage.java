// Stand-in for the WeChat media message seen by WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
