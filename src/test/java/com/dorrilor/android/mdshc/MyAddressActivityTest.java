/*
 * Robolectric tests of the address screens: the address list, the add and edit screens, and the
 * community picker. Before each test, `openList()` logs in, stores two addresses on the backend
 * and opens the list, waiting until both rows appear. Robolectric does not launch started
 * activities, so each test takes the next started intent, builds that activity by hand and passes
 * any result back with `receiveResult`. The fake backend's stored addresses are checked after
 * every save or delete.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrilor.android.AppTest;
import com.dorrilor.android.utill.ACache;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyAddressActivityTest extends AppTest {
    private String uid;
    /**
     * The list's controller is kept so the add test can pause and resume the list around a
     * delivered result.
     */
    private ActivityController<MyAddressActivity> screen;
    private MyAddressActivity list;

    @Before
    public void openList() {
        uid = loginAs("13600005555").getId();
        for (String name : new String[]{"张三", "李四"}) {
            // `action=1` adds an address. 张三 is added first, then 李四, and the list shows them in
            // that order.
            post("addressEditUrl", "user_id=" + uid + "&action=1&name=" + name + "&sex=1&mobile=13600005555&community=南京公寓&address=1-101");
        }
        // Myfrag opens the list with tag "0"
        screen = Robolectric.buildActivity(MyAddressActivity.class, new Intent(app, MyAddressActivity.class).putExtra("tag", "0")).setup();
        list = screen.get();
        // Loading is asynchronous, so the test waits until both stored addresses are listed.
        waitFor(() -> rows().getCount() == 2);
    }

    private ListView rows() {
        // `PullToRefreshListView` wraps a plain `ListView`, which holds the rows and the adapter.
        return ((PullToRefreshListView) list.findViewById(R.id.myaddressListView)).getRefreshableView();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void confirm() {
        // Presses the positive button of the most recently shown alert dialog. Here that is a
        // delete confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsAddressesAndDeletesByLongPress() {
        assertEquals("收货人:李四", ((TextView) row(rows(), 1).findViewById(R.id.txt_name)).getText().toString());
        // pressed and held, then released: a long press alone, not also a tap choosing the address
        View held = row(rows(), 1);
        // Both events share the same down time. Idling the main looper for one second lets the
        // long-press timeout fire before the release.
        long t = SystemClock.uptimeMillis();
        held.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        held.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is cached under the user id at this point.
        assertNull(ACache.get(app).getAsObject(uid));
        confirm();
        waitFor(() -> rows().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The backend keeps only 张三.
        assertEquals(1, server.addresses(uid).size());
        assertEquals("张三", server.addresses(uid).get(0).get("name").getAsString());
    }

    @Test
    public void addAddressWithCommunityFromInputTips() {
        list.findViewById(R.id.barRightTextView).performClick();
        // The right bar button starts the add screen, which is built from that intent.
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        AddAddressActicity add = Robolectric.buildActivity(AddAddressActicity.class, addIntent).setup().get();
        type(add, R.id.et_name, "王五");
        // The fields are validated in this order: sex, then mobile, then community. "1360000" is
        // only 7 digits and fails the mobile check.
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
        // Picking female saves the address with sex "0".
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
        // Typing into the search box fetches input tips asynchronously.
        type(choose, R.id.common_search_text, "人民");
        ListView tips = (ListView) choose.findViewById(R.id.choose_community_tips_lv);
        waitFor(() -> tips.getAdapter().getCount() > 0);
        row(tips, 0).performClick();
        waitFor(choose::isFinishing);
        // Passes the picker's result intent back to the add screen, which fills in the community
        // name.
        shadowOf(add).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("人民花苑", ((TextView) add.findViewById(R.id.tv_community)).getText().toString());

        type(add, R.id.et_address, "3号楼201");
        add.findViewById(R.id.tv_right).performClick();
        waitFor(add::isFinishing);
        // Index 2 is the new address, after the two stored in `openList()`.
        JsonObject saved = server.addresses(uid).get(2);
        assertEquals("人民花苑", saved.get("community").getAsString());
        assertEquals("0", saved.get("sex").getAsString());
        assertEquals("13600006666", saved.get("mobile").getAsString());
        // The latitude comes from the tip that was chosen, compared within a tolerance of 1e-6.
        assertEquals(31.2312, saved.get("lat").getAsDouble(), 1e-6);
        // back on the list the new address shows
        screen.pause();
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        screen.resume();
        waitFor(() -> rows().getCount() == 3);
    }

    @Test
    public void mapPickReturnsATappedNearbyPlace() {
        // Opened without extras, the picker lists nearby places. Tapping the second one returns
        // its displayed name as the "community" extra.
        ChooseCommunityAct choose = Robolectric.buildActivity(ChooseCommunityAct.class).setup().get();
        ListView nearby = (ListView) choose.findViewById(R.id.choose_community_search_lv);
        waitFor(() -> nearby.getAdapter().getCount() > 1);
        View second = row(nearby, 1);
        second.performClick();
        assertEquals(((TextView) second.findViewById(R.id.tv_act_search_community_item)).getText().toString(),
                shadowOf(choose).getResultIntent().getStringExtra("community"));
    }

    @Test
    public void editAndDeleteAnAddress() {
        // Row 0 is 张三. Its edit button starts the edit screen, which arrives prefilled.
        row(rows(), 0).findViewById(R.id.txt_edit_address).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        ChangeAddressActicity edit = Robolectric.buildActivity(ChangeAddressActicity.class, editIntent).setup().get();
        assertEquals("张三", ((TextView) edit.findViewById(R.id.et_edit_name)).getText().toString());
        type(edit, R.id.et_edit_name, "张三丰");
        type(edit, R.id.et_edit_mobile, "13600007777");
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(edit::isFinishing);
        assertEquals("张三丰", server.addresses(uid).get(0).get("name").getAsString());
        // Fields the test did not change, such as the community, keep their stored values.
        assertEquals("南京公寓", server.addresses(uid).get(0).get("community").getAsString());

        // The same intent is reused to open a fresh editor for the same address, this time to
        // delete it. After deletion, 李四 becomes the first address.
        ChangeAddressActicity again = Robolectric.buildActivity(ChangeAddressActicity.class, editIntent).setup().get();
        again.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("李四", server.addresses(uid).get(0).get("name").getAsString());
    }
}
