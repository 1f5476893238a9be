/*
 * String constants naming click and show events, grouped by the screen they belong to: navigation
 * and home, store page, shopping car, order list, order detail and confirm order. Each value is
 * the lower-case form of its constant's name.
 */
package com.dorrilor.android.constant;

public class EventClick
{

    /**
     * Navigation and home-page events; code refers to the constant, while anything keyed on the
     * event receives only the string value, so changing a value changes that key.
     */
    public static final String EVENT_NAV_CITY_CLICK = "event_nav_city_click";
    public static final String EVENT_NAV_COMMUNITY_CLICK = "event_nav_community_click";
    public static final String EVENT_NAV_SEARCH_STORE_CLICK = "event_nav_search_store_click";
    public static final String EVENT_HOME_STORE_CLICK = "event_home_store_click";
    public static final String EVENT_HOME_BANNER_CLICK = "event_home_banner_click";
    /**
     * The shortened LOCAT spelling also appears in the string value.
     */
    public static final String EVENT_LOCAT_CURRENT_COMMUNITY_CLICK = "event_locat_current_community_click";

    /**
     * Store-page events; the SHOW ones end in _show rather than _click.
     */
    public static final String EVENT_STORE_INFO_SHOW = "event_store_info_show";
    public static final String EVENT_STORE_PRODUCTS_SHOW = "event_store_products_show";
    public static final String EVENT_STORE_COMMENT_SHOW = "event_store_comment_show";
    public static final String EVENT_STORE_PRODUCTS_CATEGORY_CLICK = "event_store_products_category_click";
    public static final String EVENT_STORE_PRODUCTS_SEARCH_CLICK = "event_store_products_search_click";
    /**
     * Shopping car events share the shop_car prefix in both name and value.
     */
    public static final String EVENT_SHOP_CAR_NEW_ORDER_BTN_CLICK = "event_shop_car_new_order_btn_click";
    public static final String EVENT_SHOP_CAR_REMOVE_ALL_CLICK = "event_shop_car_remove_all_click";
    public static final String EVENT_SHOP_CAR_PRODUCT_DELETE_CLICK = "event_shop_car_product_delete_click";
    public static final String EVENT_SHOP_CAR_PRODUCT_ADD_CLICK = "event_shop_car_product_add_click";

    /**
     * Order list events.
     */
    public static final String EVENT_ORDER_LIST_GOTO_PAY_CLICK = "event_order_list_goto_pay_click";
    public static final String EVENT_ORDER_LIST_ORDER_CLICK = "event_order_list_order_click";
    public static final String EVENT_ORDER_LIST_BUY_AGAIN_BTN_CLICK = "event_order_list_buy_again_btn_click";

    /**
     * Order detail events.
     */
    public static final String EVENT_ORDER_DETAIL_CANCEL_BTN_CLICK = "event_order_detail_cancel_btn_click";
    public static final String EVENT_ORDER_DETAIL_COMMENT_BTN_CLICK = "event_order_detail_comment_btn_click";
    public static final String EVENT_ORDER_DETAIL_PRODUCT_CLICK = "event_order_detail_product_click";

    /**
     * Sits with the confirm-order group, but both its name and its value carry the order_detail
     * prefix.
     */
    public static final String EVENT_ORDER_DETAIL_GOTO_PAY_CLICK = "event_order_detail_goto_pay_click";
    public static final String EVENT_CONFIRM_ORDER_WEIXINPAY_CLICK = "event_confirm_order_weixinpay_click";
    public static final String EVENT_CONFIRM_ORDER_OFFLINE_PAY_CLICK = "event_confirm_order_offline_pay_click";
    public static final String EVENT_CONFIRM_ORDER_ALIPAY_CLICK = "event_confirm_order_alipay_click";
    public static final String EVENT_CONFIRM_ORDER_CONFIRM_BTN_CLICK = "event_confirm_order_confirm_btn_click";
    public static final String EVENT_CONFIRM_ORDER_COUPON_CLICK = "event_confirm_order_coupon_click";
    public static final String EVENT_CONFIRM_ORDER_DELIVER_HOUR_CLICK = "event_confirm_order_deliver_hour_click";
    public static final String EVENT_CONFIRM_ORDER_ADDRESS_EDIT_CLICK = "event_confirm_order_address_edit_click";
    public static final String EVENT_CONFIRM_ORDER_ADDRESS_SELECT_CLICK = "event_confirm_order_address_select_click";
    /**
     * The only constant in this block without the confirm_order prefix, in both name and value.
     */
    public static final String EVENT_ADDRESS_ADD_CLICK = "event_address_add_click";
    public static final String EVENT_CONFIRM_ORDER_REMARK_CLICK = "event_confirm_order_remark_click";

}
