/*
 * Lets the first child be dragged past the scroll limits and then eases it back. While the outer
 * view sits at either end, each move shifts the child's own scroll offset by 40% of the finger
 * travel. On release, flipHandler shrinks that offset by decayFactor every 3 ms until it is zero.
 * fling does nothing, so released content does not keep moving. lastX is seeded by
 * onInterceptTouchEvent on ACTION_DOWN, and the settling flag stops the easing loop once a new
 * drag begins.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class FlipHorizontalScrollView extends HorizontalScrollView {

    View scrollChild;
    /**
     * True only while a release-driven settle runs; a new move clears it, and the handler's next
     * message then stops without posting again.
     */
    boolean settling = false;
    // Eases the child's overscroll back to zero in small steps
    Handler flipHandler = new Handler() {
        // Each message re-reads the child's offset, scales it and posts itself again after 3 ms.
        // Example: 100 becomes 90, 81, then 72 after the int cast; a value within 2 of zero snaps
        // to 0, and the next message then stops.
        public void handleMessage(android.os.Message msg) {
            scrollOffset = scrollChild.getScrollX();
            if (scrollOffset != 0 && settling) {
                scrollOffset *= decayFactor;
                if (Math.abs(scrollOffset) <= 2) {
                    scrollOffset = 0;
                }
                scrollChild.scrollTo((int) scrollOffset, 0);
                sendEmptyMessageDelayed(0, 3);
            }
        };
    };
    private float lastX = 0;
    float decayFactor = 0.9f;
    float scrollOffset = 0;

    @Override
    public void fling(int velocityX) {
        // DO NOTHING
    }

    public FlipHorizontalScrollView(Context context) {
        super(context);
    }


    public FlipHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public FlipHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            scrollChild = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollChild != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }


    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float currX = ev.getX();
                // Positive when the finger moves left: lastX 300 and currX 290 give 10, which
                // shifts the child by 4.
                int deltaX = (int) (lastX - currX);
                lastX = currX;
                if (isAtEdge()) {
                    int scrollX = scrollChild.getScrollX();
                    if (scrollX < 280 && scrollX > -280) {
                        scrollChild.scrollBy((int) (deltaX * 0.4f), 0);
                        settling = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrollChild.getScrollX() != 0) {
                    settling = true;
                    startSettle();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Both ends count: a 1500 px child in a 1000 px view gives maxX 500, so an outer scroll of 0
     * or 500 lets the child overscroll.
     */
    private boolean isAtEdge() {
        int maxX = scrollChild.getMeasuredWidth() - getWidth();
        int currentX = getScrollX();

        return currentX == 0 || currentX == maxX;
    }


    private void startSettle() {
        this.flipHandler.sendEmptyMessage(0);
    }


}
