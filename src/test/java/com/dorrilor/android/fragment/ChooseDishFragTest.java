/*
 * Drives the menu tab of StoreDetailAct against the backend's store data: it opens a store with
 * the extras the store list sends, waits for the menu adapter, presses add and minus on rows built
 * by that adapter, then checks the totals, the cart panel, the search, the cart kept per store,
 * buy-again prefill and checkout. Checkout covers the login detour and the dialog shown for a
 * closed store. In the store data, product 111 is the apple at 6.50 in category 11, and 121 is the
 * fruit box at 12.0 in category 12. A test that opens a second screen first calls leave, so the
 * earlier activity has been torn down before its replacement is built.
 */
package com.dorrilor.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.adaper.FragChooseDishRightAdapter;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.google.gson.Gson;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu tab of a store opened from the store list: products, the cart and checking out. */
public class ChooseDishFragTest extends AppTest {
    /**
     * Kept so that leave can drive the screen's lifecycle; open replaces it.
     */
    private ActivityController<StoreDetailAct> screen;
    private StoreDetailAct act;

    /** Opens a store with the extras the store list sends (limit price as the list shows it). */
    private void open(String storeId, String limitPrice, OrderBuyAgainBean again) {
        // A null bean means an ordinary visit, and a buy-again bean means the cart is filled from
        // that order.
        Intent i = new Intent(app, StoreDetailAct.class).putExtra("store_id", storeId).putExtra("limit_price", limitPrice)
                .putExtra("city", "shanghai").putExtra("community_id", "101").putExtra("is_disable", "0")
                .putExtra("is_can_neworder", "1").putExtra("booking_time", "").putExtra("bean", again);
        // setup takes the activity through create, start and resume, so the menu's request has
        // been sent when this returns.
        screen = Robolectric.buildActivity(StoreDetailAct.class, i).setup();
        act = screen.get();
    }

    private void openMenu(String storeId, String limitPrice) {
        open(storeId, limitPrice, null);
        // The adapter is set only once the products answer has been handled on the main looper, so
        // waitFor keeps idling the looper until then.
        waitFor(() -> menu().getExpandableListAdapter() != null);
    }

    /** Leaves the screen as the platform does once another one has covered it for good. */
    private void leave() {
        // Taking the screen through pause, stop and destroy is what lets the cart be seen to
        // persist on the next open.
        screen.pause().stop().destroy();
    }

    private ExpandableListView menu() {
        return (ExpandableListView) act.findViewById(R.id.right_expand);
    }

    /** The row of product c in category g. */
    private View dish(int g, int c) {
        // With a null convertView the adapter builds a new row on every call, so each read
        // reflects the counts the adapter holds at that moment.
        return menu().getExpandableListAdapter().getChildView(g, c, false, null, menu());
    }

    private void tap(int g, int c, int button, int times) {
        // The click is applied to a newly built row each time, which reaches the same adapter
        // listeners.
        for (int i = 0; i < times; i++) dish(g, c).findViewById(button).performClick();
    }

    private String count(int g, int c) {
        return ((TextView) dish(g, c).findViewById(R.id.tv_minusnum)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsCategoriesProductsAndTheStoreNotice() {
        // Removing the offers here lets the recycled row below show whether the offers of a
        // previous dish are cleared.
        server.store("1").getAsJsonArray("categories").get(1).getAsJsonObject().getAsJsonArray("products")
                .get(0).getAsJsonObject().remove("offers"); // the fruit box: discounted, no offers
        openMenu("1", "20.00");
        ListView categories = (ListView) act.findViewById(R.id.left_list);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("鲜切果盒", ((TextView) row(categories, 1).findViewById(R.id.tv_catname)).getText().toString());
        assertEquals(2, menu().getExpandableListAdapter().getChildrenCount(0));
        assertEquals("红富士苹果", ((TextView) dish(0, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("6.50", ((TextView) dish(0, 0).findViewById(R.id.tv_dishprice)).getText().toString());
        ViewGroup offers = (ViewGroup) dish(0, 0).findViewById(R.id.ll_coupon); // the discounted dish's offers
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertEquals(2, offers.getChildCount());
        assertEquals("会员价", ((TextView) offers.getChildAt(0).findViewById(R.id.tv_couponname)).getText().toString());
        // Shows the 会员价 offer price for the discounted apple.
        assertEquals(" \u00a5 6.00", ((TextView) offers.getChildAt(0).findViewById(R.id.tv_couponprice)).getText().toString());
        // The apple's row is reused for the fruit box, and no offer views from the apple may
        // remain.
        View recycled = menu().getExpandableListAdapter().getChildView(1, 0, false, dish(0, 0), menu());
        assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.ll_coupon)).getChildCount());
        // With an empty cart the minimum of "20.00" appears as the number 20.0, and checkout is
        // disabled.
        assertEquals("20.0元起送", text(R.id.choose_done));
        assertFalse(act.findViewById(R.id.choose_done).isEnabled());

        assertEquals("在线支付立减1元", text(R.id.notice_text));
        act.findViewById(R.id.notice).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("黄浦区人民大道100号", ((TextView) notice.findViewById(R.id.description_text)).getText().toString());
        assertEquals("满50元免配送费", ((TextView) notice.findViewById(R.id.menu_notice_text)).getText().toString());
        // the reduced row mode binds too, without the original price
        ((FragChooseDishRightAdapter) menu().getExpandableListAdapter()).setDisplayState(2, "", "");
        // State 2 hides the struck-out original price.
        assertEquals(View.GONE, dish(0, 0).findViewById(R.id.tv_delprice).getVisibility());
        leave();

        // a store without products
        open("9", "", null);
        TextView state = (TextView) act.findViewById(R.id.loding_layout).findViewById(R.id.loading_text);
        // Store 9 has no products, so the loading layout offers a retry instead of a menu.
        waitFor(() -> "暂无数据，点我重新加载".equals(state.getText().toString()));
        assertNull(menu().getExpandableListAdapter());
    }

    @Test
    public void countsFollowTheBuyLimitAndTheTotalTheMinimum() {
        openMenu("1", "20.00");
        // The limit is 3, so the fourth press shows a toast and the count stays at 3.
        tap(1, 0, R.id.tv_add, 4);
        assertEquals("每单限购3件", ShadowToast.getTextOfLatestToast());
        assertEquals("3", count(1, 0));
        // 3 × 12.0 = 36.0, which reaches the 20.0 minimum, so the button reads 选好了 and becomes
        // enabled.
        assertEquals("¥36.0", text(R.id.total_price));
        assertEquals("选好了", text(R.id.choose_done));
        assertTrue(act.findViewById(R.id.choose_done).isEnabled());
        // The free-delivery threshold of 50.00 is shown once the cart is not empty.
        assertEquals("满50.00元免配送费", text(R.id.shipping_hint));

        tap(1, 0, R.id.tv_minus, 2);
        assertEquals("1", count(1, 0));
        assertEquals("¥12.0", text(R.id.total_price));
        // After two presses of minus, one unit is left at 12.0, and 20.0 − 12.0 = 8.0 is still
        // missing, so checkout is disabled again.
        assertEquals("还差8.0元", text(R.id.choose_done));
        assertFalse(act.findViewById(R.id.choose_done).isEnabled());
        // each add's flying image goes with its layer once it has landed
        drawThrough(act);
        // Once the animations have been drawn to their end, the decor view is back to a single
        // child.
        assertEquals(1, ((ViewGroup) act.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void cartPanelChangesCountsAndClears() {
        openMenu("1", "20.00");
        tap(0, 1, R.id.tv_add, 1);
        tap(1, 0, R.id.tv_add, 1);
        act.findViewById(R.id.cart).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.car_view).getVisibility());
        ListView cart = (ListView) act.findViewById(R.id.car_list);
        // The panel has one row per product, not one per unit.
        assertEquals(2, cart.getAdapter().getCount());
        // The second row holds the fruit box, so the panel keeps the order in which products were
        // added.
        row(cart, 1).findViewById(R.id.tv_car_add).performClick();
        assertEquals("2", count(1, 0));
        // 2 × 12.0 + 4.5 = 28.5, so product 1 of category 0 costs 4.5.
        assertEquals("¥28.5", text(R.id.total_price));
        // The cart is read back from storage under the store id "1".
        assertEquals(2, new ShopCarDaoImpl(app).getCartItems("", "1").size());

        act.findViewById(R.id.clear_cart_text).performClick();
        // Clearing the cart goes through a confirmation dialog, and only its positive button
        // empties both the screen and the storage.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("购物车已清空", ShadowToast.getTextOfLatestToast());
        assertEquals("购物车是空的", text(R.id.total_price));
        assertEquals("0", count(1, 0));
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
    }

    @Test
    public void searchFiltersTheMenu() {
        openMenu("1", "20.00");
        // the menu loaded again after the cart's broadcast
        ListView categories = (ListView) act.findViewById(R.id.left_list);
        // This broadcast makes the fragment request the products again; the wait needs both the
        // second request and the reloaded category list.
        act.sendBroadcast(new Intent("com.dorrilor.mdshc.RECEIVER"));
        waitFor(() -> server.requests("productsUrl").size() == 2 && categories.getAdapter().getCount() == 2);
        EditText search = (EditText) act.findViewById(R.id.search_edit);
        ListView found = (ListView) act.findViewById(R.id.search_list);
        search.setText("果");
        // Any text with matches shows the mask over the menu.
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_mask).getVisibility());
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("西瓜果切", ((TextView) row(found, 1).findViewById(R.id.tv_frag_choose_dish_dialog_item)).getText().toString());
        row(found, 1).performClick();
        // Choosing a match empties the search field and hides the mask.
        assertEquals("", search.getText().toString());
        assertNotEquals(View.VISIBLE, act.findViewById(R.id.search_mask).getVisibility());

        search.setText("牛排");
        // Text with no match hides the mask with GONE rather than showing an empty list.
        assertEquals(View.GONE, act.findViewById(R.id.search_mask).getVisibility());
    }

    @Test
    public void cartIsKeptPerStoreAcrossVisits() {
        openMenu("1", "20.00");
        tap(0, 0, R.id.tv_add, 2);
        tap(1, 0, R.id.tv_add, 1);
        leave();

        openMenu("1", "20.00");
        assertEquals("2", count(0, 0));
        assertEquals("1", count(1, 0));
        // 2 × 6.50 + 12.0 = 25.0, restored from storage on the second visit.
        assertEquals("¥25.0", text(R.id.total_price));
        leave();

        openMenu("2", "10.00");
        // Store 2 has its own cart, so it opens empty.
        assertEquals("购物车是空的", text(R.id.total_price));
    }

    @Test
    public void buyAgainFillsTheCartWithTheOrder() {
        String uid = loginAs("13900000011").getId();
        // Each item in goods is product id, category id and quantity, and items are separated by
        // colons: two apples and one fruit box.
        String order = post("newOrderUrl", "user_id=" + uid + "&store_id=1&goods=111-11-2:121-12-1&acc_id=101&city=shanghai")
                .getAsJsonObject("data").get("id").getAsString();
        OrderBuyAgainBean again = new Gson().fromJson(post("buyAgainUrl", "user_id=" + uid + "&order_id=" + order)
                .get("data"), OrderBuyAgainBean.class);

        // A limit of "10" is passed so that the prefilled total is not blocked by the minimum.
        open("1", "10", again);
        waitFor(() -> menu().getExpandableListAdapter() != null);
        assertEquals("2", count(0, 0));
        assertEquals("1", count(1, 0));
        // The counts from the order give 2 × 6.50 + 12.0 = 25.0.
        assertEquals("¥25.0", text(R.id.total_price));
    }

    @Test
    public void checkoutLogsInSendsTheCartAndOpensTheOrder() {
        // After renumbering, the apple's category id equals the fruit box's product id, so the
        // goods string below shows that the middle field is taken from the category.
        renumberCategory(0, "121"); // the apple's sort id is the fruit box's product id
        openMenu("1", "20.00");
        tap(0, 0, R.id.tv_add, 2);
        tap(1, 0, R.id.tv_add, 1);
        act.findViewById(R.id.choose_done).performClick();
        // No user is logged in, so checkout opens the login screen first.
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        String uid = loginAs("13900000012").getId();
        // A user is stored and the screen gets RESULT_OK, which resumes checkout without a second
        // tap.
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());

        Intent commit = waitStarted(act);
        assertEquals(CommitOrderAct.class.getName(), commit.getComponent().getClassName());
        assertEquals("1", commit.getStringExtra("store_id"));
        assertEquals("cashpay,alipay,weixin", commit.getStringExtra("support_pay_type"));
        Map<String, String> sent = server.requests("newOrderUrl").get(0);
        assertEquals("111-121-2:121-12-1", sent.get("goods"));
        // The first attempt is sent with is_confirm=1.
        assertEquals("1", sent.get("is_confirm"));
        assertEquals("101", sent.get("acc_id"));
        ActCommitOrderMainBean order = (ActCommitOrderMainBean) commit.getSerializableExtra("bean");
        assertEquals(server.orders(uid).get(0).get("id").getAsString(), order.getId());
        // The order on the backend totals 2 × 6.50 + 12.0 = 25.0.
        assertEquals(25.0, server.orders(uid).get(0).get("goods").getAsDouble(), 0.001);

        // the order placed, the cart is emptied and the menu loaded again
        shadowOf(act).receiveResult(commit, Activity.RESULT_OK, new Intent());
        assertEquals("购物车是空的", text(R.id.total_price));
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
        // The second products request is the reload that follows the placed order.
        waitFor(() -> server.requests("productsUrl").size() == 2);
    }

    @Test
    public void closedStoreAsksToAcceptTheDelayOrChecksTheCartBack() {
        // The opening hours are set two hours ahead, so the backend treats the store as closed.
        closeStore("1");
        loginAs("13900000013");
        renumberCategory(0, "121");
        openMenu("1", "20.00");
        tap(0, 0, R.id.tv_add, 1);
        // One apple and two fruit boxes, which gives the goods string 111-121-1:121-12-2 below.
        tap(1, 0, R.id.tv_add, 2);

        act.findViewById(R.id.choose_done).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商家已打烊，订单将在营业后配送，是否继续？", ((TextView) alert.findViewById(R.id.order_tip_text)).getText().toString());
        press(alert, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "您已取消订单".equals(ShadowToast.getTextOfLatestToast()));
        // Declining the dialog reports the cart's goods to cancelOrderCauseUrl.
        assertEquals("111-121-1:121-12-2", server.requests("cancelOrderCauseUrl").get(0).get("goods"));

        act.findViewById(R.id.choose_done).performClick();
        // A second tap brings up a new dialog, distinct from the first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CommitOrderAct.class.getName(), waitStarted(act).getComponent().getClassName());
        // Request 0 and request 1 are the two taps, and request 2 is the resend after accepting
        // the delay, which carries no is_confirm.
        assertNull(server.requests("newOrderUrl").get(2).get("is_confirm"));
    }
}
