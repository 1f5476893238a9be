/*
 * Binds the history text and its row container to SearchProductHistoryAdapter.ViewHolder through
 * findRequiredView, which fails with the quoted field name if a view is missing. reset clears both
 * fields back to null.
 */
package com.dorrilor.android.mdshc.search;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Injector for SearchProductHistoryAdapter$ViewHolder
public class SearchProductHistoryAdapter$ViewHolder$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, SearchProductHistoryAdapter.ViewHolder target, Object source)
    {
        target.historyTv = (TextView) finder.findRequiredView(source, 2131230986, "field 'historyTv'");
        target.historyLl = (LinearLayout) finder.findRequiredView(source, 2131231372, "field 'historyLl'");
    }

    public static void reset(SearchProductHistoryAdapter.ViewHolder target)
    {
        target.historyTv = null;
        target.historyLl = null;
    }
}
