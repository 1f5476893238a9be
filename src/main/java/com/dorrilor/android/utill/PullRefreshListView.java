/*
 * A ListView with a pull-down-to-refresh header and a load-more footer, both shown or hidden by
 * changing their top padding. Touches that begin with the header row on screen move state between
 * idle, pull-down and release-to-refresh, with the header following half the finger travel;
 * letting go past the threshold enters refreshing and calls onRefresh. Loading more starts from a
 * footer click or when scrolling stops on the last row, and calls onLoadMore. Either way the list
 * stays busy until the caller calls onLoadComplete, and setHasMore decides whether the footer and
 * loading more are available. A Scroller animates the header padding, which computeScroll applies
 * frame by frame.
 */
package com.dorrilor.android.utill;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dorrilor.android.R;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Length in ms of the animated header open and close in updateHeader.
     */
    private static final int scrollDuration = 400;
    /**
     * Header states held in state; loading more uses the same field, so a refresh and a load of
     * more cannot run together.
     */
    private static final int stateReleaseToRefresh = 0;
    private static final int statePullDown = 1;
    private static final int stateRefreshing = 2;
    private final int stateIdle = 3;
    private final int stateFinished = 4;
    private final int stateLoadingMore = 5;
    private final int stateSpare = stateRefreshing;
    private boolean autoLoadEnabled = true;
    private LinearLayout headerView;
    private TextView headerTitle;
    private TextView headerTime;
    private ImageView arrowImage;
    private ProgressBar headerProgress;
    private boolean readyToRefresh;
    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;
    /**
     * Measured header height; its negative is the hidden top padding, and half the pull distance
     * must reach it to arm a refresh.
     */
    private int headerHeight;
    private int state = stateIdle;
    /**
     * Adapter position of the first visible row, updated by onScroll; 0 means the header row is on
     * screen, which a pull needs.
     */
    private int firstVisible;
    private PullRefreshListener listener;
    private boolean pulling;
    private int startY;
    private boolean pullEnabled;
    private RelativeLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private int footerHeight;
    private boolean hasMore;
    private Scroller scroller;


    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.setCacheColorHint(Color.TRANSPARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        initHeaderView(inflater);
        initFooterView(inflater);
    }

    /**
     * Measures a view before layout so its height can be read. A positive layout height is used
     * exactly; otherwise the height is unspecified, so the view reports its natural height, which
     * feeds headerHeight and footerHeight.
     */
    private void measureView(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int height;
        if (lpHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        v.measure(width, height);
    }

    /**
     * Sets the header's arrow, spinner and texts for the current state. Only refreshing and idle
     * move the header, to top padding 0 and to minus headerHeight. With animate the Scroller runs
     * from the current padding to that target over scrollDuration; otherwise the padding is set at
     * once. The pull states leave padding to onTouchEvent. Example: headerHeight 120 and padding
     * -40 on going idle gives a scroll from -40 by -80.
     */
    private void updateHeader(boolean animate) {
        int start = 0;
        int end = 0;
        boolean scroll = false;
        switch (state) {
            case stateReleaseToRefresh:
                arrowImage.setVisibility(VISIBLE);
                headerProgress.setVisibility(GONE);
                headerTitle.setVisibility(VISIBLE);
                headerTime.setVisibility(VISIBLE);
                // arrow_down
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.arrow_down);
                headerTitle.setText(R.string.refresh_release_to_refresh);
                break;
            case statePullDown:
                headerProgress.setVisibility(GONE);

                headerTitle.setVisibility(VISIBLE);
                headerTime.setVisibility(VISIBLE);

                arrowImage.clearAnimation();
                arrowImage.setVisibility(VISIBLE);
                // Back from release-to-refresh, the pull arrow shows again, as when coming from idle.
                if (readyToRefresh) {
                    readyToRefresh = false;
                    arrowImage.clearAnimation();
                    arrowImage.setImageResource(R.drawable.arrow_up);
                }
                headerTitle.setText(R.string.refresh_pull_down);
                break;

            case stateRefreshing:
                start = 0;
                end = 0;
                if (animate) {
                    start = headerView.getPaddingTop();
                    end = 0;
                    scroll = true;
                } else {
                    headerView.setPadding(0, 0, 0, 0);
                }
                headerProgress.setVisibility(VISIBLE);

                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                headerTitle.setText(R.string.refresh_refreshing);
                headerTime.setVisibility(VISIBLE);
                break;

            case stateIdle:
            default:
                if (animate) {
                    start = headerView.getPaddingTop();
                    end = headerHeight * -1;
                    scroll = true;
                } else {
                    headerView.setPadding(0, -1 * headerHeight, 0, 0);
                }
                headerProgress.setVisibility(GONE);

                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.arrow_up);
                headerTitle.setText(R.string.refresh_pull_down);
                headerTime.setVisibility(VISIBLE);
                break;
        }
        if (animate) {
            if (scroll) {
                // Stops any running animation so the new run starts from the given padding rather
                // than mid-way through an old one.
                scroller.forceFinished(true);
                scroller.startScroll(0, start, 0, end - start, scrollDuration);
            }
        }
        headerView.invalidate();
    }

    /**
     * While loading more, the header is hidden at once and the footer shows its spinner. Otherwise
     * the footer shows its load-more text when hasMore is true, and is pushed out of view by minus
     * footerHeight when it is false.
     */
    private void updateFooter() {
        switch (state) {
            case stateLoadingMore:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                footerProgress.setVisibility(VISIBLE);
                footerText.setText(R.string.refresh_loading_more);
                break;
            default:
                if (hasMore) {
                    footerView.setPadding(0, 0, 0, 0);
                    footerProgress.setVisibility(GONE);
                    footerText.setText(R.string.refresh_load_more);
                } else {
                    footerView.setPadding(0, -1 * footerHeight, 0, 0);
                    footerProgress.setVisibility(GONE);
                }
                break;
        }
        footerView.invalidate();
    }

    private void updateAll(boolean animate) {
        updateFooter();
        updateHeader(animate);
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a further page exists: the footer shows, and loading more runs, only while it does.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    /**
     * Ends a refresh or a load of more: the list goes back to idle and the header closes.
     */
    public void onLoadComplete() {
        // Going back to idle lets touches and loadMore work again; the header animates closed from
        // wherever its padding is.
        state = stateIdle;
        updateAll(true);
    }

    private void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * The header opens to padding 0 before the listener runs, and the list then jumps to its first
     * row so the open header is in view.
     */
    private void startRefresh() {
        state = stateRefreshing;
        updateHeader(true);
        notifyRefresh();
        setSelection(0);
    }

    public void loadMore() {
        // Nothing happens without a further page or while another operation runs; with no listener
        // the state also stays idle.
        if (!hasMore || state != stateIdle) {
            return;
        }
        if (listener != null) {
            state = stateLoadingMore;
            updateAll(false);
            listener.onLoadMore();
        }
    }

    @Override
    public void computeScroll() {
        // The Scroller's current Y is used as the header's top padding, not as a list scroll
        // position.
        if (scroller.computeScrollOffset()) {
            headerView.setPadding(0, scroller.getCurrY(), 0, 0);
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float differenceX = ev.getX() - downX;
                float differenceY = ev.getY() - downY;
                // A mostly horizontal move, say dx 30 against dy 10, is not taken by the list and
                // stays with the touched child. super still sees the event when there is any
                // vertical movement, but its answer is dropped.
                if (Math.abs(differenceX) > Math.abs(differenceY)) {
                    if (Math.abs(differenceY) > 0) {
                        super.onInterceptTouchEvent(ev);
                    }
                    return false;
                }
                break;

        }

        return super.onInterceptTouchEvent(ev);
    }

    private float downX;
    private float downY;

    /**
     * 处理事件，返回一个boolean,当返回true就消费了,不再继续往下传递,返回false继续往下传递
     */
    public boolean onTouchEvent(MotionEvent event) {

        // A new touch stops any header animation so the finger takes over the padding.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        // init sets this to true. Pull handling runs only while it is true.
        if (pullEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only begin while the header row is the first visible row.
                    if (firstVisible == 0 && !pulling) {
                        pulling = true;
                        startY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release, idle re-runs the animated close, pull-down goes idle the same
                    // way, and release-to-refresh starts the refresh; busy states are left alone.
                    if (state != stateRefreshing && state != stateLoadingMore
                            && state != stateFinished) {
                        if (state == stateIdle) {
                            updateHeader(true);
                        }
                        if (state == statePullDown) {
                            state = stateIdle;
                            updateHeader(true);
                        }

                        if (state == stateReleaseToRefresh) {
                            startRefresh();
                        }
                    }
                    pulling = false;
                    readyToRefresh = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentY = (int) event.getY();
                    // If the list reaches the top mid-gesture, the pull starts from this point,
                    // not from the down event.
                    if (!pulling && firstVisible == 0) {
                        pulling = true;
                        startY = currentY;
                    }
                    // The checks below are separate ifs, not a chain, so one event can pass
                    // through several states; for example idle with a positive drag becomes
                    // pull-down and gets its padding in the same pass.
                    if (state != stateRefreshing && pulling
                            && state != stateLoadingMore && state != stateFinished) {
                        if (state == stateReleaseToRefresh) {
                            setSelection(0);
                            // Below the threshold but still dragged down drops back to pull-down;
                            // a finger back at or above its start goes idle.
                            if (((currentY - startY) / 2 < headerHeight)
                                    && (currentY - startY > 0)) {
                                state = statePullDown;
                                updateHeader(false);
                            } else if (currentY - startY <= 0) {
                                state = stateIdle;
                                updateHeader(false);
                            }
                        }
                        if (state == statePullDown) {
                            // 当header和footer显示的时候，不能滚动界面
                            setSelection(0);
                            // Integer halving: with headerHeight 120, a 239 px drag gives 119 and
                            // stays pull-down, while 240 gives 120 and arms the refresh.
                            if (!((currentY - startY) / 2 < headerHeight)) {
                                state = stateReleaseToRefresh;
                                readyToRefresh = true;
                                updateHeader(false);
                            } else if (currentY - startY <= 0) {
                                state = stateIdle;
                                updateHeader(false);
                            }

                        }

                        if (state == stateIdle) {
                            if (currentY - startY > 0) {
                                state = statePullDown;
                                updateHeader(false);
                            }
                        }
                        if (state == statePullDown) {
                            // The header follows half the drag: headerHeight 120 and a 200 px drag
                            // give padding -20, leaving 100 px shown.
                            headerView.setPadding(0, -1 * headerHeight + (currentY - startY) / 2, 0,
                                    0);
                        }
                        if (state == stateReleaseToRefresh) {
                            // Same formula; here the padding is zero or more, so the header is
                            // fully open and stretches further as the drag grows.
                            headerView.setPadding(0, (currentY - startY) / 2 - headerHeight, 0, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Fed only because initHeaderView registers this view as its own scroll listener; setting
        // another listener stops these updates.
        this.firstVisible = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!autoLoadEnabled) {
            return;
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // With a header and footer added, getAdapter counts those rows too, so the last
            // position is the footer; stopping with it on screen loads more.
            if (hasMore && (getLastVisiblePosition() == getAdapter().getCount() - 1)) {
                loadMore();
            }
        }
    }

    private void initHeaderView(LayoutInflater inflater) {
        headerView = (LinearLayout) inflater.inflate(R.layout.refresh_header, this, false);
        // The listener makes the header clickable; clicks on it do nothing.
        headerView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        arrowImage = (ImageView) headerView.findViewById(R.id.refresh_header_arrow);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_header_progress);
        headerTitle = (TextView) headerView.findViewById(R.id.refresh_header_title);
        headerTime = (TextView) headerView.findViewById(R.id.refresh_header_time);
        measureView(headerView);
        // Read from the pre-layout measure, as the header has not been laid out yet.
        headerHeight = headerView.getMeasuredHeight();
        addHeaderView(headerView, null, true);
        // Runs with state idle, so the header starts hidden at padding minus headerHeight.
        updateHeader(false);
        setOnScrollListener(this);
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(200);
        rotateDown.setFillAfter(true);
        state = stateIdle;
        pullEnabled = true;
    }

    private void initFooterView(LayoutInflater inflater) {
        footerView = (RelativeLayout) inflater.inflate(R.layout.refresh_footer, this, false);
        // A footer click goes through loadMore, so it obeys the same hasMore and idle checks.
        footerView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadMore();
            }
        });
        footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.refresh_footer_text);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        addFooterView(footerView, null, true);
        // hasMore starts false, so the footer stays out of view until setHasMore(true).
        updateFooter();
    }

    /**
     * Callbacks for the caller's data work; after either one, onLoadComplete must be called, since
     * the list refuses new pulls and loads until state is idle again.
     */
    public static interface PullRefreshListener {

        public abstract void onRefresh();

        public abstract void onLoadMore();

    }

}
