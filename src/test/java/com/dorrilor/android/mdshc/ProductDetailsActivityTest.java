/*
 * Tests ProductDetailsActivity under Robolectric against the backend server that AppTest supplies.
 * Most tests reach the page the way the app does: openFromMenu starts StoreDetailAct for store 1,
 * clicks the first menu row, and builds the product page from the Intent the store screen started,
 * so the page's extras come from the store screen's code. The tests then tap the add and plus
 * buttons and check three things: the cart texts, the cart rows ShopCarDaoImpl stores under ("",
 * "1"), and the requests the server recorded. The helpers text, add and productGrid all read the
 * shared act field, so they can only run once it is set.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A product's page as a tap on it in the store's menu opens it. */
public class ProductDetailsActivityTest extends AppTest {
    /**
     * Set either by openFromMenu or directly by a test; every helper below dereferences it.
     */
    private ProductDetailsActivity act;

    /** Opens store 1, taps its first product (红富士苹果) in the menu and opens the page it asks for. */
    private void openFromMenu() {
        Intent store = new Intent(app, StoreDetailAct.class).putExtra("store_id", "1").putExtra("limit_price", "20.00")
                .putExtra("city", "shanghai").putExtra("community_id", "101").putExtra("booking_time", "");
        ActivityController<StoreDetailAct> screen = Robolectric.buildActivity(StoreDetailAct.class, store).setup();
        ExpandableListView menu = (ExpandableListView) screen.get().findViewById(R.id.right_expand);
        // The menu adapter only appears once the store's products have loaded, so reading it
        // earlier would hit null.
        waitFor(() -> menu.getExpandableListAdapter() != null);
        // Builds the view of group 0, child 0 with no convertView, and clicks it, which is what
        // makes the store screen start the product page.
        menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu).performClick();
        // getNextStartedActivity pops the Intent, so the product page gets exactly the extras the
        // store screen chose.
        Intent page = shadowOf(screen.get()).getNextStartedActivity();
        // Only the Intent is kept; the store screen goes through its full teardown before the
        // product page is built.
        screen.pause().stop().destroy();
        act = Robolectric.buildActivity(ProductDetailsActivity.class, page).setup().get();
        // The same-sort grid fills asynchronously, and the tests read its count and rows right
        // away.
        waitFor(() -> productGrid().getAdapter().getCount() > 0);
    }

    private AdapterView<?> productGrid() {
        return (AdapterView<?>) act.findViewById(R.id.product_grid);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Each click adds one unit of the page's own product; add(11) makes eleven attempts.
     */
    private void add(int times) {
        for (int i = 0; i < times; i++) act.findViewById(R.id.add_product_btn).performClick();
    }

    @Test
    public void showsTheProductAndItsSortAndFillsTheCartWithinTheLimit() {
        openFromMenu();
        // The product id 111 reached the detail request through the menu row's Intent.
        assertEquals("111", server.requests("productDetailUrl").get(0).get("product_id"));
        assertEquals("红富士苹果", text(R.id.product_title));
        assertEquals("¥8.00", text(R.id.product_price_text));
        assertEquals("当季水果", text(R.id.list_title_text));
        assertEquals(2, productGrid().getAdapter().getCount());
        // the apple's cell, recycled for the banana (no original price), drops the apple's
        View cell = productGrid().getAdapter().getView(1, productGrid().getAdapter().getView(0, null, productGrid()), productGrid());
        assertEquals("", ((TextView) cell.findViewById(R.id.product_original_price_tv)).getText().toString());

        // Eleven taps against a limit of 10: the 11th is refused with the toast, so the count
        // stays at 10 and the total reads 65.0, i.e. 6.50 a unit, above limit_price 20.00, so
        // commit is enabled.
        add(11);
        assertEquals("每单限购10件", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(R.id.product_count_text));
        assertEquals("¥65.0", text(R.id.total_price_text));
        assertTrue(act.findViewById(R.id.order_commit_btn).isEnabled());
        // another product of the sort, from the grid
        row(productGrid(), 1).findViewById(R.id.product_details_plus).performClick();
        // The cart badge counts every product: 10 apples plus 1 banana makes 11, while
        // product_count_text still shows only the page's product.
        assertEquals("11", text(R.id.cart_count_text));
        // One stored row per product: the apple and the banana.
        assertEquals(2, new ShopCarDaoImpl(app).getCartItems("", "1").size());
        // A grid item click opens that product's own page; position 1 is the banana, id 112.
        productGrid().performItemClick(row(productGrid(), 1), 1, 1);
        Intent other = shadowOf(act).getNextStartedActivity();
        assertEquals("112", other.getStringExtra("product_id"));

        act.findViewById(R.id.cart_entry_icon).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.cart_panel).getVisibility());
        act.findViewById(R.id.clear_shopcart_text).performClick();
        // Clearing asks first; only the positive button empties both the texts and the stored
        // rows.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("购物车是空的", text(R.id.total_price_text));
        assertEquals("0", text(R.id.product_count_text));
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
    }

    @Test
    public void checkoutLogsInCreatesTheOrderAndEmptiesTheCart() {
        renumberCategory(0, "112"); // the apple's sort id is the banana's product id
        openFromMenu();
        add(2);
        // Two apples make 13.0, and 20.00 − 13.0 gives the 7.0 still missing, so commit stays
        // disabled.
        assertEquals("还差7.0元", text(R.id.order_commit_btn));
        assertFalse(act.findViewById(R.id.order_commit_btn).isEnabled());
        // Four apples (26.0) plus a banana take the order over the limit.
        add(2);
        row(productGrid(), 1).findViewById(R.id.product_details_plus).performClick(); // a banana
        // With no one logged in, commit starts the login screen instead of creating the order.
        act.findViewById(R.id.order_commit_btn).performClick();
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        String uid = loginAs("13900000021").getId();
        // Reporting RESULT_OK for the login request is enough for the page to carry on with
        // checkout by itself.
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());

        // Order creation is asynchronous, so the commit screen's Intent is awaited rather than
        // popped.
        Intent commit = waitStarted(act);
        assertEquals(CommitOrderAct.class.getName(), commit.getComponent().getClassName());
        assertEquals("1", commit.getStringExtra("store_id"));
        Map<String, String> sent = server.requests("createOrderUrl").get(0);
        // Each item reads product id, sort id and count joined by '-', and items are joined by
        // ':'; after the renumbering both items carry sort 112.
        assertEquals("111-112-4:112-112-1", sent.get("goods"));
        assertEquals("1", sent.get("is_confirm"));
        // The bean handed to CommitOrderAct carries the id of the order the server just stored for
        // this user.
        assertEquals(server.orders(uid).get(0).get("id").getAsString(),
                ((ActCommitOrderMainBean) commit.getSerializableExtra("bean")).getId());

        // A RESULT_OK back from the commit screen empties the cart, both on screen and in storage.
        shadowOf(act).receiveResult(commit, Activity.RESULT_OK, new Intent());
        assertEquals("购物车是空的", text(R.id.total_price_text));
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
    }

    @Test
    public void aStoredCartClearsWhenTheProductFailsToLoad() {
        // A stored apple row for store 1 exists before the page opens, and product 999 gives the
        // detail request nothing to show.
        new ShopCarDaoImpl(app).saveCartItem("", "1", "11", "111", "2", "6.50", "红富士苹果", "10", "");
        act = Robolectric.buildActivity(ProductDetailsActivity.class, new Intent(app, ProductDetailsActivity.class)
                .putExtra("store_id", "1").putExtra("product_id", "999")).setup().get();
        waitFor(() -> server.requests("productDetailUrl").size() == 1);
        settle(); // its answer: no such product
        act.findViewById(R.id.cart_entry_icon).performClick();
        act.findViewById(R.id.clear_shopcart_text).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Even after the failed load, the cart panel's clear action still removes the stored row.
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
    }

    @Test
    public void closedStoreAsksToAcceptTheDelayOrChecksTheCartBack() {
        // The store is closed and a user is logged in before opening, so commit goes straight to
        // order creation.
        closeStore("1");
        loginAs("13900000022");
        renumberCategory(0, "112");
        openFromMenu();
        add(4);
        row(productGrid(), 1).findViewById(R.id.product_details_plus).performClick();

        act.findViewById(R.id.order_commit_btn).performClick();
        // The delay question only appears after the server has answered the create request.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商家已打烊，订单将在营业后配送，是否继续？", ((TextView) alert.findViewById(R.id.title_text)).getText().toString());
        // Declining sends the cancel request with the same goods string and shows the cancel
        // toast.
        press(alert, DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "您已取消订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("111-112-4:112-112-1", server.requests("cancelOrderUrl").get(0).get("goods"));

        act.findViewById(R.id.order_commit_btn).performClick();
        // A second tap brings a new dialog, told apart from the first by its identity.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(CommitOrderAct.class.getName(), waitStarted(act).getComponent().getClassName());
        // The third create-order request, sent on accepting the delay, leaves out is_confirm,
        // unlike the open-store case where it is "1".
        assertNull(server.requests("createOrderUrl").get(2).get("is_confirm"));
    }
}
