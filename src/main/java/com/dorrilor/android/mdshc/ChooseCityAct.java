/*
 * Lets the user pick a service city from a server list requested with the device's coordinates.
 * onCreate requests the list at once only when SettingManager holds a fresh location with both
 * coordinates non-zero, and it always starts a new location fix; each fix sends the request again.
 * The reply fills the list adapter and puts the server's current city on the confirm button.
 * Choosing a city from the list or the button saves it to preferences, then either opens
 * MainActivity or hands the city back as a result, depending on the "tag" extra.
 */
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
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;

public class ChooseCityAct extends BaseLocationActivity {
	private ImageView backView;
	private PullToRefreshListView cityListView;
	private Button confirmButton;
	private ActChooseCityCityAdapter cityAdapter;
	/**
	 * initData overwrites this with the "tag" extra. "1" means the screen is an entry step: back
	 * is hidden and a choice opens MainActivity. Any other value, null included, returns the
	 * choice as a result; "2" also picks the slide-out animation when leaving with back.
	 */
	private String sourceTag = "2";
	/**
	 * Both stay 0 unless the cached location is fresh; a zero in either one skips the early
	 * request in onCreate.
	 */
	private double latitude = 0.0D;
	private double longitude = 0.0D;
	/**
	 * Server-reported current city, set only by a successful reply; until then it is null and the
	 * confirm button does nothing.
	 */
	private FragStoreCityMainBean.FragStoreCityBean selectedCity;
	private NetWorkUtill networkUtil;

	/**
	 * With no network it shows the error view and sends nothing. Otherwise it posts the
	 * coordinates as strings, so 31.2 becomes "31.2". The id 1026 lets onReceiveData route the
	 * reply to handleCityResponse, and the bean class tells the helper what to parse the reply
	 * into.
	 */
	public void loadCityList(double lat, double lon) {
		if (!AppUtil.isNetworkAvailable(this)) {
			showError("网络异常,请设置网络环境!");
		} else {
			RequestParams params = new RequestParams();
			params.put("lat", "" + lat);
			params.put("lon", "" + lon);
			this.networkUtil.requestWithBean(params, this,
					new Constant().locationCityUrl, 1026, "获得服务的城市返回结果",
					FragStoreCityMainBean.class);
		}
	}

	/**
	 * The loading view is hidden for every reply; only id 1026 is handled further here.
	 */
	@Override
	public void onReceiveData(int requestId, String code,
			String message, Object data) {
		super.onReceiveData(requestId, code, message, data);
		hideLoading();
		if (requestId == 1026)
			handleCityResponse(code, message, data);
	}

	/**
	 * A city whose is_disable is "1" only gets a toast. Otherwise its name and city fields are
	 * both saved in the "myCity" config group before leaving, so they persist whichever exit path
	 * is taken.
	 */
	public void selectCity(FragStoreCityMainBean.FragStoreCityBean city) {
		if ("1".equals(city.getIs_disable()))
			showToast("该城市暂未开通，请选择其他城市");
		else {
			SharedPreferenceUtill.getInstance(this).saveConfigValue("myCity",
					city.getName(), "myCity");
			SharedPreferenceUtill.getInstance(this).saveConfigValue(
					"myCityName", city.getCity(), "myCity");
			if ("1".equals(this.sourceTag)) {
				startActivity(new Intent(this, MainActivity.class));
				// Finishing after starting MainActivity keeps back from returning to this picker.
				finish();
			} else {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putSerializable("bean", city);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			}
		}
	}

	/**
	 * code is dereferenced directly, so it must not be null. "0" casts data to the bean, shows and
	 * remembers the current city, and lists the service cities. "10001" shows the empty error
	 * view, and any other code toasts the server message.
	 */
	public void handleCityResponse(String code, String message,
			Object data) {
		if (code.equals("0")) {
			Constant.logInfo(this.pageTitle, "onSuccess", data
					.toString());
			FragStoreCityMainBean cities = (FragStoreCityMainBean) data;
			this.confirmButton.setText(cities
					.getCurrent_city().getCity());
			this.selectedCity = cities
					.getCurrent_city();
			this.cityAdapter.setItems(cities
					.getService_city());
		} else if (code.equals("10001"))
			showError("暂无数据");
		else
			showToast(message);
	}

	/**
	 * Must run before initViews, which attaches the adapter created here and reads sourceTag.
	 */
	@Override
	public void initData() {
		super.initData();
		this.sourceTag = getIntent().getStringExtra("tag");
		this.networkUtil = new NetWorkUtill();
		this.cityAdapter = new ActChooseCityCityAdapter(this,
				new CityClickListener(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		initLoadingView(R.id.choose_city_loading_layout);
		showLoading();
		findViewById(R.id.choose_city_confirm_btn).setOnClickListener(this);
		this.backView = ((ImageView) findViewById(R.id.choose_city_back_iv));
		this.backView.setOnClickListener(this);
		this.confirmButton = ((Button) findViewById(R.id.choose_city_confirm_btn));
		this.cityListView = ((PullToRefreshListView) findViewById(R.id.choose_city_lv));
		setupPullToRefresh(cityListView);
		// Pull gestures are disabled, so the list changes only through location callbacks and
		// their requests.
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
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		default:
			break;
		case R.id.choose_city_confirm_btn:
			// the current city is only known once the server has answered
			if (this.selectedCity != null)
				selectCity(this.selectedCity);
			break;
		case R.id.choose_city_back_iv:
			finish();
			if ("2".equals(this.sourceTag))
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			break;
		// Tapping the loading layout retries: it starts a new fix, whose callback sends the
		// request again.
		case R.id.choose_city_loading_layout:
			showLoading();
			startLocation();
			break;
		}
	}

	/**
	 * The list can be requested twice, once with cached coordinates and once after the new fix;
	 * the later reply replaces the adapter items and selectedCity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_city);
		initData();
		initViews();
		if (SettingManager.getInstance().isLocationFresh()) {
			this.latitude = SettingManager.getInstance().getLatitude();
			this.longitude = SettingManager.getInstance().getLongitude();
		}
		if ((this.latitude != 0.0D) && (this.longitude != 0.0D))
			loadCityList(this.latitude, this.longitude);
		startLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key is consumed so the tag check can pick the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if ("2".equals(this.sourceTag))
				overridePendingTransition(R.anim.myselector_left_in,
						R.anim.myselector_right_out);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Location is stopped on the first callback, so each startLocation yields one fix. Both
	 * coordinate branches request the list; the zero branch also schedules stopping the refresh
	 * indicator. A non-null fix is saved to SettingManager with the current time.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		super.onLocationChanged(location);
		stopLocation();
		if (location != null) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			if ((lat == 0.0D) || (lon == 0.0D)) {
				delayStopRefresh(this.cityListView);
				loadCityList(lat, lon);
			} else {
				lat = location.getLatitude();
				lon = location.getLongitude();
				loadCityList(lat, lon);
			}
			SettingManager.getInstance().setLatitude(lat);
			SettingManager.getInstance().setLongitude(lon);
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

	/**
	 * Static class holding the activity; a null item gets the same toast as a disabled city.
	 */
	private static class CityClickListener implements MyOnItemClickListener {
		final ChooseCityAct activity;

		CityClickListener(ChooseCityAct activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(Object object) {
			FragStoreCityMainBean.FragStoreCityBean city = (FragStoreCityMainBean.FragStoreCityBean) object;
			if (city != null)
				this.activity.selectCity(city);
			else
				this.activity.showToast("该城市暂未开通，请选择其他城市");
		}
	}
}
