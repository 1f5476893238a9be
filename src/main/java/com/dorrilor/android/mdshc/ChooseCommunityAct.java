package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.adaper.ActSearchCommunityAdapter;
import com.dorrilor.android.base.BaseLocationActivity;
import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.view.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a community either from a typed tip or by panning the map. fromMapSearch tells
 * onPoiSearched which of the two searches answered.
 */
public class ChooseCommunityAct extends BaseLocationActivity implements
		AMap.OnMapTouchListener, PoiSearch.OnPoiSearchListener
{
	private AMap aMap;
	private MapView mapView;

	private NetWorkUtill networkUtil;

	private EditText searchInput;
	ListView tipsListView;
	ActSearchCommunityAdapter tipAdapter;
	private ActSearchCommunityAdapter resultAdapter;
	private ListView searchListView;
	private List<Object> items;
	private int pageIndex;

	/**
	 * Both stay 0.0 until a cached or new positive fix arrives, and each POI result overwrites
	 * them.
	 */
	double longitude;
	double latitude;
	boolean fromMapSearch = false;

	private void moveCamera(LatLng paramLatLng) {
		// Zoom 18, tilt 10, bearing 0, animated over 10 ms.
		this.aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(paramLatLng, 18.0F,
						10.0F, 0.0F)), 10L, null);
	}

	private void initMap() {
		// Guarded so the listeners are attached only once per activity.
		if (this.aMap == null) {
			this.aMap = this.mapView.getMap();
			this.aMap.getUiSettings().setZoomControlsEnabled(false);
			this.aMap.getUiSettings().setMyLocationButtonEnabled(false);
			this.aMap.setOnCameraChangeListener(new ChooseCommunityAct$4(this));
			this.aMap.setMyLocationType(1);
			this.aMap.setOnMapTouchListener(this);
		}
	}

	/**
	 * Keyword search for the tapped tip: five results within 1000 m of the current latitude and
	 * longitude. With no fix, that center is 0.0, 0.0.
	 */
	protected void searchPoi(ChooseCommunityBean paramBean) {
		this.dialog.show();
		this.pageIndex = 0;
		// Kept in poiQuery so onPoiSearched can drop replies to any earlier query.
		this.poiQuery = new PoiSearch.Query(paramBean.getName(), "", "");
		this.poiQuery.setPageSize(5);
		this.poiQuery.setPageNum(0);

		this.poiSearch = new PoiSearch(this, this.poiQuery);
		this.poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
				this.latitude, this.longitude), 1000, false));
		this.poiSearch.setOnPoiSearchListener(this);
		this.poiSearch.searchPOIAsyn();
	}

	@Override
	public void initData() {
		super.initData();
		this.items = new ArrayList<>();
		this.networkUtil = new NetWorkUtill();
		this.resultAdapter = new ActSearchCommunityAdapter(this,
				new ChooseCommunityAct$1(this));
		this.tipAdapter = new ActSearchCommunityAdapter(this,
				new ChooseCommunityAct$2(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		findViewById(2131230962).setOnClickListener(this);
		findViewById(2131230822).setOnClickListener(this);
		this.searchInput = ((CleanableEditText) findViewById(2131230964));
		this.searchInput.setHint("请输入您的小区");
		this.searchInput.addTextChangedListener(new ChooseCommunityAct$3(this));
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		case 2131230822:
			startLocation();
			break;
		case 2131230962:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(2130903066);
		this.tipsListView = ((ListView) findViewById(2131230819));
		LinearLayout localLinearLayout = (LinearLayout) findViewById(2131230961);
		RelativeLayout localRelativeLayout = (RelativeLayout) findViewById(2131230820);
		this.searchListView = ((ListView) findViewById(2131230823));
		this.mapView = ((MapView) findViewById(2131230821));
		// MapView needs every lifecycle call forwarded. onResume, onPause, onSaveInstanceState and
		// onDestroy do the same.
		this.mapView.onCreate(paramBundle);
		// The map area gets half the screen height minus the header. For a 1920 px display and a
		// 120 px header: 960 - 120 = 840 px. The header must declare a fixed height, since
		// wrap_content and match_parent are negative constants.
		int i = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay().getHeight() / 2;
		ViewGroup.LayoutParams localLayoutParams1 =
				localRelativeLayout.getLayoutParams();
		ViewGroup.LayoutParams localLayoutParams2 = localLinearLayout
				.getLayoutParams();
		localLayoutParams1.height = (i - localLayoutParams2.height);
		localRelativeLayout.setLayoutParams(localLayoutParams1);
		initMap();
		// initData builds both adapters, so it must run before the setAdapter calls below.
		initData();
		this.tipsListView.setAdapter(this.tipAdapter);
		this.searchListView.setAdapter(this.resultAdapter);
		initViews();
		if (SettingManager.getInstance().isLocationFresh()) {
			this.latitude = SettingManager.getInstance().getLatitude();
			this.longitude = SettingManager.getInstance().getLongitude();
		}
		startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation paramAMapLocation) {
		super.onLocationChanged(paramAMapLocation);
		stopLocation();
		if (paramAMapLocation != null) {
			double d1 = paramAMapLocation.getLatitude();
			double d2 = paramAMapLocation.getLongitude();
			// Only a fix with both coordinates above zero counts. Anything else shows a failure
			// toast and leaves the stored position alone.
			if (!((d1 > 0.0D) && (d2 > 0.0D))) {
				showToast("定位失败");
			} else { // 定位成功
				this.latitude = d1;
				this.longitude = d2;
				moveCamera(new LatLng(paramAMapLocation.getLatitude(),
						paramAMapLocation.getLongitude()));
				SettingManager.getInstance().setLatitude(this.latitude);
				SettingManager.getInstance().setLongitude(this.longitude);
				SettingManager.getInstance().setLatUpdateTime(
						Long.valueOf(System.currentTimeMillis()));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mapView.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail paramPoiItemDetail,
			int paramInt) {
	}

	@Override
	public void onPoiSearched(PoiResult paramPoiResult, int paramInt) {
		this.dialog.dismiss();
		// The map branch lists nearby POIs; the keyword branch returns the first match straight to
		// the caller.
		if (this.fromMapSearch) {
			if (paramInt == 0) {
				if ((paramPoiResult != null)
						&& (paramPoiResult.getQuery() != null)) {
					// A newer search replaces poiQuery, so replies to older ones are ignored here.
					if (paramPoiResult.getQuery().equals(this.poiQuery)) {

						List localList1 = paramPoiResult.getPois();
						paramPoiResult.getSearchSuggestionCitys();
						ArrayList localArrayList = new ArrayList();
						if ((localList1 != null) && (localList1.size() > 0)) {
							this.aMap.clear();
							for (int i = 0;; i++) {
								if (i >= localList1.size()) {
									this.resultAdapter.clearItems();
									this.resultAdapter.setItems(localArrayList);
									// After the list is filled, the first POI's position becomes
									// the one returned when any entry is tapped.
									latitude = ((PoiItem) localList1
											.get(0)).getLatLonPoint()
											.getLatitude();
									longitude = ((PoiItem) localList1
											.get(0)).getLatLonPoint()
											.getLongitude();
									break;
								}
								ChooseCommunityBean localChooseCommunityBean = new ChooseCommunityBean();
								localChooseCommunityBean
										.setName(((PoiItem) localList1
												.get(i)).getTitle());
								// Only the first entry is flagged.
								if (i == 0)
									localChooseCommunityBean.setFlag(true);
								else
									localChooseCommunityBean.setFlag(false);
								localArrayList.add(localChooseCommunityBean);
							}
						} else {
							showToast("暂无该位置");
						}
					}
				} else {
					showToast("无返回结果");
				}
			} else {
				if (paramInt == 27) {
					showToast("未知主机");
				} else if (paramInt == 32) {
					showToast("key 鉴权失败");
				} else {
					showToast("未知错误");
				}
			}
		} else {
			if (paramInt == 0) {
				if ((paramPoiResult != null)
						&& (paramPoiResult.getQuery() != null)) {
					if (paramPoiResult.getQuery().equals(
							this.poiQuery) && (paramPoiResult != null)) {

						List localList = paramPoiResult.getPois();
						if ((localList != null) && (localList.size() > 0)) {
							this.latitude = ((PoiItem) localList.get(0))
									.getLatLonPoint().getLatitude();
							this.longitude = ((PoiItem) localList.get(0))
									.getLatLonPoint().getLongitude();
							// Returns RESULT_OK with the tapped name and the first match's
							// coordinates as strings.
							Intent localIntent = new Intent();
							localIntent.putExtra("community",
									this.selectedCommunity.getName());
							localIntent.putExtra("lon", "" + this.longitude);
							localIntent.putExtra("lat", "" + this.latitude);
							setResult(-1, localIntent);
							finish();
						} else {
							showToast("暂无该位置");
						}
					}
				} else {
					showToast("无返回结果");
				}
			} else {
				if (paramInt == 27) {
					showToast("未知主机");
				} else if (paramInt == 32) {
					showToast("key 鉴权失败");
				} else {
					showToast("未知错误");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		this.mapView.onSaveInstanceState(paramBundle);
	}

	@Override
	public void onTouch(MotionEvent paramMotionEvent) {
	}

	// 小区选择
	int selectedIndex;
	ChooseCommunityBean selectedCommunity;
	PoiSearch poiSearch;
	PoiSearch.Query poiQuery;
	LatLonPoint centerPoint;
}
