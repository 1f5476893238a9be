/*
 * Shows the payment result with the struck-through original price and the discounted price, then
 * asks the server for red-package data for the paid order (request 1040). onCreate builds a
 * detached dialog layout, finds its views, wires its buttons and only then sends the request,
 * because a successful answer writes straight into those views. On code "0", showRedPackage fills
 * the views, keeps the four share fields and shows the dialog. The share button closes the dialog
 * and opens a share sheet built from the stored fields.
 */
package com.dorrilor.android.mdshc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.RedPackageBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.view.ShareActionSheet;

/**
 * 支付结果界面
 */
public class CommitSuccessAct extends BaseActivity {


    private String orderId, totalMoney, discountMoney;
    private Button shareButton;

    /**
     * Filled only by showRedPackage; they are read only through the share button, which sits
     * inside the dialog that showRedPackage displays.
     */
    private String shareTitle, shareDescription, shareImageUrl, shareUrl;
    private TextView titleView, subTitleView, descView;
    private TextView originalPriceView, discountPriceView;
    private ImageButton closeButton;

    Dialog redPackageDialog;
    private View dialogView;
    private NetWorkUtill netWork;

    @Override
    public void onReceiveData(int where, String code, String msg, Object data) {
        super.onReceiveData(where, code, msg, data);
        // Answers with any other request code are passed to the base class only.
        if (where == 1040) {
            showRedPackage(code, msg, data);
        }
    }

    /**
     * 显示服务器返回的红包数据
     *
     * @param code 返回状态码
     * @param msg  返回信息
     * @param data 获取的RedPackageBean对象
     */
    public void showRedPackage(String code, String msg, Object data) {
        // A non-"0" code shows nothing and gives no message, so the user simply never sees the
        // dialog.
        if (code.equals("0")) {
            RedPackageBean redPackage = (RedPackageBean) data;
            titleView.setText(redPackage.getTitle());
            subTitleView.setText(redPackage.getSub_title());
            descView.setText(redPackage.getDescription());
            shareButton.setText(redPackage.getShare_btn_title());
            shareTitle = redPackage.getShare_title();
            shareDescription = redPackage.getShare_description();
            shareImageUrl = redPackage.getShare_image_url();
            shareUrl = redPackage.getShare_url();
            showPackageDialog();
        }
    }

    @Override
    public void onReceiveStatus(int where) {
        super.onReceiveStatus(where);
        showToast("网络不好，请重试");
    }

    /**
     * 获取红包信息
     */
    public void requestRedPackage() {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        netWork.requestWithBean(params, this, new Constant().redPackageUrl, 1040,
                "获取红包数据", RedPackageBean.class);
    }

    /**
     * 显示红包
     */
    public void showPackageDialog() {
        // The builder creates the dialog without content, so the inflated dialogView becomes its
        // visible content only through this window call made after show().
        redPackageDialog.show();
        redPackageDialog.getWindow().setContentView(dialogView);
    }

    /**
     * 分享红包
     */
    public void shareRedPackage() {
        // 初始化分享sdk
        ShareSDK.initSDK(getApplicationContext());

        // The share fields used here were set by showRedPackage before the dialog holding this
        // button could appear.
        ShareActionSheet share = ShareActionSheet.create(CommitSuccessAct.this,
                shareTitle,
                shareDescription,
                shareImageUrl, shareUrl);
        share.show2();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order id and amounts come from the launching intent's extras bundle; an empty amount
        // leaves its view as laid out.
        this.orderId = getIntent().getExtras().getString("order_id");
        this.totalMoney = getIntent().getExtras().getString("totle_money");
        this.discountMoney = getIntent().getExtras().getString("discount_money");
        netWork = new NetWorkUtill();
        setContentView(R.layout.pay_result_success_act);
        setTopBar(R.drawable.group_topbar_back, View.INVISIBLE, "示例商城", "", View.INVISIBLE);


        findViewById(R.id.toOrderListBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        originalPriceView = (TextView) findViewById(R.id.originalPriceView);
        discountPriceView = (TextView) findViewById(R.id.discountPriceView);
        if (!TextUtils.isEmpty(totalMoney)) {
            // For totalMoney "99.00" the view shows "¥99.00"; setFlags replaces every paint flag,
            // so anti-aliasing is set again beside the strike-through.
            originalPriceView.setText("¥" + totalMoney);
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 加中划线
        }
        if (!TextUtils.isEmpty(discountMoney)) {
            discountPriceView.setText("¥" + discountMoney);
        }

        /** -------------红包部分------------- **/
        dialogView = LayoutInflater.from(this).inflate(R.layout.pay_result_red_package, null);
        // Tapping outside closes the red-package dialog, just as the close button does.
        redPackageDialog = new AlertDialog.Builder(this).create();
        redPackageDialog.setCanceledOnTouchOutside(true);
        titleView = (TextView) dialogView.findViewById(R.id.titleView);
        subTitleView = (TextView) dialogView.findViewById(R.id.subTitleView);
        descView = (TextView) dialogView.findViewById(R.id.descView);
        shareButton = (Button) dialogView.findViewById(R.id.shareButton);
        closeButton = (ImageButton) dialogView.findViewById(R.id.closeButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged for analytics before the dialog closes and the share sheet
                // opens.
                AVAnalytics.onEvent(CommitSuccessAct.this, "event_pay_result_redPackage_share_btn_click");
                redPackageDialog.dismiss();
                shareRedPackage();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPackageDialog.dismiss();
            }
        });
        // Sent last, so every view that the answer fills already exists.
        requestRedPackage();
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
