/*
 * Binds StoreHotProductView's package-visible fields to views found in an inflated layout, and
 * clears them again. inject casts each found view to its field's type, so the layout must hold all
 * seven ids with matching widget types. reset sets every field back to null.
 */
package com.dorrilor.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorrilor.android.R;

public class StoreHotProductView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StoreHotProductView target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from source.
    view = (View) finder.findRequiredView(source, R.id.hot_product_ll, "field 'hotProductLl'");
    target.hotProductLayout = (LinearLayout) view;
    view = (View) finder.findRequiredView(source, R.id.hot_product_iv, "field 'hotProductIv'");
    target.hotProductImage = (ImageView) view;
    view = (View) finder.findRequiredView(source, R.id.hot_product_icon_iv, "field 'hotProductIconIv'");
    target.hotProductIcon = (ImageView) view;
    view = (View) finder.findRequiredView(source, R.id.hot_product_name_tv, "field 'hotProductNameTv'");
    target.hotProductName = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.hot_product_now_price_tv, "field 'hotProductNowPriceTv'");
    target.hotProductNowPrice = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.hot_product_old_price_tv, "field 'hotProductOldPriceTv'");
    target.hotProductOldPrice = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.shop_car_iv, "field 'shopCarIv'");
    target.shopCarIcon = (LinearLayout) view;
  }

  /**
   * After reset, any use of these fields fails until inject runs again.
   */
  public static void reset(StoreHotProductView target) {
    target.hotProductLayout = null;
    target.hotProductImage = null;
    target.hotProductIcon = null;
    target.hotProductName = null;
    target.hotProductNowPrice = null;
    target.hotProductOldPrice = null;
    target.shopCarIcon = null;
  }
}
