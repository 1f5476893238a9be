package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActChooseCityCityAdapter;
import com.dorrilor.android.base.BaseLocationActivity;
import com.dorrilor.android.bean.FragStoreCityMainBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;

/**
 * Lets the user pick a service city. With tag "1" it is the entry step and opens the main screen;
 * with any other tag, or none, it returns the choice to the caller.
 */
public class ChooseCityAct extends BaseLocationActivity {
	private ImageView backView;
	private PullToRefreshListView cityListView;
	private Button confirmButton;
	private ActChooseCityCityAdapter cityAdapter;
	/**
	 * Replaced in initData by the "tag" extra, so it can become null. Every check compares from
	 * the literal side, so null behaves like "2".
	 */
	private String sourceTag = "2";
	private double latitude = 0.0D;
	private double longitude = 0.0D;
	private FragStoreCityMainBean.FragStoreCityBean selectedCity;
	private NetWorkUtill networkUtil;

	/**
	 * The request id 1026 is the one onReceiveData filters on, so change both together.
	 * Coordinates are sent as decimal strings.
	 */
	public void loadCityList(double paramDouble1, double paramDouble2) {
		if (!AppUtil.isNetworkAvailable(this)) {
			showError("网络异常,请设置网络环境!");
		} else {
			RequestParams localRequestParams = new RequestParams();
			localRequestParams.put("lat", "" + paramDouble1);
			localRequestParams.put("lon", "" + paramDouble2);
			this.networkUtil.requestWithBean(localRequestParams, this,
					new Constant().locationCityUrl, 1026, "获得服务的城市返回结果",
					FragStoreCityMainBean.class);
		}
	}

	@Override
	public void onReceiveData(int paramInt, String paramString1,
			String paramString2, Object paramObject) {
		// Loading is hidden for every response, before the id is checked.
		super.onReceiveData(paramInt, paramString1, paramString2, paramObject);
		hideLoading();
		if (paramInt == 1026)
			handleCityResponse(paramString1, paramString2, paramObject);
	}

	public void selectCity(FragStoreCityMainBean.FragStoreCityBean paramBean) {
		// A city with is_disable "1" is refused here, whether it came from a list tap or the
		// confirm button.
		if ("1".equals(paramBean.getIs_disable()))
			showToast("该城市暂未开通，请选择其他城市");
		else {
			SharedPreferenceUtill.getInstance(this).saveConfigValue("myCity",
					paramBean.getName(), "myCity");
			SharedPreferenceUtill.getInstance(this).saveConfigValue(
					"myCityName", paramBean.getCity(), "myCity");
			// Only tag "1" switches to the main screen. Otherwise RESULT_OK carries the bean under
			// "bean".
			if ("1".equals(this.sourceTag)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				Intent localIntent = new Intent();
				Bundle localBundle = new Bundle();
				localBundle.putSerializable("bean", paramBean);
				localIntent.putExtras(localBundle);
				setResult(-1, localIntent);
				finish();
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			}
		}
	}

	public void handleCityResponse(String paramString1, String paramString2,
			Object paramObject) {
		// "0" fills the button and list from the reply, "10001" shows the empty state, and any
		// other code shows the server's message.
		if (paramString1.equals("0")) {
			Constant.logInfo(this.pageTitle, "onSuccess", paramObject
					.toString());
			FragStoreCityMainBean localFragStoreCityMainBean = (FragStoreCityMainBean) paramObject;
			this.confirmButton.setText(localFragStoreCityMainBean
					.getCurrent_city().getCity());
			// Kept so the confirm button can submit the located city without a list tap.
			this.selectedCity = localFragStoreCityMainBean
					.getCurrent_city();
			this.cityAdapter.setItems(localFragStoreCityMainBean
					.getService_city());
		} else if (paramString1.equals("10001"))
			showError("暂无数据");
		else
			showToast(paramString2);
	}

	@Override
	public void initData() {
		super.initData();
		// Read here, before initViews, because the back button's visibility depends on it.
		this.sourceTag = getIntent().getStringExtra("tag");
		this.networkUtil = new NetWorkUtill();
		this.cityAdapter = new ActChooseCityCityAdapter(this,
				new ChooseCityAct$1(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		// This is the same view id that the onClick case uses to restart location, so tapping the
		// loading view retries.
		initLoadingView(2131230813);
		showLoading();
		findViewById(2131230814).setOnClickListener(this);
		this.backView = ((ImageView) findViewById(2131230811));
		this.backView.setOnClickListener(this);
		this.confirmButton = ((Button) findViewById(2131230814));
		this.cityListView = ((PullToRefreshListView) findViewById(2131230815));
		setupPullToRefresh(cityListView);
		// Pull to refresh is wired but disabled, so the list only changes through location
		// replies.
		this.cityListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.cityListView.setAdapter(this.cityAdapter);
		if ("1".equals(this.sourceTag))
			this.backView.setVisibility(View.INVISIBLE);
		else
			this.backView.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		default:
			break;
		case 2131230814:
			// the current city is only known once the server has answered
			if (this.selectedCity != null)
				selectCity(this.selectedCity);
			break;
		case 2131230811:
			finish();
			if ("2".equals(this.sourceTag))
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			break;
		case 2131230813:
			showLoading();
			startLocation();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(2130903064);
		// initData must run first, because initViews sets the adapter and reads sourceTag.
		initData();
		initViews();
		if (SettingManager.getInstance().isLocationFresh()) {
			this.latitude = SettingManager.getInstance().getLatitude();
			this.longitude = SettingManager.getInstance().getLongitude();
		}
		// A fresh cached fix lets the list load at once. A new fix is still requested, so the list
		// can load twice.
		if ((this.latitude != 0.0D) && (this.longitude != 0.0D))
			loadCityList(this.latitude, this.longitude);
		startLocation();
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool;
		// Key code 4 is the back key. It is consumed so the tag check can pick the exit animation.
		if (paramInt == 4) {
			finish();
			if ("2".equals(this.sourceTag))
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			bool = true;
		} else {
			bool = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	@Override
	public void onLocationChanged(AMapLocation paramAMapLocation) {
		super.onLocationChanged(paramAMapLocation);
		// One fix is enough, so updates stop before the list is requested.
		stopLocation();
		if (paramAMapLocation != null) {
			double d1 = paramAMapLocation.getLatitude();
			double d2 = paramAMapLocation.getLongitude();
			if ((d1 == 0.0D) || (d2 == 0.0D)) {
				delayStopRefresh(this.cityListView);
				loadCityList(d1, d2);
			} else {
				d1 = paramAMapLocation.getLatitude();
				d2 = paramAMapLocation.getLongitude();
				loadCityList(d1, d2);
			}
			// Every non-null fix is cached with the current time, zero coordinates included.
			SettingManager.getInstance().setLatitude(d1);
			SettingManager.getInstance().setLongitude(d2);
			SettingManager.getInstance().setLatUpdateTime(
					Long.valueOf(System.currentTimeMillis()));
		} else {
			// No fix at all asks as a fix of 0,0 does.
			delayStopRefresh(this.cityListView);
			loadCityList(0.0D, 0.0D);
		}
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
