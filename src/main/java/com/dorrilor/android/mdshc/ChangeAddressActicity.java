/*
 * Edits or deletes an existing delivery address passed in the launching Intent's extras as a
 * serialized ActGetAddressBean.Address under "bean". initDialog reads that address with its
 * community and coordinates, and onDataLoaded then fills the form and sex icons from it, so the
 * two must run in that order after setContentView. Saving posts action 3 with request code 1020,
 * and deleting, after a confirmation dialog, posts action 2 with code 1045, both to
 * Constant.addressEditUrl; onReceiveData routes each code to its handler. On success each handler
 * updates the ACache entry under the user's id, sets RESULT_OK with the original address and
 * finishes.
 */
package com.dorrilor.android.mdshc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActEditAddressBean;
import com.dorrilor.android.bean.ActGetAddressBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.StringUtill;

public class ChangeAddressActicity extends BaseActivity {
	private ImageView backButton;
	private Button saveButton;
	private TextView titleText;
	private ImageView[] sexIcons;
	private ImageView maleIcon, femaleIcon;
	private EditText nameEdit;
	private AutoCompleteTextView mobileEdit;
	private TextView communityText;
	private EditText addressEdit;
	private NetWorkUtill netWorkUtill;
	/**
	 * The address being edited; its id goes with both the edit and delete requests, and it is
	 * handed back to the caller.
	 */
	private ActGetAddressBean.Address address;
	/**
	 * Unlike the add screen this starts at 0, not 2; onDataLoaded sets it from the stored address.
	 */
	private int sex;
	private String community;
	private String longitude, latitude;
	private ACache aCache;
	/**
	 * Sent as the action parameter on save; delete sends 2 instead.
	 */
	private String action = "3";
	/**
	 * Request code that pairs chooseCommunity with the result check in onActivityResult.
	 */
	private final int communityRequestCode = 1002;

	/**
	 * Same history dropdown as the add screen: at most the first three comma-separated entries
	 * from login_history, shown on focus only when hasMobileHistory is true.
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

	boolean hasMobileHistory = false;

	@Override
	public void onReceiveData(int requestCode, String statusCode, String message,
			Object data) {
		super.onReceiveData(requestCode, statusCode, message, data);
		dialog.dismiss();
		// 1020 is the save response and 1045 the delete response; the dialog is dismissed first
		// either way.
		if (requestCode == 1020) {
			handleEditResult(statusCode, message, data);
		}else if (requestCode == 1045) {
			handleDeleteResult(statusCode, message, data);
		}
	}

	/**
	 * 删除收货地址结果
	 */
	public void handleDeleteResult(String statusCode, String message, Object data) {
		// On success an empty ActEditAddressBean replaces the user's cached address, and a
		// broadcast with action com.dorrilor.mdshc.DEL is sent before the result is set.
		if (statusCode.equals("0")) {
			String userId = getUser().getId();
			aCache.put(userId, new ActEditAddressBean());
			Intent intent = new Intent();
			intent.setAction("com.dorrilor.mdshc.DEL");
			sendBroadcast(intent);
			showToast("删除成功");
			Intent result = new Intent();
			Bundle bundle = new Bundle();
			// The returned extra is the address received at start, under the key "bean".
			bundle.putSerializable("bean", address);
			result.putExtras(bundle);
			setResult(Activity.RESULT_OK, result);  
	        finish();
		} else {
			showToast(message);
		}
	}

	@Override
	public void onReceiveStatus(int requestCode) {
		super.onReceiveStatus(requestCode);
		dialog.dismiss();
		showToast("网络错误，请检查当前网络");
	}

	/**
	 * On status "0" the cached bean is rebuilt from the form fields and the stored community and
	 * coordinates, with the id taken from the original address. The caller still receives the
	 * original Address, so the edited values reach other screens through the cache.
	 */
	public void handleEditResult(String statusCode, String message, Object data) {
		if (statusCode.equals("0")) {
			showToast("编辑成功");
			// 修改的地址更新到新地址
			ActEditAddressBean bean = new ActEditAddressBean();
			bean.setId(address.getAddress_id());
			bean.setName(nameEdit.getText().toString().trim());
			bean.setMobile(mobileEdit.getText().toString().trim());
			bean.setAddress(addressEdit.getText().toString().trim());
			bean.setAddress_location(community);
			// Sex is stored as text, so 1 becomes "1".
			bean.setSex(Integer.toString(sex));
			bean.setUser_id(getUser().getId());
			bean.setLon(longitude);
			bean.setLat(latitude);

			String userId = getUser().getId();
			aCache.put(userId, bean);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", address);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showToast(message);
		}
	}

	/**
	 * Position 0 (male) sets sex to 1 and position 1 (female) sets it to 0; only the matching icon
	 * is shown as selected.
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
		for (int i = 0; i < sexIcons.length; i++) {
			if (position == i) {
				sexIcons[i]
						.setImageResource(R.drawable.dynamic_radio_sel);
			} else {
				sexIcons[i]
						.setImageResource(R.drawable.dynamic_radio_nor);
			}
		}
	}

	@Override
	public void initDialog() {
		super.initDialog();
		netWorkUtill = new NetWorkUtill();
		aCache = ACache.get(this);
		// Requires extras that hold a serializable Address under "bean"; getExtras() returns null
		// when the Intent carries none.
		address = (ActGetAddressBean.Address) getIntent().getExtras().getSerializable("bean");
		latitude = address.getLat();
		longitude = address.getLon();
		community = address.getCommunity();
		// Any non-empty cached history turns on opening the dropdown on focus.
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
		nameEdit = (EditText) findViewById(R.id.et_edit_name);
		mobileEdit = (AutoCompleteTextView) findViewById(R.id.et_edit_mobile);
		setupMobileHistory("login_history", mobileEdit);
		addressEdit = (EditText) findViewById(R.id.et_edit_address);
		communityText = (TextView) findViewById(R.id.tv_edit_community);
		maleIcon = (ImageView) findViewById(R.id.iv_edit_male);
		femaleIcon = (ImageView) findViewById(R.id.iv_edit_female);
		
		View communityLayout = findViewById(R.id.ll_community);
		communityLayout.setOnClickListener(this);
		
		sexIcons = new ImageView[] { maleIcon, femaleIcon };
		
		// An empty stored sex selects the male icon and sets sex to 1, "0" selects the female
		// icon, and "1" the male icon; any other value leaves both icons as laid out.
		if("".equals(address.getSex())){//选中默认位置
			selectSex(0);
		}else if ("0".equals(address.getSex())) {
			selectSex(1);
		}else if ("1".equals(address.getSex())) {
			selectSex(0);
		}
		community = address.getCommunity();
		nameEdit.setText(address.getName());
		mobileEdit.setText(address.getMobile());
		addressEdit.setText(address.getAddress());
		communityText.setText(community);
		// 性别为空时保留上面选中的默认值
		if (!TextUtils.isEmpty(address.getSex())) {
			// A stored "0" gives 0 and "1" gives 1, matching what selectSex already set; an empty
			// value keeps the 1 chosen by selectSex(0).
			sex = Integer.valueOf(address.getSex());
		}
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.arrow_left);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		titleText.setText("编辑收货地址");
		View deleteButton = findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(this);
		Methods.showKeyboard(nameEdit);
	}

	/**
	 * 删除收货地址
	 */
	public void deleteAddress() {
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		// Uses the same URL as saving; request code 1045 routes the response to
		// handleDeleteResult, and no bean class is given for it.
		params.put("action", "2");
		params.put("address_id", address.getAddress_id());
		dialog.show();
		netWorkUtill.requestWithBean(params, this, new Constant().addressEditUrl,
				1045, "获取删除地址结果", null);
	}

	public void submitEdit() {
		String name = nameEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		String houseNumber = addressEdit.getText().toString().trim();
		// Validation order is name, sex, mobile present, mobile format, community, house number,
		// and only the first failure is toasted. Sex is rejected only when it equals 2, which can
		// come from a stored "2" read in onDataLoaded.
		if (StringUtill.isEmpty(name)){
			showToast("联系人不能为空");
		}else if(sex == 2) {
			showToast("性别不能为空");
		} else if (StringUtill.isEmpty(mobile)) {
			showToast("联系电话不能为空");
		} else if (!StringUtill.isMobile(mobile)) {
			showToast("请输入正确的手机号码");
		}else if (StringUtill.isEmpty(community)) {
			showToast("请选择小区");
		} else if (StringUtill.isEmpty(houseNumber)) {
			showToast("门牌号不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("user_id", getUser().getId());
			params.put("action", action);
			params.put("name", name);
			params.put("mobile", mobile);
			params.put("address", houseNumber);
			params.put("community", community);
			params.put("lon", longitude);
			params.put("lat", latitude);
			params.put("sex", sex);
			params.put("address_id", address.getAddress_id());
			// The response comes back through onReceiveData with code 1020 and goes to
			// handleEditResult.
			netWorkUtill.requestWithBean(params, this, new Constant().addressEditUrl,
					1020, "获取增加地址结果", ActEditAddressBean.class);
		}
    }

	public void confirmDelete() {
		// The confirmation reuses the compresspn_dialog_pwd layout with its text replaced;
		// deletion starts only from the positive button, and cancel just closes the dialog.
		LayoutInflater layoutInflater = LayoutInflater.from(ChangeAddressActicity.this);
		View view = layoutInflater.inflate(
				R.layout.compresspn_dialog_pwd, null, false);
		TextView infoText = (TextView) view.findViewById(R.id.tv_content);
		infoText.setText("确定删除该地址么？");
		dialogBuilder.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAddress();
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	public void chooseCommunity(){
		Intent intent = new Intent(this, ChooseCommunityAct.class);
		startActivityForResult(intent, communityRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the community and coordinates loaded from the original address.
		if(requestCode == communityRequestCode && resultCode == RESULT_OK){
			community = data.getStringExtra("community");
			longitude = data.getStringExtra("lon");
			latitude = data.getStringExtra("lat");
			Constant.logInfo("---========", "--------", longitude + ",,,,,,,,,,,," + latitude);
			communityText.setText(community);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_delete:
			confirmDelete();
			break;
		case R.id.tv_right:
			AVAnalytics.onEvent(this, "event_address_save_click");
			submitEdit();
			break;
		case R.id.iv_edit_male:
			selectSex(0);
			break;
		case R.id.iv_edit_female:
			selectSex(1);
			break;
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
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
		// The layout must be set first, and initDialog must come before onDataLoaded because
		// onDataLoaded reads address.
		setContentView(R.layout.activity_change_address);
		initDialog();
		onDataLoaded();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are reported in the matching lifecycle callbacks.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

}
