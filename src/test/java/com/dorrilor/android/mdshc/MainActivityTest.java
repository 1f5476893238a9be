/*
 * Robolectric tests of `MainActivity`, the three-page main screen. They cover what startup does,
 * tab and pager syncing, the go-buy local broadcast, push alerts, back-twice exit, the optional
 * and forced update dialogs, and the coupon badge. `start()` runs the full lifecycle. `dialogWith`
 * locates a showing dialog by its text, because several dialogs can be on screen at once. Results
 * arrive asynchronously from the fake backend and are polled with `waitFor`.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActWelcomeBean;
import com.dorrilor.android.bean.UserAssistInfoBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // `setup()` runs create, start and resume. Resume-time work therefore fires, unlike the
        // create-only build in the badge test.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The shown dialog whose message or views hold the text, or null. */
    static AlertDialog dialogWith(String text) {
        // `ShadowDialog` keeps every dialog ever shown, including dismissed ones, so `isShowing()`
        // must also hold. `findViewsWithText` matches text that contains the search string,
        // ignoring case. The first match is cast to `AlertDialog`, so a matching dialog of another
        // type would throw.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (d.isShowing() && !found.isEmpty()) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void startUpRefreshesUserCachesWelcomeAndSavesPushChannel() {
        // The local copy is given a stale nickname so the test can detect that startup replaced it
        // with the server's data.
        UserBean user = loginAs("13900000001");
        user.setNick_name("stale");
        SharedPreferenceUtill.getInstance(app).saveUser(user);

        start();
        ACache cache = ACache.get(app);
        // Startup makes several requests that finish in no fixed order. The test therefore waits
        // until all three effects are in place: the welcome bean is cached, push channel "1" is
        // saved and the nickname is refreshed.
        waitFor(() -> cache.getAsObject("welcomebeanObject") != null && "1".equals(SettingManager.getInstance().getPushChannel())
                && !"stale".equals(SharedPreferenceUtill.getInstance(app).getUser().getNick_name()));

        assertEquals(server.url() + "/img/welcome.png", ((ActWelcomeBean) cache.getAsObject("welcomebeanObject")).getPic_url());
        assertEquals(server.user("13900000001").get("nick_name").getAsString(), SharedPreferenceUtill.getInstance(app).getUser().getNick_name());
        // The user-info request identifies the user by the locally stored id.
        assertEquals(user.getId(), server.requests("userInfoUrl").get(0).get("user_id"));
    }

    @Test
    public void tabsSwitchPagesAndGoBuySelectsStore() {
        MainActivity main = start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_me_pager);
        int theme = main.getResources().getColor(R.color.main_theme_color);
        // The pager has exactly three pages. The store tab starts in the theme colour because page
        // 0 is shown first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(theme, ((TextView) main.findViewById(R.id.tv_store)).getCurrentTextColor());

        main.findViewById(R.id.tab_order).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(theme, ((TextView) main.findViewById(R.id.tv_order)).getCurrentTextColor());
        assertNotEquals(theme, ((TextView) main.findViewById(R.id.tv_store)).getCurrentTextColor());
        main.findViewById(R.id.tab_me).performClick();
        assertEquals(2, pager.getCurrentItem());

        // The go-buy local broadcast moves the pager back to page 0 and re-highlights the store
        // tab.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.dorrilor.android.ACTION_GOBUY"));
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(theme, ((TextView) main.findViewById(R.id.tv_store)).getCurrentTextColor());
    }

    @Test
    public void pushReceiverAlertAndBackTwiceExits() {
        MainActivity main = start();
        // The push arrives as a global broadcast, not a local one, and its "content" extra becomes
        // the alert's text.
        app.sendBroadcast(new Intent("com.dorrilor.mdshuser.PUSH_RECEIVER").putExtra("content", "您的订单已送达"));
        waitFor(() -> dialogWith("您的订单已送达") != null);

        // Each press sends both a down and an up event. The first press only shows the press-again
        // toast, and the second finishes the activity.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionalUpdateLaterIsNotAskedAgain() {
        start();
        waitFor(() -> dialogWith("是否立即更新") != null);
        AlertDialog update = dialogWith("是否立即更新");
        assertTrue(shadowOf(update).getMessage().toString().startsWith("1. 新增商品搜索"));

        // Choosing "later" on the optional update dismisses the dialog and stores "1" under
        // `isShowUpdateDialog`.
        press(update, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(update.isShowing());
        assertEquals("1", SharedPreferenceUtill.getInstance(app).getAppConfig("isShowUpdateDialog"));

        start();
        // The second launch's push-channel request (the second one overall) marks its startup as
        // done. After that point `upgradeUrl` has still been called only once, so the update check
        // was skipped.
        waitFor(() -> server.requests("pushChannelUrl").size() == 2);
        assertEquals(1, server.requests("upgradeUrl").size());
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // Changes the backend's update record before launch so the dialog is shown as forced.
        server.update().addProperty("is_force_update", "1");
        MainActivity main = start();
        waitFor(() -> dialogWith("是否立即更新") != null);
        AlertDialog update = dialogWith("是否立即更新");
        // A forced update cannot be cancelled and its "later" button is hidden.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button downloads the file and then starts a view intent with the
        // package-archive MIME type.
        Intent install = waitStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // An APK is a zip archive, so the downloaded file must begin with the zip signature "PK".
        assertEquals("PK", new String(apk, 0, 2));
    }

    @Test
    public void assistBadgeShowsOnlyWhenCouponsGrewAndHidesOnMe() {
        loginAs("13900000002"); // the backend gives a new user two coupons
        // The badge appears only when the backend's coupon count is higher than the cached one.
        // The backend returns 2, so a cached "1" shows the badge and a cached "2" does not.
        for (String old : new String[]{"1", "2"}) {
            ACache.get(app).put("UserAssistInfoObject", new Gson().fromJson(
                    "{coupon_count:'" + old + "',service_tel:'old'}", UserAssistInfoBean.class));
            // created only: Me's fragment, which caches the same info on resume, stays out of the way
            MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
            // The cached `service_tel` changes from "old" once fresh assist info has been fetched
            // and cached, which marks the comparison as done.
            waitFor(() -> !"old".equals(((UserAssistInfoBean) ACache.get(app).getAsObject("UserAssistInfoObject")).getService_tel()));
            // The badge is the second child of the Me tab icon's parent.
            View badge = ((ViewGroup) main.findViewById(R.id.iv_my).getParent()).getChildAt(1);
            // `old` is passed as the failure message so a failing assert shows which iteration
            // broke.
            assertEquals(old, "1".equals(old), badge.getVisibility() == View.VISIBLE);
            main.findViewById(R.id.tab_me).performClick();
            assertEquals(View.GONE, badge.getVisibility());
        }
    }
}
