/*
 * Drives the goods detail screen, reached by tapping a row of the find-tea grid. The tests check
 * price, packing and quantity controls, and the auto-turning banner. They cover favourites and the
 * cart, both gated by login, and a failed detail load. They also cover the comment preview and
 * full list, and the graphic detail web page. Login comes from AppHost.logIn, and favourite and
 * cart rows are read from ShopServer.kept. These arrays change as the app calls the server, so
 * assertions compare lengths before and after an action.
 */
package com.pelritra.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelritra.AppHost;
import com.pelritra.activity.CommontsListAcitvity;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.GoodsGraphDetailActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.ShoppingCarListActivity;
import com.pelritra.find.FindTeaTest;
import com.pelritra.tea.R;

import stubserver.ShopServer;

/** The goods detail page, opened from a row of the find-tea tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void detailWithBannerPricesSkuQuantityAndShipping() throws Exception {
		// Row 0 of the tea grid's first page is the goods named in the next assertion; openTea
		// returns only after that name is shown and the loading overlay has gone.
		GoodsDetailActivity d = openTea(0);
		assertEquals("西湖龙井", text(d, R.id.goodsname));
		assertEquals("¥128.00", text(d, R.id.goodsprice));
		assertEquals("¥158.00", text(d, R.id.goodsdetailoldprice));
		assertEquals("10", text(d, R.id.soldnum));
		// Shipping text arrives after the detail itself, hence the wait instead of a direct read.
		AppHost.waitFor("shipping", () -> text(d, R.id.translatefeetext).equals("全场满99元包邮"));
		ViewFlipper banner = (ViewFlipper) d.findViewById(R.id.goodsdetailviewpager);
		assertEquals(2, banner.getChildCount());
		// Advancing the main looper five seconds lets the flipper's own timer move it from child 0
		// to child 1.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("the banner turns by itself", 1, banner.getDisplayedChild());
		assertTrue(sku(d, "250g").isChecked());

		// Quantity starts at 1: two increments give 3, and three decrements go 3, 2, 1, then stay
		// at 1, so the count never drops below 1.
		d.findViewById(R.id.addgoodsbtn).performClick();
		d.findViewById(R.id.addgoodsbtn).performClick();
		assertEquals("3", text(d, R.id.goodsnum));
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.minusgoodsbtn).performClick();
		}
		assertEquals("1", text(d, R.id.goodsnum));

		sku(d, "500g").performClick();
		// Choosing another packing fetches its price, so the new price is awaited before checking
		// the radio states.
		AppHost.waitFor("500g", () -> text(d, R.id.goodsprice).equals("¥240.00"));
		assertTrue(sku(d, "500g").isChecked());
		assertFalse(sku(d, "250g").isChecked());
		int shown = banner.getDisplayedChild();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// With two banner children, 1 - shown is the other child, so this proves the flipper keeps
		// turning after the packing change.
		assertEquals("and goes on turning", 1 - shown, banner.getDisplayedChild());
	}

	@Test
	public void favouriteNeedsLogin() throws Exception {
		GoodsDetailActivity d = openTea(1); // 安溪铁观音 250g
		CheckBox box = (CheckBox) d.findViewById(R.id.collectgoodscheckbox);
		box.performClick();
		// Without login the toast appears and the box is left unchecked rather than toggled.
		assertEquals("未登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());

		AppHost.logIn();
		// Goods 2 and 8 are removed from user 1's favourites first, so this test's collect adds
		// exactly one row whatever earlier tests left; the same array then grows when the app
		// collects, so its length is read live.
		JSONArray favorites = drop(ShopServer.start().kept(1, "goods_favorite"), "2", "8");
		int before = favorites.length();
		box.performClick();
		AppHost.waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, favorites.length());
		assertEquals("2", favorites.getJSONObject(before).getString("goods_id"));
		// Once collected, the box stops taking clicks, so a second tap cannot collect the goods
		// again.
		assertFalse(box.isClickable());

		// the other packing is not among the favourites
		sku(d, "500g").performClick();
		AppHost.waitFor("500g", () -> text(d, R.id.goodsprice).equals("¥186.00"));
		assertFalse(box.isChecked());
		sku(d, "250g").performClick();
		AppHost.waitFor("250g", () -> text(d, R.id.goodsprice).equals("¥98.00"));
		assertTrue(box.isChecked());
		assertEquals(before + 1, favorites.length());
	}

	@Test
	public void failedDetailShowsTheFailureAndTakesNoFavourite() throws Exception {
		AppHost.logIn();
		MainActivity main = FindTeaTest.openFindTea();
		// Makes the next goods/detail request fail, so the screen lands on its failure layout with
		// the loading layout hidden.
		ShopServer.start().failNext.put("goods/detail", 500);
		((PullToRefreshGridView) main.findViewById(R.id.teagrideview)).getRefreshableView().performItemClick(null, 0, 0);
		GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppHost.waitFor("failure", () -> d.findViewById(R.id.loadingfailedlayout).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, d.findViewById(R.id.loadinglayout).getVisibility());
		CheckBox box = (CheckBox) d.findViewById(R.id.collectgoodscheckbox);
		// A real down/up touch pair is used instead of performClick, because performClick toggles
		// a CheckBox even when the view is disabled or not clickable, while a touch goes through
		// the view's normal click handling.
		long t = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click from a touch is posted to the main thread, so the looper is idled before
		// checking the box.
		ShadowLooper.idleMainLooper();
		assertFalse(box.isChecked());
	}

	@Test
	public void addToCartNeedsLoginAndPackingThenBuyNow() throws Exception {
		MainActivity main = FindTeaTest.openFindTea();
		main.findViewById(R.id.teatoolradio).performClick();
		PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.teagrideview);
		// The tea-tools filter reloads the grid; three items mark that load as done before row 0
		// is opened.
		AppHost.waitFor("tea tools", () -> FindTeaTest.names(grid.getRefreshableView()).size() == 3);
		GoodsDetailActivity d = open(main, grid, 0); // 紫砂壶, in two sizes
		d.findViewById(R.id.addshopcarbutton).performClick();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());

		AppHost.logIn();
		d.findViewById(R.id.addshopcarbutton).performClick();
		// Logged in but with no packing chosen, adding is refused before any request is made.
		assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());

		// Goods 29 is removed from user 1's cart first, so rows is the count without it and the
		// next successful add lands at index rows.
		JSONArray cart = drop(ShopServer.start().kept(1, "cart"), "29");
		int rows = cart.length();
		sku(d, "300ml").performClick();
		AppHost.waitFor("300ml", () -> text(d, R.id.goodsprice).equals("¥320.00"));
		// The first add after choosing 300ml is made to fail, and the cart length must stay
		// unchanged.
		ShopServer.start().failNext.put("shop_cart/addGoodsToCart", 4);
		d.findViewById(R.id.addshopcarbutton).performClick();
		AppHost.waitFor("refused", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows, cart.length());
		d.findViewById(R.id.addgoodsbtn).performClick();
		d.findViewById(R.id.addshopcarbutton).performClick();
		// The badge counts cart rows, not units: rows + 1 after one new row holding 2 units.
		AppHost.waitFor("badge", () -> text(d, R.id.shopcargoodsnum).equals(String.valueOf(rows + 1)));
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.shopcargoodsnum).getVisibility());
		JSONObject row = cart.getJSONObject(rows);
		assertEquals("29", row.getString("goods_id"));
		assertEquals("2", row.getString("goods_num"));
		assertEquals("包装:300ml;克数:", row.getString("attribute_note"));
		assertEquals("紫砂壶", row.getString("goods_name"));
		assertEquals("320.00", row.getString("goods_price"));

		// Buy now adds the current quantity again to the existing row instead of adding a row:
		// goods_num goes from 2 to 4 on the same object while the length stays rows + 1, and the
		// screen finishes after opening the cart.
		d.findViewById(R.id.buynowbutton).performClick();
		AppHost.waitFor("cart opened", () -> d.isFinishing());
		assertEquals(ShoppingCarListActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals(rows + 1, cart.length());
		assertEquals("4", row.getString("goods_num"));
	}

	@Test
	public void commentsPreviewAndFullList() throws Exception {
		GoodsDetailActivity d = openTea(1); // 安溪铁观音: two comments
		AppHost.waitFor("comments", () -> text(d, R.id.babycommonts).equals("(2)"));
		ListView preview = (ListView) d.findViewById(R.id.goodsdetaillist);
		// The preview list has headers, so its adapter position getHeaderViewsCount() is the first
		// comment.
		View first = preview.getAdapter().getView(preview.getHeaderViewsCount(), null, preview);
		assertEquals("小林", ((TextView) first.findViewById(R.id.itemusername)).getText().toString());
		assertEquals("2026-11-02", ((TextView) first.findViewById(R.id.itemcommontdate)).getText().toString());

		d.findViewById(R.id.showmorecommonts).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		CommontsListAcitvity all = Robolectric.buildActivity(CommontsListAcitvity.class, intent).setup().get();
		ListView list = (ListView) all.findViewById(R.id.commontslistview);
		// The full list loads asynchronously; two rows match the "(2)" count shown on the detail
		// screen.
		AppHost.waitFor("all comments", () -> list.getAdapter().getCount() == 2);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("阿香", ((TextView) second.findViewById(R.id.itemusername)).getText().toString());
		assertEquals("物流很快，茶叶新鲜。", ((TextView) second.findViewById(R.id.itemcommonts)).getText().toString());
		assertEquals(3f, ((RatingBar) second.findViewById(R.id.itemratingbar)).getRating(), 0f);
		all.findViewById(R.id.retrunicon).performClick();
		assertTrue(all.isFinishing());
	}

	@Test
	public void graphicDetailPage() throws Exception {
		GoodsDetailActivity d = openTea(0);
		d.findViewById(R.id.showgraphdetail).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// after the checks.
		ActivityController<GoodsGraphDetailActivity> page = Robolectric.buildActivity(GoodsGraphDetailActivity.class, intent).setup();
		GoodsGraphDetailActivity g = page.get();
		assertEquals("http://127.0.0.1:18890/goodsinfo/1.html",
				shadowOf((WebView) g.findViewById(R.id.imagedetailwebview)).getLastLoadedUrl());
		WebViewClient client = shadowOf((WebView) g.findViewById(R.id.imagedetailwebview)).getWebViewClient();
		// Calling onPageStarted directly stands for the page starting to load, which must show the
		// spinner dialog.
		client.onPageStarted((WebView) g.findViewById(R.id.imagedetailwebview), "http://127.0.0.1:18890/goodsinfo/1.html", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		g.findViewById(R.id.retrunicon).performClick();
		assertTrue(g.isFinishing());
		// Destroying the screen must dismiss the spinner and destroy the WebView, so no later
		// callback reaches a dead screen.
		page.pause().stop().destroy();
		assertFalse("the spinner closes with the screen", ShadowDialog.getLatestDialog().isShowing());
		assertTrue("and no later page start reaches it", shadowOf((WebView) g.findViewById(R.id.imagedetailwebview)).wasDestroyCalled());
	}

	/** The detail of a row of the tea tab's 全部, once loaded. */
	private static GoodsDetailActivity openTea(int row) throws Exception {
		MainActivity main = FindTeaTest.openFindTea();
		return open(main, (PullToRefreshGridView) main.findViewById(R.id.teagrideview), row);
	}

	/**
	 * Clicks a grid row, builds the activity from the intent it started, and waits until the name
	 * is filled and the loading overlay no longer shows.
	 */
	private static GoodsDetailActivity open(MainActivity main, PullToRefreshGridView grid, int row) throws Exception {
		grid.getRefreshableView().performItemClick(null, row, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		GoodsDetailActivity d = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		AppHost.waitFor("detail", () -> text(d, R.id.goodsname).length() > 0
				&& d.findViewById(R.id.loadinglayout).getVisibility() != View.VISIBLE);
		return d;
	}

	/** The user's rows without those goods (other tests may have added them). */
	private static JSONArray drop(JSONArray rows, String... goodsIds) throws Exception {
		// The array is locked while rows are removed, so the removal does not interleave with
		// other code that locks the same array. It is walked backwards so a removal never shifts
		// an entry not yet visited: for goods ids [2, 5, 8] with 2 and 8 dropped, index 2 goes,
		// index 1 stays, index 0 goes, leaving [5].
		synchronized (rows) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (Arrays.asList(goodsIds).contains(rows.getJSONObject(i).getString("goods_id"))) {
					rows.remove(i);
				}
			}
		}
		return rows;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The packing button of that label. */
	private static RadioButton sku(GoodsDetailActivity d, String label) {
		// The packing group holds rows of radio buttons, so the search is two levels deep. A
		// missing label ends in an AssertionError naming it rather than a null.
		ViewGroup group = (ViewGroup) d.findViewById(R.id.packetgroup);
		for (int r = 0; r < group.getChildCount(); r++) {
			ViewGroup rowView = (ViewGroup) group.getChildAt(r);
			for (int i = 0; i < rowView.getChildCount(); i++) {
				if (((RadioButton) rowView.getChildAt(i)).getText().toString().equals(label)) {
					return (RadioButton) rowView.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no packing " + label);
	}
}
