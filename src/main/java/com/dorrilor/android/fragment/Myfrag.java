/*
 * Drives the account screen, which shows either a logged-in panel with the mobile number and
 * avatar or a logged-out panel with a login button. Taps on its rows open the coupon, address,
 * cash-back, invite, settings, FAQ and online-service screens, and the first four need a logged-in
 * user. Assist info (coupon count, service phone, service URL) is requested on resume and on a
 * local refresh broadcast. The reply comes back through onReceiveData with code 1047, is stored in
 * an ACache under "UserAssistInfoObject", and is read back to update the badge and service rows. A
 * double tap on the environment row opens a chooser that switches the API channel through
 * CApplication, and the login and settings screens are started for a result so the panel can be
 * refreshed or cleared when they return.
 */
package com.dorrilor.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.UserAssistInfoBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.InviteFriendsAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.MyAddressActivity;
import com.dorrilor.android.mdshc.MyBackMoneyAct;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.SettingActivity;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.network.GetParamsUtill;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.BadgeView;
import com.squareup.picasso.Picasso;

public class Myfrag extends BaseFragment {
	private ImageView avatar;
	private TextView mobileText;
	private LinearLayout faqLayout;
	private TextView versionText;
	private LinearLayout envSwitchLayout;
	TextView envText;
	private ImageView couponIcon;
	private BadgeView couponBadge;
	private ACache cache;
	private TextView serviceTelText;
	private LinearLayout serviceTelLayout;
	private LinearLayout serviceUrlLayout;
	private String serviceUrl;
	private View loggedInView;
	private View loggedOutView;
	/**
	 * Times of the last two environment-row taps in milliseconds. Both start at 0, so the first
	 * tap is compared against 0 and never counts as a double tap.
	 */
	private long lastClickTime;
	private long previousClickTime;

	private NetWorkUtill network;
	private final String logTag = "MyFragment";

	/**
	 * These request codes let onActivityResult tell which started screen has returned.
	 */
	private final int loginRequestCode = 1008;
	private final int settingsRequestCode = 1009;

	/**
	 * Index into envNames that is preselected in the chooser. It keeps its previous value,
	 * initially 0, when currentUrl matches none of the four URLs.
	 */
	private int selectedEnv;

	/**
	 * The order must match the indexes used in showEnvChooser: 0 online, 1 pre-release, 2 test, 3
	 * development.
	 */
	private String[] envNames = { "线上", "预发布", "测试", "开发" };

	/**
	 * With no user it shows the login-prompt toast instead of opening the screen. openAddress,
	 * openBackMoney and openInviteFriends follow the same pattern.
	 */
	private void openCoupon() {
		if (getUser() == null) {
			showToast("请先登录");
		} else {
			Intent i = new Intent(getActivity(), MyJuanActivity.class);
			startActivity(i);
		}
	}

	private void openAddress() {
		if (getUser() == null) {
			showToast("请先登录");
		} else {
			Intent intent = new Intent(getActivity(), MyAddressActivity.class);
			intent.putExtra("tag", "0");
			startActivity(intent);
		}
	}

	/**
	 * serviceUrl is assigned only in refreshServiceInfo, which makes this row visible at the same
	 * moment. Until assist info has arrived it holds null.
	 */
	private void openOnlineService() {
		InnerWebViewAct.start(getActivity(), serviceUrl, "在线客服", false);

	}

	/**
	 * Started for a result with loginRequestCode so that onActivityResult can refresh the
	 * logged-in panel after a successful login.
	 */
	private void openLogin() {
		Intent intent = new Intent(getActivity(), LoginAndRegistActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent, loginRequestCode);
	}

	@Override
	public void onReceiveData(int requestCode, String flag, String message,
			Object obj) {
		super.onReceiveData(requestCode, flag, message, obj);
		// 1047 is the code that requestAssistInfo passes, so only assist-info replies reach
		// handleAssistInfo; other codes are left to the base class.
		if (requestCode == 1047) {
			handleAssistInfo(flag, message, obj);
		}

	}

	/**
	 * Called from onCreateView with the freshly inflated layout. It binds every view field, so
	 * refreshServiceInfo, onViewCreated and onActivityCreated all rely on it having run first.
	 */
	@Override
	public void onViewReady(View view) {
		setTopBar(view, R.drawable.ic_back, View.INVISIBLE, "我的", "", View.INVISIBLE);

		avatar = (ImageView) view
				.findViewById(R.id.mdshc_my_frag_avatar_img_iv);
		couponIcon = (ImageView) view
				.findViewById(R.id.mdshc_my_frag_coupon_icon_count_tip_iv);
		// The badge is attached to the coupon icon with empty text, so it acts as a marker that
		// showCouponBadge only shows or hides.
		couponBadge = new BadgeView(getActivity(), couponIcon);
		couponBadge.setText("");
		couponBadge.setTextColor(Color.RED);
		couponBadge.setTextSize(7f);
		couponBadge.setBadgePosition(5);

		mobileText = (TextView) view
				.findViewById(R.id.mdshc_my_frag_member_name_tv);
		serviceTelText = (TextView) view
				.findViewById(R.id.mdshc_my_frag_service_tel_tv);
		serviceTelLayout = (LinearLayout) view
				.findViewById(R.id.mdshc_my_frag_service_tel_layout_ll);

		faqLayout = (LinearLayout) view
				.findViewById(R.id.mdshc_my_frag_faq_layout_ll);
		faqLayout.setOnClickListener(this);
		serviceUrlLayout = (LinearLayout) view
				.findViewById(R.id.mdshc_my_frag_service_url_layout_ll); 
		serviceUrlLayout.setOnClickListener(this);
		versionText = (TextView) view
				.findViewById(R.id.mdshc_my_frag_version_name_tv);

		loggedInView = view
				.findViewById(R.id.mdshc_my_frag_logged_in_content_layout);
		loggedOutView = view
				.findViewById(R.id.mdshc_my_frag_not_login_layout_ll);

		envSwitchLayout = (LinearLayout) view
				.findViewById(R.id.mdshc_my_frag_env_layout_ll);
		envText = (TextView) view.findViewById(R.id.mdshc_my_frag_env_tip_tv);

		envSwitchLayout.setOnClickListener(this);
		// The label is checked against pre-release, test and dev in turn, and any other
		// currentUrl, including the online one, falls through to the online label. Example: a
		// currentUrl equal to testUrl gives "测试 " followed by the version.
		if (new Constant().preReleaseUrl.equals(new Constant().currentUrl)) {
			envText.setText("预发布 " + getAppVersion());
		} else if(new Constant().testUrl.equals(new Constant().currentUrl)) {
			envText.setText("测试 " + getAppVersion());
		} else if (new Constant().devUrl.equals(new Constant().currentUrl)) {
			envText.setText("开发 " + getAppVersion()); 
		} else {
			envText.setText("线上 " + getAppVersion());
		}
		view.findViewById(R.id.mdshc_my_frag_address_layout_ll).setOnClickListener(
				this);

		// Sets the starting panel. With a user, the mobile number and avatar are shown, and an
		// empty avatar URL falls back to the bundled default image instead of a Picasso load.
		if (getUser() != null) {
			loggedInView.setVisibility(View.VISIBLE);
			loggedOutView.setVisibility(View.GONE);
			Constant.printLog(logTag, "用户头像", getUser().getHead_img_url());
			mobileText.setText(getUser().getMobile());
			if(!TextUtils.isEmpty(getUser().getHead_img_url())){
				Picasso.with(getActivity()).load(getUser().getHead_img_url()).into(
						avatar);
			}else{
				avatar.setImageResource(R.drawable.my_frag_default_avatar);
			}
		} else {
			loggedInView.setVisibility(View.GONE);
			loggedOutView.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.mdshc_my_frag_back_money_layout_ll)
				.setOnClickListener(this);
		view.findViewById(R.id.mdshc_my_frag_address_layout_ll).setOnClickListener(
				this);
		view.findViewById(R.id.mdshc_my_frag_coupon_layout_ll)
				.setOnClickListener(this);
		view.findViewById(R.id.mdshc_my_frag_login_btn)
				.setOnClickListener(this);
		view.findViewById(R.id.mdshc_my_frag_settings_layout_ll)
				.setOnClickListener(this);
		view.findViewById(R.id.mdshc_my_frag_invite_layout_ll)
				.setOnClickListener(this);
 
	}

	/**
	 * A flag of "0" counts as success, and any other flag is ignored, which leaves the cached copy
	 * and the views as they were. The object is written to the cache first and refreshServiceInfo
	 * then reads it back, so the views are always filled from the cache.
	 */
	public void handleAssistInfo(String flag, String message, Object obj) {
		if (flag.equals("0")) {
			UserAssistInfoBean userAssistInfoBean = (UserAssistInfoBean) obj;
			cache.put("UserAssistInfoObject", userAssistInfoBean);
			refreshServiceInfo();
		}
	}

	@Override
	public void onReceiveStatus(int message) {
		super.onReceiveStatus(message);
		// A failed request dismisses the inherited dialog and shows a network-error toast.
		dialog.dismiss();
		showToast("网络错误，请重试");
	}

	/**
	 * Does nothing until assist info has been cached at least once. serviceUrl is kept for
	 * openOnlineService, and the online-service row is shown only when that URL is non-empty.
	 */
	public void refreshServiceInfo() {
		UserAssistInfoBean userAssistInfoBean = (UserAssistInfoBean) cache
				.getAsObject("UserAssistInfoObject");
		if (userAssistInfoBean != null) {
			showCouponBadge(userAssistInfoBean);
			// 处理电话服务
			if (!TextUtils.isEmpty(userAssistInfoBean.getService_tel())) {
				serviceTelText.setText(userAssistInfoBean.getService_tel());
				serviceTelLayout.setVisibility(View.GONE);
			} else {
				serviceTelLayout.setVisibility(View.GONE);
			}
			// 处理url
			if (!TextUtils.isEmpty(userAssistInfoBean.getService_url())) {
				serviceUrl = userAssistInfoBean.getService_url();
				serviceUrlLayout.setVisibility(View.VISIBLE);
			} else {
				serviceUrlLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The coupon badge shows while the assist info counts one or more coupons.
	 */
	private void showCouponBadge(UserAssistInfoBean userAssistInfoBean) {
		// isEmpty is checked before parsing, so a null or empty count hides the badge without
		// calling Integer.valueOf. Example: "3" shows the badge and "0" hides it.
		if (!TextUtils.isEmpty(userAssistInfoBean.getCoupon_count())
				&& Integer.valueOf(userAssistInfoBean.getCoupon_count()) > 0) {
			couponBadge.show();
		} else {
			couponBadge.hide();
		}
	}

	/**
	 * Skipped when there is no user. The reply arrives asynchronously through onReceiveData with
	 * code 1047. This method is called from onResume and from refreshReceiver.
	 */
	public void requestAssistInfo() {
		if (getUser() != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("user_id", getUser().getId());
			network.requestWithBean(requestParams, this,
					new Constant().assistInfoUrl, 1047,
					"获取Assistinfo信息", UserAssistInfoBean.class);
		}
	}
	
	/**
	 * Re-applies the logged-in panel from the stored user. With no user it changes nothing, so
	 * hiding the panel is left to logout and onResume.
	 */
	public void refreshUserInfo() {
		if (getUser() != null) {
			loggedInView.setVisibility(View.VISIBLE);
			loggedOutView.setVisibility(View.GONE);
			if(!StringUtill.isEmpty(getUser().getNick_name())){ 
			}
			mobileText.setText(getUser().getMobile());
			if(!TextUtils.isEmpty(getUser().getHead_img_url())){
				Picasso.with(getActivity()).load(getUser().getHead_img_url()).into(
						avatar);
			}else{
				avatar.setImageResource(R.drawable.my_frag_default_avatar);
			}
		   
		}

	}

	/**
	 * Switches to the logged-out panel, overwrites the stored user with an empty UserBean and
	 * clears the openid and unionid config entries. It runs when the settings screen returns
	 * RESULT_OK.
	 */
	public void logout() {
		loggedInView.setVisibility(View.GONE);
		loggedOutView.setVisibility(View.VISIBLE);
		SharedPreferenceUtill.getInstance(getActivity()).saveUser(
				new UserBean());
		SharedPreferenceUtill.getInstance(getActivity()).saveAppConfig(
				"openid", null);
		SharedPreferenceUtill.getInstance(getActivity()).saveAppConfig(
				"unionid", null);
	}

	/**
	 * Started for a result with settingsRequestCode. A RESULT_OK return leads to logout.
	 */
	public void openSettings() {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivityForResult(intent, settingsRequestCode);
	}
 

	public void openBackMoney() {
		if (getUser() == null) {
			showToast("请先登录");
		} else {
			Intent intent = new Intent(getActivity(), MyBackMoneyAct.class);
			startActivity(intent);
		}
	}

	public void openInviteFriends() {
		if (getUser() == null) {
			showToast("请先登录");
		} else {
			Intent intent = new Intent(getActivity(), InviteFriendsAct.class);
			startActivity(intent);
		}
	}

	// 双击切换接口环境
	public void showEnvChooser() {
		// The previous tap time is shifted down before the new one is stored. Example: taps at
		// 1000 and 1200 ms differ by 200, which is under 300, so the chooser opens; a lone tap
		// does not open it.
		previousClickTime = lastClickTime;
		lastClickTime = System.currentTimeMillis();
		if (lastClickTime - previousClickTime < 300) {
			// Maps the current URL to the preselected index, in the same order as envNames.
			if (new Constant().onlineUrl.equals(new Constant().currentUrl)) {
				selectedEnv = 0;
			} else if (new Constant().preReleaseUrl.equals(new Constant().currentUrl)) {
				selectedEnv = 1;
			} else if (new Constant().testUrl.equals(new Constant().currentUrl)) {
				selectedEnv = 2;
			}else if (new Constant().devUrl.equals(new Constant().currentUrl)) {
				selectedEnv = 3;
			}
			// The dialog does not block. Picking an item sets the channel in CApplication,
			// relabels envText, logs the new channel and then closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("选择API")
					.setSingleChoiceItems(envNames, selectedEnv,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										// 线上
										CApplication.setChannel(new Constant().onlineUrl);
										envText.setText("线上 " + getAppVersion());
										Constant.logInfo("切换线上的url", "=========",
												CApplication.getChannel());
									} else if (which == 1) {
										// 预发布
										CApplication.setChannel(new Constant().preReleaseUrl);
										envText.setText("预发布 "
												+ getAppVersion());
										Constant.logInfo("切换预发布的url", "=========",
												CApplication.getChannel());
									} else if (which == 2) {
										// 测试
										CApplication.setChannel(new Constant().testUrl);
										envText.setText("测试 " + getAppVersion());
										Constant.logInfo("切换线下的url", "=========",
												CApplication.getChannel());
									} else {
										// 开发
										CApplication.setChannel(new Constant().devUrl);
										envText.setText("开发 " + getAppVersion());
										Constant.logInfo("切换阿里云的url", "=========",
												CApplication.getChannel());
									}
									dialog.dismiss();
								}
							}).create().show();
		}
		// Runs on every tap, single or double. It runs right after the dialog is shown rather than
		// after a choice, and it re-syncs the label from currentUrl with the same fallback to
		// online as onViewReady.
		if (new Constant().preReleaseUrl.equals(new Constant().currentUrl)) {
			envText.setText("预发布 " + getAppVersion());
		} else if(new Constant().testUrl.equals(new Constant().currentUrl)) {
			envText.setText("测试 " + getAppVersion());
		} else if (new Constant().devUrl.equals(new Constant().currentUrl)) {
			envText.setText("开发 " + getAppVersion()); 
		} else {
			envText.setText("线上 " + getAppVersion());
		}
	}

	/**
	 * By this point onCreate has set cache and onCreateView has bound the views, so a previously
	 * cached assist info can be applied before the fresh request from onResume returns. Unlike
	 * refreshServiceInfo, it leaves serviceUrl and its row untouched.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserAssistInfoBean userAssistInfoBean = (UserAssistInfoBean) cache
				.getAsObject("UserAssistInfoObject");
		if (userAssistInfoBean != null) {
			// 1、处理优惠券个数
			showCouponBadge(userAssistInfoBean);
			// 2 处理客服电话
			if (!TextUtils.isEmpty(userAssistInfoBean.getService_tel())) {
				serviceTelText.setText(userAssistInfoBean.getService_tel());
				serviceTelLayout.setVisibility(View.GONE);
			} else {
				serviceTelLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. Each ACTION_GO_REFRESH broadcast
	 * fetches the assist info again.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dorrilor.android.ACTION_GO_REFRESH"
					.equals(intent.getAction())) {
				requestAssistInfo();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on; a cancelled login or settings screen leaves the panel
		// unchanged.
		if (requestCode == loginRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Constant.printLog(logTag, "登录成功", "刷新页面");
				refreshUserInfo();
			}
		} else if (requestCode == settingsRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Constant.printLog(logTag, "登录成功", "刷新页面");
				logout();
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each clickable row set up in onViewReady is routed here by view id; an id with no
		// matching case does nothing.
		switch (v.getId()) {
		case R.id.mdshc_my_frag_login_btn:
			openLogin();
			break;
		case R.id.mdshc_my_frag_coupon_layout_ll:
			openCoupon();
			break;
		case R.id.mdshc_my_frag_address_layout_ll:
			openAddress();
			break;
		case R.id.mdshc_my_frag_service_url_layout_ll:
			openOnlineService();
			break;
		case R.id.mdshc_my_frag_settings_layout_ll:
			openSettings();
			break;
		case R.id.mdshc_my_frag_back_money_layout_ll:
			openBackMoney();
			break;
		case R.id.mdshc_my_frag_invite_layout_ll:
			openInviteFriends();
			break;
		case R.id.mdshc_my_frag_faq_layout_ll:
			// The common parameters are added to a RequestParams, and its text form is appended to
			// faqUrl after "?", so the web page receives them as a query string.
			RequestParams paramas = new RequestParams();
			GetParamsUtill.addCommonParams(paramas);
			InnerWebViewAct.start(getActivity(), new Constant().faqUrl + "?" + paramas, "常见问题", false);
			break;	
		case R.id.mdshc_my_frag_env_layout_ll:
			showEnvChooser();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// network and cache must exist before the view callbacks and onResume use them, and
		// onCreate runs before onCreateView in the fragment lifecycle.
		network = new NetWorkUtill();
		cache = ACache.get(getActivity());
		// Once per create, as onDestroy unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				refreshReceiver,
				new IntentFilter(
						"com.dorrilor.android.ACTION_GO_REFRESH"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.frag_my, container, false);
		onViewReady(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				refreshReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no user it forces the logged-out panel, which also covers a logout done on another
		// screen. requestAssistInfo runs in either case and returns at once when there is no user.
		if (getUser() != null) {
			Constant.printLog(logTag, "保存登陆成功", "刷新页面");
			BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.my_frag_decode_bitmap);
		} else {
			loggedInView.setVisibility(View.GONE);
			loggedOutView.setVisibility(View.VISIBLE);
		}
		requestAssistInfo();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// versionText was bound in onViewReady during onCreateView, which runs before this
		// callback.
		String versionName = AppUtil.getVersionName(getActivity());
		versionText.setText("当前版本:v" + versionName);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Constant.printLog("Myfrag", "setUserVisibleHint",
				isVisibleToUser + "");
		Constant.logInfo("进入程序得到的url", "===========",
				CApplication.getChannel());
		// Becoming visible with a user refreshes the logged-in panel; becoming hidden only logs.
		if (isVisibleToUser) {
			if (getUser() != null) {
				refreshUserInfo();
			}
		}
	}
}
