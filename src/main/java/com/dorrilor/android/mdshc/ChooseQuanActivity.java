package com.dorrilor.android.mdshc;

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
import com.dorrilor.android.mdshc.innerwebview.InnerWebViewAct;

/**
 * Lists the order's vouchers and returns the tapped one to the caller.
 */
public class ChooseQuanActivity extends BaseActivity {
	private ActCommitOrderMainBean orderBean;

	private ImageView backView;
	private ActCommitOrderJuanAdapter voucherAdapter;
	private Button useInstructionButton;
	private LinearLayout emptyLayout;
	private ListView voucherListView;
	private TextView titleView;
	private TextView emptyText2;

	@Override
	public void initData() {
		super.initData();
		// The caller must put the order bean under "commitOrderMainBean". Its volume rows feed the
		// list.
		this.orderBean = ((ActCommitOrderMainBean) getIntent().getExtras()
				.getSerializable("commitOrderMainBean"));
		this.voucherAdapter = new ActCommitOrderJuanAdapter(this,
				new ChooseQuanActivity$1(this));
	}

	@Override
	public void initViews() {
		super.initViews();
		this.voucherListView = ((ListView) findViewById(2131230829));
		this.titleView = ((TextView) findViewById(2131230812));
		this.backView = ((ImageView) findViewById(2131230962));
		this.useInstructionButton = ((Button) findViewById(2131231393));
		this.emptyLayout = ((LinearLayout) findViewById(2131230827));
		this.emptyText2 = ((TextView) findViewById(2131230828));
		this.useInstructionButton.setVisibility(View.VISIBLE);
		this.useInstructionButton.setText("使用说明");
		this.useInstructionButton.setTextColor(getResources().getColor(R.color.color_1fb2dc));
		this.useInstructionButton.setOnClickListener(this);

		this.backView.setVisibility(View.VISIBLE);
		this.backView.setImageResource(R.drawable.back_normal);
		this.backView.setOnClickListener(this);

		this.titleView.setText("选择优惠券");
		// An empty row list shows the empty layout. The adapter is still set, so the list simply
		// stays blank.
		if (this.orderBean.getVolume().getRows().size() == 0)
			this.emptyLayout.setVisibility(View.VISIBLE);
		else
			this.emptyLayout.setVisibility(View.GONE);

		this.voucherAdapter.setItems(this.orderBean.getVolume().getRows());
		this.voucherListView.setAdapter(this.voucherAdapter);
	}

	/**
	 * Opens the instructions page in the in-app web view.
	 */
	public void openUseInstructions() {
		InnerWebViewAct.start(this, "http://app.example/voucher",
				"使用说明");
	}

	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		switch (paramView.getId()) {
		default:
			break;
		case 2131230962:
			finish();
			break;
		case 2131231393:
			// The click is logged before the page opens.
			AVAnalytics.onEvent(this, "event_my_volumes_instructions_click");
			openUseInstructions();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(2130903068);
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
}
