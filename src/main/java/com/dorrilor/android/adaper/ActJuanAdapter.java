/*
 * Binds a list of ActJuanBean.Data rows into act_my_juan_item views, each showing the value, an
 * expiry line and a status label. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag and restyles each row by its is_useful flag. One shared click listener reports the
 * click to NBSEventTrace and hands the current item to the MyOnItemClickListener. setData and
 * clear change the backing list and then refresh the view.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.dorrilor.android.bean.ActJuanBean;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.mdshc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows ActJuanBean.Data rows in act_my_juan_item. A click on a row passes the list item at its
 * holder's position to the listener.
 */
public class ActJuanAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Raw list, empty until setData; must be non-null, since getCount calls size() on it.
     */
    private List list;
    /**
     * A single listener serves every row; it finds the row's item through the tag, not through a
     * captured position.
     */
    private View.OnClickListener onClickListener;
    private ViewHolder holder;

    public ActJuanAdapter(Context context, final MyOnItemClickListener myOnItemClickListener)
    {
        super();
        this.context = context;
        this.list = new ArrayList();
        onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                // The row's tag is its ViewHolder, which carries the position it was last bound to.
                myOnItemClickListener.onItemClick(list.get(((ViewHolder) v.getTag()).position));
            }
        };
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes show on
     * the next notify.
     */
    public void setData(List list)
    {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    /**
     * Empties the list in place, which also empties a list the caller passed to setData.
     */
    public void clear()
    {
        list.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every element must be an ActJuanBean.Data; any other type fails this cast with a
        // ClassCastException.
        ActJuanBean.Data bean = (ActJuanBean.Data) list.get(position);
        holder = new ViewHolder();

        if (convertView == null)
        {
            // Passing a null root means the layout's own root LayoutParams are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_my_juan_item, null, false);
            holder.money = (TextView) convertView.findViewById(R.id.act_my_juan_item_money);
            holder.time = (TextView) convertView.findViewById(R.id.act_my_juan_item_time);
            holder.status = (TextView) convertView.findViewById(R.id.act_my_juan_item_status);
            holder.rmbTv = (TextView) convertView.findViewById(R.id.act_my_juan_item_rmb);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rewritten on each bind, so a recycled row that moves from position 7 to position 2
        // reports item 2 when clicked.
        holder.position = position;
        convertView.setOnClickListener(onClickListener);
        holder.money.setText(bean.getValue());
        // Adds a fixed label in front of the expiry time.
        holder.time.setText("有效期至  " + bean.getExpire_time());
        // Only the exact string "0" picks the black3 colours with the enabled-edge background; any
        // other value, including null, falls through to red3.
        if ("0".equals(bean.getIs_useful()))
        {
            holder.status.setText(bean.getInfo());
            holder.status.setTextColor(context.getResources().getColor(R.color.black3));
            holder.rmbTv.setTextColor(context.getResources().getColor(R.color.black3));
            holder.money.setTextColor(context.getResources().getColor(R.color.black3));
            holder.status.setBackgroundResource(R.drawable.bg_round_egde_enable);
        } else
        {
            holder.status.setText(bean.getInfo());
            holder.status.setTextColor(context.getResources().getColor(R.color.red3));
            holder.rmbTv.setTextColor(context.getResources().getColor(R.color.red3));
            holder.money.setTextColor(context.getResources().getColor(R.color.red3));
            holder.status.setBackgroundResource(R.drawable.bg_round_egde_red);
        }
        return convertView;
    }

    class ViewHolder
    {
        TextView money;
        TextView rmbTv;
        TextView time;
        TextView status;
        int position;
    }
}
