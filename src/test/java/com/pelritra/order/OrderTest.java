/*
 * Tests the order list and order detail screens against ShopServer: each test adds orders to user
 * 1's kept list, opens my orders from the personal centre, acts on rows or on the detail screen,
 * and checks both what is shown and what the server saved. Orders created later are listed first,
 * so a test's own orders sit at the top in reverse order of creation. Failures are injected
 * through failNext, keyed by request path, to check the screens report them. order, saved and
 * fromPersonalCentre are static so ReviewTest can reuse them.
 */
package com.pelritra.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.IndentDetailActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.MyIndentActivity;
import com.pelritra.activity.PayActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.IndentInfo;
import com.pelritra.cart.CartTest;
import com.pelritra.tea.R;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Set by open(), detail() and the tests and shared by the helpers; started is the intent of
	 * the last detail opened, which back() needs.
	 */
	MainActivity main;
	Intent intent;
	MyIndentActivity orders;
	Intent started;
	ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn();
	}

	/** A new order of uid 1 in that state, a copy of seed order 20261103001 (goods 1, 3 and 4); its id. */
	static String order(int status, int payStatus) throws Exception {
		ShopServer s = ShopServer.start();
		// Parsing the seed order's text gives a separate copy, so setting id and statuses leaves
		// the seed unchanged.
		JSONObject order = new JSONObject(s.seed.getJSONObject("kept").getJSONObject("1").getJSONArray("orders")
				.getJSONObject(1).toString());
		String id = "T" + s.newId();
		// Statuses are stored as strings, and saved() returns them that way.
		s.kept(1, "orders").put(order.put("id", id).put("order_status", "" + status).put("pay_status", "" + payStatus));
		return id;
	}

	/**
	 * Linear search of user 1's kept orders; null when no id matches, as after a delete.
	 */
	static JSONObject saved(String id) throws Exception {
		JSONArray list = ShopServer.start().kept(1, "orders");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The personal centre's entry opened, as MainActivity's personal centre tab shows it. */
	static Intent fromPersonalCentre(MainActivity main, int entry) {
		main.findViewById(R.id.radio_percentalcenter).performClick();
		// Idles the main looper so the tab's content exists before its entry is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** My orders, opened from the personal centre, with the first page loaded. */
	void open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		intent = fromPersonalCentre(main, R.id.myindententance);
		orders = Robolectric.buildActivity(MyIndentActivity.class, intent).setup().get();
		list = (ListView) orders.findViewById(R.id.indentlistview);
		// The adapter counts a footer row too, so more than 1 means at least one order loaded.
		AppHost.waitFor("orders", () -> list.getAdapter().getCount() > 1);
	}

	IndentInfo item(int i) {
		return (IndentInfo) list.getAdapter().getItem(i);
	}

	/** The row shown for item i. */
	View row(int i) {
		// Selecting scrolls row i into view; getChildAt needs its index relative to the first
		// visible row.
		list.setSelection(i);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void pagedFilteredAndPaid() throws Exception {
		// two pages: the seed orders and these 21, whatever orders other tests left
		JSONArray kept = ShopServer.start().kept(1, "orders");
		int seed = ShopServer.start().seed.getJSONObject("kept").getJSONObject("1").getJSONArray("orders").length();
		// Removes orders past the seed ones from the end, so only the seed and the 21 below are
		// listed.
		while (kept.length() > seed) {
			kept.remove(seed);
		}
		for (int i = 0; i < 21; i++) {
			// Even i gives status 1 and odd i status 4, so 11 of the 21 await payment (i = 0, 2,
			// ..., 20).
			order(i % 2 == 0 ? 1 : 4, 0);
		}
		open();
		final int total = ShopServer.start().kept(1, "orders").length();
		// The first page holds 20 orders; the footer makes the adapter one larger.
		assertEquals(20, list.getAdapter().getCount() - 1);
		list.setSelection(20);
		AppHost.waitFor("end of the list", () -> list.getLastVisiblePosition() == 20);
		// Position 20 is the footer, kept to see whether loading shows.
		final View footer = list.getAdapter().getView(20, null, list);
		// a page that fails adds nothing
		ShopServer.start().failNext.put("order/myList", 500);
		scrolled();
		AppHost.waitFor("failed page", () -> footer.getVisibility() == View.GONE);
		assertEquals(20, list.getAdapter().getCount() - 1);
		// a second scroll while page 2 loads asks for nothing more
		scrolled();
		scrolled();
		AppHost.waitFor("page 2", () -> list.getAdapter().getCount() - 1 == total);
		final AtomicBoolean loaded = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks in order, so once this marker has run any load queued by the
		// extra scroll has run too; the count must still equal total.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
		AppHost.waitFor("no more loads", loaded::get);
		assertEquals(total, list.getAdapter().getCount() - 1);
		// nor a scroll past the last order
		list.setSelection(total);
		AppHost.waitFor("end of the list", () -> list.getLastVisiblePosition() == total);
		scrolled();
		assertEquals(View.GONE, footer.getVisibility());

		orders.findViewById(R.id.manageindent).performClick();
		// The manage button opens a popup whose paying entry filters the list.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.order_paying).performClick();
		int paying = 0;
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			assertEquals(1, item(i).getOrderStatus());
			paying++;
		}
		// At least the 11 added with status 1 must be listed, plus any seed orders in that state.
		assertTrue(paying >= 11);
		String id = item(0).getId();
		assertEquals("待付款", text(row(0), R.id.itempaystatement));
		// The row's pay button starts PayActivity with the order's id as orderId.
		row(0).findViewById(R.id.pay_now_button).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getStringExtra("orderId"));
	}

	/** The list comes to rest, as after a scroll. */
	void scrolled() {
		// Calls the list's scroll listener as if scrolling had just stopped, which is when the
		// screen decides on the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void confirmedCancelledAndDeletedInTheList() throws Exception {
		// Listed newest first: shipped at row 0, unpaid at 1, cancelled at 2.
		String cancelled = order(5, 0), unpaid = order(1, 0), shipped = order(3, 1);
		open();
		assertEquals(shipped, item(0).getId());
		row(0).findViewById(R.id.confirm_goods_receive).performClick();
		AppHost.waitFor("confirmed", () -> text(row(0), R.id.itempaystatement).equals("已完成"));
		// The server stores the confirmed order with status 4.
		assertEquals("4", saved(shipped).getString("order_status"));

		row(1).findViewById(R.id.cancle_indent).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("cancelled", () -> text(row(1), R.id.itempaystatement).equals("已取消"));
		assertEquals("5", saved(unpaid).getString("order_status"));

		// Lays out row 2 so the swipe has a view to act on.
		row(2);
		CartTest.swipeDelete(list, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		// Once deleted, row 2 holds some other order.
		AppHost.waitFor("deleted", () -> !item(2).getId().equals(cancelled));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, saved(cancelled));
	}

	@Test
	public void emptyListGoesShopping() throws Exception {
		// User 901 has no orders, and the app's uid is switched to it, so the list comes back
		// empty.
		ShopServer.start().users.put(901, new JSONObject().put("uid", 901));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyLoderApplication.uid = 901;
		intent = fromPersonalCentre(main, R.id.myindententance);
		final MyIndentActivity orders = Robolectric.buildActivity(MyIndentActivity.class, intent).setup().get();
		final ViewGroup frame = (ViewGroup) orders.findViewById(R.id.indentcontainer);
		// The empty view is the container's last child; the wait ends when it is shown.
		AppHost.waitFor("empty list", () -> frame.getChildAt(frame.getChildCount() - 1).isShown());
		frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.goshopping_button).performClick();
		// The result my orders set is handed to MainActivity, which must then select the find-tea
		// tab.
		shadowOf(main).receiveResult(intent, shadowOf(orders).getResultCode(), null);
		assertTrue(((CompoundButton) main.findViewById(R.id.radio_findtea)).isChecked());
	}

	/** The detail of list row i as the row opens it, loaded. */
	IndentDetailActivity detail(int i) throws Exception {
		// Clicks the laid-out row and keeps the intent it started in started for back().
		list.performItemClick(row(i), i, 0);
		started = shadowOf(orders).getNextStartedActivity();
		final IndentDetailActivity d = Robolectric.buildActivity(IndentDetailActivity.class, started).setup().get();
		// Loaded once the order number field shows the row's id.
		AppHost.waitFor("detail", () -> text(d.getWindow().getDecorView(), R.id.indentnumber).equals(item(i).getId()));
		return d;
	}

	/** Hands the detail's result back to my orders. */
	void back(Activity d) {
		// Uses started as the request intent, so my orders treats this as the result of the detail
		// it opened.
		shadowOf(orders).receiveResult(started, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void detailActionsReachTheList() throws Exception {
		// Listed newest first: toPay at row 0, shipped at 1, unpaid at 2, cancelled at 3.
		String cancelled = order(5, 0), unpaid = order(1, 0), shipped = order(3, 1), toPay = order(1, 0);
		open();
		IndentDetailActivity d = detail(0);
		// An unpaid order's detail shows layout 6 with the pay button.
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_op_layout6).getVisibility());
		d.findViewById(R.id.pay_now).performClick();
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(toPay, pay.getStringExtra("orderId"));

		d = detail(1);
		assertEquals(View.GONE, d.findViewById(R.id.order_op_layout4).getVisibility());
		d.findViewById(R.id.confirm_indent).performClick();
		// Each action ends by finishing the detail; back() then hands its result to my orders,
		// whose row must show the new status.
		AppHost.waitFor("confirmed", d::isFinishing);
		back(d);
		assertEquals(4, item(1).getOrderStatus());
		assertEquals("4", saved(shipped).getString("order_status"));

		d = detail(2);
		d.findViewById(R.id.cancle_indent).performClick();
		AppHost.waitFor("cancelled", d::isFinishing);
		back(d);
		assertEquals(5, item(2).getOrderStatus());
		assertEquals("5", saved(unpaid).getString("order_status"));

		d = detail(3);
		d.findViewById(R.id.deleteindent_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("deleted", d::isFinishing);
		back(d);
		assertTrue(!item(3).getId().equals(cancelled));
		assertEquals(null, saved(cancelled));
	}

	@Test
	public void failuresShowAsFailures() throws Exception {
		ShopServer s = ShopServer.start();
		String shipped = order(3, 1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		intent = fromPersonalCentre(main, R.id.myindententance);
		// The failing activity's first list request gets a 500 and must show its failed layout.
		s.failNext.put("order/myList", 500);
		final MyIndentActivity failed = Robolectric.buildActivity(MyIndentActivity.class, intent).setup().get();
		AppHost.waitFor("list failed", () -> failed.findViewById(R.id.loadingfailedlayout).isShown());

		// server codes that are also the screens' message numbers stay failures
		open();
		assertEquals(shipped, item(0).getId());
		// Code 3 makes confirm-receipt fail once; a failure toast shows and row 0 keeps status 3.
		s.failNext.put("order/actConfirmTake", 3);
		row(0).findViewById(R.id.confirm_goods_receive).performClick();
		AppHost.waitFor("confirm refused", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, item(0).getOrderStatus());

		list.performItemClick(row(0), 0, 0);
		// The detail's info request fails with 500, so it must show its failed layout.
		s.failNext.put("order/getOrderInfo", 500);
		final IndentDetailActivity d = Robolectric.buildActivity(IndentDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		AppHost.waitFor("detail failed", () -> d.findViewById(R.id.loadingfailedlayout).isShown());

		IndentDetailActivity loaded = detail(0);
		// Clears toasts so the earlier failure toast cannot end the next wait.
		ShadowToast.reset();
		s.failNext.put("order/actConfirmTake", 3);
		loaded.findViewById(R.id.confirm_indent).performClick();
		AppHost.waitFor("detail confirm refused", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused confirm leaves the detail open.
		assertFalse(loaded.isFinishing());
	}
}
