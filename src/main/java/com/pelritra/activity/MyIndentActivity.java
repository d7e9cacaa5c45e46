/*
 * Shows the signed-in user's orders in a paged list with swipe-to-delete rows, filtered by order
 * status. The first page is fetched on a plain thread by loadMyIndentInfo, which stores the
 * reply's data object in a shared field and posts a Message to the Handler; its fillList parses
 * that object into itemlist, which holds every loaded order, and showlist, which holds the orders
 * matching currentType and backs the adapter. Later pages come from GetDataTask when scrolling
 * stops at the bottom, and that task parses them in onPostExecute. Delete, cancel and
 * confirm-receipt requests run on threads and report back through the same Handler, carrying the
 * showlist position in msg.obj. Results from the detail screen arrive in onActivityResult.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.MyGoodsIndentAdapter;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.bean.IndentInfo;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIndentActivity extends Activity implements View.OnClickListener {
	// 加载成功
	protected static final int LOAD_SUCCESS = 1;
	// 网络连接不可用
	protected static final int NETWORK_EXCEPTION = 2;
	// 订单详情请求码
	protected static final int INDENT_DETAIL_REQUESTCODE = 1;
	// 删除成功
	public static final int INDENT_DELETE_SUCCESS = 3;
	// 取消成功
	protected static final int INDENT_CANCLE_SUCCESS = 4;
	// 确认收货成功
	protected static final int INDENT_CONFIRM_SUCCESS = 5;
	/**
	 * Tables of string resources read by position, so reordering their entries changes which label
	 * a position yields.
	 */
	public static int [] orderStatusIds = {
		R.string.pay_waiting,R.string.send_goods_waiting,R.string.goods_has_sent,
		R.string.indent_completed,R.string.indent_cancled,R.string.cash_on_deliver
	};
	/**
	 * A two-entry table; fillList keeps every stored pay status within 0 to 1, the same range as
	 * the positions here.
	 */
	public static int [] payStatusIds = {
		R.string.unpay,R.string.payed
	};
	/**
	 * A two-entry table of shipping labels, read by position like the tables above.
	 */
	public static int [] shippingStatusIds = {
		R.string.no_send,R.string.has_sent
	};
	// 与HTTP请求相关
	private Handler handler;
	// 加载数据相关属性
	private LinearLayout loadinglayout;
	/**
	 * Shown when there is no connection or a request throws, and hidden after a successful first
	 * load.
	 */
	private LinearLayout loadfailedlayout;
	// 获取订单列表相关属性(基本属性)
	private int page = 1;
	/**
	 * Sent as page_size on every list request. Together with currentPage and totalNum it decides
	 * whether scrolling fetches another page.
	 */
	private int pageSize = 20;
	// 获取订单列表相关属性(已获取数据属性)
	private int currentPage = 1;
	/**
	 * Overwritten from the reply's total field by each parse. While it stays 0, the check
	 * currentPage * pageSize < totalNum is false, so scrolling never loads more.
	 */
	private int totalNum = 0;
	// 当前类型
	private int currentType = 0;// 0-全部 1-待付款 2-待发货 3-已发货 4-已完成 5-已取消 6-货到付款
	
	// 是否允许加载 (false while a page is loading)
	private boolean isLoadEnable = true;
	// 是否进行加载更多操作
	private boolean isLoadMore = false;
	// 订单列表视图AbsListView
	private SwipeMenuListView indentlistview;
	/**
	 * Visible only while GetDataTask runs; onPostExecute hides it again.
	 */
	private LinearLayout footerView;
	/**
	 * The msg text of the latest reply from any request. Background threads write it, and toasts
	 * show it on failure.
	 */
	private String responseMessage;
	/**
	 * Every order parsed so far, across all pages, whatever the filter. selectTarget rebuilds
	 * showlist from this list without a network request.
	 */
	private List<IndentInfo> itemlist;
	/**
	 * The subset shown by the adapter. List positions, swipe-menu positions and the msg.obj
	 * indexes all refer to this list, not to itemlist.
	 */
	private List<IndentInfo> showlist;
	/**
	 * The data object of the latest list reply. It is written on a background thread before the
	 * main thread reads it, and set to null after a failed reply or a code other than 1.
	 */
	private JSONObject data;
	private TextView returnicon;
	private TextView manageicon;
	/**
	 * The adapter also receives this activity as its third constructor argument.
	 */
	private MyGoodsIndentAdapter adapter;
	/**
	 * Holds the list and the empty-state view stacked on top of each other.
	 */
	private FrameLayout frameLayout;
	/**
	 * The status filter menu, shown below manageicon and closed by selectTarget.
	 */
	private PopupWindow selectPopupWindow;
	/**
	 * Shown by selectTarget when the chosen filter matches no loaded order.
	 */
	private LinearLayout emptylayout;
	private Button goshopping;
	private TextView orderAll;
	private TextView orderPaying;
	private TextView orderSending;
	private TextView orderSended;
	private TextView orderComplete;
	private TextView orderCancled;
	private TextView orderCash;
	/**
	 * The most recent confirmation dialog. The Handler dismisses it once a delete or cancel
	 * succeeds.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myindentactivity);
		// Wires up the views and listeners, then starts the first page load.
		init();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		// Created on the main thread inside init, so handleMessage runs on the UI thread. Every
		// background request reports here, and msg.what selects the case.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_SUCCESS:
					// 获取网络数据成功
					fillList();
					// The list is filled before the loading view is hidden, so the parsed rows are
					// in place when it disappears.
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.GONE);
					break;
				case NETWORK_EXCEPTION:
					// 网络数据加载失败
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				case INDENT_DELETE_SUCCESS:
					// Only deleteIndentRemote sends this code, and it is reached from
					// deleteIndent's confirm button, which sets dialog first.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The showlist position captured when the request was made.
					int index = (Integer) msg.obj;
					// The order is removed from itemlist by object while showlist still holds it,
					// so the two lists stay in step.
					itemlist.remove(showlist.get(index));
					showlist.remove(index);
					adapter.notifyDataSetChanged();
					showToash("删除成功");
					break;
				case INDENT_CANCLE_SUCCESS:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// 5 is the cancelled code in the currentType list. itemlist holds the same
					// object, so the change shows there too. Here the row stays in showlist under
					// any filter, while onActivityResult removes it.
					showlist.get((Integer) msg.obj).setOrderStatus(5);
					adapter.notifyDataSetChanged();
					break;
				case INDENT_CONFIRM_SUCCESS:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// 4 is the completed code, and the change is seen through both lists because
					// they share the object.
					showlist.get((Integer) msg.obj).setOrderStatus(4);
					adapter.notifyDataSetChanged();
					break;
				default:
					// Codes that match no case, including the 0 sent for a failed reply, hide both
					// status views and toast the server text.
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					// Failure codes land here, sent as 0, with the server's msg text already stored
					// in responseMessage.
					showToash(responseMessage);
					break;
				}
			}
		};

		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);
		indentlistview = (SwipeMenuListView) findViewById(R.id.indentlistview);
		// The footer must be added before setAdapter is called further down, since older Android
		// versions reject footers added after an adapter is set.
		footerView = (LinearLayout) View.inflate(this,
				R.layout.loading_footer_view, null);
		footerView.setVisibility(View.GONE);
		indentlistview.addFooterView(footerView);

		initIndicator();

		// Custom creator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The delete item is the only item in the menu, so the click listener receives it
				// as index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// 90 dp is converted to pixels for the current screen through dp2px.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// 菜单项点击监听
		indentlistview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// 0 is the delete item built by the creator above.
						switch (index) {
						case 0:
							deleteIndent(position);
							break;
						default:
							break;
						}
					}
				});
		// list滚动监听器
		indentlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLoadEnable && isLoadMore && currentPage * pageSize < totalNum
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Requests the page after the last one parsed, while the pages parsed do not
					// cover the total. With currentPage 1 and pageSize 20 this asks for page 2,
					// which holds orders 21 to 40.
					page = currentPage + 1;
					footerView.setVisibility(View.VISIBLE);
					// Clearing this flag blocks repeat requests from further scroll stops until
					// onPostExecute sets it back to true.
					isLoadEnable = false;
					new GetDataTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last adapter row, the footer included, is on screen, for example
				// rows 10 to 19 visible out of 20.
				isLoadMore = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		indentlistview.setMenuCreator(creator);

		// 设置点击监听
		indentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("indentlist", "indentlistclick");
				// 查看订单详情
				Intent intent = new Intent(MyIndentActivity.this,
						IndentDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen gets the order id and the showlist position. The position
				// comes back as itemindex in onActivityResult.
				bundle.putString("indentId", showlist.get(position)
						.getId());
				bundle.putInt("itemindex", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, INDENT_DETAIL_REQUESTCODE);
				// 切换动画
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// 初始化列表数据
		itemlist = new ArrayList<IndentInfo>();
		showlist = new ArrayList<IndentInfo>();
		// The adapter holds showlist itself, so changing showlist and then calling
		// notifyDataSetChanged redraws the list.
		adapter = new MyGoodsIndentAdapter(this, showlist, this);
		indentlistview.setAdapter(adapter);
		// 返回按钮点击事件
		returnicon = (TextView) findViewById(R.id.retrunicon);
		manageicon = (TextView) findViewById(R.id.manageindent);
		returnicon.setOnClickListener(this);
		manageicon.setOnClickListener(this);
		// 加载视图布局对象
		frameLayout = (FrameLayout) findViewById(R.id.indentcontainer);
		// Added over the list in the frame and hidden until selectTarget finds no matching order.
		emptylayout = (LinearLayout) View.inflate(this,
				R.layout.indentempty, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		goshopping = (Button) emptylayout.findViewById(R.id.goshopping_button);
		goshopping.setOnClickListener(this);
		frameLayout.addView(emptylayout, lp);
		emptylayout.setVisibility(View.GONE);

		// 初始化弹出窗口视图对象及其视图按钮对象
		View view = getLayoutInflater().inflate(R.layout.indent_tyep_dialog,
				null);
		orderAll = (TextView) view.findViewById(R.id.order_all);
		orderPaying = (TextView) view.findViewById(R.id.order_paying);
		orderSending = (TextView) view.findViewById(R.id.order_sending);
		orderSended = (TextView) view.findViewById(R.id.order_sended);
		orderComplete = (TextView) view.findViewById(R.id.order_completed);
		orderCancled = (TextView) view.findViewById(R.id.order_cancled);
		orderCash = (TextView) view.findViewById(R.id.order_cash);
		orderAll.setOnClickListener(this);
		orderPaying.setOnClickListener(this);
		orderSending.setOnClickListener(this);
		orderSended.setOnClickListener(this);
		orderComplete.setOnClickListener(this);
		orderCancled.setOnClickListener(this);
		orderCash.setOnClickListener(this);

		// A focusable popup. The non-null background below lets outside touches and the back key
		// close it.
		selectPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 加载订单信息
		loadMyIndentInfo();
	}

	/**
	 * 初始化Indicator控件属性
	 */
	private void initIndicator() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen replies with result codes that reuse the Handler constants for delete,
		// cancel and confirm.
		if (requestCode == INDENT_DETAIL_REQUESTCODE) {
			if (resultCode == INDENT_DELETE_SUCCESS) {
				// 删除条目
				int index = data.getExtras().getInt("itemindex");
				itemlist.remove(showlist.get(index));
				showlist.remove(index);
				adapter.notifyDataSetChanged();
			} else if (resultCode == INDENT_CANCLE_SUCCESS) {
				// 取消订单
				int showindex = data.getExtras().getInt("itemindex");
				// 寻找itemlist中对应元素并修改
				int originIndex = getOriginalIndex(showlist.get(showindex)
						.getId());
				// itemlist and showlist share the order objects, so setting the status through
				// itemlist also changes the shown row.
				itemlist.get(originIndex).setOrderStatus(5);
				// 删除showlist中条目
				if (currentType != 0) {
					showlist.remove(showindex);
				} 
				adapter.notifyDataSetChanged();
			} else if (resultCode == INDENT_CONFIRM_SUCCESS) {
				// 确认收货订单
				int showindex = data.getExtras().getInt("itemindex");
				int originIndex = getOriginalIndex(showlist.get(showindex)
						.getId());
				itemlist.get(originIndex).setOrderStatus(4);
				// 删除showlist中条目
				if (currentType != 0) {
					showlist.remove(showindex);
				} 
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取Order原始下标（全部下标）
	 * @param id
	 * @return
	 */
	private int getOriginalIndex(String id) {
		// Returns 0 when no order has the id, so callers then act on the first order.
		int originIndex = 0;
		for (int i = 0; i < itemlist.size(); i++) {
			if (itemlist.get(i).getId().equals(id)) {
				originIndex = i;
				break;
			}
		}
		return originIndex;
	}

	/**
	 * 加载我的订单信息
	 */
	private void loadMyIndentInfo() {
		// Without a connection the failure layout is shown and no request is made.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// The current time in milliseconds, sent as a string.
					params.put("time",new Date().getTime() + "");
					params.put("uid", MyLoderApplication.uid + "");
					params.put("page", page + "");
					params.put("page_size", pageSize + "");
					// The signature covers only the fields added so far (time, uid, page and
					// page_size). The routing fields c and a are added after it, so they are not
					// signed.
					params.put("sign", CommonUtils.signConstruct(params
							.toString(), MyIndentActivity.this));
					params.put("c", "order");
					params.put("a", "myList");
					try {
						String response = HttpUtils
								.doPost(
										getString(R.string.serverurl),
										params, "UTF-8");
						// The reply is read as code, msg and, on code 1, data holding total and
						// list.
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// A code other than 1 is sent as 0, which no case matches, so it reaches the
						// default branch whatever its value.
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							msg.what = LOAD_SUCCESS;
							// data is set before sendMessage so that fillList, run by the Handler,
							// sees this reply.
							data = jsonObject.getJSONObject("data");
						} else {
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	/**
	 * 填充视图项列表
	 */
	@SuppressWarnings("unused")
	private void fillList() {
		// Runs on the main thread for LOAD_SUCCESS and parses the first page. currentPage stays 1,
		// which already counts this page as loaded.
		IndentInfo indent;
		try {
			if (data != null) {
				// total arrives as a string, so "45" with a page size of 20 lets scrolling fetch
				// pages 2 and 3.
				totalNum = Integer.valueOf(this.data.getString("total"));
				JSONArray list = this.data.getJSONArray("list");
				// An empty first page hides the list and adds a new empty view with its own
				// shopping button.
				if (list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						indent = new IndentInfo();
						indent.setId(obj.getString("id"));
						indent.setOrderStatus(Integer.valueOf(obj
								.getString("order_status")));
						// A pay_status outside 0 to 1 is stored as 0. For example "2" becomes 0,
						// while "1" stays 1.
						if(Integer.valueOf(obj
								.getString("pay_status"))<=1 && Integer.valueOf(obj
										.getString("pay_status"))>=0){
							indent.setPayStatus(Integer.valueOf(obj
									.getString("pay_status")));
						}else{
							indent.setPayStatus(0);
						}
						
						indent.setPayType(Integer.valueOf(obj
								.getString("pay_type")));
						indent.setShippingStatus(Integer.valueOf(obj
								.getString("shipping_status")));
						indent.setShippingType(Integer.valueOf(obj
								.getString("shipping_type")));
						indent.setShippingPrice(obj
								.getString("shipping_price"));
						indent.setTotalPrice(obj.getString("total_price"));
						indent.setAddress(obj.getString("address"));
						indent.setPhone(obj.getString("phone"));
						indent.setProvince(obj.getString("province"));
						indent.setCity(obj.getString("city"));
						indent.setArea(obj.getString("area"));
						indent.setRemark(obj.getString("remark"));
						// 获取商品列表数据
						if (!obj.isNull("goods_list") && obj.opt("goods_list") != null) {
							JSONArray goodslist = obj
									.getJSONArray("goods_list");
							List<GoodsInfo> goodsinfolist = new ArrayList<GoodsInfo>();
							for (int j = 0; j < goodslist.length(); j++) {
								JSONObject gobj = goodslist.getJSONObject(j);
								GoodsInfo goods = new GoodsInfo();
								goods.setId(gobj.getString("goods_id"));
								goods.setName(gobj.getString("goods_name"));
								goods.setAttribute(gobj.getString("goods_attribute_note"));
								goods.setPrice(gobj.getString("goods_price"));
								goods.setOldprice(gobj
										.getString("original_price"));
								goods.setGoodsNum(gobj.getString("goods_num"));
								goods.setImg_url(gobj.getString("goods_img"));
								goodsinfolist.add(goods);
							}
							indent.setGoodsList(goodsinfolist);
						}
						// Every order goes into itemlist, but showlist takes it only under "all"
						// or a matching status. With currentType 3, an order with order_status 3
						// is shown, while one with 4 stays only in itemlist.
						itemlist.add(indent);
						if(currentType == 0){
							showlist.add(indent);
						}else if(currentType == indent.getOrderStatus()){
							// 满足展示条件
							showlist.add(indent);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// 订单个数为0 加载空白视图
					indentlistview.setVisibility(View.GONE);
					LinearLayout emptylayout = (LinearLayout) View.inflate(
							this, R.layout.indentempty, null);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					goshopping = (Button) emptylayout
							.findViewById(R.id.goshopping_button);
					goshopping.setOnClickListener(this);
					frameLayout.addView(emptylayout, lp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure, itemlist is cleared and a toast reports it.
			itemlist.clear();
			showToash("数据异常");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 异步任务加载读取数据
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The reply reaches onPostExecute through the data field rather than a Message. A code
		 * other than 1, or a failed request, leaves data null, which onPostExecute reports with the
		 * latest msg text.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			RequestParams reqparams = new RequestParams();
			reqparams.put("time",new Date().getTime() + "");
			reqparams.put("uid", MyLoderApplication.uid + "");
			reqparams.put("page", page + "");
			reqparams.put("page_size", pageSize + "");
			reqparams.put("sign", CommonUtils.signConstruct(
					reqparams.toString(), MyIndentActivity.this));
			reqparams.put("c", "order");
			reqparams.put("a", "myList");
			try {
				String response = HttpUtils.doPost(getString(R.string.serverurl),
						reqparams, "UTF-8");
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				Message msg = new Message();
				msg.what = Integer.valueOf(code);
				if (Integer.valueOf(code) == 1) {
					msg.what = LOAD_SUCCESS;
					data = jsonObject.getJSONObject("data");
				} else {
					data = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread. It hides the footer and allows the next load before looking
			// at the reply.
			footerView.setVisibility(View.GONE);
			isLoadEnable = true;
			if (data == null) {
				showToash(responseMessage);
			} else {
				IndentInfo indent;
				try {
					totalNum = Integer.valueOf(data.getString("total"));
					JSONArray list = data.getJSONArray("list");
					// The page is counted only after a reply parses. With total 45, page 2 raises
					// currentPage to 2, and since 2 * 20 < 45, the next scroll stop asks for page
					// 3.
					currentPage++;
					// Appends to both lists exactly as fillList does, so earlier pages stay in
					// place.
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						indent = new IndentInfo();
						indent.setId(obj.getString("id"));
						indent.setOrderStatus(Integer.valueOf(obj
								.getString("order_status")));
						if(Integer.valueOf(obj
								.getString("pay_status"))<=1 && Integer.valueOf(obj
										.getString("pay_status"))>=0){
							indent.setPayStatus(Integer.valueOf(obj
									.getString("pay_status")));
						}else{
							indent.setPayStatus(0);
						}
						indent.setPayType(Integer.valueOf(obj
								.getString("pay_type")));
						indent.setShippingStatus(Integer.valueOf(obj
								.getString("shipping_status")));
						indent.setShippingType(Integer.valueOf(obj
								.getString("shipping_type")));
						indent.setShippingPrice(obj
								.getString("shipping_price"));
						indent.setTotalPrice(obj.getString("total_price"));
						indent.setAddress(obj.getString("address"));
						indent.setPhone(obj.getString("phone"));
						indent.setProvince(obj.getString("province"));
						indent.setCity(obj.getString("city"));
						indent.setArea(obj.getString("area"));
						indent.setRemark(obj.getString("remark"));
						// 获取商品列表数据
						if (!obj.isNull("goods_list") && obj.opt("goods_list") != null) {
							JSONArray goodslist = obj
									.getJSONArray("goods_list");
							List<GoodsInfo> goodsinfolist = new ArrayList<GoodsInfo>();
							for (int j = 0; j < goodslist.length(); j++) {
								JSONObject gobj = goodslist.getJSONObject(j);
								GoodsInfo goods = new GoodsInfo();
								goods.setId(gobj.getString("goods_id"));
								goods.setName(gobj.getString("goods_name"));
								goods.setAttribute(gobj.getString("goods_attribute_note"));
								goods.setPrice(gobj.getString("goods_price"));
								goods.setOldprice(gobj
										.getString("original_price"));
								goods.setGoodsNum(gobj.getString("goods_num"));
								goods.setImg_url(gobj.getString("goods_img"));
								goodsinfolist.add(goods);
							}
							indent.setGoodsList(goodsinfolist);
						}
						itemlist.add(indent);
						if(currentType == 0){
							showlist.add(indent);
						}else if(currentType == indent.getOrderStatus()){
							// 满足展示条件
							showlist.add(indent);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					itemlist.clear();
					showToash("数据异常");
				}
			}
		}

	}
	
	/**
	 * 点击按钮执行的动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			// 结束Activity操作
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.order_all:
			// Each filter item records its status code in currentType, then rebuilds the list
			// locally.
			currentType = 0;
			selectTarget(0);
			break;
		case R.id.order_paying:
			currentType = 1;
			selectTarget(1);
			break;
		case R.id.order_sending:
			currentType = 2;
			selectTarget(2);
			break;
		case R.id.order_sended:
			currentType = 3;
			selectTarget(3);
			break;
		case R.id.order_completed:
			currentType = 4;
			selectTarget(4);
			break;
		case R.id.order_cancled:
			currentType = 5;
			selectTarget(5);
			break;
		case R.id.order_cash:
			currentType = 6;
			selectTarget(6);
			break;
		case R.id.goshopping_button:
			// 结束Activity操作,并设置返回结果
			setResult(3);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.manageindent:
			// Opens the filter menu below the manage icon, shifted 100 px to the left.
			selectPopupWindow.showAsDropDown(manageicon, -100, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 指定目标按钮
	 * @param type
	 * 0-全部 1-待付款 2-待发货 3-已发货 4-已完成 5-已取消 6-货到付款
	 */
	private void selectTarget(int type) {
		// 关闭窗口
		selectPopupWindow.dismiss();
		// 1.清空showlist列表
		showlist.clear();
		// 2.填充列表内容
		if(currentType != 0){
			// Only orders already loaded are considered. For example, with 20 of 45 orders
			// fetched, filter 3 searches just those 20.
			for(int i = 0;i<itemlist.size();i++){
				if(itemlist.get(i).getOrderStatus() == currentType){
					// 满足条件，加入showlist
					showlist.add(itemlist.get(i));
				}
			}
			// 3.判断列表长度，是否为空
			if(showlist.size() == 0){
				// 列表为空，显示空白视图
				emptylayout.setVisibility(View.VISIBLE);
			}else{
				// 不为空
				emptylayout.setVisibility(View.GONE);
			}
			// 4.刷新显示列表
			adapter.notifyDataSetChanged();
		}else{
			// 全部
			for(int i=0;i<itemlist.size();i++){
				showlist.add(itemlist.get(i));
			}
			// 3.判断列表长度，是否为空
			if(showlist.size() == 0){
				// 列表为空，显示空白视图
				emptylayout.setVisibility(View.VISIBLE);
			}else{
				// 不为空
				emptylayout.setVisibility(View.GONE);
			}
			// 4.刷新显示列表
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private void manageindent(){
		// Switches the adapter's managing flag and the button text between its two labels, then
		// redraws the rows.
		if(adapter.isManaging){
			// 正在管理态
			adapter.isManaging = false;
			manageicon.setText(getString(R.string.manageadd));
			adapter.notifyDataSetChanged();
		}else{
			adapter.isManaging = true;
			manageicon.setText(getString(R.string.complete));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 吐丝提醒
	 * 
	 * @param message
	 *            吐丝提醒内容
	 */
	private void showToash(String message) {
		Toast.makeText(this, message, 500).show();
	}

	/**
	 * 删除条目
	 * 
	 * @param position
	 */
	public void deleteIndent(int position) {
		/*
		 * 弹出确认框，确认后发送删除请求到服务器
		 */
		final int index = position;
		// 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
		dialog = new AlertDialog.Builder(MyIndentActivity.this,R.style.Dialog)
				.create();
		// show() comes first because AlertDialog installs its own layout when first shown, which
		// would replace a content view set earlier.
		dialog.show();
		Window win = dialog.getWindow();
		// 将自定义的布局文件作为弹出框的Content
		win.setContentView(R.layout.alert_dialog);
		TextView message = (TextView) win.findViewById(R.id.dialogmessage);
		message.setText("确定要删除订单？");
		Button positive = (Button) win.findViewById(R.id.dialogpositive);
		Button nagetive = (Button) win.findViewById(R.id.dialognagetive);
		// 按鈕的单击事件，按确定为远端删除订单，按取消为关闭对话框
		nagetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open during the request, and the Handler closes it on success.
				deleteIndentRemote(index);
			}
		});

		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * 远端删除订单
	 */
	protected void deleteIndentRemote(final int index) {
		// Without a connection only a toast appears, and the dialog stays open.
		if (!NetworkUtil.isNetworkConnected(MyIndentActivity.this)) {
			showToash("网络连接不可用");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					// showlist is read on this background thread at the position captured when the
					// delete was confirmed.
					params.put("id", showlist.get(index).getId());
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params
							.toString(), MyIndentActivity.this));
					params.put("c", "order");
					params.put("a", "actDelete");
					try {
						String response = HttpUtils
								.doPost(
										getString(R.string.serverurl),
										params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							msg.what = INDENT_DELETE_SUCCESS;
							// 目标下标
							msg.obj = index;
						}
						// A failed reply is sent as 0 and reaches the Handler's default branch,
						// which toasts responseMessage.
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 取消订单
	 * 
	 * @param position
	 */
	public void cancleIndent(int position) {
		final int index = position;
		// 通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
		dialog = new AlertDialog.Builder(MyIndentActivity.this,R.style.Dialog)
				.create();
		// Shown before its window content is replaced, for the same reason as in deleteIndent.
		dialog.show();
		Window win = dialog.getWindow();
		// 将自定义的布局文件作为弹出框的Content
		win.setContentView(R.layout.alert_dialog);
		TextView message = (TextView) win.findViewById(R.id.dialogmessage);
		message.setText("确定取消订单？");
		Button positive = (Button) win.findViewById(R.id.dialogpositive);
		Button nagetive = (Button) win.findViewById(R.id.dialognagetive);
		// 按鈕的单击事件，按确定为远端取消订单，按取消为关闭对话框
		nagetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open during the request, and the Handler closes it on success.
				cancleIndentRemote(index);
			}
		});

		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 远端操作，取消订单
	 * 
	 * @param index
	 */
	protected void cancleIndentRemote(final int index) {
		if (!NetworkUtil.isNetworkConnected(MyIndentActivity.this)) {
			showToash("网络连接不可用");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					// The id comes from showlist at the position captured when the dialog was
					// built.
					params.put("id", showlist.get(index).getId());
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params
							.toString(), MyIndentActivity.this));
					params.put("c", "order");
					// The request has the same shape as a delete but uses the cancel action, and
					// success marks the row with status 5.
					params.put("a", "cancel");
					try {
						String response = HttpUtils
								.doPost(
										getString(R.string.serverurl),
										params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							msg.what = INDENT_CANCLE_SUCCESS;
							// 目标下标
							msg.obj = index;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 支付订单
	 * 
	 * @param index
	 */
	public void payIndent(int index) {
		// Opens the payment screen with the order id and finishes this activity, so the list is
		// loaded again from the server the next time this activity is created.
		Intent intent = new Intent(this, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderId", showlist.get(index).getId());
		intent.putExtras(bundle);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		this.finish();
	}

	/**
	 * 确定收货
	 * 
	 * @param position
	 */
	public void confirmOrder(int position) {
		final int index = position;
		// Unlike delete and cancel, no confirmation dialog is shown here, which is why the
		// Handler's confirm case checks dialog for null.
		if (!NetworkUtil.isNetworkConnected(MyIndentActivity.this)) {
			showToash("网络连接不可用");
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					// The id is read from showlist on the background thread at the captured
					// position.
					params.put("id", showlist.get(index).getId());
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params
							.toString(), MyIndentActivity.this));
					params.put("c", "order");
					params.put("a", "actConfirmTake");
					try {
						String response = HttpUtils
								.doPost(
										getString(R.string.serverurl),
										params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							msg.what = INDENT_CONFIRM_SUCCESS;
							// 目标下标
							msg.obj = index;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * For example, 90 dp on a screen with density 2.0 gives 180 px, with any fraction dropped by
	 * the cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长  
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长  
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);  
	}
}
