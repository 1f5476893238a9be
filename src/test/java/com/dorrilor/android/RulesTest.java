/*
 * Checks the helpers the other tests rely on: the request signature and common parameters, page
 * URLs built with their query parameters, listeners that unregister while being notified, reading
 * an Alipay result string, the ACache file cache, and the API base that Constant reads. Each test
 * starts from AppTest's setup, so the backend's URL is the base until a test changes it.
 */
package com.dorrilor.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorrilor.android.application.CApplication;
import com.dorrilor.android.bean.FragChooseDishLeftCatFatherBean;
import com.dorrilor.android.bean.UserBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.network.GetParamsUtill;
import com.dorrilor.android.utill.ACache;
import com.dorrilor.android.utill.DataChangeManager;
import com.dorrilor.android.utill.Md5Utill;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.zfb.PayResult;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the jobs rest on: the request signature, page URLs, the Alipay result, the file cache, the API base. */
public class RulesTest extends AppTest {

    @Test
    public void signatureJoinsItsPartsSortedAndPageUrlsGetTheirParams() {
        // The parts are in the order key, millisecond timestamp, second timestamp, so the join
        // below has to reorder them.
        List<String> parts = Arrays.asList("YOUR_API_SIGN_KEY", "1700000000123", "1700000000");
        // Sorted as strings, "1700000000" comes first because it is a prefix of "1700000000123",
        // and both come before the key because digits sort before letters; the three are then
        // joined with no separator.
        assertEquals("17000000001700000000123YOUR_API_SIGN_KEY", StringUtill.join(parts));
        assertEquals("YOUR_API_SIGN_KEY", parts.get(0)); // the caller's list is left as it was
        // generateSignature is given only the two timestamps, yet it matches the MD5 of the sorted
        // join with the key, so it adds the key itself and takes the same sort-and-join path.
        assertEquals(Md5Utill.md5("17000000001700000000123YOUR_API_SIGN_KEY"),
                GetParamsUtill.generateSignature("1700000000123", "1700000000"));
        // a ready SIM whose serial the system keeps from apps (recent Android) still gets the common params
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        RequestParams common = new RequestParams();
        GetParamsUtill.addCommonParams(common);
        // The phone state permission is withheld just above, so and_id is the MD5 of "unknow"
        // rather than a SIM serial.
        assertTrue(common.toString().contains("and_id=" + Md5Utill.md5("unknow")));

        // With six arguments the parameters follow in the order location_id, city, user_id,
        // user_agent, version, each URL-encoded: 上海 becomes its UTF-8 percent bytes and "/"
        // becomes %2F.
        assertEquals("http://h5.example/p?location_id=101&city=%E4%B8%8A%E6%B5%B7&user_id=7&user_agent=Dalvik%2F2.1&version=1.7",
                StringUtill.buildUrl("http://h5.example/p", "101", "上海", "7", "Dalvik/2.1", "1.7"));
        // The five-argument form has no user_id; the base already has a query, so the parameters
        // are joined with "&", and null or empty values give empty parameters.
        assertEquals("http://h5.example/p?a=1&location_id=&city=&user_agent=&version=1.7",
                StringUtill.buildUrl("http://h5.example/p?a=1", null, "", "", "1.7"));
    }

    @Test
    public void dataChangeListenersMayUnregisterWhileNotified() {
        DataChangeManager changes = DataChangeManager.getInstance();
        List<String> heard = new ArrayList<>();
        // This listener removes itself during its first notification.
        changes.register("cart", new DataChangeManager.Listener() {
            public void onDataChange() {
                heard.add("once");
                changes.unregister("cart", this);
            }
        });
        changes.register("cart", () -> heard.add("always"));
        changes.sendDataChange("cart");
        changes.sendDataChange("cart");
        // On the first send both listeners run in the order they were registered, and the
        // self-removal does not skip "always"; the second send reaches only "always".
        assertEquals(Arrays.asList("once", "always", "always"), heard);
    }

    @Test
    public void payResultReadsStatusAndResultInAnyOrder() {
        // The memo part is parsed past but never checked; only the braced values of resultStatus
        // and result are kept.
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
        PayResult cancelled = new PayResult("memo={用户中途取消};result={};resultStatus={6001}");
        assertEquals("6001", cancelled.getResultStatus());
        // Empty braces give an empty string, while a string with no resultStatus at all gives
        // null.
        assertEquals("", cancelled.getResult());
        assertNull(new PayResult("").getResultStatus());
    }

    @Test
    public void aCacheKeepsStringsAndObjectsAcrossInstances() {
        UserBean user = new UserBean();
        user.setId("42");
        ACache.get(app).put("login_mobile_history_key", "13900000001");
        ACache.get(app).put("user", user);
        // The same key written as a string replaces the object stored earlier.
        ACache.get(app).put("user", "replaced");

        ACache again = ACache.get(app);
        assertEquals("13900000001", again.getAsString("login_mobile_history_key"));
        // getAsObject also returns a value that was written as a string.
        assertEquals("replaced", again.getAsObject("user"));
        ACache.get(app).put("bean", user);
        // "bean" is written after again was obtained, yet again reads it, so reads go to the
        // shared storage rather than to a copy taken by get.
        assertEquals("42", ((UserBean) again.getAsObject("bean")).getId());
        FragChooseDishLeftCatFatherBean menu = new Gson().fromJson("{'notice':{'title':'公告','content':{'title':'满减',"
                + "'content':[{'description':'满50元免配送费'}]}}}", FragChooseDishLeftCatFatherBean.class);
        ACache.get(app).put("menu", menu); // a menu with its notice
        // The notice's nested content comes back intact three levels down from the menu bean.
        assertEquals("满50元免配送费", ((FragChooseDishLeftCatFatherBean) again.getAsObject("menu"))
                .getNotice().getContent().getContent().get(0).getDescription());
        assertNull(again.getAsObject("never stored"));
    }

    @Test
    public void constantsTakeTheBaseSetThroughSetChannel() {
        Constant before = new Constant();
        // A Constant built now takes the backend URL that AppTest set as its base.
        assertEquals(server.url() + "/storeListUrl", before.storeListUrl);

        CApplication.setChannel(before.testUrl); // Me's environment switch
        assertEquals(before.testUrl + "/storeListUrl", new Constant().storeListUrl);
        // Constant fixes its URLs when it is constructed, so setChannel affects only instances
        // made afterwards.
        assertEquals(server.url() + "/storeListUrl", before.storeListUrl); // made earlier: keeps its base
        assertEquals(before.testUrl, SettingManager.getInstance().getServiceUrl()); // kept for the next start

        // An empty channel makes new instances fall back to onlineUrl.
        CApplication.setChannel("");
        assertEquals(before.onlineUrl + "/upgradeUrl", new Constant().upgradeUrl);
    }
}
