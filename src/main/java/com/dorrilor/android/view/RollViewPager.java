/*
 * Shows a swipeable banner of images that can advance on its own every 3.5 seconds. startRoll
 * installs the page listener and adapter on its first call, and with autoPlay it posts
 * ViewPagerTask. That task moves currentPage on by one, wrapping at the end, and sends a message;
 * AdvanceHandler then shows that page and calls startRoll again, so the loop keeps scheduling
 * itself. Touching a page cancels pending advances, a short press reports the page to the click
 * callback, and releasing the touch restarts the loop. currentPage is shared by all of these
 * parts.
 */
package com.dorrilor.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrilor.android.mdshc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RollViewPager extends ViewPager{

	private String tag="RollViewPager";
	
	/**
	 * Keeps currentPage in step with the page on screen, whether a swipe or setCurrentItem changed
	 * it, and moves the selected dot from the last page to the new one.
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {
		 
		int lastPosition=0;
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
            // Storing the swiped-to page here means the next auto-advance continues from it rather
            // than from the old position.
            currentPage=pos;
            if(titleView!=null)
            titleView.setText(titles[pos]);
            // dotViews is indexed by page, so when present it needs at least as many entries as
            // the adapter has pages.
            if(dotViews!=null&&dotViews.size()>0)
             {   
            	dotViews.get(pos).setBackgroundResource(selectedDotRes);
            	dotViews.get(lastPosition).setBackgroundResource(unselectedDotRes);
            }
            // Remembers which dot to reset on the next page change.
            lastPosition=pos;
		}
		
	}
	
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Reads the image source at call time, so setImageUrls must run before startRoll
			// installs this adapter.
			return useResIds?imageResIds.length:imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		 

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Every page gets the shared touchListener, which lets a touch on any page pause
			// auto-play and detect clicks.
			View v=View.inflate(context, R.layout.list_item_res_view, null);
			((ViewPager)container).addView(v);
			
			v.setOnTouchListener(touchListener);
			ImageView iv=(ImageView)v.findViewById(R.id.iv);
			
			if(useResIds)
            iv.setImageResource(imageResIds[position]);
			else 
			{    
				// A null or empty URL shows the placeholder drawable directly; otherwise Picasso
				// loads the URL and shows the same drawable until it arrives.
				if(!TextUtils.isEmpty(imageUrls.get(position)))
				    Picasso.with(context).load(imageUrls.get(position)).placeholder(R.drawable.homebanner).into(iv);
				else 
					iv.setImageResource(R.drawable.homebanner);
			}
			// The returned view is the key object that isViewFromObject compares and destroyItem
			// removes.
			return v;
		}
		
	}
	
	private Context context;
	int currentPage;
	private String[] titles;
	private int[] imageResIds;
	private TextView titleView;
	private ArrayList<View> dotViews;
	private int selectedDotRes,unselectedDotRes;
	private ArrayList<String> imageUrls;
	ViewPagerTask task;
	MyOnTouchListener touchListener;
	boolean autoPlay;
	private OnPagerClickCallback clickCallback;
	private boolean useResIds=false;
	

	public RollViewPager(Context context,ArrayList<View> dotViews,int selectedDotRes,int unselectedDotRes,OnPagerClickCallback clickCallback) {
		super(context);
		this.context=context;
		this.dotViews=dotViews;
		this.selectedDotRes=selectedDotRes;
		this.unselectedDotRes=unselectedDotRes;
		this.clickCallback=clickCallback;
		task=new ViewPagerTask();
		touchListener=new MyOnTouchListener();
		 
	}

	/**
	 * Switches the pager to URL mode; it must be called before the first startRoll.
	 */
	public void setImageUrls(ArrayList<String> imageUrls) {
		this.useResIds=false;
		this.imageUrls = imageUrls;
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	 /**
	  * Ensures the listener and adapter are installed only once, even though startRoll is called
	  * again on every advance.
	  */
	 private boolean started=false;
	/**
	 * Each call with autoPlay set posts one more advance 3.5 s later; AdvanceHandler and the touch
	 * listener call it to keep or resume the loop.
	 */
	public void startRoll()
	{
		if(!started)
		{
        this.started=true;
        this.setOnPageChangeListener(new MyOnPageChangeListener());
        this.setAdapter(new ViewPagerAdapter());
        }
        if(autoPlay){
			handler.postDelayed(task, 3500);
		}
	 
	}
	
	public class ViewPagerTask implements Runnable{

		@Override
		public void run() {
			// The image source must be non-empty because the modulo divides by its size. For
			// example, with 4 URLs and currentPage 3 this gives (3+1)%4 = 0, wrapping back to the
			// first page.
			currentPage=(currentPage+1)%(useResIds?imageResIds.length:imageUrls.size());
	        // An empty message is enough here, since AdvanceHandler reads the target page from
	        // currentPage.
	        handler.obtainMessage().sendToTarget();	
		}
		
	}
	
	 private long touchDownTime=0;
	public class MyOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime=System.currentTimeMillis();
				// Clears both a pending ViewPagerTask and any advance message already queued, so
				// the page holds still under the finger.
				handler.removeCallbacksAndMessages(null);
				break;
			case MotionEvent.ACTION_UP:
				// a short press counts as a click on the current page
				if(System.currentTimeMillis()-touchDownTime<=400&&clickCallback!=null)
					clickCallback.onPageClick(currentPage);
				// Resumes auto-play after the finger is lifted; ACTION_DOWN had cancelled it.
				if(autoPlay)
				{ 
					startRoll();				
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Removes only the pending task; an advance message already queued is still
				// delivered.
				handler.removeCallbacks(task);				
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel, for example when the ViewPager takes over a swipe, also has to restart
				// auto-play, or the loop would stay stopped.
				if(autoPlay)
				{    
					startRoll();				
				}
				break;
			}
			// Consuming every event keeps this listener receiving the rest of the gesture,
			// including the UP it needs for click detection.
			return true;
		}
		
	} 
	
	private static class AdvanceHandler extends Handler {
		final RollViewPager pager;

		AdvanceHandler(RollViewPager pager) {
			this.pager = pager;
		}

		@Override
		public void handleMessage(Message msg) {
			// setCurrentItem fires onPageSelected, which updates the title and dots; startRoll
			// then schedules the next advance.
			pager.setCurrentItem(pager.currentPage);
			if (pager.autoPlay)
				pager.startRoll();
		}
	}

	private Handler handler=new AdvanceHandler(this);
	 
	 public interface OnPagerClickCallback
	{
		 public void onPageClick(int position);
	}
	 
	 @Override
	protected void onDetachedFromWindow() {
		// Drops pending advances so the self-scheduling loop stops once the view leaves the
		// window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
