// Stand-in for the pull-to-refresh widget base.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the real refreshable view (children from a layout go into it). setRefreshing() fires
 * onPullDownToRefresh, pullUp() (in place of the gesture) fires onPullUpToRefresh when the mode allows
 * it, onRefreshComplete() ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    private static final ILoadingLayout LOADING_LAYOUT = new ILoadingLayout() {
        public void setLoadingDrawable(Drawable drawable) {
        }

        public void setPullLabel(CharSequence label) {
        }

        public void setReleaseLabel(CharSequence label) {
        }

        public void setTextTypeface(Typeface tf) {
        }
    };

    private final T refreshableView;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private Mode mode = Mode.PULL_FROM_START;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Casts without checking, so a refreshable view that is not a ViewGroup throws
     * ClassCastException, where the library throws UnsupportedOperationException.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    protected void addEmptyView(View view) {
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> l) {
        listener = l;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Fires onPullDownToRefresh on each call, even mid-refresh; the library does nothing while
     * already refreshing.
     */
    public final void setRefreshing() {
        refreshing = true;
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    /** The user's pull from the end of the list; only the BOTH mode lets it through. */
    public final void pullUp() {
        if (mode == Mode.BOTH && listener != null) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return LOADING_LAYOUT;
    }

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
