/*
 * Receives WeChat Pay results. onCreate and onNewIntent pass each intent to an IWXAPI, which calls
 * onResp. For pay-type responses the outcome is reported to the server as success, cancel or
 * failure for the order id held in CApplication. On success it also removes the paid store's cart
 * items, broadcasts a cart refresh and opens the commit success screen before finishing. The order
 * id, amounts and store id are read only from CApplication, so they must be set there before
 * payment starts.
 */
package com.dorrilor.android.mdshc.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.loopj.android.http.RequestParams;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.CommitSuccessAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调activity
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private NetWorkUtill netWorkUtill;

	@Override
    protected void onPause() {
        super.onPause();
    }
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }
	 /**
      * 上报通知到后台
     * @param result (成功目前只传回调的是success)
     */
    public void reportPayResult(String result) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("order_id", CApplication.getInstance().getPayOrderId());
        requestParams.put("pay_type", "weixin");
        requestParams.put("result",result);
        // Posts order id, pay type and result to thirdPaySyncUrl with request code 1036; the reply
        // is not awaited here, so the activity may finish right after. netWorkUtill comes from
        // onCreate, so this must not run before it.
        netWorkUtill.requestWithBean(requestParams,WXPayEntryActivity.this,new Constant().thirdPaySyncUrl,1036,"",null);
    }

	//回调 提交成功界面
    public void showCommitSuccess(){

        Intent intent = new Intent( WXPayEntryActivity.this , CommitSuccessAct.class);
        // The success screen takes its order id and amounts from CApplication, not from the WeChat
        // response.
        intent.putExtra("order_id", CApplication.getInstance().getPayOrderId());
        intent.putExtra("totle_money",CApplication.getInstance().getPayMoney());
        intent.putExtra("discount_money",CApplication.getInstance().getPayDiscountMoney());
        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleIntent, since handleIntent can call onResp, which reaches
        // reportPayResult and needs netWorkUtill.
        netWorkUtill = new NetWorkUtill();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	//回调处理
	@Override
	public void onReq(BaseReq req) {
		
	}

	//接收微信返回结果
	@Override
	public void onResp(BaseResp resp) {

		// Every response is logged, including non-pay types that the check below ignores.
		Constant.logInfo("微信支付回调得到的code","----------->",String.valueOf(resp.errCode));

		//从微信支付回调
		if (resp.getType() == 5) {  //判断是否微信支付 TYPE_PAY_WECHAT = 5;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

				//更新订单状态
				reportPayResult("success");
				//清除购物车
				ShopCarDaoImpl shopCarDao = new ShopCarDaoImpl(WXPayEntryActivity.this);
				// Only the cart items for the store id saved in CApplication are removed.
				shopCarDao.removeCartItems("",CApplication.getInstance().getPayStoreId());
				//刷新购物车
				sendBroadcast(new Intent("com.dorrilor.mdshc.RECEIVER"));
				//显示提交订单成功界面
				showCommitSuccess();
				//finish界面
				finish();
			}else if(resp.errCode == -2){//用户取消
				// Cancel (-2) is reported as its own result; every other non-zero code falls
				// through to failure.
				reportPayResult("cancel");
				finish();
			}else{ //其他
				//更新订单状态
				reportPayResult("failure");
				finish();
			}
		}
	}
}
