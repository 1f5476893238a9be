/*
 * Binds store beans to list rows showing logo, rating, icon strip, shipping summary, enabled or
 * disabled state, and a promotion area that switches between a collapsed and an expanded form.
 * Whether a store's promotions are expanded is kept on its Store bean as isTitleLayout, and
 * whether the expanded title may collapse again is kept there as isClickable, so the state
 * survives row recycling. getView reads those flags to pick the layout, and the click listeners it
 * attaches per row flip them and rebuild the child views on the spot. The favourableItems field is
 * shared scratch state, overwritten by each bind and each promotion click. Row taps pass the store
 * at the row's current position to the listener.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.view.StarLevelView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragStoreAdaper extends BaseAdapter {
    /**
     * Starts as an empty list from the constructor; setStores replaces it with the caller's list
     * itself, so clear() empties that list too.
     */
    List stores;

    private View.OnClickListener clickListener;

    Context context;

    public FragStoreAdaper(Context context, final MyOnItemClickListener listener) {
        // Shared by all rows; it reads the position from the Viewholder tag at click time, so a
        // recycled row reports its current store.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Viewholder viewholder = (Viewholder) v.getTag();
                int position = viewholder.position;
                listener.onItemClick(stores.get(position));
            }
        };
        this.context = context;
        stores = new ArrayList();
    }

    public void clear() {
        stores.clear();
        // Any exception from the change notification is caught and printed, so clear() does not
        // pass it on.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bindRating(Viewholder viewholder, String rank) {// 自定义方法，填充星级评价
        // rank must be numeric text: Double.valueOf throws NumberFormatException on anything else
        // and NullPointerException on null. A rank of "4.5" gives a level of 4.5.
        Double rating = Double.valueOf(rank);
        viewholder.ratingView.setLevel(rating);

    }

    public void setStores(List stores) {
        this.stores = stores;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning whenever the list is replaced.
        return position;
    }

    /**
     * Not per row: holds the promotion list of whichever store was bound or clicked last.
     */
    List<FragStoreStoreBean.FavourableList> favourableItems;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FragStoreStoreBean.Store store = (FragStoreStoreBean.Store) stores.get(position);

        final Viewholder viewholder;

        if (convertView == null) {

            viewholder = new Viewholder();
            // Inflated only for a fresh row; recycled rows reuse the holder's cached views.
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_store_item, null, false);
            viewholder.logoImage = (ImageView) convertView.findViewById(R.id.image_store_logo);
            viewholder.storeNameText = (TextView) convertView.findViewById(R.id.text_store_name);
            viewholder.distanceText = (TextView) convertView.findViewById(R.id.layout_store_distance);
            viewholder.enabledLayout = (LinearLayout) convertView.findViewById(R.id.layout_store_enabled);
            viewholder.promoCollapsedLayout = (LinearLayout) convertView.findViewById(R.id.layout_promo_collapsed);
            viewholder.promoExpandedList = (LinearLayout) convertView.findViewById(R.id.list_promo_expanded);
            viewholder.activityTitleText = (TextView) convertView.findViewById(R.id.text_store_promo_count);
            viewholder.promoTitleLayout = (LinearLayout) convertView.findViewById(R.id.layout_promo_title);
            viewholder.promoTitleList = (LinearLayout) convertView.findViewById(R.id.layout_promo_title_list);
            viewholder.expandIcon = (ImageView) convertView.findViewById(R.id.image_promo_expand);
            viewholder.shippingText = (TextView) convertView.findViewById(R.id.text_store_shiping_info);
            viewholder.ratingView = (StarLevelView) convertView.findViewById(R.id.layout_store_rating);
            viewholder.orderNumText = (TextView) convertView.findViewById(R.id.text_store_order_num);
            viewholder.iconsLayout = (LinearLayout) convertView.findViewById(R.id.store_icon_layout);
            viewholder.sortNameText = (TextView) convertView.findViewById(R.id.text_store_distance);
            viewholder.tipText = (TextView) convertView.findViewById(R.id.text_store_enabled);
            viewholder.bookingTimeText = (TextView) convertView.findViewById(R.id.text_to_be_ship);
            viewholder.disabledView = convertView.findViewById(R.id.layout_store_disabled);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }

        viewholder.position = position;
        // Runs before any other binding, so a rank that fails to parse stops the whole row from
        // being bound.
        bindRating(viewholder, store.getRank());

        if (store.getIcon_url() != null) {// 图标个数为0，将装载icons的LinearLayout设为Gone
            if (store.getIcon_url().size() == 0) {// 避免没有图标时候，空出的高度
                viewholder.iconsLayout.setVisibility(View.GONE);
            } else {// 将图标添加进LinearLayout中
                viewholder.iconsLayout.setVisibility(View.VISIBLE);
                // Old icons are removed first because a recycled row still holds the previous
                // store's icons; each bind then inflates one icon view per URL and loads it with
                // Picasso.
                viewholder.iconsLayout.removeAllViews();

                for (String iconUrl : store.getIcon_url()) {// 根据传过来的icon地址，添加图片
                    View icon = LayoutInflater.from(context).inflate(R.layout.icons, null);
                    ImageView iconView = (ImageView) icon.findViewById(R.id.store_icon_image);

                    Picasso.with(context).load(iconUrl.toString()).placeholder(R.drawable.default_small).into(iconView);
                    viewholder.iconsLayout.addView(icon);
                }
            }
        } else {
            viewholder.iconsLayout.setVisibility(View.GONE);
        }

        // "1" shows the disabled overlay and hides the tip. Any other value, null included, shows
        // the enabled layout with the tip.
        if ("1".equals(store.getIs_disable())) {// 判断是否能够点击
            viewholder.disabledView.setVisibility(View.VISIBLE);
            viewholder.enabledLayout.setVisibility(View.GONE);
        } else {
            viewholder.enabledLayout.setVisibility(View.VISIBLE);
            viewholder.disabledView.setVisibility(View.GONE);

            viewholder.tipText.setText(store.getTip());

            // Only "0" gets the gray background; any other value, null included, gets red.
            if ("0".equals(store.getIs_can_neworder())) {
                viewholder.tipText.setBackgroundResource(R.drawable.corner_rect_gray);
            } else {
                viewholder.tipText.setBackgroundResource(R.drawable.corner_rect_red);
            }
        }

        viewholder.bookingTimeText.setText(store.getBooking_time());
        viewholder.sortNameText.setText(store.getSort_name());
        viewholder.storeNameText.setText(store.getStore_name());
        // The shipping segment is appended only when non-empty, so the text reads either limit,
        // then delivery time, or limit, delivery time, then shipping money, joined by bars.
        if (!TextUtils.isEmpty(store.getShipping_money())) {
            viewholder.shippingText.setText("起送价¥" + store.getLimit_price() + "  |  " + store.getDelivery_time() + "送达  |  " + store.getShipping_money());
        } else {
            viewholder.shippingText.setText("起送价¥" + store.getLimit_price() + "  |  " + store.getDelivery_time() + "送达");
        }

        viewholder.orderNumText.setText(store.getOrder_num());
        viewholder.distanceText.setText(store.getDistance());

        // An empty or null URL shows the default image directly rather than asking Picasso to load
        // it.
        if (!TextUtils.isEmpty(store.getPic_url())) {
            Picasso.with(context).load(store.getPic_url()).placeholder(R.drawable.default_bitmap).into(viewholder.logoImage);
        } else {
            viewholder.logoImage.setImageResource(R.drawable.default_bitmap);
        }

        // Promotions take one of three forms: none, with both promotion areas hidden; a single
        // item, always expanded with no collapse; or several, expanded or collapsed by the store's
        // isTitleLayout flag.
        if (store.getActivity() != null) {
            favourableItems = store.getActivity().getContent();// 活动项目
            viewholder.activityTitleText.setText(store.getActivity().getTitle());// 活动标题
            if (favourableItems != null) {// 当活动项目不为0时候添加项目
                // One item is always shown expanded; clearing the Store's clickable flag makes the
                // code further down remove any collapse listener from the title.
                if (favourableItems.size() == 1) {
                    ((FragStoreStoreBean.Store) stores.get(position)).setClickable(false);// 加入activity isClickable为false，无法响应onClick事件
                    viewholder.promoCollapsedLayout.setVisibility(View.GONE);
                    viewholder.promoTitleLayout.setVisibility(View.VISIBLE);// 既然折叠的不用，显示某个标题
                    viewholder.expandIcon.setVisibility(View.GONE);// 隐藏小三角
                    viewholder.promoTitleList.removeAllViews();// 清除里面的item防止复用出现BUG

                    for (FragStoreStoreBean.FavourableList favourableList : favourableItems) {
                        View itemView = LayoutInflater.from(context).inflate(R.layout.store_promo_more_item, null, false);// 填充活动项目的布局
                        ImageView activityImage = (ImageView) itemView.findViewById(R.id.image_promo_gift_1);// 图标
                        TextView itemTitle = (TextView) itemView.findViewById(R.id.text_store_promo_count);// 项目标题
                        if (!TextUtils.isEmpty(favourableList.getPic_url())) {// 添加图标
                            Picasso.with(context).load(favourableList.getPic_url()).placeholder(R.drawable.default_small).into(activityImage);
                        }
                        itemTitle.setText(favourableList.getDescription());
                        viewholder.promoTitleList.addView(itemView);
                    }

                } else if (favourableItems.size() > 1) {
                    if (((FragStoreStoreBean.Store) stores.get(position)).isTitleLayout()) {// 用item判断响应事件（在setOnClickListener)中会被改变
                        ((FragStoreStoreBean.Store) stores.get(position)).setClickable(true);// 用ClickAble来判断响应事件（title被点开后应该可以折叠）
                        // Expanded form: promoTitleList gets one store_promo_more_item per
                        // promotion, carrying its icon and description.
                        viewholder.promoCollapsedLayout.setVisibility(View.GONE);// 折叠部分不显示
                        viewholder.promoTitleLayout.setVisibility(View.VISIBLE);// 显示活动标题部分
                        viewholder.promoTitleList.removeAllViews();// 清除之前item避免复用造成Bug
                        for (FragStoreStoreBean.FavourableList favourableList : favourableItems) {// 添加活动项目，代码和之前类似
                            View itemView = LayoutInflater.from(context).inflate(R.layout.store_promo_more_item, null, false);
                            ImageView activityImage = (ImageView) itemView.findViewById(R.id.image_promo_gift_1);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.text_store_promo_count);
                            if (!TextUtils.isEmpty(favourableList.getPic_url())) {
                                Picasso.with(context).load(favourableList.getPic_url()).placeholder(R.drawable.default_small).into(activityImage);
                            }
                            itemTitle.setText(favourableList.getDescription());
                            viewholder.promoTitleList.addView(itemView);
                        }
                    } else {// 和上面代码类似，用isTitleLayout判断是否点开
                        // Collapsed form: promoExpandedList gets icon-only items from
                        // store_promo_collapsed_item, and the expand icon is shown.
                        viewholder.promoCollapsedLayout.setVisibility(View.VISIBLE);
                        viewholder.promoTitleLayout.setVisibility(View.GONE);
                        viewholder.expandIcon.setVisibility(View.VISIBLE);
                        viewholder.promoExpandedList.removeAllViews();// 去除之前item避免复用出BUG
                        for (FragStoreStoreBean.FavourableList favourableList : favourableItems) {// 添加活动图标
                            View itemView = LayoutInflater.from(context).inflate(R.layout.store_promo_collapsed_item, null, false);
                            ImageView activityImage = (ImageView) itemView.findViewById(R.id.image_promo_gift_1);
                            if (!TextUtils.isEmpty(favourableList.getPic_url())) {
                                Picasso.with(context).load(favourableList.getPic_url()).placeholder(R.drawable.default_small).into(activityImage);
                            }
                            viewholder.promoExpandedList.addView(itemView);// 添加进列表中
                        }
                    }
                    ((FragStoreStoreBean.Store) stores.get(position)).setClickable(true);

                } else {// 既无活动又无活动折叠部分隐藏
                // An empty promotion list hides both areas and leaves the Store's clickable flag
                // as earlier binds set it.
                viewholder.promoCollapsedLayout.setVisibility(View.GONE);
                viewholder.promoTitleLayout.setVisibility(View.GONE);
                }
            } else {// 既无活动又无活动折叠部分隐藏
            viewholder.promoCollapsedLayout.setVisibility(View.GONE);
            viewholder.promoTitleLayout.setVisibility(View.GONE);
            }

        } else {// 既无活动又无活动折叠部分隐藏
            viewholder.promoCollapsedLayout.setVisibility(View.GONE);
            viewholder.promoTitleLayout.setVisibility(View.GONE);
        }
        // Attached on every bind even when the collapsed area is hidden; it captures this bind's
        // position and holder, and being replaced on the next bind keeps it in step with a
        // recycled row.
        viewholder.promoCollapsedLayout.setOnClickListener(new View.OnClickListener() {// 点击折叠部分展开活动

                    @Override
                    public void onClick(View v) {

                        // Reads the store again at click time and sets isTitleLayout to true, so a
                        // later rebind of this store draws it expanded.
                        favourableItems = ((FragStoreStoreBean.Store) stores.get(position)).getActivity().getContent();
                        viewholder.promoCollapsedLayout.setVisibility(View.GONE);
                        viewholder.promoTitleLayout.setVisibility(View.VISIBLE);
                        ((FragStoreStoreBean.Store) stores.get(position)).setTitleLayout(true);// 展开后修改存下来的TitleLayout值用来给显示判断
                        viewholder.promoTitleList.removeAllViews();// 布局更新，和上面代码类似
                        for (FragStoreStoreBean.FavourableList favourableList : favourableItems) {
                            View itemView = LayoutInflater.from(context).inflate(R.layout.store_promo_more_item, null, false);
                            ImageView activityImage = (ImageView) itemView.findViewById(R.id.image_promo_gift_1);
                            TextView itemTitle = (TextView) itemView.findViewById(R.id.text_store_promo_count);
                            if (!TextUtils.isEmpty(favourableList.getPic_url())) {
                                Picasso.with(context).load(favourableList.getPic_url()).placeholder(R.drawable.default_small).into(activityImage);
                            }
                            itemTitle.setText(favourableList.getDescription());
                            viewholder.promoTitleList.addView(itemView);
                        }
                    }
                });

        // Only stores marked clickable get the collapse listener; a recycled row loses the one it had.
        if (((FragStoreStoreBean.Store) stores.get(position)).isClickable()) {// 判断item中的Clickable。看是否有项目能进行折叠
            // Collapsing mirrors expanding: the flag goes back to false and the icon-only items
            // are rebuilt in promoExpandedList.
            viewholder.promoTitleLayout.setOnClickListener(new View.OnClickListener() {// 点击标题部分进行折叠

                        @Override
                        public void onClick(View v) {

                            favourableItems = ((FragStoreStoreBean.Store) stores.get(position)).getActivity().getContent();// 提前找到内容用来创造项目
                            viewholder.promoCollapsedLayout.setVisibility(View.VISIBLE);
                            viewholder.promoTitleLayout.setVisibility(View.GONE);// 隐藏标题部分显示折叠
                            ((FragStoreStoreBean.Store) stores.get(position)).setTitleLayout(false);// 同样，点击后改变item中的值用来判断响应事件
                            viewholder.promoExpandedList.removeAllViews();// 同样，清除之前的子项目
                            for (FragStoreStoreBean.FavourableList favourableList : favourableItems) {// 和上面代码类似
                                View itemView = LayoutInflater.from(context).inflate(R.layout.store_promo_collapsed_item, null, false);
                                ImageView activityImage = (ImageView) itemView.findViewById(R.id.image_promo_gift_1);
                                if (!TextUtils.isEmpty(favourableList.getPic_url())) {
                                    Picasso.with(context).load(favourableList.getPic_url()).placeholder(R.drawable.default_small).into(activityImage);
                                }
                                viewholder.promoExpandedList.addView(itemView);

                            }
                        }
                    });
        } else {
            // Setting a null listener leaves the view clickable, so clickable is turned off as
            // well to stop the title taking taps.
            viewholder.promoTitleLayout.setOnClickListener(null);
            viewholder.promoTitleLayout.setClickable(false);
        }

        // Row taps go to the shared listener, which reads the Viewholder this row is tagged with.
        convertView.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Caches one row's child views; position is rewritten on every bind and read by the shared row
     * listener.
     */
    class Viewholder {
        int position;
        View disabledView;
        ImageView logoImage;
        TextView storeNameText;
        TextView distanceText;
        TextView shippingText;
        TextView orderNumText;
        TextView sortNameText;
        TextView tipText;
        TextView bookingTimeText;
        StarLevelView ratingView;
        LinearLayout enabledLayout;
        LinearLayout promoTitleLayout;
        LinearLayout promoCollapsedLayout;
        LinearLayout promoExpandedList;
        LinearLayout promoTitleList;
        TextView activityTitleText;
        LinearLayout iconsLayout;
        ImageView expandIcon;
    }

}
