/*
 * Drives the settlement screen under Robolectric, from the cart's settle button to the cash or
 * online order it creates. setUp seeds a two-row cart worth 50 and two addresses in ShopServer's
 * kept data. openSettlement opens the cart through CartTest and presses settle, keeping the cart
 * and the settlement intent in static fields. Tests can then return results to the cart or rebuild
 * settlement from the same intent. Tests read the created order back through order() and check the
 * remark limit, failure toasts, the shipping choice and the screens that follow; PayTest reuses
 * these helpers.
 */
package com.pelritra.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.CashPayActivity;
import com.pelritra.activity.MyIndentActivity;
import com.pelritra.activity.PayActivity;
import com.pelritra.activity.SettlementActivity;
import com.pelritra.activity.ShippingTypeActivity;
import com.pelritra.activity.ShoppingCarListActivity;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn();
		CartTest.cart("1", "10.00", "1", "3", "20.00", "2");
		// Two addresses: the first is the default, and its receiver is the one the settlement
		// screen shows.
		addresses("李四", "13900000002", "北京路1号", "王五", "13900000003", "南京路2号");
	}

	/** The addresses of uid 1: name, phone, street, ...; the first is the default. */
	static void addresses(String... rows) throws Exception {
		JSONArray list = ShopServer.start().kept(1, "address");
		while (list.length() > 0) {
			list.remove(0);
		}
		for (int i = 0; i < rows.length; i += 3) {
			// Ids follow the triple's start index, so two addresses get ids a0 and a3. Region
			// fields are the same for every row, and only i == 0 is marked default.
			list.put(new JSONObject().put("id", "a" + i).put("realname", rows[i]).put("phone", rows[i + 1])
					.put("address", rows[i + 2]).put("province", "浙江省").put("city", "杭州市").put("area", "西湖区")
					.put("province_id", 0).put("city_id", 0).put("area_id", 0).put("is_default", i == 0 ? "1" : "0"));
		}
	}

	/**
	 * Written by openSettlement. Tests use cart to receive settlement's result and settleIntent to
	 * rebuild the settlement screen.
	 */
	static ShoppingCarListActivity cart;
	static Intent settleIntent;

	/** Settlement of the whole cart, as the cart's settle button opens it, with its preview loaded. */
	static SettlementActivity openSettlement() throws Exception {
		cart = CartTest.openCart();
		final ListView list = (ListView) cart.findViewById(R.id.shoppingcarlistview);
		// Both rows must be loaded before settle is pressed. With both ticked, settlement covers
		// the whole cart.
		AppHost.waitFor("cart rows", () -> list.getChildCount() == 2);
		cart.findViewById(R.id.countbutton).performClick();
		settleIntent = shadowOf(cart).getNextStartedActivity();
		final SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class, settleIntent).setup().get();
		// The preview total matches the cart: 10.00 × 1 + 20.00 × 2 = 50.
		AppHost.waitFor("preview", () -> text(settle, R.id.totalprice).equals("¥50.0"));
		return settle;
	}

	/** The next screen the activity starts, once it starts one. */
	static Intent next(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition stores each poll's result. The wait ends on the
		// first non-null intent.
		AppHost.waitFor("next screen of " + a, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search through the kept orders. Gives null when no order has the id, and callers then
	 * fail with a NullPointerException.
	 */
	static JSONObject order(String id) throws Exception {
		JSONArray orders = ShopServer.start().kept(1, "orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("id").equals(id)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void cashOrderShowsTheOrderThenMyOrders() throws Exception {
		SettlementActivity settle = openSettlement();
		assertEquals("李四", text(settle, R.id.receivername));
		assertEquals(2, ((ListView) settle.findViewById(R.id.settlegoodslist)).getCount());
		EditText remark = (EditText) settle.findViewById(R.id.add_content);
		// new char[60] holds sixty '\0' characters, so replace turns it into sixty copies of one
		// character.
		String sixty = new String(new char[60]).replace('\0', '茶');
		remark.setText(sixty);
		remark.setSelection(60);
		// Appending a 61st character is refused: the text stays at sixty characters and the cursor
		// stays at 60.
		remark.getText().append("好");
		assertEquals(sixty, remark.getText().toString());
		assertEquals(60, remark.getSelectionStart());
		remark.setText("周末送货");
		// The counter shows the remark's length against the 60-character limit, here four
		// characters.
		assertEquals("4/60", text(settle, R.id.edittextnum));
		((RadioButton) settle.findViewById(R.id.payonreceived)).setChecked(true);
		settle.findViewById(R.id.confirmbutton).performClick();
		Intent paid = next(settle);
		assertEquals(CashPayActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject order = order(paid.getStringExtra("orderId"));
		// A cash order is stored with order_status "6" and the typed remark, and the server's cart
		// is emptied.
		assertEquals("6", order.getString("order_status"));
		assertEquals("周末送货", order.getString("remark"));
		assertEquals(0, ShopServer.start().kept(1, "cart").length());
		// Handing settlement's result code to the cart makes the cart finish.
		shadowOf(cart).receiveResult(settleIntent, shadowOf(settle).getResultCode(), null);
		assertTrue(cart.isFinishing());

		// Each code primes failNext for the order-info load before a new cash screen is built from
		// the same intent, and both codes must end on the failure layout.
		for (int code : new int[] { 4, 500 }) {
			ShopServer.start().failNext.put("order/getOrderInfo", code);
			final CashPayActivity failed = Robolectric.buildActivity(CashPayActivity.class, paid).setup().get();
			AppHost.waitFor("no spinner", () -> !failed.findViewById(R.id.loadinglayout).isShown());
			assertTrue(failed.findViewById(R.id.loadingfailedlayout).isShown());
		}
		assertEquals("测试失败", ShadowToast.getTextOfLatestToast());
		final CashPayActivity cash = Robolectric.buildActivity(CashPayActivity.class, paid).setup().get();
		// The cash screen, loaded without failure, shows the same 50 with two decimals and the two
		// goods rows.
		AppHost.waitFor("order", () -> text(cash, R.id.totoalpricetext).equals("应付款总额:¥50.00"));
		assertEquals(2, ((ListView) cash.findViewById(R.id.paygoodslist)).getCount());
		cash.findViewById(R.id.retrunicon).performClick();
		assertEquals(MyIndentActivity.class.getName(), next(cash).getComponent().getClassName());
	}

	@Test
	public void onlineOrderGoesToPayment() throws Exception {
		SettlementActivity settle = openSettlement();
		// Online payment is the default choice, so this order goes to the pay screen with
		// order_status "1", pay_status "0" and total_price "50.00".
		assertEquals(R.id.payonline, ((RadioGroup) settle.findViewById(R.id.pay_type_group)).getCheckedRadioButtonId());
		settle.findViewById(R.id.confirmbutton).performClick();
		Intent pay = next(settle);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = order(pay.getStringExtra("orderId"));
		assertEquals("1", order.getString("order_status"));
		assertEquals("0", order.getString("pay_status"));
		assertEquals("50.00", order.getString("total_price"));
	}

	@Test
	public void aFailedPreviewOrOrderIsToldAndTheScreenStays() throws Exception {
		openSettlement();
		// Each code fails the preview of a newly built settlement screen. Code 500 must give the
		// network toast, while codes 2 and 3 give the server's message.
		for (int code : new int[] { 2, 3, 500 }) {
			ShopServer.start().failNext.put("shop_cart/checkout", code);
			final SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class, settleIntent).setup().get();
			AppHost.waitFor("preview failed with " + code, () -> !settle.findViewById(R.id.loadinglayout).isShown());
			assertEquals(code == 500 ? "网络异常" : "测试失败", ShadowToast.getTextOfLatestToast());
		}
		// A separate settlement screen is used for the order failures. Code 2 places an online
		// order and codes 3 and 500 a cash order, so both kinds meet a failure.
		final SettlementActivity settle = openSettlement();
		for (int code : new int[] { 2, 3, 500 }) {
			((RadioButton) settle.findViewById(code == 2 ? R.id.payonline : R.id.payonreceived)).setChecked(true);
			ShopServer.start().failNext.put("shop_cart/actCheckout", code);
			settle.findViewById(R.id.confirmbutton).performClick();
			AppHost.waitFor("order failed with " + code, () -> !settle.findViewById(R.id.loadinglayout).isShown());
			assertEquals(code == 500 ? "网络异常" : "测试失败", ShadowToast.getTextOfLatestToast());
		}
		// No failed order starts a screen, and the server's cart keeps both rows.
		assertEquals(null, shadowOf(settle).getNextStartedActivity());
		assertEquals(2, ShopServer.start().kept(1, "cart").length());
	}

	@Test
	public void shippingTypesNotLoadedLeaveTheOrdersOwn() throws Exception {
		SettlementActivity settle = openSettlement();
		settle.findViewById(R.id.shipping_type_text).performClick();
		// The intent is taken before the seed is changed, and the list is emptied only for the
		// shipping screen built below. The finally block restores the seeded list.
		Intent intent = shadowOf(settle).getNextStartedActivity();
		JSONArray types = ShopServer.start().seed.getJSONArray("shipping_types");
		ShopServer.start().seed.put("shipping_types", new JSONArray());
		try {
			ShippingTypeActivity shipping = Robolectric.buildActivity(ShippingTypeActivity.class, intent).setup().get();
			final long replied = System.currentTimeMillis() + 2000;
			// Nothing on screen changes when the empty list arrives, so the test waits a fixed two
			// seconds of wall-clock time instead.
			AppHost.waitFor("the empty list", () -> System.currentTimeMillis() > replied);
			shipping.findViewById(R.id.retrunicon).performClick();
			assertTrue(shipping.isFinishing());
			// Leaving without a choice returns RESULT_CANCELED, and settlement keeps the shipping
			// label it already had.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(shipping).getResultCode());
			shadowOf(settle).receiveResult(intent, shadowOf(shipping).getResultCode(), shadowOf(shipping).getResultIntent());
		} finally {
			ShopServer.start().seed.put("shipping_types", types);
		}
		assertEquals("快递配送", text(settle, R.id.shipping_type_text));
	}

	@Test
	public void shippingTypeIsChosen() throws Exception {
		SettlementActivity settle = openSettlement();
		assertEquals("快递配送", text(settle, R.id.shipping_type_text));
		settle.findViewById(R.id.shipping_type_text).performClick();
		Intent intent = shadowOf(settle).getNextStartedActivity();
		final ShippingTypeActivity shipping = Robolectric.buildActivity(ShippingTypeActivity.class, intent).setup().get();
		final RadioGroup types = (RadioGroup) shipping.findViewById(R.id.shippingchooseradio);
		// Four shipping types are loaded. Choosing child 2 sets the label that settlement shows,
		// and the cash order is stored with shipping_type "2".
		AppHost.waitFor("shipping types", () -> types.getChildCount() == 4);
		((RadioButton) types.getChildAt(2)).setChecked(true);
		shipping.findViewById(R.id.retrunicon).performClick();
		shadowOf(settle).receiveResult(intent, shadowOf(shipping).getResultCode(), shadowOf(shipping).getResultIntent());
		assertEquals("门店自提", text(settle, R.id.shipping_type_text));
		((RadioButton) settle.findViewById(R.id.payonreceived)).setChecked(true);
		settle.findViewById(R.id.confirmbutton).performClick();
		assertEquals("2", order(next(settle).getStringExtra("orderId")).getString("shipping_type"));
	}
}
