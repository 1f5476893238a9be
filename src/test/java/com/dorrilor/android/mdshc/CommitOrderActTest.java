/*
 * Robolectric tests of the checkout screen CommitOrderAct. open creates an order on the test
 * server and starts the screen with the extras ChooseDishFrag passes, and cacheAddress stores the
 * address the screen picks up for the user. Each test then sets a pay type, delivery time, coupon,
 * remark or address, confirms, and checks the server's stored order and recorded requests. The
 * payment classes are steered through static setters that resetPay restores after every test.
 * Screens opened from checkout are built from the intents it started, and their results are handed
 * back with receiveResult.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorrilor.android.OrderAppTest;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.ActEditAddressBean;
import com.dorrilor.android.mdshc.wxapi.WXEntryActivity;
import com.dorrilor.android.mdshc.wxapi.WXPayEntryActivity;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommitOrderActTest extends OrderAppTest {
    /**
     * Both fields are set by open. bean holds the ids that checks compare against the server.
     */
    private ActCommitOrderMainBean bean;
    private CommitOrderAct act;

    @After
    public void resetPay() {
        // With these values an Alipay or WeChat payment ends as cancelled, which the unpaid checks
        // expect. They are static, so a test that changes them would otherwise leave them changed
        // for the next one.
        PayTask.setResultStatus("6001");
        WXAPIFactory.setPayErrCode(-2);
        WXAPIFactory.setWXAppInstalled(true);
    }

    /** Starts the order screen as ChooseDishFrag does, with the order's data from newOrderUrl. */
    private void open(String storeId, String goods) {
        // Creates the order through newOrderUrl for the store and goods, and returns its data as
        // the bean.
        bean = newOrder(storeId, goods);
        Intent intent = new Intent(app, CommitOrderAct.class);
        // The pay type and the supported types come from the order's own data, as they would for a
        // real order.
        intent.putExtra("pay_type", bean.getIs_online_pay());
        intent.putExtra("support_pay_type", bean.getSupport_pay_type());
        intent.putExtra("store_id", storeId);
        intent.putExtra("booking_time", "");
        Bundle b = new Bundle();
        b.putSerializable("bean", bean);
        intent.putExtras(b);
        act = Robolectric.buildActivity(CommitOrderAct.class, intent).setup().get();
        // Lets the screen's first requests, such as the price list, answer before the test acts.
        settle();
    }

    /** The address MyAddressActivity caches for the user when it is tapped. */
    private JsonObject cacheAddress(String mobile, double lat, double lon) {
        // The address is created on the server first, so the cached bean's id matches a real
        // address.
        JsonObject a = address(mobile, lat, lon);
        ActEditAddressBean adb = new ActEditAddressBean();
        adb.setId(a.get("address_id").getAsString());
        adb.setName(a.get("name").getAsString());
        adb.setMobile(mobile);
        adb.setAddress_location(a.get("detail_address").getAsString());
        // Keyed by the user's id, so the screen starts with this address chosen. Without it the
        // screen shows the pick prompt instead, as addressIsPickedInMyAddressAndDroppedWhenDeleted
        // checks.
        ACache.get(app).put(user.getId(), adb);
        return a;
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    /**
     * Chooses a pay type and waits for its price list; the total may already show the same amount,
     * so the request's answer is let in first, lest it land after the next choice's.
     */
    private void pay(int layoutId, String total) {
        click(layoutId);
        settle();
        waitFor(() -> text(R.id.commit_order_save_text).equals(total));
    }

    private JsonObject order() {
        // Every test here creates one order, so index 0 is it.
        return server.orders(user.getId()).get(0);
    }

    private Map<String, String> last(String endpoint) {
        List<Map<String, String>> r = server.requests(endpoint);
        // Returns an empty map when the endpoint was never called, so get gives null instead of an
        // index error.
        return r.isEmpty() ? Map.of() : r.get(r.size() - 1);
    }

    private String priceRows() {
        // All price rows are joined with spaces, so contains matches a label in any row.
        StringBuilder sb = new StringBuilder();
        LinearLayout rows = (LinearLayout) act.findViewById(R.id.commit_order_price_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.item_commit_order_price_text)).getText()).append(' ');
        }
        return sb.toString();
    }

    private Intent nextStarted(Activity a, Class<?> expected) {
        // Takes the intent without waiting, and fails on a null intent if nothing has started yet.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The dialog shown over the loading one once the answer came. */
    private Dialog shownDialogWith(int viewId) {
        // The loading dialog is the latest until the answer comes, so the wait also needs the
        // given view inside it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void assertSuccessOpened() {
        // The checks run only after the screen finished. The success screen's discount must equal
        // what the server stored for the order.
        waitFor(act::isFinishing);
        Intent success = nextStarted(act, CommitSuccessAct.class);
        assertEquals(bean.getId(), success.getStringExtra("order_id"));
        assertEquals(order().get("discount_money").getAsString(), success.getStringExtra("discount_money"));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void cashOrderIsPlacedAndSuccessShown() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        // The addressee line comes from the cached address, without visiting the address list.
        assertEquals("收货人：Li", text(R.id.commitoder_addressee_text));

        pay(R.id.commit_order_offline_pay_layout, "¥30.00");
        click(R.id.commit_order_confirm_btn);

        assertSuccessOpened();
        // Cash confirms with pay_type "1" and the cached address's id.
        assertEquals("1", last("confirmOrderUrl").get("pay_type"));
        assertEquals(last("confirmOrderUrl").get("address_id"), order().getAsJsonObject("address").get("id").getAsString());
        assertEquals("1", order().get("status").getAsString());
        assertEquals("30.00", order().get("discount_money").getAsString());
    }

    @Test
    public void addressIsPickedInMyAddressAndDroppedWhenDeleted() {
        address(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        // No cached address: the address is on the server, but the screen still asks for one to be
        // picked.
        assertEquals("点击选取收货地址", text(R.id.commitoder_addressee_text));
        click(R.id.commit_order_confirm_btn);
        assertEquals("请选择您的收货地址", ShadowToast.getTextOfLatestToast());

        click(R.id.commit_order_select_address_layout);
        Intent pick = nextStarted(act, MyAddressActivity.class);
        assertEquals("1", pick.getStringExtra("tag"));
        // The picker is built from the intent checkout started, with tag "1" for picking.
        MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, pick).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                addresses.findViewById(R.id.myaddressListView)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        assertTrue(addresses.isFinishing());
        shadowOf(act).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("收货人：Li", text(R.id.commitoder_addressee_text));
        assertEquals("收货地址：RenMinNo.1", text(R.id.comment_orderaddress_detail_text));

        // Started without an intent, this is the plain address list used for managing, not for
        // picking.
        MyAddressActivity manage = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView list2 = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                manage.findViewById(R.id.myaddressListView)).getRefreshableView();
        waitFor(() -> list2.getAdapter().getCount() == 1);
        row(list2, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The checkout drops the deleted address while it is in the background, without any result
        // being delivered to it.
        waitFor(() -> "点击选取收货地址".equals(text(R.id.commitoder_addressee_text)));
        assertTrue(server.addresses(user.getId()).isEmpty());
        click(R.id.commit_order_confirm_btn);
        assertEquals("请选择您的收货地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deliveryTimeIsChosenInTheDialogIncludingPickup() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("3", "311-31-2:312-31-1");
        // Both online choices are hidden for this store's order, so cash is left and no pay() call
        // comes before confirming.
        assertEquals(View.GONE, act.findViewById(R.id.commit_order_alipay_pay_layout).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.commit_order_weixin_pay_layout).getVisibility());
        assertEquals("选择时间", text(R.id.commit_order_deliver_hour_text));
        click(R.id.commit_order_confirm_btn);
        // Unlike the store 1 orders in the other tests, this order can't be confirmed before a
        // time is picked.
        assertEquals("请选择送达时间", ShadowToast.getTextOfLatestToast());

        click(R.id.commit_order_deliverytime_layout);
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) times.findViewById(R.id.commit_order_sendtime_listview);
        // Five time rows, with pickup in row 0.
        assertEquals(5, list.getAdapter().getCount());
        row(list, 0).performClick();
        assertFalse(times.isShowing());
        assertEquals("上门自提", text(R.id.commit_order_deliver_hour_text));
        // A chosen time requests the price list again, with that time as distribution_time.
        waitFor(() -> "上门自提".equals(last("priceListUrl").get("distribution_time")));

        click(R.id.commit_order_confirm_btn);
        assertSuccessOpened();
        assertEquals("上门自提", order().get("arrivals_time").getAsString());
    }

    @Test
    public void payTypeChoiceReloadsThePriceList() {
        // Set before open, because the screen decides at start whether to show the WeChat choice.
        WXAPIFactory.setWXAppInstalled(false);
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        assertEquals(View.GONE, act.findViewById(R.id.commit_order_weixin_pay_layout).getVisibility());
        // 29.00 is the cash total of 30.00 less the 1.00 online cut, shown as saved ¥1 below.
        pay(R.id.commit_order_alipay_pay_layout, "¥29.00");
        assertTrue(priceRows().contains("在线支付立减"));
        assertEquals("已优惠¥1", text(R.id.commit_order_last_price_text));

        pay(R.id.commit_order_offline_pay_layout, "¥30.00");
        // Switching back to cash sends pay_type cashpay, and the online-cut row goes away.
        assertEquals("cashpay", last("priceListUrl").get("pay_type"));
        assertFalse(priceRows().contains("在线支付立减"));
        click(R.id.commit_order_volume_layout);
        assertEquals("只有线上支付才可以使用优惠券", ShadowToast.getTextOfLatestToast());
        // Tapping the top bar's back icon finishes the screen.
        tapTopBarIcon(act);
        assertTrue(act.isFinishing());
    }

    @Test
    public void couponFromChooseQuanReloadsThePriceList() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        assertEquals("1张可用", text(R.id.commit_order_have_quan_text));

        click(R.id.commit_order_volume_layout);
        Intent choose = nextStarted(act, ChooseQuanActivity.class);
        ChooseQuanActivity quan = Robolectric.buildActivity(ChooseQuanActivity.class, choose).setup().get();
        ListView list = (ListView) quan.findViewById(R.id.choose_quan_lv);
        // Two coupons are listed, though the summary counts one as usable.
        assertEquals(2, list.getAdapter().getCount());
        quan.findViewById(R.id.choose_quan_use_instruction_btn).performClick();
        assertEquals("http://app.example/voucher", shadowOf(quan).getNextStartedActivity().getStringExtra("url"));

        // Row 1 needs 50.00 of goods, and this order has 25.00, so checkout turns it down once the
        // result arrives.
        row(list, 1).performClick(); // 满50减10: the order is only 25 of goods
        shadowOf(act).receiveResult(choose, shadowOf(quan).getResultCode(), shadowOf(quan).getResultIntent());
        assertEquals("订单满50.00元可用", ShadowToast.getTextOfLatestToast());

        // A new picker is built from the same intent, because the first one finished with its
        // result.
        quan = Robolectric.buildActivity(ChooseQuanActivity.class, choose).setup().get();
        row((ListView) quan.findViewById(R.id.choose_quan_lv), 0).performClick();
        shadowOf(act).receiveResult(choose, shadowOf(quan).getResultCode(), shadowOf(quan).getResultIntent());
        assertEquals("- ¥5.0", text(R.id.commit_order_have_quan_text));
        // 24.00 is the online total of 29.00 less the 5.00 coupon.
        waitFor(() -> text(R.id.commit_order_save_text).equals("¥24.00"));
        assertEquals(bean.getVolume().getRows().get(0).getId(), last("priceListUrl").get("voucher_id"));
        assertTrue(priceRows().contains("新人代金券"));

        pay(R.id.commit_order_weixin_pay_layout, "¥29.00"); // another pay type drops the coupon
        // getOrDefault treats a missing voucher_id the same as an empty one: both mean no coupon
        // was sent.
        assertEquals("", last("priceListUrl").getOrDefault("voucher_id", ""));
        assertEquals("1张可用", text(R.id.commit_order_have_quan_text));
        assertFalse(priceRows().contains("新人代金券"));
    }

    @Test
    public void remarkFromCommitOrderReamarkGoesWithTheOrder() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        click(R.id.commit_order_remark_layout);
        Intent edit = nextStarted(act, CommitOrderReamark.class);
        CommitOrderReamark remark = Robolectric.buildActivity(CommitOrderReamark.class, edit).setup().get();
        ((EditText) remark.findViewById(R.id.et_commit_order_remark_input)).setText(" no chili ");
        remark.findViewById(R.id.btn_submit).performClick();
        shadowOf(act).receiveResult(edit, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("no chili", text(R.id.commit_order_remark_text));

        pay(R.id.commit_order_offline_pay_layout, "¥30.00");
        click(R.id.commit_order_confirm_btn);
        assertSuccessOpened();
        assertEquals("no chili", order().get("remark").getAsString());
    }

    @Test
    public void anotherReceiversPhoneIsVerifiedByCode() {
        // A receiver mobile other than MOBILE is what brings up the code check on confirm.
        cacheAddress("13900139000", 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        pay(R.id.commit_order_offline_pay_layout, "¥30.00");
        click(R.id.commit_order_confirm_btn);
        Dialog verify = shownDialogWith(R.id.dialog_commit_order_title_text);
        assertEquals("验证收货人手机", ((TextView) verify.findViewById(R.id.dialog_commit_order_title_text)).getText().toString());
        // "-1" is what the server stores for an order not yet confirmed; the out-of-range test
        // sees the same.
        assertEquals("-1", order().get("status").getAsString());

        EditText code = (EditText) verify.findViewById(R.id.dialog_commit_order_verify_input);
        // Picks a code sure to be wrong: "111111" if the server sent "000000", otherwise "000000".
        code.setText("000000".equals(server.smsCode("13900139000")) ? "111111" : "000000");
        verify.findViewById(R.id.dialog_commit_order_canfirm_text).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(server.smsCode("13900139000"));
        verify.findViewById(R.id.dialog_commit_order_canfirm_text).performClick();
        assertSuccessOpened();
        assertFalse(verify.isShowing());
    }

    @Test
    public void addressOutOfRangeShowsTheAddressDialog() {
        // Only the latitude differs from the 31.2310 used elsewhere; at 31.30 the address is out
        // of range and confirming stops at the dialog.
        cacheAddress(MOBILE, 31.30, 121.4745);
        open("1", "111-11-2:121-12-1");
        click(R.id.commit_order_confirm_btn);
        Dialog out = shownDialogWith(R.id.dialog_address_detail_text);
        assertEquals("RenMinNo.1", ((TextView) out.findViewById(R.id.dialog_address_detail_text)).getText().toString());
        assertEquals("-1", order().get("status").getAsString());

        // The change-address choice closes the dialog and opens the address list in picking mode.
        out.findViewById(R.id.dialog_change_address_text).performClick();
        assertFalse(out.isShowing());
        assertEquals("1", nextStarted(act, MyAddressActivity.class).getStringExtra("tag"));
    }

    @Test
    public void alipayUnpaidIsReportedAndPaidOpensSuccess() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        pay(R.id.commit_order_alipay_pay_layout, "¥29.00");
        click(R.id.commit_order_confirm_btn);
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // Exactly one result was reported, and it was "cancel".
        assertEquals(java.util.List.of("cancel"), server.requests("alipayResultUrl").stream()
                .map(r -> r.get("result")).collect(java.util.stream.Collectors.toList()));
        assertFalse(act.isFinishing());
        // "0" once confirmed but unpaid, against "-1" before confirming; the screen stays open so
        // the user can pay again.
        assertEquals("0", order().get("status").getAsString());

        // With this status the next Alipay payment ends as paid.
        PayTask.setResultStatus("9000");
        // Confirming again pays for the same order, so order() still finds it at index 0.
        click(R.id.commit_order_confirm_btn);
        assertSuccessOpened();
        waitFor(() -> "1".equals(order().get("status").getAsString()));
        assertEquals("success", last("alipayResultUrl").get("result"));
        assertTrue(order().get("paid").getAsBoolean());
    }

    @Test
    public void wechatSignsInForOpenidThenPays() {
        cacheAddress(MOBILE, 31.2310, 121.4745);
        open("1", "111-11-2:121-12-1");
        pay(R.id.commit_order_weixin_pay_layout, "¥29.00");
        click(R.id.commit_order_confirm_btn);
        Intent auth = nextStarted(act, WXEntryActivity.class);
        // Building the sign-in screen runs its create. The openid fetch and then the order
        // confirmation follow from it.
        Robolectric.buildActivity(WXEntryActivity.class, auth).setup();
        waitFor(() -> server.requests("confirmOrderUrl").size() == 1);
        // The stored openid, after its first seven characters, is the code that was sent to
        // wxOpenIdUrl.
        assertEquals(last("wxOpenIdUrl").get("code"), SharedPreferenceUtill.getInstance(app).getAppConfig("openid").substring(7));
        assertEquals("2", last("confirmOrderUrl").get("pay_type"));
        assertEquals(SharedPreferenceUtill.getInstance(app).getAppConfig("openid"), last("confirmOrderUrl").get("weixin_openid"));

        // peek leaves the intent in place, so nextStarted can take it next.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(act, WXPayEntryActivity.class)).setup();
        // The payment result is synced as "cancel", and the order stays unpaid at "0".
        waitFor(() -> "cancel".equals(last("thirdPaySyncUrl").get("result")));
        assertEquals("0", order().get("status").getAsString());
        assertFalse(act.isFinishing());

        WXAPIFactory.setPayErrCode(0);
        // A cart item for store 1 is saved before paying, so the empty cart below shows that a
        // paid order clears it.
        new ShopCarDaoImpl(app).saveCartItem("", "1", "11", "111", "2", "6.50", "apple", "10", "");
        click(R.id.commit_order_confirm_btn);
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class,
                nextStarted(act, WXPayEntryActivity.class)).setup().get();
        waitFor(() -> "1".equals(order().get("status").getAsString()));
        // Still one request: the second payment reuses the stored openid.
        assertEquals(1, server.requests("wxOpenIdUrl").size());
        assertTrue(new ShopCarDaoImpl(app).getCartItems("", "1").isEmpty());
        // The success screen is started by the pay result screen, not by checkout; checkout
        // finishes after it.
        Intent success = nextStarted(paid, CommitSuccessAct.class);
        assertEquals(bean.getId(), success.getStringExtra("order_id"));
        assertEquals("29.00", success.getStringExtra("discount_money"));
        waitFor(act::isFinishing);
    }
}
