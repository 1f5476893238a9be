/*
 * Binds the six views of a product grid cell to the fields of ProductDetailsAdapter.ViewHolder by
 * looking each one up by resource id through a ButterKnife Finder, and can clear those fields
 * again.
 */
package com.dorrilor.android.adaper;

import butterknife.ButterKnife;

import com.dorrilor.android.R;

public class ProductDetailsAdapter$ViewHolder$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, so a layout missing any of these ids fails here,
     * with the quoted field name in the error, instead of leaving a null field. The view found is
     * then cast to the field's widget type.
     */
    public static void inject(ButterKnife.Finder finder, ProductDetailsAdapter.ViewHolder target, Object source) {
        target.productImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.product_iv, "field 'product_iv'");
        target.plusView = (android.widget.TextView) finder.findRequiredView(source, R.id.product_details_plus, "field 'product_details_plus'");
        target.titleView = (android.widget.TextView) finder.findRequiredView(source, R.id.product_title_tv, "field 'product_title_tv'");
        target.priceView = (android.widget.TextView) finder.findRequiredView(source, R.id.product_price_tv, "field 'product_price_tv'");
        target.originalPriceView = (android.widget.TextView) finder.findRequiredView(source, R.id.product_original_price_tv, "field 'product_original_price_tv'");
        target.productLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.productLl, "field 'productLl'");
    }

    /**
     * Nulls every bound field so the holder drops its view references; inject has to run again
     * before the holder is used.
     */
    public static void reset(ProductDetailsAdapter.ViewHolder target) {
        target.productImage = null;
        target.plusView = null;
        target.titleView = null;
        target.priceView = null;
        target.originalPriceView = null;
        target.productLayout = null;
    }
}
