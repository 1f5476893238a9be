/*
 * A compound view for one hot product. The constructor inflates its layout into itself, binds the
 * children with ButterKnife and sizes the card to a third of the screen width. bindProduct fills
 * the texts and images and stores the product as the view's tag. onClick reads that tag back and
 * sends a card tap or a cart tap as an in-app local broadcast carrying the product.
 */
package com.dorrilor.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.squareup.picasso.Picasso;

public class StoreHotProductView extends RelativeLayout implements View.OnClickListener {
    LinearLayout hotProductLayout;
    ImageView hotProductImage;
    ImageView hotProductIcon;
    TextView hotProductName;
    TextView hotProductNowPrice;
    TextView hotProductOldPrice;
    LinearLayout shopCarIcon;

    public StoreHotProductView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout's children directly to this view, which
        // ButterKnife then searches.
        inflater.inflate(R.layout.layout_store_hot_product, this);
        // Must follow inflation, since the bound views do not exist before it.
        ButterKnife.inject(this,this);
        setOnClickListener(this);
        hotProductLayout.setOnClickListener(this);
        shopCarIcon.setOnClickListener(this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hotProductLayout.getLayoutParams();
        // Integer division: a 1080 px wide screen gives each card 360 px. The cast above requires
        // hotProductLayout to sit in a LinearLayout.
        layoutParams.width = width / 3;
        hotProductLayout.setLayoutParams(layoutParams);
    }

    public void bindProduct(FragStoreStoreBean.HotProduct product) {
        // A null URL skips the load and leaves the image as it was.
        if (product.getPic_url() != null) {
            Picasso.with(getContext()).load(product.getPic_url()).placeholder(R.drawable.ic_store_progress_view_is_seprator).into(hotProductImage);
        }

        if (product.getIcon_url() != null) {
            Picasso.with(getContext()).load(product.getIcon_url()).placeholder(R.drawable.ic_store_progress_view_is_seprator).into(hotProductIcon);
        }

        hotProductName.setText(product.getTitle());
        hotProductNowPrice.setText(product.getNow_price());
        hotProductOldPrice.setText(product.getOld_price());

        // setFlags replaces every paint flag with these two, drawing the old price struck through.
        hotProductOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The tag is the only link from the view to its product, so clicks before the first bind
        // find null and send nothing.
        setTag(product);
    }


    @Override
    public void onClick(View v) {
        FragStoreStoreBean.HotProduct product = (FragStoreStoreBean.HotProduct) getTag();
        // Separate actions tell opening the product apart from adding it to the cart; a click on a
        // view with any other id sends nothing.
        if (product != null && v.getId() == R.id.hot_product_ll) {
            Intent intent = new Intent();
            intent.setAction("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT");
            intent.putExtra("hot_product", product);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }else if (product != null && v.getId() == R.id.shop_car_iv){
            Intent intent = new Intent();
            intent.setAction("com.dorrilor.android.ACTION_HOME_HOT_PRODUCT_CAR");
            intent.putExtra("hot_product", product);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

}
