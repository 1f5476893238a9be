/*
 * Supplies product cells to a grid or list from an in-memory list of ProductDetail items. Callers
 * fill the list with addProducts and empty it with clear, and each of these calls
 * notifyDataSetChanged. getView inflates a cell layout only when there is no view to recycle and
 * keeps a ViewHolder in the view's tag. bindView then fills the cell with an image, title and
 * prices, plus a button that forwards taps to the registered PlusAddListener. Every cell is sized
 * to one third of the screen width.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.ProductDetail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** 商品适配器 **/
public class ProductDetailsAdapter extends BaseAdapter {

	private List<ProductDetail> items = new ArrayList<ProductDetail>();
	Context context;
	private LayoutInflater inflater;

	public ProductDetailsAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public interface PlusAddListener {
		public void onPlusAdd(ProductDetail fruitProductDetail, View view);
	}

	PlusAddListener plusAddListener;

	static class ViewHolder {
		ImageView productImage;
		TextView plusView;
		TextView titleView;
		TextView priceView;
		TextView originalPriceView;
		LinearLayout productLayout;

		ViewHolder(View view) {

			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() minus 1.
	 */
	public ProductDetail getProductDetail(int position) {
		return items.get(position);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setPlusAddListener(PlusAddListener plusAddListener) {
		this.plusAddListener = plusAddListener;
	}

	/**
	 * Appends rather than replaces, so each later page is added after the items already shown;
	 * productList must not be null, since ArrayList.addAll throws on null.
	 */
	public void addProducts(List<ProductDetail> productList) {
		items.addAll(productList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getProductDetail(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a product, and shifts after
		// clear or reordering.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A new cell is inflated with attachToRoot false because the AdapterView adds the view
		// itself; a recycled view reuses the holder in its tag and skips the view lookups.
		if (view == null) {
			view = inflater.inflate(
					R.layout.item_fruitclass_fragment_gridview, viewGroup,
					false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		bindView(holder, position);

		return view;
	}

	/**
	 * Runs on every getView, including for recycled cells, so every field set here must be set on
	 * each branch to overwrite the previous product's values.
	 */
	private void bindView(final ViewHolder holder, int position) {

		final ProductDetail productDetail = getProductDetail(position);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Screen metrics are read again on every bind; for example, a 1080-pixel-wide display
		// gives 360-pixel cells, and integer division drops any remainder, so 1081 also gives 360.
		int widthPixels = dm.widthPixels / 3;

		// The cast holds only while productLayout sits inside a LinearLayout in the cell layout,
		// because getLayoutParams returns the parent's params type.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.productLayout
				.getLayoutParams();
		layoutParams.width = widthPixels;
		holder.productLayout.setLayoutParams(layoutParams);

		// Image order is big_pic_url first, then pic_url if that load fails, then the default
		// drawable. An empty big_pic_url goes straight to pic_url, and the placeholder shows while
		// any load is pending.
		if(!TextUtils.isEmpty(productDetail.getBig_pic_url())){
			Picasso.with(context).load(productDetail.getBig_pic_url()).placeholder(R.drawable.default_error_img).into(holder.productImage, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					if(!TextUtils.isEmpty(productDetail.getPic_url())){
						Picasso.with(context).load(productDetail.getPic_url()).placeholder(R.drawable.default_error_img).into(holder.productImage);
					}else {
						Picasso.with(context).load(R.drawable.default_error_img).placeholder(R.drawable.default_error_img).into(holder.productImage);
					}
				}
			});
		}else {
			if(!TextUtils.isEmpty(productDetail.getPic_url())){
				Picasso.with(context).load(productDetail.getPic_url()).placeholder(R.drawable.default_error_img).into(holder.productImage);
			}else {
				Picasso.with(context).load(R.drawable.default_error_img).placeholder(R.drawable.default_error_img).into(holder.productImage);
			}
		}


		holder.titleView.setText(productDetail.getTitle());
		holder.priceView.setText(productDetail.getPrice());

		if(!TextUtils.isEmpty(productDetail.getOriginal_price())){
			holder.originalPriceView.setText("¥" + productDetail.getOriginal_price());
			// setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
			// original price is drawn crossed out.
			holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			// Clears text left over from a recycled cell that showed another product's original
			// price.
			holder.originalPriceView.setText("");
		}

		// A new listener is set on every bind, so a recycled cell's button reports the product it
		// now shows, not the one it was first built for.
		holder.plusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (plusAddListener != null)
					plusAddListener.onPlusAdd(productDetail, view);
			}
		});
	}


}
