/*
 * Drives the shopping-cart screen under Robolectric against ShopServer, seeding the server's kept
 * cart before each screen opens. cart() rewrites the rows of uid 1. openCart() reaches the cart
 * through the main screen's cart icon and keeps that screen and its intent in static fields, so a
 * test can hand a result back later. The row, tick, text and swipeDelete helpers act on list rows
 * by adapter position. Each test waits with AppHost.waitFor for the asynchronous loads, then
 * checks totals, deletion, failure layouts, the refused settle and the logged-out path.
 */
package com.pelritra.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.activity.ShoppingCarListActivity;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Runs before every test, so each test starts with the host started and a user logged in.
	 * loggedOutLogsInFromTheCart undoes the login itself.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn();
	}

	/** The cart of uid 1 made of these rows: goods id, price, number. */
	static void cart(Object... rows) throws Exception {
		// Empties the kept array in place from the front, so the rows written below make up the
		// whole cart.
		JSONArray cart = ShopServer.start().kept(1, "cart");
		while (cart.length() > 0) {
			cart.remove(0);
		}
		// Rows come as flat triples. For example, cart("1","10.00","1","3","20.00","2") writes two
		// rows: ids c1 and c3, goods 1 and 3, prices 10.00 and 20.00, numbers 1 and 2. The same
		// price fills both goods_price and original_price. An argument count that is not a
		// multiple of three throws on rows[i + 1] or rows[i + 2].
		for (int i = 0; i < rows.length; i += 3) {
			cart.put(new JSONObject().put("id", "c" + rows[i]).put("goods_id", rows[i]).put("goods_img", ShopServer.img("goods" + rows[i]))
					.put("goods_name", "茶" + rows[i]).put("goods_price", rows[i + 1]).put("original_price", rows[i + 1])
					.put("attribute_note", "").put("goods_num", rows[i + 2]));
		}
	}

	/**
	 * Set by every openCart call. deletesBySwipeAndTheTickedInEditMode uses main and cartIntent to
	 * deliver the cart's result back to the main screen.
	 */
	static MainActivity main;
	static Intent cartIntent;

	/** The cart as MainActivity's cart icon opens it. */
	static ShoppingCarListActivity openCart() throws Exception {
		// Builds a new MainActivity on each call, replacing the one held in main.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shoppingcaricon).performClick();
		// Robolectric records the started activity instead of launching it. The cart is therefore
		// built from this intent by hand, and the intent is kept so receiveResult can match it
		// later.
		cartIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ShoppingCarListActivity.class, cartIntent).setup().get();
	}

	/** Swipes the row left and taps its delete button. */
	public static void swipeDelete(ListView list, int i) {
		View row = row(list, i);
		// The touch starts 10 px inside the list's right edge and ends at x = 10 on the same row's
		// middle height. That is a leftward drag of width minus 20 pixels over 100 ms.
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
	}

	static String text(View v, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int i) {
		// getChildAt counts only the views on screen, so adapter position i is shifted by the
		// first visible position. A row scrolled out of view gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static void tick(ListView list, int i) {
		// A click toggles the checkbox, so the effect depends on its current state. Loaded rows
		// count toward the total as if ticked, so the first tick on a row removes it from the
		// total.
		row(list, i).findViewById(R.id.itemcheckbox).performClick();
	}

	@Test
	public void ticksQuantitiesAndTotals() throws Exception {
		cart("1", "10.00", "1", "3", "20.00", "2");
		ShoppingCarListActivity cart = openCart();
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		final TextView total = (TextView) cart.findViewById(R.id.totalprice);
		AppHost.waitFor("cart rows", () -> list.getChildCount() == 2);
		// 10.00 × 1 + 20.00 × 2 = 50, so both rows count toward the total as soon as they load.
		assertEquals("¥50.0", total.getText().toString());
		tick(list, 1);
		// With row 1 out of the total, only 10.00 × 1 = 10 remains.
		assertEquals("¥10.0", total.getText().toString());
		row(list, 0).findViewById(R.id.itemadd).performClick();
		// Adding to row 0 makes its share 10.00 × 2 = 20. The total changes at once, while the
		// shown number is awaited on the next line.
		assertEquals("¥20.0", total.getText().toString());
		AppHost.waitFor("number 2", () -> text(row(list, 0), R.id.itemgoodsnum).equals("2"));
		CheckBox all = (CheckBox) cart.findViewById(R.id.allcheckbox);
		all.performClick();
		// The all box leaves nothing ticked here, so the total drops to zero.
		AppHost.waitFor("none ticked", () -> total.getText().toString().equals("¥0.0"));
		tick(list, 0);
		tick(list, 1);
		// Both rows ticked again: 10.00 × 2 + 20.00 × 2 = 60.
		assertEquals("¥60.0", total.getText().toString());
		all.performClick();
		// A second click on the all box ticks every row, so the total is back at 60 and stays
		// there.
		AppHost.waitFor("all ticked", () -> total.getText().toString().equals("¥60.0"));
	}

	@Test
	public void deletesBySwipeAndTheTickedInEditMode() throws Exception {
		cart("1", "10.00", "1", "3", "20.00", "1", "4", "30.00", "1");
		ShoppingCarListActivity cart = openCart();
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		AppHost.waitFor("cart rows", () -> list.getChildCount() == 3);
		swipeDelete(list, 0);
		// The swiped row 0 held goods 1, so after the deletion the first row shows goods 3's name.
		AppHost.waitFor("row deleted", () -> list.getChildCount() == 2);
		assertEquals("茶3", text(row(list, 0), R.id.itemgoodstitle));
		cart.findViewById(R.id.shopingcaredit).performClick();
		// Edit mode relabels the settle button, and in that mode the button deletes the ticked
		// rows after a confirm dialog.
		assertEquals("删除", text(cart.getWindow().getDecorView(), R.id.countbutton));
		tick(list, 0);
		cart.findViewById(R.id.countbutton).performClick();
		assertEquals("确定删除购物车中的商品？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogmessage));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("ticked row deleted", () -> list.getChildCount() == 1);
		// The deletion reaches the server as well as the list: the kept cart now holds a single
		// row.
		assertEquals(1, ShopServer.start().kept(1, "cart").length());

		cart.findViewById(R.id.countbutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		// The empty-cart reminder view is looked up until it exists, since it appears only once
		// the last row is gone.
		AppHost.waitFor("empty cart", () -> cart.findViewById(R.id.emptyremind) != null);
		assertEquals("购物车无商品", text(cart.getWindow().getDecorView(), R.id.emptyremind));
		cart.findViewById(R.id.goshopping_button2).performClick();
		assertTrue(cart.isFinishing());
		// Robolectric does not deliver activity results, so the finished cart's result code is
		// handed to the main screen by hand. The main screen answers by checking the find-tea tab.
		shadowOf(main).receiveResult(cartIntent, shadowOf(cart).getResultCode(), null);
		assertTrue(((CompoundButton) main.findViewById(R.id.radio_findtea)).isChecked());
	}

	@Test
	public void aFailedLoadOrDeleteShowsTheFailureLayout() throws Exception {
		cart("1", "10.00", "1");
		// For each of the two codes, failNext is primed for the cart-load path before a new cart
		// screen is built. Either code must end with the failure layout shown and the loading
		// layout hidden.
		for (int code : new int[] { 2, 500 }) {
			ShopServer.start().failNext.put("shop_cart/getCartData", code);
			// Built without an intent, unlike openCart. The load alone is what is under test.
			final ShoppingCarListActivity cart = Robolectric.buildActivity(ShoppingCarListActivity.class).setup().get();
			AppHost.waitFor("failure layout after " + code, () -> cart.findViewById(R.id.loadingfailedlayout).isShown());
			assertFalse(cart.findViewById(R.id.loadinglayout).isShown());
		}
		final ShoppingCarListActivity cart = Robolectric.buildActivity(ShoppingCarListActivity.class).setup().get();
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		AppHost.waitFor("cart rows", () -> list.getChildCount() == 1);
		ShopServer.start().failNext.put("shop_cart/actDel", 2);
		swipeDelete(list, 0);
		AppHost.waitFor("failed delete", () -> cart.findViewById(R.id.loadingfailedlayout).isShown());
		// After the failed delete the server still keeps the one row.
		assertEquals(1, ShopServer.start().kept(1, "cart").length());
	}

	@Test
	public void settlingNothingTickedIsRefused() throws Exception {
		cart("1", "10.00", "1");
		ShoppingCarListActivity cart = openCart();
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		AppHost.waitFor("cart rows", () -> list.getChildCount() == 1);
		// The single row counts as ticked once loaded, so this tick leaves nothing ticked. The
		// settle button must then show a toast and start no activity.
		tick(list, 0);
		cart.findViewById(R.id.countbutton).performClick();
		assertEquals("请选择需结算的商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void loggedOutLogsInFromTheCart() throws Exception {
		// Clearing the USER_INFO preferences and the static uid undoes the login made in setUp.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", 0).edit().clear().commit();
		MyLoderApplication.uid = null;
		cart("1", "10.00", "1");
		ShoppingCarListActivity cart = openCart();
		assertEquals("您未登录,请先登录", text(cart.getWindow().getDecorView(), R.id.emptyremind));
		cart.findViewById(R.id.loginbutton).performClick();
		Intent login = shadowOf(cart).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login is renewed before LOGIN_SUCCESS_RESULT is delivered, so the reload it triggers
		// finds a user and shows the one seeded row.
		AppHost.logIn();
		shadowOf(cart).receiveResult(login, ShoppingCarListActivity.LOGIN_SUCCESS_RESULT, null);
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		AppHost.waitFor("cart rows", () -> list.isShown() && list.getChildCount() == 1);
	}
}
