/*
 * Shows the user's delivery addresses in a pull-to-refresh list, fetching them with request id
 * 1019 and deleting one with request id 1020 after a confirm dialog. The address the user taps is
 * stored in ACache under the user id as an ActEditAddressBean, and every list load marks the row
 * whose id matches that cached bean. onCreate runs initDialog before onDataLoaded because
 * onDataLoaded hands the adapter built in initDialog to the list view. When the "tag" extra is
 * "1", tapping a row returns that address to the caller and closes the page.
 */
package com.dorrilor.android.mdshc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.adaper.ActMyaddressAdapter;
import com.dorrilor.android.adaper.ActMyaddressAdapter.EditAddressLintener;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActEditAddressBean;
import com.dorrilor.android.bean.ActGetAddressBean;
import com.dorrilor.android.bean.ActGetAddressBean.Address;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.listener.MyAddressOnItemClickListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.ACache;

import java.util.List;

/*
 * 我的地址页
 */
public class MyAddressActivity extends BaseActivity implements
		OnRefreshListener2<ListView>
{
	private PullToRefreshListView listView;// 列表区域
	private TextView titleView;// 导航title
	private ImageView backButton;// 返回
	private Button addButton;// 添加地址
	ActMyaddressAdapter adapter;// 地址列表适配器
	private ActGetAddressBean addressBean;// 获取我的送货地址_返回Bean
	private List<Address> addressList;// 送货地址列表
	private NetWorkUtill netUtil;// 自定义异步请求方法
	Address selectedAddress;// 被选中的地址
	private Address deleteAddress;// 要被删除的地址
	/**
	 * Sent as the "action" parameter by deleteAddressRequest, which posts to the address edit URL;
	 * this value asks that URL to delete.
	 */
	private String deleteAction = "2";// 删除行为

	/**
	 * onActivityResult matches these codes; a RESULT_OK from either child page makes this page
	 * report RESULT_OK to its own caller.
	 */
	private int changeRequestCode = 100;// 修改地址请求码
	private int addRequestCode = 101;// 添加地址请求码

	ACache cache;
	/**
	 * Filled from the "tag" intent extra in initDialog; only the exact string "1" turns on
	 * return-on-select.
	 */
	String tag = "0";// 为1时选中地址后返回结果

	/**
	 * Every response first stops the refresh spinner and shows the add button again, which
	 * onReceiveStatus hides on network failure; only ids 1019 and 1020 get further handling here.
	 */
	@Override
	public void onReceiveData(int requestId, String status, String result,
			Object bean)
	{
		delayStopRefresh(listView);
		addButton.setVisibility(View.VISIBLE);
		super.onReceiveData(requestId, status, result, bean);
		if (requestId == 1019)
		{
			handleAddressResult(status, result, bean);
		}
		if (requestId == 1020)
		{
			onDeleteResult(status, result, bean);

		}

	}

	/**
	 * 处理删除地址返回
	 */
	public void onDeleteResult(String status, String result, Object bean)
	{
		// On status "0" the user's cache entry is overwritten with an empty ActEditAddressBean, so
		// the reload that follows has no id to mark as selected; any other status shows nothing
		// here.
		if (status.equals("0"))
		{

			String uid = getUser().getId();
			cache.put(uid, new ActEditAddressBean());
			showToast("删除成功");

			// Broadcasts the "com.dorrilor.mdshc.DEL" action to any registered receivers, then
			// reloads the list so the removed row disappears.
			Intent intent = new Intent();
			intent.setAction("com.dorrilor.mdshc.DEL");
			sendBroadcast(intent);
			loadAddresses();
		}

	}

	/**
	 * On a network failure the list is emptied, pull-up is turned off and the add button is hidden
	 * until the next data response.
	 */
	@Override
	public void onReceiveStatus(int status)
	{
		super.onReceiveStatus(status);
		delayStopRefresh(listView);
		adapter.clear();
		listView.setMode(Mode.PULL_FROM_START);
		addButton.setVisibility(View.GONE);
		this.showEmptyText("网络错误，下拉重新加载");

	}

	/**
	 * 处理获取我的送货地址列表结果
	 */
	public void handleAddressResult(String status, String result, Object bean)
	{

		// "10001" means the user has no addresses; any status other than "10001" or "0" shows the
		// server's result text as a toast.
		if (status.equals("10001"))
		{
			adapter.clear();
			showEmptyText("暂无地址，请添加新地址");

		} else if (status.equals("0"))
		{
			addressBean = (ActGetAddressBean) bean;
			addressList = addressBean.getRows();
			Constant.logInfo(this.pageTitle, "订单日志", addressBean.toString());
			adapter.setAddresses(addressList);

			// 选中地址指定
			ActEditAddressBean addressCache = (ActEditAddressBean) cache
					.getAsObject(getUser().getId());
			// Marks the row whose address_id equals the id of the bean cached under this user's
			// id. If nothing is cached, the cached bean has no id (after a delete) or no row
			// matches, nothing is marked.
			for (int i = 0; i < addressBean.getRows().size(); i++)
			{
				if (addressCache != null && addressBean.getRows().get(i).getAddress_id()
						.equals(addressCache.getId()))
				{
					adapter.setSelectedAddressId(addressBean.getRows().get(i)
							.getAddress_id());
					adapter.notifyDataSetChanged();
				}
			}

		} else
		{
			showToast(result);
		}

	}

	@Override
	public void initDialog()
	{
		super.initDialog();

		deleteAddress = (Address) getIntent().getSerializableExtra("deladress");

		try
		{
			// getStringExtra returns null rather than throwing when the extra is absent, so tag
			// can be null; the later "1".equals(tag) check treats null the same as "0".
			tag = getIntent().getStringExtra("tag");
		} catch (Exception ex)
		{
			ex.printStackTrace();
			tag = "0";
		}
		netUtil = new NetWorkUtill();
		cache = ACache.get(this);
		adapter = new ActMyaddressAdapter(this,
				new MyAddressOnItemClickListener()
				{

					@Override
					public void onAddressItemClick(int viewType, Object data,
							int position)
					{
						// 设置选中地址
						selectedAddress = (Address) data;
						// viewType 1 is a tap, 2 is a delete request.
						switch (viewType)
						{
						case 1:// 单击

							// Copies the tapped address into the cached bean; detail_address goes
							// into address_location, and the id lets handleAddressResult mark this
							// row again on each reload.
							ActEditAddressBean adb = new ActEditAddressBean();
							Address addr = (Address) data;
							adb.setId(addr.getAddress_id());
							adb.setLat(addr.getLat());
							adb.setLon(addr.getLon());
							adb.setName(addr.getName());
							adb.setAddress(addr.getAddress());
							adb.setAddress_location(addr.getDetail_address());
							adb.setMobile(addr.getMobile());
							String uid = getUser().getId();
							cache.put(uid, adb);
							adapter.setSelectedAddressId(addr.getAddress_id());
							adapter.notifyDataSetChanged();
							// Only with tag "1" is the address sent back under the extra "bean"
							// with RESULT_OK; otherwise the page stays open with the new row
							// marked.
							if ("1".equals(tag))
							{
								Intent result = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("bean", addr);
								result.putExtras(bundle);
								setResult(RESULT_OK, result);
								finish();
							}

							break;
						// selectedAddress was already set above, and deleteAddressRequest reads it
						// once the dialog is confirmed.
						case 2:// 删除

							// 确认后请求删除地址
							showDeleteConfirm();
							break;
						}

					}
				});
		// The edit callback reuses selectedAddress as the value passed to the edit page, so it
		// overwrites any earlier tap.
		adapter.setEditAddressListener(new EditAddressLintener()
		{

			@Override
			public void onEditAddress(Address address)
			{
				AVAnalytics.onEvent(MyAddressActivity.this,
						"event_confirm_order_address_edit_click");
				// 编辑当前地址
				selectedAddress = address;
				openEditAddress();
			}
		});

	}

	/**
	 * Binds the views; the back button and the add button both route to onClick in this class.
	 */
	@Override
	public void onDataLoaded()
	{
		super.onDataLoaded();

		listView = (PullToRefreshListView) this
				.findViewById(R.id.myaddressListView);
		setupPullToRefresh(listView);
		listView.setOnRefreshListener(this);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
		titleView = (TextView) findViewById(R.id.barTitleTextView);
		backButton = (ImageView) findViewById(R.id.barLeftImageView);
		addButton = (Button) findViewById(R.id.barRightTextView);
		addButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.pic_top_back);
		backButton.setOnClickListener(this);
		titleView.setText("收货地址");

	}

	/* 获取我的送货地址 */
	public void loadAddresses()
	{
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		// The reply is parsed into ActGetAddressBean and comes back to onReceiveData with id 1019.
		netUtil.requestWithBean(params, this, new Constant().addressListUrl,
				1019, "获取送货地址结果",
				ActGetAddressBean.class);

	}

	/* 删除用户地址 */
	public void deleteAddressRequest()
	{

		// Relies on selectedAddress having been set by a row's delete action before the dialog was
		// confirmed; the reply arrives as id 1020 and only its status is used.
		RequestParams params = new RequestParams();
		params.put("user_id", getUser().getId());
		params.put("action", deleteAction);
		params.put("address_id", selectedAddress.getAddress_id());
		Constant.logInfo(this.pageTitle, "将要删除的address_id",
				selectedAddress.getAddress_id());
		netUtil.requestWithBean(params, this, new Constant().addressEditUrl,
				1020, "获取删除地址结果",
				ActGetAddressBean.class);
	}

	/* 打开编辑页面 */
	public void openEditAddress()
	{
		Intent intent = new Intent(this, ChangeAddressActicity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", selectedAddress);
		intent.putExtras(bundle);
		startActivityForResult(intent, changeRequestCode);
	}

	/* 删除提醒 */
	public void showDeleteConfirm()
	{
		// Builds the confirm dialog on the base class's dialogBuilder; only the positive button
		// has a listener, which sends the delete request.
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog, null, false);
		TextView content = (TextView) dialogView
				.findViewById(R.id.dialog_content_text);
		content.setText("确定删除该地址么？");
		dialogBuilder.setView(dialogView);
		dialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deleteAddressRequest();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * The list is not reloaded here; onResume runs when this page returns to the front and calls
	 * loadAddresses.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == changeRequestCode)
		{
			if (resultCode == RESULT_OK)
			{
				// 修改地址成功返回
				setResult(RESULT_OK);
			}
		} else if (requestCode == addRequestCode)
		{
			if (resultCode == RESULT_OK)
			{
				// 添加地址成功返回
				setResult(RESULT_OK);
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// The new-address page is started for a result so a successful add is passed on through
		// onActivityResult.
		case R.id.barRightTextView:// 添加地址

			AVAnalytics.onEvent(this, "event_address_add_click");
			startActivityForResult(new Intent(this, AddAddressActicity.class),
					addRequestCode);
			break;
		case R.id.barLeftImageView:// 返回
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		initDialog();
		onDataLoaded();

		loadAddresses();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AVAnalytics.onPause(this);
	}

	/**
	 * Both pull directions do a full reload of all addresses; this page has no paging.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadAddresses();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		loadAddresses();
	}

	/**
	 * Reloads on every return to the foreground, which is how edits and additions made on child
	 * pages show up.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		AVAnalytics.onResume(this);
		loadAddresses();
	}
}
