package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.bean.ActGetAddressBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyAddressActivityTest extends AppTest {
    private String uid;

    @Before
    public void logIn() {
        uid = loginAs("13600005555").getId();
    }

    private void addOnBackend(String name, String community) {
        post("addressEditUrl", "user_id=" + uid + "&action=1&name=" + name + "&sex=1&mobile=13600005555&community="
                + community + "&address=1-101&lat=31.23&lon=121.47");
    }

    private MyAddressActivity openList(String tag) {
        Intent i = new Intent(app, MyAddressActivity.class).putExtra("tag", tag);
        return Robolectric.buildActivity(MyAddressActivity.class, i).setup().get();
    }

    private ListAdapter rows(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.myaddressListView)).getRefreshableView().getAdapter();
    }

    private View row(Activity list, int position) {
        return shown(((PullToRefreshListView) list.findViewById(R.id.myaddressListView)).getRefreshableView(), position);
    }

    /** The row a list shows at a position. */
    private View shown(ListView lv, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return lv.getChildAt(position);
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsAddressesAndDeletesByLongPress() {
        addOnBackend("张三", "人民花苑");
        addOnBackend("李四", "南京公寓");
        MyAddressActivity list = openList("0");
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("收货人:李四", ((TextView) row(list, 1).findViewById(R.id.txt_name)).getText().toString());

        row(list, 1).performLongClick();
        confirm();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", server.addresses(uid).get(0).get("name").getAsString());
        assertEquals(1, server.addresses(uid).size());
    }

    @Test
    public void pickingModeReturnsTheTappedAddress() {
        addOnBackend("张三", "人民花苑");
        addOnBackend("李四", "南京公寓");
        MyAddressActivity list = openList("1");
        waitFor(() -> rows(list).getCount() == 2);
        row(list, 0).performClick();
        assertTrue(list.isFinishing());
        ActGetAddressBean.Address picked = (ActGetAddressBean.Address) shadowOf(list).getResultIntent().getSerializableExtra("bean");
        assertEquals("张三", picked.getName());
    }

    @Test
    public void addAddressWithCommunityFromInputTips() {
        ActivityController<MyAddressActivity> screen = Robolectric.buildActivity(MyAddressActivity.class,
                new Intent(app, MyAddressActivity.class).putExtra("tag", "0")).setup();
        MyAddressActivity list = screen.get();
        list.findViewById(R.id.barRightTextView).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddAddressActicity add = Robolectric.buildActivity(AddAddressActicity.class, addIntent).setup().get();
        type(add, R.id.et_name, "王五");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_female).performClick();
        type(add, R.id.et_mobile, "1360000");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_mobile, "13600006666");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.ll_community).performClick();
        Intent chooseIntent = shadowOf(add).getNextStartedActivity();
        ChooseCommunityAct choose = Robolectric.buildActivity(ChooseCommunityAct.class, chooseIntent).setup().get();
        type(choose, R.id.common_search_text, "人民");
        ListView tips = (ListView) choose.findViewById(R.id.choose_community_tips_lv);
        waitFor(() -> tips.getAdapter().getCount() > 0);
        shown(tips, 0).performClick();
        waitFor(choose::isFinishing);
        shadowOf(add).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("人民花苑", ((TextView) add.findViewById(R.id.tv_community)).getText().toString());

        type(add, R.id.et_address, "3号楼201");
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject saved = server.addresses(uid).get(0);
        assertEquals("人民花苑", saved.get("community").getAsString());
        assertEquals("0", saved.get("sex").getAsString());
        assertEquals("13600006666", saved.get("mobile").getAsString());
        assertEquals(31.2312, saved.get("lat").getAsDouble(), 1e-6);
        // back on the list the new address shows
        screen.pause();
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        screen.resume();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void mapPickReturnsATappedNearbyPlace() {
        ChooseCommunityAct choose = Robolectric.buildActivity(ChooseCommunityAct.class).setup().get();
        ListView nearby = (ListView) choose.findViewById(R.id.choose_community_search_lv);
        waitFor(() -> nearby.getAdapter().getCount() > 1);
        View second = shown(nearby, 1);
        String name = ((TextView) second.findViewById(R.id.tv_act_search_community_item)).getText().toString();
        second.performClick();
        assertTrue(choose.isFinishing());
        assertEquals(name, shadowOf(choose).getResultIntent().getStringExtra("community"));
    }

    @Test
    public void editAndDeleteAnAddress() {
        addOnBackend("张三", "人民花苑");
        MyAddressActivity list = openList("0");
        waitFor(() -> rows(list).getCount() == 1);
        row(list, 0).findViewById(R.id.txt_edit_address).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        ChangeAddressActicity edit = Robolectric.buildActivity(ChangeAddressActicity.class, editIntent).setup().get();
        assertEquals("张三", ((TextView) edit.findViewById(R.id.et_edit_name)).getText().toString());
        type(edit, R.id.et_edit_name, "张三丰");
        type(edit, R.id.et_edit_mobile, "");
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_edit_mobile, "13600007777");
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(edit::isFinishing);
        JsonObject saved = server.addresses(uid).get(0);
        assertEquals("张三丰", saved.get("name").getAsString());
        assertEquals("人民花苑", saved.get("community").getAsString());

        ChangeAddressActicity again = Robolectric.buildActivity(ChangeAddressActicity.class, editIntent).setup().get();
        again.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(server.addresses(uid).isEmpty());
    }
}
