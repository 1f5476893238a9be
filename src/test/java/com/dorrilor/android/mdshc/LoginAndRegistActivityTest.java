/*
 * Robolectric tests that drive the login and register screen against the fake backend that
 * `AppTest` provides. Each test opens the activity with `open()` and fills its fields with
 * `type()`. It clicks the buttons and then checks three things: the latest toast, the user saved
 * in `SharedPreferenceUtill`, and the requests the backend recorded under each endpoint name.
 * Calls to the backend finish asynchronously, so results are polled with `waitFor`. Tests that
 * need an existing account call `registerOnBackend()` before `open()`, so the screen sees the
 * account from its first request.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.utill.SharedPreferenceUtill;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginAndRegistActivityTest extends AppTest {
    /**
     * An 11-digit mobile that passes the screen's phone check. The 6-digit "123456" typed later is
     * rejected without any request being sent.
     */
    private static final String PHONE = "13800001111";
    private LoginAndRegistActivity act;

    /** Opened as Myfrag opens it; the first visit shows the register tab. */
    private void open() {
        // `setup()` takes the activity through create, start and resume, so its views are inflated
        // and its listeners are bound before any test touches them.
        act = Robolectric.buildActivity(LoginAndRegistActivity.class,
                new Intent(app, LoginAndRegistActivity.class).putExtra("flag", 1)).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /**
     * Creates the account straight through the backend, bypassing the screen. The SMS request must
     * go first, because `server.smsCode(PHONE)` only holds a code once one has been sent. The
     * password "secret1" set here is the one the login test later expects to succeed.
     */
    private void registerOnBackend() {
        post("sendSmsUrl", "mobile=" + PHONE + "&type=regist");
        post("REGIST_URL", "login_name=" + PHONE + "&password=secret1&checkcode=" + server.smsCode(PHONE));
    }

    @Test
    public void logInSavesUserAndRemembersPhone() {
        registerOnBackend();
        open();
        // Switches to the login tab. The screen opens on the register tab.
        act.findViewById(R.id.login_login).performClick();
        type(R.id.phone_input, "123");
        type(R.id.regist_mobile, PHONE);
        // The clear button empties only the login phone field and leaves the register field
        // untouched, as the two asserts show.
        act.findViewById(R.id.login_clean).performClick();
        assertEquals("", ((TextView) act.findViewById(R.id.phone_input)).getText().toString());
        assertEquals(PHONE, ((TextView) act.findViewById(R.id.regist_mobile)).getText().toString());
        type(R.id.phone_input, "123456");
        type(R.id.login_input_2, "secret1");
        // "123456" has too few digits, so the screen rejects it locally and `LOGIN_URL` is never
        // called.
        act.findViewById(R.id.login_commit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("LOGIN_URL").isEmpty());

        type(R.id.phone_input, PHONE);
        type(R.id.login_input_2, "wrong99");
        act.findViewById(R.id.login_commit).performClick();
        // A wrong password produces the server's "password wrong" toast, and no user is stored.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferenceUtill.getInstance(app).getUser());

        type(R.id.login_input_2, "secret1");
        act.findViewById(R.id.login_commit).performClick();
        // A successful login finishes the activity with `RESULT_OK` and stores the backend's user
        // id.
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(server.user(PHONE).get("id").getAsString(), SharedPreferenceUtill.getInstance(app).getUser().getId());

        // A fresh instance offers the phone that just logged in as the first autocomplete
        // suggestion.
        open();
        assertEquals(PHONE, ((AutoCompleteTextView) act.findViewById(R.id.phone_input)).getAdapter().getItem(0));
    }

    @Test
    public void registerWithSmsCode() {
        open();
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_regist).getVisibility());
        type(R.id.regist_mobile, PHONE);
        act.findViewById(R.id.regist_getcode).performClick();
        TextView resend = (TextView) act.findViewById(R.id.regist_getcode);
        // The get-code button is disabled while its countdown runs, and its label ends with the
        // resend-in-seconds suffix.
        waitFor(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));
        assertEquals("regist", server.requests("sendSmsUrl").get(0).get("type"));

        type(R.id.regist_verify_code, server.smsCode(PHONE));
        // Five characters breaks the minimum length of 6, so the screen only shows a toast.
        type(R.id.regist_password, "12345");
        act.findViewById(R.id.regist_commit).performClick();
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        type(R.id.regist_password, "secret1");
        act.findViewById(R.id.regist_commit).performClick();
        waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The backend stores the password exactly as it was typed.
        assertEquals("secret1", server.user(PHONE).get("password").getAsString());
        assertEquals(PHONE, SharedPreferenceUtill.getInstance(app).getUser().getMobile());
    }

    @Test
    public void registeredPhoneGoesToLoginTab() {
        registerOnBackend();
        open();
        type(R.id.regist_mobile, PHONE);
        // Because `PHONE` is already registered, the get-code click does not start a countdown.
        // Instead it switches to the login tab, copies the number into the login field and leaves
        // the button enabled.
        act.findViewById(R.id.regist_getcode).performClick();
        waitFor(() -> act.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, ((TextView) act.findViewById(R.id.phone_input)).getText().toString());
        assertTrue(act.findViewById(R.id.regist_getcode).isEnabled());
    }

    @Test
    public void voiceCodeAfterConfirming() {
        open();
        type(R.id.regist_mobile, PHONE);
        act.findViewById(R.id.voice_code_text).performClick();
        // The voice code is requested only after the confirmation dialog's positive button is
        // pressed. The test then waits for the backend to hold a code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        assertEquals("regist", server.requests("VOICE_CODE_URL").get(0).get("type"));
    }
}
