/*
 * Loads the top-level goods categories from the server, shows each as a radio button, and when one
 * is checked fetches that category's children into a grid. Each request runs on its own thread;
 * the thread stores the parsed JSON in a field (data or subdata) and posts a message code to
 * mHandler. The handler then switches between the loading and failed layouts and builds the views.
 * onAttach must run first, because init takes every view and the listener from the stored
 * activity. Grid taps and taps on the search text are passed on to the host through
 * OnFindTeaSearchListener.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.SearchItemAdapter;
import com.pelritra.bean.GoodsCategoryInfo;
import com.pelritra.bean.GoodsClassInfo;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaCategoryFragment extends Fragment {

	private GridView searchgrideview;
	private JSONObject data;
	private JSONArray subdata;

	/**
	 * Message codes for mHandler; worker threads also post -1 for a server reply whose code is not
	 * 1, which lands in the default branch, and the handler ignores 0.
	 */
	private static final int SEARCH_SUCCESS = 1;
	private static final int NETWORK_EXCEPTION = 2;
	private static final int LOAD_CLASSINFO_SUCCESS = 3;
	private TextView searchedit;
	private List<GoodsCategoryInfo> categorylist;
	private BaseAdapter adapter;
	private BaseAdapter classadapter;
	private List<GoodsClassInfo> classlist;
	private RadioGroup categoryradiogroup;
	private String goodscategoryid;
	private LinearLayout loadfailedlayout;
	private LinearLayout loadinglayout;
	private Button tryagain;
	private String responseMessage;
	private Activity activity;
	/**
	 * Becomes true only after fillClassInfo has built the radio buttons; the retry button uses it
	 * to choose between reloading categories and reloading children.
	 */
	private Boolean isready = false;
	/**
	 * Stays null when the host activity does not implement the interface, because the cast failure
	 * in onAttach is swallowed.
	 */
	private OnFindTeaSearchListener listener;
	private Handler mHandler;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		init();
	}
	/**
	 * Runs from onActivityCreated, so the activity is set and the fragment's inflated views can be
	 * found through activity.findViewById; the first category load starts at the end.
	 */
	private void init() {
		// Created on the main thread, so handleMessage runs there and may touch views posted about
		// by the worker threads.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				case SEARCH_SUCCESS:
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					fillcontent();
					break;
				
				case NETWORK_EXCEPTION:
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash("网络异常");
					break;
				case LOAD_CLASSINFO_SUCCESS:
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					fillClassInfo();
					break;
				// Reached by -1, the code for a server reply whose code is not 1; the toast shows
				// the msg text the worker stored in responseMessage.
				default:
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);

					break;
			}
			}
			
		};
		
		loadinglayout=(LinearLayout)activity.findViewById(R.id.loadinggoods);
		loadfailedlayout=(LinearLayout)activity.findViewById(R.id.loadgoodsfailed);
		categoryradiogroup=(RadioGroup)activity.findViewById(R.id.teacategoryrg);
		tryagain=(Button)activity.findViewById(R.id.loadagainbutton);
		tryagain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Retries the category list until it has loaded, then the children request for the
				// last category chosen in the radio group.
				if(isready)
					startSearch(goodscategoryid);
				else
					loadClassInfoRemote();
			}
			
		});
		categoryradiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// The checked id is the server category id that fillClassInfo gave the button, so
				// a category with id "12" gives checkedId 12 and the request id "12".
				goodscategoryid=checkedId+"";
				startSearch(goodscategoryid);
			}
			
		});
		
		classlist=new ArrayList<GoodsClassInfo>();
		classadapter=new GoodsClassAdapter();
		
	
		
		searchgrideview=(GridView)activity.findViewById(R.id.searchgrideview);
		searchgrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes categorylist, the same list the grid adapter shows.
				listener.onItemClick(categorylist.
						get(position).getCategoryId(), categorylist.
						get(position).getCategoryName());
			}
		});
		
		categorylist=new ArrayList<GoodsCategoryInfo>();
		// The adapter holds this list instance, so fillcontent refills it in place and only needs
		// notifyDataSetChanged.
		adapter=new SearchItemAdapter(activity, categorylist);	
		searchgrideview.setAdapter(adapter);
		searchedit=(TextView)activity.findViewById(R.id.seachedit);
		searchedit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listener.onSearchClick();
				
			}
			
		});
			
	// 加载数据
		loadClassInfoRemote();
		
	}
		/**
		 * Adds one RadioButton per entry of data.category_list, each followed by a divider
		 * ImageView, so the group's children alternate button and line and child 0 is the first
		 * button. Checking that button fires onCheckedChanged, which starts the child request for
		 * the first category.
		 */
		protected void fillClassInfo() {
			
			try{
				if(data!=null){	
					JSONArray list=this.data.getJSONArray("category_list");
					
					for(int i=0;i<list.length();i++){
						JSONObject obj=list.getJSONObject(i);
						RadioButton rd=(RadioButton) View.inflate(activity, R.layout.goods_class_raidoitem, null);
						
						RadioGroup.LayoutParams lpr=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT); 
						// The button id must be the numeric server id, since onCheckedChanged
						// turns it back into the request id.
						rd.setId(Integer.valueOf(obj.getString("id")));
						rd.setText(obj.getString("name"));
						rd.setGravity(Gravity.CENTER);
						categoryradiogroup.addView(rd, lpr);
						ImageView line=new ImageView(activity);
						line.setBackgroundResource(R.drawable.common_horizontal_line);
						RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT); 
						categoryradiogroup.addView(line,lp);
						
					}
					((RadioButton)categoryradiogroup.getChildAt(0)).setChecked(true);
					// Set only after all buttons are added; a JSONException partway through leaves
					// it false, so retry loads the categories again.
					isready=true;
					adapter.notifyDataSetChanged();
				}
				}catch(JSONException e){
					e.printStackTrace();
				}	
	}
		/**
		 * Without a connection it shows the failed layout and returns without starting a thread;
		 * otherwise it shows the loading layout until the handler hides it.
		 */
		private void loadClassInfoRemote() {
			if(!NetworkUtil.isNetworkConnected(activity)){
				showToash("网络连接不可用");
				loadfailedlayout.setVisibility(View.VISIBLE);
				loadinglayout.setVisibility(View.INVISIBLE);
				return ;
			}
			
			else{
				loadfailedlayout.setVisibility(View.INVISIBLE);
				loadinglayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable(){

					@Override
					public void run() {
						RequestParams params=new RequestParams();
						params.put("c", "goods_category");
						params.put("a", "list");
						try {
							// The blocking GET runs on this worker thread; the c and a parameters
							// select the category list action.
							String response = HttpUtils.doget(getString(R.string.serverurl),params, "UTF-8");
							JSONObject jsonObject=new JSONObject(response);
							String code=jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :"+responseMessage);
							Message msg=new Message();
							// Any code but 1 goes to the default branch (-1 is no case), which
							// shows the server's msg text.
							msg.what=-1;
							if(Integer.valueOf(code)==1){
								msg.what=LOAD_CLASSINFO_SUCCESS;
								// Written on the worker thread and read by fillClassInfo on the
								// main thread after the message is handled.
								data = jsonObject.getJSONObject("data");
							}else{
								data=null;
							}
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
						}
						
					}			
				}).start();
			
			}
	
		}
		/**
		 * Same flow as loadClassInfoRemote, but with the getChildrenList action and the chosen
		 * category id; categoryId is captured so the check after the reply can compare it with the
		 * current choice.
		 */
		protected void startSearch(final String categoryId) {

			if(!NetworkUtil.isNetworkConnected(activity)){
				showToash("网络连接不可用");
				loadfailedlayout.setVisibility(View.VISIBLE);
				loadinglayout.setVisibility(View.INVISIBLE);
				return ;
			}
			
			else{
				loadfailedlayout.setVisibility(View.INVISIBLE);
				loadinglayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable(){

					@Override
					public void run() {
						RequestParams params=new RequestParams();
						params.put("c", "goods_category");
						params.put("a", "getChildrenList");
						params.put("id", categoryId);
						try {
							String response = HttpUtils.doget(getString(R.string.serverurl),params, "UTF-8");
							// The reply for a category no longer chosen is dropped, so it cannot
							// overwrite the goods of the chosen one.
							if(!categoryId.equals(goodscategoryid))
								return;
							JSONObject jsonObject=new JSONObject(response);
							String code=jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :"+responseMessage);
							Message msg=new Message();
							// Code 1 is SEARCH_SUCCESS, so a successful reply reaches fillcontent;
							// any other code goes to the default branch (-1 is no case).
							msg.what=Integer.valueOf(code)==1?SEARCH_SUCCESS:-1;
							if(Integer.valueOf(code)==1){
								// Set only when code is 1, the same condition that picks
								// SEARCH_SUCCESS, so fillcontent sees the array from this reply.
								subdata = jsonObject.getJSONArray("data");											
							}else{
								subdata=null;
							}
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
						}
						
					}			
				}).start();
			
			}
			
		}
		/**
		 * A non-empty array replaces the grid contents: three entries give a three-item list after
		 * the clear. An empty array clears the grid and shows a toast that no goods exist, and a
		 * null array only shows an error toast.
		 */
		private void fillcontent() {
			if(subdata!=null){			
				try {
					if(subdata.length()!=0){
						// The clear comes before parsing. If an entry lacks a key, the exception
						// ends the loop, and the entries added so far stay and are shown by the
						// notify after the catch.
						categorylist.clear();
						for(int i=0;i<subdata.length();i++){
							JSONObject obj=subdata.getJSONObject(i);
							GoodsCategoryInfo goods=new GoodsCategoryInfo();
							goods.setCategoryId(obj.getString("id"));
							goods.setImgUrl(obj.getString("image_url"));
							goods.setCategoryName(obj.getString("name"));
							categorylist.add(goods);
							}
						adapter.notifyDataSetChanged();
					}
					else{
						showToash("暂无此类商品");
						categorylist.clear();
						adapter.notifyDataSetChanged();
					}
					
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}else{
				showToash("数据获取出错");
			}
			
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// This activity is used for every view lookup, inflation, toast and connectivity check
			// in the fragment.
			this.activity = activity;
			try {
				listener = (OnFindTeaSearchListener) activity;
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflated without a parent, so the root's layout parameters from XML are not applied.
			return inflater.inflate(R.layout.findteasearchfragment, null);
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public void onStop() {
			super.onStop();
		}
		/**
		 * Cached in each row's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder{
			TextView name;
		}
		
		//货物种类的适配器
		private class GoodsClassAdapter extends BaseAdapter{

			@Override
			public int getCount() {

				return classlist.size();
			}

			@Override
			public Object getItem(int position) {

				return classlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A null convertView means no row to recycle, so a new one is inflated and tagged
				// with its holder.
				if(convertView==null){
					convertView=View.inflate(activity, R.layout.goods_class_item, null);
					holder=new ViewHolder();
					holder.name=(TextView)convertView.findViewById(R.id.goodsclassname);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				
				holder.name.setText(classlist.get(position).getClassName());
				
				return convertView;
			}
			
		}
		private void showToash(String string) {
			// Uses the application context, so toasts need only the activity stored in onAttach.
			Toast.makeText(activity.getApplicationContext(),string, 500).show();
			
		}
		/**
		 * Implemented by the host activity: onItemClick gets the id and name of the tapped grid
		 * entry, and onSearchClick is called when the search text is tapped.
		 */
		public interface OnFindTeaSearchListener{
			void onItemClick(String categoryid,String categoryName);
		    void onSearchClick();
			
		}
}
