/*
 * Covers the app's start and home tab through MainActivity built with no intent. The tests cover
 * the home feed per chosen city and reloading after a failed feed, and header taps that must start
 * nothing. They also cover the banner and recommendation targets, the shortcuts, every bottom tab,
 * and city location and choice. The cart badge and back-key handling are tested too. The chosen
 * city lives in the CURRENT_ADDRESS shared preferences, so tests write it with city before
 * building the activity. Feeds, cart rows and failures come from ShopServer, and every screen
 * change started by a tap is read back with started().
 */
package com.pelritra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pelritra.AppHost;
import com.pelritra.activity.CityChooseActivity;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.activity.SearchActivity;
import com.pelritra.activity.ShoppingCarListActivity;
import com.pelritra.activity.TeaCultureDetailActivity;
import com.pelritra.activity.TeaNewsActivity;
import com.pelritra.activity.WaterShopArroundActivity;
import com.pelritra.tea.R;

import stubserver.ShopServer;

/** The start and the home tab: H1-H6 and H8 through MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The controller is kept so a test can pause and resume the same home screen; main is the
	 * activity the helpers act on.
	 */
	private ActivityController<MainActivity> app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	private void launch() throws Exception {
		app = Robolectric.buildActivity(MainActivity.class).setup();
		main = app.get();
		// Row 0 of the adapter is the list header, so a count above one means at least one article
		// has arrived.
		AppHost.waitFor("the home feed", () -> articles().getAdapter().getCount() > 1);
	}

	private ListView articles() {
		return (ListView) main.findViewById(R.id.culturelistonmain);
	}

	private void city(String name, int id) {
		// main is cleared so no helper acts on the previous activity before a new one is built.
		// commit writes synchronously, so the next MainActivity reads this city.
		main = null;
		RuntimeEnvironment.getApplication().getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE)
				.edit().putString("cityName", name).putInt("id", id).commit();
	}

	private String article(int row) {
		// The row is built straight from the adapter, so the title can be read without the list
		// having laid it out.
		View v = articles().getAdapter().getView(row, null, articles());
		return ((TextView) v.findViewById(R.id.itemtitle)).getText().toString();
	}

	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent tapBanner() {
		View flipper = main.findViewById(R.id.newsflipper);
		// A down and an up 10 pixels apart, 10 ms later, make a tap on the flipper rather than a
		// swipe; the intent it started is returned.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 110, 10, 0));
		return started();
	}

	/** A tap on the list header's "热门推荐" label, which has no click of its own. */
	private void tapHeaderLabel() {
		// The label is the header child just before the row holding hotrecimg1. y is its vertical
		// centre in list coordinates: the header's top plus the label's top plus half its height.
		View row = (View) main.findViewById(R.id.hotrecimg1).getParent();
		ViewGroup header = (ViewGroup) row.getParent();
		View label = header.getChildAt(header.indexOfChild(row) - 1);
		float y = header.getTop() + label.getTop() + label.getHeight() / 2f;
		// The events go to the list, not the label, so the list's own item click for the header
		// position is what gets tested.
		articles().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		articles().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void tab(int id) throws Exception {
		main.findViewById(id).performClick();
		// The condition is already true, so this call is there for waitFor's own processing after
		// the click, not to wait for a state.
		AppHost.waitFor("the tab", () -> true);
	}

	@Test
	public void startShowsTheHomeFeedAndEveryTabOpens() throws Exception {
		launch();
		assertEquals("龙井的采摘与炒制", article(1));
		tab(R.id.radio_teacommity);
		assertTrue(main.findViewById(R.id.webview).isShown());
		assertFalse(articles().isShown());
		tab(R.id.radio_findtea);
		assertTrue(main.findViewById(R.id.buyteacontainer).isShown());
		tab(R.id.radio_findteaapart);
		assertTrue(main.findViewById(R.id.teaapart_list).isShown());
		tab(R.id.radio_percentalcenter);
		assertTrue(main.findViewById(R.id.personalinfoentance).isShown());
		// With nobody logged in, the personal tab also starts the login screen.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		tab(R.id.radio_firstpage);
		assertTrue(articles().isShown());
	}

	@Test
	public void theFeedIsTheChosenCitysAndAFailedOneCanBeFetchedAgain() throws Exception {
		city("杭州", 101);
		launch();
		assertEquals("杭州茶馆小记", article(2));
		assertEquals("一起来喝茶·杭州", ((TextView) main.findViewById(R.id.titlebar_text)).getText().toString());

		// City id 999 is unknown to the server, so this second launch gets the network-failure
		// toast.
		city("宁波", 999);// an id the server does not know
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("the failure", () -> "网络异常，请检查".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the recommendation picture names no goods, so its click starts
		// nothing.
		main.findViewById(R.id.hotrecimg1).performClick();// the cached picture names no goods yet
		assertNull(started());
		JSONObject feeds = ShopServer.start().seed.getJSONObject("feeds");
		// The 201 feed is copied through its string form, so the two ids do not share JSON
		// objects, and the load-again button then shows 201's articles.
		feeds.put("999", new JSONObject(feeds.getJSONObject("201").toString()));
		main.findViewById(R.id.loadagainbutton).performClick();
		AppHost.waitFor("the feed again", () -> "深圳的早茶文化".equals(article(1)));
	}

	@Test
	public void aTapOnTheHeaderOfAFailedFirstFeedOpensNothing() throws Exception {
		// Nothing is cached and the feed fails, so the header has nothing to open.
		city("温州", 998);// an id the server does not know, and nothing cached yet
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor("the failure", () -> "网络异常，请检查".equals(ShadowToast.getTextOfLatestToast()));
		tapHeaderLabel();
		assertNull(started());
	}

	@Test
	public void bannerRecommendationsAndArticlesOpenWhatTheyName() throws Exception {
		city("杭州", 101);
		launch();
		Intent banner = tapBanner();
		assertEquals(GoodsDetailActivity.class.getName(), banner.getComponent().getClassName());
		// 杭州's banner names goods 1, the same goods as the first recommendation; the second
		// recommendation is a web page shown through RedirectActivity.
		assertEquals("1", banner.getStringExtra("goodsId"));

		main.findViewById(R.id.hotrecimg1).performClick();
		assertEquals("1", started().getStringExtra("goodsId"));
		main.findViewById(R.id.hotrecimg2).performClick();
		Intent page = started();
		assertEquals(RedirectActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18890/agree.html", page.getStringExtra("url"));

		// Position 2 is the second article after the header, carrying articleid 2.
		articles().performItemClick(null, 2, 0);
		Intent article = started();
		assertEquals(TeaCultureDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("articleid"));
	}

	@Test
	public void shortcutsOpenNewsWaterSearchAndTheFindTeaTab() throws Exception {
		launch();
		main.findViewById(R.id.teanewsentance).performClick();
		assertEquals(TeaNewsActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.sendwaterentance).performClick();
		assertEquals(WaterShopArroundActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.searchicon).performClick();
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.buyteaentance).performClick();
		AppHost.waitFor("the find-tea tab", () -> main.findViewById(R.id.buyteacontainer).isShown());
		// The find-tea shortcut switches tabs, so the bottom radio must follow it.
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio_findtea)).isChecked());
		assertFalse(articles().isShown());
	}

	@Test
	public void theLocatedCityIsConfirmedOrAnotherChosen() throws Exception {
		launch();
		AppHost.waitFor("the city dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("检测到您当前的城市为杭州",
				((TextView) ask.getWindow().findViewById(R.id.dialogmessage)).getText().toString());
		ask.getWindow().findViewById(R.id.dialogpositive).performClick();
		// Confirming the located city saves its id 101 and loads that city's three-entry feed.
		assertEquals(101, main.getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE).getInt("id", 0));
		AppHost.waitFor("杭州's feed", () -> articles().getAdapter().getCount() == 3);
		assertEquals("一起来喝茶·杭州", ((TextView) main.findViewById(R.id.titlebar_text)).getText().toString());
		assertEquals("1", tapBanner().getStringExtra("goodsId"));// 杭州's banner, not the country-wide one

		main.findViewById(R.id.titlebar_text).performClick();
		Intent choose = started();
		assertEquals(CityChooseActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
		ListView provinces = (ListView) chooser.findViewById(R.id.provincelistview);
		// Province position 2 lists 南京 first; picking it finishes the chooser.
		provinces.performItemClick(null, 2, 0);
		ListView cities = (ListView) chooser.findViewById(R.id.citylistview);
		assertEquals("南京", ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.itemtext)).getText());
		cities.performItemClick(null, 0, 0);
		assertTrue(chooser.isFinishing());
		// The home screen takes up the saved city when it resumes, so a pause and resume is what
		// brings the new feed.
		app.pause().resume();
		// 南京 has no feed of its own: the country-wide one
		AppHost.waitFor("南京's feed", () -> articles().getAdapter().getCount() == 2);
		assertEquals("龙井的采摘与炒制", article(1));
		assertEquals("一起来喝茶·南京", ((TextView) main.findViewById(R.id.titlebar_text)).getText().toString());
	}

	@Test
	public void theChooserTakesAFixWithoutACityAsFailedAndSavesALocatedCity() throws Exception {
		Activity chooser = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		// The location stand-in always names a city: a fix without one goes to the chooser's listener.
		Field listener = CityChooseActivity.class.getDeclaredField("bdListener");
		listener.setAccessible(true);
		Constructor<BDLocation> fix = BDLocation.class.getDeclaredConstructor(int.class, double.class, double.class,
				float.class, String.class, String.class, String.class, String.class, String.class);
		fix.setAccessible(true);
		BDLocation noCity = fix.newInstance(BDLocation.TypeNetWorkLocation, 30.259, 120.130, 40f, null, null, null, null, null);
		((BDLocationListener) listener.get(chooser)).onReceiveLocation(noCity);
		AppHost.waitFor("the failure", () -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
		// and so does the home screen
		launch();
		Field mainListener = MainActivity.class.getDeclaredField("bdListener");
		mainListener.setAccessible(true);
		((BDLocationListener) mainListener.get(main)).onReceiveLocation(noCity);
		// The home screen shows its own failure text for the same fix.
		AppHost.waitFor("the home screen's failure", () -> "获取地址信息失败".equals(ShadowToast.getTextOfLatestToast()));

		Button locate = (Button) chooser.findViewById(R.id.relocationbutton);
		locate.performClick();
		// After a real fix the button text changes; a second tap saves the city and finishes with
		// RESULT_OK.
		AppHost.waitFor("the fix", () -> "选择".equals(locate.getText().toString()));
		locate.performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(101, chooser.getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE).getInt("id", 0));
	}

	@Test
	public void theCartBadgeCountsTheUsersRowsAndOpensTheCart() throws Exception {
		AppHost.logIn();
		// One row is put straight into user 1's kept cart before launch, so the badge has at least
		// one row to count.
		ShopServer.start().kept(1, "cart").put(new JSONObject().put("id", "1").put("goods_id", "1").put("goods_img", "")
				.put("goods_name", "西湖龙井").put("goods_price", "128.00").put("original_price", "158.00")
				.put("attribute_note", "").put("goods_num", "1"));
		launch();
		TextView badge = (TextView) main.findViewById(R.id.shopcargoodsnum);
		AppHost.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		// The badge shows the number of stored rows, read from the same array.
		assertEquals(String.valueOf(ShopServer.start().kept(1, "cart").length()), badge.getText().toString());
		main.findViewById(R.id.shoppingcaricon).performClick();
		assertEquals(ShoppingCarListActivity.class.getName(), started().getComponent().getClassName());
		// This broadcast hides the badge while the home screen is running.
		main.sendBroadcast(new Intent("com.pelritra.tea.clearshopcarnum"));
		AppHost.waitFor("the badge cleared", () -> badge.getVisibility() != View.VISIBLE);
	}

	@Test
	public void backClosesTheAppButStepsBackOnTheCommunityTab() throws Exception {
		launch();
		tab(R.id.radio_teacommity);
		android.webkit.WebView web = (android.webkit.WebView) main.findViewById(R.id.webview);
		// Two history entries give the WebView a page to go back to, so back steps back once and
		// the key is consumed.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18890/community.html");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:18890/agree.html");
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		tab(R.id.radio_firstpage);
		// On the home tab the same key finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
