/*
 * Lets the user type a remark for an order and hands it back to the calling screen. The boolean
 * extra "isFromOrderDetail" picks the mode. When it is false, submit returns the trimmed text at
 * once with RESULT_OK under the extra "remark". When it is true, a non-empty remark is posted with
 * "order_id" as request 1050, and onReceiveData returns the text only after the server answers
 * with status "0". onCreate reads the extras before onDataLoaded, because onDataLoaded pre-fills
 * the input from remarkInfo.
 */
package com.dorrilor.android.mdshc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.FragOrderDetailBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.Methods;

/**
 * 提交订单 备注页面
 */
public class CommitOrderReamark extends BaseActivity {

    private String remarkInfo;
    private EditText remarkInput;
    private Button submitButton;
    private boolean fromOrderDetail = false;
    private String orderId;


    @Override
    public void onReceiveData(int where, String status, String msg, Object obj) {
        super.onReceiveData(where, status, msg, obj);
        dialog.dismiss();
        // Only the answer to the remark request from submit (1050) with status "0" closes the
        // screen; the returned text is read again from the input at this moment rather than saved
        // when the request was sent.
        if (where == 1050 && status.equals("0")) {
            String remark = remarkInput.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("remark", remark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onReceiveStatus(int where) {
        // On a network failure the screen stays open with its text intact, so the user can press
        // submit again.
        dialog.dismiss();
        super.onReceiveStatus(where);
        showToast("网络错误，提交失败");
    }

    @Override
    public void initDialog() {
        super.initDialog();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        remarkInput = (EditText) findViewById(R.id.et_commit_order_remark_input);
        setTopBar(R.drawable.group_topbar_back, View.VISIBLE, "填写备注", "", View.INVISIBLE);
        findViewById(R.id.ib_left).setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // 打开软键盘
        Methods.showKeyboard(remarkInput);
        // Puts any earlier remark back and moves the cursor to its end; for "abc" the selection is
        // 3.
        if (!TextUtils.isEmpty(remarkInfo)) {
            remarkInput.setText(remarkInfo);
            remarkInput.setSelection(remarkInfo.length());
        }
    }

    /**
     * 提交本页面填写的备注信息,并关闭此界面
     */
    public void submit() {
        String remark = remarkInput.getText().toString().trim();
        // In the plain mode an empty remark is allowed and comes back as an empty string.
        if (!fromOrderDetail) {
            Intent intent = new Intent();
            intent.putExtra("remark", remark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Only the order-detail mode rejects an empty remark, since it would otherwise send an
            // empty update to the server.
            if (TextUtils.isEmpty(remark)) {
                showToast("请填写备注");
            } else {
                RequestParams params = new RequestParams();
                params.put("order_id", this.orderId);
                params.put("remark", remark);
                NetWorkUtill net = new NetWorkUtill();
                net.requestWithBean(params, this, new Constant().orderRemarkUrl,
                        1050, "添加订单备注结果", FragOrderDetailBean.class);
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_order_remark);
        // These extras must be read before onDataLoaded, which uses remarkInfo to pre-fill the
        // field.
        remarkInfo = getIntent().getStringExtra("remarkInfo");
        fromOrderDetail = getIntent().getBooleanExtra("isFromOrderDetail", false);
        orderId = getIntent().getStringExtra("order_id");
        initDialog();
        onDataLoaded();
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
