/*
 * Robolectric tests for the Order tab of the started MainActivity. Each test seeds orders on the
 * test server through the base-class helpers, starts the app with openOrderTab, and then drives
 * the fragment by clicks, pull-ups and activity results. The intents the fragment starts are
 * checked through started, and the server's recorded requests and stored orders show what the
 * screen sent. List loads answer asynchronously, so waits go through waitFor; asserting at once
 * would read a stale adapter count.
 */
package com.dorrilor.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.OrderAppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.OrderDetailActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderFragTest extends OrderAppTest {
    /**
     * Kept so a test can pause and resume the same activity. This field and the four below stay
     * null until openOrderTab runs, and each test calls it once.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private OrderFrag frag;
    private PullToRefreshListView pull;
    private ListView list;

    /** The started app with its Order tab chosen. */
    private void openOrderTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Position 1 of the pager's adapter is read as the Order fragment. Its getView is used
        // right after, so this must be the instance the pager attached, or the lookups below get a
        // null view.
        frag = (OrderFrag) ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.vp_me_pager)).getAdapter()).getItem(1);
        // Choosing the tab makes the fragment visible, and that starts the second page-1 load
        // described in the first test.
        main.findViewById(R.id.tab_order).performClick();
        pull = (PullToRefreshListView) frag.getView().findViewById(R.id.order_frag_listview);
        // Rows are read from this inner ListView's adapter; row(list, pos) indexes into it.
        list = pull.getRefreshableView();
    }

    private String rowText(int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    private String address() {
        // Creates a server address for MOBILE at these coordinates and returns its id as a string,
        // which is the form placeOrder takes.
        return address(MOBILE, 31.231, 121.4745).get("id").getAsString();
    }

    private Intent started(Class<?> expected) {
        // Waits for the next activity that main starts and compares class names, then returns the
        // intent so its extras can be checked.
        Intent next = waitStarted(main);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void ordersAreListedPagedWithStatusAndButton() {
        String a = address();
        // The last goods field runs from 5 to 9. Rows come newest first, so row 0 is the nine-item
        // order and row 4 the five-item one. Their totals of 21.00 and 13.00 fit 2.00 per item
        // over a 3.00 base: 9*2+3 = 21 and 5*2+3 = 13.
        for (int i = 0; i < 5; i++) placeOrder("2", "211-21-" + (5 + i), a, 1);
        openOrderTab();
        // The started app loads page 1 on resume and again as the tab is shown; a pull-up before
        // the second answer would have that page-1 answer appended.
        waitFor(() -> server.requests("orderListUrl").size() == 2);
        settle();
        // Four rows on the first page means pages hold four orders, so the fifth order is left for
        // page 2.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("便利蜂超市", rowText(0, R.id.text_order_store_name));
        assertEquals("已下单", rowText(0, R.id.text_order_status));
        assertEquals("确认收货", rowText(0, R.id.text_order_action_button));
        assertEquals("实付款: ¥21.00", rowText(0, R.id.text_order_price)); // 9 waters and shipping

        // Called directly rather than through a gesture; the answer is appended, which takes the
        // count from 4 to 5.
        frag.onPullUpToRefresh(pull);
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("实付款: ¥13.00", rowText(4, R.id.text_order_price));
        // A third page has nothing, so only the toast changes and the count stays at 5.
        frag.onPullUpToRefresh(pull);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getCount());

        controller.pause().resume(); // back on the tab: the list starts again from page 1
        // Back to 4, not 9: the reload replaces the rows instead of appending to them.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void loggedOutAsksToLogInThenLists() {
        placeOrder("2", "211-21-5", address(), 1);
        // commit writes synchronously, so the preferences are already empty when the activity
        // reads them at start.
        app.getSharedPreferences("userConfig", 0).edit().clear().commit();
        openOrderTab();
        View login = frag.getView().findViewById(R.id.empty_reg_layout);
        assertEquals(View.VISIBLE, login.getVisibility());

        frag.getView().findViewById(R.id.reg_btn).performClick();
        Intent intent = started(LoginAndRegistActivity.class);
        assertEquals(1, intent.getIntExtra("flag", 0));
        SharedPreferenceUtill.getInstance(app).saveUser(user); // what the login screen saves
        // The request code comes from the intent the fragment started, so the result reaches the
        // same onActivityResult path a real login would.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void eachActionButtonDoesItsJob() {
        String a = address();
        // Two goods are joined by a colon; the buy-again bean checked below carries one row for
        // each.
        String done = placeOrder("2", "211-21-5:212-21-2", a, 1);
        // Posted straight to the server, so this order is already received when the list loads and
        // its row offers buy again.
        post("receiptConfirmUrl", "user_id=" + user.getId() + "&order_id=" + done);
        String placed = placeOrder("1", "111-11-4", a, 1);
        // Its last argument comes back as the "pay" extra of "3" when this order's pay button is
        // tapped.
        String pending = placeOrder("5", "511-51-1", a, 3);
        openOrderTab();
        // Newest first, the rows are pending, placed and done.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("去支付", rowText(0, R.id.text_order_action_button));

        row(list, 0).findViewById(R.id.text_order_action_button).performClick();
        Intent pay = started(CommitOrderAct.class);
        assertEquals(pending, ((ActCommitOrderMainBean) pay.getSerializableExtra("bean")).getId());
        assertEquals("3", pay.getStringExtra("pay"));
        assertEquals("5", pay.getStringExtra("store_id"));
        // The checkout is built from the intent the row started, to check what it shows for this
        // order.
        CommitOrderAct checkout = Robolectric.buildActivity(CommitOrderAct.class, pay).setup().get();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.commit_order_offline_pay_layout).getVisibility());
        waitFor(() -> "alipay".equals(server.requests("priceListUrl").get(0).get("pay_type")));
        // A cart item for store 5 is saved before the cancelled result, so the count after it
        // shows whether that result cleared the cart.
        new ShopCarDaoImpl(app).saveCartItem("", "5", "51", "511", "1", "5", "plaster", "5", "");
        shadowOf(main).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals(1, new ShopCarDaoImpl(app).getCartItems("", "5").size()); // not paid: the cart stays

        row(list, 2).findViewById(R.id.text_order_action_button).performClick();
        Intent again = started(StoreDetailAct.class);
        assertEquals("2", again.getStringExtra("store_id"));
        assertEquals("101", again.getStringExtra("community_id"));
        assertEquals(2, ((OrderBuyAgainBean) again.getSerializableExtra("bean")).getRows().size());

        assertEquals("确认收货", rowText(1, R.id.text_order_action_button));
        row(list, 1).findViewById(R.id.text_order_action_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row keeps position 1 after the update, because the list order is unchanged.
        waitFor(() -> "已完成".equals(rowText(1, R.id.text_order_status)));
        assertEquals("再来一单", rowText(1, R.id.text_order_action_button));
        // The server stored status "3" for the order whose receipt the dialog confirmed.
        assertEquals("3", server.orders(user.getId()).stream().filter(o -> placed.equals(o.get("id").getAsString()))
                .findFirst().get().get("status").getAsString());
    }

    @Test
    public void noOrdersGoBuyOpensTheStoreTab() {
        // This instance is never attached and has no view, so the call must return without loading
        // anything. It is not used again.
        new OrderFrag().setUserVisibleHint(true); // shown by a pager before its view exists
        openOrderTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_me_pager);
        assertEquals(1, pager.getCurrentItem());
        View empty = frag.getView().findViewById(R.id.empty_store_layout);
        // The empty layout appears only once the empty answer lands, which is why the test waits.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        frag.getView().findViewById(R.id.empty_store_btn).performClick();
        waitFor(() -> pager.getCurrentItem() == 0);

        // an order placed meanwhile: the reload lists it and the empty layout goes
        placeOrder("2", "211-21-5", address(), 1);
        // The reload fetches the list again, so the order placed after the empty answer now shows.
        frag.getView().findViewById(R.id.empty_reload_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void detailOpensAndAChangedOrderReloadsTheList() {
        String id = placeOrder("2", "211-21-5", address(), 1);
        openOrderTab();
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        Intent detail = started(OrderDetailActivity.class);
        assertEquals(id, detail.getStringExtra("order_id"));
        assertEquals("1", detail.getStringExtra("status"));
        assertEquals("0", detail.getStringExtra("can_comment"));
        assertEquals("便利蜂超市", detail.getStringExtra("store_name"));

        // The count is compared to its value here rather than to a fixed number, because the
        // resume and tab loads were already recorded.
        int asked = server.requests("orderListUrl").size();
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        waitFor(() -> server.requests("orderListUrl").size() > asked);
    }
}
