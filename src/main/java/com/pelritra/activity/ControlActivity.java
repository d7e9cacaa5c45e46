/*
 * Drives a control panel for a device reached through the bound SocketHolderService. The service
 * reports through broadcasts. The receiver switches between the scan layout and the state layout,
 * fills the wifi list from scan output, and passes pipe-separated status frames through
 * isValidState into updateState. updateState redraws power, heat and water state and posts delayed
 * getDeviceState calls, which keeps polling while the device heats, keeps warm or adds water. The
 * handler also runs one-second tick loops for the countdown and water progress. Radio group
 * changes send commands back to the service unless the syncing flag marks the change as coming
 * from a status frame.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritra.adapter.SimpleTextAdapter;
import com.pelritra.customview.MyRadioGroup;
import com.pelritra.customview.NumberCircleProgressBar;
import com.pelritra.customview.RoundProgressBar;
import com.pelritra.service.SocketHolderService;
import com.pelritra.tea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and radio group changes, so onClick and onCheckedChanged tell
 * sources apart by view id.
 */
public class ControlActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set from the clicked wifi list row and read when the password dialog is confirmed.
	 */
	private String wifissid;
	private String wifipwd;
	/**
	 * Built as ssid,"password" followed by CRLF and passed to enableDeviceWifiConnect.
	 */
	private String apParameter;

	/**
	 * Passed to startActivityForResult for the capture screen and matched again in
	 * onActivityResult.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;// 二维码
	/**
	 * 设备状态
	 */
	private enum DEVICE_STATE {
		UNCONNECTED, CONNECTED, POWERON, POWEROFF, HEATON, WATERON, COOKING
	}

	private RelativeLayout controlmain;
	private static final String TAG = "ControlActivity";

	private LinearLayout scanlayout;
	private LinearLayout statelayout;

	private ImageButton scanicon;
	private ImageButton powericon;
	private ImageButton connecticon;

	private Button matchbutton;

	private RoundProgressBar temperaturebar;
	private RoundProgressBar timebar;
	private RoundProgressBar wateroutbar;

	private FrameLayout waterlayout;

	private TextView devicestateText;

	private TextView devicename;
	private NumberCircleProgressBar waterbar;
	private LinearLayout full;
	private AlertDialog pwddialog;
	private DEVICE_STATE state = DEVICE_STATE.UNCONNECTED;
	private ProgressDialog pdialog;
	/**
	 * Each row holds one name under the key "itemtext". The list is cleared and refilled on every
	 * scan result, then shared with the list adapter and with the item click handler, which reads
	 * rows by position.
	 */
	final List<Map<String, Object>> wifilist = new ArrayList<Map<String, Object>>();
	private AlertDialog dialog;// wifi ssid列表
	/*-----------------------------------------------界面布局----------------------------*/

	private RadioGroup devicePower;
	private RadioGroup teaModel;
	private MyRadioGroup heatgroup;// 加热radio group
	private RadioGroup watergroup;

	private RadioButton modelgreentea;
	private RadioButton modeltieguanyin;
	private RadioButton poweron;
	private RadioButton poweroff;

	// 自动加水radiobutton
	private RadioButton wateradd1;
	private RadioButton wateradd2;
	// 自动加热或保温radiobtutton
	private RadioButton temperature1;
	private RadioButton temperature2;
	private RadioButton temperature3;
	private RadioButton temperature4;
	private RadioButton temperature5;
	private RadioButton temperature6;

	private EditText wifipwdedit;

	/**
	 * Copied from fields 2, 4 and 5 of the last valid frame and read by onCheckedChanged to allow
	 * or refuse commands. Until a frame arrives all three are 0, so the heat and water groups act
	 * as if power were off.
	 */
	private int currentpowerstate;
	private int currentheatstate;
	private int currentwaterstate;
	private int heatprogress = 0;
	private int timeprogress = 0;
	private int waterprogress = 0;
	/**
	 * One tick is one second, so fast adding reaches 100 percent after 25 ticks and slow adding
	 * after 50.
	 */
	private static final int WATER_MODE1_TIME = 25;// 水液晶屏自动加水模式1所用的时间
	private static final int WATER_MODE2_TIME = 50;// 水液晶屏自动加水模式2所用的时间
	/**
	 * Message what codes for the handler in init.
	 */
	protected static final int DEVICE_TEA_COUNT = 2;
	private static final int START_WATER_COUNT = 3;
	private Handler handler;

	/**
	 * Divisor for heating progress. onCheckedChanged only sets it to values from 50 to 100, so it
	 * is never zero.
	 */
	private int targettemp = 100;

	private int wateraddmode = 0;// 0：没开始加水 1：快速加水 2：慢速加水
	private int currentWaterCount = 0;
	private int temperaturemode = 0;// 0：没开始加热或保温 1：加热 2：保温
	private TextView currentTemperature;

	/**
	 * Remembered so a refused selection can restore the button that was checked before.
	 */
	private RadioButton lastWaterRadio = null;
	private RadioButton lastTemperature = null;

	/**
	 * The water tick loop stops on its next tick once this turns false.
	 */
	private boolean isWatering = false;
	private boolean isHeating = false;
	/**
	 * Keeps a status frame from starting a second countdown loop while one is running.
	 */
	private boolean isCounting = false;
	private boolean syncing = false;// 正在显示设备状态，单选变化不发回设备

	/**
	 * Seconds elapsed in the countdown, from 0 to 120.
	 */
	private int currenttimecount = 0;

	// 服务相关
	private ServiceConnection connection = new ServiceConnection() {

		// Drops the reference, so later null checks treat the service as gone.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			holderService = null;
			Toast.makeText(ControlActivity.this, "服务绑定失败，请重新启动应用", 300)
					.show();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because the service is bound in the same process and returns its
			// LocalBinder.
			holderService = ((SocketHolderService.LocalBinder) service).getService();// 得到服务对象
			Log.i(TAG, "bind Service Success");
			// The device may already be connected from an earlier screen, so the panel and a fresh
			// status request are set up as soon as the binding exists.
			if (holderService.isDeviceConnect) {// 如果已经连接上，就需要绑定服务后检测

				initPanel();
				holderService.getDeviceState();
			} else {// 未连接上则提示
				Toast.makeText(ControlActivity.this, "设备未连接", 300)
						.show();
			}

		}
	};
	private SocketHolderService holderService;
	// 广播接收器接收服务发出的信息
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so views set up in init can be touched directly.
			if (intent.getAction().equals("com.pelritra.service.LOGIN_SUCCESS")) {
				Log.i(TAG, "broad receiver loginsuccess");
				scanlayout.setVisibility(View.GONE);
				statelayout.setVisibility(View.VISIBLE);
				connecticon.setVisibility(View.VISIBLE);

				powericon.setVisibility(View.GONE);

				temperaturebar.setVisibility(View.GONE);
				timebar.setVisibility(View.GONE);

				devicestateText.setText("已链接，等待操作");
				matchbutton.setText("断开");

			} else if (intent.getAction().equals(
					"com.pelritra.service.UPDATE_STATE_ACTION")) {
				Log.i(TAG, "broad receiver update data");
				String statereceived = intent.getStringExtra("stateData");
				// Frames that arrive before binding are dropped, because updateState calls
				// holderService.
				if (statereceived != null && holderService != null) {
					// The pipe is escaped because split takes a regex. For example,
					// "a|b|1|0|2|0|85" gives power 1, tea mode 0, heat 2, water 0 and a
					// temperature of 85.
					String[] receiveds = statereceived.split("\\|");
					if (isValidState(receiveds)) {
						// updateState calls setChecked. Without this flag, each call would reach
						// onCheckedChanged and send a command back to the device.
						syncing = true;
						updateState(receiveds);
						syncing = false;
					}
				}

			} else if (intent.getAction().equals(
					"com.pelritra.service.SCAN_WIFI_RESULT")) {
				// pdialog is created in init, so it is not null here.
				if (pdialog.isShowing())
					pdialog.dismiss();
				String scanData = intent.getStringExtra("scanWifiData");
				wifilist.clear();
				// Null scan data gives an empty list. The output is split on CRLF. Only lines
				// containing +CWLAP: are used, and the text between the first and second comma is
				// kept unchanged as the name. Lines without a comma are skipped.
				String[] wifistrings = scanData == null ? new String[0]
						: scanData.split("\r\n");
				for (int i = 0; i < wifistrings.length; i++) {
					if (wifistrings[i].contains("+CWLAP:")) {
						String[] wname = wifistrings[i].split(",");
						if (wname.length < 2) {
							continue;
						}

						// 生成一条信息message，并加入到集合中。使用的是MAP
						Map<String, Object> map = new HashMap<String, Object>();
						Log.i(TAG, "wifi ssid add to list" + wname[1]);
						map.put("itemtext", wname[1]);

						wifilist.add(map);
					}
				}
				// Shown even when no line matched, which gives an empty list.
				showWifiListDialog();
			} else if (intent.getAction().equals(
					"com.pelritra.service.DEVICE_OFFLINE")) {
				// Stays up until a CLOSE_LOADING broadcast dismisses it or the user cancels it.
				pdialog.setMessage("连接中，请稍候···");
				pdialog.show();
			} else if (intent.getAction().equals("com.pelritra.service.CLOSE_LOADING")) {

				if (pdialog.isShowing())
					pdialog.dismiss();
				Toast.makeText(ControlActivity.this,
						intent.getStringExtra("message"), 300).show();
			} else if (intent.getAction().equals("com.pelritra.service.SHOW_LOADING")) {
				pdialog.setMessage(intent.getStringExtra("message"));
				pdialog.show();
			} else if (intent.getAction().equals(
					"com.pelritra.service.LOGOUT_SUCCESS")) {
				// matchdevice reads this label again to choose between connecting and
				// disconnecting.
				scanlayout.setVisibility(View.VISIBLE);
				statelayout.setVisibility(View.GONE);
				matchbutton.setText("连接");
			} else if (intent.getAction()
					.equals("com.pelritra.service.LOGOUT_FAIL")) {
				Toast.makeText(ControlActivity.this, "退出失败，还有未完成的任务",
						500).show();
			} else if (intent.getAction().equals(
					"com.pelritra.service.DEVICE_DISCONNECT")) {
				// Swaps layouts only if the state panel is showing.
				if (statelayout.getVisibility() == View.VISIBLE) {
					statelayout.setVisibility(View.GONE);
					scanlayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controlpopwindow);

		controlmain = (RelativeLayout) findViewById(R.id.maincontrol);
		Log.i("mycontrol", "init");
		full = (LinearLayout) findViewById(R.id.controlfulllayout);
		// Closes the screen when a touch on the outer layout falls outside the visible rectangle
		// of controlmain. It returns false, so the touch is not consumed.
		full.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mycontrol", "onTouch");
				int x = (int) event.getX();
				int y = (int) event.getY();

				Rect rect = new Rect();
				controlmain.getGlobalVisibleRect(rect);

				if (!rect.contains(x, y)) {
					finish();
					overridePendingTransition(0, R.anim.out_to_left);
				}

				return false;
			}
		});

		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelritra.service.LOGIN_SUCCESS");
		filter.addAction("com.pelritra.service.UPDATE_STATE_ACTION");
		filter.addAction("com.pelritra.service.SCAN_WIFI_RESULT");
		filter.addAction("com.pelritra.service.DEVICE_OFFLINE");
		filter.addAction("com.pelritra.service.SHOW_LOADING");
		filter.addAction("com.pelritra.service.CLOSE_LOADING");
		filter.addAction("com.pelritra.service.LOGOUT_SUCCESS");
		filter.addAction("com.pelritra.service.LOGOUT_FAIL");
		filter.addAction("com.pelritra.service.DEVICE_DISCONNECT");
		// Registered before init, but broadcasts arrive on the main thread after onCreate returns,
		// so the views exist before onReceive can run.
		registerReceiver(receiver, filter);
		// Must run before binding and initPanel, which both use the view fields it assigns.
		init();

		Intent bindIntent = new Intent(this, SocketHolderService.class);
		// bindService returns before the connection exists, so holderService is still null when
		// initPanel runs next. onServiceConnected calls initPanel again once the service is
		// available.
		bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);

		initPanel();
	}

	/**
	 * Does nothing until the service is bound. When connected, it shows the state panel and
	 * requests a status frame.
	 */
	private void initPanel() {
		if (holderService != null) {

			if (holderService.isDeviceConnect) {// 如果已经连接上

				scanlayout.setVisibility(View.GONE);
				statelayout.setVisibility(View.VISIBLE);

				connecticon.setVisibility(View.VISIBLE);
				devicestateText.setText("已链接，等待操作");
				matchbutton.setText("断开");
				holderService.getDeviceState();
			} else {// 未连接上
				scanlayout.setVisibility(View.VISIBLE);
				statelayout.setVisibility(View.GONE);
				matchbutton.setText("连接");
			}
		}
	}

	/**
	 * Creates the handler and looks up every view. Later code assumes these fields are set.
	 */
	private void init() {

		// 控制状态变化
		handler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 计数到120后清零。
				case DEVICE_TEA_COUNT:// 倒计时

					// A report starts the count only when none runs; the count's own ticks
					// (arg1 1) go on.
					if (!isCounting || msg.arg1 == 1) {
						// Example: at count 60 the progress is 60*100/120 = 50. After the 120th
						// tick the next message resets the count and stops the loop.
						if (currenttimecount < 120) {
							isCounting = true;
							currenttimecount = currenttimecount + 1;
							timeprogress = currenttimecount * 100 / 120;
							timebar.setProgress(timeprogress);
							// The elapsed seconds are written on the temperature bar, while the
							// time bar shows the fraction.
							temperaturebar.setText(currenttimecount + "秒");

							// arg1 1 marks the loop's own tick, so the check above lets it through
							// while isCounting is true.
							handler.sendMessageDelayed(handler.obtainMessage(
									DEVICE_TEA_COUNT, 1, 0), 1000);
						} else {
							isCounting = false;
							currenttimecount = 0;
						}
					}
					break;
				case START_WATER_COUNT:

					// updateState clears isWatering, which ends the loop without removing any
					// queued message.
					if (isWatering) {// 加水中才计数
						if (wateraddmode == 1) {
							if (currentWaterCount < WATER_MODE1_TIME) {
								currentWaterCount = currentWaterCount + 1;
								// Example: at count 10 in fast mode the progress is 10*100/25 =
								// 40, shown as 0.4 * 0.5 = 0.2. The loop stops at count 25 and
								// shows 0.5.
								waterprogress = (currentWaterCount * 100)
										/ WATER_MODE1_TIME;

								float currentwater = ((float) waterprogress / 100) * 0.5f;
								waterbar.setText(currentwater + "");
								waterbar.setProgress(waterprogress);

								handler.sendEmptyMessageDelayed(
										START_WATER_COUNT, 1000);
							} 
						} else if (wateraddmode == 2) {
							// Slow adding ticks up to WATER_MODE2_TIME on the same 0.5 L scale.
							if (currentWaterCount < WATER_MODE2_TIME) {
								currentWaterCount = currentWaterCount + 1;
								// Example: at count 10 the progress is 10*100/50 = 20, shown as
								// 0.1.
								waterprogress = (currentWaterCount * 100)
										/ WATER_MODE2_TIME;
								float currentwater = ((float) waterprogress / 100) * 0.5f;
								waterbar.setText(currentwater + "");
								waterbar.setProgress(waterprogress);

								handler.sendEmptyMessageDelayed(
										START_WATER_COUNT, 1000);
							} 
						}
					}

					break;
				default:
					break;
				}
			}
		};

		matchbutton = (Button) findViewById(R.id.matchbutton);
		matchbutton.setOnClickListener(this);
		/*-----------------------------------------------------------------------------------*/

		scanlayout = (LinearLayout) findViewById(R.id.scanlayout);
		statelayout = (LinearLayout) findViewById(R.id.statelayout);
		waterlayout = (FrameLayout) findViewById(R.id.waterprogresslayout);
		waterbar = (NumberCircleProgressBar) findViewById(R.id.waterbar);

		// Starts the water display at zero until a tick loop updates it.
		waterbar.setText("0");
		waterbar.setProgress(0);

		devicestateText = (TextView) findViewById(R.id.devicestatetext);

		scanicon = (ImageButton) findViewById(R.id.scanicon);
		scanicon.setOnClickListener(this);
		powericon = (ImageButton) findViewById(R.id.powericon);
		connecticon = (ImageButton) findViewById(R.id.connecticon);
		temperaturebar = (RoundProgressBar) findViewById(R.id.temperturebar);
		timebar = (RoundProgressBar) findViewById(R.id.timebar);
		wateroutbar = (RoundProgressBar) findViewById(R.id.wateroutbar);
		// The water-out bar is always drawn full.
		wateroutbar.setProgress(100);

		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("处理中，请稍候······");
		// Lets the user close the spinner even if no CLOSE_LOADING broadcast arrives.
		pdialog.setCancelable(true);
		devicePower = (RadioGroup) findViewById(R.id.device_powerradiogroup);
		teaModel = (RadioGroup) findViewById(R.id.device_teamodelradiogroup);
		heatgroup = (MyRadioGroup) findViewById(R.id.heatwatergroup);
		watergroup = (RadioGroup) findViewById(R.id.addwatergroup);
		devicePower.setOnCheckedChangeListener(this);
		teaModel.setOnCheckedChangeListener(this);
		heatgroup.setOnCheckedChangeListener(this);
		watergroup.setOnCheckedChangeListener(this);
		// Tea mode clickability is turned back on when a frame reports water state 2.
		teaModel.setClickable(false);
		devicePower.setClickable(false);
		// RadioButton
		poweron = (RadioButton) findViewById(R.id.radio_poweron);
		poweroff = (RadioButton) findViewById(R.id.radio_poweroff);
		modelgreentea = (RadioButton) findViewById(R.id.radio_modeltea);
		modeltieguanyin = (RadioButton) findViewById(R.id.radio_modeltea2);
		wateradd1 = (RadioButton) findViewById(R.id.water1);
		wateradd2 = (RadioButton) findViewById(R.id.water2);

		temperature1 = (RadioButton) findViewById(R.id.radio_temp0);
		temperature2 = (RadioButton) findViewById(R.id.radio_temp1);
		temperature3 = (RadioButton) findViewById(R.id.radio_temp2);
		temperature4 = (RadioButton) findViewById(R.id.radio_temp3);
		temperature5 = (RadioButton) findViewById(R.id.radio_temp4);
		temperature6 = (RadioButton) findViewById(R.id.radio_temp5);

	}

	/**
	 * Checks a status frame before updateState reads it. Fields 2 to 5 must be integers. When
	 * power is 1, water is 0 and heat is 1 or 2, field 6 must also start with two digits, because
	 * only those branches read received[6].substring(0, 2). Any other frame is dropped, so
	 * updateState never gets a short array or a field it cannot parse.
	 */
	private static boolean isValidState(String[] fields) {
		// Indexes 0 to 5 must exist. Fields 0 and 1 are not checked.
		if (fields.length < 6) {
			return false;
		}
		try {
			int power = Integer.parseInt(fields[2]);
			// Field 3, the tea mode, is parsed only to prove it is numeric, because updateState
			// calls Integer.valueOf on it.
			Integer.parseInt(fields[3]);
			int heat = Integer.parseInt(fields[4]);
			int water = Integer.parseInt(fields[5]);
			if (power == 1 && water == 0 && (heat == 1 || heat == 2)) {
				if (fields.length < 7 || fields[6].length() < 2) {
					return false;
				}
				Integer.parseInt(fields[6].substring(0, 2));
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	// 水液晶屏的状态
	private void updateState(String[] received) {
		// These parses cannot throw, because isValidState already checked the same fields.
		currentpowerstate = Integer.valueOf(received[2]);
		currentheatstate = Integer.valueOf(received[4]);
		currentwaterstate = Integer.valueOf(received[5]);

		if (currentpowerstate == 0) {// 关机状态
			// The second child is taken as the off button. setChecked triggers onCheckedChanged,
			// which returns early while syncing is set.
			RadioButton rb = (RadioButton) devicePower.getChildAt(1);
			rb.setChecked(true);

			// holderService is not null here, because the receiver calls updateState only after
			// checking it.
			if (holderService.isDeviceConnect) {// 如果是已连接控制面板
				scanlayout.setVisibility(View.GONE);
				statelayout.setVisibility(View.VISIBLE);
				temperaturebar.setVisibility(View.GONE);
				timebar.setVisibility(View.GONE);

				powericon.setVisibility(View.GONE);
				waterlayout.setVisibility(View.GONE);
				connecticon.setVisibility(View.VISIBLE);

				devicestateText.setText("已链接，请选择操作！");

			}

		} else if (currentpowerstate == 1) {
			RadioButton rb = (RadioButton) devicePower.getChildAt(0);
			rb.setChecked(true);

			if (currentwaterstate == 0) {// 非自动模式运行
				// While slow adding runs and the counter has not reached WATER_MODE2_TIME, an
				// idle water report asks the service to change the auto-water state again and
				// returns early. The counter, isWatering and the panel are left as they were.
				if (wateraddmode == 2 && isWatering && currentWaterCount < WATER_MODE2_TIME)
				{
					holderService.changeAutoWaterState();
					return;
				}
					// Any other idle report ends the water count, so the next water frame starts a
					// new tick loop from zero.
					currentWaterCount = 0;
					isWatering = false;// 加水终止
				if (currentheatstate == 1) {// 正在加热过程中。
					scanlayout.setVisibility(View.GONE);
					statelayout.setVisibility(View.VISIBLE);
					temperaturebar.setVisibility(View.VISIBLE);
					timebar.setVisibility(View.GONE);

					powericon.setVisibility(View.GONE);
					waterlayout.setVisibility(View.GONE);
					connecticon.setVisibility(View.GONE);
					// Example: with a target of 80 and a reading of 40, the progress is 40*100/80
					// = 50. Only the first two characters of field 6 are used.
					heatprogress = Integer.valueOf(received[6].substring(0, 2))
							* 100 / targettemp;
					temperaturebar.setProgress(heatprogress);
					temperaturebar.setText(received[6].substring(0, 2) + "℃");
					if (Integer.valueOf(received[3]) == 0) {// 当前是绿茶模式
						devicestateText.setText("绿茶模式90℃,当前温度");
					} else {
						devicestateText.setText("乌龙茶模式90℃,当前温度");
					}
					isHeating = true;// 加热中
					// Once the reading reaches the locally chosen target, the service is asked to
					// change the heat state.
					if (targettemp <= Integer.valueOf(received[6].substring(0,
							2))) {
						holderService.changeAutoHeatState();
					}

					// Each heating frame schedules the next status request, so polling continues
					// every 2 s for as long as the device reports heating.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							holderService.getDeviceState();
						}
					}, 2000);
				} else if (currentheatstate == 2) {// 保温过程中，延迟10s后进行查询状态
					isHeating = false;// 加热完成
					temperaturebar.setVisibility(View.VISIBLE);
					timebar.setVisibility(View.GONE);

					powericon.setVisibility(View.GONE);
					waterlayout.setVisibility(View.GONE);
					connecticon.setVisibility(View.GONE);
					// Unlike heating, the progress here is the raw temperature and is not scaled
					// by the target. A reading of 90 gives 90.
					heatprogress = Integer.valueOf(received[6].substring(0, 2));
					temperaturebar.setProgress(heatprogress);
					temperaturebar.setText(received[6].substring(0, 2) + "℃");
					if (Integer.valueOf(received[3]) == 0) {// 当前是绿茶模式
						devicestateText.setText("绿茶模式90℃,保温中");
					} else {
						devicestateText.setText("铁观音模式90℃,保温中");
					}

					// Keeping warm is polled less often, every 10 s.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {// 10s以后再发送请求查询状态

							holderService.getDeviceState();
						}
					}, 10000);// 10s后

				} else {
					// Heat state other than 1 or 2 with water idle shows the power-on panel and
					// waits for a user choice.
					isHeating = true;
					scanlayout.setVisibility(View.GONE);
					statelayout.setVisibility(View.VISIBLE);
					temperaturebar.setVisibility(View.GONE);
					timebar.setVisibility(View.GONE);

					powericon.setVisibility(View.VISIBLE);
					waterlayout.setVisibility(View.GONE);
					connecticon.setVisibility(View.GONE);

					devicestateText.setText("电源已打开，请选择操作！");
				}
				

			} else if (currentwaterstate == 1) {// 加水中，2s后重新发送请求，更新加水进度显示信息
				// Starts the tick loop only while the counter is 0. Water frames arriving every 2
				// s do not start a second loop once counting has begun.
				if(currentWaterCount==0)
				{
					handler.sendEmptyMessage(START_WATER_COUNT);
				}
				isWatering = true;
				scanlayout.setVisibility(View.GONE);
				statelayout.setVisibility(View.VISIBLE);
				temperaturebar.setVisibility(View.GONE);
				timebar.setVisibility(View.GONE);

				powericon.setVisibility(View.GONE);
				waterlayout.setVisibility(View.VISIBLE);
				connecticon.setVisibility(View.GONE);

				devicestateText.setText("加水中，当前水升");
				// Keeps polling every 2 s while water is being added. The later idle frame ends
				// the count.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 2s以后再发送请求查询状态
						holderService.getDeviceState();
					}
				}, 2000);
			}

			else if (currentwaterstate == 2) {
				scanlayout.setVisibility(View.GONE);
				statelayout.setVisibility(View.VISIBLE);
				temperaturebar.setVisibility(View.GONE);
				timebar.setVisibility(View.GONE);

				powericon.setVisibility(View.VISIBLE);
				waterlayout.setVisibility(View.GONE);
				connecticon.setVisibility(View.GONE);
				// Tea mode selection becomes clickable only after a frame with water state 2.
				teaModel.setClickable(true);
				devicestateText.setText("电源已打开，请选择操作！");
			}

		} else if (currentpowerstate == 2) {
			temperaturebar.setVisibility(View.GONE);
			timebar.setVisibility(View.VISIBLE);

			powericon.setVisibility(View.GONE);
			connecticon.setVisibility(View.GONE);
			// Sent with arg1 0, so it starts the countdown only when none is running.
			handler.sendEmptyMessage(DEVICE_TEA_COUNT);
			if (Integer.valueOf(received[3]) == 0) {// 当前是绿茶模式
				devicestateText.setText("绿茶模式倒计时");
			} else {
				devicestateText.setText("乌龙茶模式倒计时");
			}
		}
		// Runs for every power state except the early return above. A tea mode other than 0 or 1
		// leaves the radio as it was.
		if (Integer.valueOf(received[3]) == 0) {// 当前是绿茶模式
			RadioButton rb = (RadioButton) teaModel.getChildAt(0);
			rb.setChecked(true);
		} else if (Integer.valueOf(received[3]) == 1) {// 当前是乌龙茶模式
			RadioButton rb = (RadioButton) teaModel.getChildAt(1);
			rb.setChecked(true);
		}

	}

	/**
	 * Wifi加密类型
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	@Override
	protected void onDestroy() {
		// Releases the binding and the receiver set up in onCreate.
		super.onDestroy();
		unbindService(connection);
		unregisterReceiver(receiver);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.scanicon:// 扫一扫
			Intent intent = new Intent();
			intent.setClass(ControlActivity.this, MipcaActivityCapture.class);
			// The request code makes onActivityResult handle the scan result.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, 0);
			break;
		case R.id.matchbutton:
			matchdevice();
			break;
		}
	}

	/**
	 * The button label decides the action. It reads the disconnect label only after a login
	 * success or initPanel has set it.
	 */
	private void matchdevice() {
		if (matchbutton.getText().equals("断开")) {
			holderService.disconnectDevice();
		} else {
			holderService.startLoginDevice();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Expects a "result" extra holding JSON with SSID and password keys. A parse
				// failure is logged, and no connection is started.
				Bundle bundle = data.getExtras();
				try {
					JSONObject jsonObject = new JSONObject(bundle
							.getString("result"));
					// 显示扫描到的内容

					String name = jsonObject.getString("SSID");
					String password = jsonObject.getString("password");
					Toast.makeText(ControlActivity.this,
							"name:" + name + " password:" + password,
							1000).show();
					// Without a bound service the scanned credentials are only shown in the toast.
					if (holderService != null) {

						holderService.startConnectDeviceWiFi(name, password);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}
	}

	/**
	 * Builds a new dialog on every scan result. The content view is set on the window after
	 * show(), so it replaces the layout AlertDialog installs while showing.
	 */
	private void showWifiListDialog() {// 只是展示wifi ssid对话框

		dialog = new AlertDialog.Builder(this, R.style.Dialog).create();
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.wifilist_dialog);

		Log.i(TAG, "showifidialog");
		ListView listView;
		listView = (ListView) win.findViewById(R.id.wifilist);
		BaseAdapter adapter = new SimpleTextAdapter(wifilist, this);
		listView.setAdapter(adapter);
		// 列表项目的监听

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Takes the name from the wifilist row at the clicked position, then asks for its
				// password.
				wifissid = wifilist.get(index).get("itemtext").toString();
				dialog.dismiss();
				showpwdDialog();
			}

		});

	}

	private void showpwdDialog() {
		pwddialog = new AlertDialog.Builder(this, R.style.Dialog).create();
		pwddialog.show();
		Window win = pwddialog.getWindow();
		win.setContentView(R.layout.wifi_pwd_input_dialog);
		// 允许对话框获得焦点并弹出输入法
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		wifipwdedit = (EditText) win.findViewById(R.id.wifipwdedit);
		Button positive = (Button) win.findViewById(R.id.dialogpositive);
		Button nagetive = (Button) win.findViewById(R.id.dialognagetive);
		nagetive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwddialog.dismiss();
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifipwd = wifipwdedit.getText().toString();
				pwddialog.dismiss();
				// Example: ssid Home and password abc give Home,"abc" followed by CRLF.
				apParameter = wifissid + ",\"" + wifipwd + "\"\r\n";

				Log.i(TAG, "ssid set: " + wifissid);
				if (holderService != null) {
					holderService.enableDeviceWifiConnect(apParameter);// 使能
				}
			}
		});
		pwddialog.setCanceledOnTouchOutside(true);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Set only while updateState runs, so changes made by status frames are not sent back to
		// the device.
		if (syncing) {
			return;
		}
		switch (group.getId()) {
		case R.id.device_powerradiogroup:

			// Commands are sent only while the service reports the device as connected.
			if (holderService.isDeviceConnect) {
				holderService.changePowerState();
			}
			break;
		case R.id.device_teamodelradiogroup:// 绿茶模式和铁观音模式
			if (holderService.isDeviceConnect) {
				holderService.changeModel();
			}
			break;
		case R.id.addwatergroup:
			// 根据当前的状态来选择单选按钮的选择
			if (holderService.isDeviceConnect) {
				if (currentpowerstate == 1) {// 开机

					// While a water frame reports adding, the user's choice is undone and the last
					// accepted button is restored.
					if (currentwaterstate == 1) {
						wateradd1.setChecked(false);
						wateradd2.setChecked(false);
						if (lastWaterRadio != null) {
							lastWaterRadio.setChecked(true);
						}
						showToash("正在加热中");
					} else {
						// The mode is remembered so the tick loop and the idle check in
						// updateState use the matching duration.
						if (group.getCheckedRadioButtonId() == R.id.water1) {// 快速
							lastWaterRadio = wateradd1;
							holderService.changeAutoWaterState();
							wateraddmode = 1;
						} else {// 慢速
							lastWaterRadio = wateradd2;
							wateraddmode = 2;
							holderService.changeAutoWaterState();
						}
					}
				} else {
					wateradd1.setChecked(false);
					wateradd2.setChecked(false);
					showToash("电源未打开");
				}
			}
			break;
		case R.id.heatwatergroup:// 自动加热选择温度和保温
			// 根据当前的状态来选择单选按钮的选择
			if (holderService.isDeviceConnect) {
				if (currentpowerstate == 1) {// 开机

					// Changes are refused during heating. The new button is unchecked and the last
					// accepted one is checked again.
					if (currentheatstate == 1) {// 加热
						isHeating = true;
						RadioButton rb = (RadioButton) findViewById(group
								.getCheckedRadioButtonId());
						rb.setChecked(false);
						if (lastTemperature != null) {
							lastTemperature.setChecked(true);
						}

						showToash("正在加热中");
					} else {// 非加热状态下才能设置温度
						// Maps each temperature button to a target from 50 to 100 in steps of 10.
						// The button is kept in lastTemperature so it can be restored if a change
						// is refused during heating.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.radio_temp0:
							lastTemperature = temperature1;
							targettemp = 50;

							break;
						case R.id.radio_temp1:
							lastTemperature = temperature2;
							targettemp = 60;
							break;
						case R.id.radio_temp2:
							lastTemperature = temperature3;
							targettemp = 70;
							break;
						case R.id.radio_temp3:
							lastTemperature = temperature4;
							targettemp = 80;
							break;
						case R.id.radio_temp4:
							lastTemperature = temperature5;
							targettemp = 90;
							break;
						case R.id.radio_temp5:
							targettemp = 100;
							lastTemperature = temperature6;

							break;
						}
						// The target is stored before the command, so later heating frames compare
						// against it.
						holderService.changeAutoHeatState();
					}
				} else {
					// With power off, any heat choice is unchecked.
					isHeating = false;
					RadioButton rb = (RadioButton) findViewById(group
							.getCheckedRadioButtonId());
					rb.setChecked(false);
					showToash("电源未打开");
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Short toast helper used for the refusal messages in onCheckedChanged.
	 */
	private void showToash(String toash) {

		Toast.makeText(this, toash, 500).show();
	}
}
