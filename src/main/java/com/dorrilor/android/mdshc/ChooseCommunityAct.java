/*
 * Lets the user choose a residential community and returns its name and coordinates as a result.
 * Typing fetches AMap input tips into tipsListView. Tapping a tip runs a keyword POI search within
 * 1000 m of the stored coordinates, and the reply returns the first hit's position. Each time the
 * map camera settles, an empty-keyword POI search runs around its center, and its hits fill
 * searchListView; tapping one returns at once. fromMapSearch, set by whichever path ran last,
 * tells onPoiSearched which path a reply belongs to. Replies whose query is not the current
 * poiQuery are ignored.
 */
package com.dorrilor.android.mdshc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.adaper.ActSearchCommunityAdapter;
import com.dorrilor.android.base.BaseLocationActivity;
import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.listener.MyOnItemPositionClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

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
	/**
	 * Only ever reset to 0 by searchPoi.
	 */
	private int pageIndex;

	/**
	 * Centre for tip searches and the coordinates handed back. Set from a fresh cached location,
	 * from each positive fix, and from the first POI of each accepted search reply.
	 */
	double longitude;
	double latitude;
	/**
	 * Set true by map camera searches and list taps, and false by tip taps; onPoiSearched branches
	 * on it.
	 */
	boolean fromMapSearch = false;

	/**
	 * CameraPosition takes target, zoom 18, tilt 10 and bearing 0; the 10 ms animation makes the
	 * move nearly instant, and the camera listener then starts a map POI search.
	 */
	private void moveCamera(LatLng target) {
		this.aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(target, 18.0F,
						10.0F, 0.0F)), 10L, null);
	}

	/**
	 * The null guard keeps listeners from being attached twice. The camera listener turns every
	 * finished camera move into a nearby POI search.
	 */
	private void initMap() {
		if (this.aMap == null) {
			this.aMap = this.mapView.getMap();
			this.aMap.getUiSettings().setZoomControlsEnabled(false);
			this.aMap.getUiSettings().setMyLocationButtonEnabled(false);
			this.aMap.setOnCameraChangeListener(new MapCameraListener(this));
			this.aMap.setMyLocationType(1);
			this.aMap.setOnMapTouchListener(this);
		}
	}

	/**
	 * The dialog shown here is dismissed in onPoiSearched. It asks for the first page of 5 results
	 * within 1000 m of latitude/longitude. Replacing poiQuery makes any reply to an earlier query
	 * fail the equality check and be dropped.
	 */
	protected void searchPoi(ChooseCommunityBean community) {
		this.dialog.show();
		this.pageIndex = 0;
		this.poiQuery = new PoiSearch.Query(community.getName(), "", "");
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
				new NearbyClickListener(this));
		this.tipAdapter = new ActSearchCommunityAdapter(this,
				new TipClickListener(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		findViewById(R.id.back_ImageView).setOnClickListener(this);
		findViewById(R.id.choose_community_locate_btn).setOnClickListener(this);
		this.searchInput = ((CleanableEditText) findViewById(R.id.common_search_text));
		this.searchInput.setHint("请输入您的小区");
		this.searchInput.addTextChangedListener(new TipsWatcher(this));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.choose_community_locate_btn:
			startLocation();
			break;
		case R.id.back_ImageView:
			finish();
			break;
		}
	}

	/**
	 * The map area height is half the screen height minus the search bar's layout height; for
	 * example, on a 1920 px screen with a 120 px bar it is 960 − 120 = 840. mapView.onCreate must
	 * receive the saved state before initMap calls getMap. initData must precede setAdapter,
	 * because the adapters are created there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_community);
		this.tipsListView = ((ListView) findViewById(R.id.choose_community_tips_lv));
		LinearLayout searchBar = (LinearLayout) findViewById(R.id.common_search_bar_ll);
		RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.choose_community_map_rl);
		this.searchListView = ((ListView) findViewById(R.id.choose_community_search_lv));
		this.mapView = ((MapView) findViewById(R.id.choose_community_map_view));
		this.mapView.onCreate(savedInstanceState);
		int halfHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight() / 2;
		ViewGroup.LayoutParams mapParams =
				mapLayout.getLayoutParams();
		ViewGroup.LayoutParams searchBarParams = searchBar
				.getLayoutParams();
		mapParams.height = (halfHeight - searchBarParams.height);
		mapLayout.setLayoutParams(mapParams);
		initMap();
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

	/**
	 * The MapView needs each activity lifecycle call forwarded, here and in onPause, onResume and
	 * onSaveInstanceState.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mapView.onDestroy();
	}

	/**
	 * One fix per startLocation. It counts only when both coordinates are positive; then it is
	 * stored locally and in SettingManager with a timestamp, and moving the camera triggers a map
	 * search. A null location is silently ignored.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		super.onLocationChanged(location);
		stopLocation();
		if (location != null) {
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			if (!((lat > 0.0D) && (lon > 0.0D))) {
				showToast("定位失败");
			} else { // 定位成功
				this.latitude = lat;
				this.longitude = lon;
				moveCamera(new LatLng(location.getLatitude(),
						location.getLongitude()));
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
	public void onPoiItemDetailSearched(PoiItemDetail detail,
			int rCode) {
	}

	/**
	 * The dialog is dismissed on every reply, including map searches that never showed it. Code 0
	 * with a query equal to poiQuery is processed; a different query is dropped without a message.
	 * Other codes toast, with specific texts for 27 and 32.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		this.dialog.dismiss();
		if (this.fromMapSearch) {
			if (rCode == 0) {
				if ((result != null)
						&& (result.getQuery() != null)) {
					if (result.getQuery().equals(this.poiQuery)) {

						// The suggestion-city list is fetched but not used.
						List<PoiItem> pois = result.getPois();
						result.getSearchSuggestionCitys();
						ArrayList<ChooseCommunityBean> communities = new ArrayList<>();
						if ((pois != null) && (pois.size() > 0)) {
							// Old map overlays are cleared only when the new search has hits.
							this.aMap.clear();
							// The loop exits once i reaches the size, and the adapter is replaced
							// only after every bean is built. With hits A, B, C the list becomes A
							// (flagged), B, C, and latitude/longitude take A's position.
							for (int i = 0;; i++) {
								if (i >= pois.size()) {
									this.resultAdapter.clearItems();
									this.resultAdapter.setItems(communities);
									latitude = pois
											.get(0).getLatLonPoint()
											.getLatitude();
									longitude = pois
											.get(0).getLatLonPoint()
											.getLongitude();
									break;
								}
								ChooseCommunityBean community = new ChooseCommunityBean();
								community
										.setName(pois
												.get(i).getTitle());
								if (i == 0)
									community.setFlag(true);
								else
									community.setFlag(false);
								communities.add(community);
							}
						} else {
							showToast("暂无该位置");
						}
					}
				} else {
					showToast("无返回结果");
				}
			} else {
				if (rCode == 27) {
					showToast("未知主机");
				} else if (rCode == 32) {
					showToast("key 鉴权失败");
				} else {
					showToast("未知错误");
				}
			}
		} else {
			if (rCode == 0) {
				if ((result != null)
						&& (result.getQuery() != null)) {
					if (result.getQuery().equals(
							this.poiQuery) && (result != null)) {

						// Tip path: the first hit's position is returned with the tapped tip's
						// name, not the POI title.
						List<PoiItem> pois = result.getPois();
						if ((pois != null) && (pois.size() > 0)) {
							this.latitude = pois.get(0)
									.getLatLonPoint().getLatitude();
							this.longitude = pois.get(0)
									.getLatLonPoint().getLongitude();
							Intent intent = new Intent();
							intent.putExtra("community",
									this.selectedCommunity.getName());
							intent.putExtra("lon", "" + this.longitude);
							intent.putExtra("lat", "" + this.latitude);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							showToast("暂无该位置");
						}
					}
				} else {
					showToast("无返回结果");
				}
			} else {
				if (rCode == 27) {
					showToast("未知主机");
				} else if (rCode == 32) {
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.mapView.onSaveInstanceState(outState);
	}

	/**
	 * Required by OnMapTouchListener; touches need no handling here.
	 */
	@Override
	public void onTouch(MotionEvent event) {
	}

	// 小区选择
	int selectedIndex;
	/**
	 * The item last tapped in either list; its name is what gets returned.
	 */
	ChooseCommunityBean selectedCommunity;
	PoiSearch poiSearch;
	PoiSearch.Query poiQuery;
	/**
	 * The last settled camera centre, used as the bound of map searches.
	 */
	LatLonPoint centerPoint;

	/**
	 * Returns immediately with the activity's current latitude/longitude, which the latest map
	 * reply set to its first POI, together with the tapped row's name.
	 */
	private static class NearbyClickListener implements MyOnItemPositionClickListener {
		final ChooseCommunityAct activity;

		NearbyClickListener(ChooseCommunityAct activity) {
			this.activity = activity;
		}

		@Override
		public void onItemPositionClick(Object object, int position) {
			this.activity.selectedIndex = position;
			this.activity.selectedCommunity = ((ChooseCommunityBean) object);
			this.activity.fromMapSearch = true;
			Intent intent = new Intent();
			intent.putExtra("lat",
					String.valueOf(this.activity.latitude));
			intent.putExtra("lon",
					String.valueOf(this.activity.longitude));
			intent.putExtra("community",
					this.activity.selectedCommunity.getName());
			this.activity.setResult(RESULT_OK, intent);
			this.activity.finish();
		}
	}

	/**
	 * Clearing fromMapSearch makes the coming reply take the return-with-result branch.
	 */
	private static class TipClickListener implements MyOnItemPositionClickListener {
		final ChooseCommunityAct activity;

		TipClickListener(ChooseCommunityAct activity) {
			this.activity = activity;
		}

		@Override
		public void onItemPositionClick(Object object, int position) {
			this.activity.selectedIndex = position;
			this.activity.selectedCommunity = ((ChooseCommunityBean) object);
			this.activity.fromMapSearch = false;
			this.activity.searchPoi(this.activity.selectedCommunity);
		}
	}

	private static class TipsWatcher implements TextWatcher {
		final ChooseCommunityAct activity;

		TipsWatcher(ChooseCommunityAct activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		// 搜索小区联想
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			String keyword = s.toString().trim();
			if (StringUtill.isEmpty(keyword)) {
				this.activity.tipsListView.setVisibility(View.GONE);
			} else {
				this.activity.tipsListView.setVisibility(View.VISIBLE);
				Inputtips inputtips = new Inputtips(this.activity,
						new TipsListener(this));
				try {
					inputtips.requestInputtips(keyword, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static class TipsListener implements Inputtips.InputtipsListener {
		final TipsWatcher watcher;

		TipsListener(TipsWatcher watcher) {
			this.watcher = watcher;
		}

		@Override
		public void onGetInputtips(List<Tip> tips, int rCode) {
			ArrayList<ChooseCommunityBean> communities = new ArrayList<>();
			if ((rCode == 0) && (tips != null) && (tips.size() > 0)) {
				for (int i = 0; i < tips.size(); i++) {
					ChooseCommunityBean community = new ChooseCommunityBean();
					community.setName(tips.get(i).getName());
					community.setFlag(false);
					communities.add(community);
				}
			}
			this.watcher.activity.tipAdapter.clearItems();
			this.watcher.activity.tipAdapter.setItems(communities);
			this.watcher.activity.tipAdapter.notifyDataSetChanged();
		}
	}

	private static class MapCameraListener implements AMap.OnCameraChangeListener {
		final ChooseCommunityAct activity;

		MapCameraListener(ChooseCommunityAct activity) {
			this.activity = activity;
		}

		@Override
		public void onCameraChange(CameraPosition position) {
		}

		// 地图区域选择完毕
		@Override
		public void onCameraChangeFinish(CameraPosition position) {
			this.activity.centerPoint =
					new LatLonPoint(
							position.target.latitude,
							position.target.longitude);
			this.activity.fromMapSearch = true;
			if (this.activity.centerPoint != null) {
				this.activity.poiQuery = new PoiSearch.Query(
						"", "", "");
				this.activity.poiQuery.setPageSize(20);
				this.activity.poiQuery.setPageNum(0);
				this.activity.poiSearch = new PoiSearch(
						this.activity,
						this.activity.poiQuery);
				this.activity.poiSearch
						.setBound(new PoiSearch.SearchBound(
								this.activity.centerPoint,
								1000));
				this.activity.poiSearch
						.setOnPoiSearchListener(this.activity);
				this.activity.poiSearch.searchPOIAsyn();
			}
		}
	}
}
