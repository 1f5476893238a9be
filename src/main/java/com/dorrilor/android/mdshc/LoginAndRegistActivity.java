/*
 * Runs one screen that holds both a login form and a register form as tabs, checks the phone,
 * password and code input, and sends requests through NetWorkUtill. Replies come back through
 * onReceiveData, which dismisses the progress dialog and routes by request code: 1013 to login,
 * 1012 to register, 1030 to send-code and 1032 to voice-code. onCreate must call initDialog,
 * initData and initView in that order. initView reads the prefs and cache flags that initData
 * loads, and the handlers use the dialog. Phone numbers that were used are kept newest first in a
 * comma-joined preference string. A successful login or register stores the UserBean and finishes
 * with RESULT_OK.
 */
package com.dorrilor.android.mdshc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.CleanableEditText;
import com.dorrilor.android.view.CountDownTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen holds both the login and the register forms as tabs. Server replies come back through
 * onReceiveData and are routed by request code.
 */
public class LoginAndRegistActivity extends BaseActivity {
	/**
	 * Read from the intent extra "flag" in initData, and 1 when the extra is absent.
	 */
	private int startFlag; // 跳转来源标记
	private final int loginRequestCode = 1008;
	/**
	 * Set once in initData from the ACache marker that saveLoginHistory writes; the history
	 * dropdown opens on focus only when this is true.
	 */
	boolean hasLoginHistory;
	/**
	 * 控制密码是否可见的
	 */
	private boolean passwordVisible = false;
	private NetWorkUtill netWorkUtill;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private AutoCompleteTextView registPhoneInput;
	private AutoCompleteTextView loginPhoneInput;
	private CleanableEditText verifyCodeInput;
	private CleanableEditText loginPasswordInput;
	private CleanableEditText registPasswordInput;
	private TextView voiceCodeText; // 语音验证码按钮
	private CountDownTextView countDownButton; // 重新发送验证码按钮按钮
	private TextView forgetPasswordText; // 忘记密码按钮
	private TextView togglePasswordView; // 密码可见不可见的View
	private Button loginTab; // 登录选项卡
	private Button registTab; // 注册选项卡
	private Button loginButton; // 登录按钮
	private Button registButton; // 注册按钮
	private View loginLayout; // 登录内容布局
	private View registLayout; // 注册内容布局

	/**
	 * ACache store that holds only the "login_mobile_history_key" marker here; the phone list
	 * itself lives in SharedPreferences.
	 */
	private ACache cache;
	private List<String> historyList;

	private String verifyCode;// 验证码
	private ImageView registClearButton;
	private ImageView backButton; // 返回按钮
	private ImageView loginClearButton;

	/**
	 * Tab 1 shows the login form and any other value shows the register form. Each branch copies
	 * the phone number from the hidden form when that field is non-blank, so switching tabs keeps
	 * what the user typed. The focus flag is honored only for the login tab; the register branch
	 * always opens the keyboard.
	 */
	private void switchTab(int tab, boolean focus) {
		if (tab == 1) {
			// 获取登录界面和注册界面的手机号
			loginTab.setBackgroundResource(R.drawable.title_current);
			registTab.setBackgroundResource(R.drawable.register_bg);
			loginTab.setTextColor(getResources().getColor(
					R.color.global_title_bg));
			registTab.setTextColor(getResources().getColor(
					R.color.common_txt_gray3));
			loginLayout.setVisibility(View.VISIBLE);
			registLayout.setVisibility(View.GONE);
			// The blank test uses trimmed text but the untrimmed text is copied, and the cursor is
			// placed at its end.
			if (!TextUtils.isEmpty(registPhoneInput.getText().toString().trim())) {
				loginPhoneInput.setText(registPhoneInput.getText().toString());
				loginPhoneInput.setSelection(registPhoneInput.getText()
						.toString().length());
			}
			if (focus) {
				Methods.showKeyboard(loginPhoneInput);
			}
		} else {
			loginTab.setBackgroundResource(R.drawable.loginbg);
			registTab.setBackgroundResource(R.drawable.regist_current);
			loginTab.setTextColor(getResources().getColor(
					R.color.common_txt_gray3));
			registTab.setTextColor(getResources()
					.getColor(R.color.global_title_bg));
			loginLayout.setVisibility(View.GONE);
			registLayout.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(loginPhoneInput.getText().toString().trim())) {
				registPhoneInput.setText(loginPhoneInput.getText().toString());
				registPhoneInput.setSelection(loginPhoneInput.getText()
						.toString().length());
			}
			Methods.showKeyboard(registPhoneInput);
		}
	}

	/**
	 * Always reads the "login_history" value of the "login_history_mobile" prefs. With no history,
	 * "".split(",") gives one empty string, so the adapter holds one blank row; the dropdown still
	 * stays closed while hasLoginHistory is false.
	 */
	private void setupHistoryAdapter(final String key,
			AutoCompleteTextView view) {
		SharedPreferences sp = getSharedPreferences("login_history_mobile", Context.MODE_PRIVATE);
		String history = sp.getString("login_history", "");
		String[] histories = history.split(",");
		ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.global_history_item, R.id.text, histories);
		// 最多显示3条历史记录
		if (histories.length > 3) {
			// saveLoginHistory prepends new numbers, so the first three entries are the most
			// recent. Example: "d,c,b,a," splits to four entries (the trailing empty one is
			// dropped) and d, c, b are kept.
			String[] hists = new String[3];
			System.arraycopy(histories, 0, hists, 0, 3);
			adapter = new ArrayAdapter(this, R.layout.global_history_item,
					R.id.text, hists);
		}
		view.setAdapter(adapter);
		// Suggestions are filtered from the first typed character.
		view.setThreshold(1);
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus && hasLoginHistory) {
					view.showDropDown();
				}
			}
		});
	}


	@Override
	public void onReceiveData(int requestCode, String code, String msg, Object data) {
		// The progress dialog is closed before dispatch so that every reply, success or error,
		// clears it.
		dialog.dismiss();
		super.onReceiveData(requestCode, code, msg, data);
		if (requestCode == 1013) {
			onLoginResult(code, msg, data);
		} else if (requestCode == 1012) {
			onRegistResult(code, msg, data);
		}else if (requestCode==1030){
			onSendCodeResult(code, msg, data);
		}else if (requestCode==1032){
			onVoiceCodeResult(code, msg, data);
		}
	}

	/**
	 * 语音验证码请求回调
	 */
	private void onVoiceCodeResult(String code, String msg, Object data) {
		// A "0" code means the voice code was sent, and the register phone is saved to history.
		// Code "11003" shows the server message and moves to the login tab.
		if (code.equals("0")) {
			saveLoginHistory("login_history", registPhoneInput);
		} else if ("11003".equals(code)) {// 切换到登录界面
			showToast(msg);
			switchTab(1, true);
		} else {
			showToast(msg);
		}
	}

	/**
	 * Reads the old list under key but always writes under "login_history"; both callers pass that
	 * same key. Example: old "111," and new "222" gives "222,111,". If text+"," already occurs in
	 * the old string, nothing is written. The cache marker is set either way.
	 */
	private void saveLoginHistory(String key, AutoCompleteTextView view) {
		String text = view.getText().toString();
			SharedPreferences sp = getSharedPreferences(
					"login_history_mobile", Context.MODE_PRIVATE);
			String oldText = sp.getString(key, "");
			if (oldText.contains(text+ ",")) {

			} else {
				StringBuilder builder = new StringBuilder(oldText);
				builder.insert(0, text + ",");
				sp.edit()
						.putString("login_history", builder.toString())
						.commit();
			}
		// This marker is what makes initData set hasLoginHistory to true on the next launch.
		cache.put("login_mobile_history_key", "login_mobile_history_value");
	}

	private void onRegistResult(String code, String msg, Object data) {
		if (code.equals("0")) {
			showToast("注册成功");
			// The cast holds because regist asks for UserBean.class as the reply type.
			UserBean userBean=(UserBean) data;
			SharedPreferenceUtill.getInstance(this).saveUser(userBean);
			setResult(RESULT_OK);
			finish();
		}  else {
			showToast(msg);
		}
	}

	/**
	 * Code "0" saves the user and the phone history, then returns RESULT_OK. "11002" gets a fixed
	 * wrong-password toast, and any other code shows the server message.
	 */
	private void onLoginResult(String code, String msg, Object data) {
		if (code.equals("0")) {
			UserBean userBean=(UserBean) data;
			SharedPreferenceUtill.getInstance(this).saveUser(userBean);
			showToast("登录成功");
			saveLoginHistory("login_history", loginPhoneInput);
			setResult(RESULT_OK);
			finish();
		}else if (code.equals("11002")) {
			showToast("密码错误");
		}  else {
			showToast(msg);
		}
	}

	/**
	 * The resend countdown starts only when the server accepts the request, so a failed send
	 * leaves the button usable.
	 */
	private void onSendCodeResult(String code, String msg, Object data) {
		if (code.equals("0")) {
			countDownButton.startCountDown();
		} else if ("11003".equals(code)) {// 切换到登录界面
			showToast(msg);
			switchTab(1, true);
		} else {
			showToast(msg);
		}
	}

	/**
	 * Called when a request fails at the network level instead of returning a server code; it also
	 * clears the dialog and shows a generic network-error toast.
	 */
	@Override
	public void onReceiveStatus(int requestCode) {
		dialog.dismiss();
		super.onReceiveStatus(requestCode);
		showToast("网络错误");
	}

	/**
	 * 获取验证码
	 */
	private void sendVerifyCode() {
		// Unlike requestVoiceCode, this path trims the number and checks it with
		// StringUtill.isMobile before showing the dialog and sending it with type "regist".
		String phone = registPhoneInput.getText().toString().trim();
		if (StringUtill.isEmpty(phone)) {
			showToast("手机号不能为空");
		} else if (!StringUtill.isMobile(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			params.put("type", "regist");
			netWorkUtill.sendSmsCode(params,this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		super.initData();
		historyList = new ArrayList<String>();
		// The "regist" prefs hold only the first-entry flag that initView checks.
		prefs = getSharedPreferences("regist", Context.MODE_PRIVATE);
		netWorkUtill = new NetWorkUtill();
		// The default of 1 applies when the starting intent carries no "flag" extra.
		startFlag = getIntent().getIntExtra("flag", 1);
		cache = ACache.get(this);
		// Any non-empty marker string counts as having history; it is read only here, so a save
		// during this session does not open the dropdown until the activity is created again.
		if(!TextUtils.isEmpty(cache.getAsString("login_mobile_history_key"))){
			hasLoginHistory=true;
		}else{
			hasLoginHistory=false;
		}
	}

	@Override
	public void initView() {
		super.initView();
		forgetPasswordText = (TextView) findViewById(R.id.forget_password_text);
		togglePasswordView = (TextView) findViewById(R.id.login_input_3);

		registPhoneInput = (AutoCompleteTextView) findViewById(R.id.regist_mobile);
		setupHistoryAdapter("login_history", registPhoneInput);
		registClearButton = (ImageView) findViewById(R.id.regist_clean);
		loginClearButton = (ImageView) findViewById(R.id.login_clean);
		registClearButton.setOnClickListener(this);
		loginClearButton.setOnClickListener(this);
		registPasswordInput = (CleanableEditText) findViewById(R.id.regist_password);

		loginLayout = findViewById(R.id.layout_login);
		registLayout = findViewById(R.id.layout_regist);

		// 默认显示登录部分，之后根据记录切换
		loginLayout.setVisibility(View.VISIBLE);
		registLayout.setVisibility(View.GONE);

		countDownButton = (CountDownTextView) findViewById(R.id.regist_getcode);
		countDownButton.setOnClickListener(this);

		loginPhoneInput = (AutoCompleteTextView) findViewById(R.id.phone_input);
		setupHistoryAdapter("login_history", loginPhoneInput);
		verifyCodeInput = (CleanableEditText) findViewById(R.id.regist_verify_code);
		loginPasswordInput = (CleanableEditText) findViewById(R.id.login_input_2);
		voiceCodeText = (TextView) findViewById(R.id.voice_code_text);

		// setFlags replaces all paint flags with the underline flag, so anti-aliasing is turned
		// back on on the next line.
		voiceCodeText.getPaint()
				.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		voiceCodeText.getPaint().setAntiAlias(true);
		loginButton = (Button) findViewById(R.id.login_commit);
		registButton = (Button) findViewById(R.id.regist_commit);
		backButton = (ImageView) findViewById(R.id.back);

		forgetPasswordText.setOnClickListener(this);
		togglePasswordView.setOnClickListener(this);
		voiceCodeText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		loginTab = (Button) findViewById(R.id.login_login);
		registTab = (Button) findViewById(R.id.login_regist);
		loginTab.setOnClickListener(this);
		registTab.setOnClickListener(this);
		// 第一次进来就显示注册界面
		if (prefs.getBoolean("loginAndRegist", true)) {
			// The flag is committed as false before switching, so the register tab opens only on
			// the first launch and every later launch opens the login tab.
			prefsEditor = prefs.edit(); // 编辑SharedPreferences
			prefsEditor.putBoolean("loginAndRegist", false); // 标记已不是第一次进入
			prefsEditor.commit();
			switchTab(2, true);
		} else {
			switchTab(1, true);
		}
	}

	/**
	 * 语音验证码弹框
	 */
	public void showVoiceCodeDialog() {
		// Asks the user to confirm before calling; only the positive button sends the request, and
		// cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_voice_code, null, false);
		TextView phoneTv = (TextView) contentView.findViewById(R.id.phone_tv);
		phoneTv.setText("将为您自动语音播报验证码，请确认并注意接听来电！");
		builder.setView(contentView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestVoiceCode();
			}
		});
		builder.setNegativeButton("取消", null);
		Dialog voiceCodeDialog = builder.create();
		voiceCodeDialog.show();
	}

	/**
	 * 语音验证码
	 */
	public void requestVoiceCode() {
		// The text is not trimmed here; onClick has already rejected blank input and input shorter
		// than 11 characters. Code 1032 routes the reply to onVoiceCodeResult.
		String phone = registPhoneInput.getText().toString();
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("type", "regist");
		netWorkUtill.requestWithBean(params, this, new Constant().VOICE_CODE_URL,
				1032, "获取语音验证码", null);
	}

	/**
	 * Hidden mode needs TYPE_CLASS_TEXT together with the password variation. After each
	 * input-type change the cursor is moved back to the end of the text, and the flag flips to
	 * match the icon.
	 */
	public void togglePasswordVisible() {
		// true 显示密码,false 隐藏密码
		if (passwordVisible) {

			loginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			togglePasswordView
					.setBackgroundResource(R.drawable.password_unvisible);
			loginPasswordInput.setSelection(loginPasswordInput.getText()
					.toString().length());
			passwordVisible = false;
		} else {
			loginPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			togglePasswordView
					.setBackgroundResource(R.drawable.password_visible);
			loginPasswordInput.setSelection(loginPasswordInput.getText()
					.toString().length());
			passwordVisible = true;
		}
	}

	public void openForgetPassword() {
		Intent intent = new Intent(this, ForgetPassWordAct.class);

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id picks the action here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist_clean:
			registPhoneInput.setText("");
			break;
		case  R.id.login_clean:
			loginPhoneInput .setText("");
			break;
		case R.id.regist_commit:
			regist();
			break;
		case R.id.regist_getcode: // 发送验证码
			sendVerifyCode();
			break;
		case R.id.voice_code_text: // 发送语音验证码
			if (StringUtill.isEmpty(registPhoneInput.getText().toString().trim())){
				showToast("手机号不能为空");
				return;
			}
			// This path checks only that the length is at least 11; it does not run the isMobile
			// check that sendVerifyCode uses.
			if(registPhoneInput.getText().toString().trim().length()<11){
				showToast("请输入正确的手机号");
				return;
			}
			showVoiceCodeDialog();
			break;
		case R.id.login_commit:// 登录
			// Null arguments make login read the phone and password from the login fields.
			login(null,null);
			break;
		case R.id.login_regist: // 注册
			switchTab(2, true);
			break;
		case R.id.login_login: // 登陆
			switchTab(1, true);
			break;
		case R.id.back: // 返回
			finish();
			break;
		case R.id.login_input_3:// 隐藏密码按钮
			togglePasswordVisible();
			break;
		case R.id.forget_password_text: // 忘记密码按钮
			openForgetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void regist() {
		// The checks run in order and the first failure shows its toast. Example: phone "1380013"
		// has 7 characters and stops at the phone check before the code is looked at. The code
		// must be at least 4 characters and the password at least 6.
		final String phone = registPhoneInput.getText().toString().trim();
		verifyCode = verifyCodeInput.getText().toString().trim();
		final String passWord = registPasswordInput.getText().toString().trim();

		if (phone.length() < 11 || StringUtill.isEmpty(phone)) {
			showToast("请输入正确的手机号");
		} else if (StringUtill.isEmpty(verifyCode)
				|| verifyCode.length() < 4) {
			showToast("请输入验证码");
		} else if (StringUtill.isEmpty(passWord)) {
			showToast("密码不能为空");
		}else if(passWord.length()<6 ){
			showToast("密码长度不能小于6位");
		}else if (StringUtill.isEmpty(phone)) {
			showToast("用户名不能为空");
		} else {
			RequestParams params = new RequestParams();
			String pushClientId = SettingManager.getInstance().getPushClientId(this);
			params.put("login_name", phone);
			params.put("password", passWord);
			params.put("client", "Android");
			params.put("agent", Build.MODEL);
			params.put("avos_token", pushClientId);
			// If reading the saved location fails, the exception is printed and the request goes
			// out without community_id.
			try {
				params.put("community_id", SharedPreferenceUtill.getInstance(LoginAndRegistActivity.this).getLocationVillage().getLocation_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("checkcode", verifyCode);
			netWorkUtill.requestWithBean(params, this, new Constant().REGIST_URL,
					1012, "获取注册结果", UserBean.class);
		}
	}

	/**
	 * Parameters that are not null override the field values. The success flag stays true only
	 * when the phone is present and passes isMobile and the password is non-empty; only then is
	 * the dialog shown and code 1013 sent.
	 */
	private void login(String phone,String password) {
		boolean success = true;
		if (phone == null) {
			phone = loginPhoneInput.getText().toString();
		}
		if (password == null) {
			password = loginPasswordInput.getText().toString();
		}
		// The push client id is read before validation and sent as avos_token, so the server can
		// tie this device to the account.
		String pushClientId = SettingManager.getInstance().getPushClientId(this);
		if (StringUtill.isEmpty(phone)) {
			success = false;
			showToast("请输入手机号");
		} else if (!StringUtill.isMobile(phone)) {
			success = false;
			showToast("请输入正确的手机号码");
		} else if (StringUtill.isEmpty(password)) {
			success = false;
			showToast("请输入密码");
		}
		if (success) {
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("login_name", phone);
			params.put("password", password);
			params.put("client", "Android");
			params.put("avos_token", pushClientId);
			netWorkUtill.requestWithBean(params, this, new Constant().LOGIN_URL,
					1013, "登录获取结果", UserBean.class);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: initView switches tabs and installs adapters, which
		// need the prefs, cache and hasLoginHistory that initData prepares.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initDialog();
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AVAnalytics pause and resume are called in pairs with the lifecycle, so analytics
		// sessions match when the screen is visible.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
