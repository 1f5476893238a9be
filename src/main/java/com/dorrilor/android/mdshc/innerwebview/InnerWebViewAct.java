/*
 * Hosts a web page inside the app and links it to native screens and the local shopping cart.
 * start() packs url, title and either a tag or a needAppend flag into the intent. onCreate reads
 * these in initDialog, wires the action bar and WebView in onDataLoaded, then loads the page,
 * optionally adding location, user and version parameters to the URL. Link clicks go through
 * NativeActionUtil. Public methods such as buyAgain, updateProductCount and showAlert change
 * native state, then call back into the page by loading javascript: URLs that carry the page's
 * channel id as an escaped string literal.
 */
package com.dorrilor.android.mdshc.innerwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.bean.ProductShareBean;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.InviteFriendsAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.MainActivity;
import com.dorrilor.android.mdshc.MyBackMoneyAct;
import com.dorrilor.android.mdshc.OrderDetailActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.mdshc.MyJuanActivity;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.GsonUtill;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内浏览器
 *
 */

public class InnerWebViewAct extends BaseActivity {
    WebView webView;
    LinearLayout loadingLayout;
    TextView loadingText2;
    Button shareButton;
    private ProgressBar progressBar;
    private ShopCarDaoImpl shopCarDao;
    /**
     * Request code for the login screen; onActivityResult matches it before telling the page the
     * user id.
     */
    private final int LOGIN_REQUEST_CODE = 1;

    /**
     * The fields below are filled in initDialog from the intent and the saved location; locationId
     * and city stay empty when no village is saved.
     */
    private String url = "";
    private String title = "";
    private String locationId = "";
    private String userAgent = "";
    private String city = "";
    String version = "";
    private String tag = "";
    /**
     * URL of the page that most recently started loading, set in onPageStarted and reloaded after
     * a page alert is confirmed.
     */
    String currentUrl = "";

    private boolean appendParams = true; //链接是否需要追加参数

    private TextView titleView;// 标题文本控件

    public InnerWebViewAct() {
    }

    /**
     * Opens the page with an empty tag, so back on the first page just closes it.
     */
    public static void start(Context context, String url, String title) {
        start(context, url, title, "");
    }

    /**
     * A tag of "1" makes back on the first page open MainActivity. needAppend is not set here, so
     * parameters are appended.
     */
    public static void start(Context context, String url, String title, String tag) {
        Intent intent = new Intent(context, InnerWebViewAct.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Leaves tag unset, so it reads back as null and back on the first page closes the activity.
     * Passing false loads the URL exactly as given.
     */
    public static void start(Context context, String url, String title, boolean needAppend) {
        Intent intent = new Intent(context, InnerWebViewAct.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("needAppend", needAppend);
        context.startActivity(intent);
    }

    /**
     * Adds location id, city, user agent and version to the URL, plus the user id when someone is
     * logged in, unless appendParams is false. Does nothing until onDataLoaded has found the
     * WebView.
     */
    private void loadPage(String url) {
        if (webView != null) {
            if (appendParams) {
                if (getUser() == null){
                    webView.loadUrl(StringUtill.buildUrl(url, locationId, city, userAgent, version));
                }else {
                    webView.loadUrl(StringUtill.buildUrl(url, locationId, city,getUser().getId(), userAgent, version));
                }
            } else {
                webView.loadUrl(url);
            }
        }
    }


    /**
     * 转成js单引号字符串字面量
     */
    private static String jsStringLiteral(String value) {
        // A null value becomes the text null through String.valueOf(Object), so the result is
        // 'null'.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inner_webview);
        // Order matters. initDialog reads the intent, onDataLoaded needs the title and finds the
        // WebView, and loadPage needs both url and the WebView.
        initDialog();
        onDataLoaded();
        // Created before the page loads, so bridge calls that touch the cart already have a DAO.
        shopCarDao = new ShopCarDaoImpl(this);
        loadPage(url);
    }

    /**
     * 点手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed here, so super never sees it; goBackOrExit chooses between
        // history and leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回或者退出
     */
    final void goBackOrExit(){
        // With no history left: an empty or null tag closes the page, tag "1" opens MainActivity
        // and closes, and any other tag leaves the page open.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!TextUtils.isEmpty(tag)){
                if ("1".equals(tag)){
                    startActivity(new Intent(InnerWebViewAct.this, MainActivity.class));
                    finish();
                }
            }else {
                finish();
            }
        }
    }

    @Override
    public void initDialog() {
        super.initDialog();
        // Sent to the page both as a URL parameter and through notifyVersion.
        version = "1.7";
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (SharedPreferenceUtill.getInstance(this).getLocationVillage() != null) {
            locationId = SharedPreferenceUtill.getInstance(this).getLocationVillage().getLocation_id();
            city = SharedPreferenceUtill.getInstance(this).getLocationVillage().getCity();
        }
        // Trims, then removes every space and newline, so " Foo App 1.0 " becomes FooApp1.0 before
        // it goes into the URL.
        userAgent = AppUtil.getUserAgent().trim().replace(" ", "").replace("\n", "");
        tag = getIntent().getStringExtra("tag");
        // Defaults to true when the extra is absent, as it is with the two start variants that do
        // not set it.
        appendParams = getIntent().getBooleanExtra("needAppend", true);

    }

    @Override
    public void onDataLoaded() {
        // The back icon and the back key both go through goBackOrExit, so they behave the same.
        ImageView backImage = (ImageView) findViewById(R.id.img_act_bar_left2);
        backImage.setImageResource(R.drawable.btn_actionbar_back);
        backImage.setVisibility(View.VISIBLE);// 显示返回按钮
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit();
            }
        });

        titleView = (TextView) findViewById(R.id.txt_act_bar_title);
        titleView.setText(title);

        shareButton = (Button) findViewById(R.id.btn_act_bar_rigth2);
        // Asks the page for its share data by calling naGetShareData. The button starts hidden
        // until the page calls setShareButtonVisible.
        shareButton.setText("分享");
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:naGetShareData()");
                    }
                });
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the bar.
        shareButton.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.wv_activity_inner_webview);
        // JavaScript must be on for the javascript: callbacks used throughout this class to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        loadingLayout = (LinearLayout) findViewById(R.id.llayoutLoading2);
        loadingText2 = (TextView) findViewById(R.id.txt_loading2_title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * 自定义WebViewClient
     *
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Kept so the alert OK handler can reload the page currently shown.
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows a toast for each load error, then leaves the rest to the default handling.
            Toast.makeText(InnerWebViewAct.this, "网络不好哦，亲", Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result means NativeActionUtil handled the URL and the WebView does not load
            // it; false lets the WebView navigate there.
            return NativeActionUtil.handleNativeAction(InnerWebViewAct.this, url);
        }
    }

    /**
     * 自定义WebChromeClient
     *
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // At 100 the bar is hidden. Any lower value shows it again, so a new load after a
                // finished one brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles replace the intent title; an empty title keeps the current text.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Replaces the page's alert() with a native dialog. result.confirm() runs right after
            // show, so the script continues without waiting for the button, and returning true
            // suppresses the WebView's own dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK tells the page with an empty channel id, then reloads the current
                            // URL.
                            webView.loadUrl("javascript:naClickAlertOk('')");
                            webView.loadUrl(currentUrl);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    webView.loadUrl("javascript:naClickAlertCancel('')");
                }
            });
            // Not cancelable, so the dialog closes only through its button.
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }
    }

    /**
     * 显示Loading
     */
    public void showLoading(final String message) {
        // Posting makes the views change on the UI thread, whatever thread calls this. An empty or
        // null message falls back to the default text.
        if (loadingLayout != null && loadingText2 != null) {
            loadingLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(message)) {
                        loadingText2.setText("努力加载中...");
                    } else {
                        loadingText2.setText(message);
                    }
                }
            });
        }
    }

    /**
     * 隐藏loading
     */
    public void hideLoading2() {
        // Posted for the same reason as showLoading; does nothing before onDataLoaded has found
        // the layout.
        if (loadingLayout != null) {
            loadingLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 关闭页面
     */
    public void finishPage() {
        // Closes the page directly, without walking the WebView history as back does.
        finish();
    }

    /**
     * 累加到购物车
     */
    public void buyAgain(String json, final String channelId) {
        // Parses an order's rows, adds them to the local cart, then calls naAddInShopCarSuccess
        // with channelId. Bad JSON returns quietly with no callback, and so do empty rows.
        if (!TextUtils.isEmpty(json)) {
            OrderBuyAgainBean entry = null;
            try {
                entry = GsonUtill.fromJson2(json, OrderBuyAgainBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (entry != null) {
                if (entry.getRows() != null && entry.getRows().size() > 0) {
                    List<OrderBuyAgainBean.GoodsRows> goodsList = entry.getRows();
                    // The cart is read once, for the store of the first row, and every row is
                    // matched against that list. Counts saved during this loop are not seen by
                    // later rows.
                    List<FragChooseDishDishBean> dishlist = shopCarDao.getCartItems("", goodsList.get(0).getProduct().getStore_id());
                    for (int i = 0; i < goodsList.size(); i++) { // 来自订单的数据
                        OrderBuyAgainBean.GoodsRows goodsRows = goodsList.get(i);
                        // Rows without a product id are skipped.
                        if (!TextUtils.isEmpty(goodsRows.getProduct().getProduct_id())) {
                            boolean hasDish = false; // 购物车里面是否已经存在
                            for (int j = 0; j < dishlist.size(); j++) { // 购物车里面的数据
                                if (goodsRows.getProduct().getProduct_id().equals(dishlist.get(j).getProduct_id())) { // 存在就累加数量
                                    hasDish = true;
                                    int oldNum = dishlist.get(j).getCount();
                                    int newNum = oldNum;
                                    // For example, the cart holds 2 and the row says "3", so 5 is
                                    // saved; an empty row count keeps 2.
                                    if (!TextUtils.isEmpty(goodsRows.getCount())) { // 累加上
                                        newNum = oldNum + Integer.parseInt(goodsRows.getCount());
                                    }
                                    shopCarDao.saveCartItem("", goodsRows.getProduct().getStore_id(), goodsRows.getProduct().getSort_id(), goodsRows.getProduct().getProduct_id(), newNum + "", goodsRows.getProduct().getPrice(), goodsRows.getProduct().getTitle(), "", "");
                                    break;
                                }
                            }
                            // A product not yet in the cart is saved with the row's own count.
                            if (!hasDish) {
                                shopCarDao.saveCartItem("", goodsRows.getProduct().getStore_id(), goodsRows.getProduct().getSort_id(), goodsRows.getProduct().getProduct_id(), goodsRows.getCount() + "", goodsRows.getProduct().getPrice(), goodsRows.getProduct().getTitle(), "", "");
                            }
                        }
                    }

                    // Reached whenever the rows list is non-empty, even if every row was skipped.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:naAddInShopCarSuccess(" + jsStringLiteral(channelId) + ")");

                        }
                    });
                }
            }
        }
    }

    /**
     * 从购物车移除
     */
    public void removeFromShopCar(String storeId, final String channelId) {
        // Removes every cart item for the store, then confirms to the page. An empty store id does
        // nothing and sends no callback.
        if (!TextUtils.isEmpty(storeId)) {
            shopCarDao.removeCartItems("", storeId);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:naRemoveShopCarSuccess(" + jsStringLiteral(channelId) + ")");
                }
            });
        }
    }

    /**
     * 把版本号通知给js
     */
    public void notifyVersion() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Sends the version set in initDialog.
                webView.loadUrl("javascript:naVersion('" + version + "')");
            }
        });
    }

    /**
     * 商店详情
     */
    public void openStoreDetail(String storeJson) {
        // All four keys must be present. A missing one throws JSONException, which is printed, and
        // no screen opens. is_disable is always sent as 0.
        if (!TextUtils.isEmpty(storeJson)) {
            try {
                JSONObject jsonObj = new JSONObject(storeJson);
                String storeId = jsonObj.getString("storeId");
                String storeCity = jsonObj.getString("city");
                String communityId = jsonObj.getString("community_id");
                String canNewOrder = jsonObj.getString("is_can_neworder");
                Intent intent = new Intent(this, StoreDetailAct.class);
                intent.putExtra("store_id", storeId);
                intent.putExtra("city", storeCity);
                intent.putExtra("community_id", communityId);
                intent.putExtra("is_can_neworder", canNewOrder);
                intent.putExtra("is_disable", "0");
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录
     */
    public void loginIfNeeded() {
        // Not logged in: opens the login screen, and onActivityResult sends naLoginSuccess after a
        // successful login. Logged in: sends the user id at once.
        if (getUser() == null) {
            startActivityForResult(new Intent(this, LoginAndRegistActivity.class), LOGIN_REQUEST_CODE);
        } else {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:naLoginSuccess('" + getUser().getId() + "')");
                }
            });
        }
    }

    /**
     * 提交订单
     */
    public void commitOrder(String json) {
        // A null parse result or a parse failure returns without opening anything. The bean goes
        // as a Serializable extra, and web_pay_type is fixed at 2.
        if (!TextUtils.isEmpty(json)) {
            ActCommitOrderMainBean order = null;
            try {
                order = GsonUtill.fromJson2(json, ActCommitOrderMainBean.class);
                if (order == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent(this, CommitOrderAct.class);
            intent.putExtra("pay_type", order.getIs_online_pay());
            intent.putExtra("web_pay_type", "2");
            intent.putExtra("support_pay_type", order.getSupport_pay_type());
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", order);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    /**
     * 更新商品数量
     */
    public void updateProductCount(String jsonObjStr, final String callback) {
        // Reads storeId, productId and count. A missing key throws JSONException, which is caught
        // below, so no callback is sent.
        if (!TextUtils.isEmpty(jsonObjStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObjStr);
                String storeId = jsonObject.getString("storeId");
                String productId = jsonObject.getString("productId");
                String countStr = jsonObject.getString("count");
                // Saved with price "0" and a blank sort id, title and limits, without checking the
                // cart first.
                if (TextUtils.isEmpty(countStr)) {// 数量为空时把该商品数量置为0
                    shopCarDao.saveCartItem("", storeId, "", productId, "0", "0", "", "", "");
                } else if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(productId)) {
                    // The count is subtracted, not set: with 5 in the cart, count 2 saves 3, and
                    // count 7 gives -2, clamped to 0. The other fields are copied from the cart
                    // entry.
                    int count = Integer.valueOf(countStr);
                    List<FragChooseDishDishBean> dishlist = shopCarDao.getCartItems("", storeId);
                    for (int i = 0; i < dishlist.size(); i++) {
                        if (productId.equals(dishlist.get(i).getProduct_id())) { // 存在
                            int oldCount = dishlist.get(i).getCount();
                            int newCount = oldCount - count;
                            if (newCount <= 0) {
                                newCount = 0;
                            }
                            shopCarDao.saveCartItem("", storeId, dishlist.get(i).getSort_id(), dishlist.get(i).getProduct_id(), newCount + "", dishlist.get(i).getPrice(), dishlist.get(i).getTitle(), dishlist.get(i).getMax_buy_count(), dishlist.get(i).getOver_hint());
                            break;
                        }
                    }
                }
                // Sent after either branch, even when the product was not found in the cart.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:naDelProductFromShopCarSuccess(" + jsStringLiteral(callback) + ")");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享
     */
    public void shareProduct(String bean, final String callbackId) {
        // Enables each dialog button when share_types contains session, timeline or sina. Any
        // parse failure, a missing share_types list included, is printed and no dialog shows.
        if (!TextUtils.isEmpty(bean)) {

            ProductShareBean shareBean;
            try {
                shareBean = GsonUtill.fromJson2(bean, ProductShareBean.class);
                List<String> types = shareBean.getShare_types();
                showShareDialog(shareBean, types.contains("session"), types.contains("timeline"), types.contains("sina"), callbackId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 优惠卷
     */
    public void openCoupon() {
        // Opens the native screen with no extras, like the two methods below.
        startActivity(new Intent(InnerWebViewAct.this, MyJuanActivity.class));
    }

    /**
     * 返现
     */
    public void openBackMoney() {
        startActivity(new Intent(InnerWebViewAct.this, MyBackMoneyAct.class));
    }

    /**
     * 邀请好友
     */
    public void openInviteFriends() {
        startActivity(new Intent(InnerWebViewAct.this, InviteFriendsAct.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen is reported to the page.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LOGIN_REQUEST_CODE) {
                webView.loadUrl("javascript:naLoginSuccess('" + getUser().getId() + "')");
            }
        }
    }

    /**
     * 设置显示分享图标
     *
     * @param visible 是否显示true或者false
     */
    public void setShareButtonVisible(final String visible) {
        if (shareButton != null) {
            shareButton.post(new Runnable() {
                @Override
                public void run() {
                    // Only the exact text true shows the button. Anything else, null included,
                    // hides it while keeping its space.
                    if ("true".equals(visible)) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        shareButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 显示分享对话框
     *
     * @param bean     分享参数内容
     * @param session  是否显示发给好友图标
     * @param timeline 是否显示发到朋友圈图标
     * @param sina     是否显示分享到新浪微博图标
     */
    public void showShareDialog(final ProductShareBean bean, boolean session, boolean timeline, boolean sina, final String callbackId) {
        // A null bean shows nothing. When the dialog reports completion, the page gets
        // naShareSuccess with the escaped callbackId.
        if (bean != null) {
            InnerWebViewShareDialog dialog = new InnerWebViewShareDialog(this);
            dialog.setButtonsVisible(session, timeline, sina);
            dialog.setShareData(bean.getTitle(), bean.getShare_title(), bean.getDescription(), bean.getShare_image_url(), bean.getShare_url());
            dialog.setShareListener(new InnerWebViewShareDialog.ShareListener() {

                @Override
                public void onShareComplete() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:naShareSuccess(" + jsStringLiteral(callbackId) + ")");
                        }
                    });
                }
            });
            dialog.show();
            // Size is set after show(). On a 1080x1920 display the dialog gets 648 wide and 384
            // high, which is 60% and 20%.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = (int) (display.getHeight() * 0.2);
            params.width = (int) (display.getWidth() * 0.6);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 弹出显示alert
     *
     * @param message js的alert提示语内容
     * @param channelId js回调通道id
     */
    public void showAlert(String message, final String channelId) {
        // Unlike onJsAlert, OK and Cancel each send the escaped channel id back, and nothing is
        // reloaded. Not cancelable, so only the buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:naClickAlertOk(" + jsStringLiteral(channelId) + ")");
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:naClickAlertCancel(" + jsStringLiteral(channelId) + ")");
                            }
                        });
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:naClickAlertCancel(" + jsStringLiteral(channelId) + ")");
                    }
                });
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 打开订单详情
     */
    public void openOrderDetail(String id) {
        // An empty id opens nothing.
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_id", id);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 统计页面
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call for page statistics.
        AVAnalytics.onPause(this);
    }


}
