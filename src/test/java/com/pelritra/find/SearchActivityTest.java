/*
 * Exercises the search screen end to end: it opens from the home page, runs a keyword search that
 * fails once and then succeeds, and pages with pull-up. It then re-sorts the loaded rows, opens a
 * goods row and starts a fresh search after the list's end. The failure and the page sizes come
 * from ShopServer, which queues failures per request path in failNext. Every asynchronous step is
 * awaited with AppHost.waitFor before its assertion.
 */
package com.pelritra.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritra.AppHost;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.SearchActivity;
import com.pelritra.tea.R;

import stubserver.ShopServer;

/** The search screen, opened from the home page's search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void keywordSearchPagingSortAndOpenGoods() throws Exception {
		MainActivity main = FindTeaTest.openMain();
		main.findViewById(R.id.searchicon).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The screen is only used once a view with id 1000 exists, the state this wait labels as
		// the hot keys being loaded.
		AppHost.waitFor("hot keys", () -> search.findViewById(1000) != null);

		EditText edit = (EditText) search.findViewById(R.id.searchedit);
		edit.setText("茶叶");
		// a search the server fails shows its msg
		ShopServer.start().failNext.put("goods/list", 3);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor("the failure", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchfailed).getVisibility());
		// The same keyword sent again now succeeds, filling the first page of 20 rows.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.goodslistview);
		ListView list = results.getRefreshableView();
		AppHost.waitFor("茶叶", () -> FindTeaTest.names(list).size() == 20);
		// With the box emptied, the pull still grows the list from 20 to 22, so the next page
		// belongs to the search already run, not to the text now in the box.
		edit.setText("");
		FindTeaTest.pull(results, true);
		AppHost.waitFor("page 2", () -> FindTeaTest.names(list).size() == 22);
		assertEquals("[白牡丹, 茉莉花茶, 玫瑰花茶]", FindTeaTest.names(list).subList(19, 22).toString());

		// The sort needs no wait: the rows already loaded are reordered at once.
		search.findViewById(R.id.sort_commontsnum).performClick();
		assertEquals("[金骏眉, 安溪铁观音, 云南普洱, 祁门红茶]", FindTeaTest.names(list).subList(0, 4).toString());
		// The header count is added because item positions include headers; data row 21 is the
		// last of the 22 rows, goods 27.
		list.performItemClick(null, list.getHeaderViewsCount() + 21, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("27", detail.getStringExtra("goodsId"));

		// at the end, a new search starts again from its first page and pulls up again
		FindTeaTest.pull(results, true);
		AppHost.waitFor("the end", () -> "已刷新到最后一条".equals(ShadowToast.getTextOfLatestToast()));
		edit.setText("茶");
		// A new keyword starts over at 20 rows instead of appending, and its own page 2 brings the
		// list to 25.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor("茶", () -> FindTeaTest.names(list).size() == 20);
		FindTeaTest.pull(results, true);
		AppHost.waitFor("茶 page 2", () -> FindTeaTest.names(list).size() == 25);

		search.findViewById(R.id.returniconn).performClick();
		assertTrue(search.isFinishing());
	}
}
