/*
 * Fills the three view fields of an ActivityBtnsAdapter.ViewHolder by finding each view in the
 * source through the ButterKnife finder and casting it to the field's type, and reset sets the
 * same three fields back to null.
 */
package com.dorrilor.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ActivityBtnsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityBtnsAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted field name is only descriptive text, used in the finder's error when the view is
    // missing.
    view = finder.findRequiredView(source, 2131231359, "field 'activityBtnIv'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, 2131231360, "field 'activityBtnTitle'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, 2131231358, "field 'activityBtnRootLl'");
    target.rootLayout = (LinearLayout) view;
  }

  public static void reset(ActivityBtnsAdapter.ViewHolder target) {
    target.icon = null;
    target.title = null;
    target.rootLayout = null;
  }
}
