/*
 * Drives a password-reset screen: the user enters a mobile number, asks for a check code by SMS or
 * by voice call, then submits the code with a new password. Clicks go through onClick to
 * requestSmsCode, showVoiceCodeDialog and requestVoiceCode, or resetPassword, which check the
 * input and send requests through a NetWorkUtill instance. Replies come back to onReceiveData,
 * which closes the shared progress dialog and dispatches on request type 1030, 1032 or 1035 to the
 * matching result handler. onCreate sets the layout before onDataLoaded, which looks up views in
 * it.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.CleanableEditText;
import com.dorrilor.android.view.CountDownTextView;

public class ForgetPassWordAct extends BaseActivity {

    /**
     * Created in initDialog, so it is null until onCreate has run that step.
     */
    private NetWorkUtill netWork;
    private CleanableEditText phoneInput;
    private CleanableEditText checkCodeInput;
    private CleanableEditText passwordInput;
    /**
     * The SMS check-code button; it only starts counting down after the server accepts a send
     * request.
     */
    CountDownTextView countDownView;
    private TextView voiceCodeButton;
    private Button submitButton;

    /**
     * A code of "0" means the password was reset, so the screen closes; any other code shows the
     * server's message.
     */
    private void onResetResult(String code, String msg, Object data){
        if (code.equals("0")) {
            showToast("重置密码成功");
            this.finish();
        }else{
            showToast(msg);
        }
    }

    /**
     * A successful voice-call request gives no feedback here; only a failure shows the server's
     * message.
     */
    private void onVoiceCodeResult(String code, String msg, Object data){
        if (!code.equals("0")) {
            showToast(msg);
        }
    }

    /**
     * The count-down starts only on code "0", so a failed send does not start it.
     */
    private void onSendCodeResult(String code, String msg, Object data){
        if (code.equals("0")) {
            countDownView.startCountDown();
        }else{
            showToast(msg);
        }
    }

    /**
     * The empty check runs before the format check, so a blank number gets the "cannot be empty"
     * toast rather than the format toast.
     */
    private void requestSmsCode(){
        String phone = phoneInput.getText().toString().trim();
        if (StringUtill.isEmpty(phone)) {
            showToast("手机号不能为空");
        }else if(!StringUtill.isMobile(phone)) {
            showToast("请输入正确的手机号码");
        }else {
            dialog.show();
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            netWork.sendSmsCode(params, this);
        }
    }

    @Override
    public void onReceiveData(int requestType, String code, String msg, Object data) {
        // The dialog is closed first so that it closes for every request type; params here is the
        // inherited field, not the local RequestParams built in the request methods.
        dialog.dismiss();
        params.clear();
        super.onReceiveData(requestType, code, msg, data);
        // Types 1032 and 1035 are the ones passed in requestVoiceCode and resetPassword; any other
        // type gets only the base class handling.
        if (requestType == 1030) {
            onSendCodeResult(code, msg, data);
        }else if(requestType==1032){
            onVoiceCodeResult(code, msg, data);
        }else if(requestType==1035){
            onResetResult(code, msg, data);
        }
    }

    @Override
    public void onReceiveStatus(int state) {
        // Closes the progress dialog when a request ends with a status instead of data, so the
        // screen is not left blocked.
        params.clear();
        dialog.dismiss();
        super.onReceiveStatus(state);
    }

    @Override
    public void initDialog() {
        super.initDialog();
        // The network helper is built here, so initDialog must run before any click can send a
        // request.
        netWork = new NetWorkUtill();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // All clickable views use this activity as their listener; onClick tells them apart by
        // view id.
        findViewById(R.id.topBar_leftButton).setOnClickListener(this);
        phoneInput = (CleanableEditText) findViewById(R.id.findpassword_phoneNumInput);
        checkCodeInput = (CleanableEditText) findViewById(R.id.findpassword_checkInput);
        passwordInput = (CleanableEditText) findViewById(R.id.findpassword_passwordInput);
        countDownView = (CountDownTextView) findViewById(R.id.findpassword_checkButton);
        voiceCodeButton = (TextView) findViewById(R.id.findpassword_voiceCodeButton);
        submitButton = (Button) findViewById(R.id.findpassword_submitButton);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is switched
        // back on in the next step.
        voiceCodeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        voiceCodeButton.getPaint().setAntiAlias(true);
        countDownView.setOnClickListener(this);
        voiceCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        setTopBar(R.drawable.back, View.VISIBLE, "重置密码", "", View.INVISIBLE);
        Methods.showKeyboard(phoneInput);
    }

    /**
     * Asks for confirmation before the voice call; only the positive button calls
     * requestVoiceCode, and cancel just closes the dialog.
     */
    public void showVoiceCodeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = LayoutInflater.from(this).inflate(R.layout.common_alertdialog, null, false);
        ((TextView)rootView.findViewById(R.id.commonAlert_textView)).setText("将为您自动语音播报验证码，请确认并注意接听来电！");
        builder.setView(rootView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                requestVoiceCode();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    /**
     * Does no checks of its own; onClick validates the number before the confirm dialog leads
     * here. The null bean class passes the reply on without a bean type.
     */
    public void requestVoiceCode(){
        String phone = phoneInput.getText().toString().trim();
        dialog.show();

        RequestParams params = new RequestParams();
        params.put("mobile",phone);
        netWork.requestWithBean(params, this, new Constant().verifyCodeUrl, 1032, "获取语音验证码", null);
    }

    /**
     * Checks run in order and the first failure shows its toast: for example phone "1380013800"
     * (10 characters) fails the number check, code "123" fails the code check, and password
     * "abc12" (5 characters) fails the length check.
     */
    public void resetPassword(){
        String phone = phoneInput.getText().toString().trim();
        String code = checkCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Only the length is checked here, so any text of 11 or more characters passes.
        if (phone.length() < 11 || StringUtill.isEmpty(phone)) {
            showToast("请输入正确的手机号");
        }else if(StringUtill.isEmpty(code)
                ||code.length() < 4){
            showToast("请输入验证码");
        }else if (StringUtill.isEmpty(password)) {
            showToast("密码不能为空");
        }else if(password.length()<6) {
            showToast("密码长度不能小于6位");
        }else {
            RequestParams params = new RequestParams();
            params.put("mobile",phone);
            params.put("password",password);
            params.put("checkcode",code);
            netWork.requestWithBean(params, this, new Constant().findPasswordUrl, 1035, "获取重置密码结果", null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.topBar_leftButton:
                finish();
                break;
            case R.id.findpassword_checkButton:
                requestSmsCode();
                break;
            case R.id.findpassword_voiceCodeButton:
                // Same two checks as requestSmsCode, run before the confirm dialog so
                // requestVoiceCode gets a checked number.
                if (StringUtill.isEmpty(phoneInput.getText().toString().trim())) {
                    showToast("手机号不能为空");
                }else if(!StringUtill.isMobile(phoneInput.getText().toString().trim())) {
                    showToast("请输入正确的手机号码");
                }else {
                    showVoiceCodeDialog();
                }
                break;
            case R.id.findpassword_submitButton:
                resetPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_act);
        initDialog();
        onDataLoaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AVAnalytics.onResume in onResume so the analytics service sees when this
        // screen is active.
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
}
