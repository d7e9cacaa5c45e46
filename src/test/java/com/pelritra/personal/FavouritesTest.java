/*
 * Tests the favourites screen reached from the personal centre. Goods and article favourites are
 * seeded on the stub server and shown in one list, and two radio buttons switch between them. A
 * tapped row starts the matching detail screen, and a delete removes both the row and the server's
 * entry. The helpers read and act on rows through the list adapter, so they need setUp to have
 * started the app host and a test to have assigned store and list. A failure is queued on the
 * server for an action before the request that should meet it.
 */
package com.pelritra.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.account.OwnUser;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.PersonalStoreActivity;
import com.pelritra.activity.TeaCultureDetailActivity;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private PersonalStoreActivity store;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	private String text(int row, int id) {
		// Builds a fresh row view from the adapter instead of reading a drawn child, so the row
		// does not have to be on screen or laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the row as a tap does and returns the screen it starts. */
	private Intent tap(int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		return shadowOf(store).getNextStartedActivity();
	}

	/** Swipes the row open and taps its delete item. */
	private void delete(int row) {
		// The delete item is taken as the first child of the row's last child, which is the menu a
		// swipe reveals. Clicking it does what a swipe followed by a tap would do.
		ViewGroup swiped = (ViewGroup) list.getAdapter().getView(row, null, list);
		((ViewGroup) swiped.getChildAt(swiped.getChildCount() - 1)).getChildAt(0).performClick();
	}

	/** A delete the server refuses with a code, then one whose reply is no JSON: the row stays. */
	private void refusedThenUnreadable(ShopServer s, String action, int code) throws Exception {
		// The first delete meets the given refusal code and the second a 500. The two toasts tell
		// these cases apart, and after both the progress dialog must be closed and the row still
		// listed.
		s.failNext.put(action, code);
		delete(0);
		AppHost.waitFor("the refusal told", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		s.failNext.put(action, 500);
		delete(0);
		AppHost.waitFor("the bad reply told", () -> "无法连接到网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void favouriteGoodsAndArticlesAreListedOpenedAndRemoved() throws Exception {
		int uid = OwnUser.logIn().getInt("uid");
		ShopServer s = ShopServer.start();
		// The test holds on to these arrays and reads them again after each delete, to see whether
		// the server's side shrank.
		JSONArray goods = s.kept(uid, "goods_favorite");
		JSONArray articles = s.kept(uid, "article_favorite");
		goods.put(new JSONObject().put("id", "" + s.newId()).put("goods_id", "2"));
		articles.put(new JSONObject().put("id", "" + s.newId()).put("article_id", "1"));
		// Opens through the centre as a logged-in user would. The favourites entry starts nothing
		// while logged out.
		store = new Centre().open(R.id.myinstoreentance, PersonalStoreActivity.class);
		list = (ListView) store.findViewById(R.id.storelistview);

		// The goods list is the one shown first, so this count is the goods count.
		AppHost.waitFor("the goods", () -> list.getAdapter().getCount() == 1);
		// both lists come in at the start: the articles too before a delete is answered
		store.findViewById(R.id.articleradio).performClick();
		AppHost.waitFor("the articles", () -> list.getAdapter().getCount() == 1);
		// Switches back to goods, so the row checks and the tap below act on the goods list.
		store.findViewById(R.id.babyradio).performClick();
		assertEquals("安溪铁观音", text(0, R.id.itemtitle));
		assertEquals("\u00a598.00", text(0, R.id.itemprice));
		Intent detail = tap(0);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("goodsId"));
		// Goods deletes are refused with code 3 and article deletes with 4. Both show the same
		// refusal toast.
		refusedThenUnreadable(s, "goods_favorite/actDelete", 3);
		// Both failed deletes left the server's favourite in place.
		assertEquals(1, goods.length());
		delete(0);
		AppHost.waitFor("the goods removed", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, goods.length());

		store.findViewById(R.id.articleradio).performClick();
		AppHost.waitFor("the articles", () -> list.getAdapter().getCount() == 1);
		assertEquals("龙井的采摘与炒制", text(0, R.id.itemtitle));
		assertEquals("2026-11-20", text(0, R.id.itemdate));
		Intent article = tap(0);
		assertEquals(TeaCultureDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1", article.getStringExtra("articleid"));
		refusedThenUnreadable(s, "article_favorite/actDelete", 4);
		assertEquals(1, articles.length());
		delete(0);
		AppHost.waitFor("the article removed", () -> list.getAdapter().getCount() == 0);
		assertEquals(0, articles.length());
	}

	@Test
	public void failedListsAreToldAndTheDialogCloses() throws Exception {
		OwnUser.logIn();
		ShopServer s = ShopServer.start();
		// Both list requests fail at once in different ways: goods are refused with a code and
		// articles get a 500. Each must show its own toast, and the loading dialog must close once
		// both have been answered.
		s.failNext.put("goods_favorite/myList", 3);
		s.failNext.put("article_favorite/myList", 500);
		store = new Centre().open(R.id.myinstoreentance, PersonalStoreActivity.class);
		AppHost.waitFor("both failures told",
				() -> ShadowToast.showedToast("测试失败") && ShadowToast.showedToast("无法连接到网络"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
