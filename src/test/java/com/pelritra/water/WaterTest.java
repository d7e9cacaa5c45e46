/*
 * Drives the water-delivery screens under Robolectric against a stub shop server, reading its seed
 * fixtures and the rows it keeps to check what the app saved or deleted. Tests log in where
 * needed, open each screen by building its activity from the intent the previous screen started,
 * and hand results back with receiveResult, because Robolectric only records started activities
 * and never runs them. Server failures are injected per endpoint through failNext, and anything
 * that arrives later is polled for with AppHost.waitFor.
 */
package com.pelritra.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.AppHost;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.MyWaterIndentActivity;
import com.pelritra.activity.WaterCardEditActivity;
import com.pelritra.activity.WaterShopArroundActivity;
import com.pelritra.activity.WaterShopDetailActivity;
import com.pelritra.tea.R;
import com.pelritra.util.WaterCardDBHelper;

import stubserver.ShopServer;

/** Water delivery: nearby shops, water cards, calls and their log, shop detail, my water. */
@RunWith(RobolectricTestRunner.class)
public class WaterTest {

	/**
	 * The stub server of the current test: seed holds the fixture shops, and kept(1, kind) the
	 * rows of a kind that the app reads and writes.
	 */
	private ShopServer server;
	/**
	 * Set by openWater or by a test, so the intents the home page starts can be read from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		server = ShopServer.start();
	}

	/** The water screen from the home page's shortcut, its shop list loaded. */
	private WaterShopArroundActivity openWater() throws Exception {
		// setup() runs create, start and resume, so the home page is laid out before its shortcut
		// is looked for.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("home shortcuts", () -> main.findViewById(R.id.sendwaterentance) != null);
		main.findViewById(R.id.sendwaterentance).performClick();
		// The intent is only recorded; building the next screen from it passes its extras on.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WaterShopArroundActivity.class.getName(), intent.getComponent().getClassName());
		WaterShopArroundActivity water = Robolectric.buildActivity(WaterShopArroundActivity.class, intent)
				.setup().get();
		// More than one item because getCount includes the list header, as the count minus one
		// below shows, so at least one shop must have arrived.
		AppHost.waitFor("nearby shops", () -> shops(water).getCount() > 1);
		return water;
	}

	private static ListView shops(Activity a) {
		return (ListView) a.findViewById(R.id.waterarroundlistview);
	}

	/** The shown row of a list whose text view holds the text, or null. */
	private static View row(ListView list, int id, String text) {
		// Only rows currently laid out are searched, so a row scrolled out of view counts as
		// absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The row at a list position, scrolled into view. */
	private static View shown(ListView list, int position) throws Exception {
		// The scroll takes effect on a later layout, so the wait polls until the row has a view;
		// its child index is the position minus the first visible position, e.g. position 5 with 3
		// first visible is child 2.
		list.setSelection(position);
		AppHost.waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(ListView list, int position) throws Exception {
		return ((TextView) shown(list, position).findViewById(R.id.itemtitle)).getText().toString();
	}

	/**
	 * Finds a shop by id in the seed's water_shops fixture, or null.
	 */
	private JSONObject shop(String id) throws Exception {
		JSONArray shops = server.seed.getJSONArray("water_shops");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getJSONObject(i).getString("id").equals(id)) {
				return shops.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * First kept row of a kind whose key has the given value, or null; a row lacking the key never
	 * matches a non-empty value.
	 */
	private JSONObject kept(String kind, String key, String value) throws Exception {
		JSONArray rows = server.kept(1, kind);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Fills all four editor fields, then taps save; passing an empty string leaves a field blank,
	 * as the required-field check below uses.
	 */
	private static void save(Activity editor, String name, String phone, String number, String tag) {
		((EditText) editor.findViewById(R.id.shopname_edit)).setText(name);
		((EditText) editor.findViewById(R.id.shopphone_edit)).setText(phone);
		((EditText) editor.findViewById(R.id.cardnumber_edit)).setText(number);
		((EditText) editor.findViewById(R.id.shoptag_edit)).setText(tag);
		editor.findViewById(R.id.cardinfo_save_button).performClick();
	}

	@Test
	public void nearbyShopsListTheCommonShopFirstWithItsCallButton() throws Exception {
		// Logged in before opening, so the list can put the user's common shop first.
		AppHost.logIn();
		// The first water_common row names the common shop; its seed entry gives the name and
		// phone expected.
		JSONObject common = shop(server.kept(1, "water_common").getJSONObject(0).getString("water_shop_id"));
		WaterShopArroundActivity water = openWater();
		ListView list = shops(water);
		// Position 1 is the first shop, as position 0 is the header.
		AppHost.waitFor("common shop first", () -> title(list, 1).equals(common.getString("shop_name")));
		// shops within 5 km of 杭州 30.259/120.130: the seed has three, and one in 萧山 further away
		assertEquals(3, list.getCount() - 1);
		// The shop count shown excludes the header.
		assertEquals("3", ((TextView) water.findViewById(R.id.shopnumbers)).getText().toString());
		// Only the common shop's row shows a call button.
		assertEquals(View.GONE, shown(list, 2).findViewById(R.id.water_call_now).getVisibility());
		View call = shown(list, 1).findViewById(R.id.water_call_now);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// The call is started for a result, so it is read with getNextStartedActivityForResult.
		IntentForResult dial = shadowOf(water).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, dial.intent.getAction());
		assertEquals("tel:" + common.getString("phone"), dial.intent.getDataString());
		// the common shop's row used again for another shop shows no call button
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Positions in the wrapped adapter are list positions minus the one header, so 0 is the
		// common shop and 1 the next shop; passing the view of 0 as convertView for 1 checks that
		// a reused row has its button hidden again.
		View again = a.getView(1, a.getView(0, null, list), list);
		assertEquals(View.GONE, again.findViewById(R.id.water_call_now).getVisibility());
	}

	@Test
	public void nearbyShopsThatFailToLoadSaySoAndStopTheSpinner() throws Exception {
		// a failure code that the screen also uses for a location failure
		server.failNext.put("water_shop/nearList", 2);
		// Built straight away without an intent or login; setup alone triggers the nearby request.
		Robolectric.buildActivity(WaterShopArroundActivity.class).setup();
		AppHost.waitFor("the failure", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the loading dialog must be closed too.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A 500 takes the network-error path instead of the server's failure message.
		server.failNext.put("water_shop/nearList", 500);
		Robolectric.buildActivity(WaterShopArroundActivity.class).setup();
		// The entry leaves failNext once the server has used it, so this also proves the request
		// was made before the spinner is checked.
		AppHost.waitFor("the spinner gone", () -> !server.failNext.containsKey("water_shop/nearList")
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常，请检查", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCardTableIsMadeAgainOnUpgrade() {
		WaterCardDBHelper helper = new WaterCardDBHelper(RuntimeEnvironment.getApplication());
		// Opening the database for writing creates the WaterCardInfo table, so the insert has
		// somewhere to go.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO WaterCardInfo (uid, name) VALUES ('1', '龙井山泉水店')");
		// Called directly on the open database rather than through a version change; the SELECT
		// still succeeding shows the table exists again, and the zero count that it is empty.
		helper.onUpgrade(db, 1, 2);
		Cursor c = db.rawQuery("SELECT * FROM WaterCardInfo", null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void addingACardLogsInFirstAndShowsTheNewCard() throws Exception {
		WaterShopArroundActivity water = openWater();
		// Not logged in yet, so adding a card opens the login screen first.
		water.findViewById(R.id.add_watercard).performClick();
		IntentForResult login = shadowOf(water).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Logging in before handing back the login result lets the screen go on to the editor; the
		// result code 4 is what it is sent here.
		AppHost.logIn();
		shadowOf(water).receiveResult(login.intent, 4, null);
		IntentForResult edit = shadowOf(water).getNextStartedActivityForResult();
		assertEquals(WaterCardEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		WaterCardEditActivity editor = Robolectric.buildActivity(WaterCardEditActivity.class, edit.intent)
				.setup().get();
		// Counted before saving so exactly one new card can be asserted.
		int cards = server.kept(1, "water_card").length();
		// the card number is required
		save(editor, "黄龙饮用水", "0571-87651003", "", "公司");
		assertEquals("请先写完整必填信息", ShadowToast.getTextOfLatestToast());
		// A missing required field keeps the editor open.
		assertFalse(editor.isFinishing());
		save(editor, "黄龙饮用水", "0571-87651003", "HL0042", "公司");
		// The editor finishing means the server accepted the save.
		AppHost.waitFor("card saved", editor::isFinishing);
		assertEquals(cards + 1, server.kept(1, "water_card").length());
		// Handing the editor's result code back makes the card list show the new card.
		shadowOf(water).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
		ListView cardList = (ListView) water.findViewById(R.id.watercard_listview);
		AppHost.waitFor("new card shown", () -> row(cardList, R.id.cardnumber_item, "HL0042") != null);
		// The tag is shown in parentheses.
		assertEquals("(公司)", ((TextView) row(cardList, R.id.cardnumber_item, "HL0042")
				.findViewById(R.id.cardtag_item)).getText().toString());
	}

	@Test
	public void cardsAreEditedAndDeletedWithALongPress() throws Exception {
		AppHost.logIn();
		// A fresh id makes the card number LJ<id> unique, so row lookups find only this card.
		String id = "" + server.newId();
		// Added to the kept rows before the screen opens, so the first load of the card list
		// includes it.
		server.kept(1, "water_card").put(new JSONObject().put("id", id).put("shop_name", "龙井山泉水店")
				.put("phone", "13900000002").put("card_code", "LJ" + id).put("tag", ""));
		WaterShopArroundActivity water = openWater();
		ListView cardList = (ListView) water.findViewById(R.id.watercard_listview);
		AppHost.waitFor("card shown", () -> row(cardList, R.id.cardnumber_item, "LJ" + id) != null);
		row(cardList, R.id.cardnumber_item, "LJ" + id).findViewById(R.id.cardEdit).performClick();
		IntentForResult edit = shadowOf(water).getNextStartedActivityForResult();
		WaterCardEditActivity editor = Robolectric.buildActivity(WaterCardEditActivity.class, edit.intent)
				.setup().get();
		// The editor opens filled with the tapped card's data.
		assertEquals("LJ" + id, ((EditText) editor.findViewById(R.id.cardnumber_edit)).getText().toString());
		save(editor, "龙井山泉水店", "13900000002", "LJ" + id, "家");
		AppHost.waitFor("card saved", editor::isFinishing);
		shadowOf(water).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
		AppHost.waitFor("tag shown", () -> ((TextView) row(cardList, R.id.cardnumber_item, "LJ" + id)
				.findViewById(R.id.cardtag_item)).getText().toString().equals("(家)"));

		// A long press asks before deleting; the dialog's positive button confirms.
		row(cardList, R.id.cardnumber_item, "LJ" + id).performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.getWindow().findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("card gone", () -> row(cardList, R.id.cardnumber_item, "LJ" + id) == null);
		// The server no longer keeps the card, so the row was removed there and not only on
		// screen.
		assertEquals(null, kept("water_card", "id", id));
	}

	@Test
	public void aCallOfMoreThan25SecondsIsLogged() throws Exception {
		AppHost.logIn();
		WaterShopArroundActivity water = openWater();
		ListView cardList = (ListView) water.findViewById(R.id.watercard_listview);
		// Needs at least one kept card for the logged-in user.
		AppHost.waitFor("cards shown", () -> cardList.getChildCount() > 0);
		View card = cardList.getChildAt(0);
		String phone = ((TextView) card.findViewById(R.id.shopphone_item)).getText().toString();
		String shopName = ((TextView) card.findViewById(R.id.shopname_item)).getText().toString();
		// Counted before the call so one new log row can be asserted.
		int logged = server.kept(1, "water_call_log").length();
		card.findViewById(R.id.card_call_item).performClick();
		IntentForResult dial = shadowOf(water).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CALL, dial.intent.getAction());
		assertEquals("tel:" + phone, dial.intent.getDataString());
		// the phone places the call, then comes back to the app when it ends
		Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, phone);
		RuntimeEnvironment.getApplication().sendBroadcast(outgoing);
		// Runs the queued broadcast handling on the main looper before time starts counting.
		ShadowLooper.idleMainLooper();
		// Real time past 25 seconds (25.1 s) so the call is long enough to be logged; this test
		// therefore takes over 25 seconds.
		Thread.sleep(25100);
		// The return from the dialer is handed back as RESULT_CANCELED.
		shadowOf(water).receiveResult(dial.intent, Activity.RESULT_CANCELED, null);
		AppHost.waitFor("call logged", () -> "已记录叫水".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray log = server.kept(1, "water_call_log");
		assertEquals(logged + 1, log.length());
		JSONObject last = log.getJSONObject(log.length() - 1);
		// The new log row has type "0" and names the shop of the card that was called.
		assertEquals("0", last.getString("type"));
		assertEquals(shopName, last.getString("water_shop_name"));
	}

	@Test
	public void shopDetailFavouritesSetsCommonAfterConfirmingAndCalls() throws Exception {
		AppHost.logIn();
		WaterShopArroundActivity water = openWater();
		ListView list = shops(water);
		String common = server.kept(1, "water_common").getJSONObject(0).getString("water_shop_id");
		// Waiting for the common shop at position 1 makes sure the list is fully loaded before
		// positions are read.
		AppHost.waitFor("common shop first", () -> title(list, 1).equals(shop(common).getString("shop_name")));
		// a shop that is neither the common shop nor a favourite
		int position = 2;
		// Starts at 2, the first row after the common shop, and skips shops already favourited; a
		// row past the end makes title time out.
		while (kept("water_favorite", "water_shop_name", title(list, position)) != null) {
			position++;
		}
		String name = title(list, position);
		list.performItemClick(shown(list, position), position, 0);
		IntentForResult open = shadowOf(water).getNextStartedActivityForResult();

		// details that fail to load neither set the shop common nor let it be collected
		server.failNext.put("water_shop/detail", 2);
		// The first detail page loads with the injected failure; the second below, from the same
		// intent, loads normally.
		WaterShopDetailActivity failed = Robolectric.buildActivity(WaterShopDetailActivity.class, open.intent)
				.setup().get();
		AppHost.waitFor("the failure", () -> "数据加载错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed load must leave the stored common shop id unchanged.
		assertEquals(common, failed.getSharedPreferences("DEFAULT_PHONE_CONFIG", Context.MODE_PRIVATE)
				.getString("shop_id", ""));
		List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception from another thread while favouriting on the failed page is collected here
		// instead of ending the run; none may occur.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			failed.findViewById(R.id.collectlayout).performClick();
			// Gives such a thread time to run before the handler is put back.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals(0, died.size());

		// A second page from the same intent loads the shop's detail normally.
		WaterShopDetailActivity detail = Robolectric.buildActivity(WaterShopDetailActivity.class, open.intent)
				.setup().get();
		TextView phone = (TextView) detail.findViewById(R.id.waterphone);
		AppHost.waitFor("detail", () -> phone.getText().length() > 0);
		assertEquals(name, ((TextView) detail.findViewById(R.id.itemtitle)).getText().toString());

		// a favourite that fails is not taken as set common
		ShadowToast.reset();
		// Toasts were reset just before, so the earlier identical failure toast cannot end the
		// next wait.
		server.failNext.put("water_shop_favorite/actAdd", 2);
		detail.findViewById(R.id.collectlayout).performClick();
		AppHost.waitFor("the failure", () -> "数据加载错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed favourite must not change the stored common shop either.
		assertEquals(common, detail.getSharedPreferences("DEFAULT_PHONE_CONFIG", Context.MODE_PRIVATE)
				.getString("shop_id", ""));
		// The second tap succeeds since failNext held only one failure.
		detail.findViewById(R.id.collectlayout).performClick();
		AppHost.waitFor("favourite", () -> ((TextView) detail.findViewById(R.id.collect_text)).getText()
				.toString().equals("已收藏"));
		assertTrue(kept("water_favorite", "water_shop_name", name) != null);

		detail.findViewById(R.id.setoftenlayout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// A common shop already exists, so setting another asks to replace it.
		assertEquals("你已设置了常用水店，是否要替换成当前水店？",
				((TextView) ask.getWindow().findViewById(R.id.dialogmessage)).getText().toString());
		ask.getWindow().findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("set common", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's first water_common row now points at the chosen shop, and the stored
		// shop_id matches it.
		String id = server.kept(1, "water_common").getJSONObject(0).getString("water_shop_id");
		assertEquals(name, shop(id).getString("shop_name"));
		assertEquals(id, detail.getSharedPreferences("DEFAULT_PHONE_CONFIG", Context.MODE_PRIVATE)
				.getString("shop_id", ""));

		detail.findViewById(R.id.calllayout).performClick();
		// The detail page starts its call with a plain startActivity, unlike the list's call
		// buttons.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + shop(id).getString("phone"), dial.getDataString());

		detail.findViewById(R.id.retrunicon).performClick();
		// Handing back the detail's result makes the list reload with the new common shop at
		// position 1.
		shadowOf(water).receiveResult(open.intent, shadowOf(detail).getResultCode(), null);
		AppHost.waitFor("new common shop first", () -> title(list, 1).equals(name));
	}

	@Test
	public void myWaterRemovesFavouritesAndDeletesCallRecords() throws Exception {
		AppHost.logIn();
		// Fresh ids keep these rows apart from seeded ones and from each other.
		String favorite = "" + server.newId(), record = "" + server.newId(), other = "" + server.newId(),
				second = "" + server.newId();
		server.kept(1, "water_favorite").put(new JSONObject().put("id", favorite).put("water_shop_id", "4")
				.put("water_shop_name", "萧山送水中心").put("water_shop_logo_url", ShopServer.img("water4"))
				.put("water_shop_phone", "0571-82651004").put("water_shop_address", "杭州市萧山区市心路300号"));
		// Kept in this order so record sits between other and second in the list.
		for (String id : new String[] { other, record, second }) {
			server.kept(1, "water_call_log").put(new JSONObject().put("id", id).put("type", "1")
					.put("water_shop_id", "4").put("water_shop_name", "萧山送水中心" + id)
					.put("ctime", "2026-12-02 08:00:00"));
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The my-water entrance is on the personal centre tab.
		main.findViewById(R.id.radio_percentalcenter).performClick();
		AppHost.waitFor("personal centre", () -> main.findViewById(R.id.mywaterentance) != null);
		main.findViewById(R.id.mywaterentance).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MyWaterIndentActivity mine = Robolectric.buildActivity(MyWaterIndentActivity.class, intent).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.waterlistview);

		AppHost.waitFor("favourites", () -> row(list, R.id.itemtitle, "萧山送水中心") != null);
		View shopRow = row(list, R.id.itemtitle, "萧山送水中心");
		// The adapter position of the row, needed for performItemClick.
		int position = list.getPositionForView(shopRow);
		list.performItemClick(shopRow, position, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(WaterShopDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail is opened with the favourite's shop id as the shopid extra.
		assertEquals("4", open.getStringExtra("shopid"));
		// a delete that fails keeps the row
		server.failNext.put("water_shop_favorite/actDelete", 3);
		// The delete button acts without a confirmation dialog; the spinner closing shows the
		// answer came back.
		menuButton(shopRow).performClick();
		AppHost.waitFor("the failure", () -> !server.failNext.containsKey("water_shop_favorite/actDelete")
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The failed delete leaves the favourite listed.
		assertTrue(row(list, R.id.itemtitle, "萧山送水中心") != null);
		menuButton(shopRow).performClick();
		AppHost.waitFor("favourite removed", () -> row(list, R.id.itemtitle, "萧山送水中心") == null);
		assertEquals(null, kept("water_favorite", "id", favorite));

		// Switches the same list to call records.
		mine.findViewById(R.id.recordradio).performClick();
		AppHost.waitFor("records", () -> row(list, R.id.itemtitle, "萧山送水中心" + record) != null);
		View recordRow = row(list, R.id.itemtitle, "萧山送水中心" + record);
		// Only the date part of ctime is shown.
		assertEquals("2026-12-02", ((TextView) recordRow.findViewById(R.id.itemtext2)).getText().toString());
		// two deleted one straight after the other, the upper one first, before the first is answered
		menuButton(row(list, R.id.itemtitle, "萧山送水中心" + second)).performClick();
		menuButton(recordRow).performClick();
		AppHost.waitFor("records deleted", () -> row(list, R.id.itemtitle, "萧山送水中心" + record) == null
				&& row(list, R.id.itemtitle, "萧山送水中心" + second) == null);
		// The untouched record stays, so only the rows whose buttons were pressed are deleted.
		assertTrue(row(list, R.id.itemtitle, "萧山送水中心" + other) != null);
		assertEquals(null, kept("water_call_log", "id", record));
		assertEquals(null, kept("water_call_log", "id", second));
		assertTrue(kept("water_call_log", "id", other) != null);
	}

	/** The delete button that a swipe uncovers on a row of the swipe list. */
	private static View menuButton(View row) {
		// Climbs from the given view to the list item, the ancestor whose parent is the ListView;
		// its child 1 holds the menu and the menu's child 0 is the delete button, and a view
		// outside a ListView makes the walk leave the view tree.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		return ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
	}
}
