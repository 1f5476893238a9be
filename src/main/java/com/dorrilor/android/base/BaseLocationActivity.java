package com.dorrilor.android.base;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/**
 * Activity that can request the device location. startLocation asks for fixes, which arrive in
 * onLocationChanged(AMapLocation), until stopLocation or onDestroy.
 */
public class BaseLocationActivity extends BaseActivity implements AMapLocationListener {

	private LocationManagerProxy locationManager;

	/**
	 * Also builds the dialogs (initDialog), which ChooseCommunityAct shows while searching.
	 */
	@Override
	public void initData() {
		super.initData();
		initDialog();
	}

	public void startLocation() {
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
	}

	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

	}
}
