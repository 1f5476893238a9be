/*
 * Robolectric tests of `MyJuanActivity`, the voucher screen. They cover listing vouchers and the
 * tap-to-item mapping of `ActJuanAdapter`, as well as code exchange with its local and server-side
 * errors. They also test the empty state and the log-in-first paths. Results come asynchronously
 * from the fake backend and are checked through the list adapter and toasts.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.adaper.ActJuanAdapter;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyJuanActivityTest extends AppTest {
    private MyJuanActivity juan;

    private ListAdapter vouchers() {
        // The vouchers shown, read from the adapter of the list inside the pull-to-refresh
        // wrapper.
        return ((PullToRefreshListView) juan.findViewById(R.id.act_my_juan_lv)).getRefreshableView().getAdapter();
    }

    private void exchange(String code) {
        ((TextView) juan.findViewById(R.id.act_my_juan_edit)).setText(code);
        juan.findViewById(R.id.act_my_juan_button).performClick();
    }

    @Test
    public void listsVouchersAndExchangesACodeOnce() {
        loginAs("13400001234");
        juan = Robolectric.buildActivity(MyJuanActivity.class, new Intent(app, MyJuanActivity.class)).setup().get();
        // The backend gives this new user two vouchers.
        waitFor(() -> vouchers().getCount() == 2);
        TextView status = (TextView) vouchers().getView(0, null, null).findViewById(R.id.act_my_juan_item_status);
        assertEquals("满20.00元可用", status.getText().toString());
        // a tapped row, recycled for another voucher, hands that voucher to the adapter's listener
        Object[] tapped = new Object[1];
        // The lambda stores the tapped item in a one-element array, because a lambda can only
        // capture effectively final locals.
        ActJuanAdapter rows = new ActJuanAdapter(juan, item -> tapped[0] = item);
        rows.setData(new ArrayList<>(Arrays.asList(vouchers().getItem(0), vouchers().getItem(1))));
        // Position 1 is rendered into the view made for position 0. The click must then report
        // item 1, not the item that view was first bound to.
        rows.getView(1, rows.getView(0, null, null), null).performClick();
        assertSame(vouchers().getItem(1), tapped[0]);

        // A blank code is rejected locally, and `couponExchangeUrl` is not called.
        exchange(" ");
        assertEquals("请输入正确的兑换码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("couponExchangeUrl").isEmpty());
        // "FREE3" adds one voucher (2 becomes 3). Using it again fails as already used, an unknown
        // code fails as invalid, and neither failure changes the count.
        exchange("FREE3");
        waitFor(() -> vouchers().getCount() == 3);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        exchange("FREE3");
        waitFor(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        exchange("NOSUCH");
        waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, vouchers().getCount());

        // The right bar button opens the in-app web page with the usage-rules title.
        juan.findViewById(R.id.navi_layout_rightBtn).performClick();
        Intent rules = shadowOf(juan).getNextStartedActivity();
        assertEquals(InnerWebViewAct.class.getName(), rules.getComponent().getClassName());
        assertEquals("使用说明", rules.getStringExtra("title"));
    }

    @Test
    public void noVouchersThenAnExchangedCodeShowsTheList() {
        loginAs("13400001236");
        // Replacing the user's `vouchers` member with an empty array makes the backend return no
        // vouchers.
        server.user("13400001236").add("vouchers", new JsonArray());
        juan = Robolectric.buildActivity(MyJuanActivity.class, new Intent(app, MyJuanActivity.class)).setup().get();
        View empty = juan.findViewById(R.id.no_data_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        exchange("FREE3");
        waitFor(() -> vouchers().getCount() == 1);
        assertEquals(View.VISIBLE, juan.findViewById(R.id.act_my_juan_lv).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void loginLeftWithoutLoggingInThenAPullIsToldToLogIn() {
        juan = Robolectric.buildActivity(MyJuanActivity.class).setup().get();
        // The login screen is left without logging in. A later pull then only shows a log-in-first
        // toast.
        shadowOf(juan).receiveResult(shadowOf(juan).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((PullToRefreshListView) juan.findViewById(R.id.act_my_juan_lv)).setRefreshing();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutLogsInFirst() {
        juan = Robolectric.buildActivity(MyJuanActivity.class).setup().get();
        Intent login = shadowOf(juan).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        // No voucher request is made before login.
        assertTrue(server.requests("myVolumeUrl").isEmpty());

        loginAs("13400001235");
        shadowOf(juan).receiveResult(login, Activity.RESULT_OK, null);
        // Advances the main looper clock by 500 ms so that delayed work posted within that window
        // runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> vouchers().getCount() == 2);
    }
}
