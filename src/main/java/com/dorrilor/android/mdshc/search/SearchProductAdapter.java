/*
 * Feeds search results to a list view, one row per SearchProductBean, and reports row taps through
 * OnProductClickListener. Results build up in the products list through addProducts until
 * clearProducts empties it, and both calls tell the list to rebind. getView reuses recycled rows
 * through a ViewHolder stored in the view tag. bindView then fills each row from the product at
 * that position.
 */
package com.dorrilor.android.mdshc.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.bean.SearchProductBean;
import com.dorrilor.android.mdshc.R;

import java.util.ArrayList;

public class SearchProductAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SearchProductBean> products = new ArrayList<SearchProductBean>();

	OnProductClickListener listener;

	public SearchProductAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void bindView(ViewHolder holder, int position) {
		// getProduct returns null outside the list, so bindView relies on getView being asked only
		// for existing positions.
		final SearchProductBean productBean = getProduct(position);

		SearchProductBean.SearchProductStoreBean storeBean = productBean.getStore();

		holder.productNameTv.setText(productBean.getProduct_name());
		// The price text is the bean's price after a yuan sign and a space, so a price of 12.5
		// shows as "￥ 12.5".
		holder.productPriceTv.setText("￥ " + productBean.getPrice());

		// Rows are recycled, so every branch sets both the price and the status visibility;
		// leaving one out would keep the state of a previous product.
		if (storeBean != null) {
			holder.storeNameTv.setText(storeBean.getStore_name());

			// is_disable 为 1 时隐藏价格，显示店铺状态
			if ("1".equals(storeBean.getIs_disable())) {
				holder.productPriceTv.setVisibility(View.GONE);
				holder.storeStatusTv.setVisibility(View.VISIBLE);
			} else {
				holder.productPriceTv.setVisibility(View.VISIBLE);
				holder.storeStatusTv.setVisibility(View.GONE);
			}
		} else {
			// Without a store, the row shows an empty store name and the price.
			holder.storeNameTv.setText("");

			holder.productPriceTv.setVisibility(View.VISIBLE);
			holder.storeStatusTv.setVisibility(View.GONE);
		}

		/*
		 * no divider visible in last item
		 */
		if (position == getCount() - 1) {
			// With 3 products, only position 2 hides its divider. When addProducts appends,
			// notifyDataSetChanged rebinds the rows, so the former last row gets its divider back.
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}

		// A new listener on each bind keeps the click tied to the product this recycled row now
		// shows.
		holder.productLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onProductClick(productBean);
				}
			}
		});
	}

	public SearchProductBean getProduct(int position) {
		// Returns null for negative positions and for any position at or past the end, which
		// covers every position of an empty list.
		if (position >= 0 && position <= products.size() - 1) {
			return products.get(position);
		} else {
			return null;
		}
	}

	public void clearProducts() {
		products.clear();
		notifyDataSetChanged();
	}

	public void setOnProductClickListener(OnProductClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加搜索内容
	 * 
	 * @param tmpProducts
	 */
	public void addProducts(ArrayList<SearchProductBean> tmpProducts) {
		// Appends after the existing results rather than replacing them; a null list throws from
		// addAll.
		products.addAll(tmpProducts);
		notifyDataSetChanged();
	}

	public static interface OnProductClickListener {
		public void onProductClick(SearchProductBean productBean);
	}

	@Override
	public int getCount() {
		return this.products.size();
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable across clearProducts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_product, parent, false);
			// A new holder is made only for a freshly inflated row; a recycled row gets its holder
			// back from the tag.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, position);
		return convertView;
	}

	/**
	 * The fields are package-visible so the generated injector in this package can assign them.
	 */
	static class ViewHolder {
		TextView productPriceTv;
		TextView storeStatusTv;
		TextView productNameTv;
		TextView storeNameTv;
		View dividerView;
		LinearLayout productLayout;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
