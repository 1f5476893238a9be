/*
 * Tests the app's push handling under Robolectric: app start registering Xiaomi push and reporting
 * a token, a boot broadcast starting AutoStarterService, Xiaomi click and registration results,
 * push payloads turned into notifications, MyCustomReceiver's own screen choice, and a service
 * that ticks once a second. The app, the fake server, loginAs and waitFor come from AppTest.
 * Broadcasts sent through app are delivered on the main looper, so each sendBroadcast is followed
 * by idle() before anything is asserted. Posted notifications pile up in the shared
 * NotificationManager, which posted() checks and empties after each case.
 */
package com.dorrilor.android.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.avos.avoscloud.AVInstallation;
import com.dorrilor.android.AppTest;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.utill.SettingManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
    /**
     * MI is the action of a Xiaomi push broadcast; PUSH is the action of the push intents, and
     * MyCustomReceiver's cases also repeat it inside the payload's "action" key.
     */
    private static final String MI = "com.xiaomi.mipush.RECEIVE_MESSAGE", PUSH = "com.dorrilor.mdshuser.PUSH";

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one notification posted since the last call, cleared. */
    private Notification posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        // Cancelling here lets a loop check one case at a time; without it the second case would
        // find two notifications and fail the size check.
        nm.cancelAll();
        return all.get(0);
    }

    private static Intent opens(Notification n) {
        // The Intent saved in the notification's PendingIntent, that is, the screen a tap would
        // open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void appCreateRegistersMiPushAndReportsTheTokenForANormalUser() {
        // The user is logged in and the device id set before onCreate, because the reported
        // user_id and CApplication.getDeviceId() are both checked afterwards.
        UserBean user = loginAs("13900000011");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865000000000011");
        app.onCreate();
        // The token report is not finished when onCreate returns, so the test polls until the fake
        // server has seen an updateUserUrl request.
        waitFor(() -> !server.requests("updateUserUrl").isEmpty());

        String token = SettingManager.getInstance().getPushClientId(app);
        // The stored client id starts with "M_", and the server must hold that exact string as
        // avos_token.
        assertTrue(token.startsWith("M_"));
        assertEquals(user.getId(), server.requests("updateUserUrl").get(0).get("user_id"));
        assertEquals(token, server.user("13900000011").get("avos_token").getAsString());
        assertEquals("865000000000011", CApplication.getDeviceId());
        assertTrue(app.pushInitialized);

        SettingManager.getInstance().setPushChannel("2"); // a user of the other push channel: no Xiaomi push
        // onCreate runs again on the same app, so pushInitialized must be worked out anew on each
        // call; a flag left true from the first run would fail here.
        app.onCreate();
        assertFalse(app.pushInitialized);
    }

    @Test
    public void bootStartsAutoStarterServiceWhichSavesTheInstallationAndReportsItsToken() {
        // Channel "2" is set before onCreate, which is why the token reported later is the
        // AVInstallation id rather than an "M_" id.
        SettingManager.getInstance().setPushChannel("2");
        app.onCreate();
        loginAs("13900000012");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // getNextStartedService only reads Robolectric's record of the start, so the service is
        // then built and run by hand with that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoStarterService.class.getName(), start.getComponent().getClassName());

        ServiceController<AutoStarterService> service = Robolectric.buildService(AutoStarterService.class, start).create().startCommand(0, 1);
        waitFor(() -> !server.requests("updateUserUrl").isEmpty());
        assertEquals(AVInstallation.getCurrentInstallation().getInstallationId(),
                server.user("13900000012").get("avos_token").getAsString());
        service.destroy();
        // isStarted is static, so destroy must clear it or it stays set for the rest of the
        // process.
        assertFalse(AutoStarterService.isStarted);
    }

    @Test
    public void miPushClickOpensTheScreenItPicksAndFailedRegistrationWarns() {
        // In the content JSON, "t" picks the screen and "d" carries its argument: "o2" with "1001"
        // opens OrderDetailActivity with order_id "1001".
        app.sendBroadcast(new Intent(MI).putExtra("type", "clicked").putExtra("content", "{\"t\":\"o2\",\"d\":\"1001\"}"));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorrilor.android.mdshc.OrderDetailActivity", opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("order_id"));
        // The activity is started from outside any activity, where Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A register command with a failing resultCode makes the receiver warn with a toast rather
        // than open anything.
        app.sendBroadcast(new Intent(MI).putExtra("type", "register").putExtra("command", "register").putExtra("resultCode", 70000001L));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("小米push出现问题"));
    }

    @Test
    public void avosPushShowsANotificationOpeningTheScreenForItsType() {
        String m = "com.dorrilor.android.mdshc.";
        // Each row holds the payload fragment, the expected class, an extra key and its expected
        // value, with null meaning the extra is absent. "st2" with st, ct and ac opens
        // StoreDetailAct with community_id "101", while a bare "st2" and an empty "t" both fall
        // back to MainActivity.
        String[][] cases = {
                {"'t':'h2','d':'http://h5.example/a'", m + "innerwebview.InnerWebViewAct", "url", "http://h5.example/a"},
                {"'t':'v2'", m + "MyJuanActivity", "tag", "1"},
                {"'t':'r2'", m + "MyBackMoneyAct", "tag", "1"},
                {"'t':'f2'", m + "InviteFriendsAct", "tag", "1"},
                {"'t':'o2','d':'1001'", m + "OrderDetailActivity", "order_id", "1001"},
                {"'t':'sh2','v':'confirm_order','d':'http://h5.example/c'", m + "innerwebview.InnerWebViewAct", "url", "http://h5.example/c"},
                {"'t':'sh2','v':'store_products','d':'http://h5.example/s'", m + "innerwebview.InnerWebViewAct", "url", "http://h5.example/s"},
                {"'t':'st2','st':'1','ct':'shanghai','ac':'101'", m + "StoreDetailAct", "community_id", "101"},
                {"'t':'st2'", m + "MainActivity", "tag", null},
                {"'t':'pd2','st':'1','pd':'111'", m + "ProductDetailsActivity", "product_id", "111"},
                {"'t':''", m + "MainActivity", "tag", null}};
        for (String[] c : cases) {
            // Single quotes are swapped for double quotes so the payload is valid JSON in the
            // "com.avos.avoscloud.Data" extra.
            app.sendBroadcast(new Intent(PUSH).putExtra("com.avos.avoscloud.Data", ("{'alert':'新消息'," + c[0] + "}").replace('\'', '"')));
            idle();
            Notification n = posted();
            assertEquals("新消息", shadowOf(n).getContentText().toString());
            // The payload fragment is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[1], opens(n).getComponent().getClassName());
            assertEquals(c[0], c[3], opens(n).getStringExtra(c[2]));
        }
        app.sendBroadcast(new Intent(PUSH).putExtra("com.avos.avoscloud.Data", "{\"t\":\"v2\"}")); // no alert: dropped
        idle();
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void customReceiverActionsOpenTheirScreens() {
        String m = "com.dorrilor.android.mdshc.";
        // Unlike the broadcast table, here both "sh2" rows open FullReduceAct instead of
        // InnerWebViewAct, and the unknown type "x" falls back to MainActivity.
        String[][] cases = {
                {"'t':'h2','d':'http://h5.example/a'", m + "innerwebview.InnerWebViewAct", "url", "http://h5.example/a"},
                {"'t':'v2'", m + "MyJuanActivity", "tag", "1"},
                {"'t':'r2'", m + "MyBackMoneyAct", "tag", "1"},
                {"'t':'f2'", m + "InviteFriendsAct", "tag", "1"},
                {"'t':'o2','d':'1001'", m + "OrderDetailActivity", "order_id", "1001"},
                {"'t':'sh2','d':'http://h5.example/c','v':'confirm_order'", m + "FullReduceAct", "url", "http://h5.example/c"},
                {"'t':'sh2','d':'http://h5.example/s','v':'store_products'", m + "FullReduceAct", "url", "http://h5.example/s"},
                {"'t':'x'", m + "MainActivity", "tag", null}};
        for (String[] c : cases) {
            // onReceive is called directly rather than broadcast, so nothing waits on the looper
            // before posted() is read.
            new MyCustomReceiver().onReceive(app, new Intent(PUSH).putExtra("com.avos.avoscloud.Data",
                    ("{'alert':'新消息','action':'" + PUSH + "'," + c[0] + "}").replace('\'', '"')));
            Intent opens = opens(posted());
            assertEquals(c[0], c[1], opens.getComponent().getClassName());
            assertEquals(c[0], c[3], opens.getStringExtra(c[2]));
        }
    }

    @Test
    public void storeCommunityServiceTicksEverySecondUntilDestroyed() {
        ServiceController<StoreCommunityReceiver> controller = Robolectric.buildService(StoreCommunityReceiver.class).create();
        // Advancing the clock 3.5 seconds runs the ticks due at 1, 2 and 3 seconds, giving exactly
        // 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(3, controller.get().tickCount);
        controller.destroy();
        // Three more seconds after destroy add no tick, so destroy must remove the pending ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, controller.get().tickCount);
    }
}
