/*
 * Lists the dishes in the cart as rows with a title, a price, a quantity and add and reduce
 * buttons. Each row's quantity is asked from an OnGetCountInterface callback by product id, so the
 * adapter keeps no quantity of its own. Add and reduce taps hand the row's bean to the listener
 * set for them, and a listener that is left unset is skipped. setItems swaps in a new backing list
 * and redraws.
 */
package com.dorrilor.android.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragChooseDishDishBean;

import java.util.ArrayList;
import java.util.List;

public class FragChooseDishCarAdapter extends BaseAdapter {
  private Context context;
  private OnGetCountInterface countInterface;
  /**
   * Raw list: getView casts each element to FragChooseDishDishBean, so it must hold only those.
   */
  private List cartItems;
  OnAddClickListener addListener;
  OnReduceClickListener reduceListener;

  public FragChooseDishCarAdapter(Context context) {
    this.context = context;
    cartItems = new ArrayList();
  }

  public void setOnAddClickListener(OnAddClickListener addListener) {
    this.addListener = addListener;
  }

  public void setOnGetCountInterface(OnGetCountInterface countInterface) {
    this.countInterface = countInterface;
  }

  public void setOnReduceClickListener(OnReduceClickListener reduceListener) {
    this.reduceListener = reduceListener;
  }

  /**
   * Kept by reference, not copied, so later changes the caller makes to this list show after the
   * next redraw.
   */
  public void setItems(List items) {
    cartItems = items;
    notifyDataSetChanged();
  }

  public int getCount() {
    return cartItems.size();
  }

  public Object getItem(int position) {
    return cartItems.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    final Viewholder holder;
    // Stays 0 when no count callback is set, which hides the reduce button and the count.
    int count = 0;
    final FragChooseDishDishBean bean = (FragChooseDishDishBean) cartItems.get(position);
    // A recycled row reuses the holder stored in its tag, which saves inflating the layout and
    // looking up the views again.
    if (convertView == null) {
      holder = new Viewholder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_dishcar, null, false);
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
      holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
      holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
      holder.reduceView = (TextView) convertView.findViewById(R.id.tv_reduce);
      holder.addView = (TextView) convertView.findViewById(R.id.tv_car_add);
      holder.addView.setTag(holder);
      holder.reduceView.setTag(holder);
      convertView.setTag(holder);
    } else {
      holder = (Viewholder) convertView.getTag();
    }
    holder.position = position;
    if (countInterface != null) {
      count = countInterface.getProductCount(bean.getProduct_id());
    }
    // A count of 0 or less uses INVISIBLE rather than GONE, so the hidden views still take up
    // their space in the row.
    if (count > 0) {
      holder.reduceView.setVisibility(View.VISIBLE);
      holder.countView.setVisibility(View.VISIBLE);
    } else {
      holder.reduceView.setVisibility(View.INVISIBLE);
      holder.countView.setVisibility(View.INVISIBLE);
    }
    holder.titleView.setText(bean.getTitle());
    holder.priceView.setText("\u00a5" + bean.getPrice());
    // New listeners are made on every bind so each one captures this row's bean; otherwise a
    // recycled view would report the dish it showed before.
    holder.reduceView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (reduceListener != null) {
          reduceListener.onReduce(bean);
        }

      }
    });

    holder.addView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (addListener != null) {
          addListener.onAdd(bean);
        }
      }
    });
    // Appending "" turns the int into text, because setText(int) would treat the number as a
    // string resource id.
    holder.countView.setText(count + "");
    return convertView;
  }

  class Viewholder {
    TextView titleView;
    TextView countView;
    TextView priceView;
    TextView reduceView;
    TextView addView;
    int position;
  }

  public interface OnReduceClickListener {
    public void onReduce(FragChooseDishDishBean bean);
  }

  public interface OnAddClickListener {
    public void onAdd(FragChooseDishDishBean bean);
  }

  /**
   * Returns the current cart quantity for a product id; getView's visibility rules depend on it.
   */
  public interface OnGetCountInterface {
    public int getProductCount(String product_id);
  }
}
