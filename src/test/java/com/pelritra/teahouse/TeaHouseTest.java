/*
 * Tests the tea-house tab. Nearby houses come from the stub server sorted by distance, 20 per
 * page, with more loaded on a pull-up. District, distance and sort filters are picked from popup
 * lists, and maps show all houses, one house, and a route. openTab starts the app, opens the tab
 * and waits until rows are in. rows() collects the TeaApart items from the adapter, and pullUp()
 * drives the drag that asks for the next page. Some tests change the server's seeded houses and
 * undo the change in a finally block, so later tests see the seed as it was.
 */
package com.pelritra.teahouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritra.AppHost;
import com.pelritra.activity.ApartNaviActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.TeaApartMapActivity;
import com.pelritra.activity.TeaApartMarkMapActivity;
import com.pelritra.bean.TeaApart;
import com.pelritra.tea.R;

import stubserver.ShopServer;

/** The tea-house tab (located in 杭州 by AppHost) and its maps. */
@RunWith(RobolectricTestRunner.class)
public class TeaHouseTest {

	private MainActivity main;
	private PullToRefreshListView list;

	@Before
	public void openTab() throws Exception {
		AppHost.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_findteaapart).performClick();
		// list is assigned inside the wait because the view only exists once the tab's content has
		// been built.
		AppHost.waitFor("houses near 杭州", () -> (list = (PullToRefreshListView) main
				.findViewById(R.id.teaapart_list)) != null && rows().size() > 0);
	}

	@Test
	public void nearbyHousesNearestFirstThenMoreAndCall() throws Exception {
		List<TeaApart> rows = rows();
		// A full first page holds 20 rows, nearest first. Distances parse as whole metres, so the
		// first row's value must be below the twentieth's.
		assertEquals(20, rows.size());
		assertEquals("曲院茶亭", rows.get(0).getName());
		assertTrue(Integer.parseInt(rows.get(0).getDistance()) < Integer.parseInt(rows.get(19).getDistance()));
		// a row used again for a house without a picture shows none
		ListAdapter a = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		// Row 1 is given an empty image url and drawn into row 0's view as the recycled view. A
		// picture left over from row 0 would fail the null check.
		rows.get(1).setImageUrl("");
		View used = a.getView(1, a.getView(0, null, list.getRefreshableView()), list.getRefreshableView());
		assertNull(((ImageView) used.findViewById(R.id.apartimage)).getDrawable());

		JSONObject house = house("拱宸桥茶舍");
		// A null phone for this house must show as empty call text. The number is put back in
		// finally so other tests see it.
		house.put("phone", JSONObject.NULL);
		try {
			pullUp();
			// The second page adds two houses, making 22.
			AppHost.waitFor("the second page", () -> rows().size() == 22);
		} finally {
			house.put("phone", "0571-87003002");
		}
		assertEquals("拱宸桥茶舍", rows().get(21).getName()); // 九溪茶寮 lies beyond 10 km
		assertEquals("古桥 · 茶点", ((TextView) row(21).findViewById(R.id.item_tag)).getText().toString());
		assertEquals("", ((TextView) row(21).findViewById(R.id.call_teaapart)).getText().toString());
		pullUp();
		// A pull-up with nothing left loads no rows and only shows a toast.
		AppHost.waitFor("the end", () -> "已刷新到最后一条".equals(ShadowToast.getTextOfLatestToast()));

		View row = row(0);
		// The nearest house's distance is shown in metres with an "m" suffix.
		assertEquals("400m", ((TextView) row.findViewById(R.id.item_apart_distance)).getText().toString());
		row.findViewById(R.id.call_teaapart).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-87001234", call.getDataString()); // the first of two numbers

		// a new sort starts over from its first page, and its next page can be had too
		main.findViewById(R.id.teaapart_sort_type).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.teaapart_sorttypelist)).performItemClick(null, 2, 0); // 价格最低
		AppHost.waitFor("cheapest first", () -> rows().size() == 20);
		// a next page that fails adds nothing, and the next pull-up asks for it again
		ShopServer.start().failNext.put("teaShop/nearList", 500);
		pullUp();
		// Waits until the queued failure has been taken and the refresh indicator has stopped, so
		// the count checked next comes after the failed request.
		AppHost.waitFor("the failure", () -> !ShopServer.start().failNext.containsKey("teaShop/nearList")
				&& !list.isRefreshing());
		assertEquals(20, rows().size());
		pullUp();
		AppHost.waitFor("its second page", () -> rows().size() == 22);
	}

	@Test
	public void districtDistanceAndSortReloadWithCheckMarks() throws Exception {
		main.findViewById(R.id.distance_range).performClick();
		// The popup's content view is kept and used again after the popup is reopened below, so
		// the window is expected to keep the same content view.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView areas = (ListView) popup.findViewById(R.id.range_arealist);
		// Index 2 of the district list is 上城区, which has seven seeded houses.
		assertEquals("上城区", areas.getAdapter().getItem(2));
		areas.performItemClick(null, 2, 0);
		AppHost.waitFor("houses of 上城区", () -> rows().size() == 7);
		for (TeaApart h : rows()) {
			assertTrue(h.getAddress(), h.getAddress().startsWith("杭州市上城区"));
		}

		main.findViewById(R.id.distance_range).performClick();
		ListView metres = (ListView) popup.findViewById(R.id.range_area_detaillist);
		metres.performItemClick(null, 0, 0); // 1000米
		// Only two houses lie within 1000 m.
		AppHost.waitFor("houses within 1000 m", () -> rows().size() == 2);
		main.findViewById(R.id.distance_range).performClick();
		// The check marks can only be read once the reopened popup has laid out its rows, hence
		// the wait on the child count.
		AppHost.waitFor("the popup drawn", () -> metres.getChildCount() > 1);
		// The chosen item shows its check mark and every other item hides it as INVISIBLE.
		assertEquals(View.VISIBLE, metres.getChildAt(0).findViewById(R.id.itemimg).getVisibility());
		assertEquals(View.INVISIBLE, metres.getChildAt(1).findViewById(R.id.itemimg).getVisibility());

		main.findViewById(R.id.teaapart_sort_type).performClick();
		ListView sorts = (ListView) popup.findViewById(R.id.teaapart_sorttypelist);
		sorts.performItemClick(null, 3, 0); // 价格最高, still within 1000 m
		// Sorting by highest price puts 北山茶苑 first.
		AppHost.waitFor("dearest first", () -> rows().get(0).getName().equals("北山茶苑"));
		main.findViewById(R.id.teaapart_sort_type).performClick();
		AppHost.waitFor("the sort list drawn", () -> sorts.getChildCount() == 4);
		assertEquals(View.VISIBLE, sorts.getChildAt(3).findViewById(R.id.itemimg).getVisibility());
		assertEquals(View.INVISIBLE, sorts.getChildAt(0).findViewById(R.id.itemimg).getVisibility());

		// a district with no houses shows none of the rows before it
		JSONArray houses = ShopServer.start().seed.getJSONArray("teahouses");
		// Rewrites every house's area so that none matches 拱墅区 any more, which leaves that
		// district empty on the server.
		for (int i = 0; i < houses.length(); i++) {
			houses.getJSONObject(i).put("area", houses.getJSONObject(i).getString("area").replace("拱墅区", "拱墅"));
		}
		try {
			main.findViewById(R.id.distance_range).performClick();
			assertEquals("拱墅区", areas.getAdapter().getItem(3));
			areas.performItemClick(null, 3, 0);
			AppHost.waitFor("no houses", () -> main.findViewById(R.id.noapartremind).getVisibility() == View.VISIBLE);
		} finally {
			for (int i = 0; i < houses.length(); i++) {
				houses.getJSONObject(i).put("area", houses.getJSONObject(i).getString("area").replace("拱墅", "拱墅区"));
			}
		}
		// The rows from the earlier filter are cleared too, not just covered by the reminder.
		assertEquals(0, rows().size());
	}

	@Test
	public void aDistrictWithMoreThanOnePageKeepsToItOnTheNextPage() throws Exception {
		JSONArray houses = ShopServer.start().seed.getJSONArray("teahouses");
		int seeded = houses.length();
		// Copying through toString gives each new house its own object, so the seeded 鼓楼茶社 is left
		// unchanged. Seven houses plus 14 gives the district 21 houses across two pages.
		for (int i = 0; i < 14; i++) { // 上城区 has 7 near the lake; these lie beyond 10 km
			houses.put(new JSONObject(house("鼓楼茶社").toString()).put("id", 100 + i).put("name", "上城茶室" + i)
					.put("address", "杭州市上城区远郊路" + i + "号").put("lat", 30.5));
		}
		try {
			main.findViewById(R.id.distance_range).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.range_arealist)).performItemClick(null, 2, 0); // 上城区
			AppHost.waitFor("houses of 上城区", () -> rows().size() == 20 && rows().get(0).getAddress().startsWith("杭州市上城区"));
			pullUp();
			AppHost.waitFor("the second page", () -> rows().size() > 20);
			// The second page holds exactly the one remaining house, and it is still in the
			// district, so the filter carries over to the next page.
			assertEquals(21, rows().size());
			assertTrue(rows().get(20).getAddress().startsWith("杭州市上城区"));
		} finally {
			// Removes from the end back to the seeded length, so each index stays valid while
			// entries are removed.
			for (int i = houses.length() - 1; i >= seeded; i--) {
				houses.remove(i);
			}
		}
	}

	@Test
	public void choosingAFilterBeforeTheLocationIsKnownWaitsForIt() throws Exception {
		String lat = System.getProperty("location.lat");
		System.clearProperty("location.lat"); // the location fails
		List<Throwable> died = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run, so a crash
		// in background work becomes the failed size check at the end.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			MainActivity unplaced = Robolectric.buildActivity(MainActivity.class).setup().get();
			unplaced.findViewById(R.id.radio_findteaapart).performClick();
			AppHost.waitFor("the tab", () -> unplaced.findViewById(R.id.distance_range) != null);
			unplaced.findViewById(R.id.distance_range).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.range_area_detaillist)).performItemClick(null, 0, 0); // 1000米
			// The sleep gives background work time to run, and idling the main looper then runs
			// what it posted.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			// With no location, choosing a filter must leave the loading layout hidden and throw
			// nothing.
			assertEquals(View.INVISIBLE, unplaced.findViewById(R.id.findtealoadinglayout).getVisibility());
		} finally {
			System.setProperty("location.lat", lat);
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals(0, died.size());
	}

	@Test
	public void mapMarksHousesTapShowsOneAndNavigates() throws Exception {
		main.findViewById(R.id.markmapimagebutton).performClick();
		Activity map = Robolectric.buildActivity(TeaApartMarkMapActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.teaapartmapView)).getMap();
		List<Marker> markers = baidu.getMarkers();
		// There is one marker per house on the first page, and the nearest house is shown before
		// any tap.
		assertEquals(20, markers.size());
		assertEquals("曲院茶亭", text(map, R.id.apartname));
		TeaApart fourth = rows().get(3);
		// Markers are expected to follow the row order, so marker 3 shows the fourth row.
		baidu.performMarkerClick(markers.get(3));
		assertEquals(fourth.getName(), text(map, R.id.apartname));
		assertEquals(fourth.getDistance() + "m", text(map, R.id.apartdistance));
		// The price is shown with a "¥" prefix.
		assertEquals("¥" + fourth.getPrice(), text(map, R.id.apartprice));

		map.findViewById(R.id.goaparticon).performClick();
		Intent way = shadowOf(map).getNextStartedActivity();
		assertEquals(ApartNaviActivity.class.getName(), way.getComponent().getClassName());
		// The route screen receives the current latitude and the chosen house's latitude as
		// extras.
		assertEquals(30.259, way.getDoubleExtra("currentlat", 0), 1e-9);
		assertEquals(fourth.getLatitude(), way.getDoubleExtra("targetlat", 0), 1e-9);
		Activity navi = Robolectric.buildActivity(ApartNaviActivity.class, way).setup().get();
		// The navigation map is expected to hold exactly two markers.
		assertEquals(2, ((MapView) navi.findViewById(R.id.navimapview)).getMap().getMarkers().size());

		// one house from its row's address
		row(1).findViewById(R.id.apartaddress).performClick();
		Activity one = Robolectric.buildActivity(TeaApartMapActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("杭州市西湖区北山街18号", text(one, R.id.apartmapaddress));
		List<Marker> mark = ((MapView) one.findViewById(R.id.apartmapview)).getMap().getMarkers();
		assertEquals(1, mark.size());
		// The one marker sits at the house's longitude.
		assertEquals(120.138, mark.get(0).getPosition().longitude, 1e-9);
	}

	/** The finger drags the list's last row up and lets go. */
	private void pullUp() {
		ListView lv = list.getRefreshableView();
		lv.setSelection(lv.getCount() - 2); // the last row, above the footer
		// Lets the list settle on the selection before the drag starts.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		// Five events at x 100 that share one time: down at y 300, moves to 280, 278 and 0, then
		// up at 0. Together they make an upward drag of 300 px from the last row.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 280 },
				{ MotionEvent.ACTION_MOVE, 278 }, { MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } };
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		}
	}

	/** A row as the list shows it. */
	private View row(int i) {
		// The wrapped adapter counts rows without the header the pull-to-refresh list adds, so
		// index i is the i-th house. Passing a null view makes it build a fresh row.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter()
				.getView(i, null, list.getRefreshableView());
	}

	private List<TeaApart> rows() {
		// The list's own adapter also holds header and footer entries, so only TeaApart items are
		// kept. A null adapter gives an empty list.
		ListAdapter a = list.getRefreshableView().getAdapter();
		List<TeaApart> out = new ArrayList<TeaApart>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof TeaApart) {
				out.add((TeaApart) a.getItem(i));
			}
		}
		return out;
	}

	/** A house as the server keeps it. */
	private static JSONObject house(String name) throws Exception {
		// Returns the seed object itself, not a copy, so a test's changes to it reach the server's
		// answers. Returns null when no house has that name.
		JSONArray houses = ShopServer.start().seed.getJSONArray("teahouses");
		for (int i = 0; i < houses.length(); i++) {
			if (houses.getJSONObject(i).getString("name").equals(name)) {
				return houses.getJSONObject(i);
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
