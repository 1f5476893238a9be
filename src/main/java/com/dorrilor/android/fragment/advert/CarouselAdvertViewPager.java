/*
 * A ViewPager that animates every single-argument page change and jumps to page 1 whenever an
 * adapter is set. With more than three pages, it pauses the owner's auto-scroll Handler while a
 * finger is down and restarts it on release. The public touching and autoScrolling flags are also
 * read and written by that Handler's owner.
 */
package com.dorrilor.android.fragment.advert;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CarouselAdvertViewPager extends ViewPager {

    private Handler scrollHandler;
    public boolean touching;
    public boolean autoScrolling;

    public CarouselAdvertViewPager(Context context) {
        super(context);
    }


    public CarouselAdvertViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滑动指定位置
     */
    @Override
    public void setCurrentItem(int position) {
        // Every setCurrentItem(int) call, including the one in setAdapter, scrolls smoothly.
        super.setCurrentItem(position, true);
    }

    /**
     * Touch handling uses the handler, so this is the entry point rather than setAdapter alone.
     */
    public void attach(Handler scrollHandler, PagerAdapter adapter) {
        this.scrollHandler = scrollHandler;
        setAdapter(adapter);
    }
    /**
     * 设置适配器后跳到第 1 页
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Page 1 is the first real page when the adapter adds a copy at each end; ViewPager clamps
        // it to page 0 for a single page.
        setCurrentItem(1);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With one copy at each end, more than three pages means at least two images; smaller
        // adapters leave auto-scroll untouched.
        if (getAdapter().getCount() > 3) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Cancels pending advances on press so the page does not move under the finger.
                autoScrolling = false;
                touching = true;
                scrollHandler.removeCallbacksAndMessages(null);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                autoScrolling = true;
                touching = false;
                scrollHandler.removeCallbacksAndMessages(null);
                // Restart through message 1, so the next advance comes 2 s after release or after
                // a parent took the gesture over.
                scrollHandler.sendEmptyMessage(1);
            }
        }
        // The event is always passed on, so swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }

}
