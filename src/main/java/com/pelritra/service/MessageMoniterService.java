/*
 * Polls the server for the user's new-message count and publishes it. onCreate fetches once right
 * away, listens for a log-in broadcast that triggers another fetch, and starts a 30-minute cycle.
 * In that cycle a one-shot timer task fetches when a non-zero uid is set, then posts MY_TIME_OUT
 * to the main-thread handler, which schedules the next one-shot task on the same Timer. Each fetch
 * runs on its own thread, saves the count to the MESSAGE_INFO preferences and broadcasts
 * com.pelritra.updatemessagenum.
 */
package com.pelritra.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageMoniterService extends Service {

	TimerTask task;
	/**
	 * Shared by onCreate and the handler; every later cycle's task is scheduled on this one Timer.
	 */
	Timer timer;

	private static final int MY_TIME_OUT = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 获取服务器端数据的方法
	 */
	protected void getMessageUpdateState() {

		new Thread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				RequestParams params = new RequestParams();
				params.put("time", new Date().getTime() + "");
				params.put("uid", MyLoderApplication.uid + "");
				// The signature is computed from params holding only time and uid; c and a are
				// added afterwards, so they stay outside the signed string.
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								MessageMoniterService.this));

				params.put("c", "msg");
				params.put("a", "refreshMsg");

				String response;
				try {
					response = HttpUtils
							.doPost(MessageMoniterService.this
									.getString(R.string.serverurl),
									params, "UTF-8");

					JSONObject jsonObject = new JSONObject(response);
					@SuppressWarnings("unused")
					String resultcode = jsonObject.getString("code");

					// 获取到新消息的数量，保存在本地
					int result = jsonObject.getInt("data");

					// Reached only if data parsed as an int; otherwise the JSONException handler
					// skips both saving and the broadcast.
					SharedPreferences.Editor editor = MessageMoniterService.this
							.getSharedPreferences("MESSAGE_INFO", MODE_PRIVATE).edit();

					editor.putInt("newMessages", result);

					editor.commit();

					// 发送广播更新消息数量
					MessageMoniterService.this.sendBroadcast(new Intent(
							"com.pelritra.updatemessagenum"));

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		getMessageUpdateState();
		registerReceiver(loginReceiver, new IntentFilter("com.pelritra.service.USER_LOGIN_SUCCESS"));
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Fetches are skipped while uid is null or 0, but the cycle keeps going, so
				// polling resumes after a log-in.
				if (MyLoderApplication.uid != null
						&& MyLoderApplication.uid != 0) {
					MessageMoniterService.this.getMessageUpdateState();
				}
				// Hands rescheduling back to the handler 10 ms later; without this the first task
				// would run once and polling would stop.
				handler.sendEmptyMessageDelayed(MY_TIME_OUT, 10);
			}
		};
		timer.schedule(task, 1800000);
	}

	/** A log-in (LoginActivity's broadcast) fetches the new user's count at once. */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMessageUpdateState();
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MY_TIME_OUT:
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (MyLoderApplication.uid != null
								&& MyLoderApplication.uid != 0) {
							MessageMoniterService.this
									.getMessageUpdateState();
						}
						handler.sendEmptyMessageDelayed(MY_TIME_OUT, 10);
					}
				}, 1800000);
				break;
			}
		};
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MoniterService", "servie on start");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	};

}
