/*
 * Robolectric tests for the invite-friends screen. With a user logged in, it loads that user's
 * invite code, reward amount and one row per friend who redeemed the code. The WeChat, Moments and
 * Weibo buttons each share a help link carrying the code, the SMS button opens a blank SMS compose
 * with the invite text, and the copy button puts the code on the clipboard. When logged out, the
 * screen starts login first and loads the info only after an OK result.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.AppTest;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InviteFriendsActTest extends AppTest {
    private InviteFriendsAct invite;

    /**
     * Returns the text of the TextView with the given id on the invite screen.
     */
    private String text(int id) {
        return ((TextView) invite.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCodeAndFriendsAndShares() {
        // Two friends are logged in first so that the inviter, logged in last, is the user the
        // screen opens as; the code is D plus the inviter's id.
        String[] friends = {loginAs("13300000001").getId(), loginAs("13300000002").getId()};
        String code = "D" + loginAs("13300000009").getId();
        // Each friend redeems the inviter's code through the coupon exchange endpoint, giving the
        // two rows checked below.
        for (String friend : friends) post("couponExchangeUrl", "user_id=" + friend + "&coupon_no=" + code);
        invite = Robolectric.buildActivity(InviteFriendsAct.class).setup().get();
        // The code appears only after the share info loads, so the test polls for it.
        waitFor(() -> code.equals(text(R.id.inviteFriendsAct_code)));
        assertEquals("5.00", text(R.id.inviteFriendsAct_money));
        LinearLayout rows = (LinearLayout) invite.findViewById(R.id.inviteFriendsAct_feedbackContainer);
        assertEquals(2, rows.getChildCount());
        // The phone is masked to its first three and last four digits: 13300000002 becomes
        // 133****0002.
        assertEquals("133****0002", ((TextView) rows.getChildAt(1).findViewById(R.id.myMotiveFund_item_phone)).getText().toString());

        int[] buttons = {R.id.inviteFriendsAct_wechat, R.id.inviteFriendsAct_wechatMoments, R.id.inviteFriendsAct_weibo};
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME};
        // The buttons and platform names are paired by index; every platform must get the same
        // help link with the code.
        for (int i = 0; i < 3; i++) {
            invite.findViewById(buttons[i]).performClick();
            assertEquals(platforms[i], Platform.getLastShared().getName());
            assertEquals(server.url() + "/helpUrl?code=" + code, Platform.getLastShared().getShareParams().getValues().get("url"));
        }

        invite.findViewById(R.id.inviteFriendsAct_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: with no number leaves the recipient for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("好友兑换你的邀请码，双方各得5元代金券", sms.getStringExtra("sms_body"));

        invite.findViewById(R.id.inviteFriendsAct_copyCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutLogsInFirst() {
        invite = Robolectric.buildActivity(InviteFriendsAct.class).setup().get();
        Intent login = shadowOf(invite).getNextStartedActivity();
        assertEquals(LoginAndRegistActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login leaves the screen without loading any share info.
        shadowOf(invite).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(server.requests("shareInfoUrl").isEmpty());

        String code = "D" + loginAs("13300000008").getId();
        // The same login intent is answered again, now with OK after a real login, and the screen
        // then loads the new user's code.
        shadowOf(invite).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> code.equals(text(R.id.inviteFriendsAct_code)));
    }
}
