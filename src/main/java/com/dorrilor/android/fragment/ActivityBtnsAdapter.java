/*
 * Supplies rows for a list of activity buttons, each showing a picture and a title and opening a
 * link in InnerWebViewAct when tapped. Data enters only through clear and addItems, and both
 * notify the list. getView reuses recycled rows through a ViewHolder kept in the view tag, then
 * always rebinds them through bindView.
 */
package com.dorrilor.android.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityBtnsAdapter extends BaseAdapter {



    private LayoutInflater inflater;


    /**
     * Backing data for getCount, getItem and getView. It starts empty, so the list shows nothing
     * until addItems is called.
     */
    private List<FragStoreStoreBean.ActivityBtnBean> items = new ArrayList<>();

    public ActivityBtnsAdapter(Context context) {

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    Context context;

    /**
     * Runs for fresh and recycled rows alike, so the image request and the click listener are
     * replaced every time. The listener captures this position's bean, so a tap opens that bean's
     * link.
     */
    private void bindView(ViewHolder holder, int position) {

        final FragStoreStoreBean.ActivityBtnBean bean = getBean(position);

        if (!TextUtils.isEmpty(bean.getPic_url())) {
            Picasso.with(context).load(bean.getPic_url()).placeholder(R.drawable.placeholder_special).into(holder.icon);
        } else {
            // No picture url: fall back to the bundled default image
            Picasso.with(context).load(R.drawable.activity_store_img_page1_activitybtn_cnpizza_selector).placeholder(R.drawable.placeholder_special).into(holder.icon);
        }

        holder.title.setText(bean.getTitle());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InnerWebViewAct.start(context, bean.getLink(), "");
            }
        });
    }

    public FragStoreStoreBean.ActivityBtnBean getBean(int position) {

        return items.get(position);
    }

    public void clear() {

        items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the current items rather than replacing them, so callers call clear first to show
     * a new set.
     */
    public void addItems(List<FragStoreStoreBean.ActivityBtnBean> activity_btn) {


        items.addAll(activity_btn);
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;

        // A new row is inflated with attachToRoot false, so parent only supplies layout params.
        // The holder is stored in the tag so reused rows skip the view lookups.
        if (convertView == null) {

            convertView = inflater
                    .inflate(R.layout.adapter_activity_btn, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        bindView(holder, position);

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        LinearLayout rootLayout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
