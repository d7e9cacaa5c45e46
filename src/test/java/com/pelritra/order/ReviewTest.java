/*
 * Tests the review screens: the list of goods to review, the review editor and the reviewed tab,
 * using completed, paid orders that OrderTest.order adds. Each such order puts its goods 1, 3 and
 * 4 into the list, newest order first; the tests check where those rows land, how publishing a
 * review moves a row between tabs, and how each tab pages and handles failures injected through
 * ShopServer.failNext. The static helpers skip the pull-to-refresh list's header and footer views,
 * so row indices start at the first goods.
 */
package com.pelritra.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelritra.AppHost;
import com.pelritra.activity.CommontsEditActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.MyCommontsActivity;
import com.pelritra.bean.CommentInfo;
import com.pelritra.find.FindTeaTest;
import com.pelritra.tea.R;

import stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.logIn();
	}

	@Test
	public void reviewMarksItsRowAndGoodsOpen() throws Exception {
		// the newest goods to review: those of a completed order of goods 1, 3 and 4
		final String id = OrderTest.order(4, 1);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MyCommontsActivity reviews = Robolectric
				.buildActivity(MyCommontsActivity.class, OrderTest.fromPersonalCentre(main, R.id.mycommontsentance))
				.setup().get();
		// The pull-to-refresh view wraps a plain ListView holding the rows plus header and footer
		// views.
		final ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.commontslistview)).getRefreshableView();
		AppHost.waitFor("goods to review", () -> list.getAdapter().getCount() > 3);
		final CommentInfo second = item(list, 1);
		// Row 0 is goods 1 of the new order and row 1 its goods 3.
		assertEquals(id, second.getOrderId());
		assertEquals("3", second.getGoodsId());

		row(list, 1).findViewById(R.id.itemimg).performClick();
		assertEquals("3", shadowOf(reviews).getNextStartedActivity().getStringExtra("goodsId"));

		row(list, 1).findViewById(R.id.itemcommontsnow).performClick();
		Intent intent = shadowOf(reviews).getNextStartedActivity();
		CommontsEditActivity edit = Robolectric.buildActivity(CommontsEditActivity.class, intent).setup().get();
		edit.findViewById(R.id.publish).performClick();
		assertEquals("请选择评价星级", ShadowToast.getTextOfLatestToast());
		((RatingBar) edit.findViewById(R.id.commontsratingbar)).setRating(4);
		EditText text = (EditText) edit.findViewById(R.id.commontsedit);
		// Builds 120 copies of one character from a zeroed char array.
		text.setText(new String(new char[120]).replace('\0', '好'));
		text.setSelection(120);
		// A 121st character at the end must leave the counter at 120/120.
		text.getText().insert(120, "茶");
		assertEquals("120/120", OrderTest.text(edit.getWindow().getDecorView(), R.id.commonts_edittextnum));
		// The first publish fails with 500: the network error toast shows and the progress dialog
		// is dismissed.
		ShopServer.start().failNext.put("goods_valuate/actAdd", 500);
		edit.findViewById(R.id.publish).performClick();
		AppHost.waitFor("publish failed", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		edit.findViewById(R.id.publish).performClick();
		AppHost.waitFor("published", edit::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Handing the editor's result back removes goods 3 from this tab, leaving goods 1 then 4.
		shadowOf(reviews).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("1", item(list, 0).getGoodsId());
		assertEquals("4", item(list, 1).getGoodsId());

		((RadioButton) reviews.findViewById(R.id.sort_evaluated)).setChecked(true);
		// Waits for the reviewed tab's first row to be this order and marked reviewed.
		AppHost.waitFor("reviewed", () -> item(list, 0).isState() && item(list, 0).getOrderId().equals(id));
		assertEquals(4f, item(list, 0).getCommentStars(), 0f);
		assertEquals("3", item(list, 0).getGoodsId());
		// each tab shows it once, where it belongs
		((RadioButton) reviews.findViewById(R.id.sort_unevaluate)).setChecked(true);
		// count scans every row for this order's goods 3; the unreviewed tab must have none.
		assertEquals(0, count(list, id, "3"));
		((RadioButton) reviews.findViewById(R.id.sort_evaluated)).setChecked(true);
		assertEquals(1, count(list, id, "3"));
	}

	@Test
	public void eachTabPagesFromItsFirstPage() throws Exception {
		ShopServer s = ShopServer.start();
		// the newest 42 goods to review, three an order: row r is goods 1, 3 or 4 of ids[13 - r / 3]
		final String[] ids = new String[14];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = OrderTest.order(4, 1);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = OrderTest.fromPersonalCentre(main, R.id.mycommontsentance);
		// The first list request fails with 500, so this activity stops loading and shows the
		// network error toast.
		s.failNext.put("goods_valuate/myList", 500);
		final MyCommontsActivity failed = Robolectric.buildActivity(MyCommontsActivity.class, intent).setup().get();
		AppHost.waitFor("load failed", () -> !failed.findViewById(R.id.loadinglayout).isShown());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

		final MyCommontsActivity reviews = Robolectric.buildActivity(MyCommontsActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) reviews.findViewById(R.id.commontslistview);
		final ListView list = pull.getRefreshableView();
		AppHost.waitFor("page 1", () -> rows(list) == 20);
		// Code 0 also counts as failure: the pull shows the failure toast and adds no rows.
		s.failNext.put("goods_valuate/myList", 0);
		FindTeaTest.pull(pull, true);
		AppHost.waitFor("pull failed", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		FindTeaTest.pull(pull, true);
		AppHost.waitFor("page 2", () -> rows(list) == 40);
		// From the rule above: row 20 is ids[13 - 20 / 3] = ids[7], and 20 % 3 = 2 picks goods 4.
		assertEquals(ids[7], item(list, 20).getOrderId());
		assertEquals("4", item(list, 20).getGoodsId());

		ShadowToast.reset();
		// Code 3 refuses the reviewed tab's first load.
		s.failNext.put("goods_valuate/myList", 3);
		((RadioButton) reviews.findViewById(R.id.sort_evaluated)).setChecked(true);
		AppHost.waitFor("reviewed refused", () -> "测试失败".equals(ShadowToast.getTextOfLatestToast()));
		((RadioButton) reviews.findViewById(R.id.sort_unevaluate)).setChecked(true);
		// The unreviewed tab still shows all 40 rows.
		assertEquals(40, rows(list));
		((RadioButton) reviews.findViewById(R.id.sort_evaluated)).setChecked(true);
		// Choosing the reviewed tab again loads it and shows reviewed rows.
		AppHost.waitFor("reviewed", () -> rows(list) > 0 && item(list, 0).isState());
	}

	static int rows(ListView list) {
		// Counts only goods rows, leaving out the list's header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static int count(ListView list, String orderId, String goodsId) {
		int n = 0;
		for (int i = 0; i < rows(list); i++) {
			if (item(list, i).getOrderId().equals(orderId) && item(list, i).getGoodsId().equals(goodsId)) {
				n++;
			}
		}
		return n;
	}

	static CommentInfo item(ListView list, int i) {
		// Adapter positions include the headers, so i is shifted by their count.
		return (CommentInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount());
	}

	static View row(ListView list, int i) {
		// Builds the row through the adapter, so it need not be on screen to be clicked.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}
}
