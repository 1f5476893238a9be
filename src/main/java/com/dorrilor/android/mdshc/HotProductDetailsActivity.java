/*
 * Shows one product from intent extras (title, price, image) and lets the user order a single unit
 * of it. Tapping order either opens login for a result and retries through onActivityResult, or
 * calls createOrder, which sends an order request of type 1019. The reply goes through
 * onReceiveData to onOrderCheckResult, and a success opens CommitOrderAct with the returned bean,
 * after a confirm alert if the server asks for one, then closes this screen. onCreate reads the
 * extras before onDataLoaded and createOrder use them.
 */
package com.dorrilor.android.mdshc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.squareup.picasso.Picasso;

public class HotProductDetailsActivity extends BaseActivity {

    private NetWorkUtill netWork;
    private ImageView backButton;
    private ImageView productImage;
    private Button hiddenButton;
    private TextView titleView;
    private TextView priceView;
    private Button orderButton;

    /**
     * All of these come from intent extras in onCreate, except quantity, which is fixed at "1".
     */
    private String picUrl;
    private String bigPicUrl;
    private String title;
    private String price;
    private String storeId;
    private String sortId;
    private String productId;
    private String city;
    private String communityId;
    private String quantity;

    @Override
    public void onReceiveData(int requestType, String flag, String msg, Object result) {
        dialog.dismiss();
        super.onReceiveData(requestType, flag, msg, result);
        if (requestType == 1019) {
            onOrderCheckResult(flag, msg, result);
        }
    }

    /**
     * The Continue button opens the order screen and closes this one; Cancel leaves the user on
     * the product page.
     */
    public void showAlert(final ActCommitOrderMainBean bean){
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.common_alertdialog, null, false);
        TextView messageView = (TextView) rootView.findViewById(R.id.commonAlert_textView);
        messageView.setText(bean.getAlert_text());

        dialogBuilder.setView(rootView).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToCommitOrder(bean);
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create().show();
    }

    /**
     * The cast works because createOrder passes ActCommitOrderMainBean.class as the bean type.
     * When time_alert is "1" nothing further happens; otherwise is_need_show_alert "1" shows the
     * alert, and for example "0" goes straight to CommitOrderAct.
     */
    public void onOrderCheckResult(String flag, String msg, Object result){
        if (flag.equals("0")) {
            ActCommitOrderMainBean bean = (ActCommitOrderMainBean)result;
            String timeAlert = bean.getTime_alert();
            String isAlert = bean.getIs_need_show_alert();
            if (!"1".equals(timeAlert) || TextUtils.isEmpty(timeAlert)) {
                if ("1".equals(isAlert)) {
                    showAlert(bean);
                }else{
                    goToCommitOrder(bean);
                    finish();
                }
            }
        }else{
            showToast(msg);
        }
    }

    @Override
    public void onReceiveStatus(int state) {
        dialog.dismiss();
        super.onReceiveStatus(state);
        showToast("网络不好，请重试");
    }

    /**
     * Passes the pay type, supported pay types, store id and an empty booking time as extras, and
     * the whole bean as a Serializable in a bundle.
     */
    public void goToCommitOrder(ActCommitOrderMainBean bean){
        Intent intent = new Intent(this, CommitOrderAct.class);
        intent.putExtra("pay_type", bean.getIs_online_pay());
        intent.putExtra("support_pay_type", bean.getSupport_pay_type());
        intent.putExtra("store_id", storeId);
        intent.putExtra("booking_time", "");
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void initDialog() {
        super.initDialog();
        netWork = new NetWorkUtill();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        backButton = (ImageView) findViewById(R.id.topBar_leftButton);
        productImage = (ImageView) findViewById(R.id.hotProductDetails_productImage);
        hiddenButton = (Button) findViewById(R.id.topBar_hiddenButton);
        orderButton = (Button) findViewById(R.id.hotProductDetails_orderButton);
        titleView = (TextView) findViewById(R.id.topBar_titleView);
        priceView = (TextView) findViewById(R.id.hotProductDetails_priceText);

        hiddenButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.back);
        backButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);

        titleView.setText(title);
        // Picks the large image first, then the normal one, and falls back to a default drawable
        // when both are empty; the placeholder shows while Picasso loads.
        if (!TextUtils.isEmpty(bigPicUrl)) {
            Picasso.with(this).load(bigPicUrl).placeholder(R.drawable.image_default).into(productImage);
        }else if(!TextUtils.isEmpty(picUrl)) {
            Picasso.with(this).load(picUrl).placeholder(R.drawable.image_default).into(productImage);
        }else{
            productImage.setImageResource(R.drawable.home_image_default);
        }
        priceView.setText(price);
    }

    /**
     * Needs a logged-in user for getUser().getId(); onClick and onActivityResult call it only
     * after that is settled.
     */
    public void createOrder(){
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("user_id",getUser().getId());
        params.put("store_id",storeId);
        params.put("arrivals_time","");

        params.put("city", city);

        // goods entry: "productId-sortId-quantity:", the trailing colon is cut off below
        StringBuffer buffer = new StringBuffer();
        if (buffer.indexOf(productId) < 0) {
            buffer.append(productId).append("-").append(sortId).append("-").append(quantity).append(":");
        }

        params.put("shopping_time", "-1");

        Constant.printLog("hhhhh", "", buffer.toString());
        // For example productId "12", sortId "3" and quantity "1" build "12-3-1:", which is sent
        // as "12-3-1".
        params.put("goods", buffer.substring(0, buffer.length() - 1));
        params.put("acc_id", communityId);

        netWork.requestWithBean(params, this, new Constant().newOrderUrl, 1019, "创建订单结果", ActCommitOrderMainBean.class);
    }

    /**
     * Shared by startActivityForResult in onClick and the check in onActivityResult, which reads
     * it as this.requestCode because its own parameter has the same name.
     */
    private int requestCode = 1005;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login with this request code retries the order; a cancelled login does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            createOrder();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.topBar_leftButton:
                finish();
                break;
            case R.id.hotProductDetails_orderButton:
                if (getUser() == null) {
                    startActivityForResult(new Intent(this, LoginAndRegistActivity.class), requestCode);
                }else{
                    createOrder();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picUrl = getIntent().getStringExtra("pic_url");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        storeId = getIntent().getStringExtra("store_id");
        sortId = getIntent().getStringExtra("sort_id");
        productId = getIntent().getStringExtra("product_id");
        city = getIntent().getStringExtra("city");
        communityId = getIntent().getStringExtra("community_id");
        bigPicUrl = getIntent().getStringExtra("big_pic_url");

        quantity = "1";

        setContentView(R.layout.hot_product_details_act);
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
