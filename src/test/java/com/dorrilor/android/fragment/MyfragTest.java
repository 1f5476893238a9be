/*
 * Starts MainActivity, switches to the Me tab, and checks what each row does for a logged-in and a
 * logged-out user: the screens it starts and their extras, the toasts, which layouts are visible,
 * and the backend calls made. It also checks the two-tap switch of the API environment. openMeTab
 * clears the screens started while opening, so click sees only the screen its own tap started.
 */
package com.dorrilor.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.*;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each opened screen is backed by the user and the backend that AppTest set up.
 */
public class MyfragTest extends AppTest {
    /**
     * Reassigned by each openMeTab, and set back to an earlier screen when a test needs to act on
     * that screen.
     */
    private MainActivity main;

    /** Starts the app's main screen and switches to the Me tab. */
    private void openMeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(main).clearNextStartedActivities();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns null when the tap started no screen, which is how the logged-out rows are told
     * apart.
     */
    private Intent click(int id) {
        view(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private String opened(int id) {
        // The short name is relative to the app's package, hence values such as ".MyJuanActivity".
        return click(id).getComponent().getShortClassName();
    }

    @Test
    public void loggedInShowsUserServiceAndOpensPages() {
        loginAs("13700003333");
        openMeTab();
        assertEquals("13700003333", text(R.id.mdshc_my_frag_member_name_tv));
        // The service row appears only after the backend has answered.
        waitFor(() -> view(R.id.mdshc_my_frag_service_url_layout_ll).getVisibility() == View.VISIBLE);
        assertEquals("400-800-0000", text(R.id.mdshc_my_frag_service_tel_tv));
        assertEquals(server.url() + "/serviceUrl", click(R.id.mdshc_my_frag_service_url_layout_ll).getStringExtra("url"));
        Intent faq = click(R.id.mdshc_my_frag_faq_layout_ll);
        assertEquals(".innerwebview.InnerWebViewAct", faq.getComponent().getShortClassName());
        // The FAQ page is its base URL with query parameters added.
        assertTrue(faq.getStringExtra("url").startsWith(new Constant().faqUrl + "?"));

        assertEquals("0", click(R.id.mdshc_my_frag_address_layout_ll).getStringExtra("tag"));
        assertEquals(".MyJuanActivity", opened(R.id.mdshc_my_frag_coupon_layout_ll));
        assertEquals(".MyBackMoneyAct", opened(R.id.mdshc_my_frag_back_money_layout_ll));
        assertEquals(".InviteFriendsAct", opened(R.id.mdshc_my_frag_invite_layout_ll));

        // the assist info is kept: the next start shows the new user's two vouchers as a badge
        MainActivity first = main;
        // A fresh MainActivity fetches the assist info again, and the two vouchers given to a new
        // user appear as a badge next to the coupon icon.
        openMeTab();
        ViewGroup coupon = (ViewGroup) view(R.id.mdshc_my_frag_coupon_icon_count_tip_iv).getParent();
        assertEquals(View.VISIBLE, coupon.getChildAt(1).getVisibility());

        // settings answering OK means the user logged out there
        main = first;
        Intent settings = click(R.id.mdshc_my_frag_settings_layout_ll);
        assertEquals(".SettingActivity", settings.getComponent().getShortClassName());
        // RESULT_OK with no data is read as a logout: the stored user is removed and the
        // logged-out layout is shown.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_not_login_layout_ll).getVisibility());
        assertNull(SharedPreferenceUtill.getInstance(app).getUser());
    }

    @Test
    public void loggedOutAsksForLogin() {
        openMeTab();
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_not_login_layout_ll).getVisibility());
        for (int id : new int[]{R.id.mdshc_my_frag_address_layout_ll, R.id.mdshc_my_frag_coupon_layout_ll,
                R.id.mdshc_my_frag_back_money_layout_ll, R.id.mdshc_my_frag_invite_layout_ll}) {
            // Each of these rows starts no screen while logged out and shows a login toast
            // instead.
            assertNull(click(id));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // The assist info is requested only for a logged-in user.
        assertTrue(server.requests("assistInfoUrl").isEmpty());

        Intent login = click(R.id.mdshc_my_frag_login_btn);
        // Login is opened with flag 1.
        assertEquals(1, login.getIntExtra("flag", 0));
        loginAs("13700004444");
        // Storing the user before the result arrives lets the tab show the new member straight
        // away.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("13700004444", text(R.id.mdshc_my_frag_member_name_tv));
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_logged_in_content_layout).getVisibility());
    }

    @Test
    public void doubleTapSwitchesTheApiEnvironment() {
        openMeTab();
        try {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            view(R.id.mdshc_my_frag_env_layout_ll).performClick();
            // A single tap opens no dialog.
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            view(R.id.mdshc_my_frag_env_layout_ll).performClick();
            // Item 2 picks the test URL, and setChannel stores the choice for later starts.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(new Constant().testUrl, CApplication.getChannel());
            assertTrue(text(R.id.mdshc_my_frag_env_tip_tv).startsWith("测试 "));
        } finally {
            // Points the channel back at the backend, because the choice persists in settings and
            // applies to every Constant made afterwards.
            CApplication.setChannel(server.url());
        }
    }
}
