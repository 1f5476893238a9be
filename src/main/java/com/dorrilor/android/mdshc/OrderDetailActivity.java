/*
 * onCreate sets the layout and then calls initDialog, which reads the extras and prepares the
 * network helper, phone adapter and status fragment. It then calls onDataLoaded, which binds the
 * views, adds the fragment and, when a store id came in, requests the store's info. The reply in
 * onReceiveData fills the store name and the phone adapter. The phone text opens a dialog whose
 * picks dial the number, and the top bar's right button opens the remark screen.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActOrderDetailShowPhone;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.FragStoreDetailStoreInfoBean;
import com.dorrilor.android.fragment.OrderStatusFrag;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One order: its status log with cancel or appraise (OrderStatusFrag), the store's phones and a
 * remark. Extras: order_id, and from the order list also status, can_comment, is_comment,
 * store_id and store_name; tag "1" (opened from a push while the app was not running) makes Back
 * go to MainActivity. The result is RESULT_OK once the order changed, so the list reloads.
 */
public class OrderDetailActivity extends BaseActivity implements MyOnItemClickListener {
	/**
	 * Request code for CommitOrderReamark; onActivityResult compares against it to tell the remark
	 * reply apart from other results.
	 */
	private final int remarkRequestCode = 1051;
	private String orderId;
	private String storeId;
	private String tag;
	private TextView storeNameText;
	private TextView phoneText;
	private TextView remarkText;
	private ActOrderDetailShowPhone phoneAdapter;
	private NetWorkUtill network;
	private OrderStatusFrag statusFrag;

	@Override
	public void onReceiveData(int requestCode, String status, String msg, Object bean) {
		super.onReceiveData(requestCode, status, msg, bean);
		// 1014 answers requestStorePhones. tel_list holds the phones separated by commas.
		if (requestCode == 1014 && status.equals("0")) {
			// On status "0" the bean is cast to the store info type; other statuses are ignored
			// here.
			FragStoreDetailStoreInfoBean storeInfo = (FragStoreDetailStoreInfoBean) bean;
			storeNameText.setText(storeInfo.getStore_name());
			if (!TextUtils.isEmpty(storeInfo.getTel_list())) {
				// A tel_list of "a,b" gives two entries. Arrays.asList returns a fixed-size view,
				// so its contents are copied into an ArrayList before being handed to the adapter.
				phoneAdapter.setPhones(new ArrayList<String>(Arrays.asList(storeInfo.getTel_list().split(","))));
				// phoneText is made visible only here, after a non-empty tel_list has arrived.
				phoneText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void initDialog() {
		super.initDialog();
		// These extras can be null when the caller did not put them; a null storeId later skips
		// the phone request.
		orderId = getIntent().getStringExtra("order_id");
		storeId = getIntent().getStringExtra("store_id");
		tag = getIntent().getStringExtra("tag");
		network = new NetWorkUtill();
		phoneAdapter = new ActOrderDetailShowPhone(this, this);
		statusFrag = new OrderStatusFrag();
		// The fragment gets the order id, status and comment flag before onDataLoaded attaches it.
		statusFrag.setOrderInfo(orderId, getIntent().getStringExtra("status"), getIntent().getStringExtra("can_comment"));
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// The right text button of the top bar is what onClick routes to openRemark.
		setTopBar(R.drawable.ic_back, View.VISIBLE, "订单详情", "备注", View.VISIBLE);
		storeNameText = (TextView) findViewById(R.id.order_detail_store_name_tv);
		// Shows the passed-in name at once; the store info reply may overwrite it.
		storeNameText.setText(getIntent().getStringExtra("store_name"));
		phoneText = (TextView) findViewById(R.id.order_detail_phone_tv);
		phoneText.setOnClickListener(this);
		remarkText = (TextView) findViewById(R.id.order_detail_remark_tv);
		getSupportFragmentManager().beginTransaction().add(R.id.order_detail_container, statusFrag).commit();
		// Without store_id no request is sent, so the phone adapter stays as it was built.
		if (!TextUtils.isEmpty(storeId)) {
			requestStorePhones();
		}
	}

	public void requestStorePhones() {
		ActSetLocationVillageBean village = SharedPreferenceUtill.getInstance(this).getLocationVillage();
		RequestParams params = new RequestParams();
		params.put("store_id", storeId);
		// With no saved village, the city is sent as an empty string instead of null.
		params.put("city", village == null ? "" : village.getCity());
		network.getStoreDetail(params, this);
	}

	public void showPhones() {
		new AlertDialog.Builder(this).setTitle("联系商家")
				.setAdapter(phoneAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Passes the picked row to onItemClick, which dials it.
						onItemClick(phoneAdapter.getItem(which));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Dials the tapped phone.
	 */
	@Override
	public void onItemClick(Object phone) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
		// object becomes text by concatenation, e.g. "tel:123".
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public void openRemark() {
		Intent intent = new Intent(this, CommitOrderReamark.class);
		intent.putExtra("isFromOrderDetail", true);
		intent.putExtra("order_id", orderId);
		startActivityForResult(intent, remarkRequestCode);
	}

	public void back() {
		// The constant is compared first, so a null tag just fails the check; finish runs in both
		// cases.
		if ("1".equals(tag)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the appraisal result on to OrderStatusFrag.
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whether for the remark or handled in super, marks this activity's own
		// result as OK.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			if (requestCode == remarkRequestCode) {
				remarkText.setText("备注：" + data.getStringExtra("remark"));
				remarkText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The left top-bar button and the hardware Back key both go through back, so both honour
		// the tag.
		case R.id.base_topbar_left_btn:
			back();
			break;
		case R.id.base_topbar_right_text_btn:
			openRemark();
			break;
		case R.id.order_detail_phone_tv:
			showPhones();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the default Back handling does not run on top of
			// back().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);
		// initDialog reads the extras and makes the status fragment that onDataLoaded adds.
		initDialog();
		onDataLoaded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired across onPause and onResume.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
