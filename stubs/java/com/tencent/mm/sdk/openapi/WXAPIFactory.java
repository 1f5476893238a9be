// Stand-in for the WeChat API factory (billing stand-in).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * sendReq answers by starting the app's package + .wxapi.WXPayEntryActivity (PayReq: errCode -2, unpaid, unless a
 * test called setPayErrCode) or .wxapi.WXEntryActivity (SendAuth.Req: errCode 0 with a generated code);
 * handleIntent turns that Intent back into onResp. WeChat counts as installed unless a test said otherwise.
 */
public class WXAPIFactory {
    private static int payErrCode = -2;
    private static boolean installed = true;

    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wx_resp_type")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra("wx_resp_type", 0) == 5) {
                    resp = new PayResp();
                } else {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_resp_code");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("wx_resp_errcode", 0);
                handler.onResp(resp);
                return true;
            }

            // Answers even after setWXAppInstalled(false); the WeChat SDK returns false without
            // sending when WeChat is missing.
            public boolean sendReq(BaseReq req) {
                Intent it = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof PayReq) {
                    it.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra("wx_resp_type", 5).putExtra("wx_resp_errcode", payErrCode);
                } else {
                    it.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra("wx_resp_type", 1).putExtra("wx_resp_errcode", 0)
                            .putExtra("wx_resp_code", UUID.randomUUID().toString().replace("-", ""));
                }
                context.startActivity(it);
                return true;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }
        };
    }
}
