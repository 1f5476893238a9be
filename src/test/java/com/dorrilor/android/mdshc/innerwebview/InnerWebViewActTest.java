package com.dorrilor.android.mdshc.innerwebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActSetLocationVillageBean;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class InnerWebViewActTest extends AppTest {
    private static final String PAGE = "http://h5.example/promo";
    private static final String M = "com.dorrilor.android.mdshc.";
    private InnerWebViewAct act;

    /** Starts the page the way its callers (activities) do, through InnerWebViewAct.start. */
    private InnerWebViewAct open(String tag) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InnerWebViewAct.start(caller, PAGE, "活动", tag);
        return act = Robolectric.buildActivity(InnerWebViewAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private WebView webView() {
        return (WebView) act.findViewById(R.id.wv_activity_inner_webview);
    }

    private ShadowWebView web() {
        return shadowOf(webView());
    }

    /** Hands the page's link to the WebViewClient, as the WebView does when the page navigates. */
    private boolean link(String task, String data, String sign) throws Exception {
        String url = "mdshaction://" + task + (data == null ? "" : "?data=" + URLEncoder.encode(data, "UTF-8")
                + (sign == null ? "" : "&sign=" + sign));
        boolean handled = web().getWebViewClient().shouldOverrideUrlLoading(webView(), url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private Intent started() {
        return shadowOf(act).getNextStartedActivity();
    }

    private List<FragChooseDishDishBean> cart() {
        return new ShopCarDaoImpl(app).getCartItems("", "1");
    }

    @Test
    public void opensThePageWithLocationUserAgentAndVersionUnlessToldNot() {
        ActSetLocationVillageBean village = new ActSetLocationVillageBean();
        village.setLocation_id("101");
        village.setCity("shanghai");
        SharedPreferenceUtill.getInstance(app).saveLocationVillage(village);
        UserBean user = loginAs("13900000021");

        open("");
        assertEquals("活动", ((TextView) act.findViewById(R.id.txt_act_bar_title)).getText().toString());
        String loaded = web().getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "?location_id=101&city=shanghai&user_id=" + user.getId() + "&user_agent="));
        assertTrue(loaded, loaded.endsWith("&version=1.7"));

        InnerWebViewAct.start(act, PAGE + "?a=1", "客服", false);
        act = Robolectric.buildActivity(InnerWebViewAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals(PAGE + "?a=1", web().getLastLoadedUrl());
    }

    @Test
    public void showsProgressTitleLoadingAndErrors() throws Exception {
        open("");
        View progress = act.findViewById(R.id.progress), loading = act.findViewById(R.id.llayoutLoading2);
        web().getWebChromeClient().onProgressChanged(webView(), 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web().getWebChromeClient().onProgressChanged(webView(), 100);
        assertEquals(View.GONE, progress.getVisibility());
        web().getWebChromeClient().onReceivedTitle(webView(), "页面标题");
        assertEquals("页面标题", ((TextView) act.findViewById(R.id.txt_act_bar_title)).getText().toString());

        web().getWebViewClient().onReceivedError(webView(), -2, "host lookup", PAGE);
        assertEquals("网络不好哦，亲", ShadowToast.getTextOfLatestToast());

        link("showLoading", "正在提交", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("正在提交", ((TextView) act.findViewById(R.id.txt_loading2_title)).getText().toString());
        link("showLoading", null, null);
        assertEquals("努力加载中...", ((TextView) act.findViewById(R.id.txt_loading2_title)).getText().toString());
        link("hideLoading", null, null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backGoesThroughPageHistoryThenHomeWhenTagged() {
        open("1");
        web().pushEntryToHistory(PAGE);
        web().pushEntryToHistory(PAGE + "/detail");
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.findViewById(R.id.img_act_bar_left2).performClick();
        assertEquals(M + "MainActivity", started().getComponent().getClassName());
        assertTrue(act.isFinishing());

        open("");
        act.findViewById(R.id.img_act_bar_left2).performClick();
        assertNull(started());
        assertTrue(act.isFinishing());
    }

    @Test
    public void cartTasksChangeTheCartAndCallThePageBack() throws Exception {
        open("");
        String rows = "{'rows':[{'count':'2','product':{'store_id':'1','sort_id':'11','product_id':'111','price':'6.50','title':'红富士苹果'}}]}"
                .replace('\'', '"');
        assertTrue(link("addProductInShopCar", rows, "c1"));
        assertEquals("javascript:naAddInShopCarSuccess('c1')", web().getLastLoadedUrl());
        link("addProductInShopCar", rows.replace("\"2\"", "\"3\""), "c1");
        assertEquals(5, cart().get(0).getCount());
        assertEquals("红富士苹果", cart().get(0).getTitle());

        link("delProductFromShopCar", "{\"storeId\":\"1\",\"productId\":\"111\",\"count\":\"1\"}", "c2");
        assertEquals(4, cart().get(0).getCount());
        assertEquals("javascript:naDelProductFromShopCarSuccess('c2')", web().getLastLoadedUrl());

        link("removeShopCar", "1", "c3");
        assertTrue(cart().isEmpty());
        assertEquals("javascript:naRemoveShopCarSuccess('c3')", web().getLastLoadedUrl());
    }

    @Test
    public void gotoTasksOpenTheirScreensAndCloseFinishes() throws Exception {
        open("");
        link("gotoStore", "{\"storeId\":\"1\",\"city\":\"shanghai\",\"community_id\":\"101\",\"is_can_neworder\":\"1\"}", null);
        Intent store = started();
        assertEquals(M + "StoreDetailAct", store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
        assertEquals("101", store.getStringExtra("community_id"));
        link("gotoStore", "{\"storeId\":\"1\"}", null); // a key missing: nothing opens
        assertNull(started());

        link("gotoPay", "{\"id\":\"1005\",\"is_online_pay\":\"1\",\"support_pay_type\":\"cashpay,alipay\"}", null);
        Intent pay = started();
        assertEquals(M + "CommitOrderAct", pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("web_pay_type"));
        assertEquals("cashpay,alipay", pay.getStringExtra("support_pay_type"));
        assertEquals("1005", ((ActCommitOrderMainBean) pay.getSerializableExtra("bean")).getId());

        String[][] plain = {{"gotoMyCoupon", "MyJuanActivity"}, {"gotoMyRefund", "MyBackMoneyAct"}, {"gotoInviteFriends", "InviteFriendsAct"}};
        for (String[] t : plain) {
            link(t[0], null, null);
            assertEquals(M + t[1], started().getComponent().getClassName());
        }
        link("gotoOrderDetail", "1006", null);
        assertEquals("1006", started().getStringExtra("order_id"));

        link("close", null, null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void loginRegistLogsInFirstThenCallsThePageBack() throws Exception {
        open("");
        link("loginRegist", null, null);
        Intent login = started();
        assertEquals(M + "LoginAndRegistActivity", login.getComponent().getClassName());

        UserBean user = loginAs("13900000022");
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:naLoginSuccess('" + user.getId() + "')", web().getLastLoadedUrl());

        webView().loadUrl("about:blank");
        link("loginRegist", null, null); // logged in: called back at once
        assertNull(started());
        assertEquals("javascript:naLoginSuccess('" + user.getId() + "')", web().getLastLoadedUrl());
    }

    @Test
    public void toastShareButtonAlertAndVersion() throws Exception {
        open("");
        link("showToast", "已领取", null);
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        View share = act.findViewById(R.id.btn_act_bar_rigth2);
        link("canShare", "true", null);
        assertEquals(View.VISIBLE, share.getVisibility());
        link("canShare", "false", null);
        assertEquals(View.INVISIBLE, share.getVisibility());

        link("showAlert", "确定领取吗？", "a1");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定领取吗？", shadowOf(alert).getMessage().toString());
        press(alert, AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:naClickAlertOk('a1')", web().getLastLoadedUrl());
        link("showAlert", "再想想", "a2");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:naClickAlertCancel('a2')", web().getLastLoadedUrl());

        link("getVersion", null, null);
        assertEquals("javascript:naVersion('1.7')", web().getLastLoadedUrl());
    }

    @Test
    public void shareOpensTheDialogAndCallsBackWhenShared() throws Exception {
        open("");
        link("share", "{'title':'分享有礼','share_title':'送你红包','description':'快来领','share_url':'http://h5.example/s','share_types':['session']}"
                .replace('\'', '"'), "s1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InnerWebViewShareDialog && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.share_wechat_btn).isShown()); // only the kind the page names
        assertFalse(dialog.findViewById(R.id.share_wechat_moments_btn).isShown());
        assertFalse(dialog.findViewById(R.id.share_weibo_btn).isShown());

        dialog.findViewById(R.id.share_wechat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wechat", Platform.getLastShared().getName());
        assertEquals("http://h5.example/s", Platform.getLastShared().getShareParams().getValues().get("url"));
        assertEquals("送你红包", Platform.getLastShared().getShareParams().getValues().get("title"));
        assertEquals("javascript:naShareSuccess('s1')", web().getLastLoadedUrl());
    }

    @Test
    public void linksAreParsedForTaskDataAndSign() throws Exception {
        open("");
        WebView w = webView();
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(w, PAGE + "/next")); // the page loads it itself
        ShadowToast.reset();
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(w, "mdshaction://showToast"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(w, "mdshaction://showToast?data=&sign=x"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(w, "mdshaction://unknownTask?data=x"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(w, "mdshaction://showToast?data=%E5%A")); // a cut escape
        assertEquals(0, ShadowToast.shownToastCount());

        link("showToast", "a=b&c", null); // encoded data keeps its = and &
        assertEquals("a=b&c", ShadowToast.getTextOfLatestToast());
        web().getWebViewClient().shouldOverrideUrlLoading(w, "mdshaction://showAlert?sign=x'y&data=%E5%A5%BD");
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:naClickAlertOk('x\\u0027y')", web().getLastLoadedUrl());
    }
}
