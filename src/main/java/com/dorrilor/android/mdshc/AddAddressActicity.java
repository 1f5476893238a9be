/*
 * Collects a new delivery address (contact name, sex, mobile, a community picked in
 * ChooseCommunityAct, and a house number) and posts it to Constant.addressEditUrl with action 1
 * and request code 1020. initDialog sets up the network helper, cache and history flag before
 * onDataLoaded binds the views. onActivityResult stores the chosen community with its longitude
 * and latitude, and submitAddress validates the form and sends the request. On a "0" status the
 * returned ActEditAddressBean is cached under the user's id, RESULT_OK is set and the screen
 * closes; any other status or a network failure shows a toast.
 */
package com.dorrilor.android.mdshc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActEditAddressBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.StringUtill;

public class AddAddressActicity extends BaseActivity {
	private ImageView backButton;
	private Button saveButton;
	private TextView titleText;
	private ImageView[] sexIcons;
	private EditText nameEdit;
	private AutoCompleteTextView mobileEdit;
	private LinearLayout communityLayout;
	private TextView communityText;
	private EditText addressEdit;
	private NetWorkUtill netWorkUtill;
	/**
	 * Sent as the action parameter of the add request.
	 */
	private String action = "1";
	/**
	 * 2 means no sex chosen yet; selectSex sets 1 or 0, and submitAddress accepts only those two.
	 */
	private int sex = 2;
	private String community;
	private String longitude, latitude;
	private ACache aCache;
	/**
	 * Request code that pairs chooseCommunity with the result check in onActivityResult.
	 */
	private final int communityRequestCode = 1015;

	/**
	 * Fills the mobile field's dropdown from the comma-separated login_history entry in the
	 * login_history_mobile preferences, keeping at most the first three entries; for "a,b,c,d" the
	 * adapter gets a, b and c. An empty stored value splits into one empty entry. Threshold 1
	 * starts filtering after one typed character, and focus opens the dropdown only when
	 * hasMobileHistory is true.
	 */
	private void setupMobileHistory(String historyKey, AutoCompleteTextView view) {
		SharedPreferences preferences = getSharedPreferences(
				"login_history_mobile", Context.MODE_PRIVATE);
		String history = preferences.getString(
				"login_history", "");
		String[] historys = history.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.costom_listview_item,
				R.id.text_listview_item, historys);
		if (historys.length > 3) {
			String[] firstThree = new String[3];
			System.arraycopy(historys, 0, firstThree, 0, 3);
			adapter = new ArrayAdapter<String>(this, R.layout.costom_listview_item, R.id.text_listview_item, firstThree);
		}
		view.setAdapter(adapter);
		view.setThreshold(1);
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus && hasMobileHistory) {
					view.showDropDown();
				}
			}
		});
	}

	/**
	 * Set in initDialog from the ACache key login_mobile_history_key, which is separate from the
	 * preferences the list is read from.
	 */
	boolean hasMobileHistory = false;

	@Override
	public void onReceiveData(int requestCode, String statusCode, String message,
			Object data) {
		super.onReceiveData(requestCode, statusCode, message, data);
		dialog.dismiss();
		// The loading dialog is dismissed for every response, but only request code 1020, the add
		// request, is handled.
		if (requestCode == 1020) {
			handleAddResult(statusCode, message, data);
		}
	}

	/***
	 * 添加收货地址结果
	 */
	public void handleAddResult(String statusCode, String message, Object data){
		// Status "0" marks success; the bean returned by the server replaces whatever is cached
		// under the user's id.
		if (statusCode.equals("0")) {
			ActEditAddressBean bean = (ActEditAddressBean)data;
			String userId = getUser().getId();
			aCache.put(userId, bean);
			showToast("添加成功");
			setResult(RESULT_OK);
			dialog.dismiss();
			finish();
		}else {
			showToast(message);
		}
	}

	@Override
	public void onReceiveStatus(int requestCode) {
		super.onReceiveStatus(requestCode);
		dialog.dismiss();
		showToast("网络不好哦亲~");
	}

	/**
	 * Position 0 is the male icon and maps to sex 1; position 1 is the female icon and maps to 0.
	 * Any other position leaves sex unchanged and still sets both icons to unselected.
	 */
	public void selectSex(int position) {
		switch (position) {
		case 0:
			sex = 1;
			break;
		case 1:
			sex = 0;
			break;
		default:
			break;
		}
		//只让选中的性别显示选中图标
		for (int i = 0; i < sexIcons.length; i++) {
			if (position == i) {
				sexIcons[i].setImageResource(R.drawable.dynamic_radio_sel);
			} else {
				sexIcons[i].setImageResource(R.drawable.dynamic_radio_nor);
			}
		}
	}

	@Override
	public void initDialog() {
		super.initDialog();
		netWorkUtill = new NetWorkUtill();
		aCache = ACache.get(this);
		// Any non-empty saved value turns on opening the dropdown on focus.
		String historyStr = aCache.getAsString("login_mobile_history_key");
		if (!TextUtils.isEmpty(historyStr)) {
			hasMobileHistory = true;
		} else {
			hasMobileHistory = false;
		}
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		backButton = (ImageView) findViewById(R.id.iv_left);
		saveButton = (Button) findViewById(R.id.tv_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		nameEdit = (EditText) findViewById(R.id.et_name);
		mobileEdit = (AutoCompleteTextView) findViewById(R.id.et_mobile);
		setupMobileHistory("login_history", mobileEdit);
		communityLayout = (LinearLayout) findViewById(R.id.ll_community);
		communityText = (TextView) findViewById(R.id.tv_community);
		addressEdit = (EditText) findViewById(R.id.et_address);
		ImageView maleImageView = (ImageView) findViewById(R.id.iv_male);
		ImageView femaleImageView = (ImageView) findViewById(R.id.iv_female);
		sexIcons = new ImageView[] { maleImageView, femaleImageView };
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.arrow_left);
		maleImageView.setOnClickListener(this);
		femaleImageView.setOnClickListener(this);
		communityLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		titleText.setText("添加收货地址");
		Methods.showKeyboard(nameEdit);
	}

	public void chooseCommunity() {
		Intent intent = new Intent(this, ChooseCommunityAct.class);
		startActivityForResult(intent, communityRequestCode);
	}

	/**
	 * 验证添加信息
	 */
	public void submitAddress() {
		String name = nameEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		// Checks run in the order name, sex, mobile present, mobile format, community, house
		// number, and only the first failure is toasted. Sex passes only as 1 or 0, so the
		// starting value 2 lands in the final else branch.
		if (StringUtill.isEmpty(name)) {
			showToast("联系人不能为空");
		} else if (sex == 1 || sex == 0) {
			if (StringUtill.isEmpty(mobile)) {
				showToast("联系电话不能为空");
			}else if (!StringUtill.isMobile(mobile)) {
				showToast("请输入正确的电话号码");
			}else if (StringUtill.isEmpty(community)) {
				showToast("请选择小区");
			}else if(StringUtill.isEmpty(address)) {
				showToast("门牌号不能为空");
			}else {
				RequestParams params = new RequestParams();
				params.put("user_id", getUser().getId());
				params.put("action", action);
				params.put("community", community);
				params.put("address", address);
				params.put("sex", sex);
				params.put("name", name);
				// Longitude and latitude come from the same community result as community, which
				// must already be non-empty to reach this branch.
				params.put("lon", longitude);
				params.put("lat", latitude);
				params.put("mobile", mobile);
				netWorkUtill.requestWithBean(params, this, new Constant().addressEditUrl,
						1020, "获取增加地址结果", ActEditAddressBean.class);
				// The dialog stays up until onReceiveData or onReceiveStatus dismisses it.
				dialog.show();
			}
		} else {
			showToast("性别不能为空");
		}
    	
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored, so the previous community and coordinates stay.
		if (requestCode == communityRequestCode && resultCode == RESULT_OK) {
			community = data.getStringExtra("community");
			longitude = data.getStringExtra("lon");
			latitude = data.getStringExtra("lat");
			Constant.logInfo("", "---------------", latitude + ",,,,,," + longitude);
			communityText.setText(community);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			AVAnalytics.onEvent(this, "event_address_save_click");
			submitAddress();
			break;
		case R.id.iv_male:
			selectSex(0);
			break;
		case R.id.iv_female:
			selectSex(1);
			break;
		case R.id.iv_left:
			finish();
			break;
		case R.id.ll_community:
			chooseCommunity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initDialog and onDataLoaded, since onDataLoaded looks up
		// views.
		setContentView(R.layout.activity_add_address);
		initDialog();
		onDataLoaded();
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
