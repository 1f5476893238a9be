/*
 * Tests SearchAct in community 101: each search types a keyword, presses the search button, waits
 * for the list adapter, and then checks the rows, toasts, pull mode and the storeListUrl requests
 * the server recorded. The first test covers a hit that opens a store, a closed store that only
 * shows a toast, and a search with no results. The second covers paging: a later page keeps the
 * keyword that was searched, and a page that failed is asked for again once the server is back.
 */
package com.dorrilor.android.mdshc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.dorrilor.android.AppTest;
import com.dorrilor.android.application.CApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Store search in a community. */
public class SearchActTest extends AppTest {
    @Test
    public void findsStoresByKeywordAndOpensOnlyOpenOnes() {
        SearchAct act = Robolectric.buildActivity(SearchAct.class,
                new Intent(app, SearchAct.class).putExtra("city", "shanghai").putExtra("community_id", "101")).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.list_view);
        ListView rows = list.getRefreshableView();
        EditText keyword = (EditText) act.findViewById(R.id.common_search_text);

        keyword.setText("果");
        act.findViewById(R.id.common_search_button).performClick();
        // Results arrive asynchronously, so the count is polled.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("鲜果时光", ((TextView) row(rows, 0).findViewById(R.id.text_store_name)).getText().toString());
        assertEquals("果", server.requests("storeListUrl").get(0).get("keyword"));
        // one short page is the last: no pulling up
        assertEquals(Mode.PULL_FROM_START, list.getMode());
        // Tapping an open store starts StoreDetailAct with its id and the community from
        // SearchAct's own Intent.
        row(rows, 0).performClick();
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(StoreDetailAct.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
        assertEquals("101", store.getStringExtra("community_id"));

        keyword.setText("花");
        act.findViewById(R.id.common_search_button).performClick();
        // The earlier result also had one row, so the wait also needs the second request and the
        // new name, or it could pass on stale rows.
        waitFor(() -> server.requests("storeListUrl").size() == 2 && !act.isFinishing() && rows.getAdapter().getCount() == 1
                && "花语花店".equals(((TextView) row(rows, 0).findViewById(R.id.text_store_name)).getText().toString()));
        row(rows, 0).performClick();
        // A closed store only shows a toast and starts nothing.
        assertEquals("店铺休息中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        keyword.setText("牛排");
        act.findViewById(R.id.common_search_button).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 0);
        // An empty result clears the list and says so in a toast.
        assertEquals("没有搜索哦~", ShadowToast.getTextOfLatestToast());
        tapTopBarIcon(act);
        assertTrue(act.isFinishing());
    }

    @Test
    public void laterPagesKeepTheSearchedKeywordAndAFailedPageIsAskedAgain() {
        // Renaming these stores so their names end in 店 makes the keyword 店 match four of them.
        for (String id : new String[]{"2", "3", "5"}) {
            server.store(id).addProperty("name", server.store(id).get("name").getAsString() + "店");
        }
        SearchAct act = Robolectric.buildActivity(SearchAct.class,
                new Intent(app, SearchAct.class).putExtra("city", "shanghai").putExtra("community_id", "101")).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.list_view);
        EditText keyword = (EditText) act.findViewById(R.id.common_search_text);
        keyword.setText("店");
        act.findViewById(R.id.common_search_button).performClick();
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 4);
        // Unlike the short single page above, this first page leaves pulling up enabled.
        assertEquals(Mode.BOTH, list.getMode());

        keyword.setText("果"); // typed, not searched
        server.stop(); // the next page fails
        list.pullUp();
        // The failed page leaves the list empty.
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 0);
        server = BackendServer.start();
        // The new server has a fresh URL, so the app is pointed at it; its request log also starts
        // empty, which is why a size of 1 below means the retry.
        CApplication.setChannel(server.url());
        list.pullUp();
        waitFor(() -> server.requests("storeListUrl").size() == 1);
        assertEquals("店", server.requests("storeListUrl").get(0).get("keyword"));
        // The retry asks for page 2 with the searched keyword 店, not the typed 果.
        assertEquals("2", server.requests("storeListUrl").get(0).get("p"));
    }
}
