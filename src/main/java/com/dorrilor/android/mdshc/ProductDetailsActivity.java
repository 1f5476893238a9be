/*
 * Shows one product, lets the user change its cart count and the counts of related products, and
 * starts an order for the whole cart of one store. onCreate reads the intent extras and calls
 * onDataLoaded to bind views, then initDialog to build the adapters and load saved cart rows, then
 * loadProductDetail to fetch the product. Server replies come back through onReceiveData by
 * request code. cartItems is the in-memory cart; every add or reduce changes it, writes the count
 * through ShopCarDaoImpl, and then calls refreshCartView, which recomputes totals and the state of
 * the commit button. Creating an order may need a confirmation dialog first, then opens
 * CommitOrderAct, and a successful return clears the cart.
 */
package com.dorrilor.android.mdshc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragChooseDishCarAdapter;
import com.dorrilor.android.adaper.ProductDetailsAdapter;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.bean.FragProductDetailBean;
import com.dorrilor.android.bean.ProductDetail;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.view.InnerGridView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 */
public class ProductDetailsActivity extends BaseActivity {

    ImageView productImage;
    private TextView priceText, originalPriceText;
    private TextView deleteButton;
    TextView countText;
    private TextView addButton;
    private TextView productTitleText, specText;
    private LinearLayout activityIconsLayout;
    private LinearLayout productListContainer;
    private TextView listTitleText;
    private InnerGridView productGrid;
    private ListView cartList;
    private View cartContent;
    private TextView cartCountText;

    private Button confirmButton;
    private TextView totalPriceText;
    View cartPanel;
    private View cartMask;
    private ImageView cartIcon;
    private TextView cartIconLabel;
    private int pendingCount = 0;
    /**
     * Request code for the login screen; when it returns RESULT_OK, onActivityResult sends the
     * order again through createOrder.
     */
    private int loginRequestCode = 1005;
    /**
     * Request code for CommitOrderAct; when it returns RESULT_OK, onActivityResult clears this
     * store's cart both in memory and in the DAO.
     */
    private int commitOrderRequestCode = 1006;
    /**
     * Comes from the booking_time extra; it is sent as arrivals_time when an order is created and
     * passed on to CommitOrderAct.
     */
    private String bookingTime;
    /** 起送价 */
    private double limitPrice = 0;
    /** 配送费条件金额 */
    private Double shippingConditionMoney;
    private TextView shippingHintText;
    /** 配送费提示语 */
    private String shippingMoneyDesc;
    /**
     * The tag extra. When it equals "1", both the back button and the back key start MainActivity
     * before this page finishes.
     */
    private String tag;
    /**
     * The accept button of showConfirmDialog sets it to false before sending the order again. A
     * successful create-order reply sets it back to true, so the next attempt is confirmed by the
     * server again.
     */
    boolean isConfirm = true;// 为 true 时请求带 is_confirm=1
    /**
     * This field is static, so all instances of this page share one value. onCreate overwrites it
     * from the startChooseTime extra, and the first successful detail load sets it to the current
     * time if it is still 0.
     */
    static long chooseStartTime=0;// 开始选商品的时间
    private ImageView backButton;
	private Button actionButton;
	private TextView headerTitleText;
	    /** 商品的id */
    String productId;
    /** 商店的id */
    private String storeId;
    /** 社区的id */
    String communityId;
    /** 城市 */
    String city;
    /** 商品详情数据 */
    ProductDetail productDetail;

    /**
     * Tapping it opens or closes the cart panel. Its position in the window is also where the
     * flying image of the add animation lands vertically.
     */
    private ImageView cartEntryIcon;

    /**
     * Created in initDialog, so no request can be sent before initDialog has run.
     */
    private NetWorkUtill netWork;

    /**
     * Lists the cart rows in the slide-up panel. Its add, reduce and count callbacks call back
     * into tryAddProduct, reduceProduct and getProductCount.
     */
    private FragChooseDishCarAdapter cartAdapter;
    /** 详情里商品列表的适配器 */
    ProductDetailsAdapter productAdapter;
    /** 包含所有的购物数据 */
    List<FragChooseDishDishBean> cartItems;
    /**
     * Saved cart rows, looked up by store id. cartItems is loaded from it, and count changes are
     * written back through saveCartItem.
     */
    ShopCarDaoImpl shopCarDao;

    /**
     * 处理网络请求结果
     */
    @Override
    public void onReceiveData(int requestCode, String result, String info,
	    Object o) {
	// Dismissed first because loadProductDetail, createOrder and cancelOrder each show this dialog
	// before they send.
	dialog.dismiss();
	super.onReceiveData(requestCode, result, info, o);
	// The codes here are the ones that loadProductDetail (1053), createOrder (1019) and
	// cancelOrder (1035) pass to requestWithBean.
	if (requestCode == 1053) {// 获取商品详情结果
	    onProductDetailLoaded(result, info, o);
	} else if (requestCode == 1019) {// 创建订单结果
	    handleCreateOrderResult(result, info, o);
	} else if (requestCode == 1035) {// 取消订单结果
	    handleCancelOrderResult(result, info, o);
	}
    }

    /**
     * Shown when a create-order reply has time_alert "1", with the reply's message as its text.
     * Accepting sets isConfirm to false, so the order is sent again without is_confirm. Cancelling
     * sends cancelOrder with the same goods list.
     */
    public void showConfirmDialog(final ActCommitOrderMainBean bean) {
	final View content = LayoutInflater.from(this).inflate(
		R.layout.dialog_content_cancel, null, false);
	((TextView) content.findViewById(R.id.title_text)).setText(bean.getMsg());
	dialogBuilder.setView(content)
		.setPositiveButton("接受", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			isConfirm = false;
			createOrder();
		    }
		})
		.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
				cancelOrder();
			    }
			}).create().show();

    }

    public void onProductDetailLoaded(String result, String info, Object o) {
	// Only result "0" is handled. Any other result leaves the page unchanged, and only the dialog
	// is dismissed.
	if (result.equals("0")) {
	    // Starts the shopping timer here if neither the intent nor an earlier page has set it.
	    if(chooseStartTime == 0){
	        chooseStartTime = System.currentTimeMillis();
	    }
	    final FragProductDetailBean detailBean = (FragProductDetailBean) o;
	    if (detailBean != null) {
		// The related-product grid is filled again and shown only when rows came back. INVISIBLE
		// hides it but keeps its space in the layout.
		if (detailBean.getRows() != null
			&& detailBean.getRows().size() > 0) {
		    productAdapter.clear();
		    productAdapter.addProducts(detailBean.getRows());
		    listTitleText.setText(detailBean.getTitle());
		    productListContainer.setVisibility(View.VISIBLE);
		} else {
		    productListContainer.setVisibility(View.INVISIBLE);
		}

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// The image is a square with a side of 0.6875 of the screen width. For example, a screen
		// 1080 px wide gives 742 px, because 742.5 is truncated by the int cast.
		int w = (int) (outMetrics.widthPixels * 0.6875);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) productImage
			.getLayoutParams();
		lp1.width = w;
		lp1.height = w;
		productImage.setLayoutParams(lp1);
		// Tries the big picture first. If it fails, the callback falls back to pic_url, and if
		// that is empty it shows the no-picture drawable.
		if (!TextUtils.isEmpty(detailBean.getDetail().getBig_pic_url())) {
		    Picasso.with(this)
			    .load(detailBean.getDetail().getBig_pic_url())
			    .placeholder(R.drawable.default_image)
			    .error(R.drawable.nopic).into(productImage, new Callback(){

                @Override
                public void onError() {
                    if (!TextUtils.isEmpty(detailBean.getDetail().getPic_url())) {
        		    Picasso.with(ProductDetailsActivity.this)
        			    .load(detailBean.getDetail().getPic_url())
        			    .placeholder(R.drawable.default_image)
        			    .error(R.drawable.nopic).into(productImage);
        		} else {
        		    Picasso.with(ProductDetailsActivity.this)
        			    .load(R.drawable.nopic)
        			    .placeholder(R.drawable.default_image)
        			    .into(productImage);
        		}
                }

                @Override
                public void onSuccess() {}
			    });
		} else if (!TextUtils.isEmpty(detailBean.getDetail().getPic_url())) {
		    Picasso.with(this)
			    .load(detailBean.getDetail().getPic_url())
			    .placeholder(R.drawable.default_image)
			    .error(R.drawable.nopic).into(productImage);
		} else {
		    Picasso.with(this).load(R.drawable.nopic)
			    .placeholder(R.drawable.default_image)
			    .into(productImage);
		}
		productTitleText.setText(detailBean.getDetail().getTitle());
		specText.setText(detailBean.getDetail().getSpec());
		priceText.setText(detailBean.getDetail().getPrice());
		// The original price is set and drawn struck through only when the server sends one.
		// Otherwise the view keeps the text initDialog set from the intent bean.
		if (!TextUtils.isEmpty(detailBean.getDetail()
			.getOriginal_price())) {
		    originalPriceText.setText("¥"
			    + detailBean.getDetail().getOriginal_price());
		    originalPriceText.getPaint().setFlags(
			    Paint.STRIKE_THRU_TEXT_FLAG
				    | Paint.ANTI_ALIAS_FLAG);
		}
		// productDetail is what the plus and minus buttons, cancelOrder and CommitOrderAct use.
		// The minimum order price and the shipping threshold are parsed here so refreshCartView
		// can compare totals against them.
		productDetail = detailBean.getDetail();
		limitPrice = Double.valueOf(detailBean.getLimit_price());
		shippingConditionMoney = Double.valueOf(detailBean
			.getShipping_conditions_money());
		shippingMoneyDesc = detailBean.getShipping_money_des();
		// The intent may carry no bean, so an empty one is created to hold the server's buy limit.
		if (productBean == null)
		    productBean = new FragChooseDishDishBean();
		// A buy limit from the intent bean wins; the server's limit and its over-limit hint are
		// used only when the bean has none.
		if (TextUtils.isEmpty(productBean.getMax_buy_count())) {
		    productBean.setMax_buy_count(detailBean.getDetail()
			    .getMax_buy_count());
		    productBean.setOver_hint(detailBean.getDetail()
			    .getOver_hint());
		}
		// Recomputes the commit button now that the minimum price and the shipping threshold are
		// known.
		refreshCartView();
	    }
	}
    }

    @Override
    public void onReceiveStatus(int status) {
	// Every failure status dismisses the dialog and shows the same retry toast.
	dialog.dismiss();
	super.onReceiveStatus(status);
	showToast("网络不好，请重试");
    }

    /**
     * Passes the create-order reply to CommitOrderAct, with the bean as a Serializable extra. The
     * store id comes from productDetail, so the detail must have loaded before this runs.
     */
    public void startCommitOrder(ActCommitOrderMainBean bean) {
	Intent intent = new Intent(this, CommitOrderAct.class);
	intent.putExtra("pay_type", bean.getIs_online_pay());
	intent.putExtra("support_pay_type", bean.getSupport_pay_type());
	intent.putExtra("store_id", productDetail.getStore_id());
	intent.putExtra("booking_time", bookingTime);
	Bundle extras = new Bundle();
	extras.putSerializable("bean", bean);
	intent.putExtras(extras);

	startActivityForResult(intent, commitOrderRequestCode);
    }

    public void handleCreateOrderResult(String result, String info, Object o) {
	if (result.equals("0")) {
	    // Set back so that the next order attempt asks the server to confirm again.
	    isConfirm = true;
	    ActCommitOrderMainBean bean = (ActCommitOrderMainBean) o;
	    String time_alert = bean.getTime_alert();
	    // A time_alert of "1" means the user must accept the server's message first. Any other
	    // value, null included, goes straight to the commit screen.
	    if ("1".equals(time_alert)
		    && !TextUtils.isEmpty(time_alert)) {// 弹框确认
		showConfirmDialog(bean);
	    } else {
		startCommitOrder(bean);
	    }

	} else if (result.equals("10001")) {// 暂无数据
	    showError("暂无数据");
	} else {
	    showToast(info);
	}
    }

    public void handleCancelOrderResult(String result, String info, Object o) {
	if (result.equals("0")) {
	    showToast("您已取消订单");
	} else {
	    showToast(info);
	}
    }

    /**
     * Runs after onDataLoaded, because it attaches adapters and listeners to views bound there.
     * cartItems starts as the saved rows for the intent's store id.
     */
    @Override
    public void initDialog() {
	super.initDialog();
	netWork = new NetWorkUtill();
	shopCarDao = new ShopCarDaoImpl(this);
	cartItems = shopCarDao.getCartItems("", storeId);
	productAdapter = new ProductDetailsAdapter(this);
	productGrid.setFocusable(false);
	productGrid.setAdapter(productAdapter);
	// Opens another detail page for the tapped item. It passes a cart bean built from the item and
	// passes chooseStartTime, so the shopping timer keeps running across pages.
	productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		Intent intent = new Intent(ProductDetailsActivity.this,
			ProductDetailsActivity.class);
		final ProductDetail bean = productAdapter
			.getProductDetail(position);
		final FragChooseDishDishBean chooseDishDishBean = new FragChooseDishDishBean();
		chooseDishDishBean.setProduct_id(bean.getProduct_id());
		chooseDishDishBean.setShopsid(bean.getStore_id());
		chooseDishDishBean.setSort_id(bean.getSort_id());
		chooseDishDishBean.setPrice(bean.getPrice());
		chooseDishDishBean.setTitle(bean.getTitle());
		chooseDishDishBean.setMax_buy_count(bean.getMax_buy_count());
		chooseDishDishBean.setOver_hint(bean.getOver_hint());
		chooseDishDishBean.setOriginal_price(bean.getOriginal_price());
		chooseDishDishBean.setBig_pic_url(bean.getBig_pic_url());
		chooseDishDishBean.setPic_url(bean.getPic_url());
		intent.putExtra("bean", chooseDishDishBean);
		intent.putExtra("product_id", bean.getProduct_id());
		intent.putExtra("community_id", communityId);
		intent.putExtra("city", city);
		intent.putExtra("store_id", bean.getStore_id());
		intent.putExtra("startChooseTime", chooseStartTime);
		startActivity(intent);
	    }
	});
	cartAdapter = new FragChooseDishCarAdapter(this);
	cartAdapter.setOnReduceClickListener(new FragChooseDishCarAdapter.OnReduceClickListener() {

	    public void onReduce(FragChooseDishDishBean dish) {
		reduceProduct(dish.getProduct_id());
		// Collapses the panel once removing an item has emptied the cart.
		if (cartItems.size() == 0) {
		    hideCartPanel();
		}
	    }
	});
	cartAdapter.setOnAddClickListener(new FragChooseDishCarAdapter.OnAddClickListener() {
	    public void onAdd(FragChooseDishDishBean dish) {
		tryAddProduct(dish);
	    }
	});
	cartAdapter.setOnGetCountInterface(new FragChooseDishCarAdapter.OnGetCountInterface() {
	    public int getProductCount(String productId) {
		return ProductDetailsActivity.this.getProductCount(productId);
	    }
	});
	cartList.setAdapter(cartAdapter);//把购物车的数据放进来
	if (productDetail != null && !TextUtils.isEmpty(productDetail.getStore_id())) {
	    List<FragChooseDishDishBean> dishs = shopCarDao.getCartItems("",
		    productDetail.getStore_id());
	    if (dishs != null && dishs.size() > 0) {
		// 如果购物车中已经有
		cartItems.addAll(dishs);
		refreshCartView();
	    }
	}
	// Adds a grid item to the cart without leaving this page. The flying image starts from the
	// tapped view, and only when the buy limit allowed the add.
	productAdapter.setPlusAddListener(new ProductDetailsAdapter.PlusAddListener() {
	    public void onPlusAdd(final ProductDetail detail,
		    final View addImage) {
		final FragChooseDishDishBean chooseDishDishBean = new FragChooseDishDishBean();
		chooseDishDishBean.setProduct_id(detail.getProduct_id());
		chooseDishDishBean.setShopsid(detail.getStore_id());
		chooseDishDishBean.setSort_id(detail.getSort_id());
		chooseDishDishBean.setPrice(detail.getPrice());
		chooseDishDishBean.setTitle(detail.getTitle());
		chooseDishDishBean.setMax_buy_count(detail.getMax_buy_count());
		chooseDishDishBean.setOver_hint(detail.getOver_hint());
		chooseDishDishBean.setOriginal_price(detail
			.getOriginal_price());
		boolean canAdd = tryAddProduct(chooseDishDishBean);
		if (canAdd) {
		    // 添加购物动画
		    int[] start_location = new int[2];
		    addImage.getLocationInWindow(start_location);// 获取点击位置
		    flyingImage = new ImageView(ProductDetailsActivity.this);// 动画的图片
		    flyingImage.setImageResource(R.drawable.ic_main_no);
		    showAnima(flyingImage, start_location);
		}
	    }

	});
	// The count label and the minus button show the saved count of this page's product and are
	// hidden when it is 0.
	countText.setText(String.valueOf(getProductCount(productId)));//上面商品数量
	if (getProductCount(productId) > 0) {
	    countText.setVisibility(View.VISIBLE);
	    deleteButton.setVisibility(View.VISIBLE);
	} else {
	    countText.setVisibility(View.GONE);
	    deleteButton.setVisibility(View.GONE);
	}
	// Fills the page from the intent bean so something shows before the detail request answers.
	// onProductDetailLoaded overwrites these views later.
	if (productBean != null) {
	    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    manager.getDefaultDisplay().getMetrics(outMetrics);
	    int w = (int) (outMetrics.widthPixels * 0.6875);
	    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) productImage
		    .getLayoutParams();
	    lp1.width = w;
	    lp1.height = w;
	    productImage.setLayoutParams(lp1);
	    if (!TextUtils.isEmpty(productBean.getBig_pic_url())) {
		Picasso.with(this).load(productBean.getBig_pic_url())
			.placeholder(R.drawable.default_image)
			.error(R.drawable.nopic).into(productImage, new Callback(){

                @Override
                public void onError() {
                    if (!TextUtils.isEmpty(productBean.getPic_url())) {
        		    Picasso.with(ProductDetailsActivity.this)
        			    .load(productBean.getPic_url())
        			    .placeholder(R.drawable.default_image)
        			    .error(R.drawable.nopic).into(productImage);
        		} else {
        		    Picasso.with(ProductDetailsActivity.this)
        			    .load(R.drawable.nopic)
        			    .placeholder(R.drawable.default_image)
        			    .into(productImage);
        		}
                }

                @Override
                public void onSuccess() {}
		
	    });
	    } else if (!TextUtils.isEmpty(productBean.getPic_url())) {
		Picasso.with(this).load(productBean.getPic_url())
			.placeholder(R.drawable.default_image)
			.error(R.drawable.nopic).into(productImage);
	    } else {
		Picasso.with(this).load(R.drawable.nopic)
			.placeholder(R.drawable.default_image)
			.into(productImage);
	    }
	    productTitleText.setText(productBean.getTitle());
	    specText.setText(productBean.getSpec());
	    priceText.setText(productBean.getPrice());
	    if (!TextUtils.isEmpty(productBean.getOriginal_price())) {
		originalPriceText.setText("¥" + productBean.getOriginal_price());
		originalPriceText.getPaint().setFlags(
			Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	    }
	}
    }
    /**
     * Binds all views and routes their clicks to onClick, which dispatches by view id. onCreate
     * calls it before initDialog, which needs these views.
     */
    @Override
    public void onDataLoaded() {
	super.onDataLoaded();
		backButton = (ImageView) this.findViewById(R.id.back_button);
	
		productImage = (ImageView) this.findViewById(R.id.product_image);
	
		actionButton = (Button) this.findViewById(R.id.action_btn);
		headerTitleText = (TextView) this.findViewById(R.id.header_text);
		priceText = (TextView) this.findViewById(R.id.product_dis_price_text);
		originalPriceText = (TextView) this.findViewById(R.id.product_price_text);
		deleteButton = (TextView) this.findViewById(R.id.delete_product_btn);
		countText = (TextView) this.findViewById(R.id.product_count_text);
		addButton = (TextView) this.findViewById(R.id.add_product_btn);
		productTitleText = (TextView) this.findViewById(R.id.product_title);
		specText = (TextView) this.findViewById(R.id.spec_text);
		activityIconsLayout = (LinearLayout) this.findViewById(R.id.activity_icons_container);
		productListContainer = (LinearLayout) this.findViewById(R.id.product_container);
		listTitleText = (TextView) this.findViewById(R.id.list_title_text);
		productGrid = (InnerGridView) this.findViewById(R.id.product_grid);
		shippingHintText = (TextView) this.findViewById(R.id.shipping_hint_text);
		cartList = (ListView) this.findViewById(R.id.shopping_list);
		// 购物车面板外层容器
		cartPanel = this.findViewById(R.id.cart_panel);
		cartPanel.setOnClickListener(this);
		cartIcon = (ImageView) this.findViewById(R.id.clear_shopcart_btn);
	
		cartIconLabel = (TextView) this.findViewById(R.id.clear_shopcart_text);
	
		cartIcon.setOnClickListener(this);
		cartIconLabel.setOnClickListener(this);
		cartMask = this.findViewById(R.id.cart_content_mask);
		cartCountText = (TextView) this.findViewById(R.id.cart_count_text);
		totalPriceText = (TextView) this.findViewById(R.id.total_price_text);
		cartContent = this.findViewById(R.id.cart_content);
		confirmButton = (Button) this.findViewById(R.id.order_commit_btn);
		// Stays disabled until refreshCartView finds that the cart total reaches the minimum order
		// price.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		cartEntryIcon = (ImageView) this
			.findViewById(R.id.cart_entry_icon);
		cartEntryIcon.setOnClickListener(this);
		actionButton.setVisibility(View.GONE);
	
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.prev_button_selector);
		backButton.setOnClickListener(this);
	
		deleteButton.setOnClickListener(this);
	
		addButton.setOnClickListener(this);
		headerTitleText.setText("商品详情");
	
		// Activity badges come only from the intent bean. An empty list hides the row; a missing
		// bean or list leaves the row as the layout defines it.
		if (productBean != null
			&& productBean.getActivities() != null) {
		    if (productBean.getActivities().size() == 0) {
			activityIconsLayout.setVisibility(View.GONE);
		    } else {
			activityIconsLayout.setVisibility(View.VISIBLE);
			// Old badges are removed first so they don't pile up with the new ones.
			activityIconsLayout.removeAllViews();
			for (FragChooseDishDishBean.Activity_Icon icon : productBean.getActivities()) {
			    View activityIconView = LayoutInflater.from(this)
				    .inflate(R.layout.list_item_activity, null);
			    ImageView categoryImageView = (ImageView) activityIconView
				    .findViewById(R.id.activity_pic);
			    TextView categoryTextView = (TextView) activityIconView
				    .findViewById(R.id.activity_text);
			    if (!TextUtils.isEmpty(icon.getDetail_pic_url())) {
				Picasso.with(this)
					.load(icon.getDetail_pic_url())
					.placeholder(R.drawable.default_image)
					.into(categoryImageView);
			    }
			    categoryTextView.setText(icon.getTitle());
			    activityIconsLayout.addView(activityIconView);
			}
		    }
		}
    }

    /**
     * 刷新购物车界面 更新数量 更新是否可以结算
     */
    public void refreshCartView() {
	// Rebuilds the count and the total from cartItems on each call. For example, rows priced
	// "12.5" ×2 and "3" ×1 give a count of 3 and a total of 28.0. With limitPrice 20 the button is
	// enabled; with limitPrice 30 it reads "还差2.0元".
	int totalCount = 0;
	double totalPrice = 0;
	List<FragChooseDishDishBean> datas = new ArrayList<FragChooseDishDishBean>();
	// 重新计算商品总数量，价格
	for (FragChooseDishDishBean bean : cartItems) {
	    int count = bean.getCount();
	    totalCount += count;
	    // A price that fails to parse adds nothing to the total, but its count is still added to
	    // totalCount.
	    try {
		totalPrice += (Double.valueOf(bean.getPrice()) * count);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    datas.add(bean);
	}
	// The adapter gets a new list, so it does not share the cartItems instance.
	cartAdapter.setItems(datas);
	cartAdapter.notifyDataSetChanged();
	// A total at or above limitPrice enables the button. For an empty cart with limitPrice 0 this
	// branch enables it first, and the empty-cart branch below then disables it again.
	if (totalPrice >= limitPrice) {
	    // The shipping hint shows only when a positive threshold exists and the total is below it.
	    // For example, with a threshold of 30 and a total of 28 the description stays visible.
	    if (shippingConditionMoney != null && shippingConditionMoney > 0) {
		if (totalPrice >= shippingConditionMoney) {
		    shippingHintText.setVisibility(View.GONE);
		} else {
		    shippingHintText.setVisibility(View.VISIBLE);
		    shippingHintText.setText(shippingMoneyDesc);
		}
	    }
	    confirmButton.setEnabled(true);
	    confirmButton.setText("选好了");
	    confirmButton.setTextColor(getResources().getColor(
		    R.color.text_white));
	    confirmButton.setBackgroundResource(R.drawable.confirm_btn_bg);
	} else if (totalPrice > 0) {
	    confirmButton.setEnabled(false);
	    confirmButton.setTextColor(getResources().getColor(
		    R.color.text_light_gray));
	    if (shippingConditionMoney != null && shippingConditionMoney > 0) {
		if (totalPrice >= shippingConditionMoney) {
		    shippingHintText.setVisibility(View.GONE);
		} else {
		    shippingHintText.setVisibility(View.VISIBLE);
		    shippingHintText.setText(shippingMoneyDesc);
		}
	    }
	    // "0.0#" always keeps at least one decimal and at most two. For example, 20 − 18.5 shows
	    // as "1.5", and 20 − 18 shows as "2.0".
	    DecimalFormat df1 = new DecimalFormat("0.0#");
	    String remainPrice = df1.format(limitPrice - totalPrice);
	    confirmButton.setText("还差" + remainPrice + "元");
	    confirmButton
		    .setTextColor(getResources().getColor(R.color.text_white));
	    confirmButton.setBackgroundColor(getResources().getColor(
		    R.color.confirm_btn_short_bg));
	}
	DecimalFormat df = new DecimalFormat("0.0#");
	// These views depend only on the item count, so this step runs after the price branches and
	// can override what they set.
	if (totalCount > 0) {
	    cartCountText.setText("" + totalCount);
	    totalPriceText.setTextColor(getResources().getColor(
		    R.color.text_orange));
	    cartCountText.setVisibility(View.VISIBLE);
	    totalPriceText.setText("¥" + df.format(totalPrice));
	} else {
	    shippingHintText.setVisibility(View.GONE);
	    totalPriceText.setText("购物车是空的");
	    totalPriceText.setTextColor(getResources().getColor(
		    R.color.text_light_gray));
	    confirmButton.setBackgroundColor(getResources().getColor(
		    R.color.text_white));
	    cartCountText.setVisibility(View.INVISIBLE);
	    confirmButton.setEnabled(false);
	    confirmButton.setTextColor(getResources().getColor(
		    R.color.text_light_gray));
	    // limitPrice is joined as a double, so 20 shows as "20.0元起送".
	    confirmButton.setText(limitPrice + "元起送");
	}
    }

    /**
     * 加载商品详情信息
     */
    public void loadProductDetail() {
	// Needs netWork from initDialog. The reply comes back to onReceiveData under code 1053 as a
	// FragProductDetailBean.
	dialog.show();
	RequestParams params = new RequestParams();
	// user_id is sent only when someone is logged in; otherwise the request goes out without it.
	if (getUser() != null) {
	    params.put("user_id", getUser().getId());
	}
	params.put("product_id", productId);
	params.put("store_id", storeId);
	params.put("acc_id", communityId);
	params.put("city", city);
	netWork.requestWithBean(params, this, new Constant().productDetailUrl, 1053, "获取商品详情",
		FragProductDetailBean.class);
    }
    /**
     * 用户取消订单
     */
    public void cancelOrder(){
	// Takes the store id from productDetail, so the detail must have loaded. It sends the same
	// goods list that createOrder builds.
	dialog.show();
	RequestParams params = new RequestParams();
	if (getUser() != null) {
	    params.put("user_id", getUser().getId());
	}
	params.put("store_id", productDetail
		.getStore_id());
	// If the saved location can't be read, the exception is caught and the request goes out
	// without city.
	try {
	    params.put("city", SharedPreferenceUtill.getInstance(this)
		    .getLocationVillage().getCity());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Each row becomes id-sort-count followed by ":". For example, A (sort 3, count 2) and B (sort
	// 1, count 1) give "A-3-2:B-1-1:".
	StringBuffer sb = new StringBuffer();// 格式: product_id-sort_id-count:
	for (FragChooseDishDishBean dish : cartItems) {
	    // Skipped only when its id already leads an entry; an id inside another entry is no match.
	    if ((":" + sb).indexOf(":" + dish.getProduct_id() + "-") < 0) {
		sb.append(dish.getProduct_id()).append("-")
			.append(dish.getSort_id()).append("-")
			.append(dish.count).append(":");
	    }
	}
	Constant.logDebug("hhhhh", "", sb.toString());
	// Drops the trailing colon from the last entry. This assumes at least one entry was appended.
	params.put("goods", sb.substring(0, sb.length() - 1));
	params.put("acc_id", communityId);
	netWork.requestWithBean(params, this, new Constant().cancelOrderUrl,
		1035, "取消订单结果", ActCommitOrderMainBean.class);    
    }
    /**
     * 创建订单
     */
    public void createOrder() {
	// The reply returns to onReceiveData under code 1019 and is handled by
	// handleCreateOrderResult.
	dialog.show();
	RequestParams params = new RequestParams();
	if (getUser() != null) {
	    params.put("user_id", getUser().getId());
	}
	// The intent's store id is preferred; the loaded product's store id is used only when the
	// intent had none.
	if (!TextUtils.isEmpty(storeId)) {
	    params.put("store_id", storeId);
	} else if (productDetail != null) {
	    params.put("store_id", productDetail
		    .getStore_id());
	}
	params.put("arrivals_time", bookingTime);
	try {
	    params.put("city", SharedPreferenceUtill.getInstance(this)
		    .getLocationVillage().getCity());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	StringBuffer sb = new StringBuffer();// 格式: product_id-sort_id-count:
	for (FragChooseDishDishBean dish : cartItems) {
	    // Skipped only when its id already leads an entry; an id inside another entry is no match.
	    if ((":" + sb).indexOf(":" + dish.getProduct_id() + "-") < 0) {
		sb.append(dish.getProduct_id()).append("-")
			.append(dish.getSort_id()).append("-")
			.append(dish.count).append(":");
	    }
	}
	Constant.logDebug("hhhhh", "", sb.toString());
	params.put("goods", sb.substring(0, sb.length() - 1));
	params.put("acc_id", communityId);
	// Whole seconds since the timer started, truncated. For example, a start at 1,000,000 ms and
	// now at 1,045,500 ms send 45.
	params.put("shopping_time", (int)((System.currentTimeMillis() - chooseStartTime)/1000));
	// Left out after the user has accepted the server's time alert in showConfirmDialog.
	if (isConfirm) {
	    params.put("is_confirm", "1");
	}
	netWork.requestWithBean(params, this, new Constant().createOrderUrl,
		1019, "创建订单结果", ActCommitOrderMainBean.class);
    }

    public void toggleCartPanel() {
	List<FragChooseDishDishBean> datas = new ArrayList<FragChooseDishDishBean>();
	// With an empty cart the method only closes an open panel; a hidden panel stays hidden.
	if (cartItems.size() == 0) {
	    if (cartPanel.getVisibility() != View.VISIBLE) {
		return;
	    }
	} else {
	    for (FragChooseDishDishBean dish : cartItems) {
		// Removes duplicate entries using the bean's equals before they go to the adapter.
		if (!datas.contains(dish)) {
		    datas.add(dish);
		}
	    }
	    cartAdapter.setItems(datas);
	    cartAdapter.notifyDataSetChanged();
	}
	if (cartPanel.getVisibility() == View.VISIBLE) {
	    hideCartPanel();
	} else {
	    showCartPanel();
	}
    }

    /**
     * 判断购物车面板是否显示。
     */
    public boolean isCartPanelShown() {
	return cartPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The panel is made visible before the animations start so they are drawn. The content, the
     * list and the mask share one slide-in animation, while the panel fades in.
     */
    public void showCartPanel() {
	Animation animationEast2West = AnimationUtils.loadAnimation(this,
		R.anim.cart_content_in);
	Animation animationAnimationAlphaIn = AnimationUtils.loadAnimation(
		this, R.anim.animation_alpha_in);
	// 动画监听
	animationEast2West.setAnimationListener(new Animation.AnimationListener() {
	    public void onAnimationEnd(Animation animation) {
		Constant.log(pageTitle, "onAnimationStart", "进入动画结束");
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }

	    public void onAnimationStart(Animation animation) {
		cartPanel.setVisibility(View.VISIBLE);
		Constant.log(pageTitle, "onAnimationStart", "进入动画开始");
	    }
	});

	// 面板显示
	cartPanel.setVisibility(View.VISIBLE);
	cartPanel.startAnimation(animationAnimationAlphaIn);
	cartContent.startAnimation(animationEast2West);
	cartList.startAnimation(animationEast2West);
	cartMask.startAnimation(animationEast2West);
    }

    /**
     * The panel stays visible while the exit animations run. It becomes GONE only when the list's
     * exit animation ends.
     */
    public void hideCartPanel() {
	Animation animationCartOut = AnimationUtils.loadAnimation(this,
		R.anim.cart_content_out);
	Animation animationCartlistOut = AnimationUtils.loadAnimation(this,
		R.anim.cart_list_out);
	Animation animationAlphaOut = AnimationUtils.loadAnimation(this,
		R.anim.animation_alpha_out);

	// 动画监听

	animationCartlistOut.setAnimationListener(new Animation.AnimationListener() {
	    public void onAnimationEnd(Animation animation) {
		cartPanel.setVisibility(View.GONE);
		Constant.log(pageTitle, "onAnimationStart", "退出动画结束");
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }

	    public void onAnimationStart(Animation animation) {
		Constant.log(pageTitle, "onAnimationStart", "退出动画开始");
	    }
	});

	cartContent.startAnimation(animationCartOut);
	cartMask.startAnimation(animationCartOut);

	cartPanel.startAnimation(animationAlphaOut);
	cartList.startAnimation(animationCartlistOut);
    }

    /**
     * A new image is created for each successful add, and showAnima places it in a new overlay.
     */
    ImageView flyingImage;

    /**
     * Sets the view's margins to its window coordinates. Inside a full-window overlay this puts it
     * where the tapped button was.
     */
    private View placeViewAt(final ViewGroup parent, final View view,
	    final int[] location) {
	int left = location[0];
	int top = location[1];
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	lp.leftMargin = left;
	lp.topMargin = top;
	view.setLayoutParams(lp);
	return view;
    }

    /**
     * Holds the overlay of the most recent animation; each call to showAnima replaces it.
     */
    private ViewGroup animationContainer;

    private void showAnima(final View view, final int[] start_location) {
	animationContainer = createOverlayLayout();
	int[] location = new int[2];

	animationContainer.addView(view);// 动画的图片
	placeViewAt(animationContainer, view, start_location);
	cartEntryIcon.getLocationInWindow(location);

	// The horizontal move ends 30 dp from the window's left edge. For example, a start at x 600 on
	// a 3× screen gives 0 − 600 + 90 = −510 px.
	int pw = 0;
	int end = pw - start_location[0] + AppUtil.dip2px(this, 30.0F);
	// The vertical move goes from the tapped row down or up to the cart icon's row.
	int end2 = location[1] - start_location[1];
	TranslateAnimation anim = new TranslateAnimation(0, end, 0, 0);

	anim.setInterpolator(new LinearInterpolator());// 匀速动画。
	anim.setRepeatCount(0);
	anim.setFillAfter(true);

	TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, end2);
	anim2.setInterpolator(new AccelerateInterpolator());
	anim2.setRepeatCount(0);

	anim.setFillAfter(true);
	// With false, each child keeps its own interpolator. A linear sideways move combined with an
	// accelerating vertical move draws a falling arc, and the 300 ms duration applies to both.
	AnimationSet set = new AnimationSet(false);
	set.setFillAfter(false);
	set.addAnimation(anim2);// 加速动画
	set.addAnimation(anim);// 匀速动画
	set.setDuration(300);
	view.startAnimation(set);
	set.setAnimationListener(new Animation.AnimationListener() {
	    public void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
	    }

	    public void onAnimationRepeat(Animation animation) {

	    }

	    public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		// The overlay goes once the image has landed, so adds do not pile overlays on the
		// window; posted, because the window is drawing now.
		final View overlay = (View) view.getParent();
		overlay.post(new Runnable() {
		    public void run() {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		    }
		});
	    }
	});
    }

    /**
     * The intent's bean extra, which may be null. It supplies the first view contents, the
     * activity badges and the buy limit.
     */
    FragChooseDishDishBean productBean;

    /**
     * 商品点击添加购物车，如果商品有数量限制，并且购物车中的该商品数量已经
     * 超过了商品的数量限制，则不允许添加到购物车中。如果允许购买，则更改购 操作结果。
     * 
     * @param productBean
     * @return 是否加入了购物车
     */
    private boolean tryAddProduct(FragChooseDishDishBean productBean) {
	// For example, with max_buy_count "3" and 3 already in the cart, the over-limit hint is shown
	// and nothing changes. An empty limit means there is no cap.
	boolean canBuy = false;
	if (productBean != null) {
	    int count = getProductCount(productBean.getProduct_id());
	    if (!TextUtils.isEmpty(productBean.getMax_buy_count())
		    && count >= Integer
			    .valueOf(productBean.getMax_buy_count())) {
		showToast(productBean.getOver_hint());
	    } else {
		canBuy = true;
		count++;
		updateCartItem(productBean, count);
		// Only an add of this page's own product updates the top count label; adds of other items
		// leave it alone.
		if (productId.equals(productBean.getProduct_id())) {
		    countText.setText(String.valueOf(count));
		}
		refreshCartView();
	    }
	}
	return canBuy;
    }

    /**
     * 点击下面购物车弹出的列表添加 更新购物车中商品的操作结果。如果购物车中没有该商品， 则将商品加入到购物车中。
     * 
     * @param productBean
     * @param count
     */
    private void updateCartItem(FragChooseDishDishBean productBean, int count) {
	// When the product is new, the passed bean itself is stored in cartItems, so later count
	// changes go through that object. Rows are saved under the intent's store id, and only when it
	// was given.
	boolean isfind = false;
	String pid = productBean.getProduct_id();
	for (int i = 0; i < cartItems.size(); i++) {
	    FragChooseDishDishBean bean = cartItems.get(i);
	    if (pid.equals(bean.getProduct_id())) {
		bean.setCount(count);
		// 更新数据
		isfind = true;
		if (!TextUtils.isEmpty(storeId)) {
		    shopCarDao.saveCartItem("", storeId,productBean.getSort_id(),
			    productBean.getProduct_id(), "" + String.valueOf(count),
			    productBean.getPrice(), productBean.getTitle(),
			    productBean.getMax_buy_count(), productBean.getOver_hint());
		}
		break;
	    }
	}
	if (!isfind) {// 添加一个
	    productBean.setCount(count);
	    cartItems.add(productBean);
	    if (!TextUtils.isEmpty(storeId)) {
		shopCarDao.saveCartItem("", storeId,productBean.getSort_id(),
			productBean.getProduct_id(), "" + String.valueOf(count),
			productBean.getPrice(), productBean.getTitle(),
			productBean.getMax_buy_count(),
			productBean.getOver_hint());
	    }
	}
    }

    /**
     * 商品点击添加购物车，如果商品有数量限制，并且购物车中的该商品数量已经 超过了商品的数量限制，则不允许添加到购物车中。如果允许购买，则更改购
     * 操作结果。
     * 
     * @param productBean
     * @return 是否加入了购物车
     */
    private boolean tryAddDetail(final ProductDetail productBean) {
	// Does the same limit check as tryAddProduct, for this page's product. A null productDetail,
	// before the detail loads, returns false and changes nothing.
	boolean canBuy = false;
	if (productBean != null) {
	    int count = getProductCount(productBean.getProduct_id());
	    if (!TextUtils.isEmpty(productBean.getMax_buy_count())
		    && count >= Integer
			    .valueOf(productBean.getMax_buy_count())) {
		canBuy = false;
		showToast(productBean.getOver_hint());
	    } else {
		count++;
		canBuy = true;
		addDetailToCart(productBean, count);
		countText.setText(String.valueOf(count));
		refreshCartView();
	    }
	    // After the add or the refusal, the label and the minus button are shown when the count is
	    // above 0.
	    if (count > 0) {
		countText.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
	    } else {
		countText.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	    }
	}

	return canBuy;
    }

    /**
     * Saves under the product's own store id, while updateCartItem and setProductCount use the
     * intent's store id.
     */
    private void addDetailToCart(ProductDetail productBean, int count) {
	boolean isfind = false;
	String pid = productBean.getProduct_id();
	for (int i = 0; i < cartItems.size(); i++) {
	    FragChooseDishDishBean bean = cartItems.get(i);
	    if (pid.equals(bean.getProduct_id())) {
		bean.setCount(count);
		// 更新数据
		isfind = true;
		if (!TextUtils.isEmpty(productBean.getStore_id())) {
		    shopCarDao.saveCartItem("", productBean.getStore_id(),
			    bean.getSort_id(), bean.getProduct_id(),
			    "" + String.valueOf(count), bean.getPrice(),
			    bean.getTitle(), bean.getMax_buy_count(),
			    bean.getOver_hint());
		}
		break;
	    }
	}
	if (!isfind) {// 添加一个
	    FragChooseDishDishBean chooseDish = new FragChooseDishDishBean();
	    chooseDish.setProduct_id(productBean.getProduct_id());
	    chooseDish.setShopsid(productBean.getStore_id());
	    chooseDish.setSort_id(productBean.getSort_id());
	    chooseDish.setPrice(productBean.getPrice());
	    chooseDish.setTitle(productBean.getTitle());
	    chooseDish.setCount(count);
	    chooseDish.setMax_buy_count(productBean.getMax_buy_count());
	    chooseDish.setOver_hint(productBean.getOver_hint());
	    chooseDish.setOriginal_price(productBean.getOriginal_price());
	    cartItems.add(chooseDish);
	    if (!TextUtils.isEmpty(productBean.getStore_id())) {
		shopCarDao.saveCartItem("", productBean.getStore_id(),chooseDish.getSort_id(),
			chooseDish.getProduct_id(),
			"" + String.valueOf(count), chooseDish.getPrice(),
			chooseDish.getTitle(), chooseDish.getMax_buy_count(),
			chooseDish.getOver_hint());
	    }
	}
    }

    /**
     * 减少商品数量
     * 
     * @param productId
     */
    final void reduceProduct(String productId) {
	// The count never drops below 0. For example, 1 becomes 0 and setProductCount then removes the
	// row; a count of 0 stays 0.
	int count = getProductCount(productId);
	if (count > 0) {
	    count--;
	}
	// The page's count and minus button follow its own product only.
	if (ProductDetailsActivity.this.productId.equals(productId)) {
	    if (count > 0) {
		countText.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
	    } else {
		countText.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	    }
	}
	setProductCount(productId, count);
	if (ProductDetailsActivity.this.productId.equals(productId))
	    countText.setText(String.valueOf(count));
	refreshCartView();
    }

    /**
     * 设置购物车中的商品数量，数量为 0 时从购物车中移除
     * 
     * @param productId
     * @param count
     */
    private void setProductCount(String productId, int count) {
	// Does nothing when the cart is empty or the product isn't in it.
	if (cartItems == null || cartItems.size() <= 0)
	    return;
	for (FragChooseDishDishBean bean : cartItems) {
	    if (bean.getProduct_id().equals(productId)) {
		bean.setCount(count);
		if (count == 0) {
		    // Removing the item inside the for-each works here only because the loop returns right
		    // after.
		    cartItems.remove(bean);
		}
		// The new count is saved, 0 included, under the intent's store id.
		shopCarDao.saveCartItem("", storeId, bean.getSort_id(),
			bean.getProduct_id(), "" + String.valueOf(count),
			bean.getPrice(), bean.getTitle(),
			bean.getMax_buy_count(), bean.getOver_hint());

		return;
	    }
	}
    }

    /**
     * 从购物车中获取商品数量
     * 
     * @param productId
     * @return
     */
    final int getProductCount(String productId) {
	// Returns the count of the first row with this product id, or 0 when there is no such row.
	if (cartItems == null || cartItems.size() <= 0)
	    return 0;
	for (FragChooseDishDishBean bean : cartItems) {
	    if (bean.getProduct_id().equals(productId)) {
		return bean.getCount();
	    }
	}
	return 0;
    }

    /**
     * Builds a transparent layer that fills the window for the flying image.
     */
    private ViewGroup createOverlayLayout() {
	ViewGroup root = (ViewGroup) getWindow().getDecorView();
	LinearLayout animContainer = new LinearLayout(this);
	animContainer.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
	animContainer.setId(Integer.MAX_VALUE);
	animContainer.setBackgroundResource(android.R.color.transparent);

	// Added to the decor view so it sits above the whole window. showAnima removes it once the
	// flight ends.
	root.addView(animContainer);
	return animContainer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only RESULT_OK replies act; a cancelled login or commit screen leaves the cart as it is.
	if (resultCode == RESULT_OK) {
	    if (requestCode == loginRequestCode) {
		createOrder();
	    } else if (requestCode == commitOrderRequestCode) {
		cartItems.clear();
		// Clears the saved rows of productDetail's store, the store the order was placed for.
		shopCarDao.removeCartItems("", productDetail.getStore_id());
		refreshCartView();
		if (isCartPanelShown()) {
		    hideCartPanel();
		}
	    }
	}
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	// A tap on the panel's outer area, outside the list, closes the panel.
	case R.id.cart_panel:
		hideCartPanel();
	    break;
	case R.id.back_button:
		// When tag is "1", MainActivity is started before this page finishes.
		if (!TextUtils.isEmpty(tag) && "1".equals(tag)) {
		    Intent intent = new Intent(this, MainActivity.class);
		    startActivity(intent);
		    finish();
		}
		finish();
	    break;
	case R.id.cart_entry_icon:

		toggleCartPanel();
	        break;
	// 加号点击事件
	case R.id.add_product_btn:
		AVAnalytics.onEvent(this,
		"event_product_detail_add_click");
		// tryAddDetail returns false while productDetail is still null, so the animation runs only
		// after a real add.
		boolean canAdd = tryAddDetail(productDetail);//加进购物车了
		if (canAdd) {
		    // 添加购物动画
		    int[] start_location = new int[2];
		    v.getLocationInWindow(start_location);// 获取点击位置
		    flyingImage = new ImageView(this);// 动画的图片
		    flyingImage.setImageResource(R.drawable.ic_main_no);
		    showAnima(flyingImage, start_location);
		}
		break;
	// 减号点击事件
	case R.id.delete_product_btn:
		AVAnalytics.onEvent(this,
		"event_product_detail_delete_click");
		// Does nothing until the product detail has loaded.
		if (productDetail != null) {
		    reduceProduct(productDetail.getProduct_id());
		}
		break;

	case R.id.clear_shopcart_btn:// 清空按钮
	case R.id.clear_shopcart_text:// 清空按钮

		showClearCartDialog();
	    
	    break;
	case R.id.order_commit_btn:
	    // A guest is sent to login first, and onActivityResult places the order once login returns
	    // RESULT_OK.
	    if (getUser() == null) {
		// 调到登录界面
		Intent loginIntent = new Intent(this, LoginAndRegistActivity.class);
		startActivityForResult(loginIntent, loginRequestCode);
	    } else {// 创建订单
		createOrder();
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.act_product_detail);
	productBean = (FragChooseDishDishBean) getIntent()
		.getSerializableExtra("bean");
	productId = getIntent().getStringExtra("product_id");
	communityId = getIntent().getStringExtra("community_id");
	city = getIntent().getStringExtra("city");
	// A missing city or community id falls back to the saved location. If that lookup throws, the
	// value stays empty.
	if (TextUtils.isEmpty(city)) {
	    try {
		city = SharedPreferenceUtill.getInstance(this)
			.getLocationVillage().getCity();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	if (TextUtils.isEmpty(communityId)) {
	    try {
		communityId =  SharedPreferenceUtill.getInstance(this)
			.getLocationVillage().getLocation_id();
	    } catch (Exception e) {
		e.printStackTrace();
	    }    
	}
	bookingTime = getIntent().getStringExtra("booking_time");
	storeId = getIntent().getStringExtra("store_id");
	// Bundle.getLong gives 0 when the extra is missing, which lets onProductDetailLoaded start the
	// timer.
	chooseStartTime = getIntent().getExtras().getLong("startChooseTime");
	tag = getIntent().getStringExtra("tag");
	// The order matters: views are bound first, then adapters and netWork are created, and only
	// then is the request sent.
	onDataLoaded();
	initDialog();
	loadProductDetail();
    }
    /**
     * The event still goes to the base class, so the default back handling runs after MainActivity
     * is started.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (!TextUtils.isEmpty(tag) && "1".equals(tag)) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	    }
	}
	return super.onKeyDown(keyCode, event);
    }


    // 点击清空，弹出对话框提示
    public void showClearCartDialog() {
	View content = LayoutInflater.from(this).inflate(
		R.layout.dialog_content_cancel, null, false);
	((TextView) content.findViewById(R.id.title_text))
		.setText("您确定要清空购物车吗?");
	// Confirming empties both the in-memory list and the saved rows before refreshing the panel
	// and the labels.
	dialogBuilder.setView(content)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			cartItems.clear();
			// The cart loaded for this page's store, also when its product failed to load.
			shopCarDao.removeCartItems("", storeId);
			refreshCartView();
			if (isCartPanelShown()) {
			    hideCartPanel();
			}
			showToast("购物车已清空");
			// The cart is empty at this point, so the label reads 0, hidden with the minus button.
			countText.setText(String.valueOf(getProductCount(productId)));
			countText.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		    }
		}).setNegativeButton("取消", null).create().show();
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Paired with AVAnalytics.onResume in onResume, so the analytics session follows this page's
	// visible time.
	AVAnalytics.onPause(this);
    }
    @Override
    protected void onResume() {
	super.onResume();
	AVAnalytics.onResume(this);
		// Reloads the saved cart because another detail page, opened from the grid, may have saved
		// different counts for this store.
		cartItems = shopCarDao.getCartItems("", storeId);
		countText.setText(String.valueOf(getProductCount(productId)));
		if (getProductCount(productId) > 0) {
		    countText.setVisibility(View.VISIBLE);
		    deleteButton.setVisibility(View.VISIBLE);
		} else {
		    countText.setVisibility(View.GONE);
		    deleteButton.setVisibility(View.GONE);
		}
	refreshCartView();
    }
}
