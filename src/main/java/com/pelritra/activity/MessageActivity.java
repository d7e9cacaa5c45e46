/*
 * Shows the user's message list, loading stored messages from a local database first and then
 * asking the server for a count that decides how many messages to fetch. onCreate runs init, which
 * wires the views and reads the database, then getMessageUpdateState. That method's worker thread
 * stores the count, broadcasts it and posts REFRESH_SUCCESS; the handler then calls
 * getMessageList, and fillInfo appends that reply's entries to infolist. Worker threads write
 * messageData and responseMessage, and the main-thread handler reads them once the matching
 * message arrives. Deleting a row updates the database and the server; tapping one may open its
 * link and lowers the stored count.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.MessageInfo;
import com.pelritra.tea.R;
import com.pelritra.util.MessageDBManager;
import com.pelritra.util.http.HttpUtils;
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

public class MessageActivity extends Activity {
	private SwipeMenuListView messagelistview;
	private MessageAdapter adapter;
	private List<MessageInfo> infolist;
	private MessageDBManager manager;
	/**
	 * Data array of the last successful list reply, set on a worker thread and read by fillInfo on
	 * the main thread.
	 */
	private JSONArray messageData;
	/**
	 * msg text of the last reply of any of the three requests; whichever request answered last
	 * decides what a failure toast shows.
	 */
	private String responseMessage;
	private TextView returnicon;
	private LinearLayout headerView;//刷新的headerView
	/**
	 * Count returned by the refreshMsg request and sent as the num parameter of the list request.
	 */
	private int messageNum;
	private static final int REFRESH_SUCCESS=1;
	protected static final int MESSAGE_LIST_SUCCESS = 2;
	protected static final int EXCEPTION = 3;
	protected static final int REFRESH_FAIL = 4;
	protected static final int MESSAGE_LIST_FAIL = 5;
	protected static final int DELETE_SUCCESS=6;
	protected static final int DELETE_FAIL=7;
	/**
	 * Runs on the main thread; each worker thread posts one of the codes above here, so views are
	 * only touched on the UI thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REFRESH_SUCCESS:
				// A count of 0 still fetches 5 messages, and a negative count fetches nothing; for
				// example data 0 gives num 5, and data 3 gives num 3.
				if(messageNum==0){
					messageNum=5;
				}
				if(messageNum>0){
					getMessageList();
				}
				break;
			case MESSAGE_LIST_SUCCESS:
				headerView.setVisibility(View.GONE);
				fillInfo();	
				break;
			case MESSAGE_LIST_FAIL:
				headerView.setVisibility(View.GONE);
				showToast(responseMessage);
				break;
			case DELETE_SUCCESS:
				showToast("删除成功");
				break;
			case EXCEPTION:
				headerView.setVisibility(View.GONE);
				showToast("无法连接到网络");
				break;
			// Covers REFRESH_FAIL and DELETE_FAIL. The toast shows the msg of the request's reply.
			default:
				showToast(responseMessage);
				break;
			}
		}


		};
		private void showToast(final String text){
			Toast.makeText(getApplicationContext(), text, 300).show();
		}
		/**
		 * Converts dp to pixels for the current display density; at a density factor of 2, 90 dp
		 * gives 180 px.
		 */
		private int dp2px(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, getResources().getDisplayMetrics());
		}
		/**
		 * Shows the loading header first. The two list outcomes posted by this request and
		 * EXCEPTION hide it again.
		 */
		protected void getMessageList() {
			headerView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("time", new Date().getTime() + "");
					params.put("uid", MyLoderApplication.uid + "");
					params.put("start", "0");
					params.put("num", messageNum + "");
					// The sign is built from the parameters put so far (time, uid, start, num), so
					// it must come after them; c and a are added afterwards and are not part of
					// it.
					params.put("sign", CommonUtils.signConstruct(params.toString(), MessageActivity.this));
					params.put("c", "msg");
					params.put("a", "list");
					try {
						String response = HttpUtils.doPost(
								MessageActivity.this.getString(R.string.serverurl), params,
								"UTF-8");// 发送post请求获得响应
						JSONObject jsonObject = new JSONObject(response);
						responseMessage = jsonObject.getString("msg");
						// code is compared as a string, so only "1" counts as success; msg is read
						// before this and kept for the failure toast.
						if (jsonObject.getString("code").equals("1")) {
							messageData=jsonObject.getJSONArray("data");
							handler.sendEmptyMessage(MESSAGE_LIST_SUCCESS);
						} else {
							handler.sendEmptyMessage(MESSAGE_LIST_FAIL);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					}

				}
			}).start();

		}

		/**
		 * Turns each entry of messageData into a MessageInfo and appends it to infolist, so list
		 * replies add to what getLocalMessage loaded rather than replacing it.
		 */
		private void fillInfo() {
			if(messageData!=null){
				List<MessageInfo> newinfos;
				newinfos = new ArrayList<MessageInfo>();
				MessageInfo messageInfo;
				JSONObject jsonObject;
				try {
					for (int i = 0; i < messageData.length(); i++) {
						jsonObject=messageData.getJSONObject(i);
						messageInfo=new MessageInfo();
						String sendtime=jsonObject.getString("send_time");
						// Keeps only the part before the first space, so a value "A B" is shown as
						// "A"; a value with no space is kept whole.
						if(sendtime.contains(" ")){
							sendtime=sendtime.substring(0,sendtime.indexOf(" "));
						}
						messageInfo.setMessagetime(sendtime);
						messageInfo.setContent(jsonObject.getString("content"));
						messageInfo.setId(jsonObject.getString("id"));
						messageInfo.setStatus(jsonObject.getInt("status"));
						// url is set only when the key holds a non-null value, so entries without
						// one leave the MessageInfo's url as it was.
						if(!jsonObject.isNull("url")){
							messageInfo.setUrl(jsonObject.getString("url"));
						}
						infolist.add(messageInfo);
						newinfos.add(messageInfo);
					}
					// If an entry fails to parse, the entries before it stay in infolist and this
					// notify is skipped.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		private void init() {
			manager=new MessageDBManager(this);
			headerView=(LinearLayout)findViewById(R.id.loading_head_view);
			returnicon=(TextView)findViewById(R.id.returnicon);
			returnicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			messagelistview=(SwipeMenuListView) findViewById(R.id.messagelistview);		
			// Gives each row a single delete item, so index 0 in the click listener below is the
			// only menu index.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			messagelistview.setMenuCreator(creator);

			// listener item click event
			messagelistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
                    case 0:
                        // The id is read before the row is removed, since remove shifts every
                        // later position down by one.
                        deleteMessage(infolist.get(position).getId());
                        infolist.remove(position);
						adapter.notifyDataSetChanged();
                        break;
					}
				}
			});

			messagelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Only a non-null, non-empty url opens RedirectActivity, passing it in the
					// "url" extra; other rows skip straight to the status handling below.
					if(infolist.get(position).getUrl()!=null&&!infolist.get(position).getUrl().equals("")){
						Intent i=new Intent(MessageActivity.this,RedirectActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("url",infolist.get(position).getUrl());
						i.putExtras(bundle);
						startActivity(i);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}
					// A row with status 1 lowers the stored newMessages count by one, never below
					// 0, and broadcasts the same action used after a refresh. It is then marked 2
					// and written to the database, so a second tap on it skips this block.
					if(infolist.get(position).getStatus()==1){
						SharedPreferences sp=getSharedPreferences("MESSAGE_INFO", MODE_PRIVATE);
						int newmessagesnum=sp.getInt("newMessages", 0);
						SharedPreferences.Editor editor=sp.edit();
						if(newmessagesnum>0){
							newmessagesnum--;
						}
						editor.putInt("newMessages",newmessagesnum);
						editor.commit();
						sendBroadcast(new Intent("com.pelritra.updatemessagenum"));
						infolist.get(position).setStatus(2);
						manager.add(infolist.get(position));						
					}

				}
			});
			// infolist and adapter must exist before getLocalMessage runs, because it notifies the
			// adapter.
			infolist=new ArrayList<MessageInfo>();
			adapter=new MessageAdapter();
			messagelistview.setAdapter(adapter);
			getLocalMessage();
		}

		/**
		 * Removes the row from the database at once, then sends the actDel request on a worker
		 * thread; the reply only shows a toast and does not restore the row.
		 */
		protected void deleteMessage(final String id) {
			manager.deleteMessage(id);
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("time", new Date().getTime() + "");
					params.put("ids", id);
					params.put("uid", MyLoderApplication.uid + "");
					// As in getMessageList, the sign covers only the fields put before it: time,
					// ids and uid.
					params.put("sign", CommonUtils.signConstruct(params.toString(), MessageActivity.this));
					params.put("c", "msg");
					params.put("a", "actDel");
					try {
						String response = HttpUtils.doPost(
								MessageActivity.this.getString(R.string.serverurl), params,
								"UTF-8");// 发送post请求获得响应
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						if (code.equals("1")) {
							handler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							handler.sendEmptyMessage(DELETE_FAIL);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					}

				}
			}).start();
		}
		/**
		 * Replaces infolist with the database rows; the adapter reads the infolist field on each
		 * call, so it sees the new list after the notify.
		 */
		private void getLocalMessage() {
			infolist=manager.query();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.message_activity);
			init();
			getMessageUpdateState();

		}

		/**
		 * Asks the server for the new-message count on a worker thread; only a code of "1" leads
		 * on to the list request.
		 */
		protected void getMessageUpdateState() {
			new Thread(new Runnable() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("time", new Date().getTime() + "");
					params.put("uid", MyLoderApplication.uid + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), MessageActivity.this));
					params.put("c", "msg");
					params.put("a", "refreshMsg");
					try {
						String response = HttpUtils.doPost(
								MessageActivity.this.getString(R.string.serverurl), params,
								"UTF-8");// 发送post请求获得响应
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						if (code.equals("1")) {
							// data must be an integer or getInt throws, and the JSONException
							// branch then shows the network-error toast.
							messageNum=jsonObject.getInt("data");
							//存储获取到的新推送数量
							SharedPreferences sp=getSharedPreferences("MESSAGE_INFO",MODE_PRIVATE);										
							SharedPreferences.Editor editor=sp.edit();
							editor.putInt("newMessages", messageNum);
							editor.commit();
							//发送广播更新推送数
							sendBroadcast(new Intent("com.pelritra.updatemessagenum"));
							handler.sendEmptyMessage(REFRESH_SUCCESS);
						} else {
							handler.sendEmptyMessage(REFRESH_FAIL);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXCEPTION);
					}

				}
			}).start();

		}	

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes the database opened in init; manager is not reopened anywhere in this class.
			manager.closeDB();
		}
		/**
		 * Reads straight from infolist, so every change to that list must be followed by
		 * notifyDataSetChanged on the main thread.
		 */
		public class MessageAdapter extends BaseAdapter{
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
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycles convertView rows through ViewHolder, so findViewById runs only when a
				// row is first inflated.
				MessageInfo messageinfo=infolist.get(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					// -1,调用view的填充器的填充
					convertView = View.inflate(MessageActivity.this, R.layout.message_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.time = (TextView) convertView.findViewById(R.id.messagetime);
					viewHolder.content = (TextView) convertView
							.findViewById(R.id.messagecontent);

					// -2,把需要保存的内容，存储到viewHolder对象上
					convertView.setTag(viewHolder);
				} else {
					// -3,直接从convertView这个view身上，取出之前存上的viewHolder对象。
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.time.setText(messageinfo.getMessagetime());
				viewHolder.content.setText(messageinfo.getContent());
				return convertView;
			}

			class ViewHolder {
				TextView time;
				TextView content;
			}
	}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Page tracking uses the same page name here and in onResume; the start and end calls
			// must stay paired.
			MobclickAgent.onPageEnd("SplashScreen");
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("SplashScreen");
			MobclickAgent.onResume(this);
		}
}
