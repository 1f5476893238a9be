/*
 * Lists the user's refunds page by page in a pull-to-refresh list, asking for page "p" with
 * request id 1031. A pull-down resets to page 1 and replaces the rows; a pull-up moves to the next
 * page and appends. The isRefresh and page fields, set before each request, tell
 * handleBackMoneyResult whether to replace or append, and let onReceiveStatus step back from a
 * failed page. With no logged-in user, the login page opens first and the list loads only after it
 * returns RESULT_OK.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActMyBackMoneyAdapter;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActMyBackMoneyBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.NetWorkUtill;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的退款
 */
public class MyBackMoneyAct extends BaseActivity implements
		OnRefreshListener2<ListView>
{
	private PullToRefreshListView listView;// 列表区域
	private TextView titleView;// 导航title
	private ImageView backButton;// 返回
	private ActMyBackMoneyAdapter adapter;// 退款列表适配器
	private ActMyBackMoneyBean backMoneyBean;// 获取退款_返回Bean
	private NetWorkUtill netUtil;// 自定义异步请求方法
	private List<ActMyBackMoneyBean.Rows> rows;// 退款
	private String tag;// 为1时返回打开主页

	/**
	 * Set by the pull handlers before each request and read when the reply arrives.
	 */
	private boolean isRefresh = true;// 是否刷新
	/**
	 * 1-based page number sent as "p"; the pull handlers change it before each request.
	 */
	private int page = 1;
	private int totalPage;// 总页数
	private int pageSize;// 每一页数目
	private int totalRows;// 总条数
	/**
	 * Used for the login page started from onCreate and matched in onActivityResult.
	 */
	private int requestCode = 1005;// 请求码

	@Override
	public void onReceiveData(int requestId, String status, String msg,
			Object bean)
	{
		delayStopRefresh(listView);
		dialog.dismiss();
		super.onReceiveData(requestId, status, msg, bean);
		if (requestId == 1031)
		{
			handleBackMoneyResult(status, msg, bean);
		}

	}

	/**
	 * 处理获取我的退款结果
	 */
	public void handleBackMoneyResult(String status, String msg, Object bean)
	{
		if (status.equals("0"))
		{
			backMoneyBean = (ActMyBackMoneyBean) bean;
			Constant.logInfo(this.pageTitle, "dealWithGetOrderAction",
					backMoneyBean.toString());
			// These counts arrive as strings; Integer.valueOf throws NumberFormatException if one
			// is not a whole number.
			totalPage = Integer.valueOf(backMoneyBean.getTotal_page());// 总页数
			pageSize = Integer.valueOf(backMoneyBean.getPage_size());// 每一页数目
			totalRows = Integer.valueOf(backMoneyBean.getTotal_rows());// 总条数
			if (isRefresh)
			{
				rows = backMoneyBean.getRows();
				if (rows.size() == 0)
				{
					showEmptyText("暂无任何退款");
					adapter.clear();
				} else
				{
					// A first page shorter than pageSize means there are no more pages; with
					// pageSize 10, 7 rows leave only pull-down, while 10 rows enable pull-up too.
					if (rows.size() < pageSize)
					{
						listView.setMode(Mode.PULL_FROM_START);
					} else
					{
						listView.setMode(Mode.BOTH);
					}
					adapter.setItems(rows); 
					adapter.notifyDataSetChanged();// 通知adapter更新数据
				}

			} else
			{
				// rows here still holds everything loaded so far; the check stops when page
				// exceeds totalPage, e.g. totalPage 3 and a pull-up to page 4 sets page back to 3
				// and turns off pull-up.
				if (rows.size() == 0 || !(page <= totalPage))
				{// 没有更多了
					page = totalPage;
					showToast("没有更多了");
					listView.onRefreshComplete();
					listView.setMode(Mode.PULL_FROM_START);
				} else
				{
					// Appends the new page to the accumulated list and hands the whole list back
					// to the adapter.
					rows.addAll(backMoneyBean.getRows());
					adapter.setItems(rows);
					adapter.notifyDataSetChanged();
				}
			}

		} else if (status.equals("10001"))
		{
			// "10001" means no data: on a refresh the list is cleared, while on a pull-up it means
			// there is no further page.
			if (isRefresh)
			{
				adapter.clear();
				adapter.notifyDataSetChanged();
				showEmptyText("暂无任何退款");
			} else
			{
				showToast("没有更多了");
				listView.onRefreshComplete();
				listView.setMode(Mode.PULL_FROM_START);
			}
		} else
		{
			showToast(msg);
		}

	}

	@Override
	public void onReceiveStatus(int status)
	{
		dialog.dismiss();
		super.onReceiveStatus(status);
		// A failed next page is asked for again by the next pull-up.
		if (!isRefresh)
			page--;
		adapter.clear();
		delayStopRefresh(listView);
		this.showEmptyText("网络错误，下拉重新加载");
	}

	@Override
	public void initDialog()
	{
		super.initDialog();
		netUtil = new NetWorkUtill();
		adapter = new ActMyBackMoneyAdapter(this);

		rows = new ArrayList<>();
		// Read here and checked on leaving; "1" sends the user to MainActivity.
		tag = getIntent().getStringExtra("tag");

	}

	@Override
	public void onDataLoaded()
	{
		super.onDataLoaded();
		listView = (PullToRefreshListView) this.findViewById(R.id.backMoneyLV);
		titleView = (TextView) findViewById(R.id.barTitleTextView);
		backButton = (ImageView) findViewById(R.id.barLeftImageView);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.pic_top_back);
		backButton.setOnClickListener(this);
		titleView.setText("我的退款");
		setupPullToRefresh(listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);

	}

	/* 获取我的退款列表 */
	public void loadBackMoney()
	{
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("p", page);
		netUtil.requestWithBean(params, this, new Constant().refundListUrl,
				1031, "获取我的退款结果",
				ActMyBackMoneyBean.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login page's RESULT_OK triggers the first load.
		if (resultCode == RESULT_OK && requestCode == this.requestCode)
		{
			loadBackMoney();// 登录后重新请求退款
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.barLeftImageView:// 返回
			if (!TextUtils.isEmpty(tag) && "1".equals(tag))
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}

			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybackmoney);
		initDialog();
		onDataLoaded();
		if (getUser() == null)
		{
			startActivityForResult(
					new Intent(this, LoginAndRegistActivity.class), requestCode);
		} else
		{
			loadBackMoney();
		}

	}

	/**
	 * Back with tag "1" opens MainActivity and finishes before the key is passed on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (!TextUtils.isEmpty(tag) && "1".equals(tag))
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down always restarts from page 1 in replace mode.
		isRefresh = true;
		page = 1;
		loadBackMoney();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-up moves to the next page in append mode.
		isRefresh = false;
		page++;
		loadBackMoney();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
	}
}
