/*
 * Lets a fragment receive location fixes from the AMap library. startLocation registers this
 * fragment as the listener and onLocationChanged receives each fix. stopLocation or onDestroy
 * unregisters it. After onCreate, the base fragment's dialog and builder are also reachable under
 * public names.
 */
package com.dorrilor.android.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/**
 * Fragment that can request the device location, like BaseLocationActivity. progressDialog and
 * alertBuilder are the dialog and builder made in BaseFragment.onCreate.
 */
public class BaseLocationFragment extends BaseFragment implements AMapLocationListener {

	public Dialog progressDialog;
	public AlertDialog.Builder alertBuilder;
	/**
	 * Evaluated on each instance, so a subclass instance logs under its own simple class name, not
	 * this class's.
	 */
	public String logTag = getClass().getSimpleName();
	private LocationManagerProxy locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are copied only after super.onCreate has built them, so both fields read
		// null before onCreate runs.
		progressDialog = dialog;
		alertBuilder = dialogBuilder;
	}

	public void initViews(View view) {

	}

	public void initHelpers() {

	}

	public void startLocation() {
		// The fragment must be attached here, because getActivity supplies the context.
		locationManager = LocationManagerProxy.getInstance(getActivity());
		locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
	}

	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {

	}
}
