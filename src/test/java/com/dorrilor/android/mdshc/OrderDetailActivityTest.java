/*
 * Robolectric tests of `OrderDetailActivity` and the screens it opens: the remark editor and the
 * appraisal screen. `order()` places a store-1 order on the backend and can confirm its receipt.
 * `open()` then starts the detail with the extras an order-list row would pass. `log()` and
 * `action()` read back the status log and the single action button. Child screens are built from
 * the intents the detail starts, and their results are passed back by hand.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.OrderAppTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends OrderAppTest {
    private OrderDetailActivity detail;
    /**
     * Id of the order placed by `order()`, also passed to the detail as an extra.
     */
    private String orderId;

    /** A placed cash order of store 1, done when asked. */
    private void order(boolean done) {
        orderId = placeOrder("1", "111-11-4", address(MOBILE, 31.231, 121.4745).get("id").getAsString(), 1);
        // Confirming receipt completes the order, which then offers the comment action.
        if (done) post("receiptConfirmUrl", "user_id=" + user.getId() + "&order_id=" + orderId);
    }

    /** Opens the detail as OrderFrag does for a row of the list. */
    private void open(String status) {
        Intent it = new Intent(app, OrderDetailActivity.class);
        it.putExtra("is_comment", "0");
        it.putExtra("can_comment", "0");
        it.putExtra("store_id", "1");
        it.putExtra("store_name", "鲜果时光");
        it.putExtra("order_id", orderId);
        // The status string here is "1" for a placed order and "3" for a completed one. The action
        // button's label follows it.
        it.putExtra("status", status);
        detail = Robolectric.buildActivity(OrderDetailActivity.class, it).setup().get();
    }

    private String log() {
        // Joins each log row's description, followed by '|', into one string. A single entry
        // therefore reads "订单已提交，货到付款|", so the whole log can be compared at once.
        StringBuilder sb = new StringBuilder();
        ViewGroup rows = (LinearLayout) detail.findViewById(R.id.order_status_log_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.order_log_item_desc)).getText()).append('|');
        }
        return sb.toString();
    }

    private Button action() {
        return (Button) detail.findViewById(R.id.order_status_action_btn);
    }

    private JsonObject backendOrder() {
        // Each test places a single order, so the user's first backend order is the one under
        // test.
        return server.orders(user.getId()).get(0);
    }

    @Test
    public void statusLogShownAndCancelCancelsTheOrder() {
        order(false);
        open("1");
        waitFor(() -> log().equals("订单已提交，货到付款|"));
        assertEquals("取消订单", action().getText().toString());

        // Cancelling needs the dialog's confirmation. The backend then sets status "5", the log
        // gains the cancelled entry, and the detail's result becomes `RESULT_OK`.
        action().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> log().contains("订单已取消"));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", backendOrder().get("status").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void storePhonesAreListedAndDialled() {
        order(false);
        open("1");
        View phone = detail.findViewById(R.id.order_detail_phone_tv);
        // The phone entry becomes visible once the details have loaded. Its dialog lists two store
        // phones, and item 1 dials the second number.
        waitFor(() -> phone.getVisibility() == View.VISIBLE);
        phone.performClick();
        AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, phones.getListView().getAdapter().getCount());
        shadowOf(phones).clickOnItem(1);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getData().toString());
    }

    @Test
    public void remarkFromTheDetailIsSavedOnTheServer() {
        order(false);
        open("1");
        // The top-bar button opens the remark editor and marks the request as coming from the
        // detail.
        detail.findViewById(R.id.base_topbar_right_text_btn).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("isFromOrderDetail", false));
        CommitOrderReamark remark = Robolectric.buildActivity(CommitOrderReamark.class, edit).setup().get();
        // An empty remark is rejected locally, so `orderRemarkUrl` is not called.
        remark.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("orderRemarkUrl").isEmpty());

        ((EditText) remark.findViewById(R.id.et_commit_order_remark_input)).setText("leave at door");
        remark.findViewById(R.id.btn_submit).performClick();
        waitFor(remark::isFinishing);
        assertEquals("leave at door", backendOrder().get("remark").getAsString());
        // Passing the editor's result back updates the remark line and sets the detail's own
        // result to `RESULT_OK`.
        shadowOf(detail).receiveResult(edit, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("备注：leave at door", ((TextView) detail.findViewById(R.id.order_detail_remark_tv)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void doneOrderIsCommentedWithStarsAndText() {
        order(true);
        open("3");
        // `contentEquals` is used because `getText` returns a `CharSequence`.
        waitFor(() -> "去评价".contentEquals(action().getText()));
        action().performClick();
        Intent appraise = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderAppraiseAct.class.getName(), appraise.getComponent().getClassName());
        OrderAppraiseAct act = Robolectric.buildActivity(OrderAppraiseAct.class, appraise).setup().get();
        act.findViewById(R.id.submitButton).performClick();
        // The speed rating is checked first, before the product rating or any text.
        assertEquals("送货速度评分不能为空", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) act.findViewById(R.id.speedRateBar)).getChildAt(3).performClick();
        ((ViewGroup) act.findViewById(R.id.productRateBar)).getChildAt(4).performClick();
        ((EditText) act.findViewById(R.id.commentEdit)).setText("fresh");
        act.findViewById(R.id.submitButton).performClick();
        waitFor(act::isFinishing);
        assertEquals("4", server.requests("toCommentUrl").get(0).get("speed_grade"));
        assertEquals("5", server.requests("toCommentUrl").get(0).get("product_grade"));
        assertTrue(backendOrder().get("commented").getAsBoolean());

        // After the appraisal returns, the button reads "已评价" and is disabled.
        shadowOf(detail).receiveResult(appraise, shadowOf(act).getResultCode(), null);
        assertEquals("已评价", action().getText().toString());
        assertFalse(action().isEnabled());
    }
}
