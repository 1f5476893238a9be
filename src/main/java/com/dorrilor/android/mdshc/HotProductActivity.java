/*
 * Shows a product page in a WebView and lets the page's script ask for login, product actions or
 * sharing. The page URL carries the user id, location id, device id and a fixed API version as
 * query parameters, so initData must run before the first load. The page loads in onCreate,
 * reloads on each onResume and again after a successful login result, and each load registers a
 * fresh "demo" bridge. The share flow starts from the page: shareclickOnAndroid takes JSON, fills
 * the share fields and opens a dialog. The dialog's three buttons then send through ShareSDK to
 * WeChat Moments, WeChat or Sina Weibo.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.ProductShareBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SharedPreferenceUtill;

public class HotProductActivity extends BaseActivity {
	WebView webView;
	private String pageUrl;
	String locationId;
	String deviceId;
	String apiVersion;
	String baseUrl;
	private String pageTitle;
	ProgressBar progressBar;
	private Handler handler = new Handler();

	/**
	 * Request code for the login screen opened from the bridge. onActivityResult reloads the page
	 * only for this code together with RESULT_OK.
	 */
	private final int requestCode = 1008;

	@Override
	public void initData() {
		super.initData();
		// The API version is fixed and appended to every page URL as apiVersion=1.5.
		apiVersion = "1.5";
		pageUrl = getIntent().getStringExtra("url");
		// baseUrl has the same value as pageUrl. The alert handler in ProductChromeClient reloads
		// from baseUrl, while every other load uses pageUrl.
		baseUrl = getIntent().getStringExtra("url");
		pageTitle = getIntent().getStringExtra("title");
		// Assumes a stored location village exists; if getLocationVillage() returned null, this
		// line would throw during onCreate.
		locationId = SharedPreferenceUtill.getInstance(HotProductActivity.this).getLocationVillage().getLocation_id();
		String deviceId = AppUtil.getDeviceId();
		// Strips outer whitespace and then every space and newline, so " ab c\n" is stored as
		// "abc".
		this.deviceId = deviceId.trim().replace(" ", "").replace("\n", "");
	}

	Dialog shareDialog;
	private View dialogView;
	private Button rightButton;
	TextView titleView;
	LinearLayout friendsLayout;
	LinearLayout wechatLayout;
	LinearLayout sinaLayout;
	private Button friendsButton;
	private Button wechatButton;
	private Button sinaButton;

	/**
	 * Filled from the page's share JSON and read by all three share methods. They stay null until
	 * the first share callback arrives.
	 */
	String shareTitle, shareText, shareUrl, shareImageUrl;
	ActCommitOrderMainBean orderBean;
	ProductShareBean shareBean;

	/**
	 * Must run on the UI thread after onCreate has built shareDialog and dialogView. The custom
	 * view is set after show() so it replaces the content the AlertDialog installs when shown. The
	 * size is a fraction of the display, e.g. a 1080x1920 screen gives a dialog 648 wide and 384
	 * high.
	 */
	public void showShareDialog() {
		shareDialog.show();
		shareDialog.getWindow().setContentView(dialogView);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = shareDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.2); // 高度设置为屏幕的0.2
		p.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		shareDialog.getWindow().setAttributes(p);
	}

	/**
	 * Shares as a web page. A non-empty shareImageUrl is sent as a remote image; otherwise the
	 * local file at Constant.SHARE_IMAGE_PATH serves as both image path and file path.
	 */
	public void shareToWechatMoments() {
		ShareSDK.initSDK(getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		if (shareImageUrl != null && shareImageUrl.length() > 0)
			sp.setImageUrl(shareImageUrl);
		else {
			sp.setImagePath(Constant.SHARE_IMAGE_PATH);
			sp.setFilePath(Constant.SHARE_IMAGE_PATH);
		}
		sp.setUrl(shareUrl);
		sp.setText(shareText);
		sp.setTitleUrl(shareUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weChatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
		weChatMoments.share(sp);
	}

	/**
	 * Sends the same web-page parameters as the Moments share, but to the WeChat chat platform.
	 */
	public void shareToWechat() {
		ShareSDK.initSDK(getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareTitle);
			if (shareImageUrl != null && shareImageUrl.length() > 0)
				sp.setImageUrl(shareImageUrl);
			else {
				sp.setImagePath(Constant.SHARE_IMAGE_PATH);
				sp.setFilePath(Constant.SHARE_IMAGE_PATH);
			}
			sp.setUrl(shareUrl);
			sp.setText(shareText);
			sp.setTitleUrl(shareUrl);
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			wechat.share(sp);
	}

	/**
	 * Weibo receives a text share (SHARE_TEXT). The share URL also serves as the title and site
	 * URL, and fixed strings fill the venue name and comment.
	 */
	public void shareToSinaWeibo() {
		ShareSDK.initSDK(getApplicationContext());
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setText(shareText);
		if (shareImageUrl != null && shareImageUrl.length() > 0)
			sp.setImageUrl(shareImageUrl);
		else {
			sp.setImagePath(Constant.SHARE_IMAGE_PATH);
			sp.setFilePath(Constant.SHARE_IMAGE_PATH);
		}
		sp.setUrl(shareUrl);
		sp.setTitleUrl(shareUrl);
		sp.setSiteUrl(shareUrl);
		sp.setVenueName("示例商城");
		sp.setComment("示例商城");
		sp.setShareType(Platform.SHARE_TEXT);
		Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		sinaWeibo.share(sp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter requestCode hides the field of the same name, so the field is read through
		// this. A successful login returns here and reloads the page with the user id in the
		// query.
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			webView.loadUrl(pageUrl + "?user_id=" + this.getUser().getId() + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
			webView.addJavascriptInterface(new ProductJsBridge(), "demo");
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navi_layout_backIv:
			finish();
			break;
		case R.id.navi_layout_rightBtn:
			// Asks the page to run its GetShareData() function; share data returns to the app
			// through shareclickOnAndroid.
			webView.loadUrl("javascript:GetShareData()");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_product);
		initData();
		webView = (WebView) findViewById(R.id.act_hot_product_webview);
		initTitleBar(R.drawable.back_normal, View.VISIBLE, pageTitle, "", View.INVISIBLE);
		rightButton = (Button) findViewById(R.id.navi_layout_rightBtn);
		// The share button starts hidden, with its label and listener already in place.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setText("分享");
		rightButton.setOnClickListener(this);
		findViewById(R.id.navi_layout_backIv).setOnClickListener(this);
		
		progressBar  = (ProgressBar) findViewById(R.id.progressBar);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
		});		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new HotProductWebViewClient(this));
		// When logged out, user_id is sent with an empty value, e.g. "?user_id=&acc_id=...".
		if (getUser() == null)
			webView.loadUrl(pageUrl + "?user_id=" + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
		else
			webView.loadUrl(pageUrl + "?user_id=" + this.getUser().getId() + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
		webView.addJavascriptInterface(new ProductJsBridge(), "demo");

		// The dialog view is inflated once and reused; showShareDialog sets it as the dialog
		// content each time the dialog is shown.
		dialogView = LayoutInflater.from(this).inflate(R.layout.product_share_dialog, null);
		shareDialog = new AlertDialog.Builder(this).create();
		shareDialog.setCanceledOnTouchOutside(true);
		titleView = (TextView) dialogView.findViewById(R.id.title);
		friendsLayout = (LinearLayout) dialogView.findViewById(R.id.share_friends_layout);
		wechatLayout = (LinearLayout) dialogView.findViewById(R.id.share_wetch_layout);
		sinaLayout = (LinearLayout) dialogView.findViewById(R.id.share_sina_layout);
		friendsButton = (Button) dialogView.findViewById(R.id.share_friends);
		wechatButton = (Button) dialogView.findViewById(R.id.share_wetch);
		sinaButton = (Button) dialogView.findViewById(R.id.share_sina);
		// Each share button closes the dialog first and then shares the fields filled by the most
		// recent share callback.
		friendsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				shareToWechatMoments();
			}
		});
		wechatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				shareToWechat();
			}
		});
		sinaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				shareToSinaWeibo();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(HotProductActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rebuilds the query from the current login state, so a user who logged in
		// elsewhere gets their id in the reload.
		if (getUser() == null) {
			webView.loadUrl(pageUrl + "?user_id=" + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
		} else {
			webView.loadUrl(pageUrl + "?user_id=" + this.getUser().getId() + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
		}
		webView.addJavascriptInterface(new ProductJsBridge(), "demo");
		AVAnalytics.onResume(HotProductActivity.this);
	}

	class ProductJsBridge {
		@JavascriptInterface
		public void clickOnAndroid(final String orderSn) {
			if ("oneMoneyPay".equals(orderSn)) {
				showToast("请先登录");
				Intent intent = new Intent(HotProductActivity.this, LoginAndRegistActivity.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, requestCode);
			} else {
				handler.post(new ProductClickTask(HotProductActivity.this, orderSn));
			}
		}

		@JavascriptInterface
		public void shareclickOnAndroid(final String shareJson) {
			// The parsing and the dialog are posted to the main thread, because bridge calls
			// arrive on a WebView thread and the dialog has to be shown on the UI thread.
			// Malformed JSON is caught and ignored, so no dialog appears. A null parse result,
			// which Gson returns for empty input, is skipped as well.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						shareBean = new Gson().fromJson(shareJson, ProductShareBean.class);
						if (shareBean != null) {
							shareText = shareBean.getDescription();
							shareUrl = shareBean.getShare_url();
							shareTitle = shareBean.getTitle();
							shareImageUrl = shareBean.getShare_image_url();
							showShareDialog();
						}

					} catch (Exception e) {

					}
				}
			});
		}
	}

	/**
	 * Chrome client whose alert handler shows the page's message in a native dialog and then
	 * reloads the page. Its other overrides only call through to WebChromeClient.
	 */
	public class ProductChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		/**
		 * result.confirm() is called at once, so page script continues without waiting for the
		 * dialog's button. Returning true tells WebView the alert was handled, which suppresses
		 * its default dialog. The page is then reloaded from baseUrl with the same query that
		 * onResume builds.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			if (getUser() == null) {
				webView.loadUrl(baseUrl + "?user_id=" + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
			} else {
				webView.loadUrl(baseUrl + "?user_id=" + HotProductActivity.this.getUser().getId() + "&acc_id=" + locationId + "&device_id=" + deviceId + "&apiVersion=" + apiVersion);
			}
			webView.addJavascriptInterface(new ProductJsBridge(), "demo");
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onRequestFocus(WebView view) {
			super.onRequestFocus(view);
		}
	}
}
