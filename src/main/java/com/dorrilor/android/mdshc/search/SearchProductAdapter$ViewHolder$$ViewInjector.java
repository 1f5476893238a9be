/*
 * Binds the views of one search result row to the SearchProductAdapter.ViewHolder fields and
 * releases them again; ButterKnife.inject in the holder's constructor resolves to inject here.
 * Each lookup uses findRequiredView, which fails with the quoted field description if that id is
 * missing from the row layout. reset sets every bound field back to null.
 */
package com.dorrilor.android.mdshc.search;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Injector for SearchProductAdapter$ViewHolder
public class SearchProductAdapter$ViewHolder$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, SearchProductAdapter.ViewHolder target, Object source)
    {
        target.storeStatusTv = (TextView) finder.findRequiredView(source, 2131231368, "field 'storeStatusTv'");
        target.productPriceTv = (TextView) finder.findRequiredView(source, 2131231366, "field 'productPriceTv'");
        target.productNameTv = (TextView) finder.findRequiredView(source, 2131231369, "field 'productNameTv'");
        target.storeNameTv = (TextView) finder.findRequiredView(source, 2131231370, "field 'storeNameTv'");
        target.dividerView = finder.findRequiredView(source, 2131231371, "field 'dividerV'");
        target.productLayout = (LinearLayout) finder.findRequiredView(source, 2131231363, "field 'productLl'");
    }

    public static void reset(SearchProductAdapter.ViewHolder target)
    {
        target.storeStatusTv = null;
        target.productPriceTv = null;
        target.productNameTv = null;
        target.storeNameTv = null;
        target.dividerView = null;
        target.productLayout = null;
    }
}
