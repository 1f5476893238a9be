/*
 * Base for the app's support-library fragments, with helpers that match the activity base.
 * onCreate builds a bordered dialog that cannot be cancelled. Other helpers set up top bars found
 * inside a given root view and configure pull-to-refresh lists and scroll views. They also drive a
 * loading and error panel and a list empty view. Callbacks are left empty for subclasses. The
 * empty view exists only after setupPullToRefresh and the panel only after initLoadingView, and
 * the show and hide helpers use them.
 */
package com.dorrilor.android.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorrilor.android.R;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.listener.MyReceiveDataListener;
import com.dorrilor.android.utill.SharedPreferenceUtill;

public class BaseFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, MyReceiveDataListener {

	public TextView loadingText;
	public String title = "";
	public AlertDialog.Builder dialogBuilder;
	public Dialog dialog;
	public LinearLayout emptyView;
	public ProgressBar emptyProgress;
	private ProgressBar loadingProgress;
	private TextView emptyText;
	private View loadingView;
	
	public void onReceiveData(int requestCode, String status, String msg, Object bean) {

	}
	
	public void onViewReady(View v) {

	}
	
	/**
	 * getActivity is already attached when onCreate runs, so the dialog can be built here and is
	 * ready before the fragment's view exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.border_dialog, null);
		// Below API 13 default themes are used; otherwise holo light and R.style.dialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			dialogBuilder = new AlertDialog.Builder(getActivity());
			dialog = new Dialog(getActivity());
		} else {
			dialogBuilder = new AlertDialog.Builder(getActivity(),
					AlertDialog.THEME_HOLO_LIGHT);
			dialog = new Dialog(getActivity(), R.style.dialog);
		}
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		
	}
	

	   /**
	    * Searches for the bar ids inside v rather than the activity, so it works on the fragment's
	    * freshly inflated view before that view is attached. Both buttons report to this
	    * fragment's onClick.
	    */
	   public void setTopBar(View v,int leftIcon, int leftVisible,
               String text, String right, int rightVisible) {
      Button btnright = (Button) v.findViewById(R.id.base_topbar_right_text_btn);
	   btnright.setVisibility(rightVisible);
	   btnright.setText(right);
	   btnright.setOnClickListener(this);

	   ImageView ivLeft = (ImageView) v.findViewById(R.id.base_topbar_left_btn);
	   ivLeft.setVisibility(leftVisible);
	   ivLeft.setImageResource(leftIcon);
	   ivLeft.setOnClickListener(this);

	   TextView title = (TextView) v.findViewById(R.id.base_topbar_mid_title_tv);
	   title.setText(text);

	   }

	public void onClick(View v) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public void setupPullToRefresh(PullToRefreshListView pullToRefreshLv) {
		if (pullToRefreshLv != null) {
			pullToRefreshLv.setMode(Mode.BOTH);
			// Registers this fragment, so subclass overrides of onPullDownToRefresh and
			// onPullUpToRefresh receive the gestures.
			pullToRefreshLv.setOnRefreshListener(this);
			pullToRefreshLv.getRefreshableView().setDivider(null);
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
			emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.loading_view, null, false);
			emptyProgress = (ProgressBar) emptyView
					.findViewById(R.id.loading_progress);
			emptyText = (TextView) emptyView.findViewById(R.id.loading_text);
			
			pullToRefreshLv.setEmptyView(emptyView);
		}
	}
	
	/**
	 * Only PULL_FROM_START is enabled, so the footer labels set below stay unused unless the mode
	 * is changed. No listener or empty view is attached here.
	 */
	public void setupScrollRefresh(PullToRefreshScrollView pullToRefreshSv) {
		if (pullToRefreshSv != null) {
			pullToRefreshSv.setMode(Mode.PULL_FROM_START);
			pullToRefreshSv.getLoadingLayoutProxy(false, true).setLoadingDrawable(
					null);
			pullToRefreshSv.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
			pullToRefreshSv.getLoadingLayoutProxy(true, false).setReleaseLabel("松开开始刷新");
			pullToRefreshSv.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载更多");
			pullToRefreshSv.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"松开加载更多");
			pullToRefreshSv.getLoadingLayoutProxy(true, true).setTextTypeface(
					Typeface.DEFAULT);
		}
	}
	/**
	 * Completes at once, and only while a refresh is running.
	 */
	public void stopRefresh(PullToRefreshListView listView) {
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public UserBean getUser() {
		return SharedPreferenceUtill.getInstance(getActivity()).getUser();
	}

	/**
	 * Returns the empty string when the package lookup throws.
	 */
	public String getAppVersion() {
		String v = "";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(),
					0);
			v = info.versionName;
		} catch (Exception e) {

		}
		return v;
	}
	/**
	 * Turns off pull-up loading by setting pull-from-start only, and a null text keeps the
	 * previous message. showRefreshing does not restore Mode.BOTH, so the caller must reset the
	 * mode to load more again.
	 */
	public void showRefreshMessage(PullToRefreshListView pullToRefreshLv,String text){
		emptyProgress.setVisibility(View.GONE);
		pullToRefreshLv.setMode(Mode.PULL_FROM_START);
		if(text!=null)
		emptyText.setText(text);
	}


	/**
	 * Shows the spinner and the loading message in the empty view created by setupPullToRefresh.
	 */
	public void showRefreshing(PullToRefreshListView pullToRefreshLv){
		emptyProgress.setVisibility(View.VISIBLE);
		emptyText.setText("努力加载中...");
	}

	public void initData() {}

	public void onDataLoaded() {}

	/**
	 * Searches the activity's whole window, not just this fragment's view, so a panel inside the
	 * fragment's layout must already be attached when this runs.
	 */
	public void initLoadingView(int id) {
		loadingView = getActivity().findViewById(id);
		loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
		loadingProgress = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
	}
	/**
	 * The panel stays GONE until showError makes it visible again; showLoading does not.
	 */
	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the panel with the message and no spinner, and makes it clickable, so taps reach this
	 * fragment's onClick.
	 */
	public void showError(String text) {
		loadingProgress.setVisibility(View.GONE);
		loadingText.setText(text);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setOnClickListener(this);
	}
	/**
	 * Changes only the spinner and the text, not the panel's visibility.
	 */
	public void showLoading() {
		loadingProgress.setVisibility(View.VISIBLE);
		loadingText.setText("努力加载中...");
	}
	public void onReceiveStatus(int errCode) {}

}
