/*
 * A bound service that owns two socket worker threads and turns their messages into broadcasts.
 * Both channels follow the same pattern: create a Handler on the main thread, give it to a new
 * client thread, send commands by posting messages to the thread's revHandler, and stop by
 * quitting that handler's looper. Each Handler ignores messages once it is no longer the current
 * one, so a late message from a stopped thread cannot act on a newer connection. Received text is
 * buffered per channel until a full line (control channel) or a reply ending in OK, FAIL or ERROR
 * (setup channel) has arrived.
 */
package com.pelritra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.pelritra.util.ConnectionClientThread;
import com.pelritra.util.ControlClientThread;

/**
 * Holds the sockets to the tea machine for ControlActivity, which binds it:
 * the control channel (ControlClientThread: log in, commands, state frames) and the Wi-Fi setup
 * channel on the machine's own hotspot (ConnectionClientThread: AT+CWLAP scan, AT+CWJAP join).
 * Results go out as the com.pelritra.service.* broadcasts ControlActivity listens for.
 * Addresses: the app holds none, so the settings (system properties) teamachine.host and
 * teamachine.port give the control server (default 127.0.0.1:8600); the setup channel goes to the
 * hotspot's gateway, or to teamachine.wifihost, port teamachine.wifiport (default 8601).
 */
public class SocketHolderService extends Service {
	private static final String TAG = "SocketHolderService";

	private static final String LOGIN_SUCCESS = "com.pelritra.service.LOGIN_SUCCESS";
	private static final String UPDATE_STATE_ACTION = "com.pelritra.service.UPDATE_STATE_ACTION";
	private static final String SCAN_WIFI_RESULT = "com.pelritra.service.SCAN_WIFI_RESULT";
	private static final String DEVICE_OFFLINE = "com.pelritra.service.DEVICE_OFFLINE";
	private static final String SHOW_LOADING = "com.pelritra.service.SHOW_LOADING";
	private static final String CLOSE_LOADING = "com.pelritra.service.CLOSE_LOADING";
	private static final String LOGOUT_SUCCESS = "com.pelritra.service.LOGOUT_SUCCESS";
	private static final String LOGOUT_FAIL = "com.pelritra.service.LOGOUT_FAIL";
	private static final String DEVICE_DISCONNECT = "com.pelritra.service.DEVICE_DISCONNECT";

	/**
	 * Replies of the machine: "1|30|1" logged in (else refused), "1|34|1" logged out (else
	 * refused, a task is still running); other lines are state frames.
	 */
	private static final String DEVICE_LOGOUT_HEADER = "1|34|";

	/**
	 * True while logged in to the machine.
	 */
	public boolean isDeviceConnect = false;

	private final IBinder binder = new LocalBinder();
	/**
	 * Created on the thread that builds the service, the main thread, so the retry Runnables in
	 * openWifiChannelWhenJoined run there.
	 */
	private Handler handler = new Handler();

	private ControlClientThread controlThread;
	private Handler controlHandler;
	/**
	 * Holds text received after the last CR LF until the rest of that line arrives.
	 */
	private StringBuilder controlData = new StringBuilder();

	private ConnectionClientThread wifiThread;
	private Handler wifiHandler;
	private StringBuilder wifiData = new StringBuilder();
	private boolean isJoining = false;// false：等待扫描结果 true：等待设置结果

	public class LocalBinder extends Binder {
		public SocketHolderService getService() {
			return SocketHolderService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both channels are closed when the service is destroyed.
		stopControl();
		stopWifi();
	}

	/*-----------------------------------------------控制通道----------------------------*/

	/**
	 * Connects to the machine if needed, then logs in; LOGIN_SUCCESS follows.
	 */
	public void startLoginDevice() {
		// If a thread already exists, the login is resent once its revHandler is ready; otherwise
		// the pending connect logs in on its own through case 13. Either way no second thread is
		// started.
		if (controlThread != null) {
			if (controlThread.revHandler != null) {
				sendControl(ControlClientThread.DEVICE_LOGIN);
			}
			return;
		}
		sendBroadcast(new Intent(DEVICE_OFFLINE));// 连接中，请稍候
		// Leftovers from an earlier connection are cleared so the first new line is not joined
		// onto old text.
		controlData.setLength(0);
		controlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages of a connection already stopped are dropped.
				if (this != controlHandler) {
					return;
				}
				switch (msg.what) {
				case 13:// 已连接
					sendControl(ControlClientThread.DEVICE_LOGIN);
					break;
				case 11:// 收到数据
					controlData.append(msg.obj.toString());
					int end;
					// Splits on CR LF and leaves a partial line in the buffer: the buffer "A\r\nB"
					// handles "A" and keeps "B" for the next chunk. Empty lines are skipped.
					while ((end = controlData.indexOf("\r\n")) >= 0) {
						String line = controlData.substring(0, end);
						controlData.delete(0, end + 2);
						if (line.length() > 0) {
							handleControlLine(line);
						}
					}
					break;
				case 12:// 超时
					// stopControl clears controlHandler, so any later message from this thread
					// fails the identity check above.
					stopControl();
					isDeviceConnect = false;
					closeLoading("连接设备超时");
					break;
				case 14:// 连接异常
					stopControl();
					// A drop after login tells the panel it is both disconnected and logged out; a
					// drop before login is reported only as a failed connect.
					if (isDeviceConnect) {
						isDeviceConnect = false;
						sendBroadcast(new Intent(DEVICE_DISCONNECT));
						sendBroadcast(new Intent(LOGOUT_SUCCESS));// 面板回到“连接”
						closeLoading("设备连接已断开");
					} else {
						closeLoading("连接设备失败");
					}
					break;
				}
			}
		};
		// Integer.getInteger reads a system property and falls back to 8600 when the property is
		// absent or not a number.
		String host = System.getProperty("teamachine.host", "127.0.0.1");
		int port = Integer.getInteger("teamachine.port", 8600);
		controlThread = new ControlClientThread(controlHandler, host, port);
		// The client runs on its own Thread; its results come back through controlHandler on the
		// main looper.
		new Thread(controlThread).start();
	}

	private void handleControlLine(String line) {
		Log.i(TAG, "control line:" + line);
		// The character after the login header decides the outcome: "1" means success, anything
		// else is a refusal.
		if (line.startsWith(ControlClientThread.DEVICE_LOGIN_HEADER)) {
			if (line.startsWith(ControlClientThread.DEVICE_LOGIN_HEADER + "1")) {
				isDeviceConnect = true;
				sendBroadcast(new Intent(LOGIN_SUCCESS));
				closeLoading("设备连接成功");
				// The current state is requested right after login, so the panel fills without
				// waiting for a frame.
				getDeviceState();
			} else {
				// A refused login closes the connection, and isDeviceConnect stays false.
				stopControl();
				closeLoading("设备登录失败");
			}
		} else if (line.startsWith(DEVICE_LOGOUT_HEADER)) {
			if (line.startsWith(DEVICE_LOGOUT_HEADER + "1")) {
				// A confirmed logout closes the socket; a refused one keeps the connection and the
				// logged-in flag.
				isDeviceConnect = false;
				stopControl();
				sendBroadcast(new Intent(LOGOUT_SUCCESS));
			} else {
				sendBroadcast(new Intent(LOGOUT_FAIL));
			}
		} else {
			// Any other line is passed on unchanged as stateData for the activity to parse.
			Intent intent = new Intent(UPDATE_STATE_ACTION);
			intent.putExtra("stateData", line);
			sendBroadcast(intent);
		}
	}

	/**
	 * Logs out; with no connection left the panel is simply reset.
	 */
	public void disconnectDevice() {
		// With no ready thread there is nothing to log out from, so LOGOUT_SUCCESS is sent
		// directly.
		if (controlThread != null && controlThread.revHandler != null) {
			sendControl(ControlClientThread.DEVICE_LOGOUT);
		} else {
			isDeviceConnect = false;
			sendBroadcast(new Intent(LOGOUT_SUCCESS));
		}
	}

	/**
	 * Replies to this and the commands below arrive as lines and reach the activity as
	 * UPDATE_STATE_ACTION unless they start with the login or logout header.
	 */
	public void getDeviceState() {
		sendControl(ControlClientThread.DEVICE_STATE);
	}

	public void changePowerState() {
		sendControl(ControlClientThread.DEVICE_POWERON);
	}

	public void changeModel() {
		sendControl(ControlClientThread.DEVICE_TEATYPE_EXCHANGE);
	}

	public void changeAutoHeatState() {
		sendControl(ControlClientThread.DEVICE_AUTO_HEAT_ON);
	}

	public void changeAutoWaterState() {
		sendControl(ControlClientThread.DEVICE_AUTO_WATER_ON);
	}

	private void sendControl(String command) {
		// revHandler is null until the client thread has set it up; commands sent before then, or
		// after stopControl, are logged and dropped, not queued.
		if (controlThread == null || controlThread.revHandler == null) {
			Log.i(TAG, "not connected, dropped:" + command);
			return;
		}
		Message msg = new Message();
		msg.what = 15;
		msg.obj = command;
		controlThread.revHandler.sendMessage(msg);
	}

	private void stopControl() {
		if (controlThread != null && controlThread.revHandler != null) {
			controlThread.revHandler.getLooper().quit();
			controlThread.stop();
		}
		// The references are cleared in every case, so the next startLoginDevice builds a new
		// thread and handler.
		controlThread = null;
		controlHandler = null;
	}

	/*-----------------------------------------------设备WiFi设置通道----------------------------*/

	/**
	 * Joins the phone to the machine's hotspot (SSID and password from its QR code), opens the
	 * setup channel and asks the machine for the Wi-Fi networks it sees; SCAN_WIFI_RESULT follows.
	 */
	public void startConnectDeviceWiFi(String ssid, String password) {
		showLoading("正在连接设备，请稍候···");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID and a plain-text key wrapped in double quotes.
		config.SSID = "\"" + ssid + "\"";
		// password must be non-null; an empty one joins as an open network with no key management.
		if (password.length() == 0) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int netId = wifiManager.addNetwork(config);
		// Passing true disables the other configured networks, so the phone switches to the
		// hotspot.
		wifiManager.enableNetwork(netId, true);
		// Waits up to 10 one-second steps for the join, then connects anyway.
		openWifiChannelWhenJoined(ssid, 10);
	}

	/**
	 * Waits (1 s steps, at most tries) until the phone is on the hotspot, then connects to its
	 * gateway. With teamachine.wifihost set it connects there at once.
	 */
	private void openWifiChannelWhenJoined(final String ssid, final int tries) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String host = System.getProperty("teamachine.wifihost");
		WifiInfo info = wifiManager.getConnectionInfo();
		// Keeps waiting while the current SSID differs from the quoted ssid; once tries reaches 0
		// it goes on regardless and uses whatever gateway is current.
		if (host == null && tries > 0
				&& (info == null || !("\"" + ssid + "\"").equals(info.getSSID()))) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openWifiChannelWhenJoined(ssid, tries - 1);
				}
			}, 1000);
			return;
		}
		if (host == null) {
			// DhcpInfo.gateway is an int IPv4 address; formatIpAddress turns it into dotted form.
			host = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
		}
		// Any earlier setup connection is closed and its buffer and mode reset before the new
		// handler is created.
		stopWifi();
		wifiData.setLength(0);
		isJoining = false;
		wifiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (this != wifiHandler) {
					return;
				}
				switch (msg.what) {
				case 8:// 已连接，扫描WiFi
					sendWifi("AT+CWLAP\r\n");
					break;
				case 5:// 收到数据
					wifiData.append(msg.obj.toString());
					String last = lastLine(wifiData.toString());
					// A reply is complete only when its last non-empty line is OK, FAIL or ERROR
					// and it ends in CR LF: "x\r\nOK\r\n" is handled, while "x\r\n" or "OK"
					// without CR LF waits for more.
					if (last == null || !(last.equals("OK") || last.equals("FAIL") || last.equals("ERROR"))) {
						break;// 回复还没有结束
					}
					// In scan mode the whole buffered reply, status line included, is broadcast
					// whether it ended in OK, FAIL or ERROR.
					if (!isJoining) {
						Intent intent = new Intent(SCAN_WIFI_RESULT);
						intent.putExtra("scanWifiData", wifiData.toString());
						sendBroadcast(intent);
					} else if (last.equals("OK")) {
						// A successful join closes the setup channel; a failed one leaves it open
						// for another attempt.
						stopWifi();
						closeLoading("设备WiFi设置成功");
					} else {
						closeLoading("设备WiFi设置失败");
					}
					// The buffer is cleared so the next reply starts fresh.
					wifiData.setLength(0);
					break;
				case 6:// 超时
				case 18:// 连接异常
					stopWifi();
					closeLoading("连接设备失败");
					break;
				}
			}
		};
		int port = Integer.getInteger("teamachine.wifiport", 8601);
		wifiThread = new ConnectionClientThread(wifiHandler, host, port);
		new Thread(wifiThread).start();
	}

	/**
	 * Hands the machine the home Wi-Fi: the argument is "ssid","password" plus CR LF, sent as
	 * AT+CWJAP=...; CLOSE_LOADING tells the result.
	 */
	public void enableDeviceWifiConnect(String ssidAndPassword) {
		// The thread's isConnect flag must also be true; a ready revHandler alone is not enough.
		if (wifiThread == null || wifiThread.revHandler == null || !wifiThread.isConnect) {
			closeLoading("设备未连接");
			return;
		}
		// Switches reply handling to join mode; only openWifiChannelWhenJoined sets it back to
		// scan mode.
		isJoining = true;
		wifiData.setLength(0);
		showLoading("正在设置设备WiFi，请稍候···");
		sendWifi("AT+CWJAP=" + ssidAndPassword);
	}

	private void sendWifi(String command) {
		if (wifiThread == null || wifiThread.revHandler == null) {
			return;
		}
		Message msg = new Message();
		msg.what = 7;
		msg.obj = command;
		wifiThread.revHandler.sendMessage(msg);
	}

	private void stopWifi() {
		if (wifiThread != null && wifiThread.revHandler != null) {
			wifiThread.revHandler.getLooper().quit();
			wifiThread.stop();
		}
		wifiThread = null;
		wifiHandler = null;
	}

	/**
	 * The last line of a reply that ends in CR LF, else null.
	 */
	private static String lastLine(String data) {
		// Requiring a trailing CR LF avoids reading a half-received last line; an all-whitespace
		// buffer gives null.
		if (!data.endsWith("\r\n") || data.trim().length() == 0) {
			return null;
		}
		String[] lines = data.trim().split("\r\n");
		// "x\r\n\r\nOK\r\n" trims to "x\r\n\r\nOK", splits into "x", "" and "OK", and returns
		// "OK".
		return lines[lines.length - 1].trim();
	}

	private void showLoading(String message) {
		Intent intent = new Intent(SHOW_LOADING);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	private void closeLoading(String message) {
		Intent intent = new Intent(CLOSE_LOADING);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}
}
