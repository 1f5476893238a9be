/*
 * ExpandableListView that draws a pinned header for the group owning the first visible row.
 * setOnHeaderUpdateListener creates the header view once; the list registers itself as its own
 * scroll listener and, on every scroll, refreshHeader refills the header when the group changes
 * and shifts it up as the next group's row reaches it. The header is measured and laid out with
 * the list and drawn over the rows. A caller's scroll listener is kept separately and receives
 * every forwarded event.
 */
package com.dorrilor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps a header for the first visible group pinned at its top. The
 * listener builds the header view once and fills it whenever the group under it changes; the
 * next group's row pushes it up as it arrives.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * createHeaderView is called once when the listener is set; updateHeader fills that same view
	 * each time the pinned group changes.
	 */
	public interface OnHeaderUpdateListener {
		View createHeaderView();

		void updateHeader(View headView, int groupPosition);
	}

	private OnHeaderUpdateListener headerUpdateListener;
	/**
	 * The caller's listener, stored here because the list itself stays registered as the real
	 * scroll listener.
	 */
	private OnScrollListener scrollListener;
	private View headerView;
	/**
	 * Top of the header in list coordinates: zero, or negative while the next group pushes it up.
	 */
	private int headerOffset;
	/**
	 * -1 means no group is shown yet, so the first refresh always calls updateHeader.
	 */
	private int headerGroup = -1;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers through super so the override below stores it, not the list, as the forwarded
		// listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Resetting forces the new adapter's first group to be filled even if it has the same
		// position as the old one.
		headerGroup = -1;
		super.setAdapter(adapter);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		// Calling this again replaces the header view with a newly created one.
		headerView = listener.createHeaderView();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, headerOffset, headerView.getMeasuredWidth(), headerOffset + headerView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null && getCount() > 0) {
			// Drawn after the rows so it sits on top of them; skipped when the list has no rows.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	private void refreshHeader() {
		if (headerView == null || getCount() == 0) {
			return;
		}
		int firstVisible = getFirstVisiblePosition();
		// Maps the first visible flat position to its group; a negative group means that row
		// belongs to no group, and the header is left as it is.
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisible));
		if (group < 0) {
			return;
		}
		// updateHeader runs only when the group changes, not on every scroll callback.
		if (group != headerGroup) {
			headerGroup = group;
			headerUpdateListener.updateHeader(headerView, group);
		}

		// The row that starts the next group pushes the header up once it reaches it.
		headerOffset = 0;
		int headerHeight = headerView.getMeasuredHeight();
		// Scans visible rows from the second one for the first group row of a different group.
		// Example: header height 40 and that row's top at 25 gives offset -15, so the header spans
		// -15 to 25 and its bottom meets the row's top.
		for (int i = 1; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(firstVisible + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
					&& getPackedPositionGroup(packed) != group) {
				int top = getChildAt(i).getTop();
				if (top < headerHeight) {
					headerOffset = top - headerHeight;
				}
				break;
			}
		}
		// Measured at the list's exact width with unbounded height, so the header's own content
		// decides its height.
		headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerView.layout(0, headerOffset, headerView.getMeasuredWidth(), headerOffset + headerView.getMeasuredHeight());
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is refreshed before the caller's listener sees the event.
		refreshHeader();
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
