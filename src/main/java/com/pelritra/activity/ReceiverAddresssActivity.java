/*
 * Shows the user's saved delivery addresses in a swipeable list and lets the user add, edit,
 * delete and set a default. When opened with isChoosing, it also lets the user pick one address to
 * send back to the caller. Each server call builds RequestParams, signs them and posts them on a
 * worker thread, then hands a what-code to the one Handler made in onCreate, which updates the
 * views on the main thread. Worker threads pass results through the fields data and
 * responseMessage, which are written before the message is sent. The list header holds an inline
 * form shared by add and edit, plus a popup of three wheels for province, city and area fed from
 * inherited fields. Scrolling to the end pages further rows in through GetDataTask.
 */
package com.pelritra.activity;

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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.mrwujay.cascade.activity.BaseActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.ReceiveAddressInfo;
import com.pelritra.customview.MyIndexImageView;
import com.pelritra.customview.MyIndexTextView;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAddresssActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener, OnWheelChangedListener {

	/**
	 * Handler what-codes. 0 has no constant, but every request sends it when the server code is
	 * not 1, and it lands in the handler's default branch.
	 */
	private static final int NETWORK_EXCEPTION = 3;
	private static final int LOAD_PROVINCE_SUCCESS = 5;
	private static final int LOAD_CITY_SUCCESS = 6;
	private static final int LOAD_AREA_SUCCESS = 7;
	private static final int SUBMIT_ADDEDIT_SUCCESS = 2;
	protected static final int SUBMIT_EDIT_SUCCESS = 8;
	private static final int SET_DEFAULTADD_SUCCESS = 4;
	protected static final int DELETE_SUCCESS = 9;
	private TextView manageicon; // 管理地址的iconTextView
	private boolean isManaging = false;
	private SwipeMenuListView addressListView;
	private BaseAdapter adapter;
	private List<ReceiveAddressInfo> infolist;
	private ListView listview;
	private TextView returnicon;
	private LinearLayout loadinglayout; // 加载列表界面
	private LinearLayout loadfailedlayout; // 加载失败界面
	/**
	 * Set by a long press or an edit button. submitRecEdit reads it to send the id of the row
	 * being edited.
	 */
	private int currentIndex = 0; // 当前的点击列表项的索引
	private static final int LOAD_SUCCESS = 1;
	private boolean isAdding = false;// 是否正在进行添加操作
	private boolean isEditing = false;// 是否正在进行编辑操作
	private LinearLayout footerView; // 底部视图
	/**
	 * page is the page being requested and currentPage is the last page that arrived.
	 * loadRecAddRemote sets both to 1. A load-more sets page to currentPage + 1, and only a
	 * successful GetDataTask copies page into currentPage. fillList clears the list only when page
	 * is 1.
	 */
	private int page = 1; // 默认显示第一页
	private int pageSize = 10; // 每页显示item数目
	private int currentPage = 1; // 当前页。
	private int totalNum = 0;// 总数
	/**
	 * Recomputed on every scroll callback. It is true when the last visible position reaches the
	 * item count, and that count includes the header and footer rows.
	 */
	private boolean isLoadMore = false; // 判断是否可以加载更多
	/**
	 * fillList turns this false when a page comes back empty. Nothing in this class sets it back
	 * to true, so from then on scrolling starts no more requests.
	 */
	private boolean isLoadEnable = true; // 在最后一条数据时不能继续加载
	private Handler handler;
	/**
	 * Filled by a worker thread or GetDataTask before the handler message or onPostExecute calls
	 * fillList. Each response replaces it, and GetDataTask sets it to null on failure.
	 */
	private JSONArray data;// 请求返回结果的数据

	private EditText receiver;// 接收人
	private EditText recaddress;// 接收地址
	private EditText recphone;// 收件人电话

	private LinearLayout headerlayout;
	private TextView addrecicon;
	private LinearLayout newaddinputlayout;
	private TextView chooseothericon;
	private WheelView mViewProvince;
	private TextView mBtnConfirm;

	private String currentType;// 当前选择的行政区类型

	private String province;
	private String currentpid = "";
	private String city;
	private String currentcid = "";
	private String area;
	private String currentaid = "";
	private ArrayList<Map<String, Object>> provincedatas;
	private ArrayList<Map<String, Object>> citydatas;
	private ArrayList<Map<String, Object>> areadatas;
	private static final String TYPE_PROVINCE = "province";
	private static final String TYPE_CITY = "city";
	private static final String TYPE_AREA = "area";
	private TextView pro_c_a;// 省市区选择器
	private BaseAdapter provinceadapter;
	private PopupWindow selectPopupWindow = null;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private AlertDialog dialog;
	private Button editcomplete;
	private Button editcancle;
	private JSONArray provincedata;
	private JSONArray citydata;
	private JSONArray areadata;
	private BaseAdapter cityadapter;
	private BaseAdapter areaadapter;
	/**
	 * The infolist index that updateDefaultAdd marks as default. fillList sets it from the
	 * is_default flag, and setDefaultReceiverAddress sets it when the server accepts the change.
	 */
	private int defaultaddindex = 0;// 默认设置项
	private Boolean isChoosing = false;
	/**
	 * Holds the server's msg field from the latest response. The handler's default branch, or
	 * GetDataTask on failure, shows it as a toast.
	 */
	private String responseMessage;// 返回结果消息
	/**
	 * The infolist index of the row picked in choosing mode, or -1 when none is picked. The return
	 * button sends a result only when this is not -1.
	 */
	private int currentChecked = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiveaddressactivity);
		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing isChoosing key reads as false, which turns row picking off.
		isChoosing = this.getIntent().getExtras().getBoolean("isChoosing");
		// initHeader has to run first because it builds headerlayout, which is added to the list
		// before setAdapter. From then on, list position 0 is the header and infolist row i sits
		// at position i + 1.
		initHeader();
		infolist = new ArrayList<ReceiveAddressInfo>();
		addressListView = (SwipeMenuListView) findViewById(R.id.receiveaddlist);
		addressListView.addHeaderView(headerlayout);
		adapter = new ReceiverAddressItemAdapter();
		addressListView.setAdapter(adapter);
		returnicon = (TextView) findViewById(R.id.returnicon);
		returnicon.setOnClickListener(this);
		manageicon = (TextView) findViewById(R.id.manageadd);
		manageicon.setOnClickListener(this);
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		addressListView.setMenuCreator(creator);
		addressListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						switch (index) {
						case 0:
							deleteAddressItem(position);
							break;
						}

					}
				});

		// The footer is inflated hidden. It is shown only while GetDataTask runs and is hidden
		// again in onPostExecute.
		footerView = (LinearLayout) View.inflate(this,
				R.layout.loading_footer_view, null);
		footerView.setVisibility(View.GONE);
		addressListView.addFooterView(footerView);// 加载底部视图
		addressListView.setOnScrollListener(new AbsListView.OnScrollListener() {// 设置滑动监听

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (isLoadEnable && isLoadMore && scrollState == SCROLL_STATE_IDLE) {// 空闲状态并时
							// currentPage is advanced once that page has come, so a failed load-more
							// asks for the same page again.
							page = currentPage + 1;
							footerView.setVisibility(View.VISIBLE);
							new GetDataTask().execute();
						} else if (!isLoadMore) {
						}

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// For example, 10 rows plus header and footer make 12 items. Stopping with
						// first visible 5 and 7 visible gives 12, so isLoadMore becomes true and
						// the idle callback above asks for page currentPage + 1.
						isLoadMore = (firstVisibleItem + visibleItemCount == totalItemCount);
					}
				});
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置列表点击事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i("itemclick", "itemclick ischoosing:"
								+ isChoosing);
						// Picking is active only in choosing mode. Otherwise a tap on a row does
						// nothing.
						if (!isChoosing) {
							return;
						}
						// 跳过头部和底部视图
						if (infolist.size() > 0 && position - 1 >= 0
								&& position - 1 < infolist.size()) {
							// Selection is single: every flag is cleared before the tapped one is
							// set. The header offset is subtracted, so tapping position 3 checks
							// infolist index 2.
							for (int i = 0; i < infolist.size(); i++) {
								infolist.get(i).setChecked(false);
							}
							currentChecked = position - 1;
							infolist.get(position - 1).setChecked(true);
							adapter.notifyDataSetChanged();
						}

					}
				});
		addressListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按监听进行编辑

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The header at position 0 and the footer at position size + 1 fall
						// outside infolist, so they are ignored.
						if (position - 1 < 0 || position - 1 >= infolist.size()) {
							return false;
						}
						// A long press opens the shared form in edit mode. currentIndex records
						// which row submitRecEdit will update.
						isAdding = false;
						isEditing = true;
						editAddressItem(position - 1);
						currentIndex = position - 1;
						return false;
					}
				});
		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views. Every worker thread in this class reports through it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_SUCCESS:

					// fillList reads data, which the worker thread stored before it sent
					// LOAD_SUCCESS.
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					fillList();
					break;
				case SUBMIT_ADDEDIT_SUCCESS:
					// After an add succeeds, the form collapses and the first page is reloaded
					// from the server instead of patching infolist locally.
					addrecicon.setVisibility(View.VISIBLE);
					newaddinputlayout.setVisibility(View.GONE);
					chooseothericon.setVisibility(View.GONE);
					loadRecAddRemote();
					break;
				case NETWORK_EXCEPTION:
					// On a network failure, the failed layout replaces the loading overlay.
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash("网络异常");
					break;
				case SET_DEFAULTADD_SUCCESS:
					// updateDefaultAdd relies on defaultaddindex, which the worker thread set
					// before sending this message.
					showToash("设置成功");
					updateDefaultAdd();
					break;
				case SUBMIT_EDIT_SUCCESS:
					// Same as after an add: collapse the form and reload from page 1.
					addrecicon.setVisibility(View.VISIBLE);
					newaddinputlayout.setVisibility(View.GONE);
					chooseothericon.setVisibility(View.GONE);
					loadRecAddRemote();
					break;
				case DELETE_SUCCESS:
					// The index was captured when the delete was requested. The row is dropped
					// locally instead of reloading the list, so infolist must not have shifted in
					// between. The checked row is then gone, or one place further up.
					int dindex = (Integer) msg.obj;
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					infolist.remove(dindex);
					if (currentChecked == dindex) {
						currentChecked = -1;
					} else if (currentChecked > dindex) {
						currentChecked--;
					}
					adapter.notifyDataSetChanged();
					break;
				// A server code other than 1 arrives as 0.
				default:
					// Only the loading overlay is hidden, so the list stays as it was.
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}
			}

		};
		// The first load, which resets paging to page 1.
		loadRecAddRemote();
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	protected void initAreaDatas() {
		if (areadata != null) {
			areadatas.clear();
			try {
				for (int i = 0; i < areadata.length(); i++) {
					JSONObject obj = areadata.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pid", obj.getString("id"));
					map.put("itemtext", obj.getString("name"));
					areadatas.add(map);
				}
				areaadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	protected void initCityDatas() {
		if (citydata != null) {
			citydatas.clear();
			try {
				for (int i = 0; i < citydata.length(); i++) {
					JSONObject obj = citydata.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pid", obj.getString("id"));
					map.put("itemtext", obj.getString("name"));
					citydatas.add(map);
				}
				cityadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void loadAddressChooseInfo(final String type, final String pid) {
		if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
			showToash("无法连接到网络");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// 创建请求参数
					RequestParams params = new RequestParams();
					params.put("pid", pid);
					params.put("type", type);
					params.put("uid", MyLoderApplication.uid + "");
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(
							params.toString(), ReceiverAddresssActivity.this));
					params.put("c", "user_address");
					params.put("a", "getAddressData");
					try {
						String response = HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// type decides both the what-code and which array field receives data. A
						// type that matches none of the three leaves what at 0.
						if (Integer.valueOf(code) == 1) {
							if (type.equals(TYPE_PROVINCE)) {
								msg.what = LOAD_PROVINCE_SUCCESS;
								provincedata = jsonObject.getJSONArray("data");
							} else if (type.equals(TYPE_CITY)) {
								msg.what = LOAD_CITY_SUCCESS;
								citydata = jsonObject.getJSONArray("data");
							}
							if (type.equals(TYPE_AREA)) {
								msg.what = LOAD_AREA_SUCCESS;
								areadata = jsonObject.getJSONArray("data");
							}
						} else {
							// Any server code other than 1 becomes 0, so the handler's default
							// branch toasts responseMessage.
							msg.what = 0;
						}

						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Rewrites every row's flag so that only defaultaddindex reads "1". For example, with 3 rows
	 * and defaultaddindex 1, the rows become "0", "1", "0". If the index is past the end of the
	 * list, every row becomes "0".
	 */
	protected void updateDefaultAdd() {
		for (int i = 0; i < infolist.size(); i++) {
			if (i == defaultaddindex) {
				infolist.get(i).setIsdefault("1");
			} else {
				infolist.get(i).setIsdefault("0");
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initHeader() {
		// The picker's region type starts at province.
		currentType = TYPE_PROVINCE;
		headerlayout = (LinearLayout) View.inflate(this,
				R.layout.rec_address_header, null);
		chooseothericon = (TextView) headerlayout
				.findViewById(R.id.chooseothericon);
		chooseothericon.setOnClickListener(this);

		addrecicon = (TextView) headerlayout
				.findViewById(R.id.addreceiveraddicon);
		addrecicon.setOnClickListener(this);

		// 输入框
		newaddinputlayout = (LinearLayout) headerlayout
				.findViewById(R.id.newaddinput);
		receiver = (EditText) headerlayout.findViewById(R.id.receiveredit);
		recphone = (EditText) headerlayout.findViewById(R.id.recphoneedit);
		recaddress = (EditText) headerlayout.findViewById(R.id.recaddressedit);
		editcomplete = (Button) headerlayout.findViewById(R.id.addeditcomplete);
		editcancle = (Button) headerlayout.findViewById(R.id.cancleaddedit);
		editcomplete.setOnClickListener(this);
		editcancle.setOnClickListener(this);
		pro_c_a = (TextView) headerlayout.findViewById(R.id.pro_c_a);
		pro_c_a.setOnClickListener(this);
		// The picker view is inflated with no parent and lives only inside the PopupWindow. Its
		// confirm button reaches onClick through the provinceconfirm id.
		View pickerView = getLayoutInflater().inflate(
				R.layout.province_city_dialog, null);
		mViewProvince = (WheelView) pickerView.findViewById(R.id.id_province);
		mViewCity = (WheelView) pickerView.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) pickerView.findViewById(R.id.id_district);
		mBtnConfirm = (TextView) pickerView.findViewById(R.id.provinceconfirm);
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);

		// The wheels are filled before the popup is ever shown, so confirming without turning a
		// wheel still gives the first province, city and area.
		setUpData();
		selectPopupWindow = new PopupWindow(pickerView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		// The popup takes focus and closes on an outside touch. On older Android releases, a
		// PopupWindow dismisses on outside touches only when it has a background drawable.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Always restarts from the first page. The LOAD_SUCCESS branch then calls fillList, which
	 * clears infolist because page is 1.
	 */
	private void loadRecAddRemote() {
		if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
			showToash("无法连接到网络");
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			page = currentPage = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {

					// 创建请求参数
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					params.put("page_size", pageSize + "");
					params.put("page", page + "");
					params.put("time", new Date().getTime() + "");
					// The signature is built from params.toString() at this point. It covers uid,
					// page_size, page and time, but not c and a, which are put afterwards. Any
					// parameter put after this call is left out of the signature.
					params.put("sign", CommonUtils.signConstruct(
							params.toString(), ReceiverAddresssActivity.this));
					params.put("c", "user_address");
					params.put("a", "list");
					try {
						String response = HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						if (Integer.valueOf(code) == 1) {
							msg.what = LOAD_SUCCESS;
							data = jsonObject.getJSONArray("data");
						} else {
							msg.what = 0;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						// A JSONException, from a malformed body or a missing field, only prints
						// the trace and sends no message, so the loading overlay stays visible.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// An IOException counts as a network failure and shows the failed layout.
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}

	}

	private void fillList() {
		if (data != null) {
			// Page 1 replaces the whole list, a later page is appended. If a row fails to parse, the
			// rows before it stay in infolist and the adapter is not notified.
			if (page == 1) {
				infolist.clear();
			}
			try {
				// An empty array marks the end of the server's rows, so isLoadEnable stops further
				// load-more requests.
				if (data.length() == 0) {
					isLoadEnable = false;
				}
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					ReceiveAddressInfo add = new ReceiveAddressInfo();
					add.setId(obj.getString("id"));
					add.setUserName(obj.getString("realname"));
					add.setIsdefault(obj.getString("is_default"));
					// The loop index of a row flagged "1" becomes defaultaddindex. If several rows
					// are flagged, the last one wins.
					if (obj.getString("is_default").equals("1")) {
						defaultaddindex = i;
					}
					add.setAddress(obj.getString("address"));
					add.setPhone(obj.getString("phone"));
					add.setProvince(obj.getString("province"));
					add.setCity(obj.getString("city"));
					add.setArea(obj.getString("area"));
					// Region ids are read with getInt. A non-numeric value throws, which ends the
					// loop at that row.
					add.setProvince_id(obj.getInt("province_id"));
					add.setCity_id(obj.getInt("city_id"));
					add.setArea_id(obj.getInt("area_id"));
					add.setChecked(false);
					infolist.add(add);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adapter over infolist. getItemId always returns 0, so rows are identified only by position.
	 */
	private class ReceiverAddressItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infolist.size();
		}

		@Override
		public Object getItem(int position) {
			return infolist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View lookups and listeners are attached once per inflated row. The row's data is
			// bound below on every call.
			if (convertView == null) {
				convertView = View.inflate(ReceiverAddresssActivity.this,
						R.layout.receiveadditem, null);
				holder = new ViewHolder();
				holder.receiver = (TextView) convertView
						.findViewById(R.id.itemreciever);
				holder.phone = (TextView) convertView.findViewById(R.id.itemphone);
				holder.adddefault = (MyIndexTextView) convertView
						.findViewById(R.id.itemdefault);
				holder.address = (TextView) convertView.findViewById(R.id.itemadd);
				holder.delete = (MyIndexImageView) convertView
						.findViewById(R.id.itemdelete);
				holder.edit = (MyIndexTextView) convertView.findViewById(R.id.itemedit);
				holder.edit.setOnClickListener(ReceiverAddresssActivity.this);
				holder.delete.setOnClickListener(ReceiverAddresssActivity.this);
				// The listener is attached once and the view is later reused for other rows. It
				// therefore reads the row index stored on the view rather than a captured
				// position.
				holder.adddefault.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = ((MyIndexTextView) v).getIndex();
						setDefaultReceiverAddress(index);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For the same reuse reason, the indexes are rewritten on every bind. onClick's
			// itemdelete and itemedit branches read them back.
			holder.delete.setIndex(position);
			holder.edit.setIndex(position);
			// isManaging sets the visibility of edit. The delete visibility set here is overridden
			// by the checked test below, so delete shows only on the checked row.
			if (isManaging) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.edit.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
				holder.edit.setVisibility(View.GONE);
			}
			holder.receiver.setText(infolist.get(position).getUserName());
			holder.phone.setText(infolist.get(position).getPhone());
			holder.address.setText("　　　" + infolist.get(position).getAddress());
			if (!infolist.get(position).isChecked()) {
				holder.delete.setVisibility(View.GONE);
			} else {
				holder.delete.setVisibility(View.VISIBLE);
			}
			holder.adddefault.setIndex(position);
			// A flag of "1" draws the green default label, and any other value draws the grey
			// set-default label.
			if (infolist.get(position).getIsdefault().equals("1")) {
				holder.adddefault.setTextColor(Color.parseColor("#0fae4f"));
				holder.adddefault.setText("[默认]");
			} else {
				holder.adddefault.setTextColor(Color.parseColor("#CCCCCC"));
				holder.adddefault.setText("[设为默认]");
			}
			return convertView;
		}

		/**
		 * Posts actSetDefault for the row's id. On success the worker thread sets defaultaddindex
		 * before sending SET_DEFAULTADD_SUCCESS, and the rows are relabelled locally without a
		 * reload.
		 */
		protected void setDefaultReceiverAddress(final int index) {
			if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
				showToash("无法连接到网络");
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 创建请求参数
						RequestParams params = new RequestParams();
						params.put("uid", MyLoderApplication.uid + "");
						// infolist is read when the thread runs, so the id is that of whichever
						// row sits at index at that moment.
						params.put("id", infolist.get(index).getId());
						params.put("time", new Date().getTime() + "");
						params.put("sign", CommonUtils.signConstruct(
								params.toString(), ReceiverAddresssActivity.this));
						params.put("c", "user_address");
						params.put("a", "actSetDefault");
						try {
							String response = HttpUtils.doPost(
									getString(R.string.serverurl), params,
									"UTF-8");
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :" + responseMessage);
							Message msg = new Message();
							if (Integer.valueOf(code) == 1) {
								defaultaddindex = index;
								msg.what = SET_DEFAULTADD_SUCCESS;
							} else {
								msg.what = 0;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							handler.sendEmptyMessage(NETWORK_EXCEPTION);
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}

		class ViewHolder {
			TextView receiver;
			TextView phone;
			MyIndexTextView adddefault;
			TextView address;
			MyIndexImageView delete;
			MyIndexTextView edit;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Handles the top bar, the header form, the picker's confirm button and the per-row
		// buttons, dispatching by view id.
		int id = v.getId();
		switch (id) {
		case R.id.returnicon:
			// In choosing mode with a picked row, the name, phone, address and region are returned
			// as RESULT_OK.
			if (isChoosing && currentChecked != -1) {
				Log.i("return", "isChoosing" + infolist.get(currentChecked).getUserName());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("realname", infolist.get(currentChecked)
						.getUserName());
				bundle.putString("phone", infolist.get(currentChecked)
						.getPhone());
				bundle.putString("address", infolist.get(currentChecked)
						.getAddress());
				bundle.putString("province", infolist.get(currentChecked)
						.getProvince());
				bundle.putString("city", infolist.get(currentChecked)
						.getCity());
				bundle.putString("area", infolist.get(currentChecked)
						.getArea());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			// finish runs whether or not a result was set. With no pick, the caller gets the
			// default cancelled result.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.itemdelete:
			// The delete button's index was stored by getView and is already an infolist index, so
			// no header offset applies.
			int index = ((MyIndexImageView) v).getIndex();
			deleteAddressItem(index);
			break;
		case R.id.provinceconfirm:
			selectPopupWindow.dismiss();
			// The mCurrent names are inherited fields that the wheel listeners keep up to date.
			// Copying them here lets the form keep the choice even if the wheels move again.
			province = mCurrentProviceName;
			city = mCurrentCityName;
			area = mCurrentDistrictName;
			pro_c_a.setText(province + city + area);
			pro_c_a.setTextColor(getResources().getColor(
					R.color.black_text_2));
			break;
		case R.id.addreceiveraddicon:
			// Add mode clears the form and empties the region, so verifyEmpty fails until a region
			// is confirmed in the picker.
			isAdding = true;
			isEditing = false;
			addrecicon.setVisibility(View.GONE);
			newaddinputlayout.setVisibility(View.VISIBLE);
			chooseothericon.setVisibility(View.VISIBLE);
			receiver.setText("");
			recphone.setText("");
			recaddress.setText("");
			pro_c_a.setText("请选择");
			pro_c_a.setTextColor(getResources().getColor(
					R.color.green_back));
			province = "";
			city = "";
			area = "";
			break;
		case R.id.chooseothericon:
			isAdding = false;
			isEditing = false;
			addrecicon.setVisibility(View.VISIBLE);
			newaddinputlayout.setVisibility(View.GONE);
			chooseothericon.setVisibility(View.GONE);
			break;
		case R.id.pro_c_a:
			selectPopupWindow.showAtLocation(
					findViewById(R.id.receiveaddresscontainer),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.addeditcomplete:
			// When neither mode is set, confirm does nothing.
			if (isAdding) {
				submitRecAddEdit();
			} else if (isEditing) {
				submitRecEdit();
			}
			break;
		case R.id.cancleaddedit:
			isAdding = false;
			isEditing = false;
			addrecicon.setVisibility(View.VISIBLE);
			newaddinputlayout.setVisibility(View.GONE);
			chooseothericon.setVisibility(View.GONE);
			break;
		case R.id.itemedit:
			isAdding = false;
			isEditing = true;
			// Same as a long press, except the index is already an infolist index.
			int editIndex = ((MyIndexTextView) v).getIndex();
			editAddressItem(editIndex);
			currentIndex = editIndex;
			break;
		case R.id.manageadd:
			manageadd();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the overlay and posts actDel with the row's id as ids. On success the index travels in
	 * msg.obj, so the handler can drop the row without a reload.
	 */
	private void deleteAddressItem(final int index) {
		if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
			showToash("无法连接到网络");
		} else {
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 创建请求参数
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					params.put("ids", infolist.get(index).getId());
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(
							params.toString(), ReceiverAddresssActivity.this));
					params.put("c", "userAddress");
					params.put("a", "actDel");
					try {
						String response = HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						if (Integer.valueOf(code) == 1) {
							msg.what = DELETE_SUCCESS;
							msg.obj = index;
						} else {
							msg.what = 0;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Fills the form from the row and copies its region into province, city and area, so
	 * resubmitting without opening the picker keeps the row's region. The wheels are not moved.
	 */
	private void editAddressItem(int index) {
		addrecicon.setVisibility(View.GONE);
		newaddinputlayout.setVisibility(View.VISIBLE);
		chooseothericon.setVisibility(View.VISIBLE);
		receiver.setText(infolist.get(index).getUserName());
		recphone.setText(infolist.get(index).getPhone());
		recaddress.setText(infolist.get(index).getAddress());
		pro_c_a.setText(infolist.get(index).getProvince()
				+ infolist.get(index).getCity() + infolist.get(index).getArea());
		pro_c_a.setTextColor(getResources().getColor(
				R.color.black_text_2));
		province = infolist.get(index).getProvince();
		city = infolist.get(index).getCity();
		area = infolist.get(index).getArea();
	}

	/**
	 * Both the mobile-number check and verifyEmpty must pass before actAdd is posted.
	 */
	private void submitRecAddEdit() {
		if (!CommonUtils.isMobileNum(recphone.getText().toString())
				|| !verifyEmpty()) {
			showToash("请填写正确的信息");
		} else {
			if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
				showToash("无法连接到网络");
			} else {
				loadinglayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 创建请求参数
						RequestParams params = new RequestParams();
						params.put("uid", MyLoderApplication.uid + "");
						params.put("realname", receiver.getText().toString());
						params.put("address", recaddress.getText().toString());
						params.put("phone", recphone.getText().toString());
						params.put("province", province);
						params.put("city", city);
						params.put("area", area);
						params.put("time", new Date().getTime() + "");
						params.put("sign", CommonUtils.signConstruct(
								params.toString(), ReceiverAddresssActivity.this));
						params.put("c", "user_address");
						params.put("a", "actAdd");
						try {
							String response = HttpUtils.doPost(
									getString(R.string.serverurl), params,
									"UTF-8");
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :" + responseMessage);
							Message msg = new Message();
							if (Integer.valueOf(code) == 1) {
								msg.what = SUBMIT_ADDEDIT_SUCCESS;
							} else {
								msg.what = 0;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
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

	}

	/**
	 * Returns true only when the three text fields and the three region strings are all non-empty.
	 * For example, right after add is pressed, province is "", so this returns false until the
	 * picker is confirmed.
	 */
	private boolean verifyEmpty() {
		return !(receiver.getText().toString().equals("")
				|| recphone.getText().toString().equals("")
				|| recaddress.getText().toString().equals("")
				|| province.equals("") || city.equals("") || area
					.equals(""));
	}

	/**
	 * Toggles manage mode. notifyDataSetChanged makes getView rebind every visible row with the
	 * new isManaging.
	 */
	private void manageadd() {
		if (isManaging) {
			isManaging = false;
			adapter.notifyDataSetChanged();
			manageicon.setText(getString(R.string.manageadd));
		} else {
			isManaging = true;
			adapter.notifyDataSetChanged();
			manageicon.setText(getString(R.string.complete));
		}

	}

	/**
	 * For example, 90 dp at density 2.0 gives 180 px. The cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void showToash(String string) {
		Toast.makeText(getApplicationContext(), string, 500).show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Uses the same validation as add, then posts actEdit with the id of infolist[currentIndex].
	 * currentIndex must therefore still point at the row opened for editing.
	 */
	private void submitRecEdit() {
		if (!CommonUtils.isMobileNum(recphone.getText().toString())
				|| !verifyEmpty()) {
			showToash("请填写正确的信息");
		} else {
			if (!NetworkUtil.isNetworkConnected(ReceiverAddresssActivity.this)) {
				showToash("无法连接到网络");
			} else {
				loadinglayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 创建请求参数
						RequestParams params = new RequestParams();
						params.put("id", infolist.get(currentIndex).getId());
						params.put("uid", MyLoderApplication.uid + "");
						params.put("realname", receiver.getText().toString());
						params.put("address", recaddress.getText().toString());
						params.put("phone", recphone.getText().toString());
						params.put("province", province);
						params.put("city", city);
						params.put("area", area);
						params.put("time", new Date().getTime() + "");
						params.put("sign", CommonUtils.signConstruct(
								params.toString(), ReceiverAddresssActivity.this));
						params.put("c", "user_address");
						params.put("a", "actEdit");
						try {
							String response = HttpUtils.doPost(
									getString(R.string.serverurl), params,
									"UTF-8");
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :" + responseMessage);
							Message msg = new Message();
							if (Integer.valueOf(code) == 1) {
								msg.what = SUBMIT_EDIT_SUCCESS;
							} else {
								msg.what = 0;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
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

	}

	/**
	 * Fetches a further page for load-more. Unlike loadRecAddRemote, it reports through
	 * onPostExecute rather than the handler, and it advances currentPage only when data arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			// 创建请求参数
			RequestParams reqparams = new RequestParams();
			reqparams.put("uid", MyLoderApplication.uid + "");
			reqparams.put("page_size", pageSize + "");
			reqparams.put("page", page + "");
			reqparams.put("time", new Date().getTime() + "");
			reqparams.put("sign", CommonUtils.signConstruct(reqparams.toString(),
					ReceiverAddresssActivity.this));
			reqparams.put("c", "user_address");
			reqparams.put("a", "list");
			try {
				String response = HttpUtils.doPost(
						getString(R.string.serverurl), reqparams, "UTF-8");
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				if (Integer.valueOf(code) == 1) {
					data = jsonObject.getJSONArray("data");
				} else {
					// When the code is not 1, onPostExecute shows the server msg and keeps
					// currentPage, so the next scroll asks for the same page again.
					data = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// The page held before must not be appended again.
				data = null;
				responseMessage = "网络异常";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The footer is hidden whether or not the load succeeded.
			footerView.setVisibility(View.GONE);
			if (data == null) {
				showToash(responseMessage);
			} else {
				// currentPage advances before fillList runs, and fillList appends because page is
				// above 1.
				currentPage = page;
				fillList();
			}
		}
	}

	private void setUpData() {
		// The province wheel is built from the inherited mProvinceDatas once initProvinceDatas has
		// run. updateCities then fills the city and district wheels in turn.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city wheel's position names the city through the inherited province-to-cities map,
		// and that name looks up the districts. A city with no district list gets one empty entry,
		// so areas[0] exists and the wheel is never empty.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];
		mViewDistrict
				.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// Moving back to the first district keeps mCurrentDistrictName in step with the wheel.
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// The province is taken from the wheel position. A province with no cities gets one empty
		// entry.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// This reset must come before updateAreas, which reads the city wheel's current item. That
		// way the districts shown are those of the new province's first city.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * The wheels cascade. A province change refreshes cities and districts, and a city change
	 * refreshes districts. A district change sets the district name, and its zip code from the
	 * inherited maps.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page-end and pause calls pair with the page-start and resume calls in onResume, so
		// the analytics library records the screen time.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}
}
