/*
 * Runs the order-confirmation screen: it shows the items, price breakdown, discounts, delivery
 * time, address and remark from the serialized order in the intent, lets the user pick cash on
 * delivery, Alipay or WeChat Pay, and submits the order to the server. Each server reply arrives
 * in onReceiveData under a request id (1020 confirm, 1027 WeChat confirm, 1044 openid, 1048 price
 * list, 1023 pay result) and goes to a handle* method. For Alipay, the confirm reply supplies
 * partner, seller and notify URL, which are signed into an order string that PayTask runs on a
 * worker thread; the outcome is posted back to payHandler. For WeChat, submitOrder first gets an
 * auth code through the SDK, receives it as a local broadcast, exchanges it for an openid,
 * resubmits, and hands the returned prepay data to the SDK. The selection handlers set payMethod,
 * voucherId, arrivalsTime and addressState, and submitOrder and requestPriceList read them.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActCommitOrderSendTimeAdapter;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderConfiremOrderResultBean;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Content;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Price_list;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Price_list_item;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Support_preferential;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Time;
import com.dorrilor.android.bean.ActCommitOrderMainBean.Volume_list;
import com.dorrilor.android.bean.ActCommitOrderPriceListBean;
import com.dorrilor.android.bean.ActCommitOrderWxCodeBean;
import com.dorrilor.android.bean.ActEditAddressBean;
import com.dorrilor.android.bean.ActGetAddressBean;
import com.dorrilor.android.bean.WXPayBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.zfb.PayResult;
import com.dorrilor.android.zfb.SignUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;

/**
 * 确认订单页面
 */
public class CommitOrderAct extends BaseActivity {

	/**
	 * Shows the chosen delivery time. The default row and the time dialog write it, always
	 * together with arrivalsTime.
	 */
	TextView deliveryTimeText;
	private TextView volumeText;
	private TextView addressDetailText;
	private TextView discountText;
	private TextView discountMoneyText;
	private TextView remarkText;
	private LinearLayout offlineLayout;
	private LinearLayout alipayLayout;
	private LinearLayout weixinLayout;
	private LinearLayout priceListLayout;
	private LinearLayout contentLayout;
	private LinearLayout preferentialLayout;
	TextView consigneeText;
	TextView mobileText;
	TextView addressText;
	private LinearLayout addressSelectLayout;
	private LinearLayout addressChangeLayout;
	private Button confirmButton;
	/**
	 * Radio icons indexed like selectPayMethod's argument: 0 cash, 1 Alipay, 2 WeChat.
	 */
	private ImageView[] payIcons;
	int addressState = 0; // 1未获取到地址  0已经获取到地址
	private View verifyDialogView;
	private TextView verifyConfirmText;
	private TextView verifyCancelText;
	private TextView verifyDescText;
	private TextView verifyTitleText;
	private View addressDialogView;
	EditText verifyCodeInput;
	private Dialog addressDialog;
	private ActGetAddressBean.Address address;
	String verifyCode;
	Dialog verifyDialog;
	boolean hasVerifyCode = false; // 是否有验证码
	/**
	 * At most one instance is registered at a time; registerWeixinReceiver replaces any earlier
	 * one.
	 */
	private WeixinCodeReceiver weixinReceiver;
	private IWXAPI wxApi;

	private  final int requestAddress = 1004;
	private  final int requestRemark = 1005;
	private ActCommitOrderMainBean orderMain;
	private NetWorkUtill netWork;
	/**
	 * Server-side pay code sent as pay_type. 0 means nothing is chosen yet and blocks submitOrder;
	 * selectPayMethod maps 1 to cash, 3 to Alipay and 2 to WeChat.
	 */
	private int payMethod = 0;
	private int requestVoucher = 1006;// 选择券的发请求
	/**
	 * notifyUrl, partner and sellerEmail stay null until a confirm reply without a verify code
	 * sets them, and buildPayParams puts them into the Alipay order string.
	 */
	private String notifyUrl;
	private String partner;
	private String sellerEmail;
	private String payType;
	/**
	 * Raw "pay" extra. In onDataLoaded, null, "2" and "3" each attach the pay-option click
	 * listeners; any other value leaves them unattached unless webPayType is "2".
	 */
	private String payMode;
	/**
	 * Comma-style list that onDataLoaded tests with contains for "weixin", "cashpay" and "alipay".
	 */
	private String supportPayType;
	private String webPayType;
	private String storeId;
	/**
	 * Only gates whether onDataLoaded preselects the first delivery row; submitOrder sends
	 * arrivalsTime instead.
	 */
	private String bookingTime;// 预定送达时间
	String arrivalsTime;// 送达时间
	private String remark;// 备注
	private String discountMoney;//总共优惠的钱
	private String voucherId;// 选中优惠券
	private String payTypeName;// 支付方式

	private OrderBroadcastReceiver orderReceiver;
	/**
	 * Holds the last confirm reply that carried no verify code check.
	 */
	private ActCommitOrderConfiremOrderResultBean confirmResult;
	ACache cache;

	@Override
	public void initDialog() {
		super.initDialog();
		// Reads every launch extra and unpacks the serialized order. It must run before
		// onDataLoaded, because the views and price-list request read orderMain, netWork, cache
		// and wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		pageTitle = "CommitOrderAct";
		netWork = new NetWorkUtill();
		cache = ACache.get(this);
		payMode = getIntent().getStringExtra("pay");
		payType = getIntent().getStringExtra("pay_type");
		supportPayType = getIntent().getStringExtra("support_pay_type");
		webPayType = getIntent().getStringExtra("web_pay_type");
		storeId = getIntent().getStringExtra("store_id");
		bookingTime = getIntent().getStringExtra("booking_time");
		// Throws if the intent carries no extras bundle. A missing "bean" leaves orderMain null,
		// and the next line then fails.
		orderMain = (ActCommitOrderMainBean) getIntent().getExtras().getSerializable("bean");
		address = orderMain.getAddress();
		Constant.logInfo(pageTitle, "commitOrderMainBean--------->", orderMain.toString());
	}

	/**
	 * 支付宝请求参数
	 */
	public void payAlipay(String totalPrice) {
		// Builds the Alipay body from the item titles. Titles "Rice" and "Soup" give "Rice,Soup,",
		// and the substring then drops the trailing comma. Content must hold at least one item;
		// with none, substring(0, -1) throws.
		List<Content> content = orderMain.getContent();
		StringBuffer sb = new StringBuffer();
		for (Content c : content) {
			sb.append(c.getTitle()).append(",");
		}
		String orderInfo = buildPayParams(orderMain.getStore_name(), sb.substring(0, sb.length() - 1), totalPrice);
		String signValue = sign(orderInfo);
		try {
			signValue = URLEncoder.encode(signValue, "UTF-8");
		} catch (Exception e) { // also a failed sign (null): Alipay then refuses the order
			e.printStackTrace();
		}
		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String orderInfoEncoded = orderInfo + "&sign=\""
				+ signValue + "\"&" + signType();
        Runnable payRunnable = new Runnable() {
 
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(CommitOrderAct.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfoEncoded);
 
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result string back to the main thread, where payHandler may touch
                // views.
                payHandler.sendMessage(msg);
            }
        };
 
        // 支付调用放在子线程中
        Thread payThread = new Thread(payRunnable);
        payThread.start();
	}
	
    private static final int SDK_PAY_FLAG = 1;
    
	/**
	 * Created on the main thread with the activity, so handleMessage runs there. onDestroy clears
	 * its queue so a late result cannot reach a finished screen.
	 */
	Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Traced outcomes: "9000" reports success and opens the success page; "6001"
                    // reports only "cancel"; "8000" reports "failure" and shows a pending toast;
                    // "6002" reports "failure" and shows a network toast; any other code such as
                    // "4000" reports "failure" with no toast.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	reportAlipayResult("success");
                    	startSuccessActivity();
                    } else {
                    	// A cancel is reported once, as cancel; any other outcome as failure.
                    	if (!TextUtils.equals(resultStatus, "6001")) {
                    		reportAlipayResult("failure");
                    	}
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showToast("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {// 用户取消
                        	reportAlipayResult("cancel");
                        	showToast("支付已取消");
                        }
                        if (TextUtils.equals(resultStatus, "6002")) { // 网络连接出错
                            showToast("网络连接出错，支付失败");
                        }
                    }
                    break;
                }
                // Shows msg.obj in a toast; no code in this class posts what == 2.
                case 2: {
                    showToast("检查结果为" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
    
	
	/**
	 * 支付宝微信支付回调
	 */
	public void handlePayResult(String resultCode, String resultMessage, Object dataObj) {
		// Code "0" ends the screen with RESULT_OK whether dataObj is "1" (paid) or not (still
		// confirming). Any other code keeps the screen open, shows the server message and leaves
		// the confirm button disabled.
		if (resultCode.equals("0")) {
			// dataObj must be non-null here, or toString throws.
			if ("1".equals(dataObj.toString())) {
				showToast("支付成功");
				confirmButton.setText("已支付");
				confirmButton.setEnabled(false);
			} else {
				showToast("支付结果正在确认");
			}
			setResult(RESULT_OK);
			finish();
		} else {
			confirmButton.setEnabled(false);
			showToast(resultMessage);
		}
	}

	/**
	 * 订单确认WX
	 */
	public void handleConfirmWx(String resultCode, String resultMessage, Object dataObj) {
		if (resultCode.equals("0")) {
			// Closes the code-entry dialog in case this reply answers a resubmission carrying a
			// verify code.
			verifyDialog.dismiss();
			// Stores the order id, store and amount on the application object before WeChat Pay
			// starts, so code outside this activity can read them after the SDK returns.
			CApplication.getInstance().setPayOrderId(orderMain.getId());
			CApplication.getInstance().setPayStoreId(storeId);
			CApplication.getInstance().setPayMoney(orderMain.getMoney());
			WXPayBean wxPay = (WXPayBean) dataObj;
			// The server may ask for a verify code first. The dialog's confirm button stores the
			// code and calls submitOrder again, which repeats request 1027 with verify_code
			// attached.
			if (wxPay.getVerify_code() != null) {
				verifyTitleText.setText(wxPay.getVerify_code().getTitle());
				verifyDescText.setText(wxPay.getVerify_code().getDescription());
				showVerifyDialog(wxPay.getVerify_code().getTitle());
			} else {
				sendWxPay(wxPay);
			}
		} else if (resultCode.equals("100007")) {
			// Code 100007 opens the address dialog with the order's stored address and a
			// change-address option. Its content view is set after show() because the dialog
			// builds its own layout on first show, which would overwrite a view set earlier.
			addressDialog.show();
			addressDialog.getWindow().setContentView(addressDialogView);
			addressDetailText.setText(address.getDetail_address());
		} else {
			showToast(resultMessage);
		}
	}
	
	public void sendWxPay(WXPayBean wxPay) {
		PayReq req = new PayReq();
		req.appId = wxPay.getAppid();
		req.partnerId = wxPay.getPartnerid();
		req.prepayId = wxPay.getPrepayid();
		// Fixed package value the WeChat SDK expects for app payments. The other fields, including
		// the signature, come straight from the server's prepay reply.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = wxPay.getNoncestr();
		req.timeStamp = wxPay.getTimestamp();
		req.sign = wxPay.getSign();
		wxApi.sendReq(req);
	}
	
	/**
	 * 获取价格列表
	 */
	public void handlePriceList(String resultCode, String resultMessage, Object dataObj) {
		// The cast runs before the result code is checked, so dataObj must be an
		// ActCommitOrderPriceListBean or null. The list is only redrawn on code "0" with a
		// non-null price list; otherwise the last one stays.
		ActCommitOrderPriceListBean sBean = (ActCommitOrderPriceListBean) dataObj;
		Price_list price_list = sBean.getPrice_list();
		if (resultCode.equals("0") && price_list != null) {			
			showPriceList(price_list);
		}
	}
	
	/**
	 * 绑定OpenID
	 */
	public void handleWxCode(String resultCode, String resultMessage, Object dataObj) {
		// Reply to the openid exchange. On success both ids are saved, and submitOrder is called
		// again. Since openid is no longer empty, it now sends request 1027 instead of another
		// auth request.
		ActCommitOrderWxCodeBean wxBean = (ActCommitOrderWxCodeBean) dataObj;
		if (resultCode.equals("0")) {
		    SharedPreferenceUtill.getInstance(this).saveAppConfig("openid", wxBean.getOpenid());
		    SharedPreferenceUtill.getInstance(this).saveAppConfig("unionid", wxBean.getUnionid());
		    submitOrder();
		} else {
			showToast(resultMessage);
		}
	}
	
	/**
	 * 订单确认结果
	 */
	public void handleConfirmResult(String resultCode, String resultMessage, Object dataObj) {
		// Same verify-code and 100007 handling as handleConfirmWx, but for cash and Alipay orders
		// sent as request 1020.
		if (resultCode.equals("0")) {
			verifyDialog.dismiss();
			confirmResult = (ActCommitOrderConfiremOrderResultBean) dataObj;
			if (confirmResult.getVerify_code() != null) {
				verifyTitleText.setText(confirmResult.getVerify_code().getTitle());
				verifyDescText.setText(confirmResult.getVerify_code().getDescription());
				showVerifyDialog(confirmResult.getVerify_code().getTitle());
			} else {
				notifyUrl = confirmResult.getNotify_url();
				partner = confirmResult.getPartner();
				sellerEmail = confirmResult.getSeller_email();
				Constant.logInfo(pageTitle, "ActCommitOrderConfiremOrderResultBean", confirmResult.toString());
				// payMethod 2 never reaches here, because WeChat orders use request 1027. So
				// default covers only an unexpected code and does nothing.
				switch (payMethod) {
				case 1:// 货到付款
					startSuccessActivity();
					break;
				case 3:// 支付宝支付
					// The reply's discount_money, the price after discounts, becomes Alipay's
					// total_fee. It needs the partner, seller and notify fields read just above.
					payAlipay(confirmResult.getDiscount_money());
					break;

				default:
					break;
				}
			}
		} else if (resultCode.equals("100007")) {
			addressDialog.show();
			addressDialog.getWindow().setContentView(addressDialogView);
			addressDetailText.setText(address.getDetail_address());
		} else {
			showToast(resultMessage);
		}
	}

	/**
	 * 初始化界面
	 * */
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// Wires every view, builds both dialogs, then applies cached address, default time and pay
		// options. Each selectPayMethod call below also sends a price-list request.
		preferentialLayout = (LinearLayout) findViewById(R.id.commit_order_preferential_layout);
		volumeText = (TextView) findViewById(R.id.commit_order_have_quan_text);
		deliveryTimeText = (TextView) findViewById(R.id.commit_order_deliver_hour_text);
		ImageView cashIcon = (ImageView) findViewById(R.id.cash_pay_image);
		ImageView alipayIcon = (ImageView) findViewById(R.id.alipy_selectpay_image);
		ImageView weixinIcon = (ImageView) findViewById(R.id.wxselect_image);
		mobileText = (TextView) findViewById(R.id.comment_orderaddress_phone_text);
		// Order must match selectPayMethod's index: cash 0, Alipay 1, WeChat 2.
		payIcons = new ImageView[]{cashIcon, alipayIcon, weixinIcon};
		offlineLayout = (LinearLayout) findViewById(R.id.commit_order_offline_pay_layout);
		alipayLayout = (LinearLayout) findViewById(R.id.commit_order_alipay_pay_layout);
		weixinLayout = (LinearLayout) findViewById(R.id.commit_order_weixin_pay_layout);
		discountText = (TextView) findViewById(R.id.commit_order_last_price_text);
		// 支付方式之间的分隔线
		View alipayLine = findViewById(R.id.commit_order_alipay_line);
		View weixinLine = findViewById(R.id.commit_order_weixin_line);
		findViewById(R.id.commit_order_volume_layout).setOnClickListener(this);
		findViewById(R.id.commit_order_deliverytime_layout).setOnClickListener(this);
		remarkText = (TextView) findViewById(R.id.commit_order_remark_text);
		findViewById(R.id.commit_order_remark_layout).setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.commit_order_confirm_btn);
		confirmButton.setOnClickListener(this);
		discountMoneyText = (TextView) findViewById(R.id.commit_order_save_text);
		contentLayout = (LinearLayout) findViewById(R.id.commit_order_content_layout);
		priceListLayout = (LinearLayout) findViewById(R.id.commit_order_price_list);
		initTitleLayout(R.id.commit_order_title_layout);
		setTopBar(R.drawable.ic_back, View.VISIBLE, "提交订单", "", View.INVISIBLE);
		findViewById(R.id.iv_back).setOnClickListener(this);
		consigneeText = (TextView) findViewById(R.id.commitoder_addressee_text);
		mobileText = (TextView) findViewById(R.id.comment_orderaddress_phone_text);
		addressText = (TextView) findViewById(R.id.comment_orderaddress_detail_text);

		// Address dialog shown on server code 100007; its change link opens the address picker
		// through onClick.
		addressDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_commit_order_address, null);
		addressDialog = new AlertDialog.Builder(this).create();
		addressDialog.setCanceledOnTouchOutside(true);
		addressDetailText = (TextView) addressDialogView.findViewById(R.id.dialog_address_detail_text);
		addressChangeLayout = (LinearLayout) addressDialogView.findViewById(R.id.dialog_change_address_text);
		addressChangeLayout.setOnClickListener(this);

		verifyDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_commit_order, null);
		// Not cancelable by outside touch, so a verify code is only dismissed by its cancel or by
		// a successful reply.
		verifyDialog = new Dialog(this);
		verifyDialog.setCanceledOnTouchOutside(false);
		verifyTitleText = (TextView) verifyDialogView.findViewById(R.id.dialog_commit_order_title_text);
		verifyDescText = (TextView) verifyDialogView.findViewById(R.id.dialog_commit_order_desc_text);
		verifyCodeInput = (EditText) verifyDialogView.findViewById(R.id.dialog_commit_order_verify_input);
		verifyCancelText = (TextView) verifyDialogView.findViewById(R.id.dialog_commit_order_cancel_text);
		verifyConfirmText = (TextView) verifyDialogView.findViewById(R.id.dialog_commit_order_canfirm_text);
		verifyCancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyDialog.dismiss();
			}
		});
		verifyConfirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty input keeps the dialog open. A non-empty one is kept and stays attached
				// to every later submission, because hasVerifyCode is never reset.
				String code = verifyCodeInput.getText().toString();
				if (TextUtils.isEmpty(code)) {
					showToast("请输入验证码");
				} else {
					verifyCode = code;
					hasVerifyCode = true;
					submitOrder();
				}
			}
		});

		addressSelectLayout = (LinearLayout) findViewById(R.id.commit_order_select_address_layout);
		addressSelectLayout.setOnClickListener(this);
		// Taking focus here keeps the keyboard from opening on any text field when the screen
		// appears.
		addressSelectLayout.setFocusable(true);
		addressSelectLayout.setFocusableInTouchMode(true);
		addressSelectLayout.requestFocus();

		// The address comes from the cache keyed by user id, not from the order. A cached bean
		// with no name counts as no address, and addressState 1 then blocks submitOrder.
		ActEditAddressBean addr = (ActEditAddressBean) cache.getAsObject(getUser().getId());
		if (addr != null && addr.getName() != null) {
			consigneeText.setText("收货人：" + addr.getName());
			mobileText.setText(addr.getMobile());
			addressText.setText("收货地址：" + addr.getAddress_location());
			addressText.setVisibility(View.VISIBLE);
		} else {
			consigneeText.setText("点击选取收货地址");
			addressState = 1;
		}

		// 默认选中第一个送达时间
		if (TextUtils.isEmpty(bookingTime) && orderMain != null && orderMain.getDistributiontime().getRows().size() > 0) {
			String time = orderMain.getDistributiontime().getRows().get(0).getTime();
			if ("上门自提".equals(time)) {
				arrivalsTime = "";
				deliveryTimeText.setText("选择时间");
			} else {
				arrivalsTime = time;
				deliveryTimeText.setText(time);
			}
		}

		// 根据支持的支付方式显示选项
		if (!TextUtils.isEmpty(supportPayType)) {
			if (!supportPayType.contains("weixin")) {
				weixinLayout.setVisibility(View.GONE);
				weixinLine.setVisibility(View.GONE);
			} else if (wxApi.isWXAppInstalled()) {
				selectPayMethod(2);
			} else {
				weixinLayout.setVisibility(View.GONE);
				weixinLine.setVisibility(View.GONE);
			}
			if (!supportPayType.contains("cashpay")) {
				offlineLayout.setVisibility(View.GONE);
				weixinLine.setVisibility(View.GONE);
			} else {
				selectPayMethod(0);
			}
			if (!supportPayType.contains("alipay")) {
				alipayLayout.setVisibility(View.GONE);
				alipayLine.setVisibility(View.GONE);
			} else {
				selectPayMethod(1);
			}
		} else {
			weixinLayout.setVisibility(View.GONE);
			weixinLine.setVisibility(View.GONE);
			alipayLayout.setVisibility(View.GONE);
			alipayLine.setVisibility(View.GONE);
			offlineLayout.setVisibility(View.GONE);
		}
		// A web pay type of "2" forces Alipay and WeChat visible and clickable and selects Alipay,
		// overriding the support list.
		if ("2".equals(webPayType)) {
			weixinLayout.setVisibility(View.VISIBLE);
			weixinLine.setVisibility(View.VISIBLE);
			alipayLine.setVisibility(View.VISIBLE);
			alipayLayout.setVisibility(View.VISIBLE);
			alipayLayout.setOnClickListener(this);
			weixinLayout.setOnClickListener(this);
			selectPayMethod(1);
		}
		if (payMode == null) {
			offlineLayout.setOnClickListener(this);
			alipayLayout.setOnClickListener(this);
			weixinLayout.setOnClickListener(this);
		} else if ("2".equals(payMode)) {
			weixinLayout.setVisibility(View.VISIBLE);
			weixinLine.setVisibility(View.VISIBLE);
			alipayLayout.setVisibility(View.VISIBLE);
			alipayLine.setVisibility(View.VISIBLE);
			offlineLayout.setVisibility(View.VISIBLE);
			offlineLayout.setOnClickListener(this);
			alipayLayout.setOnClickListener(this);
			weixinLayout.setOnClickListener(this);
			// Integer.valueOf("2") is index 2, so this selects WeChat.
			selectPayMethod(Integer.valueOf(payMode));
		} else if ("3".equals(payMode)) {
			weixinLayout.setVisibility(View.VISIBLE);
			weixinLine.setVisibility(View.VISIBLE);
			alipayLayout.setVisibility(View.VISIBLE);
			alipayLine.setVisibility(View.VISIBLE);
			offlineLayout.setVisibility(View.VISIBLE);
			offlineLayout.setOnClickListener(this);
			alipayLayout.setOnClickListener(this);
			weixinLayout.setOnClickListener(this);
			selectPayMethod(1);
		}
		showPreferential();
		// Runs initDialog a second time, re-reading the extras and replacing netWork, wxApi and
		// cache.
		initDialog();
		showContent();
		if (orderMain != null && orderMain.getPrice_list() != null) {
			showPriceList(orderMain.getPrice_list());
		}
	}

	/**
	 * 显示价格明细
	 * */
	public void showPriceList(final Price_list priceListBean) {
		// An empty or null row list leaves the previous breakdown, totals and discountMoney
		// unchanged.
		List<Price_list_item> price_list_item = priceListBean.getRow();
		if (price_list_item != null && price_list_item.size() > 0) {
			priceListLayout.removeAllViews();
			for (Price_list_item p : price_list_item) {
				View listView = LayoutInflater.from(this).inflate(R.layout.item_price_list, null, false);
				TextView listTitleText = (TextView) listView.findViewById(R.id.item_commit_order_price_text);
				TextView listPriceText = (TextView) listView.findViewById(R.id.item_commit_order_money_text);
				listTitleText.setText(p.getTitle());
				listPriceText.setText(p.getPrice());
				listPriceText.setTextColor(getResources().getColor(R.color.theme_color));
				priceListLayout.addView(listView);
			}
			
			// Saved amount = order money − price after discounts. For example, 58.5 − 50 = 8.5
			// gives "已优惠¥8.5", and 10 − 6.6666 is shown as 3.33. Both strings must parse as
			// numbers, or Double.valueOf throws.
			double value = (Double.valueOf(orderMain.getMoney()) - Double.valueOf(priceListBean.getDiscount_money()));
			NumberFormat nf = NumberFormat.getNumberInstance();
			// The formatter uses the default locale, so grouping separators may appear, e.g.
			// 1234.5 as "1,234.5".
			nf.setMaximumFractionDigits(2);
			discountText.setText("已优惠\u00a5" + nf.format(value));
			discountMoneyText.setText("\u00a5" + priceListBean.getDiscount_money());
			discountMoney = priceListBean.getDiscount_money();
			// Published on the application object alongside the ids stored for WeChat Pay;
			// startSuccessActivity also passes it on.
			CApplication.getInstance().setPayDiscountMoney(discountMoney);
		}
	}

	/**
	 * 显示优惠
	 * */
	public void showPreferential() {
		// A null or empty list leaves the layout as inflated. Items without an icon URL get the
		// empty placeholder instead of a Picasso load.
		List<Support_preferential> support_preferential = orderMain.getSupport_preferential();
		if (orderMain.getSupport_preferential() == null || support_preferential.size() == 0) {
			return;
		}
		preferentialLayout.removeAllViews();
		for (Support_preferential p : support_preferential) {
			View preferentialView = LayoutInflater.from(this).inflate(R.layout.item_order_preferential, null, false);
			TextView titleText = (TextView) preferentialView.findViewById(R.id.item_commit_order_preferential_text);
			ImageView icon = (ImageView) preferentialView.findViewById(R.id.item_commit_order_ponit_img);
			TextView moneyText = (TextView) preferentialView.findViewById(R.id.item_commit_order_preferential_money_text);
			titleText.setText(p.getTitle());
			if (!TextUtils.isEmpty(p.getIcon_image_url())) {
				Picasso.with(this).load(p.getIcon_image_url()).placeholder(R.drawable.point_empty_bg).into(icon);
			} else {
				icon.setImageResource(R.drawable.point_empty_bg);
			}
			moneyText.setText(p.getPreferential_price());
			preferentialLayout.addView(preferentialView);
		}
	}

	/**
	 * 向服务器请求PriceList
	 */
	public void requestPriceList() {
		// Asks for the breakdown under the current pay type, delivery time and voucher. The reply
		// (1048) goes to handlePriceList. Because orderMain is needed, it must not run before
		// initDialog.
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("order_id", orderMain.getId());
		params.put("pay_type", payTypeName);
		params.put("distribution_time", arrivalsTime);
		params.put("voucher_id", voucherId);

		netWork.requestWithBean(params, this, new Constant().priceListUrl, 1048, "获取Pricelist数据",
				ActCommitOrderPriceListBean.class);
	}

	/**
	 * 获取openid
	 * 
	 * @param code
	 *            微信授权返回的code
	 */
	public void requestOpenid(String code) {
		// The code comes from WeixinCodeReceiver; the reply (1044) goes to handleWxCode.
		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("user_id", getUser().getId());
		params.put("order_id", orderMain.getId());
		netWork.requestWithBean(params, this, new Constant().wxOpenIdUrl, 1044, "获取openid",
				ActCommitOrderWxCodeBean.class);
	}
	
	/**
	 * 确认订单
	 */
	public void submitOrder() {
		// Checks run in order: address, then pay method, then delivery time. Both time checks show
		// the same toast, so in effect any empty arrivalsTime blocks the order.
		if (addressState == 1) {
			showToast("请选择您的收货地址");
		} else if (payMethod == 0) {
			showToast("请选择一种支付方式");
		} else if (!TextUtils.isEmpty(bookingTime) && TextUtils.isEmpty(arrivalsTime)) {
			showToast("请选择送达时间");
		} else if (TextUtils.isEmpty(arrivalsTime)) {
			showToast("请选择送达时间");
		} else {
			RequestParams params = new RequestParams();
			// Precondition: when addressState is 0, the cache holds an address for this user,
			// because addr.getId() below is not null-checked.
			ActEditAddressBean addr = (ActEditAddressBean) cache.getAsObject(getUser().getId());
			if (payMethod == 2) {
				// Without a stored openid and unionid, this only starts WeChat authorization and
				// sends nothing. The code returns later through WeixinCodeReceiver, requestOpenid
				// and handleWxCode, which calls this method again.
				if (TextUtils.isEmpty(SharedPreferenceUtill.getInstance(this).getAppConfig("openid")) && TextUtils.isEmpty(SharedPreferenceUtill.getInstance(this).getAppConfig("unionid"))) {
					SendAuth.Req req = new SendAuth.Req();   
				    req.scope = "snsapi_userinfo";   
				    req.state = "wechat_sdk_demo_test"; 
				    wxApi.sendReq(req); 
				} else {
					params.put("weixin_openid", SharedPreferenceUtill.getInstance(this).getAppConfig("openid"));
					params.put("weixin_unionid", SharedPreferenceUtill.getInstance(this).getAppConfig("unionid"));
	    			params.put("address_id", addr.getId());
					params.put("pay_type", payMethod);
					params.put("user_id", getUser().getId());
					params.put("remark", remark);
					params.put("need_verifycode", "1");
					if (hasVerifyCode) {
				        params.put("verify_code", verifyCode);    // 需要再次回传的验证码
					}
					if (!StringUtill.isEmpty(voucherId)) { // 如果已经选择优惠券
						params.put("voucher_id", voucherId);
					}
					params.put("arrivals_time", arrivalsTime);// 送达时间
	    			params.put("order_id", orderMain.getId());

			        // The progress dialog is made non-cancelable so the user cannot act during the
			        // request. onReceiveData for 1027 or 1020, or onReceiveStatus on a network
			        // error, dismisses it.
			        dialog.show();
			        dialog.setCancelable(false);
			        netWork.requestWithBean(params, this, new Constant().confirmOrderUrl, 1027, "确认订单WX结果",
			        		WXPayBean.class);
				}
			} else {
				params.put("address_id", addr.getId());
				params.put("pay_type", payMethod);
				params.put("user_id", getUser().getId());
				params.put("remark", remark);
				params.put("need_verifycode", "1");
				if (hasVerifyCode) {
			        params.put("verify_code", verifyCode);    // 需要再次回传的验证码
				}
				if (!StringUtill.isEmpty(voucherId)) { // 如果已经选择优惠券
					params.put("voucher_id", voucherId);
				}
				params.put("arrivals_time", arrivalsTime);// 送达时间
    			params.put("order_id", orderMain.getId());

		        dialog.show();
		        dialog.setCancelable(false);
		        netWork.requestWithBean(params, this, new Constant().confirmOrderUrl, 1020, "确认订单结果",
		        		ActCommitOrderConfiremOrderResultBean.class);
			}
		}
	}

	/**
	 * 选择代金券
	 * */
	public void chooseCoupon() {
		// payMethod 1 is cash on delivery, for which coupons are refused; Alipay (3) and WeChat
		// (2) open the coupon picker, whose result arrives under requestVoucher.
		if (payMethod == 1) {
			showToast("只有线上支付才可以使用优惠券");
		} else {
			Intent intent = new Intent(this, ChooseQuanActivity.class);
			intent.putExtra("commitOrderMainBean", orderMain);
			startActivityForResult(intent, requestVoucher);
		}
	}

	/**
	 * 选择送达时间
	 * */
	public void showDeliveryTimeDialog() {
		// Each pick sets arrivalsTime and the label, then refreshes the price list for that time.
		// Unlike the default in onDataLoaded, a pickup row picked here is stored as its text.
		List<Time> deliveryTime = orderMain.getDistributiontime().getRows();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_commit_order_sendtime, null, false);
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		ListView listview = (ListView) view.findViewById(R.id.commit_order_sendtime_listview);
		ActCommitOrderSendTimeAdapter adapter = new ActCommitOrderSendTimeAdapter(this,
				new MyOnItemClickListener() {
					@Override
					public void onItemClick(Object itemObj) {
						Time time = (Time) itemObj;
						arrivalsTime = time.getTime();
						deliveryTimeText.setText(arrivalsTime);
						requestPriceList();
						alertDialog.dismiss();
					}
				});
		adapter.setItems(deliveryTime);
		listview.setAdapter(adapter);
		alertDialog.show();
	}

	/**
	 * 选择支付方式
	 * */
	public void selectPayMethod(int payType) {
		// Maps the icon index to the server pay code: 0 gives payMethod 1 "cashpay", 1 gives 3
		// "alipay", and 2 gives 2 "weixin". Any other index leaves both unchanged but still
		// refreshes prices and clears every icon.
		switch (payType) {
		case 0:
			this.payMethod = 1;
			this.payTypeName = "cashpay";
			break;
		case 1:
			this.payMethod = 3;
			this.payTypeName = "alipay";
			break;
		case 2:
		    this.payMethod = 2;
			this.payTypeName = "weixin";
			break;
		default:
			break;
		}
		if (payType == 1){
			// Switching pay method drops any chosen coupon and resets the label to the available
			// count, so a voucher picked under one method is never sent under another.
			voucherId = "";
			volumeText.setTextColor(getResources().getColor(R.color.app_balance_color));
		    volumeText.setText(orderMain.getVolume().getEnablecount() + "张可用");
		} else if (payType == 0 ){
			voucherId = "";
			volumeText.setTextColor(getResources().getColor(R.color.app_balance_color));
		    volumeText.setText(orderMain.getVolume().getEnablecount() + "张可用");
		} else if (payType == 2 ) {
			voucherId = "";
			volumeText.setTextColor(getResources().getColor(R.color.app_balance_color));
		    volumeText.setText(orderMain.getVolume().getEnablecount() + "张可用");
		}
		requestPriceList(); // after the coupon is cleared, so the list is the new pay type's without it
		// Marks only the icon at the chosen index; the others get the unselected image.
		for (int i = 0; i < payIcons.length; i++) {
			if (payType == i) {
				payIcons[i].setImageResource(R.drawable.select_img_bg);
			} else {
				payIcons[i].setImageResource(R.drawable.publish_job_unselect);
			}
		}
	}

	/**
	 * 显示商品列表
	 * */
	public void showContent() {
		List<Content> content = orderMain.getContent();
		if (content != null && content.size() > 0) {
			contentLayout.removeAllViews();
			for (Content c : content) {
				// Reuses the price-row layout and fills its count view, e.g. count 2 shows "  x2".
				View contentView = LayoutInflater.from(this).inflate(R.layout.item_price_list, null, false);
				TextView titleText = (TextView) contentView.findViewById(R.id.item_commit_order_price_text);
				TextView countText = (TextView) contentView.findViewById(R.id.item_commit_order_word_count_text);
				TextView moneyText = (TextView) contentView.findViewById(R.id.item_commit_order_money_text);
				titleText.setText(c.getTitle());
				moneyText.setText("\u00a5" + c.getPrice());
				countText.setText("  x" + c.getCount());
				contentLayout.addView(contentView);
			}
		}
		// Also resets the coupon label to the available count whether or not items exist.
		volumeText.setTextColor(getResources().getColor(R.color.app_balance_color));
		volumeText.setText(orderMain.getVolume().getEnablecount() + "张可用");
	}

	/**
	 * 显示输入验证码Dialog
	 * */
	public void showVerifyDialog(String title) {
		verifyDialog.setTitle(title);
		verifyDialog.show();
		// As with the address dialog, the content view is set after show() so the dialog's own
		// layout does not replace it.
		verifyDialog.getWindow().setContentView(verifyDialogView);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = verifyDialog.getWindow().getAttributes();
		// Sizes the dialog to 80% of screen width, e.g. 1080 px wide gives 864 px.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		verifyDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 地址选择
	 * */
	public void openAddressSelect() {
		Intent intent = new Intent(CommitOrderAct.this, MyAddressActivity.class);
		// The picker returns no data here; onActivityResult reloads the chosen address from the
		// cache.
		intent.putExtra("tag", "1");
		intent.putExtra("deladress", address);
		startActivityForResult(intent, requestAddress);
	}

	/**
	 * 打开备注编辑界面
	 * */
	public void openRemarkEditor() {
		Intent intent = new Intent(this, CommitOrderReamark.class);
		// Passes the current remark so the editor starts from it; the edited text returns under
		// requestRemark.
		intent.putExtra("remarkInfo", remark);
		startActivityForResult(intent, requestRemark);
	}
	
	/**
	 * 微信回调处理
	 * */
	private class WeixinCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the WeChat auth code as a local broadcast and starts the openid exchange.
			final String MYACTION = "com.dorrilor.mdshwxpay.ACTION_WEIXIN_CODE";
			if (MYACTION.equals(intent.getAction())) {
				String weixinCode = intent.getStringExtra("code");
				requestOpenid(weixinCode);
			}
		}
	}

	/**
	 * 注册微信回调
	 */
	public void registerWeixinReceiver() {
		if (weixinReceiver != null) {
			// Unregisters any earlier receiver first, so repeated calls never leave two receivers
			// firing requestOpenid.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);
			weixinReceiver = null;
		}
		weixinReceiver = new WeixinCodeReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(weixinReceiver, new IntentFilter("com.dorrilor.mdshwxpay.ACTION_WEIXIN_CODE"));
	}

	/**
	 * 订单广播接收处理
	 * */
	class OrderBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A global broadcast with this action closes the screen. It is registered in onCreate
			// and unregistered in onDestroy.
			final String MYACTION = "com.dorrilor.mdshc.RECEIVER";
			if (MYACTION.equals(intent.getAction())) {
				CommitOrderAct.this.finish();
			}
		}
	}

	/**
	 * 注册订单广播
	 * */
	public void registerOrderReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.dorrilor.mdshc.RECEIVER");
		orderReceiver = new OrderBroadcastReceiver();
		registerReceiver(orderReceiver, iFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_order);
		// initDialog must come before onDataLoaded, which reads orderMain, cache, netWork and
		// wxApi.
		initDialog();
		onDataLoaded();
		registerOrderReceiver();
		registerWeixinReceiver();
	}

	/**
	 * 事件处理
	 * */
	@Override
	public void onClick(View v) {
		// Every tap on a tracked control logs an analytics event before its action runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 支付宝支付
		case R.id.commit_order_alipay_pay_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_alipay_click");
			selectPayMethod(1);
			break;
		// 选择优惠号
		case R.id.commit_order_volume_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_coupon_click");
			chooseCoupon();
			break;
		// 确认订单
		case R.id.commit_order_confirm_btn:
			AVAnalytics.onEvent(this, "event_confirm_order_confirm_btn_click");
			submitOrder();
			break;
		// 选择送达时间
		case R.id.commit_order_deliverytime_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_deliver_hour_click");
			showDeliveryTimeDialog();
			break;
		case R.id.commit_order_offline_pay_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_offline_pay_click");
			selectPayMethod(0);
			break;
		case R.id.commit_order_weixin_pay_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_weixinpay_click");
			selectPayMethod(2);
			break;

		case R.id.commit_order_select_address_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_address_select_click");
			openAddressSelect();
			break;
		case R.id.commit_order_remark_layout:
			AVAnalytics.onEvent(this, "event_confirm_order_remark_click");
			openRemarkEditor();
			break;
		case R.id.dialog_change_address_text:
			// Opens the picker, then closes the address dialog raised by server code 100007.
			openAddressSelect();
			addressDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// deleteReceiver is registered in onResume, so it is unregistered here together with the
		// receivers from onCreate.
		unregisterReceiver(deleteReceiver);
		unregisterReceiver(orderReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinReceiver);// 解绑定
		weixinReceiver = null;
		// Drops any Alipay result still queued so it is not handled after the activity is gone.
		payHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {// 统计
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {// 统计
		super.onResume();
		// The address-deletion receiver is registered on each resume.
		IntentFilter iFilters = new IntentFilter("com.dorrilor.mdshc.DEL");
		registerReceiver(deleteReceiver, iFilters);
	    AVAnalytics.onResume(this);
	}

	/**
	 * ActivityForResult事件处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestAddress) {
			if (resultCode == RESULT_OK) {
				// Reloads from the cache rather than the intent. Only a named address clears
				// addressState; otherwise the previous state and labels remain.
				ActEditAddressBean address = (ActEditAddressBean) cache.getAsObject(getUser().getId());
				if (address != null) {
					if (address.getName() != null) {
						consigneeText.setText("收货人：" + address.getName());
						mobileText.setText(address.getMobile());
						addressText.setText("收货地址：" + address.getAddress_location());
						addressText.setVisibility(View.VISIBLE);
						addressState = 0;
					}
				}
			}
		} else if (requestCode == requestRemark) {
			if (resultCode == RESULT_OK) {
				// data is read without a null check, so an OK result needs an extras bundle. An
				// empty remark restores the placeholder label.
				remark = data.getExtras().getString("remark");
				if (TextUtils.isEmpty(remark)) {
					remarkText.setText("添加备注");
				} else {
					remarkText.setText(remark);
				}
			}
		} else if (requestCode == requestVoucher) {
			if (resultCode == RESULT_OK) {
				Volume_list volumeItem = (Volume_list) data.getExtras().getSerializable("valumeBean");
				// A disabled voucher only shows its title and keeps the current selection.
				// Otherwise, value "5" becomes 5.0, shows "- ¥5.0", and the price list is
				// re-requested with the voucher.
				if ("1".equals(volumeItem.getIs_disable())) {
					showToast(volumeItem.getTitle());
				} else {
					voucherId = volumeItem.getId();
					double value = Double.valueOf(volumeItem.getValue());
					volumeText.setTextColor(getResources().getColor(R.color.theme_color));
					volumeText.setText("- \u00a5" + value);
					requestPriceList();
				}

			}
		}
	}

	/**
	 * 启动成功界面
	 * */
	public void startSuccessActivity() {
		Intent intent = new Intent(this, CommitSuccessAct.class);
		intent.putExtra("order_id", orderMain.getId());
		intent.putExtra("totle_money", orderMain.getMoney());
		// discountMoney holds the last price-list total and stays null if no list has loaded.
		intent.putExtra("discount_money", discountMoney);
		startActivity(intent);
		// RESULT_OK and finish make the caller see a completed order and take this screen off the
		// back stack.
		setResult(RESULT_OK);
		finish();
	}

	public String signType() {
		// Appended after the signature to declare RSA for it.
		return "sign_type=\"RSA\"";
	}

	public String buildPayParams(String storeName, String orderContent,
			String totalPrice) {
		// Builds Alipay key="value" pairs joined by "&". Partner, seller and notify URL must
		// already be set by handleConfirmResult, or the text "null" goes in.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(sellerEmail).append("\"");
		sb.append("&out_trade_no=\"").append(orderMain.getId()).append("\"");
		sb.append("&subject=\"").append(storeName)
				.append("\"");
		sb.append("&body=\"").append(orderContent).append("\"");
		sb.append("&total_fee=\"").append(totalPrice).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		// 固定参数
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"").append("30m").append("\"");
		return sb.toString();
	}

	public String sign(String content) {
		// Signs the unencoded order string; payAlipay URL-encodes the result before appending it.
		return SignUtils
				.sign(content,
						"YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * 支付宝支付结果回报
	 */
	public void reportAlipayResult(String message){
	    RequestParams params = new RequestParams();
	    params.put("order_id", orderMain.getId());
	    params.put("pay_type", "alipay");
	    params.put("result",message);
	    // Uses request id 1036 with no result bean; onReceiveData has no branch for it, so the
	    // reply is not acted on here.
	    netWork.requestWithBean(params, this, new Constant().alipayResultUrl, 1036, "", null);
	}

	/**
	 * 接口返回处理
	 * */
	@Override
	public void onReceiveData(int requestId, String resultCode,
			String resultMessage, Object dataObj) {
		super.onReceiveData(requestId, resultCode, resultMessage, dataObj);
		// Routes each reply by the request id given when it was sent. The three order or pay ids
		// also close the progress dialog; openid (1044) and price list (1048) never showed it.
		if (requestId == 1020) {
			dialog.dismiss();
			handleConfirmResult(resultCode, resultMessage, dataObj);
		} else if (requestId == 1023) {
			dialog.dismiss();
			handlePayResult(resultCode, resultMessage, dataObj);
		} else if (requestId == 1027) {
			dialog.dismiss();
			handleConfirmWx(resultCode, resultMessage, dataObj);
		} else if (requestId == 1044) {
			handleWxCode(resultCode, resultMessage, dataObj);
		} else if (requestId == 1048) {
			handlePriceList(resultCode, resultMessage, dataObj);
		}
	}

	/**
	 * 网络状态回调
	 * */
	@Override
	public void onReceiveStatus(int requestId) {
		super.onReceiveStatus(requestId);
		// Any failed request closes the progress dialog and shows a retry toast, whichever request
		// it was.
		dialog.dismiss();
		showToast("网络不好，请重试");
	}

	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {// 删除
		@Override
		public void onReceive(Context context, Intent intent) {
			final String MYACTION = "com.dorrilor.mdshc.DEL";
			if (intent.getAction().equals(MYACTION)) {
				// Runs when an address is deleted. If the cache now holds a bean with no name, the
				// screen resets to "pick an address" and addressState 1 blocks submitOrder; a
				// missing cache entry changes nothing.
				ActEditAddressBean address = (ActEditAddressBean) cache.getAsObject(getUser().getId());
				if (address != null) {
					if (address.getName() == null) {
						consigneeText.setText("点击选取收货地址");
						mobileText.setText("");
						addressText.setText("");
						addressText.setVisibility(View.VISIBLE);
						addressState = 1;
					}
				}
			}
		}
	};

}
