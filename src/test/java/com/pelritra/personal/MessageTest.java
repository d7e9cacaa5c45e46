/*
 * Tests the message screen and the unread badge on the personal centre. message() seeds one
 * message for a user on the stub server, and unread() reads the unread count the app writes to
 * shared preferences. The tests cover listing, opening a linked message, swipe-deleting, failed
 * list requests, and the badge count coming both from the monitor service and from a fresh start.
 */
package com.pelritra.personal;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.account.OwnUser;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.MessageActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.service.MessageMoniterService;
import com.pelritra.tea.R;
import com.pelritra.util.MessageDBManager;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	private static JSONObject message(int uid, String time, String content, int status, String url) throws Exception {
		// ShopServer.start() is called again in each helper and test step, and state seeded
		// earlier is expected to still be there later, as the check after the delete relies on.
		ShopServer s = ShopServer.start();
		JSONObject m = new JSONObject().put("id", s.newId()).put("send_time", time).put("content", content)
				.put("status", status).put("url", url);
		s.kept(uid, "msg").put(m);
		return m;
	}

	private static int unread() {
		// Returns -1 when the app has written no count yet, which keeps it distinct from a real
		// count of zero.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MESSAGE_INFO", 0).getInt("newMessages", -1);
	}

	@Test
	public void messagesAreListedOpenedAndDeleted() throws Exception {
		int uid = OwnUser.logIn().getInt("uid");
		// Of the two seeded messages, the one with status 2 is expected not to be listed. Only the
		// status-1 message shows, and the unread count is 1.
		message(uid, "2026-12-08 08:00:00", "您的订单已发货", 2, "");
		String url = "http://127.0.0.1:18890/help.html";
		JSONObject news = message(uid, "2026-12-10 09:30:00", "冬季新茶上市", 1, url);
		MessageActivity messages = new Centre().open(R.id.messageicon, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.messagelistview);
		AppHost.waitFor("the newest message", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The time column keeps only the date part of send_time and drops the clock time.
		assertEquals("2026-12-10", ((TextView) row.findViewById(R.id.messagetime)).getText().toString());
		assertEquals("冬季新茶上市", ((TextView) row.findViewById(R.id.messagecontent)).getText().toString());
		assertEquals(1, unread());

		// Tapping a message that has a url starts RedirectActivity with that url. It also drops
		// the unread count from 1 to 0 and stores the message locally under the server's id.
		list.performItemClick(row, 0, 0);
		Intent link = shadowOf(messages).getNextStartedActivity();
		assertEquals(RedirectActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(url, link.getStringExtra("url"));
		assertEquals(0, unread());
		assertEquals(news.getString("id"), new MessageDBManager(messages).query().get(0).getId());

		// Same swipe-delete gesture as in the favourites test: the first item of the row's last
		// child.
		ViewGroup swiped = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) swiped.getChildAt(swiped.getChildCount() - 1)).getChildAt(0).performClick();
		AppHost.waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row is gone from the list and from the local message table.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new MessageDBManager(messages).query().size());
		// The server still holds the other seeded message, so the delete removed exactly the
		// tapped one.
		JSONArray kept = ShopServer.start().kept(uid, "msg");
		assertEquals(1, kept.length());
		assertEquals("您的订单已发货", kept.getJSONObject(0).getString("content"));
	}

	@Test
	public void aFailedListIsToldAndTheLoadingHeaderGoes() throws Exception {
		OwnUser.logIn();
		// A 500 shows the network toast and must also hide the loading header, so the screen does
		// not keep looking busy.
		ShopServer.start().failNext.put("msg/list", 500);
		MessageActivity messages = new Centre().open(R.id.messageicon, MessageActivity.class);
		View header = messages.findViewById(R.id.loading_head_view);
		AppHost.waitFor("the failure told", () -> "无法连接到网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, header.getVisibility());

		// Any refusal code, here -99, shows the refusal toast instead.
		ShopServer.start().failNext.put("msg/list", -99);
		new Centre().open(R.id.messageicon, MessageActivity.class);
		AppHost.waitFor("the refusal told", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unreadCountReachesTheBadgeAtStartAndFromTheMonitor() throws Exception {
		// make() creates the account without logging in, so the centre opens logged out and the
		// badge stays hidden even though two unread messages exist.
		JSONObject user = OwnUser.make();
		int uid = user.getInt("uid");
		message(uid, "2026-12-10 09:30:00", "冬季新茶上市", 1, "");
		message(uid, "2026-12-11 09:30:00", "积分到账", 1, "");
		Centre centre = new Centre();
		// Opening MainActivity starts MessageMoniterService. Robolectric only records the start,
		// so the test creates the service itself with the recorded intent.
		Intent monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageMoniterService.class.getName(), monitor.getComponent().getClassName());
		Robolectric.buildService(MessageMoniterService.class, monitor).create();
		TextView badge = (TextView) centre.main.findViewById(R.id.messagenum_text);
		assertTrue(badge.getVisibility() != View.VISIBLE);

		LoginActivity login = centre.open(R.id.username, LoginActivity.class);
		((EditText) login.findViewById(R.id.useraccountedit)).setText(user.getString("phone"));
		((EditText) login.findViewById(R.id.userpasswordedit)).setText("123456");
		login.findViewById(R.id.loginbutton).performClick();
		// After the login, the monitor's count of two reaches the badge of the centre that is
		// already open.
		AppHost.waitFor("the monitor's count", () -> badge.isShown() && "2".equals(badge.getText().toString()));

		message(uid, "2026-12-12 09:30:00", "新品试饮", 1, "");
		// A third message and a fresh MainActivity: the badge shows 3 on start-up without the
		// monitor being created again.
		TextView again = (TextView) new Centre().main.findViewById(R.id.messagenum_text);
		AppHost.waitFor("the count at start", () -> again.isShown() && "3".equals(again.getText().toString()));
	}
}
