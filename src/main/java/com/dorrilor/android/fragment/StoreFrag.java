/*
 * Runs the home store screen: it gets a device location, resolves the user's community from it
 * (request 1037) and then loads pages of nearby stores (request 1015) into a pull-to-refresh list
 * whose header shows a promotion dialog, hot products, activity buttons and an advert carousel.
 * Every network reply comes back through onReceiveData, which routes on the request code. The
 * isRefresh, pageIndex and totalPages fields decide whether a store page replaces or extends the
 * list. The village field must be set before stores, search, store details or orders can use it.
 * Hot product broadcasts open product details or start an order (request 1019), and a login screen
 * comes first when no user is signed in.
 */
package com.dorrilor.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragStoreAdaper;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseLocationFragment;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.bean.FragStoreStoreBean.HotProduct;
import com.dorrilor.android.bean.FragStoreStoreBean.Store;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.fragment.advert.CarouselAdvertComponent;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.mdshc.ChooseCityAct;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.HotProductDetailsActivity;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.SetLocationAct;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.mdshc.search.SearchProductAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.searchhistorydata.SearchHistoryDaoHelper;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.view.InnerGridView;

import java.util.List;

/**
 * Acts as its own POI search listener. Location fixes reach it through onLocationChanged, and
 * network replies through the base fragment's onReceiveData and onReceiveStatus hooks.
 */
public class StoreFrag extends BaseLocationFragment implements OnPoiSearchListener {
	PullToRefreshListView pullToRefreshList;
	private NetWorkUtill networkUtil;
	private FragStoreAdaper storeAdapter;
	private TextView locationText;
	private ActSetLocationVillageBean village;
	private TextView cityText;
	private FragStoreStoreBean storeBean;
	private ImageView activityImage;
	/**
	 * The 1-based page number sent as "p". Refreshes reset it to 1 and pull-up increments it
	 * before requesting.
	 */
	private int pageIndex = 1;
	// true: the next store result replaces the list, false: it is appended as a further page
	boolean isRefresh = true;
	/**
	 * Set from the last successful store reply. Pull-up stops requesting once pageIndex goes past
	 * it, and while it is still 0 the first pull-up already goes past it.
	 */
	private int totalPages = 0;
	private int startPage = 1;
	private double latitude;
	private double longitude;

	/**
	 * The one list object handed to the adapter: a refresh replaces it with the new rows, and a
	 * further page is added to it.
	 */
	private List stores;
	private View loadingView;
	LinearLayout emptyLayout;
	private TextView emptyText;
	private ImageButton couponButton;
	private ImageButton couponCloseButton;
	private MainActivityAlertDialog activityDialog;
	private ACache cache;
	/**
	 * Changed only when a reply carries a non-empty URL, so an earlier URL stays in use otherwise.
	 */
	String hotProductMoreUrl;
	private PoiSearch.Query poiQuery;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private LatLonPoint searchCenter;
	/**
	 * Holds the title of the first POI found by the latest nearby search.
	 */
	private String poiTitle;
	private ActivityBtnsAdapter activityBtnsAdapter;
	
	private TextView moreProductButton; 
	private LinearLayout hotProductContainer;
	
	private LinearLayout activityBtnsLayout;
	private InnerGridView activityGrid;
	private RelativeLayout advertContainer;
	CarouselAdvertComponent carouselAdvert;
	private LinearLayout hotProductSection;
	
	private RelativeLayout moreProductBar;
	
	private HorizontalScrollView hotProductScroll;
	
	private LinearLayout sectionLayout;
	private SearchHistoryDaoHelper searchHistoryHelper;
	
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so it listens only while
	 * the fragment's view exists.
	 */
	private Receiver broadcastReceiver;
	
	/**
	 * Handles two local broadcasts that each carry a serialized HotProduct under "hot_product":
	 * one opens the product detail screen, the other starts an order for one unit. Both read
	 * village, so a community must already be resolved.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT".equals(intent.getAction())) {
				selectedHotProduct = (HotProduct) intent.getExtras().getSerializable("hot_product");
				if (selectedHotProduct != null) {
					AVAnalytics.onEvent(getActivity(), "event_home_special_product_click");
					Intent newIntent = new Intent(getActivity(), HotProductDetailsActivity.class);
					newIntent.putExtra("pic_url", selectedHotProduct.getPic_url());
					newIntent.putExtra("title", selectedHotProduct.getTitle());
					newIntent.putExtra("price", selectedHotProduct.getNow_price());
					newIntent.putExtra("store_id", selectedHotProduct.getStore_id());
					newIntent.putExtra("sort_id", selectedHotProduct.getSort_id());
					newIntent.putExtra("product_id", selectedHotProduct.getProducts_id());
					newIntent.putExtra("city", village.getCity());
					newIntent.putExtra("community_id", village.getLocation_id());
					newIntent.putExtra("big_pic_url", selectedHotProduct.getBig_pic_url());
					startActivity(newIntent);
				}
			} else if ("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT_CAR".equals(intent.getAction())) {
				selectedHotProduct = (HotProduct) intent.getExtras().getSerializable("hot_product");
				if (selectedHotProduct != null) {
					AVAnalytics.onEvent(getActivity(), "event_home_special_product_shopcar_btn_click");
					// Kept in fields so that onActivityResult can finish the same order after the
					// login screen returns under hotProductLoginCode.
					storeId = selectedHotProduct.getStore_id();
					productId = selectedHotProduct.getProducts_id();
					sortId = selectedHotProduct.getSort_id();
					if (getUser() == null) {
						Intent intent2 = new Intent(getActivity(), LoginAndRegistActivity.class);
						startActivityForResult(intent2, hotProductLoginCode);
					} else {
						createOrder(storeId, productId, village.getLocation_id(), sortId, "1");
					}
				}
			}
		}

	}
	private String cityName;
	private String city;
	
	
	private HotProduct selectedHotProduct;
	private String storeId;
	private String productId;
	private String sortId;
	/**
	 * Request code for the login started by the hot product cart broadcast; onActivityResult
	 * matches on it to resume createOrder.
	 */
	private int hotProductLoginCode = 1005;
	
	/**
	 * Looks up the community for a position; the reply arrives in onReceiveData as 1037 and goes
	 * to handleVillageResult. The coordinates are sent only when both are positive: 31.2/121.5 is
	 * sent, while a negative or zero value sends no coordinates at all.
	 */
	public void requestVillages(double lat, double lon) {
		RequestParams params = new RequestParams();
		if (lat > 0 && lon > 0) {
			params.put("lat", lat);
			params.put("lon", lon);
		}
		networkUtil.requestWithBean(params, this,
				new Constant().currentLocationUrl,
				1037, "根据当前经纬度获取小区",
				ActSetLocationVillageBean.class);
	}
	public void onResume() {
		super.onResume();
		// The loading overlay is hidden on every resume; onReceiveStatus is what shows it again.
		loadingView.setVisibility(View.GONE);
		if(carouselAdvert != null) {
			carouselAdvert.startAutoScroll();
		}
		
		// relocate when the last location update is older than 30 seconds
		long interval = System.currentTimeMillis()
				- SettingManager.getInstance().getLatUpdateTime();
		// For example, 45,000 ms since the last stored fix exceeds 30,000 and relocates with a
		// replacing refresh, while 20,000 ms keeps the current data.
		if (interval > 30*1000) {
			isRefresh = true;
			startLocation();
		}
	}

	/**
	 * Stops the carousel and location updates while paused; onResume restarts both.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (carouselAdvert != null) {
			carouselAdvert.stopAutoScroll();
		}
		stopLocation();
	}
	
	
	/**
	 * Search is scoped to the resolved community's city and location id, so it refuses with a
	 * toast until a village is set.
	 */
	public void openSearch() {
		if (village == null) {
			showToast("请先选择您的小区");
		} else {
			Intent searchIntent = new Intent(getActivity(),
					SearchProductAct.class);
			searchIntent.putExtra("city", village.getCity());
			searchIntent.putExtra("community_id", village.getLocation_id());
			startActivity(searchIntent);
		}
	}
	
	public void openCoupons() {
		Intent couponsIntent = new Intent(getActivity(),
				MyJuanActivity.class);
		startActivity(couponsIntent);
	}
	
	/**
	 * Request code 1002 comes back in onActivityResult, which stores the chosen community and
	 * reloads the list.
	 */
	public void openLocationPicker() {
		Intent pickerIntent = new Intent(getActivity(),
				SetLocationAct.class);
		pickerIntent.putExtra("cityname", cityName);
		pickerIntent.putExtra("city", city);
		startActivityForResult(pickerIntent, 1002);
	}

	/**
	 * Searches POIs with empty keyword, type and city, 20 per page, starting at page 0, within
	 * 1000 m of the current coordinates. The reply arrives asynchronously in onPoiSearched.
	 */
	private void searchNearbyPois() {
		searchCenter = new LatLonPoint(latitude, longitude);
		if (searchCenter != null) {
			poiQuery = new PoiSearch.Query("", "", "");
			poiQuery.setPageSize(20);
			poiQuery.setPageNum(0);
			poiSearch = new PoiSearch(getActivity(), poiQuery);
			poiSearch.setBound(new SearchBound(searchCenter, 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Drops any earlier receiver first so that a repeated call does not leave two receivers
		// answering the same broadcast.
		if(broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		
		broadcastReceiver = new Receiver();
		
        // One receiver instance is registered under both actions; onReceive tells them apart by
        // the intent action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
	              new IntentFilter("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
	              new IntentFilter("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT_CAR"));
	}
	  
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled picker, city chooser or login leaves the current
		// state as it is.
		if (resultCode == Activity.RESULT_OK) {
			
			if (requestCode == 1002) {
				// The chosen community is persisted, its city fields are copied for the next
				// picker launch, and a page-1 replacing load starts from a fresh location fix.
				village = (ActSetLocationVillageBean) data.getExtras()
						.getSerializable("bean");
				SharedPreferenceUtill.getInstance(getActivity()).saveLocationVillage(
						village);
				locationText.setText(village.getLocation_name());
				cityName = village.getCity_name();
				city = village.getCity();
				isRefresh = true;
				pageIndex = 1;
				startLocation();
				// The list is cleared and the spinner shown before the new fix arrives, so stores
				// of the old community are not shown under the new name.
				storeAdapter.clear();
				showRefreshing(pullToRefreshList);
			} else if (requestCode == 1009) {
				String cityName = SharedPreferenceUtill.getInstance(getActivity())
						.getConfigValue("myCityName", "myCity");
				// Changing city overwrites the saved community with an empty bean. The header then
				// shows the locating text until the next fix and store reply update it.
				SharedPreferenceUtill.getInstance(getActivity()).saveLocationVillage(
						new ActSetLocationVillageBean());
				cityText.setText(cityName);
				
				storeAdapter.clear();
				showRefreshing(pullToRefreshList);
				locationText.setText("定位中");
				emptyLayout.setVisibility(View.GONE);
				isRefresh = true;
				pageIndex = 1;
				startLocation();
			}  else if (requestCode == hotProductLoginCode) {
				couponButton.setVisibility(View.GONE);
				// Resumes the order that started the login, using the ids stored by the cart
				// broadcast.
				createOrder(storeId, productId, village.getLocation_id(), sortId, "1");
			} else if (requestCode == couponLoginCode) {
				couponButton.setVisibility(View.GONE);
				openCoupons();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first, then the view id picks the action.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.fragement_store_loding_error_tips:
			isRefresh = true;
			startLocation();
			break;
		case R.id.fragment_store_city_ll:
			AVAnalytics.onEvent(getActivity(), "event_nav_city_click");
			Intent cityIntent = new Intent(getActivity(), ChooseCityAct.class);
			cityIntent.putExtra("tag", "2");
			// The result comes back as 1009 in onActivityResult, which resets the saved community
			// and relocates.
			startActivityForResult(cityIntent, 1009);
			getActivity().overridePendingTransition(R.anim.slide_from_right,
					R.anim.do_nothing);
			break;
		case R.id.fragment_store_community_ll:
			AVAnalytics.onEvent(getActivity(), "event_nav_community_click");
			openLocationPicker();
			break;
		case R.id.fragment_store_search_in_bar:
			openSearch();
			break;
		case R.id.fragment_store_shopping_cat_imagebtn:
			// This button opens the coupon list. Without a user it logs in first and resumes
			// through couponLoginCode.
			if (getUser() == null) {
				Intent intent2 = new Intent(getActivity(),
						LoginAndRegistActivity.class);
				startActivityForResult(intent2, couponLoginCode);
			} else {
				openCoupons();
				couponButton.setVisibility(View.GONE);
			}
			break;
		case R.id.fragment_store_shopping_cat_close:
			couponButton.setVisibility(View.GONE);
			break;
		// The button and the bar both open the same "more" URL taken from the last store reply.
		case R.id.fragment_store_hot_product_more_btn:
			AVAnalytics.onEvent(getActivity(), "event_home_special_product_more_btn_click");
			InnerWebViewAct.start(getActivity(), hotProductMoreUrl, "优惠商品");
			break;
		case R.id.fragment_store_hot_product_more_bar:
			InnerWebViewAct.start(getActivity(), hotProductMoreUrl, "优惠商品");
			break;
		case R.id.fragment_store_activity_pic:
			activityDialog.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header is inflated separately in initViews and added to the list, so this layout
		// holds only the outer screen.
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters before super.onDestroyView while getActivity() still returns the host.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
		super.onDestroyView();
		
	}
	
	/**
	 * Binds views and listeners. storeAdapter must already exist, which onCreate ensures by
	 * calling initHelpers before the view is created.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		
		// Created empty here; handleStoreResult fills it with activity rows and decides whether it
		// pops up.
		activityDialog = new MainActivityAlertDialog(getActivity());
		activityDialog.setCustomButtonOnClickListener(new CustomButtonOnClickListener() {
			public void onButtonOnClickListener(int id, String url, String title) {
				activityDialog.dismiss();
				AVAnalytics.onEvent(getActivity(), "event_home_activity_click");
				String cityName = village.getCity_name();

				InnerWebViewAct.start(getActivity(), url, title);
			}
		});

		emptyLayout = (LinearLayout) view.findViewById(R.id.fragmeng_store_empty_layout);
		// A touch opens the community picker only while the app-wide no-stores flag is set.
		// Returning false leaves the touch unconsumed.
		emptyLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				if (CApplication.getInstance().hasNoStores()) {
					AVAnalytics.onEvent(getActivity(), "event_home_empty_layout_click");
					Intent pickerIntent = new Intent(getActivity(),
							SetLocationAct.class);
					pickerIntent.putExtra("cityname", cityName);
					pickerIntent.putExtra("city", city);
					startActivityForResult(pickerIntent, 1002);
				}
				return false;
			}
		});
		emptyText = (TextView) view.findViewById(R.id.fragment_store_empty_text);

		loadingView = view.findViewById(R.id.fragment_store_loading);
		view.findViewById(R.id.fragement_store_loding_error_tips)
				.setOnClickListener(this);
		view.findViewById(R.id.fragment_store_search_in_bar)
				.setOnClickListener(this);
		view.findViewById(R.id.fragment_store_city_ll).setOnClickListener(this);
		cityText = (TextView) view.findViewById(R.id.fragment_store_city_text);
		locationText = (TextView) view
				.findViewById(R.id.fragment_store_location_city_text);
		activityImage = (ImageView) view.findViewById(R.id.fragment_store_activity_pic);
		activityImage.setOnClickListener(this);
		view.findViewById(R.id.fragment_store_community_ll).setOnClickListener(
				this);
		
		pullToRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_store_header, null, false);
		// The header is added before setAdapter further down, the order older ListView versions
		// require.
		pullToRefreshList.getRefreshableView().addHeaderView(headerView);
		
		advertContainer = (RelativeLayout)view.findViewById(R.id.fragment_store_main_adv_container);
		
		activityBtnsLayout = (LinearLayout)view.findViewById(R.id.fragment_store_activity_btns_layout);
		activityGrid = (InnerGridView)view.findViewById(R.id.fragment_store_activity_btns_gv);
		activityBtnsAdapter = new ActivityBtnsAdapter(getActivity());
		activityGrid.setAdapter(activityBtnsAdapter);
		sectionLayout = (LinearLayout)view.findViewById(R.id.fragment_store_section);
		hotProductContainer = (LinearLayout) view.findViewById(R.id.fragment_store_hot_product_list_ll);
		hotProductSection = (LinearLayout) view.findViewById(R.id.fragment_store_hot_product_gv_layout);
		moreProductBar = (RelativeLayout) view.findViewById(R.id.fragment_store_hot_product_more_bar);
		moreProductBar.setOnClickListener(this);
		hotProductScroll = (HorizontalScrollView) view.findViewById(R.id.fragment_store_hot_product_scroll);
		
		// Returning false lets the scroll view keep its own scrolling; only the lift of the finger
		// triggers a snap to an item boundary.
		hotProductScroll.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                break;
	            case MotionEvent.ACTION_MOVE:
	                break;
	            case MotionEvent.ACTION_UP:
	                snapScroll((HorizontalScrollView)v);
	                break;
	            }
				return false;
			}
		});
		couponButton = (ImageButton) view
				.findViewById(R.id.fragment_store_shopping_cat_imagebtn);
		couponCloseButton = (ImageButton) view
				.findViewById(R.id.fragment_store_shopping_cat_close);
		couponButton.setOnClickListener(this);
		couponCloseButton.setOnClickListener(this);
		moreProductButton = (TextView) view.findViewById(R.id.fragment_store_hot_product_more_btn);
		moreProductButton.setOnClickListener(this);
		
		// The list starts in pull-down-only mode; handleStoreResult switches it to BOTH when a
		// full page arrives.
		setupPullToRefresh(pullToRefreshList);
		pullToRefreshList.setMode(Mode.PULL_FROM_START);
		pullToRefreshList.setAdapter(storeAdapter);
		pullToRefreshList.setOnRefreshListener(this);
		pullToRefreshList.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

				});
		String cityName = SharedPreferenceUtill.getInstance(getActivity())
				.getConfigValue("myCityName", "myCity");
		cityText.setText(cityName);
		if (SharedPreferenceUtill.getInstance(getActivity()).getLocationVillage() != null) {
		    if(getUser() == null) {
			couponButton.setVisibility(View.GONE);
		    } else {
                        couponButton.setVisibility(View.GONE);
                    }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onViewCreated, so the adapter, network helper, cache and history helper
		// exist when initViews and the first replies need them.
		initHelpers();

	}

	/**
	 * A fix counts only when the location is non-null and its error code is 0. A good fix starts a
	 * POI search and then either a community lookup or a store request. A failed or all-zero fix
	 * offers the location settings when GPS is off and stops the refresh spinner.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		
		super.onLocationChanged(aLocation);
		if (aLocation != null
				&& aLocation.getAMapException().getErrorCode() == 0) {
			latitude = aLocation.getLatitude();
			longitude = aLocation.getLongitude();
			// A zero coordinate is treated as having no position.
			if (latitude != 0 && longitude != 0) {
				latitude = aLocation.getLatitude();
				longitude = aLocation.getLongitude();
				searchNearbyPois();
				// Stays true until the first community reply, so later fixes go straight to store
				// requests for the existing community.
				if(needsVillageLocate) {
					locationText.setText("定位中");
					requestVillages(latitude, longitude);
				} else {
					requestStores(latitude, longitude);
				}
				
			} else {
				LocationManager statusCheck = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);
				boolean gpsStatusOpen = statusCheck
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!gpsStatusOpen) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					View promptView = LayoutInflater.from(getActivity())
							.inflate(R.layout.am_alert_dialog_view, null,
									false);
					((TextView) promptView
							.findViewById(R.id.am_alert_dialog_content))
							.setText("是否需要开启GPS提高定位准确性？");
					builder.setView(promptView);
					builder.setPositiveButton("需要",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									Intent gpsOptionsIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(gpsOptionsIntent);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				stopRefresh(pullToRefreshList);
			}
			// Saved after every successful callback, even one with zero coordinates; onResume
			// measures its 30-second window from this time.
			SettingManager settings = SettingManager.getInstance();
			settings.setLatitude(latitude);
			settings.setLongitude(longitude);
			settings.setLatUpdateTime(System.currentTimeMillis());

		} else {
			LocationManager statusCheck = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsStatusOpen = statusCheck
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!gpsStatusOpen) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View promptView = LayoutInflater.from(getActivity())
						.inflate(R.layout.am_alert_dialog_view, null, false);
				((TextView) promptView
						.findViewById(R.id.am_alert_dialog_content))
						.setText("是否需要开启GPS提高定位准确性？");
				builder.setView(promptView);
				builder.setPositiveButton("需要",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent gpsOptionsIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(gpsOptionsIntent);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			stopRefresh(pullToRefreshList);
		}
	}

	/**
	 * Fetches page pageIndex of stores for the current community; the reply arrives as 1015. The
	 * coordinates are sent as strings.
	 */
	public void requestStores(double lat, double lon) {
		RequestParams params = new RequestParams();
		try {
			params.put("community_id", village.getLocation_id());
		} catch (Exception e) {
			// No community resolved yet: nothing to list until one is picked.
			e.printStackTrace();
			stopRefresh(pullToRefreshList);
			return;
		}
		params.put("lon", "" + lon);// longitude
		params.put("lat", "" + lat);// latitude
		params.put("p", pageIndex);
		networkUtil.requestWithBean(params, this, new Constant().storeListUrl,
				1015, "获取商家结果",
				FragStoreStoreBean.class);
	}

	@Override
	public void onReceiveData(int requestCode, String status, String info,
			Object object) {
		super.onReceiveData(requestCode, status, info, object);

		// The spinner is stopped for every reply before routing by code: 1015 stores, 1010
		// community list, 1037 single community, 1019 order check.
		stopRefresh(pullToRefreshList);

		if (requestCode == 1015) {
			handleStoreResult(status, info, object);
		} else if (requestCode == 1010) {
			handleVillageListResult(status, info, object);
		} else if (requestCode == 1037) {
			handleVillageResult(status, info, object);
		
		} else if (requestCode == 1019) {
			// The progress dialog shown by createOrder is closed here, before the reply is
			// handled.
			progressDialog.dismiss();
			handleCommitCheckResult(status, info, object);
		}
	}

	/**
	 * Status "0" stores and persists the community and requests its stores. Status "10001" marks
	 * the app as having no stores and shows the empty message. Any other status shows the server's
	 * info as a toast.
	 */
	private void handleVillageResult(String status, String info, Object object) {
		if (status.equals("0")) {
			loadingView.setVisibility(View.GONE);
			// Cleared on both "0" and "10001", so no later fix repeats the community lookup.
			needsVillageLocate = false;
			village = (ActSetLocationVillageBean) object;
			locationText.setText(village.getLocation_name());
			SharedPreferenceUtill.getInstance(getActivity()).saveLocationVillage(village);
			city = village.getCity();
			requestStores(latitude, longitude);
		} else if (status.equals("10001")) {
			CApplication.getInstance().setNoStores(true);
			needsVillageLocate = false;
			Constant.logInfo(logTag, "没有获取到默认的小区", "");
			if (CApplication.getInstance().hasNoStores()) {
				emptyLayout.setVisibility(View.VISIBLE);
				if (CApplication.getInstance().isLocationFailed()) {
					emptyText.setText("呀！一不小心定位到火星了\n手动搜索你家小区吧↑");
				} else {
					emptyText.setText("此小区暂无服务商户，请选择其他小区");
				}
			}
			loadingView.setVisibility(View.GONE);
		} else {
			showToast(info);
		}
		
	}

	/**
	 * Status "0" rebuilds the header sections from the reply and then replaces or extends the
	 * store list according to isRefresh. Status "10001" means no stores. The page counts are
	 * parsed from strings, so a non-numeric value throws NumberFormatException.
	 */
	public void handleStoreResult(String status, String info, Object object) {
		if (status.equals("0")) {
			CApplication.getInstance().setNoStores(false);
			locationText.setText(village.getLocation_name());
			storeBean = (FragStoreStoreBean) object;
			CApplication.getInstance().setStoreBean(storeBean);
			totalPages = Integer.valueOf(storeBean.getTotal_pages());
			int pageSize = Integer.valueOf(storeBean.getPage_size());
			int totalRows = Integer.valueOf(storeBean.getTotal_rows());
			if (!TextUtils.isEmpty(storeBean.getHot_product()
					.getHot_product_more_url())) {
				hotProductMoreUrl = storeBean.getHot_product()
						.getHot_product_more_url();
			}

			// The promotion icon is shown only when the main activity has at least one row.
			if (storeBean.getMain_activity() != null
					&& storeBean.getMain_activity().getRows() != null
					&& storeBean.getMain_activity().getRows().size() > 0) {
				activityImage.setVisibility(View.VISIBLE);
				activityDialog.clear();
				activityDialog.addItems(storeBean
						.getMain_activity().getRows());
				activityDialog.refresh();

				// the activity dialog pops up by itself only once per activity id
				String homeActivityId = cache.getAsString("home_activity_id");
				if (TextUtils.isEmpty(homeActivityId)) {
					activityDialog.show();
				} else {
					if (!homeActivityId.equals(storeBean.getMain_activity()
							.getId())) {
						activityDialog.show();
					}
				}
				// The id is cached after every reply. For example, with "7" cached, a reply with
				// id "7" does not pop up, while "8" pops up and caches "8".
				cache.put("home_activity_id", storeBean.getMain_activity()
						.getId());
			} else {
				activityImage.setVisibility(View.GONE);
			}
			
			if (storeBean.getHot_product().getRows() != null
					&& storeBean.getHot_product().getRows().size() > 0) {
				// The strip is rebuilt from scratch with one view per row, so rows from an earlier
				// reply never linger.
				hotProductContainer.removeAllViews();
				hotProductSection.setVisibility(View.VISIBLE);
				for (int i = 0; i < storeBean.getHot_product().getRows().size(); i++) {
					StoreHotProductView productView = new StoreHotProductView(
							getActivity());
					productView.bindProduct(storeBean.getHot_product().getRows()
							.get(i));
					hotProductContainer.addView(productView);
				}
			} else {
				hotProductSection.setVisibility(View.GONE);
			}
			activityBtnsAdapter.clear();
			if (storeBean.getActivity_btns() != null) {
				activityBtnsAdapter.addItems(storeBean.getActivity_btns());
				activityBtnsLayout.setVisibility(View.VISIBLE);
			} else {
				activityBtnsLayout.setVisibility(View.GONE);
			}
			
			// The surrounding section is hidden only when both the hot products and the activity
			// buttons are hidden.
			if(hotProductSection.getVisibility() == View.VISIBLE || activityBtnsLayout.getVisibility() == View.VISIBLE) {
	              sectionLayout.setVisibility(View.VISIBLE);
			} else {
			      sectionLayout.setVisibility(View.GONE);
			}
			
			if(isRefresh) {
				stores = storeBean.getRows();
				// An empty first page clears the list and shows the empty message. The early
				// return skips setStores and leaves the loading view as it was.
				if (stores.size() == 0) {
					try {
						storeAdapter.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
					emptyLayout.setVisibility(View.VISIBLE);
					if (CApplication.getInstance().isLocationFailed()) {
						emptyText.setText("呀！一不小心定位到火星了\n手动搜索你家小区吧↑");
					} else {
						emptyText.setText("此小区暂无服务商户，请选择其他小区");
					}
					
					pullToRefreshList.setMode(Mode.PULL_FROM_START);
					return;
				}
				emptyLayout.setVisibility(View.GONE);
				// A short page means there is nothing more to load. With pageSize 10, 7 rows allow
				// only pull-down, while 10 rows also enable pull-up.
				if (stores.size() < pageSize) {
					pullToRefreshList.setMode(Mode.PULL_FROM_START);
				} else {
					pullToRefreshList.setMode(Mode.BOTH);
				}
				
				// The carousel is rebuilt only on a refresh; appended pages keep the current
				// adverts.
				refreshAdverts();
				
			} else {
				if (storeBean.getRows().size() < pageSize) {
					pullToRefreshList.setMode(Mode.PULL_FROM_START);
				} else {
					pullToRefreshList.setMode(Mode.BOTH);
				}
				// Adds to the list set by the previous refresh; the adapter then receives the
				// same, now longer, list.
				stores.addAll(storeBean.getRows());
			}
			storeAdapter.setStores(stores);
			loadingView.setVisibility(View.GONE);
		} else if (status.equals("10001")) {
			CApplication.getInstance().setNoStores(true);
			// On a refresh the list and buttons are emptied. On a further page the rows already
			// shown stay, and only pull-up is turned off.
			if (isRefresh) {
				activityBtnsAdapter.clear();
				activityBtnsLayout.setVisibility(View.GONE);
				storeAdapter.clear();
				if (CApplication.getInstance().hasNoStores()) {
					emptyLayout.setVisibility(View.VISIBLE);
					if (CApplication.getInstance().isLocationFailed()) {
						emptyText.setText("呀！一不小心定位到火星了\n手动搜索你家小区吧↑");
					} else {
						emptyText.setText("此小区暂无服务商户，请选择其他小区");
					}
				}
			} else {
				pullToRefreshList.setMode(Mode.PULL_FROM_START);
			}
			loadingView.setVisibility(View.GONE);
		}
	}

	// true until a village has been resolved for the current location
	private boolean needsVillageLocate = true;
	/**
	 * Clears the container and stops the old carousel before a new one is built over the new
	 * images; without images the container is hidden.
	 */
	private void refreshAdverts() {
		advertContainer.removeAllViews();
			
		if (storeBean.getImages() != null && storeBean.getImages().size() > 0) {
			advertContainer.setVisibility(View.VISIBLE);
			if(carouselAdvert != null) {
				carouselAdvert.stopAutoScroll();
			}
			carouselAdvert = new CarouselAdvertComponent(getActivity(), advertContainer, storeBean.getImages());
			carouselAdvert.setBannerClickListener(new CarouselAdvertComponent.OnBannerClickListener() {
				
				public void onBannerClicked(FragStoreStoreBean.ImageBean image) {
					InnerWebViewAct.start(getActivity(), image.getLink(), "广告详情");
				}
			});
			carouselAdvert.setCloseVisible(false);
		} else {
			advertContainer.setVisibility(View.GONE);
		}
	}
	/**
	 * Takes the first community of a non-empty list, persists it, time-stamps it into the search
	 * history and then requests stores. An empty list does nothing.
	 */
	public void handleVillageListResult(String status, String info,
			Object object) {

		if (status.equals("0")) {
			Constant.logInfo(logTag, "onSuccess", object.toString());
			List list = (List) object;
			if (list.size() != 0) {
				ActSetLocationVillageBean bean = (ActSetLocationVillageBean) list.get(0);
				SharedPreferenceUtill.getInstance(getActivity()).saveLocationVillage(bean);
				bean.setAddTime(System.currentTimeMillis() + "");
				searchHistoryHelper.saveHistory(bean);
				requestStores(latitude, longitude);
			}
		} else if (status.equals("10001")) {
			// 没有获取到默认的小区列表
			Constant.logInfo(logTag, "没有获取到默认的小区列表", "");
		} else {
			showToast(info);
		}

	}

	@Override
	public void initHelpers() {
		super.initHelpers();
		// Taps on a store row open its detail screen through openStoreDetail.
		storeAdapter = new FragStoreAdaper(getActivity(),
				new MyOnItemClickListener() {
					@Override
					public void onItemClick(Object store) {
						openStoreDetail((Store) store);
					}
				});
		networkUtil = new NetWorkUtill();
		cache = ACache.get(getActivity());
		searchHistoryHelper = new SearchHistoryDaoHelper(getActivity());

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		// A pull-down always reloads page 1 and replaces the list.
		isRefresh = true;
		pageIndex = 1;
		requestStores(latitude, longitude);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		isRefresh = false;
		// The page is incremented before the check. For example, with totalPages 3, pulling on
		// page 3 makes pageIndex 4, which exceeds 3, so no request is sent; a later pull-down
		// resets it to 1.
		pageIndex++;
		if (pageIndex > totalPages) {
			showToast("没有更多了");
			// Finishes the pull-up after 500 ms, because no reply will arrive to stop the spinner.
			pullToRefreshList.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshList.onRefreshComplete();
				}
			}, 500L);
		} else {
			requestStores(latitude, longitude);
		}
	}

	/**
	 * Shows the server's alert text; "continue" opens the order screen with the same bean and
	 * "cancel" only closes the dialog.
	 */
	public void showOrderAlert(final ActCommitOrderMainBean bean) {
		View promptView = LayoutInflater.from(getActivity()).inflate(
				R.layout.am_alert_dialog_view, null, false);
		((TextView) promptView.findViewById(R.id.am_alert_dialog_content))
				.setText(bean.getAlert_text());
		alertBuilder.setView(promptView).setPositiveButton(
				"继续", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openCommitOrder(bean);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).create().show();
	}

	/**
	 * Passes the store's ordering fields along with the current community's city and location id,
	 * so village must be set.
	 */
	public void openStoreDetail(Store store) {
		Intent intent = new Intent(getActivity(), StoreDetailAct.class);
		intent.putExtra("store_id", store.getId());
		intent.putExtra("store_name", store.getStore_name());
		intent.putExtra("limit_price", store.getLimit_price());
		intent.putExtra("city", village.getCity());
		intent.putExtra("community_id", village.getLocation_id());
		intent.putExtra("is_disable", store.getIs_disable());
		intent.putExtra("pay_type", store.getPay_type());
		intent.putExtra("is_can_neworder", store.getIs_can_neworder());
		intent.putExtra("booking_time", store.getBooking_time());

		startActivity(intent);
	}

	public void handleCommitCheckResult(String status, String info,
			Object object) {
		
		// On "0", the order goes ahead whenever time_alert is anything other than "1", including
		// null. It then shows an alert first if is_need_show_alert is "1", and otherwise opens the
		// order screen directly. When time_alert is "1", nothing further happens.
		if (status.equals("0")) {
			ActCommitOrderMainBean bean = (ActCommitOrderMainBean) object;
			String time_alert = bean.getTime_alert();
			String is_need_show_alert = bean.getIs_need_show_alert();
			if(!"1".equals(time_alert)||TextUtils.isEmpty(time_alert)){
				if ("1".equals(is_need_show_alert)) {
					showOrderAlert(bean);
				} else {
					openCommitOrder(bean);
	
				}
			}
			
		} else {
			showToast(info);
		}
	}

	public void openCommitOrder(ActCommitOrderMainBean bean) {

		Intent intent = new Intent(getActivity(), CommitOrderAct.class);
		intent.putExtra("pay_type", bean.getIs_online_pay());
		intent.putExtra("support_pay_type", bean.getSupport_pay_type());
		// The store id comes from the field set by the cart broadcast, not from the reply bean.
		intent.putExtra("store_id", storeId);
		intent.putExtra("booking_time", "");
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Sends a one-line order for the given product to the new-order endpoint; the reply arrives as
	 * 1019. It needs a signed-in user and a resolved community, which every caller ensures only
	 * after checking getUser().
	 */
	public void createOrder(String storeId, String productId, String locationId, String sortId, String num) {

		// This dialog is dismissed either in onReceiveData for 1019 or in onReceiveStatus.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("store_id", storeId);
		params.put("arrivals_time", "");
		params.put("city", village.getCity());

		// goods entry: productId-sortId-num, terminated by ':'
		StringBuffer buffer = new StringBuffer();
		if (buffer.indexOf(productId) < 0) {
			buffer.append(productId).append("-")
			.append(sortId).append("-")
			.append(num).append(":");
		}
		params.put("shopping_time", "-1");
		Constant.printLog("hhhhh", "", buffer.toString());
		// The trailing ':' is cut off: productId "12", sortId "3" and num "1" build "12-3-1:" and
		// send "12-3-1".
		params.put("goods", buffer.substring(0, buffer.length() - 1));
		params.put("acc_id", locationId);
		networkUtil.requestWithBean(params, this,
				new Constant().newOrderUrl,
				1019, "创建订单结果",
				ActCommitOrderMainBean.class);

	}
	
	
	/**
	 * Request code for the login started from the coupon button; onActivityResult opens the
	 * coupons after it.
	 */
	private int couponLoginCode = 1006;
	
	/**
	 * Closes any order progress dialog, stops the spinner, empties the list and shows the loading
	 * view.
	 */
	@Override
	public void onReceiveStatus(int requestCode) {
		progressDialog.dismiss();
		super.onReceiveStatus(requestCode);
		stopRefresh(pullToRefreshList);	
		storeAdapter.clear();
		
		loadingView.setVisibility(View.VISIBLE);
	}
	
	
	
	
	  @Override 
	  public void onPoiSearched(PoiResult result, int resultCode) {
	    if (resultCode ==0 ) {
	      if (result != null && result.getQuery() != null) {// 搜索poi的结果
	        // Only the reply to the most recent query is used; replies to older searches fail this
	        // equality check.
	        if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                  List pois = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                  List suggestionCities = result
                          .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                  if (pois != null && pois.size() > 0) {
                    PoiItem item = (PoiItem) pois.get(0);
                    poiTitle = item.getTitle();
                  }
	        }
	      }
	    }
	  }
	  
	  /**
	   * When the page first becomes visible without store data, it starts a location fix for a
	   * replacing page-1 load.
	   */
	  @Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        if(storeBean == null) {
        	        isRefresh = true;
        	        pageIndex = 1;
        	        startLocation();
	        }
	    }
	  }
	  
	  @Override
	  public void onPoiItemDetailSearched(PoiItemDetail detail, int code) {
	    
	  }
	  
	  // Snaps the hot product strip to an item boundary once the finger is lifted
	  private void snapScroll(View view) {
       // Every item is assumed to have the width of the first child. For example, with width 200
       // and scrollX 530, fullScrolls is 2 and the target is 400.
       final int childWidth = hotProductContainer.getChildAt(0).getMeasuredWidth();
       int fullScrolls = view.getScrollX() / childWidth;
       int target = fullScrolls * childWidth;

       // near the end of the strip, stay on the current item
       if ((fullScrolls+3) >= hotProductContainer.getChildCount()) {
           // With 5 items and fullScrolls 2, 2+3 >= 5, so the strip stays at 400. With more items,
           // 530-400=130 is over 100, so it moves on to 600.
           target = fullScrolls * childWidth;
       }
       else if (view.getScrollX() - target > childWidth / 2) {
           // we are more than half away from it.
           target = (++fullScrolls) * childWidth;
       }

       // Animates to the target over 1000 ms.
       new Flinger(getActivity(), view).startFling(target, 1000);
   }
   /**
    * Animates a view's horizontal scroll with a Scroller. Each frame is posted to the view's queue
    * and applies only the change since the last frame through scrollBy.
    */
   private class Flinger implements Runnable {
       private Scroller scroller;
       private int lastScrollX;
       private View targetView;

       Flinger(Context context, View view) {
           scroller = new Scroller(context);
           targetView = view;
       }

       void startFling(int targetX, int duration) {
           // Starts from the current offset so the first frame's difference is measured from where
           // the user let go.
           lastScrollX = targetView.getScrollX();
           scroller.startScroll(targetView.getScrollX(), 0, targetX - targetView.getScrollX(), 0, duration);
           targetView.post(this);
       }

       @Override
       public void run() {
           if (scroller.isFinished()) {
               return;
           }

           // Returns true while the animation runs; the final frame still applies its last step
           // and then stops reposting.
           boolean more = scroller.computeScrollOffset();
           int x = scroller.getCurrX();
           int diff = x - lastScrollX;
           if (diff != 0) {
               targetView.scrollBy(diff, 0);
               lastScrollX = x;
           }

           if (more) {
               targetView.post(this);
           }
       }
   }
}
