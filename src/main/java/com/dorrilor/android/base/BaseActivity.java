/*
 * Base for the app's FragmentActivity screens. It offers top-bar setup, toast and hint helpers, a
 * loading and error panel, an empty view for pull-to-refresh lists, and a bordered dialog. Hooks
 * such as onClick, initData, the refresh callbacks and onReceiveData are left empty for
 * subclasses. The helpers work on shared fields that stay null until set up: the panel needs
 * initLoadingView before showError, showLoading or hideLoading; the empty view needs
 * setupPullToRefresh before showEmptyText; and dialog needs initDialog.
 */
package com.dorrilor.android.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrilor.android.R;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.listener.MyReceiveDataListener;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, MyReceiveDataListener {

	public String pageTitle = "";

	public LinearLayout emptyView;
	public ProgressBar emptyProgress;
	public TextView emptyText;
	public View loadingView;
	public ProgressBar loadingProgress;
	public TextView loadingText;
	public AlertDialog.Builder dialogBuilder;
	public Dialog dialog;
	public Dialog loadingDialog;
	public boolean loading;
	private Field reflectField = null;
	private Object reflectTarget = null;
	private Method reflectGetter = null;
	private Method reflectSetter = null;
	public Map<String, String> params = new HashMap<String, String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The pulltorefresh style is applied only above API 13. It is set here, before a subclass
		// calls setContentView after super.onCreate, which setTheme needs in order to take effect.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			setTheme(R.style.pulltorefresh);
		}
		// Created here but never shown or dismissed by this class.
		loadingDialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Needs a content layout with the three base_topbar ids. Both the left icon and the right
	 * button report to this activity's onClick, so subclasses tell them apart by view id.
	 */
	public void setTopBar(int leftIcon, int leftVisible, String text, String right, int rightVisible) {
		Button btnright = (Button) findViewById(R.id.base_topbar_right_text_btn);
		btnright.setVisibility(rightVisible);
		btnright.setText(right);
		btnright.setOnClickListener(this);

		ImageView ivLeft = (ImageView) findViewById(R.id.base_topbar_left_btn);
		ivLeft.setVisibility(leftVisible);
		ivLeft.setImageResource(leftIcon);
		ivLeft.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.base_topbar_mid_title_tv);
		title.setText(text);
	}

	/**
	 * setTopBar for layouts whose bar is navi_layout_backIv, navi_layout_title and
	 * navi_layout_rightBtn; the screen sets its own click listeners.
	 */
	public void initTitleBar(int leftIcon, int leftVisible, String text, String right, int rightVisible) {
		Button btnright = (Button) findViewById(R.id.navi_layout_rightBtn);
		btnright.setVisibility(rightVisible);
		btnright.setText(right);
		ImageView ivLeft = (ImageView) findViewById(R.id.navi_layout_backIv);
		ivLeft.setVisibility(leftVisible);
		ivLeft.setImageResource(leftIcon);
		((TextView) findViewById(R.id.navi_layout_title)).setText(text);
	}

	/**
	 * Reuses the loading panel for an error message. The spinner is hidden with INVISIBLE, so the
	 * text keeps its place, and the whole panel becomes clickable, with taps going to onClick.
	 */
	public void showError(String text) {
		loadingView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);
		loadingText.setText(text);
		loadingView.setOnClickListener(this);
	}

	/**
	 * Changes only the spinner and the text; the panel's visibility and the loading flag stay as
	 * they were.
	 */
	public void showLoading() {
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setText("加载中..");
	}

	public void onDataLoaded() {

	}

	public void initData() {

	}

	public void initViews() {

	}

	public void initView() {

	}

	/** setTopBar finds the bar in the whole window, so nothing is kept here. */
	public void initTitleLayout(int id) {

	}

	public void showHint(String text) {
		showToast(text);
	}

	/**
	 * The Handler binds to the calling thread's Looper, so the caller must be on a thread with
	 * one, such as the main thread, and the task runs on that thread.
	 */
	public void runDelayed(Runnable task, int delayMillis) {
		new Handler().postDelayed(task, delayMillis);
	}

	/**
	 * Clears the flag and removes the panel from layout; showLoading does not bring it back.
	 */
	public void hideLoading() {
		loading = false;
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Does not call setOnRefreshListener, so callers register the listener themselves.
	 */
	public void setupPullToRefresh(PullToRefreshListView pullToRefreshLv) {
		if (pullToRefreshLv != null) {
			pullToRefreshLv.setMode(Mode.BOTH);
			pullToRefreshLv.getRefreshableView().setDivider(null);
			// The two flags choose the header (start) and footer (end) loading layouts. The footer
			// loses its drawable, each end gets its own labels, and both get the default typeface.
			pullToRefreshLv.getLoadingLayoutProxy(false, true).setLoadingDrawable(
					null);
			pullToRefreshLv.getLoadingLayoutProxy(true, false).setPullLabel(
					"下拉刷新");
			pullToRefreshLv.getLoadingLayoutProxy(true, false).setReleaseLabel(
					"松开开始刷新");
			pullToRefreshLv.getLoadingLayoutProxy(false, true).setPullLabel(
							"上拉加载更多");
			pullToRefreshLv.getLoadingLayoutProxy(false, true).setReleaseLabel(
							"松开加载更多");
			pullToRefreshLv.getLoadingLayoutProxy(true, true).setTextTypeface(
					Typeface.DEFAULT);
			// A new empty view is built on every call and stored in the shared fields, so
			// showEmptyText acts on the list set up most recently.
			emptyView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.loading_view, null, false);
			emptyProgress = (ProgressBar) emptyView
					.findViewById(R.id.loading_progress);
			emptyText = (TextView) emptyView.findViewById(R.id.loading_text);
			
			pullToRefreshLv.setEmptyView(emptyView);
		}
	}

	/**
	 * Completes the refresh 100 ms later, and only if it is still running, so a refresh that has
	 * already ended is not completed a second time.
	 */
	public void delayStopRefresh(final PullToRefreshListView listView) {
		listView.postDelayed(new Runnable() {
			public void run() {
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
			}
		}, 100);
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public UserBean getUser() {
		return SharedPreferenceUtill.getInstance(this).getUser();
	}

	/**
	 * A null text keeps the current message but still hides the spinner.
	 */
	public void showEmptyText(String text) {
		emptyProgress.setVisibility(View.GONE);
		if (text != null) {
			emptyText.setText(text);
		}
	}

	@Override
	public void onReceiveData(int requestCode, String status, String msg,
			Object bean) {

	}

	@Override
	public void onReceiveStatus(int errCode) {

	}

	public void initDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.border_dialog,
				null);
		// Below API 13 the builder and dialog use default themes; otherwise they use holo light
		// and R.style.dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialog = new Dialog(this);
		} else {
			dialogBuilder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
			dialog = new Dialog(this, R.style.dialog);
		}
		dialog.setContentView(view);
		// Not cancelable, so the back key does not close it and code must dismiss it.
		dialog.setCancelable(false);
	}

	/**
	 * The id must name a view in the current content layout that contains loading_progress and
	 * loading_text, so this runs after setContentView.
	 */
	public void initLoadingView(int id) {
		loadingView = findViewById(id);

		loadingProgress = (ProgressBar) loadingView
				.findViewById(R.id.loading_progress);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_text);

	}
}
