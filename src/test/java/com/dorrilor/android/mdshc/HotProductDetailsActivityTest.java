/*
 * Robolectric tests for a hot product's page, built with the extras the Store tab passes. When
 * logged out, buy-now opens login; after a successful login result it creates an order for one
 * item and starts the order-commit screen with that order, then finishes. When the store is
 * closed, a confirm dialog comes first, and the commit screen starts only after the positive
 * button.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A hot product's page, opened as the Store tab's hot product strip opens it. */
public class HotProductDetailsActivityTest extends AppTest {
    private HotProductDetailsActivity act;

    /**
     * Product 111, sort 11, store 1 and community 101 reappear below in the order request as goods
     * 111-11-1 and acc_id 101.
     */
    private void open() {
        Intent i = new Intent(app, HotProductDetailsActivity.class).putExtra("pic_url", server.url() + "/img/p111.png")
                .putExtra("title", "红富士苹果").putExtra("price", "6.50").putExtra("store_id", "1").putExtra("sort_id", "11")
                .putExtra("product_id", "111").putExtra("city", "shanghai").putExtra("community_id", "101");
        act = Robolectric.buildActivity(HotProductDetailsActivity.class, i).setup().get();
    }

    @Test
    public void buyNowAsksForLoginThenOrdersOneAndOpensTheOrder() {
        open();
        assertEquals("红富士苹果", ((TextView) act.findViewById(R.id.topBar_titleView)).getText().toString());
        assertEquals("6.50", ((TextView) act.findViewById(R.id.hotProductDetails_priceText)).getText().toString());

        // With nobody logged in, buy-now starts the login screen instead of ordering.
        act.findViewById(R.id.hotProductDetails_orderButton).performClick();
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        // Logging in on the server before the result is delivered lets the screen see a logged-in
        // user when it resumes.
        String uid = loginAs("13900000004").getId();
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());

        Intent commit = waitStarted(act);
        assertEquals(CommitOrderAct.class.getName(), commit.getComponent().getClassName());
        assertEquals("1", commit.getStringExtra("store_id"));
        assertEquals("1", commit.getStringExtra("pay_type"));
        ActCommitOrderMainBean order = (ActCommitOrderMainBean) commit.getSerializableExtra("bean");
        assertEquals(server.orders(uid).get(0).get("id").getAsString(), order.getId());
        // The goods field joins product id, sort id and a count of one: 111, 11 and 1 give
        // 111-11-1.
        assertEquals("111-11-1", server.requests("newOrderUrl").get(0).get("goods"));
        assertEquals("101", server.requests("newOrderUrl").get(0).get("acc_id"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void aClosedStoreIsConfirmedBeforeTheOrderOpens() {
        // The store is closed before the page opens, so the order flow sees it closed.
        closeStore("1");
        loginAs("13900000005");
        open();
        act.findViewById(R.id.hotProductDetails_orderButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商家已打烊，订单将在营业后配送，是否继续？",
                ((TextView) alert.findViewById(R.id.commonAlert_textView)).getText().toString());
        // While the dialog is open, nothing has been started yet.
        assertNull(shadowOf(act).getNextStartedActivity());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CommitOrderAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
