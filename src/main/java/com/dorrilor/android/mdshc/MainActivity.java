/*
 * Hosts the app's three-tab home screen: a ViewPager of store, order and me fragments, kept in
 * step with a bar of tab icons and labels through selectTab. onCreate builds the pieces, wires the
 * views, then fires five server requests whose answers come back through onReceiveData, which
 * routes each request code to its handler. The handlers check for a newer version and may download
 * and install an APK, store the user and the push channel, cache welcome data, and show a badge on
 * the me tab when the coupon count grows. Two receivers move the pager to the store tab and show
 * pushed alert text.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.MyFragAdapter;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActWelcomeBean;
import com.dorrilor.android.bean.GetPushChannelBean;
import com.dorrilor.android.bean.UpdateBean;
import com.dorrilor.android.bean.UserAssistInfoBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.fragment.Myfrag;
import com.dorrilor.android.fragment.OrderFrag;
import com.dorrilor.android.fragment.StoreFrag;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.BadgeView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the request callback, the dialog builder, toasts and the current
 * user; initDialog must run before onDataLoaded because the pager adapter is built in the first
 * and attached in the second.
 */
public class MainActivity extends BaseActivity {

	private ViewPager viewPager;

	private MyFragAdapter pagerAdapter;

	private View myTab;

	/**
	 * Icon and label arrays use the same indices as the pager pages, 0 store, 1 order, 2 me, and
	 * are filled in onDataLoaded.
	 */
	private ImageView[] tabIcons;

	private TextView[] tabTexts;

	private View storeTab;

	private View orderTab;

	private Fragment myFragment;

	private Fragment storeFragment;

	private Fragment orderFragment;

	private List<Fragment> fragments;

	AlertDialog updateDialog;

	/**
	 * Built once in initDialog and reused for each download; its max and progress are counted in
	 * kilobytes.
	 */
	ProgressDialog downloadDialog;

	private NetWorkUtill netWork;

	/**
	 * Time in milliseconds of the last back press that only showed the exit hint; it starts at
	 * zero, so the first press never exits.
	 */
	private long lastBackPressTime = 0L;
	/**
	 * Local receiver for the go-buy action; it is registered in onResume and removed in onPause,
	 * so it only switches to the store tab while this screen is in front.
	 */
	private BroadcastReceiver gobuyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dorrilor.android.ACTION_GOBUY".equals(intent.getAction())) {
				selectTab(0, true);
			}
		}
	};
	private ACache cache;
	private BadgeView badgeView;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
	 */
	private AlertBroadcastReceiver alertReceiver;

	/**
	 * Sets the pressed icon for index and normal icons for the others, then colors the matching
	 * label with the theme color and the other two gray. scrollPager is false when the call comes
	 * from the pager's own page change, since the pager is already there; tab clicks and the
	 * go-buy broadcast pass true. An index outside 0 to 2 leaves the icons unchanged and grays
	 * every label.
	 */
	private void selectTab(int index, boolean scrollPager) {
		switch (index) {
		case 0:
			tabIcons[0].setImageResource(R.drawable.tab_store_pressed);
			tabIcons[1].setImageResource(R.drawable.tab_order_normal);
			tabIcons[2].setImageResource(R.drawable.tab_me_normal);
			break;
		case 1:
			tabIcons[0].setImageResource(R.drawable.tab_store_normal);
			tabIcons[1].setImageResource(R.drawable.tab_order_pressed);
			tabIcons[2].setImageResource(R.drawable.tab_me_normal);
			break;
		case 2:
			tabIcons[0].setImageResource(R.drawable.tab_store_normal);
			tabIcons[1].setImageResource(R.drawable.tab_order_normal);
			tabIcons[2].setImageResource(R.drawable.tab_me_pressed);
			break;
		}
		if (scrollPager)
			viewPager.setCurrentItem(index, false);
		int i = 0;
		while (i < 3) {
			if (index == i)
				tabTexts[i].setTextColor(getResources().getColor(
						R.color.main_theme_color));
			else
				tabTexts[i].setTextColor(getResources().getColor(
						R.color.font_color_coupon_min_price));
			i++;
		}

	}

	/**
	 * Routes each network answer by the request code given in the matching request method: 1009
	 * update, 1024 user info, 1043 welcome data, 1047 assist info, 1049 push channel; other codes
	 * get only the base class handling.
	 */
	@Override
	public void onReceiveData(int requestCode, String result, String mess,
			Object obj) {
		super.onReceiveData(requestCode, result, mess, obj);
		if (requestCode == 1009) {
			handleUpdateResult(result, mess, obj);
		} else if (requestCode == 1024) {
			handleUserResult(result, mess, obj);
		} else if (requestCode == 1043) {
			handleWelcomeResult(result, mess, obj);
		} else if (requestCode == 1047) {
			handleAssistInfoResult(result, mess, obj);
		} else if (requestCode == 1049) {
			handlePushChannelResult(result, mess, obj);
		}
	}

	/**
	 * 下载更新
	 * 
	 */
	public void downloadUpdate(String downloadUrl, String fileName) {
		// Keeps back presses from closing the progress dialog; while downloading, the only way out
		// is its exit button.
		downloadDialog.setCancelable(false);
		// The name comes from the download URL, and this one path is deleted on failure and handed
		// to the installer on success.
		final String filePath = Constant.getImageCacheDir().getAbsolutePath()
				+ File.separator + fileName;
		HttpUtils http = new HttpUtils();
		final HttpHandler<File> download = http.download(downloadUrl, filePath, false, false,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Removes the partial file off the main thread so a retry starts from an
						// empty target; a failed delete is ignored.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									File tempFile = new File(
											filePath);
									tempFile.delete();
								} catch (Exception e) {
								}

							}
						}).start();

						downloadDialog.dismiss();
						showToast("下载更新失败,请重试");
						Constant.logInfo("MainActivity", "onFailure", msg);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Constant.logInfo("MainActivity", "onLoading", "总长度: "
								+ total + ",当前下载长度: " + current);

						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						// Example: a total of 5,242,880 bytes and a current count of 1,048,576
						// bytes give the message 1.00M/5.00M.
						String totalMb = decimalFormat.format(total / 1048576.0);
						String currentMb = decimalFormat.format(current
								/ 1048576.0);
						downloadDialog.setMessage(currentMb + "M/" + totalMb
								+ "M");
						// Max and progress are in kilobytes so they fit an int; the same numbers
						// give max 5120 and progress 1024.
						downloadDialog.setMax((int) (total / 1024));
						downloadDialog.setProgress(((int) current) / 1024);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Clears any text left from an earlier download before the dialog appears.
						downloadDialog.setMessage("");
						downloadDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						downloadDialog.dismiss();
						installApk(filePath);
					}
				});
		downloadDialog.setButton("暂停并退出",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download stops too, so it installs nothing after the exit.
						download.cancel();
						finish();
					}
				});
	}

	/**
	 * 安装app
	 * 
	 */
	public void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 处理更新信息
	 */
	public void handleUpdateResult(String result, String mess, Object obj) {
		// "0" marks a successful reply; any other result only shows the server message.
		if (result.equals("0")) {

			UpdateBean updateBean = (UpdateBean) obj;

			String version = updateBean.getVersion();
			int versionCode = updateBean.getVersion_code();
			final String downloadUrl = updateBean.getDownload_url();
			// Takes everything after the last slash, so a URL ending in /dl/app.apk gives app.apk.
			final String fileName = downloadUrl.substring(downloadUrl
					.lastIndexOf("/") + 1, downloadUrl.length());
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = null;
			// Starting from the server values means that if the installed version cannot be read,
			// name and code match the server and no dialog is shown.
			String verName = version;
			int verCode = versionCode;
			try {
				pinfo = pm.getPackageInfo(this.getPackageName(), 0);
				verName = pinfo.versionName;
				verCode = pinfo.versionCode;
				Constant.logInfo("MainActivity", "现在的版本号", verName);

			} catch (Exception e) {
				Constant.logInfo("MainActivity", "获得版本号错误", "");
			}

			// Both must hold: the names differ and the installed code is lower. Installed 1.2 with
			// code 12 against server 1.3 with code 13 prompts; server 1.2 with code 13 does not,
			// since the names match.
			if (!verName.equals(version) && verCode < versionCode) {

				String updateContent = updateBean.getVersion_log() + "\n是否立即更新？";
				// A forced update offers only the accept button and cannot be cancelled, so the
				// dialog stays until the user starts the download.
				if ("1".equals(updateBean.getIs_force_update())) {
					updateDialog = dialogBuilder
							.setTitle("发现新版本")
							.setMessage(updateContent)
							.setPositiveButton("好的",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateDialog.dismiss();
											// Stores an empty flag, the value requestUpdate needs
											// before it sends its check.
											SharedPreferenceUtill
													.getInstance(
															MainActivity.this)
													.saveAppConfig(
															"isShowUpdateDialog",
															"");
											downloadUpdate(downloadUrl,
													fileName);
										}
									}).create();
					updateDialog.setCancelable(false);
					dialog.dismiss();
					updateDialog.show();

				} else {
					updateDialog = dialogBuilder
							.setTitle("发现新版本")
							.setMessage(updateContent)
							.setPositiveButton("立即更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											updateDialog.dismiss();
											SharedPreferenceUtill
													.getInstance(
															MainActivity.this)
													.saveAppConfig(
															"isShowUpdateDialog",
															"");
											downloadUpdate(downloadUrl,
													fileName);
										}
									})
							.setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Stores "1" so requestUpdate skips the update check
											// while this flag stays set.
											SharedPreferenceUtill
													.getInstance(
															MainActivity.this)
													.saveAppConfig(
															"isShowUpdateDialog",
															"1");
											updateDialog.dismiss();
										}
									}).create();
					updateDialog.setCancelable(false);
					dialog.dismiss();
					updateDialog.show();
				}

			}

		} else {
			showToast(mess);
		}
	}

	/**
	 * 处理用户信息
	 */
	public void handleUserResult(String result, String mess, Object obj) {
		// Stores the fresh user in shared preferences; a failed reply leaves the stored user as it
		// was.
		if (result.equals("0")) {
			UserBean userBean = (UserBean) obj;
			SharedPreferenceUtill.getInstance(MainActivity.this).saveUser(
					userBean);
		}
	}

	
	public void handlePushChannelResult(String result, String mess, Object obj) {
		if (result.equals("0")) {
			GetPushChannelBean pushChannelBean = (GetPushChannelBean) obj;
			// Keeps the server's push channel in the settings singleton; a failed reply changes
			// nothing.
			SettingManager.getInstance().setPushChannel(pushChannelBean.getPushChannel());
		}
	}
	@Override
	public void initDialog() {
		super.initDialog();

		// Beyond dialogs, this sets up the network helper, cache, fragments and adapter that
		// onDataLoaded and the request methods use, so it has to run first.
		netWork = new NetWorkUtill();

		cache = ACache.get(this);
		storeFragment = new StoreFrag();

		orderFragment = new OrderFrag();

		myFragment = new Myfrag();

		fragments = new ArrayList<Fragment>();

		// The add order fixes the page index: store 0, order 1, me 2, matching the tab arrays.
		fragments.add(storeFragment);

		fragments.add(orderFragment);

		fragments.add(myFragment);

		pagerAdapter = new MyFragAdapter(getSupportFragmentManager(),
				fragments, null);

		downloadDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.setCancelable(false);

	}

	public void handleWelcomeResult(String result, String mess, Object obj) {
		if (result.equals("0")) {
			ActWelcomeBean info = (ActWelcomeBean) obj;
			// Caches the whole bean under welcomebeanObject for later reads; a failed reply only
			// logs and keeps any older cached copy.
			cache.put("welcomebeanObject", info);
			
			Constant.logInfo("WelcomeAct", "获取首页pic_url", "成功");
		} else {
			Constant.logInfo("WelcomeAct", "获取首页pic_url", "失败");
		}
	}

	@Override
	public void onDataLoaded() {
		viewPager = (ViewPager) findViewById(R.id.vp_me_pager);
		// A limit of 3 keeps all three pages in memory, so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Passes false because the pager has already moved.
				selectTab(position, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(pagerAdapter);

		storeTab = findViewById(R.id.tab_store);
		orderTab = findViewById(R.id.tab_order);
		myTab = findViewById(R.id.tab_me);
		storeTab.setOnClickListener(this);
		orderTab.setOnClickListener(this);
		myTab.setOnClickListener(this);

		ImageView storeIcon = (ImageView) findViewById(R.id.iv_store);
		ImageView orderIcon = (ImageView) findViewById(R.id.iv_order);
		ImageView myIcon = (ImageView) findViewById(R.id.iv_my);
		// The badge sits on the me icon; handleAssistInfoResult shows it and a click on the me tab
		// hides it.
		badgeView = new BadgeView(this, myIcon);

		badgeView.setText("");
		badgeView.setTextColor(Color.RED);
		badgeView.setTextSize(7f);
		badgeView.setBadgePosition(2);

		tabIcons = new ImageView[] { storeIcon, orderIcon, myIcon };

		TextView storeText = (TextView) findViewById(R.id.tv_store);
		TextView orderText = (TextView) findViewById(R.id.tv_order);
		TextView myText = (TextView) findViewById(R.id.tv_my);

		tabTexts = new TextView[] { storeText, orderText, myText };

		// Starts on the store tab, page 0, which the pager shows by default.
		selectTab(0, false);
	}

	/**
	 * Shows the me-tab badge when coupons are new: on the first reply with nothing cached, for any
	 * count above zero; otherwise only for a count above the cached one. With 2 cached, a reply of
	 * 3 shows the badge and a reply of 2 does not. The new bean is cached each time, so the next
	 * reply compares against it.
	 */
	public void handleAssistInfoResult(String result, String mess, Object obj) {
		if (result.equals("0")) {
			UserAssistInfoBean assistInfoBean = (UserAssistInfoBean) obj;
			UserAssistInfoBean oldInfoBean = (UserAssistInfoBean) cache
					.getAsObject("UserAssistInfoObject");
			if (assistInfoBean != null
					&& (Integer.valueOf(assistInfoBean.getCoupon_count()) > 0)
					&& oldInfoBean == null) {
				badgeView.show();
			} else if (oldInfoBean != null
					&& Integer.valueOf(assistInfoBean.getCoupon_count()) > Integer
							.valueOf(oldInfoBean.getCoupon_count())) {
				badgeView.show();
			}
			cache.put("UserAssistInfoObject", assistInfoBean);
		}
	}

	public void requestUpdate() {
		// Asks only while the stored flag is empty, so choosing later in the update dialog stops
		// further checks.
		if (StringUtill.isEmpty(SharedPreferenceUtill.getInstance(this)
				.getAppConfig("isShowUpdateDialog"))) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("client", "Android");
			netWork.requestWithBean(requestParams, this,
					new Constant().upgradeUrl, 1009, "更新应用返回结果",
					UpdateBean.class);
		}
	}

	public void requestPushChannel() {

		RequestParams requestParams = new RequestParams();
		netWork.requestWithBean(requestParams, this,
				new Constant().pushChannelUrl, 1049, "获取push通道返回结果",
				GetPushChannelBean.class);
	}
	
	/**
	 * 获取欢迎界面数据
	 * 
	 */
	public void requestWelcome() {

		RequestParams requestParams = new RequestParams();
		netWork.requestWithBean(requestParams, this,
				new Constant().welcomeInfoUrl, 1043,
				"获取欢迎界面数据", ActWelcomeBean.class);
	}

	/**
	 * 获取用户辅助信息
	 * 
	 */
	public void requestAssistInfo() {
		// Sent only when getUser returns a user, since the request needs its id.
		if (getUser() != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("user_id", getUser().getId());
			netWork.requestWithBean(requestParams, this,
					new Constant().assistInfoUrl,
					1047, "获取Assistinfo信息",
					UserAssistInfoBean.class);
		}

	}

	/**
	 * 更新用户信息
	 * 
	 */
	public void requestUserInfo() {
		// Same guard as requestAssistInfo; the reply replaces the stored user in handleUserResult.
		if (getUser() != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("user_id", getUser().getId());
			netWork.requestWithBean(requestParams, this,
					new Constant().userInfoUrl, 1024,
					"更新用户信息返回结果", UserBean.class);
		}

	}

	public void registerPushReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorrilor.mdshuser.PUSH_RECEIVER");
		alertReceiver = new AlertBroadcastReceiver();
		// Uses registerReceiver rather than LocalBroadcastManager, so it takes broadcasts sent
		// with sendBroadcast; it is removed in onDestroy.
		registerReceiver(alertReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tab_store:
			selectTab(0, true);
			break;
		case R.id.tab_order:
			selectTab(1, true);
			break;
		case R.id.tab_me:
			selectTab(2, true);
			// Opening the me tab counts as seeing the new coupons, and the local broadcast asks
			// any listener on that action to reload.
			badgeView.hide();
			LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(
					new Intent("com.dorrilor.android.ACTION_GO_REFRESH"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Order matters: initDialog creates the adapter and network helper, onDataLoaded attaches
		// the adapter and creates the badge, and only then do the requests start, since their
		// handlers use both.
		initDialog();
		onDataLoaded();

		registerPushReceiver();
		requestUpdate();
		requestUserInfo();
		requestWelcome();
		requestAssistInfo();
		requestPushChannel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(alertReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long current = System.currentTimeMillis();
			// A second back press within 2000 ms goes to the default handling; otherwise the press
			// is consumed, the hint shows and its time is stored. Presses at 0 ms and 1500 ms
			// exit; at 0 ms and 2500 ms the second only shows the hint again.
			if ((current - lastBackPressTime) < 2000) {
				return super.onKeyDown(keyCode, event);
			} else {
				this.showToast("再按一次退出");
				lastBackPressTime = current;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gobuyReceiver);
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Constant.logInfo("MainAct获取到的转换url地址", "==========",
				new Constant().apiHost);
		// Paired with the unregister in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(gobuyReceiver,
				new IntentFilter("com.dorrilor.android.ACTION_GOBUY"));
		AVAnalytics.onResume(this);
	}

	/**
	 * Shows the content extra of each push broadcast in a plain alert dialog built on the
	 * receiving context.
	 */
	class AlertBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String content = intent.getStringExtra("content");

			if ("com.dorrilor.mdshuser.PUSH_RECEIVER".equals(action)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View dialogView = LayoutInflater.from(context).inflate(
						R.layout.dialog_alert, null, false);
				((TextView) dialogView.findViewById(R.id.tv_alert_content))
						.setText(content);
				builder.setView(dialogView);
				// The button needs no action, because the dialog closes itself when it is pressed.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				AlertDialog alert = builder.create();

				alert.show();
			}
		}

	}
}
