/*
 * Collects a delivery-speed rating, a product-quality rating and an optional text comment for the
 * order named by the "order_id" extra, and submits them with request id 1021. RateBarView
 * callbacks fill speedGrade and productGrade as strings, telling the two bars apart by view id.
 * submitAppraise sends nothing until both ratings are set; a status of "0" sets RESULT_OK and
 * closes the page.
 */
package com.dorrilor.android.mdshc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.fragment.OrderFrag;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.RateBarView;
import com.dorrilor.android.view.RateBarView.IRateChangeListener;

/*
 * 订单评价
 */
public class OrderAppraiseAct extends BaseActivity implements
		IRateChangeListener
{
	private RateBarView speedRateBar;// 送货速度
	private RateBarView productRateBar;// 商品质量
	private EditText commentEdit;// 评论
	private Button submitButton;// 提交
	private ImageView backButton;// 返回
	private TextView titleView;// title
	private NetWorkUtill netUtil;// 自定义异步请求方法
	private String orderId;// 订单id
	/**
	 * Null until the speed bar reports a rating; submitAppraise checks it with
	 * StringUtill.isEmpty.
	 */
	private String speedGrade;// 送货速度
	private String productGrade;// 商品质量
	private String comment;// 点评
	private OrderFrag orderFrag;// 订单分类fragment

	/**
	 * id is the view id of the bar that changed; each new rating overwrites the earlier one as a
	 * decimal string, e.g. 4 becomes "4".
	 */
	@Override
	public void onRateChanged(int id, int rate)
	{
		switch (id)
		{
		case R.id.speedRateBar:
			speedGrade = String.valueOf(rate);
			break;
		case R.id.productRateBar:
			productGrade = String.valueOf(rate);
			break;
		}
	}

	@Override
	public void onReceiveData(int requestId, String status, String msg,
			Object bean)
	{
		super.onReceiveData(requestId, status, msg, bean);
		// Closes the progress dialog that submitAppraise showed.
		dialog.dismiss();
		if (requestId == 1021)
		{
			if (status.equals("0"))
			{
				showToast("评价成功");
				// orderFrag is the instance created in initDialog, not one taken from this page's
				// layout.
				orderFrag.setCurrentTab(1);
				setResult(RESULT_OK);
				finish();

			} else
			{
				showToast(msg);
			}
		}
	}

	@Override
	public void onReceiveStatus(int status)
	{
		dialog.dismiss();
		super.onReceiveStatus(status);
		showToast("网络错误，提交失败");
	}

	@Override
	public void initDialog()
	{
		super.initDialog();
		netUtil = new NetWorkUtill();
		orderFrag = new OrderFrag();
		orderId = getIntent().getStringExtra("order_id");

	}

	@Override
	public void onDataLoaded()
	{
		super.onDataLoaded();
		titleView = (TextView) findViewById(R.id.barTitleTextView);
		titleView.setText("添加评价");
		backButton = (ImageView) findViewById(R.id.barLeftImageView);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.pic_top_back);
		backButton.setOnClickListener(this);
		speedRateBar = (RateBarView) findViewById(R.id.speedRateBar);
		productRateBar = (RateBarView) findViewById(R.id.productRateBar);
		commentEdit = (EditText) findViewById(R.id.commentEdit);
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		/**
		 * 评分监听
		 */
		speedRateBar.setRateChangeListener(this);
		productRateBar.setRateChangeListener(this);

	}

	/* 点评 */
	public void submitAppraise()
	{
		comment = commentEdit.getText().toString();
		if (StringUtill.isEmpty(speedGrade))
		{
			showToast("送货速度评分不能为空");
		} else if (StringUtill.isEmpty(productGrade))
		{
			showToast("商品质量评分不能为空");
		} else
		{
			RequestParams params = new RequestParams();
			params.put("user_id", getUser().getId());
			params.put("order_id", orderId);
			params.put("speed_grade", speedGrade);
			params.put("product_grade", productGrade);
			// The comment is optional and is left out of the request when empty.
			if (!StringUtill.isEmpty(comment))
			{
				params.put("comment", comment);
			}
			// null is passed as the bean class; for this request onReceiveData reads only status
			// and msg.
			netUtil.requestWithBean(params, this,
					new Constant().toCommentUrl, 1021,
					"提交评价结果", null);
			// Shown after the request is queued; onReceiveData or onReceiveStatus dismisses it.
			dialog.show();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.barLeftImageView:// 返回
			finish();
			break;
		case R.id.submitButton:// 提交评价
			submitAppraise();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderappraise);
		// initDialog reads the order id before onDataLoaded binds the views and listeners.
		initDialog();
		onDataLoaded();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
