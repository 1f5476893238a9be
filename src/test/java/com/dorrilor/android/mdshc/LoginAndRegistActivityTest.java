package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
    private static final String PHONE = "13800001111";

    private LoginAndRegistActivity open() {
        // Myfrag opens the screen for a result with flag 1
        Intent i = new Intent(app, LoginAndRegistActivity.class).putExtra("flag", 1);
        return Robolectric.buildActivity(LoginAndRegistActivity.class, i).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void registerOnBackend(String mobile) {
        post("sendSmsUrl", "mobile=" + mobile + "&type=regist");
        post("REGIST_URL", "login_name=" + mobile + "&password=secret1&checkcode=" + server.smsCode(mobile));
    }

    @Test
    public void logInSavesUserAndRemembersPhone() {
        registerOnBackend(PHONE);
        LoginAndRegistActivity login = open();
        click(login, R.id.login_login);
        type(login, R.id.phone_input, "123456");
        type(login, R.id.login_input_2, "secret1");
        click(login, R.id.login_commit);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("LOGIN_URL").isEmpty());

        type(login, R.id.phone_input, PHONE);
        type(login, R.id.login_input_2, "wrong99");
        click(login, R.id.login_commit);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferenceUtill.getInstance(app).getUser());

        type(login, R.id.login_input_2, "secret1");
        click(login, R.id.login_commit);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(server.user(PHONE).get("id").getAsString(), SharedPreferenceUtill.getInstance(app).getUser().getId());
        assertEquals("Android", server.requests("LOGIN_URL").get(1).get("client"));

        // the next visit offers the phone in the login field
        AutoCompleteTextView field = (AutoCompleteTextView) open().findViewById(R.id.phone_input);
        assertEquals(PHONE, field.getAdapter().getItem(0));
    }

    @Test
    public void registerWithSmsCode() {
        LoginAndRegistActivity reg = open();
        // the first visit shows the register tab
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_regist).getVisibility());
        type(reg, R.id.regist_mobile, PHONE);
        click(reg, R.id.regist_getcode);
        TextView resend = (TextView) reg.findViewById(R.id.regist_getcode);
        waitFor(() -> !resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));
        assertEquals("regist", server.requests("sendSmsUrl").get(0).get("type"));

        type(reg, R.id.regist_verify_code, server.smsCode(PHONE));
        type(reg, R.id.regist_password, "12345");
        click(reg, R.id.regist_commit);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.regist_password, "secret1");
        click(reg, R.id.regist_commit);
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("secret1", server.user(PHONE).get("password").getAsString());
        assertEquals(PHONE, SharedPreferenceUtill.getInstance(app).getUser().getMobile());
    }

    @Test
    public void registeredPhoneGoesToLoginTab() {
        registerOnBackend(PHONE);
        LoginAndRegistActivity reg = open();
        type(reg, R.id.regist_mobile, PHONE);
        click(reg, R.id.regist_getcode);
        waitFor(() -> reg.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        assertEquals("该手机号已注册，请直接登录", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, ((TextView) reg.findViewById(R.id.phone_input)).getText().toString());
        assertTrue(reg.findViewById(R.id.regist_getcode).isEnabled());
    }

    @Test
    public void voiceCodeAfterConfirming() {
        LoginAndRegistActivity reg = open();
        type(reg, R.id.regist_mobile, "1380000");
        click(reg, R.id.voice_code_text);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(reg, R.id.regist_mobile, PHONE);
        click(reg, R.id.voice_code_text);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        assertEquals("regist", server.requests("VOICE_CODE_URL").get(0).get("type"));
    }
}
