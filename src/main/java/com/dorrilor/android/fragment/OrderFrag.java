/*
 * Shows the signed-in user's orders in a pull-to-refresh list and turns each row's button into a
 * pay, confirm-receipt or buy-again flow, or a row tap into the order detail screen. The row click
 * listener in onDataLoaded stashes selectedOrder, storeId, payType, city and communityId, and the
 * reply or activity result that follows reads them back. Callers must set isReload and page before
 * calling loadOrders, because onOrderListResult reads isReload to choose between replacing and
 * appending. Three overlays (login, no orders, load failed) are switched by list results, failures
 * and lifecycle callbacks.
 */
package com.dorrilor.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.FragOrderAdapter;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.FragOrderBean;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyOnItemClickListener2;
import com.dorrilor.android.mdshc.CommitOrderAct;
import com.dorrilor.android.mdshc.LoginAndRegistActivity;
import com.dorrilor.android.mdshc.OrderDetailActivity;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.mdshc.StoreDetailAct;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.shopcardata.ShopCarDaoImpl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Order list tab. Pulling down reloads page 1 and replaces the list, and pulling up appends the
 * next page. Row buttons lead to pay, confirm receipt or buy again. Every network reply comes back
 * through onReceiveData, keyed by the request id it was sent with.
 */
public class OrderFrag extends BaseFragment {

	private PullToRefreshListView listView;
	/**
	 * Raw list of the rows on screen. On reload it becomes the reply bean's own row list. On
	 * append, the next page is added to it with addAll.
	 */
	private List orders;
	private FragOrderAdapter adapter;
	/**
	 * Totals parsed with Integer.valueOf from the last successful list reply; a non-numeric string
	 * would throw. pageSize decides whether pull-up stays enabled, and totalPages caps page.
	 * currentTab is only written, by setCurrentTab.
	 */
	private int totalRows , totalPages,pageSize,currentTab ;
	/**
	 * Set by the row click listener before any row action. confirmReceive and openStoreDetail read
	 * it later, so it must still be the clicked order when the reply arrives.
	 */
	FragOrderBean.Order selectedOrder;
	//为true时用新数据替换列表，否则追加下一页
	private boolean isReload;
	private View loginView,noOrdersView,loadFailedView;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	private final int loginRequestCode = 1008,commitOrderRequestCode =1006,orderDetailRequestCode = 1009;
	private NetWorkUtill netWork;
	FragOrderBean orderBean;
	/**
	 * One-based page number sent as "p". It is reset to 1 for every reload and incremented before
	 * each pull-up request.
	 */
	private int page =1;
	private boolean firstLoad=true;
	public  void setCurrentTab(int tab){
		this.currentTab = tab;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.reg_btn:
			goLogin();
			break;
		case R.id.empty_reload_btn:
			// The reload button sets isReload but leaves page as it was.
			isReload=true;
			loadOrders();
			break;
		case R.id.empty_store_btn:
			// The empty-store button starts no activity itself; it only sends the local
			// ACTION_GOBUY broadcast.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.dorrilor.android.ACTION_GOBUY"));
			break;
		default:
			break;
		}
	}
	@Override
	public void onReceiveData(int requestId, String con, String msg, Object obj) {
		super.onReceiveData(requestId, con, msg, obj);
		// Every reply, whatever request it answers, ends the pull spinner and dismisses the
		// progress dialog before dispatch.
		stopRefresh(listView);
		dialog.dismiss();
		if(requestId==1016){
			onOrderListResult(con, msg, obj);
		}else if(requestId==1027){
			// Id 1027 is the prepay lookup from queryPayResult. Code "0" opens checkout with the
			// returned bean; any other code shows the server message.
			if(con.equals("0")){
				startCommitOrder((ActCommitOrderMainBean) obj);
			}else{
				showToast(msg);
			}
			
		}
		else if(requestId==1042){
			onConfirmReceiveResult(con, msg, obj);
		}else if(requestId==1046){
			openStoreDetail(con, msg, obj);
		}
	}
	@Override
	public void onViewReady(View view) {
		super.onViewReady(view);
		loginView = view.findViewById(R.id.empty_reg_layout);
		view.findViewById(R.id.reg_btn).setOnClickListener(this);
		noOrdersView = view.findViewById(R.id.empty_store_layout);
		view.findViewById(R.id.empty_store_btn).setOnClickListener(this);
		loadFailedView = view.findViewById(R.id.loading_layout);
		view.findViewById(R.id.empty_reload_btn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.header_title_txt)).setText("订单");
		listView = (PullToRefreshListView) view.findViewById(R.id.order_frag_listview);
		setupPullToRefresh(listView);
		// adapter must already exist here; onDataLoaded creates it during onCreate, which runs
		// before the view is made.
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}
	public  void startCommitOrder(ActCommitOrderMainBean bean){
		Intent it = new Intent(getActivity(),CommitOrderAct.class);
		it.putExtra("pay_type", bean.getIs_online_pay());//是否支持在线支付
		// storeId and payType were stored by the goto_pay click just before queryPayResult. The
		// checkout result comes back under commitOrderRequestCode.
		it.putExtra("store_id",storeId);
		it.putExtra("pay", payType);
		Bundle data = new Bundle();
		data.putSerializable("bean", bean);
		it.putExtras(data);
		startActivityForResult(it,commitOrderRequestCode);
	}
	public void queryPayResult(FragOrderBean.Order order){
		RequestParams pa = new RequestParams();
		pa.put("order_id", order.getId());
		dialog.show();
		netWork.requestWithBean(pa, this, new Constant().prepayUrl, 1027,"获取待支付结果",ActCommitOrderMainBean.class);
		
	}
	//要先传入城市，社区id等信息
	public void openStoreDetail(String status,String msg,Object obj){
		if(status.equals("0")){
			OrderBuyAgainBean buyAgain = (OrderBuyAgainBean) obj;
			Intent it = new Intent(getActivity(),StoreDetailAct.class);
			it.putExtra("store_id", selectedOrder.getStore_id());
			it.putExtra("store_name", selectedOrder.getStore_name());
			it.putExtra("limit_price", "10");
			it.putExtra("city", city);
			it.putExtra("community_id", communityId);
			it.putExtra("is_disable", "0");
			it.putExtra("is_can_neworder", "0");
			it.putExtra("bean",buyAgain);
			startActivity(it);
		}
	}

	  class OrderBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver is registered on the host activity. This action puts the list into its
			// refreshing state from code, as a pull would.
			if("com.dorrilor.mdshuser.PUSH_RECEIVER".equals(action)){
				//自动刷新
				 listView.setRefreshing();
				Constant.logInfo(title, "push发送过来的消息", action);
			}
			
		}
	}
	/**
	 * Filled by the row click listener just before the request whose reply or activity result uses
	 * them.
	 */
	String payType,city,communityId,storeId;
	@Override
	public void onReceiveStatus(int requestId) {
		super.onReceiveStatus(requestId);
		// A failed request empties the list, stops the spinner and dialog, and shows the
		// load-failed overlay.
		adapter.clear();
		dialog.dismiss();
		stopRefresh(listView);
		loadFailedView.setVisibility(View.VISIBLE);
		
	}
	public void openOrderDetail(FragOrderBean.Order order) {
		// 打开订单
		Intent  it = new Intent(getActivity(),OrderDetailActivity.class);
		it.putExtra("is_comment", order.getIs_comment());
		it.putExtra("can_comment", order.getCan_comment());
		it.putExtra("store_id", order.getStore_id());
		it.putExtra("store_name", order.getStore_name());
		it.putExtra("order_id", order.getId());
		it.putExtra("status", order.getStatus());
		it.putExtra("store_name",order.getStore_name());
		// If the detail screen returns RESULT_OK, onActivityResult reloads page 1 with the dialog
		// shown.
		startActivityForResult(it, orderDetailRequestCode);
		
	}
	@Override
	public void onDataLoaded() {
		title="OrderFrag";
		super.onDataLoaded();
		shopCarDao = new ShopCarDaoImpl(getActivity());
		api = WXAPIFactory.createWXAPI(getActivity(),"YOUR_WECHAT_APP_ID");
		adapter = new FragOrderAdapter(getActivity(), new MyOnItemClickListener2() {

			@Override
			public void onItemClick(int type, Object item) {
				selectedOrder = (FragOrderBean.Order) item;
				// Type 1 is the row's action button. action_btn_type picks the flow: goto_pay,
				// confirm_received, and buy again for any other value. Any other type is a plain
				// row tap that opens the detail screen.
				if(type==1){
					if("goto_pay".equals(selectedOrder.getAction_btn_type())){
						AVAnalytics.onEvent(getActivity(),"event_order_list_goto_pay_click");
						storeId = selectedOrder.getStore_id();
						payType = selectedOrder.getPay_type();
						queryPayResult(selectedOrder);
						
					}else if ("confirm_received".equals(selectedOrder.getAction_btn_type())){
						showConfirmReceiveDialog();
					}else{
						AVAnalytics.onEvent(getActivity(),"event_order_list_buy_again_btn_click");
						city = selectedOrder.getCity();
						communityId = selectedOrder.getAcc_id();
						buyAgain(selectedOrder.getOrder_id());
					}
				}else{
					AVAnalytics.onEvent(getActivity(),"event_order_list_order_click");
					openOrderDetail(selectedOrder);
				}
			}
		});
		// orders starts empty, so append-time size checks never see null before the first reload.
		orders = new ArrayList();
		netWork = new NetWorkUtill();
		
	}
	public void buyAgain(String orderId) {
		// buyagain api
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("order_id", orderId);
		dialog.show();
		// The reply comes back as request 1046, parsed to OrderBuyAgainBean, and goes to
		// openStoreDetail.
		netWork.requestWithBean(params, this, new Constant().buyAgainUrl, 1046, "获取再来一单数据",OrderBuyAgainBean.class);
	}
	
	/**
	 * Code "0" updates the totals and then replaces or appends rows. Example with pageSize 10: a
	 * reload returning 7 rows allows only pull-down, and one returning 10 allows both.
	 */
	public void onOrderListResult(String s_code,String msg,Object bean){
		if(s_code.equals("0")){
			orderBean = (FragOrderBean) bean;
			Constant.logInfo(title, "dealWithGetOrderAction", orderBean.toString());
			totalPages = Integer.valueOf(orderBean.getTotal_pages());
			pageSize= Integer.valueOf(orderBean.getPage_size());
			totalRows = Integer.valueOf(orderBean.getTotal_rows());
			if(isReload){
				orders = orderBean.getRows();
				if(orders.size()==0){
					noOrdersView.setVisibility(View.VISIBLE);
					loadFailedView.setVisibility(View.GONE);
					adapter.clear();
				}
				else{
					if(orders.size()<pageSize){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					noOrdersView.setVisibility(View.GONE);
					adapter.setItems(orders);
					adapter.notifyDataSetChanged();
				}
			}else{
				// The append check looks at the list already shown and compares page with
				// totalPages. Example: page 3 with totalPages 2 sets page back to 2, shows the
				// toast, disables pull-up and adds no rows.
				if(orders.size()==0||page>totalPages){
					page = totalPages;
					showToast("没有更多了");
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					return;
				}else{
					orders.addAll(orderBean.getRows());
					adapter.setItems(orders);
					adapter.notifyDataSetChanged();
				}
			}
			// Reached only after a reload or an append that added rows; the end-of-list branch
			// returns before this.
			loadFailedView.setVisibility(View.GONE);
		}else if(s_code.equals("10001")){//暂无更多订单
			// Code 10001 means an empty list on reload, shown as the no-orders overlay, and the
			// end of the list on append.
			if(isReload){
				adapter.clear();
				adapter.notifyDataSetChanged();
				noOrdersView.setVisibility(View.VISIBLE);
				loadFailedView.setVisibility(View.GONE);
			}else{
				showToast("没有更多了");
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}else if(s_code.equals("10015")){//未登录
			// Code 10015 empties the list and shows the login overlay.
			adapter.clear();
			adapter.notifyDataSetChanged();
			loginView.setVisibility(View.VISIBLE);
		}else{
			showToast(msg);
		}
	}
	public void onConfirmReceiveResult(String s_code,String msg,Object bean){
		if(s_code.equals("0")){
			showToast("确认收货成功");
			// On success, page 1 is reloaded so the confirmed order shows its new status.
			isReload = true;
			page = 1;
			loadOrders();
		}else{
			showToast(msg);
		}
	}
	public void confirmReceive(){
		RequestParams params = new RequestParams();
			params.put("user_id", getUser().getId());
			// Sends selectedOrder's order id. The reply comes back as request 1042 with no bean
			// class.
			params.put("order_id", selectedOrder.getOrder_id());
			dialog.show();
			netWork.requestWithBean(params, this,
					new Constant().receiptConfirmUrl,
					1042, "订单列表中确认订单", null);
	}
	public void showConfirmReceiveDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_comfirm_dialog, null, false);
		((TextView) view
				.findViewById(R.id.comfirm_dialog_title))
				.setText("确认已收到货物了吗？");
		// dialogBuilder comes from the base class. Only the positive button sends confirmReceive;
		// the negative one just closes.
		dialogBuilder.setView(view)
				.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface,
									int which) {
								confirmReceive();
							}
						})
				.setNegativeButton("取消", null)
				.create().show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so adapter and netWork exist by the time the views are bound.
		onDataLoaded();
		// Once per create, as onDestroy unregisters it; a view made again keeps this one.
		registerPushReceiver();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_order, container,false);
		return mRootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerPushReceiver in onCreate; both use the host activity.
		getActivity().unregisterReceiver(pushReceiver);
	}
	@Override
	public void onPause() {
		super.onPause();
		Constant.logInfo(title, "orderfrag_on_pause执行了", "");
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		isReload=true;
		page = 1;
		loadOrders();
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		isReload=false;
		// Incremented before the request goes out; onOrderListResult pulls it back when it passes
		// totalPages.
		page = page+1;
		loadOrders();
	}
	private  OrderBroadcastReceiver pushReceiver;
	public void registerPushReceiver(){
		IntentFilter ft = new IntentFilter();
		ft.addAction("com.dorrilor.mdshuser.PUSH_RECEIVER");
		 pushReceiver = new OrderBroadcastReceiver();
		 // The receiver is registered through the activity rather than LocalBroadcastManager, so
		 // it receives broadcasts with this action from outside the app too.
		 getActivity().registerReceiver(pushReceiver, ft);
	}
	public void loadOrders(){
		// Each load first re-enables both pull directions. The result handler narrows the list to
		// pull-down only at the last page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		RequestParams parmas = new RequestParams();
		// If getUser() returns null, the exception is caught and the request is sent without
		// user_id.
		try {
			parmas.put("user_id",getUser().getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		parmas.put("p", page);
		netWork.requestWithBean(parmas,this, new Constant().orderListUrl,1016,"获取订单列表",FragOrderBean.class);
	}
	private void goLogin(){
		Intent it = new Intent(getActivity(),LoginAndRegistActivity.class);
		// The login result returns under loginRequestCode; RESULT_OK hides the login overlay and
		// reloads page 1.
		it.putExtra("flag", 1);
		startActivityForResult(it, loginRequestCode);
	}
	private IWXAPI api;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		if(requestCode==loginRequestCode){//登录成功
			if(resultCode==Activity.RESULT_OK){
				Constant.printLog(title, "登录成功", "刷新页面");
				loginView.setVisibility(View.GONE);
				isReload = true;
				page = 1;
				loadOrders();
			}
		}else if(requestCode==orderDetailRequestCode){
			if(resultCode==Activity.RESULT_OK){//更新订单
				Constant.printLog(title, "评论有变化", "刷新页面");
				isReload = true;
				page = 1;
				dialog.show();
				loadOrders();
			}
		}else if(requestCode==commitOrderRequestCode){
			ShopCarDaoImpl shopCarDao = new ShopCarDaoImpl(getActivity());
			// The store's cart items are removed only when checkout went through.
			if(resultCode==Activity.RESULT_OK){
				shopCarDao.removeCartItems("", storeId);
			}
			// The list reloads after checkout whatever the result code.
			isReload  = true;
			page = 1;
			dialog.show();
			loadOrders();
		}
		
	}
	private ShopCarDaoImpl shopCarDao;
	@Override
	public void onResume() {
		super.onResume();
		// The list is replaced on every resume, from page 1 like every other reload.
		isReload = true;
		page = 1;
		loadOrders();
	}
	@Override
	public void onStop() {
		super.onStop();
		Constant.logInfo(title, "orderfrag_on_stop执行了","");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady(view);
		// Sets the starting overlays: a logged-out user sees only the login view; otherwise all
		// three are hidden.
		if(getUser()!=null){
			loginView.setVisibility(View.GONE);		
			noOrdersView.setVisibility(View.GONE);
			loadFailedView.setVisibility(View.GONE);
			}else{
			loginView.setVisibility(View.VISIBLE);
			noOrdersView.setVisibility(View.GONE);
			loadFailedView.setVisibility(View.GONE);
		}
		Constant.printLog(title, "onViewCreated", "执行了");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can run before onViewCreated, so the logged-out branch checks each view for null. A
		// logged-in user reloads page 1 once the views exist; before that, onResume loads it.
		super.setUserVisibleHint(isVisibleToUser);
		Constant.printLog("OrderFrag", "setUserVisibleHint", isVisibleToUser+"");
		if(isVisibleToUser){
			if(getUser()==null){
				if(loginView!=null){
					loginView.setVisibility(View.VISIBLE);
				}
				if(noOrdersView!=null){
					noOrdersView.setVisibility(View.GONE);
				}
				if(loadFailedView!=null){
					loadFailedView.setVisibility(View.GONE);
				}
				}else if(loginView!=null){
				loginView.setVisibility(View.GONE);
				isReload=true;
				page = 1;
				loadOrders();
				if(orders==null){
					emptyView.setVisibility(View.GONE);
					noOrdersView.setVisibility(View.VISIBLE);
					loadFailedView.setVisibility(View.GONE);
				}else{
					noOrdersView.setVisibility(View.GONE);
					loadFailedView.setVisibility(View.GONE);
				}
				
			}
		}
	}

}
