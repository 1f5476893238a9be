/*
 * Robolectric tests of the Store tab of MainActivity and of the screens it opens: city, community,
 * product search, coupons and the header's pages. Location is set through the amap.location.lat
 * and lon system properties, which defaultFix clears after each test. quietStart stores a declined
 * update offer and a fresh fix time, so only the tab's first showing locates. Each test starts the
 * activity, waits on list or dialog state with waitFor, and then checks the intents returned by
 * started and the requests recorded by server.requests. Results from picker screens are handed
 * back to main by hand.
 */
package com.dorrilor.android.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.customer.MyAlertDialog;
import com.dorrilor.android.fragment.advert.CarouselAdvertViewPager;
import com.dorrilor.android.mdshc.ChooseCityAct;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.SetLocationAct;
import com.dorrilor.android.mdshc.search.SearchProductAct;
import com.dorrilor.android.mdshc.HotProductDetailsActivity;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Store tab of the started app: locating, the store list and what its header opens. */
public class StoreFragTest extends AppTest {
    /**
     * Set by startMain, or directly by tests that wait on something other than the store list.
     */
    private MainActivity main;

    @Before
    public void quietStart() {
        // The update offer was declined before, and the last fix is recent, so onResume does not
        // locate again; the tab locates when it is first shown.
        SharedPreferenceUtill.getInstance(app).saveAppConfig("isShowUpdateDialog", "1");
        SettingManager.getInstance().setLatUpdateTime(System.currentTimeMillis());
    }

    @After
    public void defaultFix() {
        // System properties are shared by the whole JVM, so coordinates set by one test would
        // reach the next if not cleared.
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lon");
    }

    private PullToRefreshListView list() {
        // Looked up on each call, so it follows main when a test starts the app a second time.
        return (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
    }

    private ListView stores() {
        // Its adapter counts the header as row 0, so every count below is the number of stores
        // plus one.
        return list().getRefreshableView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Starts the app on the Store tab and waits for the store list (the header is row 0). */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than one row means at least one store beyond the header has loaded.
        waitFor(() -> stores().getAdapter().getCount() > 1);
    }

    private Intent started() {
        // Idling the main looper runs posted work, so a startActivity queued from a click is
        // recorded. The call returns null when nothing started, which assertNull below relies on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String storeName(View row) {
        return ((TextView) row.findViewById(R.id.text_store_name)).getText().toString();
    }

    @Test
    public void locatesNearestCommunityAndListsItsStores() {
        // Gives store 2 two offers. fromJson reads this single-quoted form because Gson parses
        // leniently.
        server.store("2").add("activity", new Gson().fromJson(
                "{'title':'满减','content':[{'description':'满30减5'},{'description':'满60减12'}]}", JsonObject.class));
        startMain();

        assertEquals("31.2304", server.requests("currentLocationUrl").get(0).get("lat"));
        assertEquals("人民广场小区", text(R.id.fragment_store_location_city_text));
        // The nearest community was stored as the chosen village, and the store list request uses
        // its id.
        assertEquals("101", SharedPreferenceUtill.getInstance(app).getLocationVillage().getLocation_id());
        assertEquals("101", server.requests("storeListUrl").get(0).get("community_id"));
        // first page of four, nearest open store first
        assertEquals(5, stores().getAdapter().getCount());
        assertEquals("便利蜂超市", storeName(row(stores(), 1)));
        assertEquals("鲜果时光", storeName(row(stores(), 2)));
        // a one-offer store's row, recycled from a store with several, keeps its offers shown on a title tap
        View recycled = stores().getAdapter().getView(1, null, stores());
        stores().getAdapter().getView(2, recycled, stores()).findViewById(R.id.layout_promo_title).performClick();
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.layout_promo_title).getVisibility());

        // Row 2 is the second store, whose id is "1". The limit price, community and city go with
        // it as extras.
        row(stores(), 2).performClick();
        Intent open = started();
        assertEquals(StoreDetailAct.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("store_id"));
        assertEquals("20.00", open.getStringExtra("limit_price"));
        assertEquals("101", open.getStringExtra("community_id"));
        assertEquals("shanghai", open.getStringExtra("city"));
    }

    @Test
    public void noCommunityNearShowsTheMessageAndSearchWaitsForOne() {
        // These coordinates have no community near them on the test server, so the empty layout
        // shows instead of the list.
        System.setProperty("amap.location.lat", "45.0");
        System.setProperty("amap.location.lon", "100.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.fragmeng_store_empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals("此小区暂无服务商户，请选择其他小区", text(R.id.fragment_store_empty_text));
        // setRefreshing starts a pull-down refresh. The wait for it to end, followed by the empty
        // request list, shows that no store list was asked for.
        list().setRefreshing(); // a pull down has no community to list either
        waitFor(() -> !list().isRefreshing());
        assertTrue(server.requests("storeListUrl").isEmpty());
        main.findViewById(R.id.fragment_store_search_in_bar).performClick();
        assertEquals("请先选择您的小区", ShadowToast.getTextOfLatestToast());
        // null: the toast replaced the search screen, and started reports that nothing was
        // started.
        assertNull(started());
    }

    @Test
    public void noFixAsksToOpenTheGpsSettings() {
        System.setProperty("amap.location.lat", "0");
        System.setProperty("amap.location.lon", "0");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off together with the 0,0 fix is what brings up the GPS dialog instead of a location
        // request.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The instanceof check skips any other kind of dialog that is latest at that moment.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView prompt = (TextView) gps.findViewById(R.id.am_alert_dialog_content);
        assertEquals("是否需要开启GPS提高定位准确性？", prompt.getText().toString());
        assertTrue(server.requests("currentLocationUrl").isEmpty());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the system's location settings by action rather than by class
        // name.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLast() {
        startMain();
        assertEquals(Mode.BOTH, list().getMode());

        list().pullUp();
        // Six rows means one store on page two. It is short of four, so it is the last page.
        waitFor(() -> stores().getAdapter().getCount() == 6);
        assertEquals("2", server.requests("storeListUrl").get(1).get("p"));
        assertEquals("花语花店", storeName(row(stores(), 5)));
        // After the last page, pull-up is turned off and only pull from start remains.
        assertEquals(Mode.PULL_FROM_START, list().getMode());

        // a pull down starts again from the first page
        list().setRefreshing();
        waitFor(() -> !list().isRefreshing());
        // Index 2 is the third store-list request. It asks for page 1 again, and the rows are
        // replaced, back to five.
        assertEquals("1", server.requests("storeListUrl").get(2).get("p"));
        assertEquals(5, stores().getAdapter().getCount());
    }

    @Test
    public void headerBannersButtonsAndMoreOpenTheirPages() {
        startMain();
        // a touch that a parent takes over still lets the banners turn on
        CarouselAdvertViewPager banners = (CarouselAdvertViewPager) main.findViewById(R.id.carousel_vp);
        // Both events use the same time, so the down and the cancel form one touch that ends
        // without a move.
        long t = SystemClock.uptimeMillis();
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        int shown = banners.getCurrentItem();
        // idleFor moves the main looper's clock on by 3 seconds and runs the delayed posts. The
        // page must change, so the auto-turn is running again after the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shown, banners.getCurrentItem());
        // A set, so the check depends neither on child order nor on a banner appearing in more
        // than one child.
        Set<String> links = new HashSet<>();
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.carousel_vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            Intent page = started();
            assertEquals("广告详情", page.getStringExtra("title"));
            links.add(page.getStringExtra("url"));
        }
        assertEquals(Set.of(server.url() + "/helpUrl", server.url() + "/faqUrl"), links);

        AdapterView<?> buttons = (AdapterView<?>) main.findViewById(R.id.fragment_store_activity_btns_gv);
        assertEquals(2, buttons.getAdapter().getCount());
        // The second button opens the faq page; its title is not checked here.
        row(buttons, 1).findViewById(R.id.activity_btn_root_ll).performClick();
        assertEquals(server.url() + "/faqUrl", started().getStringExtra("url"));

        // More opens the inner web view with the help page, not a native list.
        main.findViewById(R.id.fragment_store_hot_product_more_btn).performClick();
        Intent more = started();
        assertEquals(InnerWebViewAct.class.getName(), more.getComponent().getClassName());
        assertEquals(server.url() + "/helpUrl", more.getStringExtra("url"));
    }

    @Test
    public void hotProductOpensItsPageAndItsCartButtonOrdersAfterLogin() {
        startMain();
        ViewGroup hot = (ViewGroup) main.findViewById(R.id.fragment_store_hot_product_list_ll);
        assertEquals(2, hot.getChildCount());

        hot.getChildAt(0).findViewById(R.id.hot_product_ll).performClick();
        Intent detail = started();
        assertEquals(HotProductDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("product_id"));
        assertEquals("11", detail.getStringExtra("sort_id"));
        assertEquals("6.50", detail.getStringExtra("price"));
        assertEquals("101", detail.getStringExtra("community_id"));

        // The second product's cart icon, tapped while logged out, first asks for login.
        hot.getChildAt(1).findViewById(R.id.shop_car_iv).performClick();
        Intent login = started();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        // The returned user's id is used below to find the order on the server.
        String uid = loginAs("13900000001").getId();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());

        // waitStarted rather than started, because the checkout opens only after the newOrderUrl
        // answer.
        Intent commit = waitStarted(main);
        assertEquals(CommitOrderAct.class.getName(), commit.getComponent().getClassName());
        assertEquals("2", commit.getStringExtra("store_id"));
        assertEquals("cashpay,alipay,weixin", commit.getStringExtra("support_pay_type"));
        Map<String, String> sent = server.requests("newOrderUrl").get(0);
        // One of product 212 from sort 21. The shopping_time of "-1" is sent when no time was
        // chosen.
        assertEquals("212-21-1", sent.get("goods"));
        assertEquals("-1", sent.get("shopping_time"));
        String orderId = ((ActCommitOrderMainBean) commit.getSerializableExtra("bean")).getId();
        // The bean handed to checkout carries the id of the order the server stored for this user.
        assertEquals(orderId, server.orders(uid).get(0).get("id").getAsString());
    }

    @Test
    public void popupDialogBaseKeepsAMessageSetBeforeShow() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Both constructors are checked. In each, the message set before show must still be on the
        // view after show.
        for (MyAlertDialog dialog : new MyAlertDialog[]{new MyAlertDialog(host), new MyAlertDialog(host, true, null)}) {
            dialog.setMessage("已送达");
            dialog.show();
            assertEquals("已送达", ((TextView) dialog.findViewById(R.id.customer_dialog_view_msg)).getText().toString());
        }
    }

    @Test
    public void activityPopupShowsOncePerActivityId() {
        startMain();
        // Started without any tap, the latest dialog is the activity popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof MainActivityAlertDialog);
        assertTrue(popup.isShowing());
        // Its button closes the popup and then opens the page for its link.
        popup.findViewById(R.id.activity_btn_root_ll).performClick();
        assertFalse(popup.isShowing());
        Intent page = started();
        assertEquals(server.url() + "/helpUrl", page.getStringExtra("url"));
        assertEquals("", page.getStringExtra("tag")); // Back leaves a page without history

        // A refresh loads the same activity again; the popup stays closed because it shows once
        // per activity id.
        list().setRefreshing();
        waitFor(() -> !list().isRefreshing());
        assertFalse(popup.isShowing());
        // the activity picture still opens it
        main.findViewById(R.id.fragment_store_activity_pic).performClick();
        // Unlike the refresh, a tap on the activity picture shows the popup again.
        assertTrue(popup.isShowing());
    }

    @Test
    public void changingTheCityResetsTheVillageAndReloads() {
        startMain();
        main.findViewById(R.id.fragment_store_city_ll).performClick();
        Intent pick = started();
        // The picker is started with tag "2", the same tag chooseCityWithoutAPositionShowsNone
        // uses when it starts the picker alone.
        assertEquals("2", pick.getStringExtra("tag"));
        // Robolectric does not route results between activities built on their own, so the
        // picker's result code and intent are given to main with receiveResult below.
        ChooseCityAct cities = Robolectric.buildActivity(ChooseCityAct.class, pick).setup().get();
        ListView lv = ((PullToRefreshListView) cities.findViewById(R.id.choose_city_lv)).getRefreshableView();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("上海", ((TextView) cities.findViewById(R.id.choose_city_confirm_btn)).getText().toString());

        // Row 1 is a city that is not open yet: a toast, and the picker stays.
        row(lv, 1).performClick();
        assertEquals("该城市暂未开通，请选择其他城市", ShadowToast.getTextOfLatestToast());
        assertFalse(cities.isFinishing());
        row(lv, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        int before = server.requests("storeListUrl").size();
        // Row 0's result switches the city to beijing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("北京", text(R.id.fragment_store_city_text));
        assertEquals("beijing", SharedPreferenceUtill.getInstance(app).getConfigValue("myCity", "myCity"));
        // The stored village belonged to the old city, so it is cleared before the reload.
        assertNull(SharedPreferenceUtill.getInstance(app).getLocationVillage());
        // Only a request after the count taken above counts as the reload.
        waitFor(() -> server.requests("storeListUrl").size() > before);
    }

    @Test
    public void chooseCityWithoutAPositionShowsNone() {
        System.setProperty("amap.location.lat", "0");
        System.setProperty("amap.location.lon", "0");
        ChooseCityAct cities = Robolectric.buildActivity(ChooseCityAct.class,
                new Intent(app, ChooseCityAct.class).putExtra("tag", "2")).setup().get();
        TextView state = (TextView) cities.findViewById(R.id.choose_city_loading_layout).findViewById(R.id.loading_text);
        waitFor(() -> "暂无数据".equals(state.getText().toString()));
        // With the 0,0 fix the request still goes out, carrying lat "0.0", and the empty answer
        // shows the no-data text.
        assertEquals("0.0", server.requests("locationCityUrl").get(0).get("lat"));
        // A null location is handled as no fix, so a second request goes out with the same 0.0.
        cities.onLocationChanged(null); // no fix at all asks the same way
        waitFor(() -> server.requests("locationCityUrl").size() == 2);
        assertEquals("0.0", server.requests("locationCityUrl").get(1).get("lat"));
    }

    @Test
    public void pickedCommunityComesBackAndItsStoresAreListed() {
        startMain();
        main.findViewById(R.id.fragment_store_community_ll).performClick();
        Intent pick = started();
        assertEquals(SetLocationAct.class.getName(), pick.getComponent().getClassName());
        SetLocationAct picker = Robolectric.buildActivity(SetLocationAct.class, pick).setup().get();
        ListView nearby = (ListView) picker.findViewById(R.id.set_location_nearby_lv);
        // Three nearby communities load before the search.
        waitFor(() -> nearby.getAdapter().getCount() == 3);

        ((EditText) picker.findViewById(R.id.set_location_search_et)).setText("花园");
        picker.findViewById(R.id.set_location_search_btn).performClick();
        ListView found = (ListView) picker.findViewById(R.id.set_location_search_lv);
        // A search for the typed text finds one community, and tapping it finishes the picker with
        // it as the result.
        waitFor(() -> found.getAdapter().getCount() == 1);
        row(found, 0).performClick();
        assertTrue(picker.isFinishing());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("静安花园", text(R.id.fragment_store_location_city_text));
        // The picked community is stored as the village, and the store list is then requested for
        // its id.
        assertEquals("103", SharedPreferenceUtill.getInstance(app).getLocationVillage().getLocation_id());
        // Two rows: the header and the one store of that community.
        waitFor(() -> stores().getAdapter().getCount() == 2);
        assertEquals("静安生鲜", storeName(row(stores(), 1)));

        // the pick is remembered, above the clear-history row
        SetLocationAct again = Robolectric.buildActivity(SetLocationAct.class, pick).setup().get();
        ListView history = (ListView) again.findViewById(R.id.set_location_history_lv);
        // Built from the same intent, this fresh picker reads the stored history.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("静安花园", ((TextView) row(history, 0).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void productSearchListsMatchesKeepsHistoryAndOpensTheStore() {
        startMain();
        main.findViewById(R.id.fragment_store_search_in_bar).performClick();
        Intent search = started();
        // The search screen gets the current community id, so it searches only that community's
        // products.
        assertEquals("101", search.getStringExtra("community_id"));
        SearchProductAct act = Robolectric.buildActivity(SearchProductAct.class, search).setup().get();
        ListView found = (ListView) act.findViewById(R.id.search_product_lv);

        ((EditText) act.findViewById(R.id.search_product_et)).setText("果");
        act.findViewById(R.id.search_product_btn).performClick();
        waitFor(() -> found.getAdapter().getCount() == 2);
        assertEquals("西瓜果切", ((TextView) row(found, 1).findViewById(R.id.product_name_tv)).getText().toString());
        row(found, 1).findViewById(R.id.product_ll).performClick();
        // The store page is started by the search screen, so it is read from act and not from
        // main.
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(StoreDetailAct.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
        assertEquals("121", store.getStringExtra("select_product_id"));

        ((EditText) act.findViewById(R.id.search_product_et)).setText("牛排");
        act.findViewById(R.id.search_product_btn).performClick();
        TextView empty = (TextView) act.findViewById(R.id.search_product_empty_tv);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());

        // A fresh screen reads the stored history: two terms, the most recent first.
        SearchProductAct later = Robolectric.buildActivity(SearchProductAct.class, search).setup().get();
        ListView history = (ListView) later.findViewById(R.id.search_product_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        // A term with no matches is still kept in the history.
        assertEquals("牛排", ((TextView) row(history, 0).findViewById(R.id.history_tv)).getText().toString());
    }

    @Test
    public void couponsButtonAsksForLoginThenOpensTheCoupons() {
        startMain(); // first start: no community stored yet, so the entry shows
        View coupons = main.findViewById(R.id.fragment_store_shopping_cat_imagebtn);
        // isShown needs the view and every ancestor to be visible, so this checks both the entry
        // and its close button are really on screen.
        assertTrue(coupons.isShown() && main.findViewById(R.id.fragment_store_shopping_cat_close).isShown());
        coupons.performClick();
        Intent login = started();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        loginAs("13900000002");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        // After login the coupons screen opens by itself, without a second tap, and the entry is
        // hidden.
        assertEquals(MyJuanActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(coupons.isShown());
        // A second MainActivity replaces main. Preferences persist within the test, so the
        // community stored by the first start is found.
        startMain(); // a later start: the community is stored now
        assertFalse(main.findViewById(R.id.fragment_store_shopping_cat_imagebtn).isShown());
    }
}
