/*
 * Shows one page of a store's comments, optionally filtered by rating type, in a pull-to-refresh
 * list that loads comments a page at a time. The first page is fetched when the fragment becomes
 * visible. Pulling down reloads page 1 and pulling up requests the next page. page and isRefresh
 * are set before each request and tell onReceiveData whether to replace or append the rows. The
 * unfiltered page records in CApplication whether the store has any comments, and filtered pages
 * read that flag to choose their empty view.
 */
package com.dorrilor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragCommentAdaper;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.FragCommentBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.network.NetWorkUtill;

import java.util.List;

public class CommentFrag extends BaseFragment {

    private PullToRefreshListView listView;
    private FragCommentAdaper adapter;
    private String storeId;
    private String type;
    /**
     * Next page number to request, starting at 1. onPullUpToRefresh increments it before loading.
     */
    private int page = 1;
    private NetWorkUtill netWorkUtill;
    /**
     * True when the next response should replace the shown rows, false when it should append to
     * them.
     */
    private boolean isRefresh = true;
    /**
     * The list shown by the adapter; later pages are appended to it in place.
     */
    private List rows;
    private FragCommentBean commentBean;


    private boolean flag = false;


    private LinearLayout containerLayout;

    public void setParams(int type, String storeId) {

        // Tab index 0 shows all comments, so no type filter is sent
        switch (type) {
            case 0:
                this.type = null;
                break;
            case 1:
                this.type = "good";
                break;
            case 2:
                this.type = "normal";
                break;
            case 3:
                this.type = "bad";
                break;
        }

        this.storeId = storeId;

    }

    @Override
    public void onReceiveData(int what, String status, String msg, Object result) {
        super.onReceiveData(what, status, msg, result);

        // Stopped before any checks, so the pull spinner ends whatever the request code or status.
        stopRefresh(listView);

        if (what == 1013) {
            if (status.equals("0")) {

                if (type == null) {
                    CApplication.getInstance().setHasComments(true);
                }

                commentBean = (FragCommentBean) result;

                int totalPage = Integer.valueOf(commentBean.getTotal_pages());

                int pageSize = Integer.valueOf(commentBean.getPage_size());

                int totalNum = Integer.valueOf(commentBean.getTotal_rows());

                if (isRefresh) {
                    rows = commentBean.getRows();
                    if (rows.size() == 0) {

                        showRefreshMessage(listView, "暂无任何评论");
                        adapter.clear();

                    } else {
                        // Fewer rows than page_size means this is the last page, so pull-up is
                        // turned off. With a page size of 10, 7 rows allow pull-down only, while
                        // 10 rows allow both.
                        if (rows.size() < pageSize) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        adapter.setComments(rows);
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    // Past the last page the counter is pulled back; for example, totalPage 3 and
                    // page 4 become 3, so the next pull-up asks for page 4 again.
                    if (rows.size() == 0 || page > totalPage) {
                        page = totalPage;
                        showToast("没有更多了");
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        // Appends to the list object kept from the earlier page, then hands it to
                        // the adapter again.
                        rows.addAll(commentBean.getRows());

                        adapter.setComments(rows);
                        adapter.notifyDataSetChanged();
                    }


                }


            } else if (status.equals("10001")) {

                if (isRefresh) {

                    adapter.clear();

                    // emptyProgress is inherited. Hiding it lets the empty view set below show.
                    emptyProgress.setVisibility(View.GONE);


                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    // The unfiltered page clears the store-wide flag and shows the plain empty
                    // layout. A filtered page shows for_fun while the flag says the store has
                    // comments, and the plain layout otherwise. The outcome therefore depends on
                    // which page's response set the flag last.
                    if (type == null) {
                        CApplication.getInstance().setHasComments(false);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_comment_empty, null, false);
                        listView.setEmptyView(view);
                    } else if (CApplication.getInstance().hasComments()) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.for_fun, null, false);
                        listView.setEmptyView(view);
                    } else {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_comment_empty, null, false);
                        listView.setEmptyView(view);
                    }
                } else {
                    // A 10001 on a load-more request means there is no further page, so pull-up is
                    // turned off.
                    showToast("没有更多了");
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            }
        }

    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.frag_comment_listview_comment);
        containerLayout = (LinearLayout)rootView.findViewById(R.id.frag_comment_ll_container);

        setupPullToRefresh(listView);
        listView.setOnRefreshListener(this);

        // adapter already exists here, because onCreate runs onDataLoaded before the view is
        // created.
        listView.setAdapter(adapter);

    }

    @Override
    public void onReceiveStatus(int status) {
        super.onReceiveStatus(status);
        stopRefresh(listView);
        adapter.clear();

        showRefreshMessage(listView, "网络错误，下拉重新加载");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        title = "CommentFrag";
        netWorkUtill = new NetWorkUtill();

        adapter = new FragCommentAdaper(getActivity(), new MyOnItemClickListener() {
            @Override
            public void onItemClick(Object obj) {
            }
        });

    }

    public void loadComments() {

        RequestParams params = new RequestParams();
        params.put("store_id", storeId);
        params.put("type", type);
        params.put("p", "" + page);

        if (netWorkUtill == null)
            netWorkUtill = new NetWorkUtill();
        // Uses the same request code 1013 as the parent, but the response comes back to this
        // fragment because it is passed as the callback.
        netWorkUtill.requestWithBean(params, this, new Constant().COMMENT_URL, 1013, "获取商家评论sonFragment结果", FragCommentBean.class);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDataLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_comment, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Constant.logInfo(title, "onHiddenChanged", "" + hidden);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        isRefresh = true;
        page = 1;
        loadComments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);

        isRefresh = false;
        page++;

        loadComments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Constant.printLog(title, "setUserVisibleHint", "" + isVisibleToUser);

        // Load the first page lazily when the tab becomes visible
        if (isVisibleToUser) {
            // commentBean stays null until a status 0 response arrives. So the tab refetches each
            // time it is shown until it has loaded once, and never after that.
            if (commentBean == null) {
                isRefresh = true;
                page = 1;
                loadComments();
            }
        }
    }


}
