/*
 * Receives callbacks from the WeChat client. onCreate builds an IWXAPI, registers the app id and
 * hands it the launch intent, and onNewIntent does the same for each later intent, so both paths
 * end in onResp or the message callbacks. For a successful authorization the returned code goes
 * out as a local broadcast and the activity closes. Other responses close it only on success or
 * cancel (-2). Messages from WeChat bring the app's launch activity to the front, and a shown
 * app-extend message toasts its extInfo.
 */
package com.dorrilor.android.mdshc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        //将应用的appId注册到微信
        api.registerApp("YOUR_WEIXIN_APP_ID");

        // handleIntent runs only after api is created and registered, because it dispatches
        // straight into onReq or onResp on this handler.
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }


    @Override
    public void onResp(BaseResp resp) {

        // Only authorization responses carry a code, so they are told apart from share and other
        // responses by their runtime type.
        if(resp instanceof SendAuth.Resp) { //授权登录返回
            final SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: //授权成功
                    String code = sendResp.code;
                    //立即广播发回数据，回调接收此广播
                    Intent intent = new Intent();
                    intent.setAction("com.dorrilor.mdshwxpay.ACTION_WEIXIN_CODE");
                    intent.putExtra("code",code);
                    // The local broadcast reaches only receivers inside this app that registered
                    // for this action; they read the code from the "code" extra.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // 发送本地广播
                    finish();
                    break;
                case -2://用户取消
                    finish();
                    break;
                case -4: //用户拒绝授权
                    // For -4 (and any code not listed) the activity is not finished.
                    break;
            }

        }else{
            // 分享等其他回调
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                finish();
            } else if (resp.errCode == -2) {
                //用户取消
                finish();
            } else if (resp.errCode == -4) {
            }
        }
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage){

        //切换回前台
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) wxMediaMessage.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so getIntent returns the new intent; api must already exist from
        // onCreate.
        api.handleIntent(intent, this);
    }
}
