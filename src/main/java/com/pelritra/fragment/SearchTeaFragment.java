/*
 * Runs a goods search screen inside its host activity and keeps a paged, sortable result list.
 * Setup happens in onActivityCreated, which calls init to wire the views and the shared Handler
 * and then calls getHotKey to fetch hot keywords. A search can come from the button, the keyboard
 * search action or a tapped hot key. Each one goes to startSearch, which resets paging and fetches
 * page one on a worker thread. The Handler then calls fillContent on the UI thread to replace the
 * list. Pulling up runs GetDataTask, which appends later pages to the same list. Sorting reorders
 * only the loaded items and changes the sort_type sent with the next request.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.adapter.GoodsListAdapter;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;
import com.pelritra.util.UnicodeUtil;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnClickListener so that the hot-key TextViews built in fillKeyLayout
 * send their taps to onClick.
 */
public class SearchTeaFragment extends Fragment implements OnClickListener{
	
	private PullToRefreshListView goodslistview; 
	private List<GoodsInfo> infolist;
	private GoodsListAdapter adapter;
	private ImageView searchbtn,returnicon;
	private RadioGroup sortTypeGroup,lineGroup;
	/**
	 * Index into sort_types, from 0 to 3. The sort radio group sets it, and both request paths
	 * read it when they build their parameters.
	 */
	private int sort_type_index=0;
	private String responseMessage;
	private EditText searchedit;
	private TextView searchnum;
	/**
	 * page is the page number to request next, currentPage is the last page loaded, and totalNum
	 * is the server's "total". Paging compares currentPage*pageSize with totalNum.
	 */
	private int page=1,pageSize=20,currentPage=1,totalNum=0;
	private GetDataTask pagetask;
	private Activity activity;
	private static final int SEARCH_SUCCESS = 1;
	private static final int NETWORK_EXCEPTION = 2;
	/**
	 * The order must match the indices set in onCheckedChanged. The resolved string is sent as the
	 * sort_type parameter.
	 */
	private int[] sort_types={R.string.recommended,R.string.soldnum,R.string.price,R.string.commontsnum};
	protected static final int KEY_COMPLETE =3 ;
	/**
	 * Raw hot-key response text. The worker thread in getHotKey writes it, and fillKeyLayout
	 * rewrites it in place on the UI thread.
	 */
	private String keys = "";
	/**
	 * The keyword of the last search. GetDataTask sends it for later pages, and fillContent passes
	 * it to the adapter.
	 */
	private String currentKey="";
	private String[] hotkeys;
	private LinearLayout hotsearchlayout;

	/**
	 * Created in init on the UI thread, so the handleMessage code runs there even when a worker
	 * thread posts the message.
	 */
	private Handler handler;
	
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	/**
	 * The search thread writes this before it sends SEARCH_SUCCESS, and fillContent reads it. It
	 * is null when the server code is not 1.
	 */
	private JSONObject data;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// init must run first, because getHotKey uses searchnum and handler, which init assigns.
		init();
		getHotKey();
	}
    private void init() {
		lineGroup = (RadioGroup) activity.findViewById(R.id.bottomline_radiogroup);
    	hotsearchlayout=(LinearLayout) activity.findViewById(R.id.hotsearchlayout);
		returnicon=(ImageView) activity.findViewById(R.id.returnicononsearch);
		returnicon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSoftinput(v);
				mListener.OnReturnClick();
				
			}
		});
		handler=new Handler()
		{
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEARCH_SUCCESS:
					fillContent();
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					break;
				case NETWORK_EXCEPTION:
					// Also reached when a reply cannot be parsed as JSON, because both request
					// paths send this code from their JSONException handlers.
					showToash("网络异常");
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					break;
				case KEY_COMPLETE:
					fillKeyLayout();
					break;
				// A non-1 server code arrives here as what = -1. The server's msg, stored in
				// responseMessage, is shown.
				default:
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}
			};
		};
		loadinglayout=(LinearLayout) activity.findViewById(R.id.searchloading);
		// The loading view stays hidden until startSearch shows it.
		loadinglayout.setVisibility(View.INVISIBLE);
		loadfailedlayout=(LinearLayout) activity.findViewById(R.id.searchfailed);
		
		searchnum=(TextView) activity.findViewById(R.id.searchgoodsnum);
		
		goodslistview=(PullToRefreshListView) activity.findViewById(R.id.goodslistview);
		// Must come after goodslistview is assigned, since initIndicator reads its loading
		// layouts.
		initIndicator();
		goodslistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				
				
				Intent intent=new Intent(activity,GoodsDetailActivity.class);
				Bundle bundle=new Bundle();
				// index counts the pull-to-refresh header row before the goods.
				bundle.putString("goodsId", infolist.get(index - goodslistview.getRefreshableView().getHeaderViewsCount()).getId());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		goodslistview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// Loads more only while some results are still unloaded. Example: pageSize 20,
				// currentPage 2, totalNum 45 gives 40 < 45, so page 3 is fetched. After that, 60
				// >= 45 and pulling ends here.
				if(currentPage*pageSize<totalNum)
				{
					page=currentPage+1;
					pagetask=new GetDataTask();
					pagetask.execute();
				}else{
					showToash("已刷新到最后一条");
					goodslistview.onRefreshComplete();
					// startSearch sets PULL_FROM_END again, so a new search can page again.
					goodslistview.setMode(Mode.DISABLED);//不再显示加载
				}
			}
			
		});
		
		searchbtn=(ImageView) activity.findViewById(R.id.searchbutton);
		searchbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				closeSoftinput(v);
				
				// An empty box starts no search, but the keyboard is still closed.
				if(!searchedit.getText().toString().equals(""))
				{
					currentKey=searchedit.getText().toString();
					startSearch(searchedit.getText().toString());
				}
			}
		});
		
		sortTypeGroup=(RadioGroup) activity.findViewById(R.id.sorttype_radiogroup);
		// lineGroup mirrors the choice by child position, so its first four children must be
		// RadioButtons in the same order as the sort buttons.
		sortTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sort_recommended:
					sort_type_index=0;
					((RadioButton)lineGroup.getChildAt(0)).setChecked(true);
					// Recommended uses the same descending sold-count order as the sold-number
					// sort.
					Collections.sort(infolist, new SoldNumComparator());
					break;
				case R.id.sort_soldnum:
					sort_type_index=1;
					((RadioButton)lineGroup.getChildAt(1)).setChecked(true);
					Collections.sort(infolist, new SoldNumComparator());
					break;
				case R.id.sort_price:
					sort_type_index=2;
					((RadioButton)lineGroup.getChildAt(2)).setChecked(true);
					Collections.sort(infolist, new PriceComparator());
					break;
				case R.id.sort_commontsnum:
					sort_type_index=3;
					((RadioButton)lineGroup.getChildAt(3)).setChecked(true);
					Collections.sort(infolist, new ValuateNumComparator());
					break;
				default:
					break;
				}
				// The adapter holds the same infolist instance, so notifying it shows the new
				// order.
				adapter.notifyDataSetChanged();
				
			}
		});
		
		
		// The adapter keeps this instance. Later code therefore clears and adds to it rather than
		// replacing it, and then calls notifyDataSetChanged.
		infolist=new ArrayList<GoodsInfo>();
		
		adapter=new GoodsListAdapter(infolist, activity);
		
		goodslistview.setAdapter(adapter);
		
		searchedit=(EditText) activity.findViewById(R.id.searchedit);
		
		searchedit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag=false;
				// Returning true consumes the action.
				if (actionId==EditorInfo.IME_ACTION_SEARCH) 
				{
					closeSoftinput(v);
					currentKey=searchedit.getText().toString();
					startSearch(searchedit.getText().toString());
					flag=true;
				}
				return flag;
			}
		});
		searchedit.requestFocus();
		
	}
    private void initIndicator() {
		// (true, false) selects the start (header) loading layout and (false, true) the end
		// (footer) one. Both get the same labels.
		ILoadingLayout startLabels = goodslistview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示
		
		ILoadingLayout endLabels = goodslistview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新...");// 刷新时
		endLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示
	}
	protected void fillContent() {
		// data is null when the server returned a non-1 code. That case normally goes to the
		// default branch, so this toast only appears if this method is reached with null data.
		if(data!=null)
		{
		try {
			
			totalNum=Integer.valueOf(data.getString("total"));
			 JSONArray list=data.getJSONArray("list");
			 
			 // A non-empty page replaces the shown results. An empty one hides the sort bars,
			 // shows the hot keywords again and empties the list.
			 if(list.length()!=0)
			 {
				hotsearchlayout.setVisibility(View.GONE);
				searchnum.setVisibility(View.VISIBLE);
				sortTypeGroup.setVisibility(View.VISIBLE);
				lineGroup.setVisibility(View.VISIBLE);
			 // Clearing drops every page loaded before, so only this search's first page remains.
			 infolist.clear();
				for(int i=0;i<list.length();i++)
				 {
					 JSONObject obj=list.getJSONObject(i);
					 GoodsInfo goods=new GoodsInfo();
					 goods.setId(obj.getString("id"));
					 goods.setImg_url(obj.getString("images_url"));
					 goods.setName(obj.getString("name"));
					 goods.setPrice(obj.getString("price"));
					 goods.setOldprice(obj.getString("original_price"));
					 goods.setSoldNum(obj.getString("sold_num"));
					 goods.setEvaluateNum(Integer.valueOf(obj.getString("valuate_num")));
					 infolist.add(goods);
				 }
				
				//搜索结果数量提醒
				   String numlen=list.length()+"";//字符串长度上颜色不一样
				   SpannableStringBuilder sbl=new SpannableStringBuilder("为您找到"+list.length()+"件符合的商品");
				   
				   ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);//前景色
				   ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);//前景色
				   ForegroundColorSpan fcsBlack1 = new ForegroundColorSpan(Color.BLACK);//前景色
	               //对指定的字符串进行渲染
			       sbl.setSpan(fcsBlack, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   sbl.setSpan(fcsRed, 4, numlen.length() + 4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   sbl.setSpan(fcsBlack1, numlen.length() + 4, numlen.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				searchnum.setText(sbl);				 
				
				 // Pass the keyword to the adapter, which receives it before the list refreshes.
				 adapter.setSearchkey(currentKey);
				adapter.notifyDataSetChanged();
			 }else{
				 	sortTypeGroup.setVisibility(View.GONE);
				 	lineGroup.setVisibility(View.GONE);
				 	hotsearchlayout.setVisibility(View.VISIBLE);//显示热搜词
					showToash("未找到符合的商品");
					infolist.clear();
					adapter.notifyDataSetChanged();
			 }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}else
		{
			showToash("数据加载错误");
		}
	}
	/**
	 * With no network it only shows a toast and leaves the list unchanged.
	 */
	protected void startSearch(final String keyword) {
		if(!NetworkUtil.isNetworkConnected(activity))
		{
			showToash("网络连接不可用");
		}else
		{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			searchnum.setVisibility(View.GONE);
			// A new search starts again from its first page.
			page=currentPage=1;
			// Pulling up again works after GetDataTask or onPullUpToRefresh set DISABLED.
			goodslistview.setMode(Mode.PULL_FROM_END);
			// A next page still loading is of the search before: it is not appended.
			if(pagetask!=null)
				pagetask.cancel(false);
			// Ends any refresh indicator left running by the cancelled page task.
			goodslistview.onRefreshComplete();
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						RequestParams params=new RequestParams();
						// Read on the worker thread when the request runs, so the sort chosen at
						// that moment is sent.
						params.put("sort_type", activity.getString(sort_types[sort_type_index]));
						params.put("keyword", keyword);
						params.put("page", ""+page);
						params.put("page_size", ""+pageSize);
						SharedPreferences sharedPreferences=activity.getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE);
						// The city id is read from the "CURRENT_ADDRESS" preferences, with 0 when
						// none is stored.
						params.put("site_city", ""+sharedPreferences.getInt("id", 0));
						params.put("time", ""+new Date().getTime());
						// The sign is computed from the parameter string as built so far. The c
						// and a values are added after it, so that string does not contain them.
						params.put("sign", CommonUtils.signConstruct(params.toString(),activity));
						params.put("c", "goods");
						params.put("a", "list");
						
						try{
							// A blocking call, which is why it runs on this worker thread rather
							// than the UI thread.
							String response=HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
							JSONObject jsonObject=new JSONObject(response);
							String code=jsonObject.getString("code");
							responseMessage=jsonObject.getString("msg");
							Log.i("resultmessage", "message :"+responseMessage);
							Message msg=new Message();
							// Code 1 is SEARCH_SUCCESS, so a successful reply reaches fillContent.
							// Other codes go to the default branch (-1 is no case), which shows the
							// server's msg.
							msg.what=Integer.valueOf(code)==1?SEARCH_SUCCESS:-1;
							// data is assigned before sendMessage, so fillContent reads the reply
							// this message refers to.
							if(Integer.valueOf(code)==1)
							{
								 data=jsonObject.getJSONObject("data");
							}else{
								data=null;
							}
							handler.sendMessage(msg);
						}catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(NETWORK_EXCEPTION);
						}
					}
		}).start();
	}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			this.activity=activity;
			// A failed cast is caught and logged, and attaching still completes. The return icon's
			// click handler relies on mListener.
			mListener = (OnSearchFragmentListener) activity;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent. init later finds the child views through the
		// activity.
		return inflater.inflate(R.layout.searchteafragment, null);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Set in onAttach from the host activity. The return icon calls it after closing the keyboard.
	 */
	public OnSearchFragmentListener mListener; 
	// 活动必须实现该接口
	public interface OnSearchFragmentListener
	{
		void OnReturnClick();
	}
	/**
	 * Orders items by sold count from highest to lowest, parsing the stored strings on each
	 * comparison.
	 */
	public class SoldNumComparator implements Comparator<GoodsInfo>
	  {
	    public SoldNumComparator()
	    {
	    }
	    
		public int compare(GoodsInfo lhs, GoodsInfo rhs)
	    {
	      return Integer.valueOf(rhs.getSoldNum()) - Integer.valueOf(lhs.getSoldNum());
	    }
	 
	  }
	  /**
	   * Orders items by price from highest to lowest. Example: 12.5 against 8 gives diff 4.5 > 0,
	   * which returns -1, so 12.5 comes first.
	   */
	  public class PriceComparator implements Comparator<GoodsInfo>
	  {
	    public PriceComparator()
	    {
	    }

		public int compare(GoodsInfo lhs, GoodsInfo rhs)
	    {
	      int i;
	      float diff = Float.valueOf(lhs.getPrice()) - Float.valueOf(rhs.getPrice());
	      if (diff > 0)
	        i=-1;
	      else if (diff == 0)
	        i=0;
	      else
	    	  i=1;
	      return i;
	    }
	  }
	  /**
	   * Orders items by evaluation count from highest to lowest.
	   */
	  public class ValuateNumComparator implements Comparator<GoodsInfo>{

		@Override
		public int compare(GoodsInfo lhs, GoodsInfo rhs) {
			return rhs.getEvaluateNum()-lhs.getEvaluateNum();
		}
		  
	  }
	  private void showToash(String message)
		{
			// 500 is passed directly as the toast duration argument.
			Toast.makeText(activity.getApplicationContext(), message, 500).show();
		}
		private void closeSoftinput(View v)
		{
			//关闭虚拟键盘
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
			         Context.INPUT_METHOD_SERVICE);
			 // Hides the keyboard for the window of the given view, but only while an input method
			 // is active.
			 if (imm.isActive()) {
			         imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); 
			    }

		}
		/**
		 * The hot-keyword text is fetched on a worker thread. KEY_COMPLETE then makes the handler
		 * call fillKeyLayout on the UI thread. With no network it only shows a toast.
		 */
		private void getHotKey()
		{
			if(!NetworkUtil.isNetworkConnected(activity))
			{
				showToash("网络连接不可用");
			}else
			{
				searchnum.setVisibility(View.GONE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						keys=HttpUtils.doget(activity.getString(R.string.searchkeyurl), new RequestParams(), "UTF-8");
						Message message =new Message();
						message.what= KEY_COMPLETE;
						handler.sendMessage(message);
					}
				}).start();
				
			}
		}

		protected void fillKeyLayout() {
			// Unicode escapes are decoded first. Then brackets and double quotes are removed so
			// that an array like ["a","b"] becomes a,b before the comma split. A keyword that
			// contains a comma is split in two.
			keys=UnicodeUtil.decodeUnicode(keys);
			keys=keys.replace("[","");
			keys=keys.replace("]","");
			keys=keys.replace("\"","");
			Log.i("keys", "keys:"+keys);
			hotkeys=keys.split(",");
			
			// only a single row of hot keys is shown
			int i=0,len;
			if(i<hotkeys.length)
			{
				len=0;
				LinearLayout linearLayout =new LinearLayout(activity);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				// The loop adds keywords until their total length passes 12. Example: lengths 4,
				// 4, 4, 2 give len 4, 8, 12 and then 14. Because 12 <= 12 still continues, all
				// four are added before it stops.
				while(len<=12&&i<hotkeys.length)
				{
					TextView textView=new TextView(activity);
					textView.setBackground(getResources().getDrawable(R.drawable.rectangle_frame));
					textView.setTextColor(getResources().getColor(R.color.black_text_3));
					textView.setTextSize(16);
					textView.setPadding(16, 8, 16, 8);
					//设置具体内容
					textView.setText(hotkeys[i]);
					// Every hot-key view shares id 1000, which is how onClick recognises them.
					textView.setId(1000);
					textView.setOnClickListener(this);
					LinearLayout.LayoutParams tvparams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvparams.setMargins(0, 0, 20, 0);
					linearLayout.addView(textView,tvparams);
					
					len+=hotkeys[i].length();
					Log.i("key","key"+hotkeys[i]);
					i++;
				}
				LayoutParams llparams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				llparams.setMargins(0, 10, 0, 10);
				// Each call adds one more row. getHotKey, and so this method, runs once per
				// onActivityCreated.
				hotsearchlayout.addView(linearLayout,llparams);
				
			}
			
		
		}
		@Override
		public void onClick(View v) {
			// Views with any other id are ignored.
			switch(v.getId()){
			case 1000:
				Log.i("onclick", "onclick hotkey:"+v.getId());
				String key=((TextView)v).getText().toString();
				currentKey=key;
				startSearch(key);
			}
		}
	  /**
	   * Loads the next page for pull-up. doInBackground makes the request off the UI thread, and
	   * onPostExecute appends the results on the UI thread.
	   */
	  private class GetDataTask extends AsyncTask<Void, Void, Void> 
	  {
		  /** This page's reply, kept apart from startSearch's first page. */
		  private JSONObject data;
		  // 后台处理部分
		  @Override
		  protected Void doInBackground(Void... params) 
		  {				
			  RequestParams reqparams=new RequestParams();
				// The sort index is read when the task runs, so a sort change between pages
				// changes the server order of later pages.
				reqparams.put("sort_type", activity.getString(sort_types[sort_type_index]));
				// The keyword searched last, typed or a hot key.
				reqparams.put("keyword", currentKey);
				reqparams.put("page", ""+page);
				reqparams.put("page_size", ""+pageSize);
				SharedPreferences sharedPreferences=activity.getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE);
				reqparams.put("site_city", ""+sharedPreferences.getInt("id", 0));
				reqparams.put("time", ""+new Date().getTime());
				reqparams.put("sign", CommonUtils.signConstruct(reqparams.toString(),activity));
				reqparams.put("c", "goods");
				reqparams.put("a", "list");
				
				try{
					String response=HttpUtils.doget(getString(R.string.serverurl), reqparams, "UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Log.i("resultmessage", "message :"+responseMessage);

					if(Integer.valueOf(code)==1)
					{
						data=jsonObject.getJSONObject("data");
					}else{
						data=null;
					}
				}catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported both through the handler and by leaving data
					// null for onPostExecute.
					handler.sendEmptyMessage(NETWORK_EXCEPTION);
					data=null;
				}
			  return null;
		  }
		 
		  // 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
		  @Override
		  protected void onPostExecute(Void result) 
		  {
			  // Stops the pull indicator first, whatever the outcome.
			  goodslistview.onRefreshComplete();
			  if(data==null)
				{
				   showToash(null);
				}else{
				try {
					// currentPage grows only after a reply with data. Example: currentPage 1
					// requests page 2, and success makes currentPage 2.
					currentPage++;
					totalNum=Integer.valueOf(data.getString("total"));
					 JSONArray list=data.getJSONArray("list");
					 // Items are appended after the shown ones in server order. They are not
					 // re-sorted by the comparator chosen earlier.
					 if(list.length()!=0)
					 {
						 searchnum.setVisibility(View.VISIBLE);
							sortTypeGroup.setVisibility(View.VISIBLE);
							
						for(int i=0;i<list.length();i++)
						 {
							 JSONObject obj=list.getJSONObject(i);
							 GoodsInfo goods=new GoodsInfo();
							 goods.setId(obj.getString("id"));
							 goods.setImg_url(obj.getString("images_url"));
							 goods.setName(obj.getString("name"));
							 goods.setPrice(obj.getString("price"));
							 goods.setOldprice(obj.getString("original_price"));
							 goods.setSoldNum(obj.getString("sold_num"));
							 goods.setEvaluateNum(Integer.valueOf(obj.getString("valuate_num")));
							 infolist.add(goods);
						 }
						//搜索结果数量提醒
						   String numlen=list.length()+"";//字符串长度上颜色不一样
						   SpannableStringBuilder sbl=new SpannableStringBuilder("为您找到"+list.length()+"件符合的商品");
						   
						   ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);//前景色
						   ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);//前景色
						   ForegroundColorSpan fcsBlack1 = new ForegroundColorSpan(Color.BLACK);//前景色
			               //对指定的字符串进行渲染
					       sbl.setSpan(fcsBlack, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						   sbl.setSpan(fcsRed, 4, numlen.length() + 4 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						   sbl.setSpan(fcsBlack1, numlen.length() + 4, numlen.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						searchnum.setText(sbl);
						 adapter.setSearchkey(searchedit.getText().toString());
						adapter.notifyDataSetChanged();
					 }else{
						 	
							showToash("已刷新到最后一条");
							// An empty page means nothing is left to load, so pulling is turned
							// off until the next startSearch.
							goodslistview.setMode(Mode.DISABLED);//不再显示加载
					 }
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
		  }
	  }
}
