/*
 * Shows one order's status log in a pull-to-refresh scroll view, with one action button that
 * either cancels the order or opens the appraisal screen. setOrderInfo must be called before
 * onCreateView, because onCreateView binds the views and requests the log for orderId right away.
 * Replies with id 1018 rebuild the log rows and set the button from orderStatus and commentStatus.
 * Replies with id 1022 (cancel) mark the host's result OK and request the log again. Pulling down
 * reloads the log; pulling up does nothing.
 */
package com.dorrilor.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseFragment;
import com.dorrilor.android.bean.FragOrderStatusBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.mdshc.OrderAppraiseAct;
import com.dorrilor.android.mdshc.R;
import com.dorrilor.android.network.NetWorkUtill;

import java.util.List;

public class OrderStatusFrag extends BaseFragment {

	private LinearLayout headerLayout,logContainer;
	private PullToRefreshScrollView scrollView;
	private Button actionButton;
	private PullToRefreshBase.OnRefreshListener2<ScrollView> refreshListener;
	/**
	 * orderStatus defaults to "0", which matches neither button branch in renderLogs, so the
	 * button keeps its layout state until setOrderInfo changes it.
	 */
	private String orderId,orderStatus="0",commentStatus;
	private FragOrderStatusBean statusBean;
	private NetWorkUtill netWork;
	
	@Override
	public void onReceiveData(int requestId, String code, String msg, Object obj) {
		// The spinner and dialog end before dispatch, so every reply clears them.
		stopRefresh();
		dialog.dismiss();
		super.onReceiveData(requestId, code, msg, obj);
		if(requestId==1018){
			onStatusResult(code, msg, obj);
		}else if(requestId==1022){
			onCancelResult(code, msg, obj);
			
		}
	}

	@Override
	public void onViewReady(View view) {
		super.onViewReady(view);
		logContainer = (LinearLayout) view.findViewById(R.id.order_status_log_container);
		headerLayout = (LinearLayout) view.findViewById(R.id.order_status_header);
		actionButton = (Button) view.findViewById(R.id.order_status_action_btn);
		actionButton.setOnClickListener(this);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.order_status_scroll_view);
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚开始刷新时的提示
		scrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开开始刷新");// 下拉达到一定距离时，显示的提示
		scrollView.getLoadingLayoutProxy(true, false).setTextTypeface(android.graphics.Typeface.DEFAULT);// 字体
		// refreshListener is created in onDataLoaded during onCreate, so it exists before this
		// runs.
		scrollView.setOnRefreshListener(refreshListener);
	}
	/**
	 * A RESULT_OK from OrderAppraiseAct disables the button and shows it as appraised without
	 * reloading the log.
	 */
	private final int appraiseRequestCode = 1009;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==appraiseRequestCode){
				actionButton.setEnabled(false);
				actionButton.setText("已评价");
				
			}
		}
		
	}
	public void onStatusResult(String s_code,String msg,Object obj){
		// Non-zero codes are ignored and the current log stays on screen.
		if(s_code.equals("0")){
			statusBean = (FragOrderStatusBean) obj;
			Constant.logInfo(title, "订单日志", statusBean.toString());
			renderLogs();
		}
	}
	/**
	 * canComment is stored as commentStatus; "0" makes renderLogs offer the appraise button.
	 */
	public void setOrderInfo(String orderId,String orderStatus,String canComment){
		this.commentStatus = canComment;
		this.orderStatus = orderStatus;
		this.orderId = orderId;
	}
	@Override
	public void onReceiveStatus(int requestId) {
		super.onReceiveStatus(requestId);
		// A failed request only ends the pull spinner.
		stopRefresh();
	}
	public void onCancelResult(String s_code,String msg,Object obj){
		if(s_code.equals("0")){
			showToast("取消成功");
			// the order screen answers RESULT_OK so the order list reloads
			getActivity().setResult(Activity.RESULT_OK);
			loadOrderLog();
		}
	}
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		refreshListener = new MyRefreshListener();
		netWork = new NetWorkUtill();
	}
	public void loadOrderLog(){
		RequestParams pa = new RequestParams();
		// No progress dialog is shown for this request; the log arrives through onReceiveData.
		pa.put("order_id", orderId);
		netWork.getOrderStatus(pa, this);
	}
	public void renderLogs(){
		List<FragOrderStatusBean.Data> datas = statusBean.getData();
		// A null list changes nothing, button included. An empty list keeps the old rows but still
		// updates the button.
		if(datas!=null){
			if(datas.size()!=0){
				//先清
				logContainer.removeAllViews();
				for(FragOrderStatusBean.Data data:datas){
					View mRootView = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_order_log_item, null, false);
					TextView logTxt = (TextView) mRootView.findViewById(R.id.order_log_item_desc);
					TextView timeTxt = (TextView) mRootView.findViewById(R.id.order_log_item_time);
					logTxt.setText(data.getText());
					timeTxt.setText(data.getAdd_time());
					logContainer.addView(mRootView);
				}
			}
			// Status "1" shows cancel. Statuses "3", "4" and "9" show appraise when commentStatus
			// is "0", and a disabled appraised button otherwise. Any other status leaves the
			// button untouched.
			if("1".equals(orderStatus)){//取消订单
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText("取消订单");
				actionButton.setOnClickListener(this);
			}else{
				if("3".equals(orderStatus)||"4".equals(orderStatus)||"9".equals(orderStatus)){
					if("0".equals(commentStatus)){
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText("去评价");
						actionButton.setOnClickListener(this);
					}else{
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setEnabled(false);
						actionButton.setText("已评价");
					}
				}
			}
		}
	}
	private class MyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadOrderLog();
		}

		/**
		 * Pull-up is left empty; only pull-down reloads.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		}

	}
	public void confirmCancel(){
		//确认是否取消订单
		dialogBuilder.setTitle("提示").setMessage("确定取消该订单么？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				cancelOrder();
			}
		}).setNegativeButton("取消", null).create().show();

	}
	public void cancelOrder(){
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("order_id",orderId);
		// The reply comes back as request 1022 with no bean class and goes to onCancelResult.
		netWork.requestWithBean(params, this, new Constant().cancelOrderUrl, 1022, "取消订单", null);
	}
	public void stopRefresh(){
		// Guarded because replies also arrive for requests that were not started by a pull.
		if(scrollView.isRefreshing())
			scrollView.onRefreshComplete();
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.order_status_action_btn://取消订单或去评价
			// Same status test as renderLogs: any status other than "1" opens the appraisal
			// screen.
			if("1".equals(orderStatus)){
				confirmCancel();
			}else{
				Intent it = new Intent(getActivity(),OrderAppraiseAct.class);
				it.putExtra("order_id", orderId);
				startActivityForResult(it, appraiseRequestCode);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDataLoaded();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(
				R.layout.layout_order_status_frag, null, false);
		onViewReady(mRootView);
		// The log is requested as soon as the view exists, using the orderId set through
		// setOrderInfo.
		loadOrderLog();
		return mRootView;
	}
}
