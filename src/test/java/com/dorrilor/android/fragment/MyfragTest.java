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
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyfragTest extends AppTest {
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

    private Intent clickAndGetStarted(int id) {
        view(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loggedInShowsUserServiceAndOpensPages() {
        loginAs("13700003333");
        openMeTab();
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_logged_in_content_layout).getVisibility());
        assertEquals("13700003333", ((TextView) view(R.id.mdshc_my_frag_member_name_tv)).getText().toString());
        waitFor(() -> view(R.id.mdshc_my_frag_service_url_layout_ll).getVisibility() == View.VISIBLE);
        assertEquals("400-800-0000", ((TextView) view(R.id.mdshc_my_frag_service_tel_tv)).getText().toString());

        Intent service = clickAndGetStarted(R.id.mdshc_my_frag_service_url_layout_ll);
        assertEquals(server.url() + "/serviceUrl", service.getStringExtra("url"));
        assertFalse(service.getBooleanExtra("needAppend", true));
        Intent faq = clickAndGetStarted(R.id.mdshc_my_frag_faq_layout_ll);
        assertEquals(InnerWebViewAct.class.getName(), faq.getComponent().getClassName());
        assertTrue(faq.getStringExtra("url").startsWith(new Constant().faqUrl + "?"));

        assertEquals("0", clickAndGetStarted(R.id.mdshc_my_frag_address_layout_ll).getStringExtra("tag"));
        assertEquals(MyJuanActivity.class.getName(), clickAndGetStarted(R.id.mdshc_my_frag_coupon_layout_ll).getComponent().getClassName());
        assertEquals(MyBackMoneyAct.class.getName(), clickAndGetStarted(R.id.mdshc_my_frag_back_money_layout_ll).getComponent().getClassName());
        assertEquals(InviteFriendsAct.class.getName(), clickAndGetStarted(R.id.mdshc_my_frag_invite_layout_ll).getComponent().getClassName());

        // settings answering OK means the user logged out there
        Intent settings = clickAndGetStarted(R.id.mdshc_my_frag_settings_layout_ll);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_not_login_layout_ll).getVisibility());
        assertNull(SharedPreferenceUtill.getInstance(app).getUser());
    }

    @Test
    public void couponBadgeFromTheCachedAssistInfo() {
        loginAs("13700003333");
        openMeTab();
        waitFor(() -> server.requests("assistInfoUrl").size() >= 2);
        waitFor(() -> view(R.id.mdshc_my_frag_service_url_layout_ll).getVisibility() == View.VISIBLE);
        // the next start of the app shows the new user's two vouchers as a badge
        openMeTab();
        ViewGroup icon = (ViewGroup) view(R.id.mdshc_my_frag_coupon_icon_count_tip_iv).getParent();
        assertEquals(View.VISIBLE, icon.getChildAt(1).getVisibility());
    }

    @Test
    public void loggedOutAsksForLogin() {
        openMeTab();
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_not_login_layout_ll).getVisibility());
        for (int id : new int[]{R.id.mdshc_my_frag_address_layout_ll, R.id.mdshc_my_frag_coupon_layout_ll,
                R.id.mdshc_my_frag_back_money_layout_ll, R.id.mdshc_my_frag_invite_layout_ll}) {
            assertNull(clickAndGetStarted(id));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.requests("assistInfoUrl").isEmpty());

        Intent login = clickAndGetStarted(R.id.mdshc_my_frag_login_btn);
        assertEquals(1, login.getIntExtra("flag", 0));
        loginAs("13700004444");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("13700004444", ((TextView) view(R.id.mdshc_my_frag_member_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.mdshc_my_frag_logged_in_content_layout).getVisibility());
    }

    @Test
    public void doubleTapSwitchesTheApiEnvironment() {
        openMeTab();
        TextView env = (TextView) view(R.id.mdshc_my_frag_env_tip_tv);
        try {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            view(R.id.mdshc_my_frag_env_layout_ll).performClick();
            assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
            view(R.id.mdshc_my_frag_env_layout_ll).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            assertEquals(new Constant().testUrl, CApplication.getChannel());
            assertTrue(env.getText().toString().startsWith("测试 "));
        } finally {
            CApplication.setChannel(server.url());
        }
    }
}
