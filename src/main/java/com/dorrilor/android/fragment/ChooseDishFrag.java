/*
 * Shows a store's menu as a category list on the left and a pinned-header expandable dish list on
 * the right, with a search box, a slide-in cart panel and an order button. The cart lives in
 * dishList and is mirrored into ShopCarDaoImpl under storeId; addDish and reduceDish change
 * counts, then refreshShopCar recomputes totals and the button state against limitPrice and
 * shippingConditionsMoney. onCreate builds the adapters, onViewCreated binds them to views, and
 * setOrderArgs must run before onActivityCreated and loadCategories because storeId, city and
 * locationId feed both the requests and the cart store. Replies arrive in onReceiveData by request
 * code: 1018 fills the menu through showLeftCats, 1019 leads to CommitOrderAct, and 1035 reports a
 * cancel.
 */
package com.dorrilor.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragChooseDishCarAdapter;
import com.dorrilor.android.adaper.FragChooseDishLeftAdapter;
import com.dorrilor.android.adaper.FragChooseDishRightAdapter;
import com.dorrilor.android.adaper.FragChooseDishSearchAdapter;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.FragChooseDishDishBean;
import com.dorrilor.android.bean.FragChooseDishLeftCatBean;
import com.dorrilor.android.bean.FragChooseDishLeftCatFatherBean;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.listener.MyOnItemClickListener3;
import com.dorrilor.android.listener.MyOnItemClickListener4;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.ProductDetailsActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.PinnedHeaderExpandableListView;
import com.dorrilor.android.view.ResizeLinerLayout;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 商家-选菜, 需求：这里需要用到加号减号， 购物车，清空购物车
 */
public class ChooseDishFrag extends BaseFragment implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	/**
	 * Category adapter; its click listener scrolls rightListView to the group, and updateHeader
	 * keeps its selection in step with the pinned header.
	 */
	FragChooseDishLeftAdapter leftAdapter;
	PinnedHeaderExpandableListView rightListView;
	FragChooseDishRightAdapter rightAdapter;
	private FragChooseDishSearchAdapter searchAdapter;
	ListView leftListView;
	private ListView searchListView;
	/**
	 * Written by the scroll listener, the pinned header and category taps; currentGroupIndex is
	 * the group passed to setSelectedGroup.
	 */
	int currentLeftIndex, currentGroupIndex;
	View carView;
	private ImageView clearCartIcon;
	private TextView clearCartText;
	private View maskView;
	View searchMaskView;
	private TextView totalPriceText;
	private TextView totalCountText;
	/**
	 * Rows of the last non-empty category load; the scroll listener reads its size to select the
	 * last category.
	 */
	List<FragChooseDishLeftCatBean> leftCatRows;
	private View carContainer;
	private ListView carListView;
	/**
	 * The in-memory cart, one bean per product. Beans added by updateDishCount are the same
	 * objects the right list shows, so their counts appear after notifyDataSetChanged; beans
	 * restored from the store are separate objects.
	 */
	List<FragChooseDishDishBean> dishList;
	private FragChooseDishCarAdapter carAdapter;
	private Button confirmButton;
	private TextView shippingHintText;
	private FragChooseDishLeftCatFatherBean.Notice notice;
	private Dialog noticeDialog;
	private TextView noticeText;
	String bookingTime;

	/**
	 * A full-window layer created for each flight and removed when that flight's animation ends.
	 */
	private ViewGroup flyLayer;
	ImageView flyImage;
	private ImageView cartAnchor;

	/**
	 * Free-delivery threshold; null until the first category load, which is why refreshShopCar
	 * checks it for null.
	 */
	private Double shippingConditionsMoney;
	private String shippingMoneyDes;

	ShopCarDaoImpl shopCarDao;

	String storeId;
	String locationId;
	String city;

	EditText searchEdit;

	/**
	 * Stays null until showLeftCats runs, which setUserVisibleHint uses to load only once.
	 */
	private List<FragChooseDishLeftCatBean> leftCatList;

	private NetWorkUtill netWork;

	private ChooseBroadcastReceiver receiver;

	private LinearLayout noticeLayout;
	LinearLayout deliveryLayout;

	View emptyHintView;

	private final int chooseRequestCode = 1008;

	/**
	 * Minimum order total; seeded by setOrderArgs and replaced by each successful category load.
	 */
	private double limitPrice = 0;

	private int loginRequestCode = 1005;

	private int commitRequestCode = 1006;

	/**
	 * Flat list of every dish bean of the current menu, searched by filterDishes.
	 */
	private List<FragChooseDishDishBean> allDishes = new ArrayList<FragChooseDishDishBean>();

	/**
	 * When both equal "1", deliveryLayout is shown in place of emptyHintView.
	 */
	String orderFlag, secondFlag;

	/**
	 * While true, createOrder sends is_confirm=1; accepting the tip dialog sets it false for the
	 * resend, and each successful commit reply sets it back to true.
	 */
	boolean confirmOrder = true;

	private final int detailRequestCode = 1001;

	/**
	 * Product to scroll to once after the menu loads; cleared when found.
	 */
	private String pendingProductId;

	/**
	 * Static, set on every successful category load; createOrder turns the elapsed time into
	 * shopping_time.
	 */
	static long chooseStartTime = 0;

	private OrderBuyAgainBean buyAgainBean;

	/**
	 * The layer fills the decor view, so margins equal to window coordinates put the image over
	 * the tapped button.
	 */
	private View placeFlyView(ViewGroup parent, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	// 横向匀速、纵向加速，飞向购物车图标
	private void flyToCar(final View view, int[] startLocation) {
		flyLayer = null;
		flyLayer = createFlyLayer();
		flyLayer.addView(view);
		final View flyView = placeFlyView(flyLayer, view, startLocation);
		int[] endLocation = new int[2];
		cartAnchor.getLocationInWindow(endLocation);

		// The end point is a fixed 30dp from the left edge, not the cart's x. Example: start x
		// 600px at density 2 gives 60 - 600 = -540, moving the image left to x 60.
		int endX = AppUtil.dip2px(getActivity(), 30.0F) + (0 - startLocation[0]);
		// Vertical travel is the gap to the cart icon; start y 900 and cart y 1800 give a 900px
		// drop.
		int endY = endLocation[1] - startLocation[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator: linear across and accelerating down,
		// giving a curved path.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(300);
		flyView.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden at the end because the set does not fill after, which would otherwise
				// snap the image back to its start.
				view.setVisibility(View.GONE);
				// The layer goes once the image has landed, so taps do not pile layers on the
				// window; posted, because the window is drawing now.
				final View layer = (View) view.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
			}
		});
	}

	/**
	 * An empty max_buy_count means no limit. Example: max "3" with 3 in the cart shows over_hint
	 * and leaves the count at 3; with 2 it becomes 3 and the cart is refreshed.
	 */
	private void addDish(FragChooseDishDishBean dishBean) {
		int count = getProductCount(dishBean.getProduct_id());
		if (!TextUtils.isEmpty(dishBean.getMax_buy_count()) && count >= Integer.valueOf(dishBean.getMax_buy_count())) {
			showToast(dishBean.getOver_hint()); // 商品不可超购
		} else {
			count = count + 1;
			updateDishCount(dishBean, count);
			refreshShopCar();
		}
	}

	/**
	 * Matches the cart by product_id. An existing entry only gets the new count, while the store
	 * is written from the passed bean's fields; a new product adds the passed bean itself. The
	 * store is written only when storeId is set.
	 */
	private void updateDishCount(FragChooseDishDishBean dishBean, int count) {
		String product_id = dishBean.getProduct_id();
		boolean needAdd = true;
		for (int i = 0; i < dishList.size(); i++) {
			FragChooseDishDishBean temp = dishList.get(i);
			if (product_id.equals(temp.getProduct_id())) {
				temp.setCount(count);
				if (!TextUtils.isEmpty(storeId))
					shopCarDao.saveCartItem("", storeId, dishBean.getSort_id(), dishBean.getProduct_id(), String.valueOf(count), dishBean.getPrice(), dishBean.getTitle(), dishBean.getMax_buy_count(), dishBean.getOver_hint());
				needAdd = false;
				break;
			}
		}
		if (needAdd) {
			dishBean.setCount(count); // 第一次加1 就要设置
			dishList.add(dishBean);
			if (!TextUtils.isEmpty(storeId))
				shopCarDao.saveCartItem("", storeId, dishBean.getSort_id(), dishBean.getProduct_id(), String.valueOf(count), dishBean.getPrice(), dishBean.getTitle(), dishBean.getMax_buy_count(), dishBean.getOver_hint());
		}
	}

	/**
	 * At count 0 the entry leaves the cart, yet "0" is still saved for it in the store. The break
	 * right after the remove ends the loop before the iterator is used again.
	 */
	private void setProductCount(String product_id, int count) {
		if (dishList != null && dishList.size() > 0) {
			for (FragChooseDishDishBean tempBean : dishList) {
				if (tempBean.getProduct_id().equals(product_id)) {
					tempBean.setCount(count);
					if (count == 0) {
						dishList.remove(tempBean);
					}

					shopCarDao.saveCartItem("", storeId, tempBean.getSort_id(), tempBean.getProduct_id(), String.valueOf(count), tempBean.getPrice(), tempBean.getTitle(), tempBean.getMax_buy_count(), tempBean.getOver_hint());
					break;
				}

			}
		}
	}

	/**
	 * Never goes below 0; for a product not in the cart, setProductCount finds nothing and nothing
	 * changes.
	 */
	final void reduceDish(String product_id) {
		int count = getProductCount(product_id);
		if (count > 0)
			count -= 1;
		setProductCount(product_id, count);
	}

	/**
	 * Each call adds a new layer to the decor view; flyToCar's end listener removes it.
	 */
	private ViewGroup createFlyLayer() {
		ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout view = new LinearLayout(getActivity());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		view.setId(Integer.MAX_VALUE);
		view.setBackgroundResource(android.R.color.transparent);
		decor.addView(view);
		return view;
	}

	/**
	 * Request codes match the calls that send them: 1018 from loadCategories, 1019 from
	 * createOrder, 1035 from cancelOrder. The dialog dismiss is wrapped so a failure there does
	 * not block dispatch.
	 */
	@Override
	public void onReceiveData(int request_type, String state, String msg, Object obj) {
		hideLoading();
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onReceiveData(request_type, state, msg, obj);
		if (request_type == 1018) {
			handleCategoryResult(state, msg, obj);
		} else if (request_type == 1019) {
			handleCommitResult(state, msg, obj);
		} else if (request_type == 1035) {
			handleCancelResult(state, msg, obj);
		}
	}

	@Override
	public void onViewReady(View view) {
		super.onViewReady(view);
		ResizeLinerLayout root = (ResizeLinerLayout) view.findViewById(R.id.root);

		deliveryLayout = (LinearLayout) view.findViewById(R.id.goodFlag);
		emptyHintView = view.findViewById(R.id.ask_friends_hint_layout);
		// Starting state of the delivery layout; filterDishes and the search watcher reset it the
		// same way.
		if (!TextUtils.isEmpty(orderFlag) && !TextUtils.isEmpty(secondFlag) && "1".equals(orderFlag) && "1".equals(secondFlag)) {
			deliveryLayout.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.GONE);
		}

		shippingHintText = (TextView) view.findViewById(R.id.shipping_hint);
		noticeLayout = (LinearLayout) view.findViewById(R.id.notice);

		noticeText = (TextView) view.findViewById(R.id.notice_text);
		noticeLayout.setOnClickListener(this);

		searchListView = (ListView) view.findViewById(R.id.search_list);
		searchListView.setAdapter(searchAdapter);

		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		searchMaskView = view.findViewById(R.id.search_mask);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Clearing the box hides the search results and restores the delivery or hint
				// layout from the flags; non-empty text is handled in afterTextChanged.
				if (s.length() == 0) {
					searchMaskView.setVisibility(View.INVISIBLE);
					if (!TextUtils.isEmpty(orderFlag) && !TextUtils.isEmpty(secondFlag)) {
						if ("1".equals(orderFlag) && "1".equals(secondFlag)) {
							deliveryLayout.setVisibility(View.VISIBLE);
							emptyHintView.setVisibility(View.GONE);
						} else {
							deliveryLayout.setVisibility(View.GONE);
							emptyHintView.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String wordString = s.toString();
				// Empty text skips filtering, so the search adapter keeps its last results, hidden
				// by onTextChanged.
				if (!StringUtill.isEmpty(wordString)) {
					filterDishes(wordString);
				}
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AVAnalytics.onEvent(getActivity(), "event_store_products_search_click");
				}
			}
		});

		carListView = (ListView) view.findViewById(R.id.car_list);
		carListView.setAdapter(carAdapter);
		view.findViewById(R.id.cart).setOnClickListener(this);
		carView = view.findViewById(R.id.car_view);

		carView.setOnClickListener(this);
		clearCartIcon = (ImageView) view.findViewById(R.id.clear_cart_img);
		clearCartText = (TextView) view.findViewById(R.id.clear_cart_text);

		clearCartIcon.setOnClickListener(this);
		clearCartText.setOnClickListener(this);

		maskView = view.findViewById(R.id.mask);
		totalCountText = (TextView) view.findViewById(R.id.total_count);
		totalPriceText = (TextView) view.findViewById(R.id.total_price);
		carContainer = view.findViewById(R.id.car_container);
		confirmButton = (Button) view.findViewById(R.id.choose_done);
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);

		cartAnchor = (ImageView) view.findViewById(R.id.cart);

		initLoadingView(R.id.loding_layout);
		leftListView = (ListView) view.findViewById(R.id.left_list);

		leftListView.setAdapter(leftAdapter);

		rightListView = (PinnedHeaderExpandableListView) view.findViewById(R.id.right_expand);
		rightListView.setGroupIndicator(null);

		// The pinned header may never reach the last groups, so reaching the end while idle
		// selects the last category, and reaching the top selects the first.
		rightListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						leftAdapter.setSelectedPosition(leftCatRows.size() - 1);
						currentLeftIndex = leftCatRows.size() - 1;

					} else if (view.getFirstVisiblePosition() == 0) {
						leftAdapter.setSelectedPosition(0);
						currentLeftIndex = 0;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		rightListView.setOnHeaderUpdateListener(this);
		// Consuming every group click keeps the groups that showLeftCats expands from collapsing.
		rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 拦截点击，分组始终保持展开
				return true;
			}
		});
		// Returning false lets the list still scroll and take clicks after the search results are
		// hidden.
		leftListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchMaskView.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		rightListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchMaskView.setVisibility(View.INVISIBLE);
				return false;
			}
		});
	}

	@Override
	public void updateHeader(View headView, int groupPosition) {
		if (groupPosition == 0) {
			leftAdapter.setSelectedPosition(0);
		} else {
			leftAdapter.setSelectedPosition(groupPosition);
			leftListView.setSelection(groupPosition);
		}
		currentGroupIndex = groupPosition;

		if (rightAdapter.getGroup(groupPosition) != null && !TextUtils.isEmpty(rightAdapter.getGroup(groupPosition).toString())) {
			String groupData = rightAdapter.getGroup(groupPosition).toString();
			TextView headText = (TextView) headView.findViewById(R.id.group_text);
			headText.setText(groupData);
		} else {
			try {
				rightAdapter.getGroup(groupPosition).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 服务器返回主订单Bean
	public void showOrderTip(ActCommitOrderMainBean comOrderMainBean) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View orderTipView = inflater.inflate(R.layout.dialog_order_tip, null, false);
		TextView tipText = (TextView) orderTipView.findViewById(R.id.order_tip_text);
		tipText.setText(comOrderMainBean.getMsg());

		dialogBuilder.setView(orderTipView).setPositiveButton("接受", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmOrder = false;
				createOrder();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelOrder();
			}
		}).create().show();
	}

	/**
	 * State "0" is success; time_alert "1" shows the tip dialog before continuing, other values go
	 * straight to CommitOrderAct. "10001" shows the reload view.
	 */
	public void handleCommitResult(String state, String msg, Object obj) {
		if (state.equals("0")) {
			confirmOrder = true;
			// 订单提交结果
			ActCommitOrderMainBean result = (ActCommitOrderMainBean) obj;
			String timeAlert = result.getTime_alert(); // 用户延误时间提醒
			if ("1".equals(timeAlert) && !TextUtils.isEmpty(timeAlert)) {
				showOrderTip(result);
			} else {
				goCommitOrder(result);
			}
		} else if (state.equals("10001")) {
			showError("暂无数据，点我重新加载");
		} else {
			showToast(msg);
		}
	}

	/**
	 * Must run before onActivityCreated and loadCategories. A blank minPriceString leaves
	 * limitPrice as it was; blank city or locationId fall back to the saved location, and they
	 * stay blank if reading it fails.
	 */
	public void setOrderArgs(String storeId, String minPriceString, String locationId, String city, String order, String goodFlag, String bookingTime, OrderBuyAgainBean buyAgainBean) {
		this.city = city;
		this.locationId = locationId;
		if (!TextUtils.isEmpty(minPriceString))
			limitPrice = Double.valueOf(minPriceString);
		this.storeId = storeId;

		orderFlag = order;
		secondFlag = goodFlag;

		this.bookingTime = bookingTime;
		this.buyAgainBean = buyAgainBean;

		if (TextUtils.isEmpty(this.city)) {
			try {
				this.city = SharedPreferenceUtill.getInstance(getActivity()).getLocationVillage().getCity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(this.locationId)) {
			try {
				this.locationId = SharedPreferenceUtill.getInstance(getActivity()).getLocationVillage().getLocation_id();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds both lists from the new rows. Each dish bean gets the count of a saved cart entry
	 * with the same id and records its group and child index, which search and the pending jump
	 * use to select it. If the store holds the same id twice, the last entry's count wins.
	 */
	public void showLeftCats(List<FragChooseDishLeftCatBean> leftCatRows) {
		leftCatList = leftCatRows;
		// Refilled below from this load, so a reloaded menu does not list its dishes again.
		allDishes.clear();
		leftAdapter.setCategories(leftCatList);

		List<String> groupItems = new ArrayList<String>();

		List<List> childItems = new ArrayList<List>();

		List<FragChooseDishDishBean> storeCart = shopCarDao.getCartItems("", storeId);

		for (int i = 0; i < leftCatRows.size(); i++) {
			groupItems.add(leftCatRows.get(i).getSort_name());
			List<FragChooseDishDishBean> temp = leftCatRows.get(i).getChild();
			// A category without dishes still gets a group with an empty child list.
			if (temp == null) {
				temp = new ArrayList<FragChooseDishDishBean>();
			}
			for (int j = 0; j < temp.size(); j++) {
				final FragChooseDishDishBean bean = leftCatRows.get(i).getChild().get(j);

				String id = bean.getProduct_id();
				if (storeCart != null && storeCart.size() > 0) {
					for (int k = 0; k < storeCart.size(); k++) {
						FragChooseDishDishBean cBean = storeCart.get(k);
						String cId = cBean.getProduct_id();
						if (!TextUtils.isEmpty(cId) && cId.equals(id)) {
							bean.setCount(cBean.getCount());
						}
					}
				}

				bean.setGropPosition(i);
				bean.setSonPosition(j);
				if (!TextUtils.isEmpty(pendingProductId) && pendingProductId.equals(bean.getProduct_id())) {
					// Cleared on the first match, so later reloads do not jump again.
					pendingProductId = "";// 只定位一次
					// Delayed 200ms so the new adapter and expanded groups are in place before
					// selecting.
					rightListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							leftAdapter.setSelectedPosition(bean.getGropPosition());
							leftListView.setSelection(bean.getGropPosition());
							rightListView.setSelectedChild(bean.getGropPosition(), bean.getSonPosition(), true);
							rightListView.post(new Runnable() {

								@Override
								public void run() {
									// Shifts the content 80px back toward the top over 1000ms, so
									// the selected row ends below the top edge where the pinned
									// header draws.
									rightListView.smoothScrollBy(-80, 1000);

								}
							});
						}
					}, 200);
				}
				allDishes.add(bean);
			}
			childItems.add(temp);

		}
		rightAdapter.setDisplayState(1, orderFlag, secondFlag);
		try {
			rightAdapter.setData(groupItems, childItems);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is set again on every load, and each group is then expanded, because
		// collapse is blocked above.
		rightListView.setAdapter(rightAdapter);

		int groupCount = rightAdapter.getGroupCount();

		for (int i = 0; i < groupCount; i++) {
			rightListView.expandGroup(i);
		}

	}

	@Override
	public void onReceiveStatus(int error_code) {
		super.onReceiveStatus(error_code);
		dialog.dismiss();
		showError("网络错误,点我重新加载");
	}

	/**
	 * Its result returns as commitRequestCode, and on RESULT_OK onActivityResult clears the cart
	 * and reloads the menu.
	 */
	public void goCommitOrder(ActCommitOrderMainBean bean) {
		Intent intent = new Intent(getActivity(), CommitOrderAct.class);
		intent.putExtra("pay_type", bean.getIs_online_pay());
		intent.putExtra("support_pay_type", bean.getSupport_pay_type());
		intent.putExtra("store_id", storeId);
		intent.putExtra("booking_time", bookingTime);
		Bundle mbundle = new Bundle();
		mbundle.putSerializable("bean", bean);
		intent.putExtras(mbundle);
		startActivityForResult(intent, commitRequestCode);

	}

	public void handleCancelResult(String state, String msg, Object obj) {
		// 取消结果
		if (state.equals("0")) {
			showToast("您已取消订单");
		} else {
			showToast(msg);
		}
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();

		title = "ChooseDishFrag";

		shopCarDao = new ShopCarDaoImpl(getActivity());
		netWork = new NetWorkUtill();

		dishList = new ArrayList<FragChooseDishDishBean>();

		searchAdapter = new FragChooseDishSearchAdapter(getActivity(), new MyOnItemClickListener() {
			@Override
			public void onItemClick(Object obj) {
				FragChooseDishDishBean dishDishBean = (FragChooseDishDishBean) obj;
				searchEdit.setText("");
				searchMaskView.setVisibility(View.INVISIBLE);
				leftAdapter.setSelectedPosition(dishDishBean.getGropPosition());
				leftListView.setSelection(dishDishBean.getGropPosition());
				rightListView.setSelectedChild(dishDishBean.getGropPosition(), dishDishBean.getSonPosition(), true);
				rightListView.post(new Runnable() {

					@Override
					public void run() {
						rightListView.smoothScrollBy(-80, 1000);

					}
				});
			}
		});

		rightAdapter = new FragChooseDishRightAdapter(this, new MyOnItemClickListener4() {

			@Override
			public void onItemClick(int action, View view, Object obj) {
				FragChooseDishDishBean bean = (FragChooseDishDishBean) obj;
				switch (action) {
				// Action 1 removes one unit, 2 adds one and flies an icon from the tapped view to
				// the cart, and 3 opens details.
				case 1: // button delete
					AVAnalytics.onEvent(getActivity(), "event_shop_car_product_delete_click");
					reduceDish(bean.getProduct_id());

					rightAdapter.notifyDataSetChanged();
					refreshShopCar();
					break;
				case 2: // to add
					AVAnalytics.onEvent(getActivity(), "event_shop_car_product_add_click");
					addDish(bean);

					refreshShopCar();
					rightAdapter.notifyDataSetChanged();

					// 做个简单的抛物线
					int[] location = new int[2];
					// Window position of the tapped button, the start point of the flight.
					view.getLocationInWindow(location);

					flyImage = new ImageView(getActivity());
					flyImage.setImageResource(R.drawable.choose_dish_fly_icon);
					flyToCar(flyImage, location);

					break;

				case 3: // click enter detail
					AVAnalytics.onEvent(getActivity(), "event_store_product_click");
					Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
					intent.putExtra("bean", bean);
					intent.putExtra("product_id", bean.getProduct_id());
					intent.putExtra("city", city);
					intent.putExtra("community_id", locationId);
					intent.putExtra("booking_time", bookingTime);
					intent.putExtra("store_id", storeId);
					intent.putExtra("startChooseTime", chooseStartTime);
					// The detail screen may change the saved cart, so onActivityResult reloads
					// dishList from the store for this code whatever the result.
					startActivityForResult(intent, detailRequestCode);
					break;

				default:
					break;
				}

			}
		});
		leftAdapter = new FragChooseDishLeftAdapter(getActivity(), new MyOnItemClickListener3() {

			@Override
			public void onItemClick(Object position, Object obj) {
				AVAnalytics.onEvent(getActivity(), "event_store_products_category_click");

				FragChooseDishLeftCatBean leftCatBean = (FragChooseDishLeftCatBean) obj;
				// The position arrives boxed; selecting the group scrolls the right list, and
				// updateHeader follows with the pinned group.
				currentGroupIndex = (Integer) position;
				Constant.logInfo("", "", "" + currentGroupIndex);

				rightListView.setSelectedGroup(currentGroupIndex);
				Constant.logInfo("+f,+", "", "objIndex==" + currentGroupIndex);
				currentLeftIndex = currentGroupIndex;

				// Only the category with this fixed sort id re-applies display state 1.
				if ("2ebc30cc5aea68371aa4963ec35bd3c4".equals(leftCatBean.getSort_id())) {
					rightAdapter.setDisplayState(1, orderFlag, secondFlag);
				}

			}
		});

		carAdapter = new FragChooseDishCarAdapter(getActivity());

		carAdapter.setOnReduceClickListener(new FragChooseDishCarAdapter.OnReduceClickListener() {

			@Override
			public void onReduce(FragChooseDishDishBean bean) {

				String id = bean.getProduct_id();

				reduceDish(id);

				// The panel closes once the last product leaves the cart.
				if (dishList.size() == 0) {
					hideCar();
				}

				rightAdapter.notifyDataSetChanged();
				refreshShopCar();
			}
		});
		carAdapter.setOnAddClickListener(new FragChooseDishCarAdapter.OnAddClickListener() {

			@Override
			public void onAdd(FragChooseDishDishBean bean) {
				addDish(bean);

				rightAdapter.notifyDataSetChanged();
				refreshShopCar();

			}
		});
		// Lets the cart adapter read live counts from dishList.
		carAdapter.setOnGetCountInterface(new FragChooseDishCarAdapter.OnGetCountInterface() {

			@Override
			public int getProductCount(String id) {
				return ChooseDishFrag.this.getProductCount(id);
			}
		});

	}

	public void setPendingProductId(String pendingProductId) {
		this.pendingProductId = pendingProductId;
	}

	/**
	 * State "0" is success. The menu is redrawn only for a non-empty row list. The thresholds are
	 * then read from the reply, and the button state is recomputed much as in refreshShopCar.
	 */
	public void handleCategoryResult(String state, String msg, Object obj) {
		if (state.equals("0")) {
			// 服务器返回数据
			chooseStartTime = System.currentTimeMillis();
			FragChooseDishLeftCatFatherBean res = (FragChooseDishLeftCatFatherBean) obj;
			if (res != null && res.getRows().size() > 0) {
				leftCatRows = res.getRows();
				showLeftCats(leftCatRows);
			}
			notice = res.getNotice();
			if (notice == null) {
				noticeLayout.setVisibility(View.GONE);
			} else {
				noticeLayout.setVisibility(View.VISIBLE);
				noticeText.setText(notice.getTitle());
			}
			// Reply fields are numeric strings; these parses override the minimum given to
			// setOrderArgs.
			shippingConditionsMoney = Double.valueOf(res.getShipping_conditions_money());// 满多少免配送费
			shippingMoneyDes = res.getShipping_money_des();
			limitPrice = Double.valueOf(res.getLimit_price());

			double price_toal = 0;
			if (dishList.size() > 0) {
				for (FragChooseDishDishBean bean : dishList) {
					int count = bean.getCount();
					double price = Double.valueOf(bean.getPrice());
					price_toal = price_toal + count * price;
				}
			}
			try {

				if (price_toal >= limitPrice && price_toal > 0) {

					if (shippingConditionsMoney > 0) {
						if (price_toal >= shippingConditionsMoney) {
							shippingHintText.setVisibility(View.GONE);
						} else {
							shippingHintText.setVisibility(View.VISIBLE);
							shippingHintText.setText(shippingMoneyDes);
						}
					}

					confirmButton.setEnabled(true);
					confirmButton.setText("选好了");
					confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_confirm_text));
					confirmButton.setBackgroundResource(R.drawable.choose_dish_confirm_bg);
				} else if (price_toal < limitPrice && price_toal > 0) {

					confirmButton.setEnabled(false);
					confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
					if (shippingConditionsMoney > 0) {
						if (price_toal >= shippingConditionsMoney) {
							shippingHintText.setVisibility(View.GONE);
						} else {
							shippingHintText.setVisibility(View.VISIBLE);
							shippingHintText.setText(shippingMoneyDes);
						}
					}
					// "#.##" drops trailing zeros: limit 20 and total 14.5 give "还差5.5元", total 15
					// gives "还差5元".
					DecimalFormat df = new DecimalFormat("#.##");
					String result = df.format(limitPrice - price_toal);
					confirmButton.setText("还差" + result + "元");
					confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_confirm_text));
					confirmButton.setBackgroundColor(getResources().getColor(R.color.confirm_btn_short_bg));
				} else {
					shippingHintText.setVisibility(View.GONE);
					totalPriceText.setText("购物车是空的");
					totalPriceText.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
					confirmButton.setBackgroundColor(getResources().getColor(R.color.choose_dish_confirm_text));
					totalCountText.setVisibility(View.INVISIBLE);
					confirmButton.setEnabled(false);
					confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
					// Double text, so a limit of 20 shows "20.0元起送".
					confirmButton.setText(limitPrice + "元起送");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (state.equals("10001")) {
			showError("暂无数据，点我重新加载");
		} else {
			showToast(msg);
		}
	}

	/**
	 * Matches titles by case-sensitive substring across the whole menu. The local list shadows the
	 * cart field, so the cart is not touched.
	 */
	public void filterDishes(String keyword) {
		List<FragChooseDishDishBean> dishList = new ArrayList<FragChooseDishDishBean>();
		dishList.clear();
		for (FragChooseDishDishBean bean : allDishes) {
			if (bean.getTitle().contains(keyword)) {
				dishList.add(bean);
			}
		}
		// No match hides the results and restores the delivery or hint layout; any match shows the
		// results over the menu.
		if (dishList.size() == 0) {
			searchMaskView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(orderFlag) && !TextUtils.isEmpty(secondFlag)) {
				if ("1".equals(orderFlag) && "1".equals(secondFlag)) {
					emptyHintView.setVisibility(View.GONE);
					deliveryLayout.setVisibility(View.VISIBLE);
				} else {
					emptyHintView.setVisibility(View.VISIBLE);
					deliveryLayout.setVisibility(View.GONE);
				}
			}

		} else {
			emptyHintView.setVisibility(View.GONE);
			searchMaskView.setVisibility(View.VISIBLE);
		}
		searchAdapter.setItems(dishList);
	}

	/**
	 * Linear search by id; returns 0 for a product not in the cart.
	 */
	public int getProductCount(String product_id) {
		if (dishList != null && dishList.size() > 0) {
			for (FragChooseDishDishBean tempBean : dishList) {
				if (tempBean.getProduct_id().equals(product_id)) {
					return tempBean.getCount();
				}
			}
		}
		return 0;
	}

	/**
	 * 刷新购物车数量、总价和下单按钮
	 */
	public void refreshShopCar() {
		List<FragChooseDishDishBean> carDishes = new ArrayList<FragChooseDishDishBean>();
		int totalCount = 0;
		double totalPrice = 0;
		for (FragChooseDishDishBean bean : dishList) {
			int count = bean.getCount();
			totalCount = totalCount + count;
			try {
				totalPrice = totalPrice + count * Double.valueOf(bean.getPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}

			carDishes.add(bean);
		}

		carAdapter.setItems(carDishes);

		// With limit 0 and an empty cart this branch enables the button, but the empty-cart block
		// below runs last and disables it again.
		if (totalPrice >= limitPrice) {
			if (shippingConditionsMoney != null && shippingConditionsMoney > 0) {
				if (totalPrice >= shippingConditionsMoney) {
					shippingHintText.setVisibility(View.GONE);
				} else {
					shippingHintText.setVisibility(View.VISIBLE);
					shippingHintText.setText(shippingMoneyDes);
				}
			}
			confirmButton.setEnabled(true);
			confirmButton.setText("选好了");
			confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_confirm_text));
			confirmButton.setBackgroundResource(R.drawable.choose_dish_confirm_bg);

		} else {
			if (totalPrice > 0) {
				confirmButton.setEnabled(false);
				confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
				if (shippingConditionsMoney != null && shippingConditionsMoney > 0) {
					if (totalPrice >= shippingConditionsMoney) {
						shippingHintText.setVisibility(View.GONE);
					} else {
						shippingHintText.setVisibility(View.VISIBLE);
						shippingHintText.setText(shippingMoneyDes);
					}
				}
				// "0.0#" keeps at least one decimal: 9 shows as "9.0" and 8.75 as "8.75".
				DecimalFormat df = new DecimalFormat("0.0#");
				String result = df.format(limitPrice - totalPrice);
				confirmButton.setText("还差" + result + "元");
				confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_confirm_text));
				confirmButton.setBackgroundColor(getResources().getColor(R.color.confirm_btn_short_bg));
			}

		}

		DecimalFormat df = new DecimalFormat("0.0#");

		// The empty-cart state is applied after the limit checks, so it overrides them whenever
		// the cart holds nothing.
		if (totalCount > 0) {
			totalCountText.setText(totalCount + "");
			totalPriceText.setTextColor(getResources().getColor(R.color.choose_dish_total_price));
			totalCountText.setVisibility(View.VISIBLE);
			totalPriceText.setText("¥" + df.format(totalPrice));
		} else {
			shippingHintText.setVisibility(View.GONE);
			totalPriceText.setText("购物车是空的");
			totalPriceText.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
			confirmButton.setBackgroundColor(getResources().getColor(R.color.choose_dish_confirm_text));
			totalCountText.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(false);
			confirmButton.setTextColor(getResources().getColor(R.color.choose_dish_disabled_text));
			confirmButton.setText(limitPrice + "元起送");
		}
	}

	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView, so each registration has
	 * a matching unregistration.
	 */
	public void registerCarReceiver() {
		// 实例化过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorrilor.mdshc.RECEIVER");
		receiver = new ChooseBroadcastReceiver();
		// 注册广播接收者
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * The reply comes back through onReceiveData as code 1018.
	 */
	public void loadCategories() {
		final RequestParams params = new RequestParams();
		params.put("store_id", storeId);
		params.put("location_id", locationId);
		params.put("city", city);
		netWork.requestWithBean(params, this, new Constant().productsUrl, 1018, "获取商家菜品类别结果", FragChooseDishLeftCatFatherBean.class);
	}

	/**
	 * Copies the cart into the panel adapter, skipping beans equal to one already added. With an
	 * empty cart the call only hides a panel that is open, and does nothing when it is closed.
	 */
	public void toggleCar() {
		List<FragChooseDishDishBean> carDishes = new ArrayList<FragChooseDishDishBean>();

		if (dishList.size() != 0) {
			for (FragChooseDishDishBean bean : dishList) {
				if (!carDishes.contains(bean)) {
					carDishes.add(bean);
				}
			}
			carAdapter.setItems(carDishes);
		} else {
			if (carView.getVisibility() != View.VISIBLE) {
				return;
			}
		}

		if (carView.getVisibility() == View.VISIBLE) {
			hideCar();
		} else {
			showCar();
		}
	}

	public boolean isCarShown() {
		return carView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The panel is made visible before animating so the first frames draw; one entry animation is
	 * shared by the container, the list and the mask.
	 */
	public void showCar() {
		Animation amIn = AnimationUtils.loadAnimation(getActivity(), R.anim.choose_dish_cart_in);
		Animation amToRight = AnimationUtils.loadAnimation(getActivity(), R.anim.choose_dish_cart_to_right);
		amIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				carView.setVisibility(View.VISIBLE);
				Constant.logInfo(title, "onAnimationStart", "进入动画开始");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Constant.logInfo(title, "onAnimationStart", "进入动画结束");
			}
		});
		carView.setVisibility(View.VISIBLE);
		carView.startAnimation(amToRight);
		carContainer.startAnimation(amIn);
		carListView.startAnimation(amIn);
		maskView.startAnimation(amIn);

	}

	/**
	 * The panel becomes GONE only when the list's slide-left animation ends, so the other views
	 * finish animating while still visible.
	 */
	public void hideCar() {
		Animation amOut = AnimationUtils.loadAnimation(getActivity(), R.anim.choose_dish_cart_out);
		Animation amToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.choose_dish_cart_to_left);
		Animation amSlid = AnimationUtils.loadAnimation(getActivity(), R.anim.choose_dish_cart_slide);
		amToLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Constant.logInfo(title, "onAnimationStart", "退出动画开始");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				carView.setVisibility(View.GONE);
				Constant.logInfo(title, "onAnimationStart", "退出动画结束");
			}
		});
		carContainer.startAnimation(amOut);
		maskView.startAnimation(amOut);
		carView.startAnimation(amSlid);
		carListView.startAnimation(amToLeft);
	}

	/**
	 * Builds goods as "product_id-sort_id-count" entries joined by ':', with the trailing ':'
	 * dropped; example: two products give "a1-s1-2:b7-s1-1".
	 */
	public void cancelOrder() {
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("store_id", storeId);
		params.put("city", city);
		StringBuffer sb = new StringBuffer();// product_id-分类-数量:
		for (FragChooseDishDishBean commBean : dishList) {
			// A product whose id already leads an entry is skipped, so each product appears once in
			// the goods string; an id inside another entry's text is no match.
			if ((":" + sb).indexOf(":" + commBean.getProduct_id() + "-") < 0) {
				sb.append(commBean.getProduct_id()).append("-").append(commBean.getSort_id()).append("-").append(commBean.count).append(":");
			}
		}
		Constant.printLog("hhhhh", "", sb.toString());
		params.put("goods", sb.substring(0, sb.length() - 1));
		params.put("acc_id", locationId);

		netWork.requestWithBean(params, this, new Constant().cancelOrderCauseUrl, 1035, "取消订单结果", ActCommitOrderMainBean.class);
	}

	/**
	 * shopping_time is whole seconds since the last menu load: 95,400ms gives 95. is_confirm goes
	 * with the first attempt only, while confirmOrder is true.
	 */
	public void createOrder() {
		dialog.show();
		// 下单
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("store_id", storeId);
		params.put("arrivals_time", bookingTime);
		params.put("city", city);
		StringBuffer sb = new StringBuffer();// product_id-分类-数量:
		for (FragChooseDishDishBean commBean : dishList) {
			if ((":" + sb).indexOf(":" + commBean.getProduct_id() + "-") < 0) {
				sb.append(commBean.getProduct_id()).append("-").append(commBean.getSort_id()).append("-").append(commBean.count).append(":");
			}
		}
		Constant.printLog("hhhhh", "", sb.toString());
		params.put("goods", sb.substring(0, sb.length() - 1));
		params.put("acc_id", locationId);
		params.put("shopping_time", (int) ((System.currentTimeMillis() - chooseStartTime) / (1000)));
		if (confirmOrder) {
			params.put("is_confirm", "1");
		}
		netWork.requestWithBean(params, this, new Constant().newOrderUrl, 1019, "创建订单结果", ActCommitOrderMainBean.class);

	}

	/**
	 * Confirming empties both the cart list and its saved copy, refreshes the totals, and closes
	 * the panel if open.
	 */
	public void showClearDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View orderTipView = inflater.inflate(R.layout.dialog_order_tip, null, false);
		TextView title = (TextView) orderTipView.findViewById(R.id.order_tip_text);
		title.setText("您确定要清空购物车吗?");

		dialogBuilder.setView(orderTipView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AVAnalytics.onEvent(getActivity(), "event_shop_car_remove_all_click");
				dishList.clear();
				shopCarDao.removeCartItems("", storeId);
				refreshShopCar();
				if (isCarShown()) {
					hideCar();
				}
				rightAdapter.notifyDataSetChanged();
				leftAdapter.setSelectedPosition(0);
				showToast("购物车已清空");
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * For a buy-again order the saved cart is emptied and each row with a non-empty product id is
	 * written to the store. The store is then loaded into dishList below. One bean object is
	 * refilled for each row, so afterwards it carries the last row's values, which are copied onto
	 * the matching menu dish.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (buyAgainBean != null) {

			if (buyAgainBean.getRows().size() > 0) {

				shopCarDao.removeCartItems("", storeId);

				FragChooseDishDishBean bean = new FragChooseDishDishBean();
				List<OrderBuyAgainBean.GoodsRows> orders = buyAgainBean.getRows();
				boolean needAdd = true;
				for (int i = 0; i < orders.size(); i++) {
					OrderBuyAgainBean.GoodsRows goodsRows = orders.get(i);
					String id = goodsRows.getProduct().getProduct_id();
					bean.setCount(Integer.valueOf(goodsRows.getCount()));
					bean.setSort_id(goodsRows.getProduct().getSort_id());
					bean.setProduct_id(goodsRows.getProduct().getProduct_id());
					bean.setPrice(goodsRows.getProduct().getPrice());
					bean.setTitle(goodsRows.getProduct().getTitle());
					String dishId = bean.getProduct_id();
					if (!TextUtils.isEmpty(id) && id.equals(dishId)) {
						needAdd = false;

						bean.setCount(Integer.valueOf(goodsRows.getCount()));
						shopCarDao.saveCartItem("", storeId, goodsRows.getProduct().getSort_id(), goodsRows.getProduct().getProduct_id(), "" + goodsRows.getCount(), goodsRows.getProduct().getPrice(), goodsRows.getProduct().getTitle(), "", "");
					}

				}
				if (needAdd) {
					dishList.add(bean);
					shopCarDao.saveCartItem("", storeId, bean.getSort_id(), bean.getProduct_id(), "" + bean.getCount(), bean.getPrice(), bean.getTitle(), bean.getMax_buy_count(), bean.getOver_hint());
				}

				List<List> childrens = rightAdapter.getChildItems();
				if (childrens != null) {
					if (childrens.size() > 0) {
						for (int i = 0; i < childrens.size(); i++) {
							List<FragChooseDishDishBean> temp = childrens.get(i);
							for (int j = 0; j < temp.size(); j++) {
								if (!TextUtils.isEmpty(bean.getProduct_id()) && bean.getProduct_id().equals(temp.get(j).getProduct_id())) {
									temp.get(j).setCount(bean.getCount());
								}
							}
						}
					}
				}

				rightAdapter.notifyDataSetChanged();

				if (!TextUtils.isEmpty(bean.getProduct_id())) {

					refreshShopCar();
				}

			}
		}
		// Restores the saved cart for this store into dishList; showLeftCats later copies these
		// counts onto the menu beans.
		List<FragChooseDishDishBean> storeCart = shopCarDao.getCartItems("", storeId);
		if (storeCart != null && storeCart.size() > 0) {
			dishList.addAll(storeCart);
			refreshShopCar();
		}
		registerCarReceiver();
		// The loading view stays until onReceiveData hides it.
		showLoading();
	}

	/**
	 * A successful login goes straight on to createOrder. A completed commit clears the cart and
	 * its saved copy and reloads the menu. The detail code is handled whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == loginRequestCode) {
				createOrder();
			} else if (requestCode == commitRequestCode) {

				dishList.clear();
				shopCarDao.removeCartItems("", storeId);
				refreshShopCar();
				if (isCarShown()) {
					hideCar();
				}
				leftAdapter.clear();
				dialog.show();
				loadCategories();

			}
		}
		if (requestCode == detailRequestCode) {
			// Replaces the list object with the stored entries, so these beans are separate from
			// the menu beans.
			dishList = shopCarDao.getCartItems("", storeId);
			rightAdapter.notifyDataSetChanged();
			refreshShopCar();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cart:
			toggleCar();
			break;
		case R.id.car_view:
			hideCar();
			break;
		case R.id.choose_done:

			AVAnalytics.onEvent(getActivity(), "event_shop_car_new_order_btn_click");
			// A signed-out user logs in first, and onActivityResult then sends the order.
			if (getUser() == null) {
				Intent loginIntent = new Intent(getActivity(), LoginAndRegistActivity.class);
				startActivityForResult(loginIntent, loginRequestCode);
			} else {
				createOrder();
			}
			break;
		case R.id.clear_cart_img:
		case R.id.clear_cart_text:
			showClearDialog();

			break;
		case R.id.loding_layout:// 重试加载按钮
			showLoading();
			loadCategories();
			break;
		case R.id.notice:
			showNotice();
			break;
		// The close icon of the notice dialog is routed here by showNotice.
		case R.id.close_noticeimg:
			noticeDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AVAnalytics.onEvent(getActivity(), "event_store_products_show");
		// Adapters must exist before onViewCreated binds them to the lists.
		onDataLoaded();
		title = "ChooseDishFrag";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_choose_dish, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver); // 取消广播注册

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady(view);
	}

	/**
	 * Listens for the app-wide refresh action: it empties the in-memory cart but not the store,
	 * then reloads the menu.
	 */
	class ChooseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dorrilor.mdshc.RECEIVER".equals(intent.getAction())) {
				dishList.clear();
				refreshShopCar();
				leftAdapter.clear();
				dialog.show();
				loadCategories();
			}
		}
	}

	/**
	 * Opens only when the notice has at least one item; a new dialog is built on every call, and
	 * each item's image is loaded only when it has a URL.
	 */
	public void showNotice() {

		if (notice != null && notice.getContent() != null && notice.getContent().getContent() != null && notice.getContent().getContent().size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View noticeView = inflater.inflate(R.layout.dialog_menu_notice, null);
			TextView noticeTitle = (TextView) noticeView.findViewById(R.id.notice_title);
			ImageView close = (ImageView) noticeView.findViewById(R.id.close_noticeimg);
			LinearLayout contentLayout = (LinearLayout) noticeView.findViewById(R.id.content_layout);
			TextView desciptiontext = (TextView) noticeView.findViewById(R.id.description_text);

			close.setOnClickListener(this);
			desciptiontext.setText(notice.getContent().getDescription());
			noticeTitle.setText(notice.getContent().getTitle());
			List<FragChooseDishLeftCatFatherBean.Contents> contents = notice.getContent().getContent();
			if (contents.size() != 0) {
				contentLayout.removeAllViews();

				for (FragChooseDishLeftCatFatherBean.Contents temp : contents) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_notice, null, false);

					ImageView titleImg = (ImageView) view.findViewById(R.id.menu_notice_img);
					TextView titleText = (TextView) view.findViewById(R.id.menu_notice_text);
					if (!TextUtils.isEmpty(temp.getPic_url())) {
						Picasso.with(getActivity()).load(temp.getPic_url()).placeholder(R.drawable.menu_notice_placeholder).into(titleImg);
					}
					titleText.setText(temp.getDescription());
					contentLayout.addView(view);
				}
			}
			noticeDialog = new Dialog(getActivity(), R.style.notice_dialog);
			noticeDialog.setContentView(noticeView);
			noticeDialog.show();
		}

	}

	/**
	 * Clickable so taps on the pinned header are consumed instead of reaching the rows beneath it.
	 */
	@Override
	public View createHeaderView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_choose_dish_pinned_header, null, false);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setBackgroundColor(getResources().getColor(R.color.choose_dish_pinned_header_bg));
		view.setClickable(true);
		return view;
	}

	/**
	 * Loads the menu the first time the page becomes visible. A load that returns no rows leaves
	 * leftCatList null, so the next visible call tries again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Constant.printLog(title, "setUserVisibleHint", "" + isVisibleToUser);
		if (isVisibleToUser) {
			if (leftCatList == null) {
				// 如果是第一次加载数据
				loadCategories();
			}
		}
	}

}
