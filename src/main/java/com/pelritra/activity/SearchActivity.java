/*
 * Runs a goods search screen: a typed, keyboard-submitted or tapped hot keyword goes to
 * startSearch, which calls the goods list endpoint on a worker thread and hands the reply to a
 * main-thread Handler that refills infolist through fillContent. Pulling up at the list end runs
 * GetDataTask for the next page of currentKey and appends its items, while currentPage, page and
 * totalNum decide when no page is left. The sort radio group reorders loaded items locally with
 * one of three descending comparators and picks the sort_type sent on later requests. At creation
 * the hot keyword list is fetched once and laid out as one row of clickable labels. Worker threads
 * and the UI share data, responseMessage and keys, each written before the message that makes the
 * UI thread read it.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.GoodsListAdapter;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;
import com.pelritra.util.UnicodeUtil;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索activity
 */
public class SearchActivity extends Activity implements OnClickListener {
	private EditText searchedit;
	private ImageView searchbtn;
	private RadioGroup sortTypeGroup;
	private RadioGroup lineGroup;
	private ImageView returnicon;
	private Handler handler;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private TextView searchnum;
	private PullToRefreshListView goodslistview;
	/**
	 * Server "msg" text of the last reply; a worker thread writes it before sending its message,
	 * and the Handler's default branch shows it.
	 */
	private String responseMessage;
	/**
	 * The data object of the last first-page reply, or null when its code was not 1.
	 */
	private JSONObject data;
	/**
	 * Items shown by the list: replaced by each first page, extended by each later page and
	 * reordered in place by the sort buttons.
	 */
	private List<GoodsInfo> infolist;
	private GoodsListAdapter adapter;
	/**
	 * Index into sort_types; both request paths send the string at this index as sort_type.
	 */
	private int sort_type_index = 0;
	//0推荐，1销量，2价格，3评论
	private int[] sort_types = { R.string.recommended, R.string.soldnum,
			R.string.price, R.string.commontsnum };
	/**
	 * The "total" of the last reply; together with currentPage and pageSize it decides whether
	 * pull-up fetches another page.
	 */
	private int totalNum;
	/**
	 * Last page merged into infolist, while page is the one being requested, one past currentPage
	 * during a pull-up.
	 */
	private int currentPage = 1;
	private int page = 1;
	private int pageSize = 20;
	private GetDataTask pagetask;
	private LinearLayout remindlayout;
	private LinearLayout hotsearchlayout;
	/**
	 * Raw hot keyword reply, which fillKeyLayout then overwrites with its cleaned form.
	 */
	private String keys = "";
	private String[] hotkeys;
	/**
	 * Keyword of the last started search; GetDataTask requests its next pages and fillContent
	 * hands it to the adapter.
	 */
	private String currentKey = "";
	private static final int SEARCH_SUCCESS = 0x001;
	private static final int NETWORK_EXCEPTION = 0x002;
	protected static final int KEY_COMPLETE = 0x003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity);
		// init must run first, because getHotKey uses searchnum and posts to handler, and init
		// sets both.
		init();
		getHotKey();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		lineGroup = (RadioGroup) findViewById(R.id.bottomline_radiogroup);
		hotsearchlayout = (LinearLayout) findViewById(R.id.hotsearchlayout);
		remindlayout = (LinearLayout) findViewById(R.id.remindlayout);

		returnicon = (ImageView) findViewById(R.id.returniconn);
		returnicon.setOnClickListener(this);
		// Made on the main thread in onCreate, so handleMessage runs there and may touch views
		// while network threads only post to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each case runs after a worker has stored data, responseMessage or keys, so it
				// reads them already set.
				switch (msg.what) {
				case SEARCH_SUCCESS:
					loadfailedlayout.setVisibility(View.GONE);
					loadinglayout.setVisibility(View.GONE);
					fillContent();
					break;
				case NETWORK_EXCEPTION:
					showToash("网络异常");
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					break;
				case KEY_COMPLETE:
					fillKeyLayout();
					break;
				default:
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}

			}
		};
		// handleMessage reads these layouts only when a message arrives, after init has assigned
		// them.
		loadinglayout = (LinearLayout) findViewById(R.id.searchloading);
		loadinglayout.setVisibility(View.GONE);
		loadfailedlayout = (LinearLayout) findViewById(R.id.searchfailed);
		searchnum = (TextView) findViewById(R.id.searchgoodsnum);
		goodslistview = (PullToRefreshListView) findViewById(R.id.goodslistview);
		initIndicator();
		goodslistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchActivity.this,
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// position counts the pull-to-refresh header row before the goods.
				bundle.putString("goodsId", infolist.get(position - goodslistview.getRefreshableView().getHeaderViewsCount()).getId());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

		});

		goodslistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> list) {
				Log.e("TAG", "onPullDownToRefresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> list) {
				Log.e("TAG", "onPullUpToRefresh");
				// Example with pageSize 20 and total 45: currentPage 1 gives 20 < 45, so page 2 is
				// requested; after it 40 < 45 gives page 3; then 60 < 45 fails and pull-up ends.
				if ((currentPage) * pageSize < totalNum) {
					// currentPage moves only in onPostExecute once a page has parsed, so a failed
					// page is asked for again on the next pull.
					page = currentPage + 1;
					pagetask = new GetDataTask();
					pagetask.execute();
				} else {
					showToash("已刷新到最后一条");
					// No task will finish this pull, so the indicator is ended here.
					goodslistview.onRefreshComplete();
					// Pull-up stays off until a new search turns it back on.
					goodslistview.setMode(Mode.DISABLED);
				}
			}
		});
		searchbtn = (ImageView) findViewById(R.id.searchbutton);
		searchbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSoftinput(v);
				// Empty text starts no search, though the keyboard is still closed.
				if (!searchedit.getText().toString().equals("")) {
					currentKey = searchedit.getText().toString();
					startSearch(searchedit.getText().toString());
				}
			}
		});
		sortTypeGroup = (RadioGroup) findViewById(R.id.sorttype_radiogroup);
		sortTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Each branch records the sort for later requests, checks the lineGroup child at
				// the same index and reorders what is already loaded.
				switch (id) {
				case R.id.sort_recommended:
					sort_type_index = 0;
					((RadioButton) lineGroup.getChildAt(0)).setChecked(true);
					Collections.sort(infolist, new SoldNumComparator());
					break;
				case R.id.sort_soldnum:
					sort_type_index = 1;
					((RadioButton) lineGroup.getChildAt(1)).setChecked(true);
					Collections.sort(infolist, new SoldNumComparator());
					break;
				case R.id.sort_price:
					sort_type_index = 2;
					((RadioButton) lineGroup.getChildAt(2)).setChecked(true);
					Collections.sort(infolist, new PriceComparator());
					break;
				case R.id.sort_commontsnum:
					sort_type_index = 3;
					((RadioButton) lineGroup.getChildAt(3)).setChecked(true);
					Collections.sort(infolist, new ValuateNumComparator());
					break;
				default:
					break;
				}
				// Only a redraw in the new order; no request is made, so pages not yet loaded are
				// outside this ordering.
				adapter.notifyDataSetChanged();
			}
		});
		infolist = new ArrayList<GoodsInfo>();
		adapter = new GoodsListAdapter(infolist, this);
		goodslistview.setAdapter(adapter);
		searchedit = (EditText) findViewById(R.id.searchedit);
		searchedit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returns true only for the search action, so other editor actions keep
						// their default handling; unlike the button, this path also searches with
						// empty text.
						boolean retn = false;
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							retn = true;
							closeSoftinput(v);
							currentKey = searchedit.getText().toString();
							startSearch(searchedit.getText().toString());
							break;
						default:
							retn = false;
							break;
						}
						return retn;
					}

				});
		searchedit.requestFocus();
	}

	private void initIndicator() {
		// getLoadingLayoutProxy(true, false) picks the start loading layout and (false, true) the
		// end one; both get the same three labels.
		ILoadingLayout startLabels = goodslistview.getLoadingLayoutProxy(true,
				false);

		startLabels.setPullLabel("向上拉动获取更多...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放开获取更多...");

		ILoadingLayout endLabels = goodslistview.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("向上拉动获取更多...");
		endLabels.setRefreshingLabel("正在刷新...");
		endLabels.setReleaseLabel("放开获取更多...");
	}

	// 填充布局
	protected void fillContent() {
		// Reached only on SEARCH_SUCCESS; a JSONException partway through leaves infolist partly
		// refilled and is only printed.
		if (data != null) {
			try {
				totalNum = Integer.valueOf(data.getString("total"));
				JSONArray list = data.getJSONArray("list");
				if (list.length() != 0) {
					remindlayout.setVisibility(View.VISIBLE);
					hotsearchlayout.setVisibility(View.GONE);
					searchnum.setVisibility(View.VISIBLE);
					sortTypeGroup.setVisibility(View.VISIBLE);
					lineGroup.setVisibility(View.VISIBLE);
					// A first page replaces earlier results rather than appending to them.
					infolist.clear();
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						GoodsInfo goods = new GoodsInfo();
						goods.setId(obj.getString("id"));
						goods.setImg_url(obj.getString("images_url"));
						goods.setName(obj.getString("name"));
						goods.setPrice(obj.getString("price"));
						goods.setOldprice(obj.getString("original_price"));
						goods.setSoldNum(obj.getString("sold_num"));
						goods.setEvaluateNum(Integer.valueOf(obj.getString("valuate_num")));
						infolist.add(goods);
					}
					// With 20 items the text 为您找到20件符合的商品 has length 12 and numlen is 2, so black
					// covers 0–4, red covers the digits 4–6 and black covers 6–12; 4 and 10 are
					// the fixed text before the number and 4 plus the 6 after it.
					String numlen = list.length() + "";
					SpannableStringBuilder builder = new SpannableStringBuilder(
							"为您找到" + list.length() + "件符合的商品");
					ForegroundColorSpan normalSpan = new ForegroundColorSpan(
							Color.BLACK);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							Color.RED);
					ForegroundColorSpan normalSpan1 = new ForegroundColorSpan(
							Color.BLACK);
					builder.setSpan(normalSpan, 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(redSpan, 4, 4 + numlen.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(normalSpan1, 4 + numlen.length(), 10
							+ numlen.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					searchnum.setText(builder);
					adapter.setSearchkey(currentKey);
					adapter.notifyDataSetChanged();
				} else {
					// No items: sorting is hidden and the hot keyword layout is shown again.
					sortTypeGroup.setVisibility(View.GONE);
					lineGroup.setVisibility(View.GONE);
					hotsearchlayout.setVisibility(View.VISIBLE);
					showToash("未找到符合的商品");
					infolist.clear();
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToash("数据加载错误");
		}
	}

	// 根据关键字开始搜索
	protected void startSearch(final String keyword) {
		// Without a connection only the toast appears; no view or paging state changes.
		if (!NetworkUtil.isNetworkConnected(SearchActivity.this)) {
			showToash("网络连接不可用");
		} else {
			// Shows the loading view and hides the count until handleMessage reports the result.
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			searchnum.setVisibility(View.GONE);
			// A new search starts again from its first page.
			page = currentPage = 1;
			// PULL_FROM_END turns pull-up back on after an earlier last page set DISABLED.
			goodslistview.setMode(Mode.PULL_FROM_END);
			// A next page still loading is of the search before: it is not appended.
			if (pagetask != null)
				pagetask.cancel(false);
			// Ends any pull indicator left by the cancelled task.
			goodslistview.onRefreshComplete();
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// The worker reads sort_type_index and page as they stand when it runs.
					params.put("sort_type", getString(sort_types[sort_type_index]));
					params.put("keyword", keyword);
					params.put("page", String.valueOf(page));
					params.put("page_size", String.valueOf(pageSize));
					SharedPreferences preferences = getSharedPreferences(
							"CURRENT_ADDRESS", MODE_PRIVATE);
					// City id saved under CURRENT_ADDRESS, or 0 when none is saved.
					params.put("site_city", String.valueOf(preferences.getInt("id", 0)));
					params.put("time", String.valueOf(new Date().getTime()));
					// signConstruct gets params.toString() as it stands here, so sort_type through
					// time are in that string while c and a, put afterwards, are not; moving a put
					// across this line changes what is passed.
					params.put("sign", CommonUtils.signConstruct(
							params.toString(), SearchActivity.this));
					params.put("c", "goods");
					params.put("a", "list");
					try {
						// A blocking call, which is why it runs on its own thread rather than the
						// UI thread.
						String response = HttpUtils.doget(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Code 1 is SEARCH_SUCCESS. Any other code goes to the default branch
						// (-1 is no case), which shows responseMessage.
						msg.what = Integer.valueOf(code) == 1 ? SEARCH_SUCCESS : -1;
						if (Integer.valueOf(code) == 1) {
							// data is stored before sendMessage, so handleMessage finds it set.
							data = jsonObject.getJSONObject("data");
						} else {
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON, or lacks code or msg, is reported as a network
						// error.
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Every hot key label carries id 1000 and the back icon its resource id; the switch tells
		// them apart by id alone.
		switch (v.getId()) {
		case 1000:
			Log.i("onclick", "onclick hotkey:" + v.getId());
			// The label's own text is the keyword.
			String hotkey = ((TextView) v).getText().toString();
			currentKey = hotkey;
			startSearch(hotkey);
			break;
		case R.id.returniconn:
			finish();
			// Slides opposite to the transition used when opening goods detail.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	private void showToash(String message) {
		int duration = 500;
		Toast.makeText(this, message, duration).show();
	}

	/**
	 * doInBackground builds the same request as startSearch with the page chosen by
	 * onPullUpToRefresh, and onPostExecute, on the UI thread, merges the result; a task cancelled
	 * by startSearch gets no onPostExecute call.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/** This page's reply, kept apart from startSearch's first page. */
		private JSONObject data;

		@Override
		protected Void doInBackground(Void... args) {
			RequestParams params = new RequestParams();
			params.put("sort_type",
					getString(sort_types[sort_type_index]));
			// The next page is of the keyword searched last, typed or a hot key.
			params.put("keyword", currentKey);
			params.put("page", String.valueOf(page));
			params.put("page_size", String.valueOf(pageSize));
			SharedPreferences preferences = getSharedPreferences(
					"CURRENT_ADDRESS", MODE_PRIVATE);
			params.put("site_city", String.valueOf(preferences.getInt("id", 0)));
			params.put("time", String.valueOf(new Date().getTime()));
			params.put("sign",
					CommonUtils.signConstruct(params.toString(),
							SearchActivity.this));
			params.put("c", "goods");
			params.put("a", "list");
			try {
				String response = HttpUtils.doget(
						getString(R.string.serverurl), params, "UTF-8");
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				if (Integer.valueOf(code) == 1) {
					data = jsonObject.getJSONObject("data");
				} else {
					data = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the Handler shows the failed layout, and clearing data sends
				// onPostExecute into its null branch.
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
				data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The pull indicator is ended first, whatever the result.
			goodslistview.onRefreshComplete();
			if (data == null) {
				showToash(null);
			} else {
				try {
					// Counted only when the reply carried data, so the next pull asks for the page
					// after this one.
					currentPage++;
					totalNum = Integer.valueOf(data.getString("total"));
					JSONArray list = data.getJSONArray("list");
					if (list.length() != 0) {
						searchnum.setVisibility(View.VISIBLE);
						sortTypeGroup.setVisibility(View.VISIBLE);
						// Appended after earlier pages, so a sort chosen before is not applied to
						// the new items until the sort changes.
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							GoodsInfo goods = new GoodsInfo();
							goods.setId(obj.getString("id"));
							goods.setImg_url(obj.getString("images_url"));
							goods.setName(obj.getString("name"));
							goods.setPrice(obj.getString("price"));
							goods.setOldprice(obj.getString("original_price"));
							goods.setSoldNum(obj.getString("sold_num"));
							goods.setEvaluateNum(Integer.valueOf(obj.getString("valuate_num")));
							infolist.add(goods);
						}
						// The count shows this page's items only, with the same span layout as
						// fillContent.
						String numlen = list.length() + "";
						SpannableStringBuilder builder = new SpannableStringBuilder(
								"为您找到" + list.length() + "件符合的商品");
						ForegroundColorSpan normalSpan = new ForegroundColorSpan(
								Color.BLACK);
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						ForegroundColorSpan normalSpan1 = new ForegroundColorSpan(
								Color.BLACK);
						builder.setSpan(normalSpan, 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(redSpan, 4, 4 + numlen.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						builder.setSpan(normalSpan1, 4 + numlen.length(),
								10 + numlen.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						searchnum.setText(builder);
						adapter.setSearchkey(searchedit.getText().toString());
						adapter.notifyDataSetChanged();
					} else {
						showToash("已刷新到最后一条");
						// An empty page also turns pull-up off, until a new search.
						goodslistview.setMode(Mode.DISABLED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void closeSoftinput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the view's window only while an input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 获取热门关键字
	 */
	private void getHotKey() {
		if (!NetworkUtil.isNetworkConnected(SearchActivity.this)) {
			showToash("网络连接不可用");
		} else {
			searchnum.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					keys = HttpUtils.doget(getString(R.string.searchkeyurl),
							new RequestParams(), "UTF-8");
					Message message = new Message();
					message.what = KEY_COMPLETE;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	protected void fillKeyLayout() {
		// After UnicodeUtil.decodeUnicode, brackets and quotes are removed and the rest split on
		// commas, so a reply like ["tea","green tea"] gives tea and green tea.
		keys = UnicodeUtil.decodeUnicode(keys);
		keys = keys.replace("[", "");
		keys = keys.replace("]", "");
		keys = keys.replace("\"", "");
		Log.i("keys", "keys:" + keys);
		hotkeys = keys.split(",");
		// charcounter sums the lengths of the keys already placed in the row.
		int charcounter = 0;
		int i = 0;
		// 只填充一行热门关键字，最多约12个字符
		if (i < hotkeys.length) {
			LinearLayout hotkeylayout = new LinearLayout(this);
			LayoutParams llparams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			hotkeylayout.setOrientation(LinearLayout.HORIZONTAL);
			// The limit is checked before each key is added, so the last key can pass 12: lengths
			// 5, 5, 5 give 5 and 10 before the third is added, ending at 15.
			while (charcounter <= 12 && i < hotkeys.length) {
				TextView keytv = new TextView(this);
				keytv.setBackground(getResources().getDrawable(
						R.drawable.rectangle_frame));
				keytv.setTextColor(getResources().getColor(
						R.color.black_text_3));
				keytv.setTextSize(16);
				keytv.setPadding(16, 8, 16, 8);
				keytv.setText(hotkeys[i]);
				// The shared id 1000 routes every label to the hot key case of onClick.
				keytv.setId(1000);
				keytv.setOnClickListener(this);
				LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 20, 0);
				hotkeylayout.addView(keytv, params);
				charcounter += hotkeys[i].length();
				Log.i("key", "key" + hotkeys[i]);
				i++;
			}
			// 循环结束
			llparams.setMargins(0, 10, 0, 10);
			// Only one row is built; keys past the limit are not shown.
			hotsearchlayout.addView(hotkeylayout, llparams);
		}
	}
	
	/**
	 * 按销量排序
	 */
	public class SoldNumComparator implements Comparator<GoodsInfo> {
		public int compare(GoodsInfo lhs, GoodsInfo rhs) {
			// Descending by sold count, each string parsed on every comparison; a value that is
			// not a number throws NumberFormatException out of Collections.sort.
			return Integer.valueOf(rhs.getSoldNum()).intValue()
					- Integer.valueOf(lhs.getSoldNum()).intValue();
		}
	}
	
	/**
	 * 按价格排序
	 */
	public class PriceComparator implements Comparator<GoodsInfo> {
		public int compare(GoodsInfo lhs, GoodsInfo rhs) {
			// Arguments are swapped so Float.compare puts higher prices first.
			return Float.compare(Float.valueOf(rhs.getPrice()),
					Float.valueOf(lhs.getPrice()));
		}
	}

	/**
	 * 按评论数量排序
	 */
	public class ValuateNumComparator implements Comparator<GoodsInfo> {
		public int compare(GoodsInfo lhs, GoodsInfo rhs) {
			// Larger comment counts come first.
			return rhs.getEvaluateNum() - lhs.getEvaluateNum();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page timing started in onResume under the same name, then the session
		// call.
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page timing, ended by the matching onPageEnd in onPause.
		MobclickAgent.onPageStart("SplashScreen"); 
		MobclickAgent.onResume(this);
	}
}
