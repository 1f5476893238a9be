/*
 * Robolectric tests of `MyBackMoneyAct`, the paged refund list. `refunds(n)` creates refundable
 * orders on the backend using the order helpers from `OrderAppTest`. The tests check the first
 * page, paging by pull-up and the end-of-list toast, plus the log-in-first path for logged-out
 * users.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.OrderAppTest;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyBackMoneyActTest extends OrderAppTest {
    /** Orders paid by Alipay and then cancelled: each is refunded. */
    private void refunds(int n) {
        // One delivery address is shared by all n orders.
        String a = address(MOBILE, 31.231, 121.4745).get("id").getAsString();
        for (int i = 0; i < n; i++) {
            // Each order gets its own item string, ending in 1 to n.
            String id = placeOrder("5", "511-51-" + (i + 1), a, 3);
            // Paying successfully and then cancelling is what makes the order refundable.
            post("alipayResultUrl", "order_id=" + id + "&pay_type=alipay&result=success");
            post("cancelOrderUrl", "user_id=" + user.getId() + "&order_id=" + id);
        }
    }

    private String text(ListView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    @Test
    public void refundsAreListedPaged() {
        refunds(5);
        MyBackMoneyAct act = Robolectric.buildActivity(MyBackMoneyAct.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.backMoneyLV);
        ListView list = pull.getRefreshableView();
        // Five refunds exist, but the first page shows 4. The first pull-up loads the fifth, and
        // the second finds none, shows "no more" and leaves the count at 5.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("康泰药房（人民广场小区）", text(list, 0, R.id.txt_store_name));
        assertEquals("未完成", text(list, 0, R.id.txt_status));
        assertEquals("¥ 31.00", text(list, 0, R.id.txt_money)); // 5 plasters and shipping

        act.onPullUpToRefresh(pull);
        waitFor(() -> list.getAdapter().getCount() == 5);
        act.onPullUpToRefresh(pull);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void loggedOutLogsInFirst() {
        refunds(1);
        // Clearing the `userConfig` preferences logs the user out locally.
        app.getSharedPreferences("userConfig", 0).edit().clear().commit();
        MyBackMoneyAct act = Robolectric.buildActivity(MyBackMoneyAct.class).setup().get();
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        // A logged-out screen opens the login screen and requests no refunds.
        assertTrue(server.requests("refundListUrl").isEmpty());

        SharedPreferenceUtill.getInstance(app).saveUser(user);
        // Saving the user and returning `RESULT_OK` from login triggers the refund load.
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.backMoneyLV)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}
