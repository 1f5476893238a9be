/*
 * Builds a banner carousel from a list of images and adds it to the given container from the
 * constructor. With two or more images it adds a copy at each end, so the last image shows before
 * the first and the first after the last; a page listener then jumps silently off those copies,
 * giving an endless loop. A Handler drives auto-scroll: message 1 schedules message 0 after 2 s,
 * and message 0 moves one page and schedules itself again while autoScrolling is on and no touch
 * is held. With one image there are no dots, extra pages or auto-scroll, and with none the
 * carousel is hidden and never added.
 */
package com.dorrilor.android.fragment.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrilor.android.R;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.utill.AppUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdvertComponent {
    RelativeLayout rootView;
    CarouselAdvertViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageView closeButton;
    private RelativeLayout container;

    protected Context context;
    /**
     * One view per adapter position: N + 2 views for N > 1 images, a single view for one image.
     */
    protected ArrayList<View> pageViews = new ArrayList<>();
    ArrayList<ImageView> indicatorViews = new ArrayList<>();
    /**
     * Example: a 1080 px wide screen gives a 253 px tall pager (1080 * 0.234375 = 253.125,
     * truncated).
     */
    protected float widthRatio = 0.234375F; //轮播高度与屏幕宽度之比
    protected int pagePadding = 0; //页面左右内边距(dp)
    protected int extraHeightDp = 0; //额外增加的高度(dp)
    protected boolean closeVisible = true;
    /**
     * True only with more than one image until the close button is used; startAutoScroll and
     * stopAutoScroll do nothing while it is false.
     */
    boolean looping = false;
    protected ArrayList<FragStoreStoreBean.ImageBean> images = new ArrayList<>();
    OnBannerClickListener bannerClickListener;

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * component.
     */
    Handler autoScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.v("asmTag", String.valueOf(msg.what));
            switch (msg.what) {
                case 0:
                    // Relies on the page listener to wrap: advancing from the last real page lands
                    // on the trailing copy, which is then swapped for page 1.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    if (viewPager.autoScrolling && !viewPager.touching) {
                        sendEmptyMessageDelayed(0, 2000);
                    }
                    break;

                // Message 1 does not move the page; it only starts the 2 s wait, so a fresh start
                // never jumps at once.
                case 1:
                    if (viewPager.autoScrolling && !viewPager.touching) {
                        sendEmptyMessageDelayed(0, 2000);
                    }
                    break;
            }
        }
    };


    public CarouselAdvertComponent(Context context, RelativeLayout container, List<FragStoreStoreBean.ImageBean> images) {
        this.context = context;
        this.container = container;
        // Copied into the component's own list, so later changes to the caller's list do not reach
        // the carousel.
        this.images.addAll(images);
        // Runs from the constructor, so closeVisible, pagePadding and extraHeightDp have this
        // class's initial values here; setCloseVisible can change the close button afterwards.
        setupViews();
    }

    protected void setupViews() {
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_carousel_advert, null);
        viewPager = (CarouselAdvertViewPager) rootView.findViewById(R.id.carousel_vp);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.indicater_layout);
        closeButton = (ImageView) rootView.findViewById(R.id.btn_close);
        // An empty list hides the root and never adds it to the container.
        if (images.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            looping = images.size() > 1;
            if (closeVisible) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rootView.setVisibility(View.GONE);
                        looping = false;
                        autoScrollHandler.removeCallbacksAndMessages(null);
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int height;
            //有额外高度时再多加 10dp
            if (extraHeightDp > 0) {
                // Extra height gets 10 dp more on top: extraHeightDp 20 adds dip2px(30) to the
                // base height.
                height = (int) (width * widthRatio)+AppUtil.dip2px(context,extraHeightDp+10);
            } else {
                height = (int) (width * widthRatio);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            viewPager.setLayoutParams(params);
            if (images.size() > 1) {
                indicatorLayout.setVisibility(View.VISIBLE);
                // Each dot is 5 dp square with 2 dp on each side.
                LinearLayout.LayoutParams indicaterlayoutParams = new LinearLayout.LayoutParams(AppUtil.dip2px(context, 5.0F), AppUtil.dip2px(context, 5.0F));
                indicaterlayoutParams.setMargins(AppUtil.dip2px(context, 2.0F), 0, AppUtil.dip2px(context, 2.0F), 0);
                for (int i = 0; i < images.size(); i++) {
                    ImageView iv = new ImageView(context);
                    if (i == 0) {
                        iv.setImageResource(R.drawable.current_dot);
                    } else {
                        iv.setImageResource(R.drawable.normal_dot);
                    }
                    indicatorLayout.addView(iv, indicaterlayoutParams);
                    indicatorViews.add(iv);
                }

                // Two more views than images: positions 0 and N + 1 are the wrap-around copies.
                for (int i = 0; i < images.size() + 2; i++) {
                    pageViews.add(createPageView());
                }
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Dot j lights when position is j + 1, so on the copies at 0 and N + 1 no
                        // dot matches and all show normal until the jump.
                        if (images.size() > 1) {
                            for (int j = 0; j < indicatorViews.size(); j++) {
                                if (j == position - 1) {
                                    indicatorViews.get(j).setImageResource(R.drawable.current_dot);
                                } else {
                                    indicatorViews.get(j).setImageResource(R.drawable.normal_dot);
                                }
                            }
                        }
                        final int pos;
                        // Example with three images: position 0 jumps to 3, position 4 jumps to 1,
                        // and positions 1 to 3 are real and stay.
                        if (position == 0) {
                            pos = images.size();
                        } else if (position == images.size() + 1) {
                            pos = 1;
                        } else {
                            pos = position;
                        }

                        if (position != pos) {
                            // Delayed by 100 ms and not animated, so the swap to the real page
                            // does not show as a scroll.
                            viewPager.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(pos, false);
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // The message is handled later on the handler's looper, after attach below has set
                // the adapter.
                viewPager.autoScrolling = true;
                autoScrollHandler.removeCallbacksAndMessages(null);
                autoScrollHandler.sendEmptyMessage(1);
            } else {
                indicatorLayout.setVisibility(View.GONE);
                pageViews.add(createPageView());
            }

            PagerAdapter adapter = createAdapter();
            // Stores the handler before setting the adapter, which the pager's touch handling
            // needs.
            viewPager.attach(autoScrollHandler, adapter);
            container.addView(rootView);
        } else {
            rootView.setVisibility(View.GONE);
            looping = false;
        }
    }

    public void setBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * Changes the close button after construction; showing it installs the same hide-and-stop
     * behaviour as setupViews.
     */
    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
        if (closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the carousel, clears looping so start and stop become no-ops, and
                    // cancels pending scroll messages.
                    rootView.setVisibility(View.GONE);
                    looping = false;
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * With the default pagePadding of 0 there is no padding. If dip2px gave 48 px, the vertical
     * padding would be (int)(48 * 0.234375) = 11.
     */
    protected View createPageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = AppUtil.dip2px(context, pagePadding);
        int vPadding = (int) (padding * widthRatio);
        imageView.setPadding(padding, vPadding, padding, vPadding);
        return imageView;
    }

    protected PagerAdapter createAdapter() {
        return new LoopViewPagerAdapter();
    }

    public class LoopViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views come from pageViews rather than being created, so each position always gets
            // the same view.
            ImageView view = (ImageView) pageViews.get(position);
            int index;
            // Maps positions to images: for three images, positions 0 to 4 show images 2, 0, 1, 2,
            // 0.
            if (getCount() > 1) {
                if (position == 0) {
                    index = images.size() - 1;
                } else if (position == pageViews.size() - 1) {
                    index = 0;
                } else {
                    index = position - 1;
                }
            } else {
                // A single page shows image 0.
                index = position;
            }

            final FragStoreStoreBean.ImageBean ib = images.get(index);
            if (!TextUtils.isEmpty(ib.getPic_url())) {
                Picasso.with(context).load(ib.getPic_url()).placeholder(R.drawable.ic_store_progress_view_is_seprator).into(view);
            } else {
                view.setImageResource(R.drawable.ic_store_progress_view_is_seprator);
            }
            // The listener captures this position's image; taps do nothing while no banner
            // listener is set.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClicked(ib);
                    }
                }
            });
            // destroyItem removes the view again when the pager drops the page.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Restarts through message 1, so the first move comes 2 s later.
     */
    public void startAutoScroll() {
        if (looping) {
            viewPager.autoScrolling = true;
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(1);
        }
    }

    public void resumeAutoScroll() {
        // touching stays true after a down that no up or cancel has ended yet, e.g. when the screen
        // is left mid-touch. That is the only case this restarts.
        if (autoScrollHandler != null && viewPager.touching) {
            viewPager.autoScrolling = true;
            viewPager.touching = false;
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Removing pending messages drops any scheduled advance.
     */
    public void stopAutoScroll() {
        if (looping) {
            viewPager.autoScrolling = false;
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives the image bean of the tapped page.
     */
    public interface OnBannerClickListener {
        void onBannerClicked(FragStoreStoreBean.ImageBean clickedImage);
    }
}
