/*
 * Shows the vouchers carried by the order bean passed in the "commitOrderMainBean" extra, and
 * returns the tapped voucher as "valumeBean" with RESULT_OK. initData must run before initViews,
 * because the views read orderBean and attach the adapter made there. A button opens an in-app web
 * page with usage instructions, and back just finishes.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.adaper.ActCommitOrderJuanAdapter;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.listener.MyOnItemClickListener;
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;

public class ChooseQuanActivity extends BaseActivity {
	private ActCommitOrderMainBean orderBean;

	private ImageView backView;
	private ActCommitOrderJuanAdapter voucherAdapter;
	private Button useInstructionButton;
	private LinearLayout emptyLayout;
	private ListView voucherListView;
	private TextView titleView;
	private TextView emptyTextView;

	@Override
	public void initData() {
		super.initData();
		// If the extra is missing, orderBean is null and initViews throws when it reads the rows;
		// null extras throw here.
		this.orderBean = ((ActCommitOrderMainBean) getIntent().getExtras()
				.getSerializable("commitOrderMainBean"));
		this.voucherAdapter = new ActCommitOrderJuanAdapter(this,
				new VoucherClickListener(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		this.voucherListView = ((ListView) findViewById(R.id.choose_quan_lv));
		this.titleView = ((TextView) findViewById(R.id.choose_quan_title_tv));
		this.backView = ((ImageView) findViewById(R.id.back_ImageView));
		this.useInstructionButton = ((Button) findViewById(R.id.choose_quan_use_instruction_btn));
		this.emptyLayout = ((LinearLayout) findViewById(R.id.choose_quan_empty_ll));
		this.emptyTextView = ((TextView) findViewById(R.id.choose_quan_empty_tv));
		// The top-right button is reused as the instructions link, shown with its own text and
		// colour.
		this.useInstructionButton.setVisibility(View.VISIBLE);
		this.useInstructionButton.setText("使用说明");
		this.useInstructionButton.setTextColor(getResources().getColor(R.color.color_1fb2dc));
		this.useInstructionButton.setOnClickListener(this);

		this.backView.setVisibility(View.VISIBLE);
		this.backView.setImageResource(R.drawable.back_normal);
		this.backView.setOnClickListener(this);

		this.titleView.setText("选择优惠券");
		// The empty notice shows only for zero rows; the adapter still receives the empty list.
		if (this.orderBean.getVolume().getRows().size() == 0)
			this.emptyLayout.setVisibility(View.VISIBLE);
		else
			this.emptyLayout.setVisibility(View.GONE);

		this.voucherAdapter.setItems(this.orderBean.getVolume().getRows());
		this.voucherListView.setAdapter(this.voucherAdapter);
	}

	/**
	 * Opens the fixed instructions page in InnerWebViewAct with the title passed as the second
	 * argument.
	 */
	public void openUseInstructions() {
		InnerWebViewAct.start(this, "http://app.example/voucher",
				"使用说明");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		default:
			break;
		case R.id.back_ImageView:
			finish();
			break;
		case R.id.choose_quan_use_instruction_btn:
			// The analytics event is logged before the page opens.
			AVAnalytics.onEvent(this, "event_my_volumes_instructions_click");
			openUseInstructions();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_choose_quan);
		initData();
		initViews();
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

	/**
	 * Static listener holding the activity. It casts the tapped item without a null check and
	 * returns it as the result, ending the screen.
	 */
	private static class VoucherClickListener implements MyOnItemClickListener
	{
		final ChooseQuanActivity activity;

		VoucherClickListener(ChooseQuanActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(Object object)
		{
			ActCommitOrderMainBean.Volume_list voucher = (ActCommitOrderMainBean.Volume_list)object;
			Intent intent = new Intent();
			intent.putExtra("valumeBean", voucher);
			this.activity.setResult(RESULT_OK, intent);
			this.activity.finish();
		}
	}
}
