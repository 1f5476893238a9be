/*
 * Tests SettingActivity and AboutWeAct, which is reached from it. click taps a view and pops the
 * Intent that tap started, so each link is checked by target class and extras. The logout test
 * logs in and seeds a cart cache before opening, because the logout row is hidden when nobody is
 * logged in; the update test relies on the version check the screen runs when it opens.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.ShopCarDataCashUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {
    private SettingActivity settings;

    /**
     * Built per test, after any login or cache setup, since the screen reads that state when it
     * opens.
     */
    private void open() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns null when the tap started no activity.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void opensFeedbackTermsAndAboutPages() {
        open();
        // Logged out, the logout row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout_layout).getVisibility());
        assertEquals(FeedBackAct.class.getName(), click(settings, R.id.setting_feedback_layout).getComponent().getClassName());
        Intent terms = click(settings, R.id.setting_service_agreement);
        assertEquals(InnerWebViewAct.class.getName(), terms.getComponent().getClassName());
        // Each web link is the server URL plus a fixed path, passed to InnerWebViewAct in the
        // "url" extra.
        assertEquals(server.url() + "/serviceUrl", terms.getStringExtra("url"));

        // The about screen is built from the Intent the settings row started, so it gets exactly
        // its extras.
        AboutWeAct about = Robolectric.buildActivity(AboutWeAct.class, click(settings, R.id.setting_service_method)).setup().get();
        assertEquals("美到生活v1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(server.url() + "/companyUrl", click(about, R.id.rl_company).getStringExtra("url"));
        assertEquals(server.url() + "/helpUrl", click(about, R.id.rl_help).getStringExtra("url"));
        Intent collaboration = click(about, R.id.rl_collaboration);
        assertEquals(server.url() + "/collaborationUrl", collaboration.getStringExtra("url"));
        assertEquals("商家合作", collaboration.getStringExtra("title"));

        tapTopBarIcon(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logOutEndsTheSessionAndClearsTheCartCache() {
        String uid = loginAs("13500008888").getId();
        ShopCarDataCashUtil.getInstance(app).put("13500008888,1", "[{\"product_id\":\"111\",\"count\":2}]");
        open();
        settings.findViewById(R.id.setting_logout_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout waits on the server, and the screen finishes only after it answers.
        waitFor(settings::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(uid, server.requests("logoutUrl").get(0).get("user_id"));
        // The backend no longer treats the user as logged in: userInfoUrl now answers code 10015.
        assertEquals("10015", post("userInfoUrl", "user_id=" + uid).get("code").getAsString());
        // Logging out removed the seeded cart cache entry.
        assertEquals("", ShopCarDataCashUtil.getInstance(app).get("13500008888,1", ""));
    }

    @Test
    public void updateRowOffersTheNewVersionAndFetchesIt() {
        open();
        // the check on opening offers it, and so does the tap on the update row
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(R.id.setting_update_layout).performClick();
        // Waits for the second update dialog, the one from the row tap, told apart from the first
        // by its identity.
        waitFor(() -> first != ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().startsWith("1. 新增商品搜索"));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting makes one request for download/app.apk, and its failure is shown as a toast.
        waitFor(() -> "下载更新失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.requests("download/app.apk").size());
    }
}
