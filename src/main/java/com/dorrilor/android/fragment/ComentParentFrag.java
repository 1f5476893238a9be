/*
 * Shows a store's comments as four ViewPager pages (all, good, normal and bad), each a
 * CommentFrag, with four text tabs above them. onCreate builds the pages and their adapter.
 * onViewCreated wires the pager and tabs and then requests the comment counts, and the response
 * appends each count to its tab label. Tab clicks and page swipes both go through selectTab, which
 * keeps the current page and the red highlighted tab in step. setStoreId has to be called before
 * onCreate, because the pages copy the store id when they are built.
 */
package com.dorrilor.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.MyFragAdapter;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.FragCommentBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.network.NetWorkUtill;

import java.util.ArrayList;
import java.util.List;

public class ComentParentFrag extends BaseFragment {

    private String storeId;
    private List<Fragment> fragments;
    private MyFragAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView[] tabViews;
    private NetWorkUtill netWorkUtill;

    @Override
    public void onReceiveData(int what, String status, String msg, Object result) {
        super.onReceiveData(what, status, msg, result);
        // 1013 is the request code that loadComments sends. On status 0 the four counts are
        // appended, and on status 10001 every tab gets (0).
        if (what == 1013) {
            if (status.equals("0")) {
                // Append the comment counts to the tab titles
                FragCommentBean b = (FragCommentBean) result;
                // Integer.valueOf throws NumberFormatException if a count is missing or not
                // numeric.
                int totalNum = Integer.valueOf(b.getSum_rows());
                int goodNum = Integer.valueOf(b.getGood_rows());
                int normalNum = Integer.valueOf(b.getNormal_rows());
                int badNum = Integer.valueOf(b.getBad_rows());
                // Indexes 0 to 3 follow the tab order in tabViews. For example, a total of 12
                // turns the first label into its layout text followed by (12).
                tabViews[0].append("(" + totalNum + ")");
                tabViews[1].append("(" + goodNum + ")");
                tabViews[2].append("(" + normalNum + ")");
                tabViews[3].append("(" + badNum + ")");

            } else if (status.equals("10001")) {
                tabViews[0].append("(0)");
                tabViews[1].append("(0)");
                tabViews[2].append("(0)");
                tabViews[3].append("(0)");
            }
        }

    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.frag_parent_comment_vp_content);

        // The pages share the activity's fragment manager, which is still running the transaction
        // that adds this fragment, so the adapter is set once that transaction has finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setAdapter(pagerAdapter);
            }
        });
        // With four pages, a limit of 4 keeps every page alive, so switching tabs never destroys a
        // page's loaded list.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        TextView totalTab = (TextView) rootView.findViewById(R.id.frag_parent_comment_tab_total);
        TextView goodTab = (TextView) rootView.findViewById(R.id.frag_parent_comment_tab_good);
        TextView normalTab = (TextView) rootView.findViewById(R.id.frag_parent_comment_tab_normal);
        TextView badTab = (TextView) rootView.findViewById(R.id.frag_parent_comment_tab_bad);
        // The fragment handles these clicks itself in onClick, which maps each tab id to its page
        // index.
        totalTab.setOnClickListener(this);
        goodTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        badTab.setOnClickListener(this);

        tabViews = new TextView[]{totalTab, goodTab, normalTab, badTab};

        // Must follow the tabViews assignment, since selectTab recolors every entry.
        selectTab(0);

    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        netWorkUtill = new NetWorkUtill();
        fragments = new ArrayList<>();

        CommentFrag totalF = new CommentFrag();
        // The index 0 to 3 selects the filter in CommentFrag.setParams and matches the tab order
        // used by selectTab and onClick.
        totalF.setParams(0, storeId);
        CommentFrag goodF = new CommentFrag();
        goodF.setParams(1, storeId);
        CommentFrag normalF = new CommentFrag();
        normalF.setParams(2, storeId);
        CommentFrag badF = new CommentFrag();
        badF.setParams(3, storeId);

        fragments.add(totalF);
        fragments.add(goodF);
        fragments.add(normalF);
        fragments.add(badF);

        pagerAdapter = new MyFragAdapter(getFragmentManager(), fragments, null);

    }

    /**
     * Needs viewPager and tabViews from onViewReady. The selected index turns red and the others
     * grey; for example, position 2 colors normalTab red.
     */
    public void selectTab(int position) {
        viewPager.setCurrentItem(position);

        for (int i = 0; i < tabViews.length; i++) {
            if (i == position) {
                tabViews[i].setTextColor(getResources().getColor(R.color.red));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.grey));
            }
        }
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * No type is put in the params, so the response carries the row counts of every category for
     * onReceiveData. netWorkUtill is created here if onDataLoaded has not run yet.
     */
    public void loadComments() {
        RequestParams params = new RequestParams();
        params.put("store_id", storeId);


        if (netWorkUtill == null)
            netWorkUtill = new NetWorkUtill();
        netWorkUtill.requestWithBean(params, this, new Constant().COMMENT_URL, 1013, "获取商家评论结果", FragCommentBean.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.frag_parent_comment_tab_total:
                selectTab(0);
                break;

            case R.id.frag_parent_comment_tab_good:
                selectTab(1);
                break;
            case R.id.frag_parent_comment_tab_normal:
                selectTab(2);
                break;
            case R.id.frag_parent_comment_tab_bad:
                selectTab(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AVAnalytics.onEvent(getActivity(), "event_store_comment_show");
        // Builds the pages and pagerAdapter before any view exists, so the runnable posted in
        // onViewReady finds the adapter ready.
        onDataLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_parent_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
        // Requested only after onViewReady, because the response writes into tabViews.
        loadComments();

    }
}
