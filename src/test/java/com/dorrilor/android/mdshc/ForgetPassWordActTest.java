/*
 * Robolectric tests for the password-reset screen, reached through the login screen's
 * forgotten-password link. One test requests an SMS code, sees a wrong code refused with the
 * screen left open, then resets with the real code and proves the server accepts the new password
 * for login. The other sees an unregistered number refused while the code button stays enabled,
 * then asks for a voice code through a confirm dialog and checks the server issued a new code for
 * the phone.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dorrilor.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgetPassWordActTest extends AppTest {
    private static final String PHONE = "13900002222";

    /**
     * Clicks the link on a real login screen to prove it starts this activity, then builds the
     * activity from that same intent.
     */
    private ForgetPassWordAct open() {
        LoginAndRegistActivity login = Robolectric.buildActivity(LoginAndRegistActivity.class).setup().get();
        login.findViewById(R.id.forget_password_text).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPassWordAct.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPassWordAct.class, next).setup().get();
    }

    /**
     * Uses the act field, so open() must have run first.
     */
    private void type(int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /**
     * Set by each test through open() and read by type().
     */
    private ForgetPassWordAct act;

    @Test
    public void resetPasswordWithSmsCode() {
        loginAs(PHONE);
        act = open();
        type(R.id.findpassword_phoneNumInput, PHONE);
        act.findViewById(R.id.findpassword_checkButton).performClick();
        TextView resend = (TextView) act.findViewById(R.id.findpassword_checkButton);
        // The code button is disabled once a send succeeds; waiting for that makes sure the server
        // holds a code before it is read.
        waitFor(() -> !resend.isEnabled());
        String code = server.smsCode(PHONE);

        type(R.id.findpassword_checkInput, "0000");
        type(R.id.findpassword_passwordInput, "newpass1");
        act.findViewById(R.id.findpassword_submitButton).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());

        type(R.id.findpassword_checkInput, code);
        act.findViewById(R.id.findpassword_submitButton).performClick();
        waitFor(act::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // Posts straight to the login endpoint with the new password; a code of "0" in the reply
        // means the login was accepted.
        assertEquals("0", post("LOGIN_URL", "login_name=" + PHONE + "&password=newpass1").get("code").getAsString());
    }

    @Test
    public void voiceCodeAndUnknownPhone() {
        loginAs(PHONE);
        act = open();
        type(R.id.findpassword_phoneNumInput, "13911119999");
        act.findViewById(R.id.findpassword_checkButton).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send leaves the button enabled so another number can be tried.
        assertTrue(act.findViewById(R.id.findpassword_checkButton).isEnabled());

        // The current code is kept so the voice request can be detected by the server's code
        // changing.
        String smsCode = server.smsCode(PHONE);
        type(R.id.findpassword_phoneNumInput, PHONE);
        act.findViewById(R.id.findpassword_voiceCodeButton).performClick();
        // The voice-code request is sent only after the positive button of the confirm dialog is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.requests("verifyCodeUrl").isEmpty());
        waitFor(() -> !smsCode.equals(server.smsCode(PHONE)));
        assertEquals(PHONE, server.requests("verifyCodeUrl").get(0).get("mobile"));
    }
}
