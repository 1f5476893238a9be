/*
 * Searches stores by name and shows the results in a pull-to-refresh list that loads one page at a
 * time. A search button tap or a pull-down asks for page 1 with the current input, and a pull-up
 * asks for the next page with the keyword saved on page 1. Replies arrive in onReceiveData, which
 * replaces or extends the list and sets the pull mode, and failures arrive in onReceiveStatus. The
 * fields page and isRefresh hold the paging state between a request and its reply.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragStoreAdaper;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private FragStoreAdaper adapter;
	private NetWorkUtill network;
	private String city, communityId;
	private CleanableEditText searchInput;
	private Button searchButton;
	/**
	 * One-based; set to 1 for a new search and raised by one for each pull-up.
	 */
	private int page = 1;
	/**
	 * True when the pending request is page 1 and its rows replace the list; false when they are
	 * appended.
	 */
	private boolean isRefresh = true;
	// The keyword of the first page shown; later pages ask for the same one.
	private String keyword;
	private FragStoreStoreBean storeBean;
	private List<FragStoreStoreBean.Store> stores;

	@Override
	public void onReceiveData(int requestCode, String status, String message, Object bean) {
		super.onReceiveData(requestCode, status, message, bean);
		dialog.dismiss();
		delayStopRefresh(listView);
		// 1015 is the request code that requestSearch sends, so replies to any other request are
		// ignored here.
		if (requestCode == 1015)
			if (status.equals("0")) {
				this.storeBean = ((FragStoreStoreBean) bean);
				int totalPage = Integer.valueOf(this.storeBean.getTotal_pages());
				int size = Integer.valueOf(this.storeBean.getPage_size());
				int totalCount = Integer.valueOf(this.storeBean.getTotal_rows());
				if (this.isRefresh) {
					this.stores = this.storeBean.getRows();
					// A page shorter than the server's page size is the last page, so pull-up is
					// turned off; with page_size 10 and 7 rows only pull-down stays on.
					if (this.stores.size() < size)
						this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					else
						this.listView.setMode(PullToRefreshBase.Mode.BOTH);
					if (this.stores.size() == 0)
						showToast("没有搜到哦~");
				} else {
					List<FragStoreStoreBean.Store> newStores = this.storeBean.getRows();
					if (newStores.size() < size) {
						if (newStores.size() == 0)
							showToast("没有更过了");
						this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						this.listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// Appending keeps earlier pages in place. The adapter is then given the whole
					// list again.
					this.stores.addAll(newStores);
				}
				this.adapter.setStores(this.stores);
			} else if (status.equals("10001")) {
				// Status 10001 means no rows. On page 1 the old results are cleared; on a later
				// page they stay and pull-up is turned off.
				if (this.isRefresh) {
					this.adapter.clear();
					showToast("没有搜索哦~");
					showEmptyText("没有搜到，换个词儿试试");
				} else {
					showToast("没有更多数据了");
					this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
	}

	/**
	 * The detail screen gets the store fields and the city and community id that this screen got
	 * from its own intent.
	 */
	public void openStoreDetail(FragStoreStoreBean.Store store) {
		Intent intent = new Intent(this, StoreDetailAct.class);
		intent.putExtra("store_id", store.getId());
		intent.putExtra("store_name", store.getStore_name());
		intent.putExtra("limit_price", store.getLimit_price());
		intent.putExtra("city", this.city);
		intent.putExtra("community_id", this.communityId);
		startActivity(intent);
	}

	@Override
	public void onReceiveStatus(int requestCode) {
		super.onReceiveStatus(requestCode);
		this.dialog.dismiss();
		delayStopRefresh(this.listView);
		// A failed request empties the list instead of leaving the earlier results shown. A failed
		// next page is asked for again by the next pull-up.
		if (!this.isRefresh)
			this.page -= 1;
		this.adapter.clear();
		showEmptyText("网络错误，请重试");
	}

	@Override
	public void initDialog() {
		super.initDialog();
		this.adapter = new FragStoreAdaper(this, new MyOnItemClickListener() {
			@Override
			public void onItemClick(Object bean) {
				FragStoreStoreBean.Store store = (FragStoreStoreBean.Store) bean;
				// A store whose is_disable is "1" only shows its tip and does not open.
				if ("1".equals(store.getIs_disable()))
					SearchAct.this.showToast(store.getTip());
				else
					SearchAct.this.openStoreDetail(store);
			}
		});
		this.network = new NetWorkUtill();
		this.city = getIntent().getStringExtra("city");
		this.communityId = getIntent().getStringExtra("community_id");
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		setTopBar(R.drawable.ic_back, View.VISIBLE, "搜索商家", "", View.INVISIBLE);
		findViewById(R.id.back_ImageView).setOnClickListener(this);
		this.listView = ((PullToRefreshListView) findViewById(R.id.list_view));
		setupPullToRefresh(this.listView);
		// Pulling stays off, because DISABLED is set at the end of this method, until the first
		// reply sets a mode.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setOnRefreshListener(this);
		this.listView.setAdapter(this.adapter);
		this.searchInput = ((CleanableEditText) findViewById(R.id.common_search_text));
		this.searchInput.setHint("请输入商家名称");
		this.searchButton = ((Button) findViewById(R.id.common_search_button));
		this.searchButton.setOnClickListener(this);
		this.adapter.setStores(new ArrayList<FragStoreStoreBean.Store>());
		showEmptyText("请输入商家名称查询");
		this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
		Methods.showKeyboard(this.searchInput);
	}

	public void requestSearch() {
		// The keyword is read from the input only for page 1, so text typed later does not change
		// the pages of the current search.
		if (this.isRefresh)
			this.keyword = this.searchInput.getText().toString();
		RequestParams params = new RequestParams();
		params.put("keyword", this.keyword);
		params.put("community_id", this.communityId);
		// The fixed default coordinates are sent, not the device location.
		params.put("lon", "" + Constant.defaultLongitude);
		params.put("lat", "" + Constant.defaultLatitude);
		params.put("p", this.page);
		this.network.requestWithBean(params, this, new Constant().storeListUrl, 1015, "获取商家结果", FragStoreStoreBean.class);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back_ImageView:
			finish();
			break;
		case R.id.common_search_button:
			// An empty query shows a toast and sends no request.
			if (StringUtill.isEmpty(this.searchInput.getText().toString())) {
				showToast("请输入查询条件");
			} else {
				this.dialog.show();
				// a new search starts again from the first page
				this.isRefresh = true;
				this.page = 1;
				requestSearch();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_search_with_list);
		// initDialog must run first, because it creates the adapter that onDataLoaded attaches to
		// the list.
		initDialog();
		onDataLoaded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.isRefresh = true;
		this.page = 1;
		requestSearch();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.isRefresh = false;
		// The page is raised before the request. onReceiveStatus lowers it again on failure, so a
		// retry asks for the same page.
		this.page += 1;
		requestSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
