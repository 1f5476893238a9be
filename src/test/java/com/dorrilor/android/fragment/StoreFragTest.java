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
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.mdshc.HotProductDetailsActivity;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Store tab of the started app: locating, the store list and what its header opens. */
public class StoreFragTest extends AppTest {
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
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lon");
    }

    private PullToRefreshListView list() {
        return (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
    }

    private ListView stores() {
        return list().getRefreshableView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Starts the app on the Store tab and waits for the store list (the header is row 0). */
    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> stores().getAdapter().getCount() > 1);
    }

    private Intent started() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String storeName(View row) {
        return ((TextView) row.findViewById(R.id.text_store_name)).getText().toString();
    }

    @Test
    public void locatesNearestCommunityAndListsItsStores() {
        startMain();

        assertEquals("31.2304", server.requests("currentLocationUrl").get(0).get("lat"));
        assertEquals("人民广场小区", text(R.id.fragment_store_location_city_text));
        assertEquals("101", SharedPreferenceUtill.getInstance(app).getLocationVillage().getLocation_id());
        assertEquals("101", server.requests("storeListUrl").get(0).get("community_id"));
        // first page of four, nearest open store first
        assertEquals(5, stores().getAdapter().getCount());
        assertEquals("便利蜂超市", storeName(row(stores(), 1)));
        assertEquals("鲜果时光", storeName(row(stores(), 2)));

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
        System.setProperty("amap.location.lat", "45.0");
        System.setProperty("amap.location.lon", "100.0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.fragmeng_store_empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals("此小区暂无服务商户，请选择其他小区", text(R.id.fragment_store_empty_text));
        assertTrue(server.requests("storeListUrl").isEmpty());
        main.findViewById(R.id.fragment_store_search_in_bar).performClick();
        assertEquals("请先选择您的小区", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void noFixAsksToOpenTheGpsSettings() {
        System.setProperty("amap.location.lat", "0");
        System.setProperty("amap.location.lon", "0");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView prompt = (TextView) gps.findViewById(R.id.am_alert_dialog_content);
        assertEquals("是否需要开启GPS提高定位准确性？", prompt.getText().toString());
        assertTrue(server.requests("currentLocationUrl").isEmpty());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void pullUpLoadsTheNextPageUntilTheLast() {
        startMain();
        assertEquals(Mode.BOTH, list().getMode());

        list().pullUp();
        waitFor(() -> stores().getAdapter().getCount() == 6);
        assertEquals("2", server.requests("storeListUrl").get(1).get("p"));
        assertEquals("花语花店", storeName(row(stores(), 5)));
        assertEquals(Mode.PULL_FROM_START, list().getMode());

        // a pull down starts again from the first page
        list().setRefreshing();
        waitFor(() -> !list().isRefreshing());
        assertEquals("1", server.requests("storeListUrl").get(2).get("p"));
        assertEquals(5, stores().getAdapter().getCount());
    }

    @Test
    public void headerBannersButtonsAndMoreOpenTheirPages() {
        startMain();
        Set<String> links = new HashSet<>();
        ViewGroup pages = findPager(main.findViewById(R.id.fragment_store_main_adv_container));
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            Intent page = started();
            assertEquals("广告详情", page.getStringExtra("title"));
            links.add(page.getStringExtra("url"));
        }
        assertEquals(Set.of(server.url() + "/helpUrl", server.url() + "/faqUrl"), links);

        AdapterView<?> buttons = (AdapterView<?>) main.findViewById(R.id.fragment_store_activity_btns_gv);
        assertEquals(2, buttons.getAdapter().getCount());
        row(buttons, 1).findViewById(2131231358).performClick();
        assertEquals(server.url() + "/faqUrl", started().getStringExtra("url"));

        main.findViewById(R.id.fragment_store_hot_product_more_btn).performClick();
        Intent more = started();
        assertEquals(InnerWebViewAct.class.getName(), more.getComponent().getClassName());
        assertEquals(server.url() + "/helpUrl", more.getStringExtra("url"));
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
