/*
 * Drives the tea machine control panel end to end: each test opens it from the main screen's
 * personal centre, binds it to a real SocketHolderService, and talks to a TeaMachine whose public
 * fields the tests both preset and inspect. setUp resets that machine and registers the service's
 * binder before any activity binds, so openPanel must run after it. The panel's progress is read
 * back from its state text, toasts and bar views, and the main looper is advanced by hand where
 * the panel polls on a timer. One test drives ConnectionClientThread directly against a local
 * server socket.
 */
package com.pelritra.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelritra.AppHost;
import com.pelritra.activity.ControlActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.MipcaActivityCapture;
import com.pelritra.service.SocketHolderService;
import com.pelritra.tea.R;
import com.pelritra.util.ConnectionClientThread;

import stubserver.TeaMachine;

/** The tea machine's control panel, from the personal centre, with the machine stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class TeaMachineTest {

	/**
	 * Tests preset its fields to choose a starting state and read them afterwards to see what the
	 * panel sent.
	 */
	private TeaMachine machine;
	/**
	 * Kept so tearDown destroys the same service whose binder setUp registered for bindService.
	 */
	private ServiceController<SocketHolderService> service;
	/**
	 * Set by openPanel; state() and matchButton() read their views from it.
	 */
	private ControlActivity panel;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		machine = TeaMachine.start();
		// Written under the machine's own lock, as the other tests also do, so each test starts
		// powered off, idle, empty and at 25 degrees.
		synchronized (machine) {
			machine.power = 0;
			machine.mode = 0;
			machine.heat = 0;
			machine.water = 0;
			machine.temperature = 25;
		}
		// The host's part: Robolectric hands a bound service's binder only when told which.
		service = Robolectric.buildService(SocketHolderService.class).create();
		// When the panel binds to SocketHolderService it receives this instance's binder; this
		// must be registered before openPanel builds the panel.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SocketHolderService.class),
				service.get().onBind(null));
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** The panel as the personal centre's "intelligent" entry opens it. */
	private void openPanel() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_percentalcenter).performClick();
		// The entry view only exists once the personal centre tab has shown its content, so the
		// click waits for it.
		AppHost.waitFor("personal centre", () -> main.findViewById(R.id.intelligententance) != null);
		main.findViewById(R.id.intelligententance).performClick();
		// Clicking only records the started intent; ControlActivity is then built by hand from
		// that intent, extras included.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), intent.getComponent().getClassName());
		panel = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
		// The panel shows this toast once binding is done and no device is connected, so the wait
		// marks the binding as finished.
		AppHost.waitFor("bound", () -> "设备未连接".equals(ShadowToast.getTextOfLatestToast()));
	}

	private String state() {
		// Most waits compare this line to whole messages, so any change in wording breaks them.
		return ((TextView) panel.findViewById(R.id.devicestatetext)).getText().toString();
	}

	private Button matchButton() {
		return (Button) panel.findViewById(R.id.matchbutton);
	}

	private void connect() throws Exception {
		matchButton().performClick();
		AppHost.waitFor("logged in", () -> state().equals("已链接，请选择操作！"));
	}

	@Test
	public void connectSeeStateDisconnect() throws Exception {
		openPanel();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.scanlayout).getVisibility());
		connect();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.statelayout).getVisibility());
		assertEquals("断开", matchButton().getText().toString());
		// With machine.power reset to 0, the reported state leaves the power-off radio checked.
		assertTrue(((RadioButton) panel.findViewById(R.id.radio_poweroff)).isChecked());

		// The same button, now labelled 断开, logs out; its label reverts and the scan layout
		// returns.
		matchButton().performClick();
		AppHost.waitFor("logged out", () -> matchButton().getText().toString().equals("连接"));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.scanlayout).getVisibility());
		// the report shown on the radios was not sent back to the machine as a command
		assertEquals(0, machine.power);
	}

	@Test
	public void scanQrAndHandTheMachineHomeWifi() throws Exception {
		openPanel();
		panel.findViewById(R.id.scanicon).performClick();
		// The scan is started for a result, so its intent is kept to hand the result back below.
		IntentForResult scan = shadowOf(panel).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent)
				.setup().get();
		// the camera sees the machine's QR code
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code holds the hotspot name and password as JSON, encoded as a square as tall as the
		// preview.
		BitMatrix qr = new QRCodeWriter().encode("{\"SSID\":\"" + TeaMachine.HOTSPOT + "\",\"password\":\""
				+ TeaMachine.HOTSPOT_PASSWORD + "\"}", BarcodeFormat.QR_CODE, size.height, size.height);
		// Sized as an NV21 preview frame: a full luma plane plus half as many chroma bytes, e.g.
		// 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only luma is filled: dark modules become 0, everything else 255, and columns
				// past the code's width stay white, so the code sits at the left edge.
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// the phone's Wi-Fi joins the hotspot, whose gateway is the machine
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID(TeaMachine.HOTSPOT);
		WifiManager wifi = (WifiManager) panel.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(joined);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the lowest byte, so this value reads 7f, 00, 00, 01
		// from low to high.
		dhcp.gateway = 0x0100007f;// 127.0.0.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Delivers the capture activity's result intent to the panel as if the scan had returned;
		// the Wi-Fi info above is already in place.
		shadowOf(panel).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("name:" + TeaMachine.HOTSPOT + " password:" + TeaMachine.HOTSPOT_PASSWORD,
				ShadowToast.getTextOfLatestToast());

		// Only a dialog holding the network list ends the wait.
		AppHost.waitFor("networks the machine sees", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.wifilist) != null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.wifilist);
		assertEquals(TeaMachine.NETWORKS.length, list.getAdapter().getCount());
		// Rows show the name in quotes, yet the machine receives it without them.
		assertEquals("\"HomeNet\"", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		list.performItemClick(null, 0, 0);

		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.wifipwdedit)).setText("home-secret");
		pwd.findViewById(R.id.dialogpositive).performClick();
		AppHost.waitFor("machine joined", () -> "设备WiFi设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("HomeNet", machine.homeSsid);
		assertEquals("home-secret", machine.homePassword);
	}

	/** Waits as the panel's own polls come due (every 2 s of the app's clock). */
	private void waitPolling(String text) throws Exception {
		// Each check advances the app's clock by 2 seconds so the panel's timed polls run; without
		// this the state line would never change.
		AppHost.waitFor(text, () -> {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			return state().equals(text);
		});
	}

	private static String barText(int id, Activity a) {
		// Reads the private field named text from the bar view, which is what the bar displays.
		return ReflectionHelpers.getField(a.findViewById(id), "text");
	}

	@Test
	public void powerModeHeatAndWater() throws Exception {
		// These settings make heating and filling finish sooner.
		machine.heatRate = 20;
		machine.fillSeconds = 1;
		openPanel();
		connect();
		panel.findViewById(R.id.radio_poweron).performClick();
		AppHost.waitFor("power on", () -> state().equals("电源已打开，请选择操作！"));
		assertEquals(1, machine.power);
		panel.findViewById(R.id.radio_modeltea2).performClick();
		AppHost.waitFor("tieguanyin", () -> machine.mode == 1);

		panel.findViewById(R.id.radio_temp0).performClick();// 50℃
		AppHost.waitFor("heating", () -> state().equals("乌龙茶模式90℃,当前温度"));
		matchButton().performClick();// 断开: refused while a task runs
		AppHost.waitFor("logout refused", () -> "退出失败，还有未完成的任务".equals(ShadowToast.getTextOfLatestToast()));
		waitPolling("铁观音模式90℃,保温中");
		assertEquals(2, machine.heat);
		// The bar's text begins with the temperature, whose first two digits must reach the chosen
		// 50.
		assertTrue(Integer.parseInt(barText(R.id.temperturebar, panel).substring(0, 2)) >= 50);

		panel.findViewById(R.id.water1).performClick();// 快速
		AppHost.waitFor("adding water", () -> state().equals("加水中，当前水升"));
		// One second lets the water bar update before it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0.04", barText(R.id.waterbar, panel));
		waitPolling("铁观音模式90℃,保温中");
		assertEquals(0, machine.water);

		// slow: the app keeps the machine filling until its 50 s are up, then stops
		panel.findViewById(R.id.water2).performClick();
		AppHost.waitFor("adding slowly", () -> state().equals("加水中，当前水升"));
		waitPolling("铁观音模式90℃,保温中");
		assertEquals("0.5", barText(R.id.waterbar, panel));
		// The app must stop the machine itself, so the machine's water field is polled until it
		// returns to 0.
		AppHost.waitFor("the machine stopped filling", () -> machine.water == 0);
	}

	@Test
	public void brewingCountsTheSeconds() throws Exception {
		synchronized (machine) {
			// Powered 2 before the panel opens, so the first state after connecting is a
			// countdown.
			machine.power = 2;
		}
		openPanel();
		matchButton().performClick();
		AppHost.waitFor("brewing", () -> state().equals("绿茶模式倒计时"));
		// The countdown follows the looper's clock: five seconds of it must leave the bar at 6秒.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("6秒", barText(R.id.temperturebar, panel));
	}

	@Test
	public void wifiChannelToldWhenTheMachineHangsUp() throws Exception {
		// A loopback server on a free port takes the machine's side, so the test alone decides
		// when the far end hangs up.
		try (ServerSocket hotspot = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List<Integer> heard = new ArrayList<Integer>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Records each message's what code as it reaches the main looper.
					heard.add(msg.what);
				}
			};
			ConnectionClientThread channel = new ConnectionClientThread(handler, "127.0.0.1",
					hotspot.getLocalPort());
			new Thread(channel).start();
			Socket machineSide = hotspot.accept();
			// Message 8 arrives once connected; only then is the server side closed.
			AppHost.waitFor("connected", () -> heard.contains(8));
			machineSide.close();
			// The hang-up must bring message 18 and clear isConnect.
			AppHost.waitFor("told of the hang-up", () -> heard.contains(18));
			assertFalse(channel.isConnect);
			// Quits the looper revHandler runs on, so that loop does not outlive the test.
			channel.revHandler.getLooper().quit();
		}
	}

	@Test
	public void keepWarmAfterAFillShowsTheTemperatureRing() throws Exception {
		// Power 1, heat 2 and 91 degrees make the panel report keep-warm as soon as it connects.
		synchronized (machine) {
			machine.power = 1;
			machine.heat = 2;
			machine.temperature = 91;
		}
		machine.fillSeconds = 1;
		openPanel();
		matchButton().performClick();
		AppHost.waitFor("keeping warm", () -> state().equals("绿茶模式90℃,保温中"));
		// the reported mode shown on the radios is not sent back to the machine as a command
		assertTrue(((RadioButton) panel.findViewById(R.id.radio_modeltea)).isChecked());
		// For about half a second the looper is drained and the mode checked; it must stay 0.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			assertEquals(0, machine.mode);
		}
		panel.findViewById(R.id.water1).performClick();
		AppHost.waitFor("adding water", () -> state().equals("加水中，当前水升"));
		// After the fill, the temperature ring must be shown again and the water progress hidden.
		waitPolling("绿茶模式90℃,保温中");
		assertEquals(View.VISIBLE, panel.findViewById(R.id.temperturebar).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.waterprogresslayout).getVisibility());
	}
}
