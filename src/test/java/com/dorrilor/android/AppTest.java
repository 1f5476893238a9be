package com.dorrilor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import backend.BackendServer;
import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: the manifest's CApplication, a fresh backend replacement pointed at through
 * CApplication.setChannel, and a wait that runs the main looper while the app talks to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected CApplication app;

    @Before
    public void startBackend() throws Exception {
        app = (CApplication) RuntimeEnvironment.getApplication();
        // The host makes a new Application per test while the app's singletons live on; point them at it.
        for (String c : new String[]{"utill.SharedPreferenceUtill", "utill.ShopCarDataCashUtil",
                "utill.SearchHistoryDataCashUtil", "utill.DataChangeManager"}) {
            for (Field f : Class.forName("com.dorrilor.android." + c).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Receivers of earlier tests' activities live on in LocalBroadcastManager's process-wide instance.
        Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        SettingManager.getInstance().initPrefs(app);
        server = BackendServer.start();
        CApplication.setChannel(server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive on it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets the answers already asked for arrive. */
    protected void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * The row a list shows at position, to tap or read as the user would: the laid-out row (a long
     * press needs it attached), else its adapter's view for it.
     */
    protected static View row(AdapterView<?> list, int position) {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    /** Runs the main looper until the activity has started another one; the Intent it started. */
    protected Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the top bar's left icon as a finger would: a touch at its centre, to whatever view lies on top there. */
    protected static void tapTopBarIcon(Activity activity) {
        View icon = activity.findViewById(R.id.base_topbar_left_btn);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out and draws it twice, a second apart, so its started view animations run to their end. */
    protected static void drawThrough(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            decor.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog's button and lets what the press posts run. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives a store opening hours that exclude the present, so the backend treats it as closed. */
    protected void closeStore(String id) {
        java.time.LocalTime opens = java.time.LocalTime.now().plusHours(2).withMinute(0).withSecond(0).withNano(0);
        server.store(id).addProperty("hours", opens + "-" + opens.plusHours(1));
    }

    /** Gives category g of store 1 another id, on its products too, as the backend numbers them. */
    protected void renumberCategory(int g, String id) {
        JsonObject category = server.store("1").getAsJsonArray("categories").get(g).getAsJsonObject();
        category.addProperty("id", id);
        category.getAsJsonArray("products").forEach(p -> p.getAsJsonObject().addProperty("sort_id", id));
    }

    /** Registers a user on the backend (as the SMS flow does) and stores it as the app's logged-in user. */
    protected UserBean loginAs(String mobile) {
        post("sendSmsUrl", "mobile=" + mobile + "&type=regist");
        JsonObject r = post("REGIST_URL", "login_name=" + mobile + "&password=secret1&checkcode=" + server.smsCode(mobile));
        UserBean user = new Gson().fromJson(r.get("data"), UserBean.class);
        SharedPreferenceUtill.getInstance(app).saveUser(user);
        return user;
    }

    /** A direct form POST to the backend, for test setup. */
    protected JsonObject post(String endpoint, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
