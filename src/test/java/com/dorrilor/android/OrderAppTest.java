package com.dorrilor.android;

import com.dorrilor.android.bean.ActCommitOrderMainBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.utill.GsonUtill;
import com.google.gson.JsonObject;

import org.junit.Before;

/** A logged-in user with orders made on the backend replacement, as checkout makes them. */
public abstract class OrderAppTest extends AppTest {
    protected static final String MOBILE = "13800138000";
    protected UserBean user;

    @Before
    public void logIn() {
        user = loginAs(MOBILE);
    }

    /** Adds a delivery address for the user; lat/lon decide whether stores reach it. */
    protected JsonObject address(String mobile, double lat, double lon) {
        return post("addressEditUrl", "user_id=" + user.getId() + "&action=1&name=Li&sex=1&community=RenMin&address=No.1"
                + "&mobile=" + mobile + "&lat=" + lat + "&lon=" + lon).getAsJsonObject("data");
    }

    /** What ChooseDishFrag gets for a cart from newOrderUrl, mapped as NetWorkUtill maps it. */
    protected ActCommitOrderMainBean newOrder(String storeId, String goods) {
        JsonObject r = post("newOrderUrl", "user_id=" + user.getId() + "&store_id=" + storeId
                + "&arrivals_time=&city=shanghai&acc_id=101&shopping_time=-1&goods=" + goods);
        return GsonUtill.fromJson2(r.get("data").toString(), ActCommitOrderMainBean.class);
    }

    /** Makes and confirms an order (pay 1 cash → placed, 2/3 online → awaiting payment); its id. */
    protected String placeOrder(String storeId, String goods, String addressId, int pay) {
        String id = newOrder(storeId, goods).getId();
        post("confirmOrderUrl", "user_id=" + user.getId() + "&order_id=" + id + "&address_id=" + addressId
                + "&pay_type=" + pay + "&arrivals_time=soon");
        return id;
    }
}
