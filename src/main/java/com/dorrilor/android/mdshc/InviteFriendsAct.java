/*
 * Drives an invite-friends screen: it loads the user's invite code, reward amount, share texts and
 * a list of invite feedback from the server, then lets the user copy the code or share a link
 * through WeChat moments, WeChat, Weibo or SMS. onCreate sets up the views, then either opens
 * login for a result or calls loadShareInfo at once, and a successful login leads to the same
 * load. The type 1041 reply returns through onReceiveData to onShareInfoResult, which fills the
 * views and stores the share fields that the share methods and the instructions button read later.
 * A tag extra of "1" makes leaving the screen open MainActivity.
 */
package com.dorrilor.android.mdshc;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ShareFeedBackListBean;
import com.dorrilor.android.bean.ShareInfoBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;
import com.dorrilor.android.network.NetWorkUtill;

import java.util.List;

public class InviteFriendsAct extends BaseActivity {

    private NetWorkUtill netWork;
    private ImageView backButton;
    private Button instructionsButton;
    private TextView titleView;

    private TextView inviteCodeView;
    private TextView moneyView;
    private TextView copyCodeButton;
    private Button wechatMomentsButton;
    private Button wechatButton;
    private Button weiboButton;
    private Button smsButton;
    private LinearLayout feedbackContainer;

    /**
     * Replaced on each successful load and drawn by showFeedbackList.
     */
    private List<ShareFeedBackListBean> feedbackList;

    /**
     * These stay null until share info arrives; the share methods and the instructions button use
     * them as they are at click time.
     */
    private String shareTitle;
    private String shareText;
    private String shareImageUrl;
    private String shareUrl;
    private String helpUrl;
    /**
     * Read from the intent in initDialog; "1" means leaving goes to MainActivity.
     */
    private String tag;

    @Override
    public void onReceiveData(int requestType, String flag, String msg, Object result) {
        // Closes the dialog opened by loadShareInfo; only type 1041 is handled further.
        dialog.dismiss();
        super.onReceiveData(requestType, flag, msg, result);
        if (requestType == 1041) {
            onShareInfoResult(flag, msg, result);
        }
    }

    public void onShareInfoResult(String flag, String msg, Object result){
        // A non-zero flag or a null bean leaves the screen unchanged with no message.
        if (flag.equals("0")) {
            ShareInfoBean bean = (ShareInfoBean) result;
            if(bean!=null){
                inviteCodeView.setText(bean.getShare_no().getShare_no());
                moneyView.setText(bean.getShare_no().getMoney());
                shareTitle = bean.getShare_no().getTitle();
                shareText = bean.getShare_no().getDescription();
                shareImageUrl = bean.getShare_no().getShare_image_url();
                shareUrl = bean.getShare_no().getShare_url();
                helpUrl = bean.getHelp_url();
                feedbackList = bean.getShare_feedback().getRows();
                showFeedbackList();
            }
        }
    }

    @Override
    public void onReceiveStatus(int state) {
        dialog.dismiss();
        super.onReceiveStatus(state);
        // Shows a generic network error toast after the base class handles the status.
        showToast("网络不好，请重试");
    }

    @Override
    public void initDialog() {
        super.initDialog();
        netWork = new NetWorkUtill();
        // The tag is read here because initDialog runs in onCreate before any back press can need
        // it.
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        backButton = (ImageView) findViewById(R.id.topBar_leftButton);
        instructionsButton = (Button) findViewById(R.id.topBar_hiddenButton);
        titleView = (TextView) findViewById(R.id.topBar_titleView);
        inviteCodeView = (TextView) findViewById(R.id.inviteFriendsAct_code);
        moneyView = (TextView) findViewById(R.id.inviteFriendsAct_money);
        copyCodeButton = (TextView) findViewById(R.id.inviteFriendsAct_copyCode);
        wechatMomentsButton = (Button) findViewById(R.id.inviteFriendsAct_wechatMoments);
        wechatButton = (Button) findViewById(R.id.inviteFriendsAct_wechat);
        weiboButton = (Button) findViewById(R.id.inviteFriendsAct_weibo);
        smsButton = (Button) findViewById(R.id.inviteFriendsAct_sms);
        feedbackContainer = (LinearLayout) findViewById(R.id.inviteFriendsAct_feedbackContainer);

        copyCodeButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        instructionsButton.setVisibility(View.VISIBLE);
        instructionsButton.setText("邀请说明");
        instructionsButton.setTextColor(getResources().getColor(R.color.common_yellow));
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(this);
        instructionsButton.setOnClickListener(this);

        titleView.setText("邀请好友");
    }

    /**
     * Needs a logged-in user for getUser().getId(); onCreate calls it only when one exists, and
     * onActivityResult only after a successful login.
     */
    public void loadShareInfo(){
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("user_id",getUser().getId());
        netWork.requestWithBean(params, this, new Constant().shareInfoUrl, 1041, "邀请好友数据", ShareInfoBean.class);
    }

    /**
     * A null or empty list leaves the container as it is; otherwise old rows are removed and one
     * row per entry is added, reusing the motive-fund item layout with the bonus text placed in
     * its date view.
     */
    public void showFeedbackList(){
        if(feedbackList!=null&&feedbackList.size()>0){
            feedbackContainer.removeAllViews();
            for(ShareFeedBackListBean bean:feedbackList){
                View itemView = LayoutInflater.from(this).inflate(R.layout.my_motive_fund_item, null, false);
                TextView mobileView = (TextView) itemView.findViewById(R.id.myMotiveFund_item_phone);
                TextView statusView = (TextView) itemView.findViewById(R.id.myMotiveFund_item_status);
                TextView bonusView = (TextView) itemView.findViewById(R.id.myMotiveFund_item_date);
                mobileView.setText(bean.getMobile());
                statusView.setText(bean.getStatus_des());
                bonusView.setText(bean.getBonus_des());
                feedbackContainer.addView(itemView);
            }
        }
    }

    public void shareToWechatMoments(){
        // The SDK is initialised on every share call, so no earlier setup step is needed.
        ShareSDK.initSDK(getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        // Without an image URL, the path in Constant.SHARE_IMAGE_PATH is used for both the image and the file.
        if(shareImageUrl!=null&&shareImageUrl.length()>0){
            sp.setImageUrl(shareImageUrl);
        }else{
            sp.setImagePath(Constant.SHARE_IMAGE_PATH);
            sp.setFilePath(Constant.SHARE_IMAGE_PATH);
        }
        sp.setUrl(shareUrl);
        sp.setText(shareText);
        sp.setTitleUrl(shareUrl);
        // Sent as a web page, so the shared item links to shareUrl with the title, text and image.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
        wechatMoments.share(sp);
    }

    /**
     * Builds the same parameters as shareToWechatMoments, including the image fallback, but sends
     * them to the WeChat chat platform.
     */
    public void shareToWechat(){
        ShareSDK.initSDK(getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        if(shareImageUrl!=null&&shareImageUrl.length()>0){
            sp.setImageUrl(shareImageUrl);
        }else{
            sp.setImagePath(Constant.SHARE_IMAGE_PATH);
            sp.setFilePath(Constant.SHARE_IMAGE_PATH);
        }
        sp.setUrl(shareUrl);
        sp.setText(shareText);
        sp.setTitleUrl(shareUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.share(sp);
    }

    /**
     * Unlike the WeChat methods this sends plain text, and also sets a site URL, venue name and
     * comment.
     */
    public void shareToWeibo(){
        ShareSDK.initSDK(getApplicationContext());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareTitle);
        sp.setText(shareText);
        if(shareImageUrl!=null&&shareImageUrl.length()>0){
            sp.setImageUrl(shareImageUrl);
        }else{
            sp.setImagePath(Constant.SHARE_IMAGE_PATH);
            sp.setFilePath(Constant.SHARE_IMAGE_PATH);
        }
        sp.setUrl(shareUrl);
        sp.setTitleUrl(shareUrl);
        sp.setSiteUrl(shareUrl);
        sp.setVenueName("美到生活");
        sp.setComment("美到生活");
        sp.setShareType(Platform.SHARE_TEXT);
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.share(sp);
    }

    /**
     * An "smsto:" address with no number opens the messaging app with the share text filled in and
     * the recipient left for the user to choose.
     */
    public void shareBySms(){
        Uri smsUri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        smsIntent.putExtra("sms_body", shareText);
        startActivity(smsIntent);
    }

    /**
     * Request code for the login screen.
     */
    private int loginRequestCode = 1005;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login skips the load, so the code, money and share fields stay empty.
        if (resultCode == RESULT_OK && requestCode == loginRequestCode) {
            loadShareInfo();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.topBar_leftButton:
                // With tag "1" MainActivity is opened before this screen closes; other tags just
                // close it.
                if (!TextUtils.isEmpty(tag) && "1".equals(tag)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                finish();
                break;
            case R.id.inviteFriendsAct_copyCode:
                // Copies whatever the code view shows, so before share info loads it copies the
                // layout's initial text.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(inviteCodeView.getText().toString());
                showToast("复制成功");
                break;
            case R.id.topBar_hiddenButton:
                AVAnalytics.onEvent(this, "event_invite_instructions_click");
                // helpUrl is null until share info has loaded.
                InnerWebViewAct.start(this, helpUrl, "邀请说明");
                break;
            case R.id.inviteFriendsAct_wechatMoments:
                shareToWechatMoments();
                break;
            case R.id.inviteFriendsAct_wechat:
                AVAnalytics.onEvent(this, "event_invite_share_session_btn_click");
                shareToWechat();
                break;
            case R.id.inviteFriendsAct_weibo:
                shareToWeibo();
                break;
            case R.id.inviteFriendsAct_sms:
                AVAnalytics.onEvent(this, "event_invite_share_message_btn_click");
                shareBySms();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends_act);
        initDialog();
        onDataLoaded();
        if (getUser() == null) {
            startActivityForResult(new Intent(this, LoginAndRegistActivity.class), loginRequestCode);
        } else {
            loadShareInfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With tag "1" the back key first opens MainActivity; the base class then handles the key
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(tag) && "1".equals(tag)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
}
