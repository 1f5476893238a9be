/*
 * onCreate runs initDialog, which reads the city and community id and builds the product and
 * history adapters with their click handlers. It then runs onDataLoaded, which binds the views,
 * fills the history from SettingManager and shows the keyboard. A search, from the button or a
 * history tap, saves the keyword, hides the history and empty text, shows the loading dialog and
 * sends request 1051. onReceiveData or onReceiveStatus then dismisses the dialog and either fills
 * the list or shows the empty text.
 */
package com.dorrilor.android.mdshc.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.SearchProductBean;
import com.dorrilor.android.bean.SearchProductListBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.view.CleanableEditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Searches the products of the stores in the community by keyword. Past keywords are kept in
 * SettingManager's search history (newest first, comma separated) and shown until a search is
 * made; a product opens its store with the product selected.
 */
public class SearchProductAct extends BaseActivity {
	/**
	 * Cap on stored keywords: the eleventh distinct keyword pushes the oldest one off the end.
	 */
	private static final int MAX_HISTORY = 10;
	private SearchProductAdapter productAdapter;
	private SearchProductHistoryAdapter historyAdapter;
	private NetWorkUtill network;
	private String city, communityId;
	private CleanableEditText searchInput;
	private ListView productListView;
	private View historyLayout;
	private TextView emptyText;

	@Override
	public void onReceiveData(int requestCode, String status, String msg, Object bean) {
		super.onReceiveData(requestCode, status, msg, bean);
		// The loading dialog shown by search is dismissed for every reply, whatever its request
		// code.
		dialog.dismiss();
		// 1051 answers requestSearch; "10001" means no product matched.
		if (requestCode == 1051) {
			// Products are cleared on every 1051 reply, so a failed search shows an empty list
			// instead of the previous results.
			productAdapter.clearProducts();
			if (status.equals("0")) {
				productAdapter.addProducts(((SearchProductListBean) bean).getRows());
			} else if (!status.equals("10001")) {
				showToast(msg);
			}
			// Also reached with status "0" when the returned rows are empty.
			if (productAdapter.getCount() == 0) {
				emptyText.setText("没有搜到，换个词儿试试");
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onReceiveStatus(int requestCode) {
		super.onReceiveStatus(requestCode);
		// On a network failure the list keeps its current contents and only a toast appears.
		dialog.dismiss();
		showToast("网络错误，请重试");
	}

	@Override
	public void initDialog() {
		super.initDialog();
		city = getIntent().getStringExtra("city");
		communityId = getIntent().getStringExtra("community_id");
		network = new NetWorkUtill();
		productAdapter = new SearchProductAdapter(this);
		productAdapter.setOnProductClickListener(new SearchProductAdapter.OnProductClickListener() {
			@Override
			public void onProductClick(SearchProductBean productBean) {
				openStore(productBean);
			}
		});
		historyAdapter = new SearchProductHistoryAdapter(this);
		historyAdapter.setOnHistoryClickListener(new SearchProductHistoryAdapter.OnHistoryClickListener() {
			@Override
			public void onHistoryClick(String searchTxt) {
				// The tapped keyword is put in the input so the box matches the search being run.
				searchInput.setText(searchTxt);
				search(searchTxt);
			}
		});
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		setTopBar(R.drawable.ic_back, View.VISIBLE, "搜索商品", "", View.INVISIBLE);
		searchInput = (CleanableEditText) findViewById(R.id.search_product_et);
		findViewById(R.id.search_product_btn).setOnClickListener(this);
		findViewById(R.id.search_product_clear_history_tv).setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.search_product_empty_tv);
		productListView = (ListView) findViewById(R.id.search_product_lv);
		productListView.setAdapter(productAdapter);
		historyLayout = findViewById(R.id.search_product_history_ll);
		((ListView) findViewById(R.id.search_product_history_lv)).setAdapter(historyAdapter);
		String history = SettingManager.getInstance().getSearchProductHistory();
		if (!TextUtils.isEmpty(history)) {
			// A stored "a,b" gives two entries. The ArrayList copy is needed because Arrays.asList
			// returns a fixed-size view.
			historyAdapter.addHistories(new ArrayList<String>(Arrays.asList(history.split(","))));
		} else {
			// With no stored keywords, the history block is hidden from the start.
			historyLayout.setVisibility(View.GONE);
		}
		// The keyboard opens straight away, so the user can type without tapping the input first.
		Methods.showKeyboard(searchInput);
	}

	public void search(String keyword) {
		// The keyword is saved first, so it enters the history even when the request later fails.
		saveHistory(keyword);
		historyLayout.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);
		productListView.setVisibility(View.VISIBLE);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.put("city", city);
		params.put("community_id", communityId);
		network.requestWithBean(params, this, new Constant().searchProductUrl, 1051, "搜索商品结果",
				SearchProductListBean.class);
	}

	/**
	 * Moves the keyword to the front of the history, which keeps at most MAX_HISTORY entries.
	 */
	public void saveHistory(String keyword) {
		ArrayList<String> histories = historyAdapter.getHistories();
		// Removing an earlier copy keeps each keyword once. For example, with [b, a] searching a
		// gives [a, b]. With ten entries, a new keyword makes eleven and the loop drops the last
		// one.
		histories.remove(keyword);
		histories.add(0, keyword);
		while (histories.size() > MAX_HISTORY) {
			histories.remove(histories.size() - 1);
		}
		historyAdapter.notifyDataSetChanged();
		// The list is stored as one comma-joined string, newest first, and onDataLoaded splits it
		// again.
		SettingManager.getInstance().setSearchProductHistory(TextUtils.join(",", histories));
	}

	public void openStore(SearchProductBean product) {
		Intent intent = new Intent(this, StoreDetailAct.class);
		// Store fields come from the product's nested store; city and community id are passed on
		// with them.
		intent.putExtra("store_id", product.getStore().getStore_id());
		intent.putExtra("store_name", product.getStore().getStore_name());
		intent.putExtra("is_disable", product.getStore().getIs_disable());
		intent.putExtra("city", city);
		intent.putExtra("community_id", communityId);
		intent.putExtra("select_product_id", product.getProduct_id());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.base_topbar_left_btn:
			finish();
			break;
		case R.id.search_product_btn:
			String keyword = searchInput.getText().toString().trim();
			// The keyword is trimmed, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(keyword)) {
				showToast("请输入商品名称");
			} else {
				search(keyword);
			}
			break;
		case R.id.search_product_clear_history_tv:
			// Both the on-screen rows and the stored string are cleared, so the history is still
			// empty the next time this screen opens.
			historyAdapter.clearHistories();
			SettingManager.getInstance().setSearchProductHistory("");
			historyLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_product);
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
