/*
 * Walks the tea news screens as a user would, all against the stub server: category grid, paged
 * article list, article detail with its favourite, and the share sheet. Helpers chain the path:
 * openCategory waits for the grid and page 1, openArticle taps a row and waits for the title, and
 * openShare opens the sheet from that article. Each next screen is built from the intent the
 * previous one started. pullUp fakes a drag past the list's end to load the next page, and rows
 * counts only the article rows.
 */
package com.pelritra.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritra.AppHost;
import com.pelritra.activity.Activity_Share_friends;
import com.pelritra.activity.TeaCultureActivity;
import com.pelritra.activity.TeaCultureDetailActivity;
import com.pelritra.activity.TeaNewsActivity;
import com.pelritra.tea.R;
import com.pelritra.tea.wxapi.WXEntryActivity;

import stubserver.ShopServer;

/** Tea news: categories, the paged article list, the article and its favourite, sharing. */
@RunWith(RobolectricTestRunner.class)
public class TeaArticleTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void categoryOpensPagedListAndTheTappedRow() throws Exception {
		// openCategory has already waited for the 20 rows of page 1.
		TeaCultureActivity list = openCategory("名茶故事");
		assertEquals("名茶故事", ((TextView) list.findViewById(R.id.titlebar_text)).getText().toString());
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.teaculturelistview2);
		pullUp(ptr);
		// Page 2 takes the list from 20 to 22 rows. The refresh must also have ended, or the next
		// pull would be ignored.
		AppHost.waitFor("page 2", () -> rows(list) == 22 && !ptr.isRefreshing());
		pullUp(ptr);
		// A pull past the last page is answered at once with the end-of-list toast, so there is no
		// wait.
		assertEquals("已刷新到最后一条", ShadowToast.getTextOfLatestToast());
		// the last row of page 2 opens its own article
		assertEquals("23", tap(list, "武夷岩茶的岩韵").getExtras().getString("articleid"));
	}

	@Test
	public void articleShowsItsPageAndIsSavedAsFavourite() throws Exception {
		AppHost.logIn();
		// Removes any earlier favourite of article 2, walking backwards so a removal never shifts
		// an index still to be checked.
		JSONArray favs = ShopServer.start().kept(1, "article_favorite");
		for (int i = favs.length() - 1; i >= 0; i--) {
			if (favs.getJSONObject(i).getString("article_id").equals("2")) {
				favs.remove(i);
			}
		}
		TeaCultureDetailActivity detail = openArticle("杭州茶馆小记");
		assertEquals("2026-11-25", ((TextView) detail.findViewById(R.id.publishtime)).getText().toString());
		// The article page comes from the local stub server on ShopServer.PORT.
		assertEquals("http://127.0.0.1:" + ShopServer.PORT + "/article/2.html",
				shadowOf((WebView) detail.findViewById(R.id.articlewebview)).getLastLoadedUrl());
		TextView collect = (TextView) detail.findViewById(R.id.collect_article_icon);
		collect.performClick();
		AppHost.waitFor("saved", () -> "已收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The newest favourite, the last entry, is article 2.
		assertEquals("2", favs.getJSONObject(favs.length() - 1).getString("article_id"));
	}

	@Test
	public void articleThatFailsToLoadTellsAndCloses() throws Exception {
		TeaCultureActivity list = openCategory("名茶故事");
		// a failure code that the screen also uses for a saved favourite
		ShopServer.start().failNext.put("article/detail", 2);
		TeaCultureDetailActivity detail = Robolectric.buildActivity(TeaCultureDetailActivity.class,
				tap(list, "杭州茶馆小记")).setup().get();
		AppHost.waitFor("closed", () -> detail.isFinishing());
		assertEquals("测试失败", ShadowToast.getTextOfLatestToast());

		// A 500 must give the network toast instead of the server's failure message, and the
		// screen must close again.
		ShopServer.start().failNext.put("article/detail", 500);
		TeaCultureDetailActivity again = Robolectric.buildActivity(TeaCultureDetailActivity.class,
				tap(list, "杭州茶馆小记")).setup().get();
		AppHost.waitFor("closed", () -> again.isFinishing());
		assertEquals("网络异常，请检查", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteWhenLoggedOutTellsAndCloses() throws Exception {
		// Not logged in, so tapping favourite must close the article.
		TeaCultureDetailActivity detail = openArticle("杭州茶馆小记");
		detail.findViewById(R.id.collect_article_icon).performClick();
		AppHost.waitFor("closed", () -> detail.isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatShareIsRelayedAndClosesTheSheet() throws Exception {
		Activity_Share_friends sheet = openShare();
		grid(sheet).clickFirstItemContainingText("微信好友");
		Intent answer = shadowOf(sheet).getNextStartedActivity();
		// Building WXEntryActivity from the intent the sheet started plays WeChat's answer back
		// into the app.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		AppHost.waitFor("sheet closed", () -> sheet.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqShareClosesTheSheet() throws Exception {
		Activity_Share_friends sheet = openShare();
		grid(sheet).clickFirstItemContainingText("QQ好友");
		AppHost.waitFor("sheet closed", () -> sheet.isFinishing());
	}

	@Test
	public void smsShareCarriesTheArticleLink() throws Exception {
		Activity_Share_friends sheet = openShare();
		grid(sheet).clickFirstItemContainingText("短信");
		Intent sms = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("/article/2.html"));
	}

	/**
	 * Waits for the three categories, taps the named one, builds the list screen from the intent
	 * it started, and waits for the 20 rows of page 1.
	 */
	private static TeaCultureActivity openCategory(String name) throws Exception {
		TeaNewsActivity news = Robolectric.buildActivity(TeaNewsActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) news.findViewById(R.id.teanewsgridview);
		AppHost.waitFor("categories", () -> grid.getCount() == 3);
		((ShadowAdapterView<?>) Shadow.extract(grid)).clickFirstItemContainingText(name);
		TeaCultureActivity list = Robolectric.buildActivity(TeaCultureActivity.class,
				shadowOf(news).getNextStartedActivity()).setup().get();
		AppHost.waitFor("page 1", () -> rows(list) == 20);
		return list;
	}

	private static TeaCultureDetailActivity openArticle(String title) throws Exception {
		// The article is always reached through the 名茶故事 category.
		TeaCultureDetailActivity detail = Robolectric.buildActivity(TeaCultureDetailActivity.class,
				tap(openCategory("名茶故事"), title)).setup().get();
		TextView shown = (TextView) detail.findViewById(R.id.articletitle);
		// The title matching is taken as the sign that the detail request answered.
		AppHost.waitFor("article", () -> title.equals(shown.getText().toString()));
		return detail;
	}

	private static Activity_Share_friends openShare() throws Exception {
		TeaCultureDetailActivity detail = openArticle("杭州茶馆小记");
		detail.findViewById(R.id.shareentance).performClick();
		return Robolectric.buildActivity(Activity_Share_friends.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	private static ShadowAdapterView<?> grid(Activity sheet) {
		// Extracts the Robolectric shadow of the share grid, so tests can click an item by its
		// text.
		return Shadow.extract(sheet.findViewById(R.id.shareGrid));
	}

	/** Taps the row showing the text, as the user does; gives the screen it starts. */
	private static Intent tap(TeaCultureActivity list, String text) {
		// Clicks go to the inner ListView that getRefreshableView returns.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.teaculturelistview2)).getRefreshableView();
		((ShadowAdapterView<?>) Shadow.extract(rows)).clickFirstItemContainingText(text);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Drags the list up past its end and lets go. */
	private static void pullUp(PullToRefreshListView ptr) {
		ListView rows = ptr.getRefreshableView();
		// scrolled to the last row (the footer frame after it takes no selection)
		rows.setSelection(rows.getCount() - 2);
		// Lets the selection lay out before the touches are sent.
		ShadowLooper.idleMainLooper();
		// Starts 5 px above the bottom edge and moves up in 10 px steps to 400 px, e.g. on a view
		// 800 px high from y 795 to 395.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 5;
		// Every event reuses t as both down time and event time.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 10; d <= 400; d += 10) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - d, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	private static int rows(TeaCultureActivity list) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.teaculturelistview2)).getRefreshableView();
		// The list's adapter is a HeaderViewListAdapter, and the wrapped adapter's count is the
		// article rows alone, e.g. 20 after page 1.
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}
}
