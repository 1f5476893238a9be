/*
 * Pages through a fixed list of guide views supplied by the caller and leaves the guide for
 * MainActivity from chosen pages. instantiateItem adds the page view to the pager and returns that
 * same view, so isViewFromObject can compare by identity, and destroyItem removes it again.
 * Tapping the last page's image, or the buttons looked up for pages 1 and 2, starts MainActivity
 * and finishes the hosting activity.
 */
package com.dorrilor.android.adaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.R;

import java.util.List;

public class GuideViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    private Activity activity;

    public GuideViewPagerAdapter(List<View> pageViews, Activity activity) {
        this.pageViews = pageViews;
        this.activity = activity;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(pageViews.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return pageViews != null ? pageViews.size() : 0;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(pageViews.get(position), 0);
        if (position == pageViews.size() - 1) {
            // The lookup runs on the pager, not on the page, so it finds the first matching view
            // among the pages already added.
            view.findViewById(R.id.image_guide3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startMainActivity();
                }
            });
        }
        // The image and buttons must exist on these pages, or the call on the lookup result throws a
        // NullPointerException.
        if (position == 1) {
            view.findViewById(R.id.go_main_activity1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startMainActivity();
                }
            });
        }
        if (position == 2) {
            view.findViewById(R.id.go_main_activity3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){
                    startMainActivity();
                }
            });
        }
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returns no adapter state; restoreState is likewise empty.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Finishing the guide after starting MainActivity removes it from the back stack, so Back does
     * not return to it.
     */
    final void startMainActivity() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        activity.startActivity(mainIntent);
        activity.finish();
    }
}
