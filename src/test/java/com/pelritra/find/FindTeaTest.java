/*
 * Drives the find-tea tab of MainActivity under Robolectric against ShopServer's seeded goods and
 * promotions. The helpers open the main screen or the tab once their first data has loaded. They
 * read goods names out of list adapters, find row views by item, find a hot-key view by its text,
 * and replay a pull gesture on a pull-to-refresh view. The tests then cover paging and refresh
 * with primed failures, category and shortcut switches, promotion links, and the search overlay
 * with its sorts, pages and close.
 */
package com.pelritra.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritra.AppHost;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;

import stubserver.ShopServer;

/** The find-tea tab of MainActivity: tea and tea tools by category, 茶博, the search overlay. */
@RunWith(RobolectricTestRunner.class)
public class FindTeaTest {

	@Before
	public void setUp() throws Exception {
		// No login is made. This tab's screens load without one.
		AppHost.start();
	}

	@Test
	public void teaByCategoryWithPagingAndRefreshOpensGoods() throws Exception {
		MainActivity main = openFindTea();
		PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.teagrideview);
		// 全部 of the tea tab: 22 tea goods, 20 a page
		pull(grid, true);
		// A pull up loads page 2, adding the remaining two goods: 20 + 2 = 22.
		AppHost.waitFor("page 2", () -> grid.getRefreshableView().getCount() == 22);
		pull(grid, false);
		// A pull down refreshes back to the first page of 20.
		AppHost.waitFor("page 1 again", () -> grid.getRefreshableView().getCount() == 20);
		// a next page that fails appends nothing, so the next pull brings page 2;
		// a refresh that fails ends and shows the server's msg
		ShopServer.start().failNext.put("goods/list", 500);
		pull(grid, true);
		AppHost.waitFor("the failed page", () -> !grid.isRefreshing());
		pull(grid, true);
		AppHost.waitFor("page 2 after it", () -> grid.getRefreshableView().getCount() == 22);
		ShopServer.start().failNext.put("goods/list", 3);
		pull(grid, false);
		AppHost.waitFor("the failed refresh", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(grid.isRefreshing());

		main.findViewById(R.id.categorygroup).findViewById(14).performClick(); // 红茶
		// The category click reloads the grid with the four goods of that category.
		AppHost.waitFor("红茶", () -> names(grid.getRefreshableView()).size() == 4);
		assertEquals("[祁门红茶, 正山小种, 金骏眉, 滇红]", names(grid.getRefreshableView()).toString());

		grid.getRefreshableView().performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Position 2 is the third name listed above, and it opens goods 22.
		assertEquals("22", detail.getStringExtra("goodsId"));
	}

	@Test
	public void homeTeaToolsShortcutThenPromotions() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.buyteatoolentance).performClick();
		AppHost.waitFor("tea tools", () -> main.findViewById(R.id.teagrideview) != null
				&& names(((PullToRefreshGridView) main.findViewById(R.id.teagrideview)).getRefreshableView()).size() == 3);
		// The home shortcut switches the tab to the tea-tools category and shows its three goods.
		assertTrue(((RadioButton) main.findViewById(R.id.teatoolradio)).isChecked());
		assertEquals("[紫砂壶, 青瓷茶杯, 竹制茶盘]",
				names(((PullToRefreshGridView) main.findViewById(R.id.teagrideview)).getRefreshableView()).toString());

		main.findViewById(R.id.teaactivityradio).performClick();
		ListView promotions = ((PullToRefreshListView) main.findViewById(R.id.teaactivityview)).getRefreshableView();
		// Waits for row 1, which exists only once both promotion rows are laid out.
		AppHost.waitFor("promotions", () -> row(promotions, 1) != null);
		assertEquals("春茶节：西湖龙井尝鲜", ((TextView) row(promotions, 0).findViewById(R.id.activityname)).getText().toString());
		row(promotions, 0).findViewById(R.id.showacitivity).performClick();
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goodsId"));
		row(promotions, 1).findViewById(R.id.showacitivity).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(RedirectActivity.class.getName(), page.getComponent().getClassName());
		// Row 0 opens a goods detail screen, while row 1 opens a redirect screen with the
		// promotion's page address.
		assertEquals("http://127.0.0.1:18890/agree.html", page.getStringExtra("url"));
	}

	@Test
	public void searchOverlayHotKeySortPagingOpenAndClose() throws Exception {
		MainActivity main = openFindTea();
		main.findViewById(R.id.seach_tea_icon).performClick();
		// Waits until the hot-key views have been added to the overlay.
		AppHost.waitFor("hot keys", () -> main.findViewById(1000) != null);
		ListView results = ((PullToRefreshListView) main.findViewById(R.id.goodslistview)).getRefreshableView();

		// a search the server fails shows its msg
		ShopServer.start().failNext.put("goods/list", 3);
		hotKey(main, "红茶").performClick();
		AppHost.waitFor("the failure", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed search shows the search-failed view as well as the toast.
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchfailed).getVisibility());
		hotKey(main, "红茶").performClick();
		AppHost.waitFor("红茶", () -> names(results).size() == 4);
		main.findViewById(R.id.sort_commontsnum).performClick();
		// Each sort reorders the same four results in place, without waiting for a reload.
		assertEquals("[金骏眉, 祁门红茶, 滇红, 正山小种]", names(results).toString());
		main.findViewById(R.id.sort_price).performClick();
		assertEquals("[金骏眉, 祁门红茶, 正山小种, 滇红]", names(results).toString());
		// the last row opens its own goods
		results.performItemClick(null, results.getHeaderViewsCount() + 3, 0);
		assertEquals("23", shadowOf(main).getNextStartedActivity().getStringExtra("goodsId"));

		((TextView) main.findViewById(R.id.searchedit)).setText("咖啡");
		main.findViewById(R.id.searchbutton).performClick();
		AppHost.waitFor("no goods", () -> "未找到符合的商品".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no results shows the hot-key layout again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.hotsearchlayout).getVisibility());

		// a hot key's next page is that key's
		hotKey(main, "茶叶").performClick();
		AppHost.waitFor("茶叶", () -> names(results).size() == 20);
		pull((PullToRefreshBase<?>) main.findViewById(R.id.goodslistview), true);
		AppHost.waitFor("茶叶 page 2", () -> names(results).size() == 22);
		// The 22nd result, at index 21, is the last goods of page 2.
		assertEquals("玫瑰花茶", names(results).get(21));
		// at the end, a new search starts again from its first page and pulls up again
		pull((PullToRefreshBase<?>) main.findViewById(R.id.goodslistview), true);
		AppHost.waitFor("the end", () -> "已刷新到最后一条".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) main.findViewById(R.id.searchedit)).setText("茶");
		main.findViewById(R.id.searchbutton).performClick();
		// A typed search starts again from the first page of 20, and its second page brings the
		// list to 25.
		AppHost.waitFor("茶", () -> names(results).size() == 20);
		pull((PullToRefreshBase<?>) main.findViewById(R.id.goodslistview), true);
		AppHost.waitFor("茶 page 2", () -> names(results).size() == 25);

		main.findViewById(R.id.returnicononsearch).performClick();
		AppHost.waitFor("search closed", () -> main.findViewById(R.id.searchedit) == null);
		// Closing the overlay removes its views and leaves the tea grid showing.
		assertTrue(main.findViewById(R.id.teagrideview).isShown());
	}

	/** MainActivity as launched, once its home page is there. */
	public static MainActivity openMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home page counts as ready once the view of its tea entrance exists.
		AppHost.waitFor("home", () -> main.findViewById(R.id.buyteaentance) != null);
		return main;
	}

	/** The find-tea tab, once its first page of tea goods is there. */
	public static MainActivity openFindTea() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.radio_findtea).performClick();
		AppHost.waitFor("tea goods", () -> main.findViewById(R.id.teagrideview) != null
				&& ((PullToRefreshGridView) main.findViewById(R.id.teagrideview)).getRefreshableView().getCount() == 20);
		return main;
	}

	/** The goods names a list shows, in order. */
	public static List<String> names(AbsListView list) {
		List<String> names = new ArrayList<String>();
		// A ListView counts header rows in its positions and a grid does not. Items that are not
		// GoodsInfo, such as loading rows, are left out.
		int skip = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		for (int i = skip; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof GoodsInfo) {
				names.add(((GoodsInfo) list.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

	/** The row view on screen for an item of a pull-to-refresh list (null until laid out). */
	static View row(ListView list, int item) {
		// Item indexes exclude headers, so the header count is added before subtracting the first
		// visible position. The result is null for rows not on screen.
		return list.getChildAt(list.getHeaderViewsCount() + item - list.getFirstVisiblePosition());
	}

	static View hotKey(MainActivity main, String key) {
		ViewGroup keys = (ViewGroup) ((ViewGroup) main.findViewById(R.id.hotsearchlayout)).getChildAt(1);
		for (int i = 0; i < keys.getChildCount(); i++) {
			if (((TextView) keys.getChildAt(i)).getText().toString().equals(key)) {
				return keys.getChildAt(i);
			}
		}
		// Reached only when no key matches. Because key is not null, this assert always fails and
		// names the missing key.
		assertNull("hot key " + key, key);
		return null;
	}

	/** A finger pulling the list's end (up) or start (down) past the loading row and letting go. */
	public static void pull(PullToRefreshBase<?> v, boolean up) {
		AbsListView list = (AbsListView) v.getRefreshableView();
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		// Scrolls so the last item before any footers (for up) or the first item (for down) is
		// selected. Idling the main looper lets the layout apply before the gesture starts.
		list.setSelection(up ? list.getCount() - 1 - footers : 0);
		ShadowLooper.idleMainLooper();
		// The finger starts 10 px inside the bottom edge (for up) or the top edge (for down) and
		// travels 600 px. It moves in 60 steps of 10 px, one millisecond apart, then lifts at the
		// end point.
		float x = 10, y0 = up ? v.getHeight() - 10 : 10, dy = up ? -600 : 600;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 60; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y0 + dy * i / 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 61, MotionEvent.ACTION_UP, x, y0 + dy, 0));
	}
}
