/*
 * Tests three WebView screens by calling their JavaScript interface objects directly, the way the
 * page's script would, without running any script. ShadowWebView exposes the last loaded URL and
 * each registered interface by name ("full", "demo"), and the tests then check the intents the
 * activity starts, its toasts and its dialogs. idle() drains the main looper wherever a bridge
 * call posts its work there, and login or payment results are fed back through receiveResult.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.FragStoreStoreBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.test.TestAct;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** FullReduceAct, HotProductActivity and TestAct: WebView pages driven through their JS bridges. */
public class PromoPagesTest extends AppTest {
    /**
     * Passed in the "url" extra; the tests check it is loaded as is, or with user, area and device
     * parameters appended.
     */
    private static final String PAGE = "http://h5.example/promo";

    private static ShadowWebView web(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id));
    }

    /**
     * Runs the tasks queued on the main looper, so work a bridge call posted there is done before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullReduceBridgeOpensLoginTheTappedStoreOrHome() {
        // the home stores, as the Store tab keeps them once loaded
        FragStoreStoreBean stores = new Gson().fromJson(post("storeListUrl", "community_id=101").get("data"), FragStoreStoreBean.class);
        app.setStoreBean(stores);
        FragStoreStoreBean.Store first = stores.getRows().get(0);
        FullReduceAct act = Robolectric.buildActivity(FullReduceAct.class,
                new Intent(app, FullReduceAct.class).putExtra("url", PAGE).putExtra("tag", "1")).setup().get();
        assertEquals(PAGE, web(act, R.id.act_one_money_webview).getLastLoadedUrl());
        FullReduceAct.FullJsBridge bridge = (FullReduceAct.FullJsBridge) web(act, R.id.act_one_money_webview).getJavascriptInterface("full");

        // "fullReduce" with no user logged in shows the login toast and opens the login screen
        // with flag 1.
        bridge.clickOnFullAndroid("fullReduce");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("flag", 0));

        // An argument equal to a known store's pic_url opens that store, passing its id and name.
        bridge.clickOnFullAndroid(first.getPic_url());
        idle();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(StoreDetailAct.class.getName(), store.getComponent().getClassName());
        assertEquals(first.getId(), store.getStringExtra("store_id"));
        assertEquals(first.getStore_name(), store.getStringExtra("store_name"));
        // A URL that matches no store falls back to the main screen.
        bridge.clickOnFullAndroid(server.url() + "/img/none.png");
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        act.findViewById(R.id.navi_layout_backIv).performClick(); // opened from a push: back goes home
        assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void hotProductBridgeLogsInPaysAnOrderAndShares() {
        ActSetLocationVillageBean village = new ActSetLocationVillageBean();
        village.setLocation_id("101");
        // The saved village's location id 101 becomes acc_id in the URL the page loads.
        SharedPreferenceUtill.getInstance(app).saveLocationVillage(village);
        HotProductActivity act = Robolectric.buildActivity(HotProductActivity.class,
                new Intent(app, HotProductActivity.class).putExtra("url", PAGE).putExtra("title", "一元购")).setup().get();
        ShadowWebView web = web(act, R.id.act_hot_product_webview);
        assertEquals("一元购", ((TextView) act.findViewById(R.id.navi_layout_title)).getText().toString());
        // With no user, user_id is left empty; the URL itself is the assertion message.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(PAGE + "?user_id=&acc_id=101&device_id="));
        HotProductActivity.ProductJsBridge bridge = (HotProductActivity.ProductJsBridge) web.getJavascriptInterface("demo");

        bridge.clickOnAndroid("oneMoneyPay");
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        UserBean user = loginAs("13900000031");
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        // After the login result the page reloads with the new user's id in the URL.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(PAGE + "?user_id=" + user.getId() + "&acc_id=101"));

        // an order waiting for online payment, made as the page's own flow would
        String uid = "user_id=" + user.getId();
        String order = post("newOrderUrl", uid + "&store_id=1&acc_id=101&goods=111-11-4").getAsJsonObject("data").get("id").getAsString();
        String address = post("addressEditUrl", uid + "&name=Li&mobile=13900000031&address=1号").getAsJsonObject("data").get("id").getAsString();
        post("confirmOrderUrl", uid + "&order_id=" + order + "&address_id=" + address + "&pay_type=3");
        // Given the id of an order that is still unpaid, the bridge fetches it and opens
        // CommitOrderAct with a bean holding that id.
        bridge.clickOnAndroid(order);
        Intent pay = waitStarted(act);
        assertEquals(CommitOrderAct.class.getName(), pay.getComponent().getClassName());
        assertEquals(order, ((ActCommitOrderMainBean) pay.getSerializableExtra("bean")).getId());

        // Single quotes are swapped for double ones so the JSON needs no escaping inside the Java
        // literal.
        String share = "{'title':'一元抢','description':'快来抢','share_url':'http://h5.example/s'}".replace('\'', '"');
        // Each pair holds the share dialog button's id name and the platform name that tapping it
        // must use.
        String[][] targets = {{"share_friends", "WechatMoments"}, {"share_wetch", "Wechat"}, {"share_sina", "SinaWeibo"}};
        for (String[] t : targets) {
            bridge.shareclickOnAndroid(share);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // getIdentifier resolves the button id from its name at runtime, so one loop covers
            // all three buttons.
            dialog.findViewById(act.getResources().getIdentifier(t[0], "id", act.getPackageName())).performClick();
            assertEquals(t[1], Platform.getLastShared().getName());
            // Every platform gets the same share_url from the page's JSON.
            assertEquals("http://h5.example/s", Platform.getLastShared().getShareParams().getValues().get("url"));
        }
    }

    @Test
    public void testActOpensItsPageWithItsBridge() {
        TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
        ShadowWebView web = web(act, R.id.myWebView);
        // TestAct loads a fixed URL and needs no extras.
        assertEquals("http://api.example/activity/activitylist/test", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("demo"));
        act.findViewById(R.id.button1).performClick();
        // button1 reloads the page once.
        assertEquals(1, web.getReloadInvocations());
    }
}
