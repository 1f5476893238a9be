package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.UserBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InviteFriendsActTest extends AppTest {
    private InviteFriendsAct invite;

    private String text(int id) {
        return ((TextView) invite.findViewById(id)).getText().toString();
    }

    private Platform share(int button) {
        invite.findViewById(button).performClick();
        return Platform.getLastShared();
    }

    @Test
    public void showsCodeAndFriendsAndShares() {
        for (String friend : new String[]{"13300000001", "13300000002"}) {
            post("sendSmsUrl", "mobile=" + friend + "&type=regist");
            post("REGIST_URL", "login_name=" + friend + "&password=secret1&checkcode=" + server.smsCode(friend));
        }
        UserBean me = loginAs("13300000009");
        String code = "D" + me.getId();
        for (String friend : new String[]{"13300000001", "13300000002"}) {
            post("couponExchangeUrl", "user_id=" + server.user(friend).get("id").getAsString() + "&coupon_no=" + code);
        }
        invite = Robolectric.buildActivity(InviteFriendsAct.class).setup().get();
        waitFor(() -> code.equals(text(R.id.inviteFriendsAct_code)));
        assertEquals("5.00", text(R.id.inviteFriendsAct_money));
        LinearLayout friends = (LinearLayout) invite.findViewById(R.id.inviteFriendsAct_feedbackContainer);
        assertEquals(2, friends.getChildCount());
        assertEquals("133****0002", ((TextView) friends.getChildAt(1).findViewById(R.id.myMotiveFund_item_phone)).getText().toString());

        String link = server.url() + "/helpUrl?code=" + code;
        assertEquals(Wechat.NAME, share(R.id.inviteFriendsAct_wechat).getName());
        assertEquals(link, Platform.getLastShared().getShareParams().getValues().get("url"));
        assertEquals(WechatMoments.NAME, share(R.id.inviteFriendsAct_wechatMoments).getName());
        Platform weibo = share(R.id.inviteFriendsAct_weibo);
        assertEquals(SinaWeibo.NAME, weibo.getName());
        assertEquals("邀请好友得代金券", weibo.getShareParams().getValues().get("title"));

        invite.findViewById(R.id.inviteFriendsAct_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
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
        shadowOf(invite).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(server.requests("shareInfoUrl").isEmpty());

        String code = "D" + loginAs("13300000008").getId();
        shadowOf(invite).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> code.equals(text(R.id.inviteFriendsAct_code)));
    }
}
