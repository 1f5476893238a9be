/*
 * Robolectric tests for the order-success screen, which is opened with an order id and two amounts
 * as intent extras and shows those amounts as prices. For a placed order the screen shows a
 * red-packet dialog; its share button closes the dialog and opens a share sheet, and the WeChat
 * row shares a link that carries the order id. The order-list button finishes the screen. For an
 * order from newOrder that was not placed, the screen still asks the red-packet endpoint, but no
 * dialog appears.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorrilor.android.OrderAppTest;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CommitSuccessActTest extends OrderAppTest {
    /**
     * Builds the screen from an intent holding the order id and both amounts; the test below
     * expects them shown as ¥30.00 and ¥29.00, so the extra keys must stay spelled as the screen
     * reads them.
     */
    private CommitSuccessAct open(String orderId) {
        Intent intent = new Intent(app, CommitSuccessAct.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("totle_money", "30.00");
        intent.putExtra("discount_money", "29.00");
        // setup() drives the activity through create, start and resume, so its views can be looked
        // up right away.
        return Robolectric.buildActivity(CommitSuccessAct.class, intent).setup().get();
    }

    @Test
    public void redPacketIsSharedToWechatAndPageLeadsToOrders() {
        String id = placeOrder("1", "111-11-2:121-12-1", address(MOBILE, 31.231, 121.4745).get("id").getAsString(), 1);
        CommitSuccessAct act = open(id);
        assertEquals("¥30.00", ((TextView) act.findViewById(R.id.originalPriceView)).getText().toString());
        assertEquals("¥29.00", ((TextView) act.findViewById(R.id.discountPriceView)).getText().toString());
        // The dialog comes up only after the red-packet reply arrives, so the test polls instead
        // of asserting at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog red = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得分享红包", ((TextView) red.findViewById(R.id.titleView)).getText().toString());

        red.findViewById(R.id.shareButton).performClick();
        // Share first dismisses the dialog, and only then does the popup sheet show.
        assertFalse(red.isShowing());
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.share_session).performClick();
        Map<String, Object> shared = Platform.getLastShared().getShareParams().getValues();
        assertEquals("送你一个红包", shared.get("title"));
        // The shared link is the mock server's base URL plus the help path with the order id as a
        // query parameter.
        assertEquals(server.url() + "/helpUrl?order_id=" + id, shared.get("url"));

        act.findViewById(R.id.toOrderListBtn).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void noRedPacketForAnOrderNotPlaced() {
        open(newOrder("1", "111-11-2:121-12-1").getId());
        // Waiting for exactly one red-packet request proves the screen asked the server before the
        // test checks for a dialog.
        waitFor(() -> server.requests("redPackageUrl").size() == 1);
        // An extra 300 ms gives a late reply time to open a dialog, so the null check below is not
        // passed merely by checking too early.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
