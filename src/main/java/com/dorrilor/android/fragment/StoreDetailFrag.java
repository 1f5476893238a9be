/*
 * Shows one store's details in a pull-to-refresh scroll view. A caller first stores the store id
 * and city with setStoreParams. requestStoreInfo then sends both through NetWorkUtill with this
 * fragment as the callback, and it runs on first becoming visible with nothing loaded, on a pull
 * down, or on a tap on empty_tv. A reply with tag 1014 and status "0" is kept in storeInfo and
 * bound to the views, and other outcomes show an error view or a toast. The callbacks read views
 * found in onViewReady, so they rely on it having run.
 */
package com.dorrilor.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.R;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.FragStoreDetailStoreInfoBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.CircleImageView;
import com.dorrilor.android.utill.StringUtill;
import com.squareup.picasso.Picasso;

public class StoreDetailFrag extends BaseFragment {
    private PullToRefreshScrollView pullToRefreshView;
    // Made with the fragment: a pager may mark it visible, which asks for the store, before onCreate.
    private NetWorkUtill netWork = new NetWorkUtill();
    private TextView avgGrade;
    private TextView avgServiceTime;
    private CircleImageView storeImage;
    private TextView storeName;
    private TextView businessHours;
    private TextView address;
    private TextView telView;
    private TextView limitPrice;
    /**
     * Null until the first successful reply; setUserVisibleHint uses that null to decide whether a
     * fetch is still needed.
     */
    private FragStoreDetailStoreInfoBean storeInfo;
    private LinearLayout activityContainer;
    /**
     * Sent with every request as whatever setStoreParams last stored, which may be null if it was
     * never called.
     */
    private String storeId;
    private ImageView bannerImage;
    private View headerView;

    private String city;

    @Override
    public void onReceiveData(int requestTag, String status, String message, Object obj) {
        super.onReceiveData(requestTag, status, message, obj);

        // Ends the pull animation whatever the outcome, so a refresh never keeps spinning after a
        // reply arrives.
        if (pullToRefreshView.isRefreshing()) {
            pullToRefreshView.onRefreshComplete();
        }
        switch (requestTag) {
            case 1014:
                // Status "0" is success and the payload arrives already parsed into the bean.
                // "10001" shows the tap-to-reload error view, and any other status only toasts the
                // message and leaves the current content in place.
                if (status.equals("0")) {
                    hideLoading();
                    storeInfo = (FragStoreDetailStoreInfoBean) obj;
                    bindStoreInfo();
                    Constant.logInfo(title, "onSuccess", obj.toString());
                } else if (status.equals("10001")) {
                    showError("暂无数据，点我重新加载..");
                } else {
                    showToast(message);
                }
                break;
            default:
                // Replies under any other tag only surface their message.
                showToast(message);
                break;
        }

    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        //initLoading
        initLoadingView(R.id.empty_tv);

        // Five banners; one is picked at random each time the view is created.
        int[] bannerImageList = {R.drawable.ic_banner_1, R.drawable.ic_banner_2, R.drawable.ic_banner_3, R.drawable.ic_banner_4, R.drawable.ic_banner_5};

        avgServiceTime = (TextView) view.findViewById(R.id.avg_service_time_tv);
        avgGrade = (TextView) view.findViewById(R.id.avg_grade_tv);
        activityContainer = (LinearLayout) view.findViewById(R.id.activity_container);
        businessHours = (TextView) view.findViewById(R.id.business_hours_tv);
        address = (TextView) view.findViewById(R.id.store_address_tv);
        telView = (TextView) view.findViewById(R.id.tel_tv);
        limitPrice = (TextView) view.findViewById(R.id.limit_price_tv);
        bannerImage = (ImageView) view.findViewById(R.id.banner_iv);
        headerView = view.findViewById(R.id.header_rl);
        pullToRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshView_detail);
        storeImage = (CircleImageView) view.findViewById(R.id.store_iv);
        storeName = (TextView) view.findViewById(R.id.store_name_tv);

        setupScrollRefresh(pullToRefreshView);
        pullToRefreshView.setOnRefreshListener(new MyRefreshListener());
        // Math.random() is in [0, 1), so this gives 0 to 4: e.g. 0.83 * 5 = 4.15 truncates to 4,
        // always a valid index into the five-entry array.
        int i = (int) (Math.random() * 5);
        bannerImage.setImageResource(bannerImageList[i]);
    }

    /**
     * Requests read these fields as they stand, so this must run before the fragment becomes
     * visible or is refreshed.
     */
    public void setStoreParams(String id, String city) {
        this.city = city;
        this.storeId = id;
    }

    @Override
    public void onReceiveStatus(int requestCode) {
        super.onReceiveStatus(requestCode);
        if (pullToRefreshView.isRefreshing()) {
            pullToRefreshView.onRefreshComplete();
        }
        showError("网络不好，点我重新加载..");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        title = "ChooseDishFrag";
        netWork = new NetWorkUtill();
    }

    /**
     * Asynchronous: nothing is bound here, and the outcome returns later through this fragment's
     * onReceiveData or onReceiveStatus.
     */
    public void requestStoreInfo() {
        RequestParams params = new RequestParams();
        params.put("store_id", storeId);
        params.put("city", city);
        netWork.getStoreDetail(params, this);
    }

    /**
     * Reads storeInfo without a null check, so it runs only after a successful reply has stored
     * it.
     */
    public void bindStoreInfo() {
        if (!TextUtils.isEmpty(storeInfo.getPic_url())) {
            Picasso.with(getActivity()).load(storeInfo.getPic_url()).placeholder(R.drawable.ic_store_default).into(storeImage);
        } else {
            storeImage.setImageResource(R.drawable.ic_store_default);
        }

        // A null list leaves the container as it was, and an empty list hides it.
        if (storeInfo.getActivity_info() != null) {
            if (storeInfo.getActivity_info().size() == 0) {
                activityContainer.setVisibility(View.GONE);
            } else {
                activityContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps a refresh from appending a second copy of every activity
                // row.
                activityContainer.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (FragStoreDetailStoreInfoBean.Activity activity : storeInfo.getActivity_info()) {
                    View actView = inflater.inflate(R.layout.layout_of_store_activity, null);
                    ImageView iconImg = (ImageView) actView.findViewById(R.id.activity_icon_iv);
                    // This local title shadows the fragment's title field; it is the row's label
                    // view.
                    TextView title = (TextView) actView.findViewById(R.id.activity_name_tv);
                    // Without an icon URL the row's icon keeps whatever its layout gives it.
                    if (!TextUtils.isEmpty(activity.getIcon_url())) {
                        Picasso.with(getActivity()).load(activity.getIcon_url()).placeholder(R.drawable.ic_store_progress_view_is_seprator).into(iconImg);
                    }
                    title.setText(activity.getTitle());
                    activityContainer.addView(actView);
                }
            }
        }

        // Skipped when empty, so the grade view keeps its previous text rather than a bare label.
        if (!StringUtill.isEmpty(storeInfo.getAvg_grade())) {
            avgGrade.setText("综合评分" + storeInfo.getAvg_grade());
        }
        avgServiceTime.setText(storeInfo.getAvg_service_time());
        storeName.setText(storeInfo.getStore_name());
        // The prefixes are added even when the value is null, and string concatenation then shows
        // "null".
        limitPrice.setText("¥" + storeInfo.getLimit_price());
        address.setText(storeInfo.getAddress());
        telView.setText("电话：" + storeInfo.getTel_list());
        businessHours.setText("营业时间：" + storeInfo.getBusiness_hours());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // empty_tv is the view passed to initLoadingView; tapping it shows loading and repeats the
        // request.
        if (v.getId() == R.id.empty_tv) {
            showLoading();
            requestStoreInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a store-info-shown analytics event each time the fragment is created.
        AVAnalytics.onEvent(getActivity(), "event_store_info_show");
        onDataLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_choose_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Constant.printLog(title, "setUserVisibleHint", isVisibleToUser + "");
        // Fetches only when becoming visible with nothing loaded, so returning to a filled page
        // sends no request; new data then needs a pull-down refresh.
        if (isVisibleToUser && storeInfo == null) {
            requestStoreInfo();
        }
    }

    /**
     * Only the pull-down direction reloads; pull-up does nothing.
     */
    private class MyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            requestStoreInfo();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
    }


}
