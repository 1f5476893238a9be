/*
 * Binds a list of order beans to list rows, each showing store name, price, status, up to four
 * product pictures and an action button. The list passed to setItems is kept as is, so clear()
 * empties the caller's list too. getView stores the row's current position in its ViewHolder and
 * tags both the row view and the action button with that holder. One shared click listener reads
 * the holder back to find the order. The listener passed in gets code 1 for an action-button tap
 * and code 2 for any other tagged view, along with the order.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrilor.android.bean.FragOrderBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener2;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.utill.StringUtill;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setItems is called; setItems replaces it with the
     * given list itself rather than a copy.
     */
    List items = new ArrayList<FragOrderBean.Order>();
    private View.OnClickListener clickListener;

    public FragOrderAdapter(Context context, final MyOnItemClickListener2 listener) {
        this.context = context;
        // Created once and shared by every row; it works only on views whose tag is a ViewHolder,
        // which getView sets for both the row and the action button.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                // Position is read at click time, so a recycled row reports the order it is bound
                // to now, not the one it was inflated for.
                int position = viewHolder.position;
                if (v.getId() == R.id.text_order_action_button) {
                    listener.onItemClick(1, items.get(position));
                } else {
                    listener.onItemClick(2, items.get(position));
                }
            }
        };
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps a reference to the given list; later changes to that list show only after another
     * notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FragOrderBean.Order order = (FragOrderBean.Order) items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A row is inflated only when the list offers no recycled view; otherwise the holder's
            // cached views are reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.frag_order_item, null, false);
            viewHolder.storeNameText = (TextView) convertView.findViewById(R.id.text_order_store_name);
            viewHolder.timeDiffText = (TextView) convertView.findViewById(R.id.text_order_time_diff);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.text_order_price);
            viewHolder.refundStatusText = (TextView) convertView.findViewById(R.id.text_order_refund_status);
            viewHolder.orderStatusText = (TextView) convertView.findViewById(R.id.text_order_status);

            viewHolder.singleImageLayout = convertView.findViewById(R.id.layout_order_single_image);
            viewHolder.multiImageLayout = convertView.findViewById(R.id.layout_order_multi_image);
            viewHolder.multiImage1 = (ImageView) convertView.findViewById(R.id.image_order_1);
            viewHolder.multiImage2 = (ImageView) convertView.findViewById(R.id.image_order_2);
            viewHolder.multiImage3 = (ImageView) convertView.findViewById(R.id.image_order_3);
            viewHolder.multiImage4 = (ImageView) convertView.findViewById(R.id.image_order_4);
            viewHolder.singleImage = (ImageView) convertView.findViewById(R.id.image_order_logo);
            viewHolder.orderTitleText = (TextView) convertView.findViewById(R.id.text_order_title);
            viewHolder.actionButtonText = (TextView) convertView.findViewById(R.id.text_order_action_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.position = position;
        // getPic_url must not return null, since toString and size are called on it. Entries
        // StringUtill.isEmpty rejects are dropped, so the branch below counts only usable URLs:
        // three entries with one blank give two pictures and the multi-image layout.
        List<String> pics = order.getPic_url();
        Constant.logInfo("FragOrderAdapter", "pics", pics.toString());
        List<String> shownPics = new ArrayList<String>();
        for (int i = 0; i < pics.size(); i++) {
            if (!StringUtill.isEmpty(pics.get(i))) {
                shownPics.add(pics.get(i));
            }
        }
        Constant.logInfo("FragOrderAdapter", "picss", shownPics.toString());
        // Every bind first resets all image views, because a recycled row may still show the
        // layout of its earlier order.
        viewHolder.singleImageLayout.setVisibility(View.GONE);
        viewHolder.multiImageLayout.setVisibility(View.GONE);
        viewHolder.singleImage.setVisibility(View.VISIBLE);
        viewHolder.multiImage1.setVisibility(View.INVISIBLE);
        viewHolder.multiImage2.setVisibility(View.INVISIBLE);
        viewHolder.multiImage3.setVisibility(View.INVISIBLE);
        viewHolder.multiImage4.setVisibility(View.INVISIBLE);
        // With no pictures, the single layout and the title are still shown with the default
        // image; a load still pending for the row's earlier order is cancelled.
        if (shownPics.size() == 0) {
            viewHolder.singleImageLayout.setVisibility(View.VISIBLE);
            Picasso.with(context).cancelRequest(viewHolder.singleImage);
            viewHolder.singleImage.setImageResource(R.drawable.default_bitmap);
            viewHolder.orderTitleText.setText(order.getOrder_title());
        }else if (shownPics.size() == 1) {
            viewHolder.singleImageLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(shownPics.get(0))) {
                Picasso.with(context).load(shownPics.get(0)).placeholder(R.drawable.default_bitmap).into(viewHolder.singleImage);
            } else {
                viewHolder.singleImage.setImageResource(R.drawable.default_bitmap);
            }
            viewHolder.orderTitleText.setText(order.getOrder_title());
        } else if (shownPics.size() > 1) {
            viewHolder.multiImageLayout.setVisibility(View.VISIBLE);
            ImageView[] imageViews = { viewHolder.multiImage1, viewHolder.multiImage2, viewHolder.multiImage3, viewHolder.multiImage4 };

            for (int n = 0; n < imageViews.length; n++) {
                if (n < shownPics.size()) {
                    imageViews[n].setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(shownPics.get(n))) {
                        Picasso.with(context).load(shownPics.get(n)).placeholder(R.drawable.default_bitmap).into(imageViews[n]);
                    } else {
                        imageViews[n].setImageResource(R.drawable.default_bitmap);
                    }

                }
            }
        }
        // The three known button types all show the server's title; any other type, null included,
        // shows a fixed label instead.
        if ("goto_pay".equals(order.getAction_btn_type())) {
            viewHolder.actionButtonText.setText(order.getAction_btn_title());
        }else if ("buy_again".equals(order.getAction_btn_type())) {
            viewHolder.actionButtonText.setText(order.getAction_btn_title());
        }else if ("confirm_received".equals(order.getAction_btn_type())) {
            viewHolder.actionButtonText.setText(order.getAction_btn_title());
        }else {
            viewHolder.actionButtonText.setText("再次购买");
        }
        // Tagging the button with the holder lets the shared listener find the position and tell
        // the button apart by its id.
        viewHolder.actionButtonText.setTag(viewHolder);
        viewHolder.actionButtonText.setOnClickListener(clickListener);

        viewHolder.storeNameText.setText(order.getStore_name());
        // Price and time difference are shown as given, with a fixed prefix before the price and
        // parentheses around the time.
        viewHolder.priceText.setText("实付款: ¥" + order.getDiscount_money());
        viewHolder.refundStatusText.setText(order.getRefund_status_text());
        viewHolder.timeDiffText.setText("(" + order.getTimediff() + ")");
        viewHolder.orderStatusText.setText(order.getOrder_status());
        // Row taps go to the same listener and, having a different id from the button, are
        // reported with code 2.
        convertView.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Caches one row's child views; position is rewritten on every bind and is what the click
     * listener uses.
     */
    class ViewHolder {
        int position = 0;
        TextView storeNameText;
        TextView timeDiffText;
        TextView priceText;
        TextView refundStatusText;
        TextView orderStatusText;

        View singleImageLayout;
        View multiImageLayout;

        ImageView multiImage1;
        ImageView multiImage2;
        ImageView multiImage3;
        ImageView multiImage4;
        ImageView singleImage;
        TextView orderTitleText;
        TextView actionButtonText;

    }

}
