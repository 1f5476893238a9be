/*
 * Tests StoreDetailAct opened with the extras the store list sends, covering its comments, menu
 * and store info tabs. The comments helper reaches into the comment ViewPager's MyFragAdapter to
 * get each type's fragment and its pull-to-refresh list, and content and emptyText read rows and
 * the empty view. Store 1's seeded comments (two good, one bad) set the expected counts; comment()
 * adds more through the backend in a fixed order, since each step needs the one before it: create
 * the order, confirm it, confirm receipt, then rate it.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.adaper.MyFragAdapter;
import com.dorrilor.android.fragment.StoreDetailFrag;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The store screen as the store list opens it: comments, menu and store info tabs. */
public class StoreDetailActTest extends AppTest {
    /**
     * Kept so a test can tear down the first screen before opening another.
     */
    private ActivityController<StoreDetailAct> screen;
    private StoreDetailAct act;

    /** Opens store 1 with the extras StoreFrag sends (plus tag when given). */
    private void open(String tag) {
        Intent i = new Intent(app, StoreDetailAct.class).putExtra("store_id", "1").putExtra("store_name", "鲜果时光")
                .putExtra("limit_price", "20.00").putExtra("city", "shanghai").putExtra("community_id", "101")
                .putExtra("is_disable", "0").putExtra("is_can_neworder", "1").putExtra("booking_time", "")
                .putExtra("tag", tag);
        screen = Robolectric.buildActivity(StoreDetailAct.class, i).setup();
        act = screen.get();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** The comment list of a type tab (0 all, 1 good, 2 normal, 3 bad). */
    private PullToRefreshListView comments(int type) {
        ViewPager pages = (ViewPager) act.findViewById(R.id.frag_parent_comment_vp_content);
        // getItem(type) must return a fragment whose view already exists, or getView gives null.
        View page = ((MyFragAdapter) pages.getAdapter()).getItem(type).getView();
        return (PullToRefreshListView) page.findViewById(R.id.frag_comment_listview_comment);
    }

    private static String content(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_content)).getText().toString();
    }

    private static String emptyText(ListView list) {
        // The empty view's first child is read as text only when it is a TextView; otherwise the
        // result is null.
        View empty = ((ViewGroup) list.getEmptyView()).getChildAt(0);
        return empty instanceof TextView ? ((TextView) empty).getText().toString() : null;
    }

    /** A delivered order of store 1 that the user rates with grade stars. */
    private void comment(String uid, String addressId, int grade, String words) {
        // Created, confirmed with pay_type 1, received and then rated: the order becomes ratable
        // only after receipt.
        String order = post("newOrderUrl", "user_id=" + uid + "&store_id=1&goods=111-11-4&acc_id=101&city=shanghai")
                .getAsJsonObject("data").get("id").getAsString();
        String of = "user_id=" + uid + "&order_id=" + order;
        post("confirmOrderUrl", of + "&address_id=" + addressId + "&pay_type=1");
        post("receiptConfirmUrl", of);
        post("toCommentUrl", of + "&speed_grade=" + grade + "&product_grade=" + grade + "&comment=" + words);
    }

    @Test
    public void tabsShowTheMenuFirstThenCommentsAndStoreInfo() {
        open(null);
        ViewPager tabs = (ViewPager) act.findViewById(R.id.my_store_detail_view_pager);
        ViewGroup strip = (ViewGroup) act.findViewById(R.id.my_store_detail_tab_strip);
        // Item 1, the menu, is shown first, with comments to its left and store info to its right.
        assertEquals(1, tabs.getCurrentItem());
        assertEquals("评论", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("商家", ((TextView) strip.getChildAt(2)).getText().toString());
        waitFor(() -> server.requests("productsUrl").size() == 1);

        // the comment counts by type come with the screen
        waitFor(() -> text(R.id.frag_parent_comment_tab_bad).contains("("));
        // The seeded 3 comments split as 2 good, 0 normal and 1 bad.
        assertEquals("全部(3)", text(R.id.frag_parent_comment_tab_total));
        assertEquals("好评(2)", text(R.id.frag_parent_comment_tab_good));
        assertEquals("中评(0)", text(R.id.frag_parent_comment_tab_normal));
        assertEquals("差评(1)", text(R.id.frag_parent_comment_tab_bad));

        strip.getChildAt(2).performClick();
        // The store info loads after the tab is tapped, so the wait is on its name.
        waitFor(() -> text(R.id.store_name_tv).equals("鲜果时光"));
        assertEquals("综合评分3.7", text(R.id.avg_grade_tv));
        assertEquals("平均28分钟送达", text(R.id.avg_service_time_tv));
        assertEquals("¥20.00", text(R.id.limit_price_tv));
        assertEquals("黄浦区人民大道100号", text(R.id.store_address_tv));
        assertEquals("电话：021-60000001,13800000001", text(R.id.tel_tv));
        assertEquals("营业时间：00:00-23:59", text(R.id.business_hours_tv));
        ViewGroup activities = (ViewGroup) act.findViewById(R.id.activity_container);
        assertEquals(1, activities.getChildCount());
        assertEquals("满50元免配送费", ((TextView) activities.getChildAt(0).findViewById(R.id.activity_name_tv)).getText().toString());

        // shown by a pager before it is created, a store page asks for its store all the same
        StoreDetailFrag early = new StoreDetailFrag();
        // The fragment is never attached; setUserVisibleHint(true) alone sends storeDetailUrl for
        // store 2.
        early.setStoreParams("2", "shanghai");
        early.setUserVisibleHint(true);
        waitFor(() -> server.requests("storeDetailUrl").stream().anyMatch(r -> "2".equals(r.get("store_id"))));
    }

    @Test
    public void backReturnsToTheMainScreenOnlyWhenStartedWithTag() {
        open("1");
        act.findViewById(R.id.titlebar_back_button).performClick();
        // With tag "1", back starts MainActivity and then finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        screen.pause().stop().destroy();

        open(null);
        act.findViewById(R.id.titlebar_back_button).performClick();
        // With no tag, back only finishes.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(act.isFinishing());
    }

    @Test
    public void commentsArePagedAndFilteredByType() {
        String uid = loginAs("13900000003").getId();
        String address = post("addressEditUrl", "user_id=" + uid + "&action=1&name=Li&mobile=13900000003&address=Room1")
                .getAsJsonObject("data").get("id").getAsString();
        comment(uid, address, 5, "第一次");
        comment(uid, address, 4, "第二次");
        open(null);
        // 5 is the 3 seeded comments plus 2 new ones, and good rises from 2 to 4 because grades 5
        // and 4 both count as good.
        waitFor(() -> text(R.id.frag_parent_comment_tab_total).equals("全部(5)"));
        assertEquals("好评(4)", text(R.id.frag_parent_comment_tab_good));

        PullToRefreshListView all = comments(0);
        ListView allRows = all.getRefreshableView();
        // The first page holds 4 rows, newest first.
        waitFor(() -> allRows.getAdapter().getCount() == 4);
        assertEquals("第二次", content(allRows, 0));
        all.pullUp();
        // The second page brings the fifth and oldest, the seeded bad comment.
        waitFor(() -> allRows.getAdapter().getCount() == 5);
        assertEquals("送得有点慢", content(allRows, 4));
        all.pullUp();
        // A third pull brings nothing: a toast, pulling up is turned off, and the last request
        // asked for page 3.
        waitFor(() -> all.getMode() == Mode.PULL_FROM_START);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals("3", server.requests("COMMENT_URL").get(server.requests("COMMENT_URL").size() - 1).get("p"));

        act.findViewById(R.id.frag_parent_comment_tab_bad).performClick();
        ListView bad = comments(3).getRefreshableView();
        waitFor(() -> bad.getAdapter().getCount() == 1);
        assertEquals("送得有点慢", content(bad, 0));
        act.findViewById(R.id.frag_parent_comment_tab_normal).performClick();
        ListView normal = comments(2).getRefreshableView();
        // none of this type, while the store has comments
        waitFor(() -> normal.getEmptyView() != null && "暂无内容".equals(emptyText(normal)));
        assertEquals(0, normal.getAdapter().getCount());
    }
}
