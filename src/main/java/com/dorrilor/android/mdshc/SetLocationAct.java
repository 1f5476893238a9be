/*
 * onCreate calls initDialog, which reads the city extras and creates the network helper, history
 * helper and adapters. It then calls onDataLoaded, which binds the views, shows the stored history
 * and requests nearby communities by the saved latitude and longitude. The search button either
 * shows the search list and sends a keyword search in the city or, for an empty keyword, brings
 * the nearby and history lists back. Replies reach onReceiveData by request code. A pick from any
 * of the three lists ends in selectVillage, which stamps it, saves it to history, returns it and
 * finishes.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActSearchCommunityAdapter;
import com.dorrilor.android.adaper.ActSetLocationAdaper;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.ActSetLocationVillageBeanComParator;
import com.dorrilor.android.bean.ChooseCommunityBean;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.listener.MyOnItemPositionClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.searchhistorydata.SearchHistoryDaoHelper;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.view.CleanableEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the community: from the ones near the saved position, from a search in the city, or from
 * the communities picked before. The pick goes back as the Serializable extra "bean"
 * (ActSetLocationVillageBean) and is added to the history.
 */
public class SetLocationAct extends BaseActivity implements MyOnItemClickListener {
	private ActSetLocationAdaper nearbyAdapter;
	private ActSetLocationAdaper historyAdapter;
	private ActSearchCommunityAdapter searchAdapter;
	/**
	 * The villages behind the names shown by searchAdapter, in the same order.
	 */
	private List<ActSetLocationVillageBean> searchResults = new ArrayList<ActSetLocationVillageBean>();
	private CleanableEditText searchInput;
	private ListView searchListView;
	private View listsLayout;
	private NetWorkUtill network;
	private SearchHistoryDaoHelper historyHelper;
	private String city;
	private String cityName;

	@Override
	public void onReceiveData(int requestCode, String status, String msg, Object bean) {
		super.onReceiveData(requestCode, status, msg, bean);
		// 1010 answers requestNearby and 1038 answers requestSearch; both deliver a list, empty when
		// nothing was found.
		if (requestCode == 1010) {
			nearbyAdapter.setLocations((List) bean);
		} else if (requestCode == 1038) {
			// searchResults is replaced before the adapter gets its names, so position n in the
			// list always maps to searchResults.get(n).
			searchResults = (List<ActSetLocationVillageBean>) bean;
			List<ChooseCommunityBean> names = new ArrayList<ChooseCommunityBean>();
			for (ActSetLocationVillageBean village : searchResults) {
				// Only the name goes into the display bean; the full village stays in
				// searchResults for the tap.
				ChooseCommunityBean item = new ChooseCommunityBean();
				item.setName(village.getLocation_name());
				names.add(item);
			}
			searchAdapter.setItems(names);
			// An empty result still reaches setItems with no rows, which clears the old results,
			// and then the toast is shown.
			if (names.size() == 0) {
				showToast("没有搜到，换个词儿试试");
			}
		}
	}

	@Override
	public void initDialog() {
		super.initDialog();
		city = getIntent().getStringExtra("city");
		cityName = getIntent().getStringExtra("cityname");
		network = new NetWorkUtill();
		historyHelper = new SearchHistoryDaoHelper(this);
		nearbyAdapter = new ActSetLocationAdaper(this, this);
		historyAdapter = new ActSetLocationAdaper(this, this);
		// Clearing empties both the stored history and the rows on screen.
		historyAdapter.setClearHistoryListener(new ActSetLocationAdaper.ClearHistoryListener() {
			@Override
			public void onClearHistory() {
				historyHelper.clearHistory();
				historyAdapter.clear();
			}
		});
		searchAdapter = new ActSearchCommunityAdapter(this, new MyOnItemPositionClickListener() {
			@Override
			public void onItemPositionClick(Object object, int position) {
				// The village is looked up by position, which relies on searchResults keeping the
				// adapter's order.
				selectVillage(searchResults.get(position));
			}
		});
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		// The right button is hidden; only the back button is used.
		setTopBar(R.drawable.ic_back, View.VISIBLE, "选择小区", "", View.INVISIBLE);
		((TextView) findViewById(R.id.set_location_city_tv)).setText(cityName);
		searchInput = (CleanableEditText) findViewById(R.id.set_location_search_et);
		findViewById(R.id.set_location_search_btn).setOnClickListener(this);
		searchListView = (ListView) findViewById(R.id.set_location_search_lv);
		searchListView.setAdapter(searchAdapter);
		listsLayout = findViewById(R.id.set_location_lists_ll);
		((ListView) findViewById(R.id.set_location_nearby_lv)).setAdapter(nearbyAdapter);
		((ListView) findViewById(R.id.set_location_history_lv)).setAdapter(historyAdapter);
		// History comes from local storage at once, while the nearby list arrives later through
		// reply 1010.
		loadHistory();
		requestNearby();
	}

	/**
	 * Newest first, with a trailing null that the adapter shows as the clear-history row.
	 */
	public void loadHistory() {
		List<ActSetLocationVillageBean> history = historyHelper.loadHistory();
		// With no saved history the adapter is left untouched, so no clear row appears.
		if (history != null && history.size() > 0) {
			// The null is added after sorting, so the comparator never sees it and it always stays
			// last.
			Collections.sort(history, new ActSetLocationVillageBeanComParator());
			history.add(null);
			historyAdapter.setLocations(history);
		}
	}

	public void requestNearby() {
		RequestParams params = new RequestParams();
		// Coordinates are sent as text by concatenating them with an empty string.
		params.put("lat", "" + SettingManager.getInstance().getLatitude());
		params.put("lon", "" + SettingManager.getInstance().getLongitude());
		network.getNearbyVillages(params, this);
	}

	public void requestSearch(String keyword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The search is limited to the city extra passed in by the caller.
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("keyword", keyword));
		network.searchVillagesByCity(params, this);
	}

	public void selectVillage(ActSetLocationVillageBean village) {
		// The pick is stamped with the current time in milliseconds, as text, before it is saved
		// to history.
		village.setAddTime(System.currentTimeMillis() + "");
		historyHelper.saveHistory(village);
		Intent data = new Intent();
		data.putExtra("bean", village);
		// The caller reads the village from the "bean" extra when the result is RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onItemClick(Object object) {
		selectVillage((ActSetLocationVillageBean) object);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.base_topbar_left_btn:
			// Finishing without setResult leaves the caller with the default canceled result.
			finish();
			break;
		case R.id.set_location_search_btn:
			// An empty keyword goes back from the results to the nearby and history lists.
			String keyword = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(keyword)) {
				searchListView.setVisibility(View.GONE);
				listsLayout.setVisibility(View.VISIBLE);
				showToast("请输入小区名称");
			} else {
				// While results are shown, the search list takes the place of the nearby and
				// history lists.
				searchListView.setVisibility(View.VISIBLE);
				listsLayout.setVisibility(View.GONE);
				requestSearch(keyword);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_location);
		// initDialog builds the adapters that onDataLoaded attaches to the lists.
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
