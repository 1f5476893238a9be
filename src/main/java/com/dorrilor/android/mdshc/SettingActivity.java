/*
 * Runs the settings screen: its rows open feedback, about, service terms and an app-store rating
 * page, log the user out, or check for an update. Requests go through netWorkUtil with a flag, and
 * the reply comes back to onReceiveData: 1014 is the logout reply and 1009 the update reply. A
 * failed request ends in onReceiveStatus. An update check runs silently in onCreate and runs
 * again, with feedback, when the update row is tapped. A found update leads from a dialog to
 * downloadUpdate, which shows progress, checks the downloaded package's name and signatures, and
 * hands the file to the system installer.
 */
package com.dorrilor.android.mdshc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.UpdateBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.ShopCarDataCashUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class SettingActivity extends BaseActivity {

	private View logoutView;
	/**
	 * True only after the update row is tapped. It lets handleUpdateResponse toast when the app is
	 * already up to date, so the automatic check from onCreate stays silent in that case.
	 */
	private boolean updateChecking = false;
	/**
	 * Created in initDialog, so initDialog must run before logout or checkUpdate is called.
	 */
	private NetWorkUtill netWorkUtil;
	AlertDialog updateDialog;
	/**
	 * Horizontal progress bar set up in initDialog and driven by the download callbacks. Its max
	 * and progress are counted in kilobytes.
	 */
	ProgressDialog progressDialog;

	private void openFeedBack() {
		Intent intent = new Intent(this, FeedBackAct.class);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation first. Only the positive button starts the logout request; the
	 * negative button just closes the dialog.
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View logoutDialog = LayoutInflater.from(this).inflate(
				R.layout.select_order_dialog, null, false);
		((TextView) logoutDialog.findViewById(R.id.dialog_title))
				.setText("确定注销当前用户吗？");
		builder.setView(logoutDialog);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The loading dialog shown here is dismissed in onReceiveData or onReceiveStatus.
				SettingActivity.this.dialog.show();
				logout();
			}
		});

		builder.setNegativeButton("取消", null);
		AlertDialog logoutConfirm = builder.create();
		logoutConfirm.show();
	}

	/** 网络请求返回 结果处理 */
	@SuppressWarnings("unchecked")
	@Override
	public void onReceiveData(int flag, String result, String info,
			Object obj) {
		// The loading dialog is closed before the switch, so it goes away for every flag,
		// including flags that are not handled below.
		dialog.dismiss();
		switch (flag) {
		case 1014: {
			// A result of "0" means success. The cart cache is cleared and RESULT_OK is
			// returned to the caller.
			if (result.equals("0")) {
				ShopCarDataCashUtil.getInstance(SettingActivity.this).clear();
				SettingActivity.this.setResult(RESULT_OK);
				finish();
			} else {
				showToast(info);
			}
			break;
		}
		case 1009: {
			handleUpdateResponse(result, info, obj);
			break;
		}
		}

	}

	/**
	 * 
	 * 下载更新安装包
	 * 
	 * @param url
	 * @param filename
	 */
	public void downloadUpdate(String url, String filename) {

		progressDialog.setCancelable(false);
		String folder = Constant.getImageCacheDir().getAbsolutePath();
		// The package is saved under its URL file name in the image cache folder. Both onFailure
		// and a failed signature check delete this path.
		final String filePath = folder + File.separator + filename;
		HttpUtils http = new HttpUtils();
		final HttpHandler<File> download = http.download(url, filePath, false, false,
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						// The partial file is removed on a worker thread and any error from the
						// delete is ignored, so the failure toast does not wait on disk work.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// 删除文件
									File file = new File(filePath);
									file.delete();
								} catch (Exception e) {
								}

							}
						}).start();

						progressDialog.dismiss();
						showToast("下载更新失败,请重试");
						Constant.logInfo(pageTitle, "onFailure", msg);

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Constant.logInfo(pageTitle, "onLoading", "总长度: "
								+ total + ",当前下载长度: " + current);
						DecimalFormat df = new DecimalFormat("0.00");
						// Sizes are shown in megabytes with two decimals, while the bar counts
						// kilobytes. For example, total 5242880 and current 1048576 give the
						// message 1.00M/5.00M, a max of 5120 and a progress of 1024.
						double totalMb = (double) total / (1024 * 1024);
						double currentMb = (double) current / (1024 * 1024);
						String totalStr = df.format(totalMb);
						String currentStr = df.format(currentMb);
						progressDialog.setMessage(currentStr + "M/" + totalStr
								+ "M");
						progressDialog.setMax((int) (total / 1024));
						progressDialog.setProgress((int) current / 1024);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog is created once and can serve several downloads, so
						// any message left from an earlier run is cleared before the dialog
						// appears.
						progressDialog.setMessage("");
						progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						progressDialog.dismiss();
						// The file is installed only if its package name and signatures match this
						// app. Otherwise it is deleted and the user is told that the download
						// failed.
						if (isSignedAsInstalled(filePath)) {
							installApk(filePath);
						} else {
							try {
								new File(filePath).delete();
							} catch (Exception e) {
							}
							showToast("下载更新失败,请重试");
						}
					}

				});
		// The button is attached after the download has been started. It stops the download, so
		// nothing is checked or installed after the exit, and finishes this screen.
		progressDialog.setButton("暂停并退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				download.cancel();
				finish();
			}
		});
	}

	/** 更新的网络请求成功后的处理 */
	@SuppressWarnings("unchecked")
	public void handleUpdateResponse(String result, String info, Object obj) {

		// Any result other than "0" shows the server's info text, for both the automatic check and
		// the manual check.
		if (result.equals("0")) {
			UpdateBean bean = (UpdateBean) obj;
			String latestVersion = bean.getVersion();// 服务器的版本号
			int latestVersionCode = bean.getVersion_code();// 服务器的版本code
			final String downloadUrl = bean.getDownload_url();
			// The file name is everything after the last slash, so a URL ending in /pkg/app.apk
			// gives app.apk. With no slash, lastIndexOf returns -1 and the whole URL is used.
			final String fileName = downloadUrl.substring(
					downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());

			PackageManager manager = getPackageManager();

			// 读取失败时按已是最新版本处理
			int versionCode = latestVersionCode;
			String currVersion = latestVersion;
			try {
				PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
				currVersion = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
				Constant.logInfo(pageTitle, "现在的版本号", currVersion);
			} catch (Exception e) {
				Constant.logInfo(pageTitle, "获得版本号错误", "");
			}

			// Either test alone counts as up to date. Installed code 12 named 1.2 against server
			// code 13 named 1.3 shows the dialog, while equal names or an installed code of 13 or
			// more returns early.
			if (currVersion.equals(latestVersion) || versionCode >= latestVersionCode) {
				if (updateChecking) {
					showToast("当前已经是最新版本");
				}
				return;
			}

			String message = bean.getVersion_log() + "\n是否立即更新？";

			// A forced update gets a single button and cannot be cancelled, so the prompt stays
			// until the download starts. Otherwise a second button just closes the prompt.
			if ("1".equals(bean.getIs_force_update())) {

				updateDialog = dialogBuilder.setTitle("发现新版本")
						.setMessage(message).setPositiveButton("好的",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateDialog.dismiss();

										downloadUpdate(downloadUrl, fileName);
									}
								}).create();
				updateDialog.setCancelable(false);
				// Closes the loading dialog shown by the update row before the prompt appears.
				dialog.dismiss();
				updateDialog.show();
			} else {
				updateDialog = dialogBuilder.setTitle("发现新版本")
						.setMessage(message).setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateDialog.dismiss();
										downloadUpdate(downloadUrl, fileName);
									}
								}).setNegativeButton("下次再说",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateDialog.dismiss();
									}
								}).create();
				updateDialog.setCancelable(false);
				dialog.dismiss();
				updateDialog.show();
			}
		} else {
			showToast(info);
		}

	}

	@Override
	public void onReceiveStatus(int flag) {
		super.onReceiveStatus(flag);
		// Any failed request, whether logout or update check, ends here with the loading dialog
		// closed and a network error toast. For the automatic check the toast appears even though
		// updateChecking is false.
		dialog.dismiss();
		showToast("网络错误");
	}

	@SuppressLint("NewApi")
	@Override
	public void initDialog() {
		super.initDialog();
		netWorkUtil = new NetWorkUtill();
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);// 初始化进度条
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCancelable(false);

	}

	/** 安装包需与当前应用包名相同且签名一致 */
	private boolean isSignedAsInstalled(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			// A file that does not parse, carries no signatures or belongs to another package is
			// rejected before any signatures are compared.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two arrays element by element in order, so both must hold
			// the same signatures in the same order. Any exception along the way also yields
			// false.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/** 安装下载的更新包 */
	public void installApk(String filePath) {
		// The file Uri together with the package MIME type hands the APK to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		setTopBar(R.drawable.menu_selector, View.VISIBLE, "设置", "", View.INVISIBLE);
		findViewById(R.id.titlebar_back_button).setOnClickListener(this);
		logoutView = findViewById(R.id.setting_logout_layout);

		// 设置注销的显示和点击处理
		if (getUser() == null) {
			logoutView.setVisibility(View.GONE);
		} else {
			logoutView.setVisibility(View.VISIBLE);
			logoutView.setOnClickListener(this);
		}
		findViewById(R.id.setting_service_method).setOnClickListener(this);
		findViewById(R.id.setting_feedback_layout).setOnClickListener(this);
		findViewById(R.id.setting_service_agreement).setOnClickListener(this);
		findViewById(R.id.setting_logout_layout).setOnClickListener(this);
		findViewById(R.id.setting_scoreapp_layout).setOnClickListener(this);
		findViewById(R.id.setting_update_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.titlebar_back_button:
			finish();
			break;
		case R.id.setting_feedback_layout: // 意见反馈
			openFeedBack();
			break;
		case R.id.setting_service_agreement: // 服务协议
			openServiceTerms();
			break;
		case R.id.setting_update_layout: // 更新应用
			// Marks the check as manual so that an up-to-date result is reported. It then shows
			// the loading dialog, which onReceiveData or onReceiveStatus closes.
			updateChecking = true;
			dialog.show();
			checkUpdate();
			break;
		case R.id.setting_scoreapp_layout: // 评分应用
			Intent intent = AppUtil.getMarketIntent(this);
			// The market intent is checked first, and startActivity is still wrapped because
			// starting the store can throw. Both failure paths show the same toast.
			boolean unavailable = AppUtil.isIntentUnavailable(this, intent);
			if (unavailable) {
				showToast("您还没有安装任何应用商店,安装之后才能评论");
			} else {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("您还没有安装任何应用商店,安装之后才能评论");
				}
			}
			break;
		case R.id.setting_service_method: // 关于我们
			openAbout();
			break;
		case R.id.setting_logout_layout: // 注销
			showLogoutDialog();
			break;
		}
	}

	// 关于我们
	public void openAbout() {

		Intent intent = new Intent(this, AboutWeAct.class);
		startActivity(intent);
	}

	// 服务条款
	public void openServiceTerms() {
		InnerWebViewAct.start(this, new Constant().serviceUrl, "服务条款");
	}

	/** 注销网络请求参数设置 */
	public void logout() {
		RequestParams params = new RequestParams();
		// Reached only from the confirmed logout dialog, so getUser must be non-null here.
		params.put("user_id", getUser().getId());

		// Flag 1014 routes the reply to the logout branch of onReceiveData. No bean class is
		// passed, because only result and info are read there.
		netWorkUtil.requestWithBean(params, this, new Constant().logoutUrl,
				1014, "获取注销结果", null);
	}

	/** 检测更新网络请求 */
	public void checkUpdate() {
		RequestParams params = new RequestParams();
		params.put("client", "Android");

		// Flag 1009 routes the reply to handleUpdateResponse, which casts obj to the UpdateBean
		// class passed here.
		netWorkUtil.requestWithBean(params, this,
				new Constant().upgradeUrl, 1009,
				"更新应用返回结果", UpdateBean.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initDialog and onDataLoaded so that their view lookups succeed.
		// initDialog also creates netWorkUtil before checkUpdate uses it, and this first check
		// runs with updateChecking false.
		setContentView(R.layout.setting_layout);
		initDialog();
		onDataLoaded();
		checkUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

}
