/*
 * Tests the receiver address book opened from settlement's change-address, against the stub
 * server's address list kept under 1. Each test seeds addresses with SettlementTest.addresses,
 * which takes name, phone and street in threes. open builds the book from settlement's started
 * intent and waits for the rows. names, row and rowText read only the rows currently laid out.
 * saved checks what the server holds. Results are handed back to settlement by hand with
 * receiveResult, so the chosen address is checked where the order shows it.
 */
package com.pelritra.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.ReceiverAddresssActivity;
import com.pelritra.activity.SettlementActivity;
import com.pelritra.tea.R;

import kankan.wheel.widget.WheelView;
import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Filled by open and shared by the helpers and the test that called it.
	 */
	SettlementActivity settle;
	Intent intent;
	ReceiverAddresssActivity book;
	ListView list;

	@Before
	public void setUp() throws Exception {
		// Logged in with items in the cart so that settlement can be opened.
		AppHost.start();
		AppHost.logIn();
		CartTest.cart("1", "10.00", "1", "3", "20.00", "2");
	}

	/** The addresses as settlement's change-address opens them, loaded. */
	void open(final int rows) throws Exception {
		settle = SettlementTest.openSettlement();
		settle.findViewById(R.id.editreceiveraddress).performClick();
		intent = shadowOf(settle).getNextStartedActivity();
		book = Robolectric.buildActivity(ReceiverAddresssActivity.class, intent).setup().get();
		list = (ListView) book.findViewById(R.id.receiveaddlist);
		// The adapter holds two more entries than there are addresses, e.g. open(2) waits for a
		// count of 4.
		AppHost.waitFor(rows + " addresses", () -> list.getAdapter().getCount() == rows + 2);
	}

	/** Receiver names of the rows shown. */
	List<String> names() {
		List<String> names = new ArrayList<String>();
		// Only rows laid out as children are read, so addresses scrolled off screen are missing.
		// Children with no receiver view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.itemreciever);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/**
	 * Returns the laid-out row whose receiver name equals name, or null when that row is not
	 * shown.
	 */
	View row(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView v = (TextView) list.getChildAt(i).findViewById(R.id.itemreciever);
			if (v != null && v.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The text of a view of the named row, "" while the row is not shown. */
	String rowText(String name, int id) {
		View row = row(name);
		return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
	}

	void fill(String name, String phone, String street) {
		((EditText) book.findViewById(R.id.receiveredit)).setText(name);
		((EditText) book.findViewById(R.id.recphoneedit)).setText(phone);
		((EditText) book.findViewById(R.id.recaddressedit)).setText(street);
	}

	/**
	 * Finds the first address with that realname in the server's list kept under 1, or returns
	 * null when there is none.
	 */
	static JSONObject saved(String name) throws Exception {
		JSONArray list = ShopServer.start().kept(1, "address");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("realname").equals(name)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void addedWithTheRegionWheelEditedMadeDefaultAndDeleted() throws Exception {
		SettlementTest.addresses("李四", "13900000002", "北京路1号", "王五", "13900000003", "南京路2号");
		open(2);
		book.findViewById(R.id.addreceiveraddicon).performClick();
		fill("赵六", "13900000004", "珠江路3号");
		book.findViewById(R.id.pro_c_a).performClick();
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) wheel.getContentView().findViewById(R.id.id_province)).setCurrentItem(1);
		wheel.getContentView().findViewById(R.id.provinceconfirm).performClick();
		assertEquals("广东省广州市越秀区", ((TextView) book.findViewById(R.id.pro_c_a)).getText().toString());
		book.findViewById(R.id.addeditcomplete).performClick();
		AppHost.waitFor("added", () -> names().contains("赵六"));
		// The area saved on the server is the one picked on the wheel.
		assertEquals("越秀区", saved("赵六").getString("area"));

		// The position passed is the child's index plus the first visible position, which is the
		// adapter position. The long press opens the form filled with that row's fields.
		list.getOnItemLongClickListener().onItemLongClick(list, row("王五"), list.indexOfChild(row("王五")) + list.getFirstVisiblePosition(), 0);
		assertEquals("南京路2号", ((EditText) book.findViewById(R.id.recaddressedit)).getText().toString());
		((EditText) book.findViewById(R.id.recaddressedit)).setText("南京路22号");
		book.findViewById(R.id.addeditcomplete).performClick();
		AppHost.waitFor("edited", () -> rowText("王五", R.id.itemadd).endsWith("南京路22号"));

		row("王五").findViewById(R.id.itemdefault).performClick();
		AppHost.waitFor("made default", () -> rowText("王五", R.id.itemdefault).equals("[默认]"));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", saved("王五").getString("is_default"));
		// Making one address default must take the mark off the other.
		assertEquals("[设为默认]", rowText("李四", R.id.itemdefault));

		CartTest.swipeDelete(list, list.indexOfChild(row("赵六")) + list.getFirstVisiblePosition());
		AppHost.waitFor("deleted", () -> !names().contains("赵六"));
		assertEquals(null, saved("赵六"));
	}

	@Test
	public void anAddressWithAnEmptyFieldIsRefused() throws Exception {
		SettlementTest.addresses("李四", "13900000002", "北京路1号");
		open(1);
		book.findViewById(R.id.addreceiveraddicon).performClick();
		fill("赵六", "13900000004", "");
		book.findViewById(R.id.pro_c_a).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.provinceconfirm).performClick();
		book.findViewById(R.id.addeditcomplete).performClick();
		assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShopServer.start().kept(1, "address").length());
	}

	@Test
	public void oneIsChosenForTheOrder() throws Exception {
		SettlementTest.addresses("李四", "13900000002", "北京路1号", "王五", "13900000003", "南京路2号");
		open(2);
		View row = row("王五");
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		book.findViewById(R.id.returnicon).performClick();
		// receiveResult hands the book's result code and intent back to settlement's pending
		// request, as the system would on return.
		shadowOf(settle).receiveResult(intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("王五", SettlementTest.text(settle, R.id.receivername));
		assertEquals("南京路2号", SettlementTest.text(settle, R.id.receiveraddress));
	}

	@Test
	public void moreAreShownAtTheEndOfTheList() throws Exception {
		// Twelve addresses as 36 strings, three per address. The phone reuses the digit i % 10,
		// e.g. i 11 gives 13900000001.
		String[] rows = new String[3 * 12];
		for (int i = 0; i < 12; i++) {
			rows[3 * i] = "收货人" + i;
			rows[3 * i + 1] = "1390000000" + (i % 10);
			rows[3 * i + 2] = "路" + i;
		}
		SettlementTest.addresses(rows);
		// Only a first page of 10 is loaded at first.
		open(10);
		final int shown = list.getAdapter().getCount();
		list.setSelection(shown - 1);
		AppHost.waitFor("end of the list", () -> list.getLastVisiblePosition() == shown - 1);
		// The next page request fails, so the count must stay at shown. The second idle scroll
		// retries and adds the last two.
		ShopServer.start().failNext.put("user_address/list", 500);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor("failed page", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, list.getAdapter().getCount());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor("12 addresses", () -> list.getAdapter().getCount() == shown + 2);

		book.findViewById(R.id.addreceiveraddicon).performClick();
		fill("赵六", "13900000004", "珠江路3号");
		book.findViewById(R.id.pro_c_a).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.provinceconfirm).performClick();
		book.findViewById(R.id.addeditcomplete).performClick();
		// Adding an address reloads from the first page, so the count falls back to shown.
		AppHost.waitFor("the first page again", () -> list.getAdapter().getCount() == shown);
	}

	@Test
	public void deletingTheCheckedAddressUnchoosesIt() throws Exception {
		SettlementTest.addresses("李四", "13900000002", "北京路1号", "王五", "13900000003", "南京路2号", "赵六", "13900000004", "珠江路3号");
		open(3);
		View row = row("赵六");
		// The chosen address is deleted below with its own delete button, after another one is
		// removed by swipe.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		CartTest.swipeDelete(list, list.indexOfChild(row("李四")) + list.getFirstVisiblePosition());
		AppHost.waitFor("李四 deleted", () -> !names().contains("李四"));
		row("赵六").findViewById(R.id.itemdelete).performClick();
		AppHost.waitFor("赵六 deleted", () -> !names().contains("赵六"));
		book.findViewById(R.id.returnicon).performClick();
		// With the chosen address gone, the book returns RESULT_CANCELED and settlement keeps the
		// address it showed.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(book).getResultCode());
		shadowOf(settle).receiveResult(intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("李四", SettlementTest.text(settle, R.id.receivername));
	}

	@Test
	public void aFailedLoadOrAddIsTold() throws Exception {
		SettlementTest.addresses("李四", "13900000002", "北京路1号");
		open(1);
		// 9 is a failure answered by the server and 500 a failed request. Each must hide the
		// loading layout and give its own toast.
		for (int code : new int[] { 9, 500 }) {
			ShopServer.start().failNext.put("user_address/list", code);
			// A new screen is built from the same intent for each code, so that its first load
			// meets the queued failure.
			final ReceiverAddresssActivity failed = Robolectric.buildActivity(ReceiverAddresssActivity.class, intent).setup().get();
			AppHost.waitFor("list failed with " + code, () -> !failed.findViewById(R.id.loadinglayout).isShown());
			assertEquals(code == 500 ? "网络异常" : "测试失败", ShadowToast.getTextOfLatestToast());
		}
		book.findViewById(R.id.addreceiveraddicon).performClick();
		fill("赵六", "13900000004", "珠江路3号");
		book.findViewById(R.id.pro_c_a).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.provinceconfirm).performClick();
		ShopServer.start().failNext.put("user_address/actAdd", 2);
		book.findViewById(R.id.addeditcomplete).performClick();
		AppHost.waitFor("add failed", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed add the input form must stay open, and the server must still hold the
		// single seeded address.
		assertEquals(View.VISIBLE, book.findViewById(R.id.newaddinput).getVisibility());
		assertEquals(1, ShopServer.start().kept(1, "address").length());
	}
}
