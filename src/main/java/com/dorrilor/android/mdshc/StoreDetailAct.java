/*
 * Shows one store as three swipeable tabs: comments, products and store details. initDialog reads
 * the store's order settings from the launching intent and fills a missing city or community from
 * the saved location. It then builds the three fragments and their adapter. onDataLoaded binds
 * that adapter to the pager and tab strip and opens the products tab. The order of the fragment
 * list must match titles and the index 1 that onKeyDown relies on. When the intent's tag is "1",
 * leaving by the back button or the back key also starts MainActivity.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.avos.avoscloud.AVAnalytics;
import com.dorrilor.android.adaper.MyFragAdapter;
import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.bean.OrderBuyAgainBean;
import com.dorrilor.android.fragment.ChooseDishFrag;
import com.dorrilor.android.fragment.ComentParentFrag;
import com.dorrilor.android.fragment.StoreDetailFrag;
import com.dorrilor.android.utill.SharedPreferenceUtill;
import com.dorrilor.android.view.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailAct extends BaseActivity
{
  /**
   * Holds the comments, products and store fragments at indexes 0, 1 and 2, matching titles.
   */
  private List<Fragment> fragments;
  private String limitPrice;
  private String storeId;
  private String communityId;
  private String city;
  private String payType;
  private String isDisable;
  private String canNewOrder;
  private String bookingTime;
  private SlidingTabStrip tabStrip;
  private ViewPager viewPager;
  private String[] titles = { "评论", "商品", "商家" };

  private String storeName;
  private String tag;
  private MyFragAdapter adapter;
  private OrderBuyAgainBean buyAgainBean;

  public void initDialog()
  {
    super.initDialog();
    this.storeId = getIntent().getStringExtra("store_id");
    this.storeName = getIntent().getStringExtra("store_name");
    this.communityId = getIntent().getStringExtra("community_id");
    this.limitPrice = getIntent().getStringExtra("limit_price");
    this.city = getIntent().getStringExtra("city");
    this.payType = getIntent().getStringExtra("pay_type");
    this.isDisable = getIntent().getStringExtra("is_disable");
    this.canNewOrder = getIntent().getStringExtra("is_can_neworder");
    this.bookingTime = getIntent().getStringExtra("booking_time");
    this.tag = getIntent().getStringExtra("tag");
    this.buyAgainBean = ((OrderBuyAgainBean)getIntent().getSerializableExtra("bean"));
    // Handed to the products fragment as its pending product id; it may be null when the extra is
    // absent.
    String selectProductId = getIntent().getStringExtra("select_product_id");
    // A missing city or community is taken from the saved location. If that lookup throws, the
    // stack trace is printed and the field keeps whatever the intent gave.
    if (TextUtils.isEmpty(this.city))
    {
      try
      {
        this.city = SharedPreferenceUtill.getInstance(this).getLocationVillage().getCity();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (TextUtils.isEmpty(this.communityId))
      try
      {
        this.communityId = SharedPreferenceUtill.getInstance(this).getLocationVillage().getLocation_id();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    this.fragments = new ArrayList<Fragment>();

    ChooseDishFrag chooseDishFrag = new ChooseDishFrag();
    chooseDishFrag.setOrderArgs(this.storeId, this.limitPrice, this.communityId, this.city, this.isDisable, this.canNewOrder, this.bookingTime, this.buyAgainBean);
    chooseDishFrag.setPendingProductId(selectProductId);
    ComentParentFrag commentFrag = new ComentParentFrag();
    commentFrag.setStoreId(this.storeId);
    StoreDetailFrag storeFrag = new StoreDetailFrag();
    storeFrag.setStoreParams(this.storeId, this.city);
    this.fragments.add(commentFrag);
    this.fragments.add(chooseDishFrag);
    this.fragments.add(storeFrag);

    // The adapter is built here but attached in onDataLoaded, after the layout exists, so
    // initDialog must run first.
    this.adapter = new MyFragAdapter(getSupportFragmentManager(), this.fragments, this.titles);
  }

  public void onDataLoaded()
  {
    super.onDataLoaded();
    findViewById(R.id.titlebar_back_button).setOnClickListener(this);
    this.tabStrip = ((SlidingTabStrip)findViewById(R.id.my_store_detail_tab_strip));
    this.viewPager = ((ViewPager)findViewById(R.id.my_store_detail_view_pager));

    this.viewPager.setAdapter(this.adapter);
    // A limit of 3 keeps all three pages alive, so the products fragment and its cart stay in
    // memory while the other tabs are shown.
    this.viewPager.setOffscreenPageLimit(3);
    this.tabStrip.setViewPager(this.viewPager);

    // Opens on the products tab, which is index 1.
    this.viewPager.setCurrentItem(1);
  }

  public void onClick(View v)
  {
    super.onClick(v);
    switch (v.getId())
    {
    case R.id.titlebar_back_button:
      // Only a tag of exactly "1" starts MainActivity before finishing; any other value, or none,
      // just finishes.
      if ((!TextUtils.isEmpty(this.tag)) && ("1".equals(this.tag)))
      {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
      }
      finish();
      break;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // initDialog must come before onDataLoaded, because the adapter it builds is set on the pager
    // there.
    setContentView(R.layout.store_detail_layout);
    initDialog();
    onDataLoaded();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // On the products tab, an open cart is hidden first and the back key is consumed, so the
    // screen stays.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (this.viewPager.getCurrentItem() == 1)
      {
        // The cast relies on the products fragment being at index 1. Errors from the cart calls
        // are printed, and the key then falls through to normal back handling.
        ChooseDishFrag chooseDishFrag = (ChooseDishFrag)this.fragments.get(1);
        try
        {
          if (chooseDishFrag.isCarShown())
          {
            chooseDishFrag.hideCar();
            return true;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      // Same rule as the back button: tag "1" starts MainActivity and finishes, and the key still
      // goes on to the default handler.
      if ((!TextUtils.isEmpty(this.tag)) && ("1".equals(this.tag)))
      {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  protected void onPause()
  {
    super.onPause();
    AVAnalytics.onPause(this);
  }

  protected void onResume()
  {
    super.onResume();
    AVAnalytics.onResume(this);
  }
}
