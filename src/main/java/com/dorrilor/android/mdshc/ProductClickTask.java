/*
 * When run, sends the order id to the prepay url under request code 1027, with this object as the
 * listener. On status "0" it stores the returned bean in HotProductActivity's orderBean field. It
 * then starts CommitOrderAct with the pay type, the supported pay types and the bean. Any other
 * status shows the server message, and a network failure shows a fixed toast.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;

import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyReceiveDataListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.loopj.android.http.RequestParams;

/**
 * Run on the main thread for an order made in HotProductActivity's page: loads the order for
 * payment and opens CommitOrderAct with it.
 */
public class ProductClickTask implements Runnable, MyReceiveDataListener {

	private HotProductActivity activity;
	private String orderSn;

	public ProductClickTask(HotProductActivity activity, String orderSn) {
		this.activity = activity;
		this.orderSn = orderSn;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("order_id", orderSn);
		new NetWorkUtill().requestWithBean(params, this, new Constant().prepayUrl, 1027, "获取待支付结果",
				ActCommitOrderMainBean.class);
	}

	@Override
	public void onReceiveData(int requestCode, String status, String msg, Object object) {
		if (status.equals("0")) {
			activity.orderBean = (ActCommitOrderMainBean) object;
			Intent intent = new Intent(activity, CommitOrderAct.class);
			// Both pay extras are read from the bean just stored on the activity.
			intent.putExtra("pay_type", activity.orderBean.getIs_online_pay());
			intent.putExtra("support_pay_type", activity.orderBean.getSupport_pay_type());
			Bundle data = new Bundle();
			// The whole bean also travels as a Serializable under "bean".
			data.putSerializable("bean", activity.orderBean);
			intent.putExtras(data);
			activity.startActivity(intent);
		} else {
			activity.showToast(msg);
		}
	}

	@Override
	public void onReceiveStatus(int errCode) {
		activity.showToast("网络不好，请重试");
	}
}
