package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreDetailActTest extends AppTest {
    @Test
    public void probe() {
        Intent i = new Intent(app, StoreDetailAct.class).putExtra("store_id", "1").putExtra("store_name", "x")
                .putExtra("limit_price", "20.00").putExtra("city", "shanghai").putExtra("community_id", "101")
                .putExtra("is_disable", "0").putExtra("is_can_neworder", "1");
        StoreDetailAct act = Robolectric.buildActivity(StoreDetailAct.class, i).setup().get();
        TextView total = (TextView) act.findViewById(R.id.frag_parent_comment_tab_total);
        waitFor(() -> total.getText().toString().contains("("));
        System.out.println("TAB " + total.getText());
        ViewPager outer = (ViewPager) act.findViewById(R.id.my_store_detail_view_pager);
        outer.setCurrentItem(0);
        ViewPager vp = (ViewPager) act.findViewById(R.id.frag_parent_comment_vp_content);
        System.out.println("ADAPTER " + vp.getAdapter() + " w=" + vp.getWidth() + " c=" + vp.getChildCount()+ " req=" + server.requests("COMMENT_URL").size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("ADAPTER2 " + vp.getAdapter() + " w=" + vp.getWidth() + " c=" + vp.getChildCount()+ " req=" + server.requests("COMMENT_URL").size());
        waitFor(() -> server.requests("COMMENT_URL").size() >= 2);
        android.support.v4.app.Fragment f = ((com.dorrilor.android.adaper.MyFragAdapter) vp.getAdapter()).getItem(0);
        ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.frag_comment_listview_comment)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() > 2);
        System.out.println("COUNT " + lv.getAdapter().getCount() + " " + server.requests("COMMENT_URL"));
    }
}
