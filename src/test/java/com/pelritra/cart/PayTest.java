/*
 * Drives the payment screen of a new online order under Robolectric, using ShopServer's kept
 * orders to see what payment left behind. setUp seeds a two-row cart worth 50 and one address
 * through the helpers of CartTest and SettlementTest. openPay goes through settlement, confirms,
 * and builds PayActivity from the intent settlement starts. It keeps the screen, the intent and
 * the order id in per-test fields for the tests to use. tearDown clears WXAPIFactory's paid flag,
 * so no test's WeChat answer carries into the next.
 */
package com.pelritra.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.BanKChooseActivity;
import com.pelritra.activity.MyIndentActivity;
import com.pelritra.activity.PayActivity;
import com.pelritra.activity.SettlementActivity;
import com.pelritra.tea.R;
import com.pelritra.tea.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	PayActivity pay;
	Intent payIntent;
	String orderId;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn();
		// 10.00 × 1 + 20.00 × 2 = 50, the amount openPay waits to see on the pay button.
		CartTest.cart("1", "10.00", "1", "3", "20.00", "2");
		SettlementTest.addresses("李四", "13900000002", "北京路1号");
	}

	@After
	public void tearDown() {
		// Resets the flag that wechatPayResultIsAskedOfTheServer sets to true.
		WXAPIFactory.setPaidForTest(false);
	}

	/** Payment of a new online order, as settlement opens it, with the order loaded. */
	void openPay() throws Exception {
		SettlementActivity settle = SettlementTest.openSettlement();
		settle.findViewById(R.id.confirmbutton).performClick();
		payIntent = SettlementTest.next(settle);
		// The id that the pay screen's order number and the server's kept order are later matched
		// against.
		orderId = payIntent.getStringExtra("orderId");
		pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		AppHost.waitFor("order", () -> SettlementTest.text(pay, R.id.paybutton).equals("支付:¥50.00"));
	}

	/** Taps pay until the pay service's screen starts (the pay data comes from the server first). */
	Intent payService() throws Exception {
		// A one-element array lets the lambda hand the intent back, since a lambda can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		// Each poll first looks for a started activity and taps pay only when there is none. Taps
		// repeat until the pay data has arrived, and the first started intent is returned.
		AppHost.waitFor("pay service", () -> {
			next[0] = shadowOf(pay).getNextStartedActivity();
			if (next[0] == null) {
				pay.findViewById(R.id.paybutton).performClick();
			}
			return next[0] != null;
		});
		return next[0];
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" when there is no dialog or no message view, so callers can compare the result
		// inside a waitFor loop without checking for null.
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.dialogmessage);
		return message == null ? "" : message.getText().toString();
	}

	@Test
	public void offeredMethodsOnlyAndAlipayAnswersUnpaid() throws Exception {
		JSONArray types = ShopServer.start().seed.getJSONArray("pay_types");
		// The seeded pay type at index 2 is removed so bank payment is hidden. The finally block
		// puts it back by appending it, not by reinserting it at index 2.
		Object bank = types.remove(2);
		try {
			openPay();
			AppHost.waitFor("bank pay hidden", () -> pay.findViewById(R.id.bank_pay).getVisibility() == View.GONE);
		} finally {
			types.put(bank);
		}
		assertEquals(orderId, SettlementTest.text(pay, R.id.indentnumber));
		// Two goods rows, one for each seeded cart row.
		assertEquals(2, ((ListView) pay.findViewById(R.id.paygoodslist)).getCount());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.paybao_pay).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.wechat_pay).getVisibility());
		((RadioButton) pay.findViewById(R.id.paybao_pay)).setChecked(true);
		// Taps pay until the cancel toast appears. The order's pay_status then stays "0".
		AppHost.waitFor("alipay's answer", () -> {
			if ("支付已取消".equals(ShadowToast.getTextOfLatestToast())) {
				return true;
			}
			pay.findViewById(R.id.paybutton).performClick();
			return false;
		});
		assertEquals("0", SettlementTest.order(orderId).getString("pay_status"));
	}

	@Test
	public void aFailedOrderLoadIsTold() throws Exception {
		openPay();
		// Both codes must take the loading layout away, but only 500 is required to show the
		// failure layout.
		for (int code : new int[] { 2, 500 }) {
			ShopServer.start().failNext.put("order/getOrderInfo", code);
			final PayActivity failed = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
			AppHost.waitFor("order failed with " + code, () -> !failed.findViewById(R.id.loadinglayout).isShown());
			assertTrue("an unreadable reply shows the failure", code != 500 || failed.findViewById(R.id.loadingfailedlayout).isShown());
		}
	}

	@Test
	public void bankIsChosenButNotOpen() throws Exception {
		openPay();
		pay.findViewById(R.id.bankchooseicon).performClick();
		Intent intent = shadowOf(pay).getNextStartedActivity();
		BanKChooseActivity banks = Robolectric.buildActivity(BanKChooseActivity.class, intent).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.banklist);
		// Picking list item 2 chooses the bank whose name the pay screen then shows. The chooser's
		// result and data are handed to the pay screen by hand.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(pay).receiveResult(intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals(banks.getString(R.string.ABC), SettlementTest.text(pay, R.id.bankchooseicon));
		assertTrue(((RadioButton) pay.findViewById(R.id.bank_pay)).isChecked());
		pay.findViewById(R.id.paybutton).performClick();
		// Bank payment with a chosen bank shows this toast and goes no further.
		assertEquals("未开通", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatPayIsCancelled() throws Exception {
		openPay();
		((RadioButton) pay.findViewById(R.id.wechat_pay)).setChecked(true);
		// With the paid flag false, the entry screen built from the pay service's intent reports a
		// cancelled payment in a dialog. Confirming the dialog finishes it, and the order stays
		// unpaid.
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, payService()).setup().get();
		assertEquals("支付已取消！", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		assertTrue(result.isFinishing());
		assertEquals("0", SettlementTest.order(orderId).getString("pay_status"));
	}

	@Test
	public void wechatPayResultIsAskedOfTheServer() throws Exception {
		openPay();
		((RadioButton) pay.findViewById(R.id.wechat_pay)).setChecked(true);
		// Set before tapping pay, so the intent payService returns carries a paid answer.
		WXAPIFactory.setPaidForTest(true);
		Intent answer = payService();
		// WeChat's notice of the payment reaches the shop's server
		SettlementTest.order(orderId).put("pay_status", "1").put("pay_id", "3");
		// The server's order already reads as paid when the entry screen is built, so the success
		// dialog follows from the server's state.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		AppHost.waitFor("paid", () -> dialogText().equals("支付成功！"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogpositive).performClick();
		// Confirming the success dialog sends the pay screen on to the orders list.
		assertEquals(MyIndentActivity.class.getName(), SettlementTest.next(pay).getComponent().getClassName());
	}
}
