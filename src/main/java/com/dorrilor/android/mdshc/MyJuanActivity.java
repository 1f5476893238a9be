/*
 * Lists the user's coupons in a pull-to-refresh list and redeems an exchange code the user types.
 * onCreate runs initData and then initViews, which attaches the adapter initData created. It then
 * either loads the coupons or, when logged out, opens the login screen and loads 500 ms after a
 * successful result. Requests go through NetWorkUtill with this activity as callback.
 * onReceiveData routes each reply by request code to handleVolumeResult or handleExchangeResult,
 * and onReceiveStatus clears the list and shows a network-error hint. A successful exchange calls
 * loadVolumes, so both flows end in a list reload.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActJuanAdapter;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActJuanBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.view.CleanableEditText;

public class MyJuanActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private ActJuanAdapter adapter;
	private TextView titleView;
	private Button rightButton;
	private ImageView backIcon;
	private String tag;
	private NetWorkUtill couponApi;
	private CleanableEditText couponEdit;
	private Button exchangeButton;
	private LinearLayout emptyLayout;
	private TextView emptyHintText;

	@Override
	public void onReceiveData(int requestCode, String status, String msg, Object object) {
		// Whatever the result, the loading dialog is dismissed and the refresh spinner is stopped
		// first.
		loadingDialog.dismiss();
		delayStopRefresh(listView);
		super.onReceiveData(requestCode, status, msg, object);
		// 1039 is the code exchangeCoupon sends; replies under 1021 are handled as the coupon
		// list.
		if (requestCode == 1021) {
			handleVolumeResult(status, msg, object);
		} else if (requestCode == 1039) {
			handleExchangeResult(status, msg, object);
		}
	}

	public void handleExchangeResult(String status, String msg, Object data) {
		// Either outcome clears the entered code. Only status "0" counts as success, shows a toast
		// and reloads the coupon list.
		if (status.equals("0")) {
			couponEdit.setText("");
			showToast("兑换成功");
			loadVolumes();
		} else {
			couponEdit.setText("");
			showToast(msg);
		}
	}

	@Override
	public void onReceiveStatus(int requestCode) {
		loadingDialog.dismiss();
		super.onReceiveStatus(requestCode);
		// The list is emptied so stale coupons are not shown next to the error hint.
		adapter.clear();
		delayStopRefresh(listView);
		showHint("网络错误，下拉重新加载");
	}

	public void handleVolumeResult(String status, String msg, Object data) {
		if (status.equals("0")) {
			// With status "0" the object is cast to ActJuanBean, so this request's callback must
			// deliver that type.
			ActJuanBean bean = (ActJuanBean) data;
			adapter.setData(bean.getData());
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else if (status.equals("10001")) {
			delayStopRefresh(listView);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else if (status.equals("100071")) {
			listView.setVisibility(View.GONE);
			emptyHintText.setText(msg);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			showToast(msg);
		}
	}

	@Override
	public void initData() {
		super.initData();
		// The adapter must exist before initViews attaches it to the list.
		adapter = new ActJuanAdapter(this, new VolumeEmptyListener(this));
		couponApi = new NetWorkUtill();
		tag = getIntent().getStringExtra("tag");
	}

	@Override
	public void initViews() {
		super.initViews();
		listView = (PullToRefreshListView) findViewById(R.id.act_my_juan_lv);
		titleView = (TextView) findViewById(R.id.navi_layout_title);
		backIcon = (ImageView) findViewById(R.id.navi_layout_backIv);
		rightButton = (Button) findViewById(R.id.navi_layout_rightBtn);
		couponEdit = (CleanableEditText) findViewById(R.id.act_my_juan_edit);
		exchangeButton = (Button) findViewById(R.id.act_my_juan_button);
		emptyLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		emptyHintText = (TextView) findViewById(R.id.volume_text_defult);

		exchangeButton.setOnClickListener(this);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("使用说明");
		rightButton.setTextColor(getResources().getColor(R.color.black4));
		rightButton.setOnClickListener(this);

		backIcon.setVisibility(View.VISIBLE);
		backIcon.setImageResource(R.drawable.back_normal);
		backIcon.setOnClickListener(this);

		titleView.setText("我的优惠券");

		setupPullToRefresh(listView);
		listView.setOnRefreshListener(this);
		// Only pulling from the start is enabled, so the pull-down callback is the one that
		// reloads.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
	}

	public void loadVolumes() {
		RequestParams params = new RequestParams();
		// Logged out (the login screen left), the server's answer asks to log in.
		if (getUser() != null) {
			params.put("user_id", getUser().getId());
		}
		couponApi.getCouponDetail(params, this);
	}

	public void openInstructions() {
		Intent intent = new Intent(this, InnerWebViewAct.class);
		intent.putExtra("title", "使用说明");
		intent.putExtra("url", "http://app.example/voucher");
		startActivity(intent);
	}

	public void exchangeCoupon() {
		String couponNo = couponEdit.getText().toString().trim();
		// The code is trimmed first, so a blank or whitespace-only entry is rejected locally.
		// Otherwise the loading dialog stays up until onReceiveData or onReceiveStatus dismisses
		// it.
		if (TextUtils.isEmpty(couponNo)) {
			showToast("请输入正确的兑换码");
		} else {
			loadingDialog.show();
			RequestParams params = new RequestParams();
			params.put("coupon_no", couponNo);
			if (getUser() != null) {
				params.put("user_id", getUser().getId());
			}
			couponApi.requestWithBean(params, this, new Constant().couponExchangeUrl, 1039, "提交优惠劵兑换码", null);
		}
	}

	/**
	 * Request code for the login screen opened from onCreate; onActivityResult matches against it.
	 */
	private int loginRequestCode = 1005;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == loginRequestCode) {
			// The reload waits 500 ms after login returns. A login that does not end with
			// RESULT_OK leaves the list unloaded.
			runDelayed(new Runnable() {
				@Override
				public void run() {
					loadVolumes();
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navi_layout_rightBtn:
			AVAnalytics.onEvent(MyJuanActivity.this, "event_my_volumes_instructions_click");
			openInstructions();
			break;
		case R.id.navi_layout_backIv:
			// With tag "1", MainActivity is started before finishing, so leaving the coupon screen
			// lands on the main screen.
			if (!TextUtils.isEmpty(tag) && "1".equals(tag)) {
				Intent intent = new Intent(MyJuanActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			finish();
			break;
		case R.id.act_my_juan_button:
			AVAnalytics.onEvent(MyJuanActivity.this, "event_my_volumes_exchange_click");
			exchangeCoupon();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_juan);
		initData();
		initViews();
		if (getUser() == null) {
			startActivityForResult(new Intent(this, LoginAndRegistActivity.class), loginRequestCode);
		} else {
			loadVolumes();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the tag "1" case starts MainActivity here; the key still goes to super, which by
		// default finishes on back.
		if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(tag) && "1".equals(tag)) {
			Intent intent = new Intent(MyJuanActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(MyJuanActivity.this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadVolumes();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(MyJuanActivity.this);
	}
}
