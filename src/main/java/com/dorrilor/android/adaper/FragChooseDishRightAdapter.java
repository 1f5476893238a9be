/*
 * Backs an expandable list of dishes grouped by category. groups supplies each header's text
 * through toString, and childItems holds one list of FragChooseDishDishBean per group at the same
 * index. A child row shows name, spec, price, image, activity icons and a quantity taken from
 * ChooseDishFrag.getProductCount; mode 1 also shows the original price struck through, plus coupon
 * lines. One shared click listener handles row, plus and minus taps: it finds the bean from the
 * holder's indices, checks the purchase cap on plus, passes an action code to the listener and
 * redraws. The mode set through setDisplayState picks how a row is bound, and with any value other
 * than 1 or 2 getChildView returns the inflated or recycled view without binding it.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.fragment.ChooseDishFrag;
import com.dorrilor.android.listener.MyOnItemClickListener4;
import com.dorrilor.android.utill.StringUtill;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragChooseDishRightAdapter extends BaseExpandableListAdapter {
	private View.OnClickListener clickListener;
	private List groups;
	/**
	 * Must line up with groups, with entry i holding the children of group i; getChildrenCount and
	 * getChildView index it by group position.
	 */
	List<List> childItems;
	Context context;
	private ChooseDishFrag dishFragment;
	/**
	 * Compared with "1" together with canNewOrder; if either flag is empty, rows stay clickable.
	 */
	private String isDisable;
	private String canNewOrder;
	/**
	 * Only 1 and 2 lead to binding in getChildView.
	 */
	private int mode;

	public List<List> getChildItems() {
		return childItems;
	}

	public FragChooseDishRightAdapter(ChooseDishFrag dishFragment,
			final MyOnItemClickListener4 listener) {
		this.dishFragment = dishFragment;
		// The context comes from the fragment's activity at construction, so the adapter has to be
		// built while the fragment is attached, because getActivity returns null otherwise.
		context = dishFragment.getActivity();
		childItems = new ArrayList<List>();
		groups = new ArrayList();

		// One listener is shared by the row, plus and minus views. Each finds its dish through the
		// Viewholder tag: groupIndex is the group and childIndex is the child.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int childIndex = ((Viewholder) v.getTag()).childIndex;
				int groupIndex = ((Viewholder) v.getTag()).groupIndex;
				FragChooseDishDishBean bean = (FragChooseDishDishBean) childItems
						.get(groupIndex).get(childIndex);

				switch (v.getId()) {
				case R.id.tv_add:
					// 每个产品限制购买，到达该商品只能购买数量时
					int totalNum = dishFragment.getProductCount(bean
							.getProduct_id());

					// An empty max_buy_count means no limit. Example: with a cap of "3" and 3
					// already counted, over_hint is shown and the handler returns before the
					// listener call and the redraw.
					if (!TextUtils.isEmpty(bean.getMax_buy_count())) {
						if (totalNum >= Integer
								.valueOf(bean.getMax_buy_count())) {
							Toast.makeText(context, bean.getOver_hint(),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Action codes given to the listener are 1 for minus, 2 for add and 3 for a
					// tap on the row.
					listener.onItemClick(2, v, bean);
					break;
				case R.id.tv_minus:
					listener.onItemClick(1, v, bean);
					break;
				case R.id.rl_dish:
					listener.onItemClick(3, v, bean);
					break;
				default:
					break;
				}
				// Redraws after each tap that is handled, so counts and minus visibility follow
				// the cart.
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Only stores the flags and does not redraw, so rows already drawn change only at the next
	 * refresh, such as the one setData triggers.
	 */
	public void setDisplayState(int mode, String isDisable, String canNewOrder) {
		this.mode = mode;
		this.isDisable = isDisable;
		this.canNewOrder = canNewOrder;
	}

	/**
	 * Both lists are kept by reference, and childItems must have one entry per group.
	 */
	public void setData(List groups, List<List> childItems) {
		this.groups = groups;
		this.childItems = childItems;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Viewholder holder;

		int count = 0;
		FragChooseDishDishBean bean = (FragChooseDishDishBean) childItems
				.get(groupPosition).get(childPosition);
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cook, null, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_addktd);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.countView = (TextView) convertView
					.findViewById(R.id.tv_minusnum);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_coupon);
			holder.originalPriceView = (TextView) convertView
					.findViewById(R.id.tv_delprice);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_dishprice);
			holder.minusView = (TextView) convertView
					.findViewById(R.id.tv_minus);
			holder.plusView = (TextView) convertView.findViewById(R.id.tv_add);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.activitiesLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_dishactivity);
			holder.plusView.setTag(holder);
			holder.minusView.setTag(holder);
			// The indices are written on each bind, in the else branch as well, because recycled
			// views move between positions and the shared click listener reads them.
			holder.groupIndex = groupPosition;
			holder.childIndex = childPosition;

			convertView.setTag(holder);

		} else {
			holder = (Viewholder) convertView.getTag();
			holder.groupIndex = groupPosition;
			holder.childIndex = childPosition;
		}
		if (mode == 1) {

			// Rows are clickable when either flag is empty or when the two are not both "1"; when
			// both are "1", plus, minus and count are hidden and the row is disabled.
			if (TextUtils.isEmpty(isDisable) || TextUtils.isEmpty(canNewOrder)) {
				convertView.setOnClickListener(clickListener);
			} else {
				if ("1".equals(isDisable) && "1".equals(canNewOrder)) {

					holder.plusView.setVisibility(View.GONE);
					holder.minusView.setVisibility(View.GONE);
					holder.countView.setVisibility(View.GONE);
					convertView.setEnabled(false);
				} else {
					convertView.setOnClickListener(clickListener);
				}
			}

			// Example: a quantity of 2 shows minus and "2", while 0 hides them with INVISIBLE so
			// the layout does not shift.
			count = dishFragment.getProductCount(bean.getProduct_id());
			if (count > 0) {
				// With isDisable "1", minus and count are not shown even when the dish is in the
				// cart.
				if (!"1".equals(isDisable)) {
					holder.minusView.setVisibility(View.VISIBLE);
					holder.countView.setVisibility(View.VISIBLE);
				}

			} else {
				holder.minusView.setVisibility(View.INVISIBLE);
				holder.countView.setVisibility(View.INVISIBLE);
			}
			holder.minusView.setOnClickListener(clickListener);
			holder.plusView.setOnClickListener(clickListener);
			holder.titleView.setText(bean.getTitle());
			holder.specView.setText(bean.getSpec());
			holder.priceView.setText(bean.getPrice());
			holder.originalPriceView.setVisibility(View.VISIBLE);

			// A non-empty original price makes the row show that price struck through, together
			// with its coupon lines; otherwise both are hidden.
			if (!StringUtill.isEmpty(bean.getOriginal_price())) {
				holder.contentLayout.setVisibility(View.VISIBLE);

				// Cleared first, because a recycled row still holds the previous dish's coupon views;
				// an empty or null content list then leaves no rows.
				holder.contentLayout.removeAllViews();
				try {
					if (bean.getContent().size() != 0) {

						for (FragChooseDishDishBean.Content content : bean
								.getContent()) {
							View contentView = LayoutInflater.from(context)
									.inflate(R.layout.item_coupon, null, false);
							TextView coupontitle = (TextView) contentView
									.findViewById(R.id.tv_couponname);
							TextView couponprice = (TextView) contentView
									.findViewById(R.id.tv_couponprice);
							coupontitle.setText(content.getTitle());
							couponprice.setText(" \u00a5 " + content.getPrice());
							holder.contentLayout.addView(contentView);

						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				holder.originalPriceView.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
			}
			// Icons are rebuilt from nothing on each bind, and an icon without a URL still adds
			// its empty image view to the row.
			if (bean.getActivities() != null) {
				holder.activitiesLayout.setVisibility(View.VISIBLE);

				holder.activitiesLayout.removeAllViews();

				for (FragChooseDishDishBean.Activity_Icon icon : bean
						.getActivities()) {
					View contentView = LayoutInflater.from(context).inflate(
							R.layout.activity_list_item, null);
					ImageView iconView = (ImageView) contentView
							.findViewById(R.id.iv_filter);
					if (!TextUtils.isEmpty(icon.getPic_url())) {

						Picasso.with(context).load(icon.getPic_url())
								.placeholder(R.drawable.placeholder_iamge_big)
								.into(iconView);
					}
					holder.activitiesLayout.addView(contentView);
				}
			} else {
				holder.activitiesLayout.setVisibility(View.GONE);
			}
			holder.numView.setText(bean.getNum());

			holder.countView.setText(count + "");
			holder.originalPriceView.setText(" \u00a5 "
					+ bean.getOriginal_price());
			// Strike-through is added to the paint's flags, so anti-aliasing stays.
			holder.originalPriceView.getPaint().setFlags(
					holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			String picUrl = bean.getPic_url();
			// The placeholder is set first so a recycled row does not show the previous dish's
			// picture while Picasso loads the new one.
			holder.imageView.setImageResource(R.drawable.placehook);
			if (!TextUtils.isEmpty(picUrl)) {
				Picasso.with(context).load(picUrl)
						.placeholder(R.drawable.placehook)
						.into(holder.imageView);

			} else {
				holder.imageView.setImageResource(R.drawable.placehook);
			}

		} else if (mode == 2) {

			// Mode 2 repeats mode 1's click and count rules but always hides the coupon lines, the
			// tag and the original price.
			if (TextUtils.isEmpty(isDisable) || TextUtils.isEmpty(canNewOrder)) {
				convertView.setOnClickListener(clickListener);
			} else {
				if ("1".equals(isDisable) && "1".equals(canNewOrder)) {

					holder.plusView.setVisibility(View.GONE);
					holder.minusView.setVisibility(View.GONE);
					holder.countView.setVisibility(View.GONE);
					convertView.setEnabled(false);
				} else {
					convertView.setOnClickListener(clickListener);
				}
			}

			count = dishFragment.getProductCount(bean.getProduct_id());
			if (count > 0) {
				if (!"1".equals(isDisable)) {
					holder.minusView.setVisibility(View.VISIBLE);
					holder.countView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.minusView.setVisibility(View.INVISIBLE);
				holder.countView.setVisibility(View.INVISIBLE);
			}

			holder.contentLayout.setVisibility(View.GONE);
			holder.tagView.setVisibility(View.GONE);
			holder.originalPriceView.setVisibility(View.GONE);
			holder.titleView.setText(bean.getTitle());
			holder.specView.setText(bean.getSpec());
			holder.priceView.setText(bean.getPrice());
			holder.minusView.setOnClickListener(clickListener);
			holder.plusView.setOnClickListener(clickListener);
			holder.countView.setText(count + "");

			holder.numView.setText(bean.getNum());
			if (bean.getActivities() != null) {
				holder.activitiesLayout.setVisibility(View.VISIBLE);

				holder.activitiesLayout.removeAllViews();

				for (FragChooseDishDishBean.Activity_Icon icon : bean
						.getActivities()) {
					View contentView = LayoutInflater.from(context).inflate(
							R.layout.activity_list_item, null);
					ImageView iconView = (ImageView) contentView
							.findViewById(R.id.iv_filter);
					if (!TextUtils.isEmpty(icon.getPic_url())) {

						Picasso.with(context).load(icon.getPic_url())
								.placeholder(R.drawable.placeholder_iamge_big)
								.into(iconView);
					}

					holder.activitiesLayout.addView(contentView);
				}
			} else {
				holder.activitiesLayout.setVisibility(View.GONE);
			}
			String picUrl = bean.getPic_url();
			holder.imageView.setImageResource(R.drawable.placehook);
			if (!TextUtils.isEmpty(picUrl)) {
				Picasso.with(context).load(picUrl)
						.placeholder(R.drawable.placehook)
						.into(holder.imageView);

			} else {
				holder.imageView.setImageResource(R.drawable.placehook);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns "" instead of throwing when the index is outside groups; the exception is
		// logged.
		Object result = "";
		try {
			result = groups.get(groupPosition);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GropHolder holder;
		if (convertView == null) {
			holder = new GropHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dish_group, null, false);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_catname);

			convertView.setTag(holder);
		} else {
			holder = (GropHolder) convertView.getTag();

		}
		// an empty or null group shows no title; a null one also gets the resulting exception logged
		if (groups.get(groupPosition) == null
				|| TextUtils.isEmpty(groups.get(groupPosition).toString())) {
			holder.titleView.setText("");
			try {
				groups.get(groupPosition).toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// The header text is the group object's toString, so groups may hold strings or any
			// type whose toString reads well.
			holder.titleView.setText(groups.get(groupPosition).toString());
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/********************************************** Holders **************************************************/
	class Viewholder {
		ImageView imageView;
		TextView titleView;
		TextView tagView;
		TextView countView;
		LinearLayout contentLayout;
		TextView originalPriceView;
		TextView priceView;
		TextView minusView;
		TextView plusView;
		TextView numView;
		TextView specView;
		LinearLayout activitiesLayout;
		/**
		 * groupIndex and childIndex hold the row's current position, which the shared click
		 * listener reads to fetch the bean.
		 */
		int groupIndex;
		int childIndex;
	}

	class GropHolder {
		TextView titleView;
	}

}
