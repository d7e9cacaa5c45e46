// Stand-in for the tea machine, a device: a plain peer on the loopback address that speaks the
// two channels the app's socket threads speak, keeps its state and answers each command.
// Control channel (ControlClientThread; port teamachine.port, default 8600): ASCII lines of
// |-separated fields ending in CR LF. 1|2 heartbeat (no answer); 1|30|<account>|<device>|<secret>|1
// log in, answered 1|30|1 (or 1|30|0 for another device or secret); once logged in: 1|37 state,
// 1|38 power on/off, 1|39 auto heat (none -> heating -> keeping warm -> heating), 1|40 green tea /
// tieguanyin, 1|41 auto water (a fill of fillSeconds; again stops it), each answered with the
// state frame 1|37|power|mode|heat|water|temperature (two digits); 1|34 log out, answered 1|34|1,
// or 1|34|0 while heating or adding water. Heating climbs heatRate degrees a second and at 99
// the water boils and is kept warm.
// Wi-Fi setup channel (ConnectionClientThread, on the machine's own hotspot; port
// teamachine.wifiport, default 8601), ESP8266 AT commands: AT+CWLAP lists the networks it sees
// (+CWLAP:(ecn,"ssid",rssi,"mac",channel) lines, then OK); AT+CWJAP="ssid","password" joins one
// it sees (OK, else FAIL); anything else is ERROR. Its hotspot and password are its QR code's.
// Run on its own with
// `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.TeaMachine`.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TeaMachine {

	public static final int PORT = Integer.getInteger("teamachine.port", 8600);
	public static final int WIFI_PORT = Integer.getInteger("teamachine.wifiport", 8601);
	/** What ControlClientThread logs in with: its account, this machine's id and secret. */
	static final String DEVICE_ID = "dev001", SECRET = "secret";
	/** Its own hotspot, as its QR code tells it: {"SSID":...,"password":...}. */
	public static final String HOTSPOT = "TeaMachine-0001", HOTSPOT_PASSWORD = "12345678";
	/** The networks it sees around it. */
	public static final String[] NETWORKS = { "HomeNet", "Office-5F" };

	private static TeaMachine running;

	/** 0 off, 1 on (2, brewing, it never reaches by itself). */
	public int power;
	/** 0 green tea, 1 tieguanyin. */
	public int mode;
	/** 0 none, 1 heating, 2 keeping warm. */
	public int heat;
	/** 0 idle, 1 adding water. */
	public int water;
	public double temperature = 25;
	/** Degrees a second while heating; seconds a fill of water takes. */
	public double heatRate = 1;
	public double fillSeconds = 25;
	/** The home network the app handed it (AT+CWJAP), null until then. */
	public String homeSsid, homePassword;

	private long lastUpdate = System.currentTimeMillis();
	private long fillEnds;

	/** Starts the shared machine once; its state stays between calls. */
	public static synchronized TeaMachine start() throws IOException {
		if (running == null) {
			TeaMachine m = new TeaMachine();
			m.listen(PORT, false);
			m.listen(WIFI_PORT, true);
			running = m;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("tea machine stand-in on 127.0.0.1:" + PORT + " (control) and " + WIFI_PORT
				+ " (Wi-Fi setup)");
		Thread.currentThread().join();// its threads serve until the process is stopped
	}

	private void listen(int port, final boolean wifi) throws IOException {
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					final Socket s = server.accept();
					Thread t = new Thread(() -> serve(s, wifi));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket s, boolean wifi) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			boolean loggedIn = false;
			String line;
			while ((line = in.readLine()) != null) {
				String reply;
				if (wifi) {
					reply = wifi(line.trim());
				} else if (line.startsWith("1|30|")) {
					String[] f = line.split("\\|");
					loggedIn = f.length == 6 && f[3].equals(DEVICE_ID) && f[4].equals(SECRET);
					reply = loggedIn ? "1|30|1" : "1|30|0";
				} else if (!loggedIn) {
					reply = null;
				} else {
					reply = command(line.trim());
					if (reply != null && reply.equals("1|34|1")) {
						loggedIn = false;
					}
				}
				if (reply != null) {
					out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the app went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** One control command of a logged-in app: the reply line, or null for none. */
	synchronized String command(String cmd) {
		update();
		switch (cmd) {
		case "1|34":
			return heat == 1 || water == 1 ? "1|34|0" : "1|34|1";
		case "1|38":
			power = power == 0 ? 1 : 0;
			heat = 0;
			water = 0;
			break;
		case "1|39":
			if (power == 1) {
				heat = heat == 1 ? 2 : 1;
			}
			break;
		case "1|40":
			if (power == 1) {
				mode = 1 - mode;
			}
			break;
		case "1|41":
			if (power == 1) {
				water = 1 - water;
				fillEnds = System.currentTimeMillis() + (long) (fillSeconds * 1000);
			}
			break;
		case "1|37":
			break;
		default:
			return null;// the heartbeat and what it does not know
		}
		return "1|37|" + power + "|" + mode + "|" + heat + "|" + water + "|"
				+ String.format("%02d", (int) temperature);
	}

	/** The water heats, cools and fills as time goes by. */
	private void update() {
		long now = System.currentTimeMillis();
		double seconds = (now - lastUpdate) / 1000.0;
		lastUpdate = now;
		if (heat == 1) {
			temperature = Math.min(99, temperature + heatRate * seconds);
			if (temperature >= 99) {
				heat = 2;
			}
		} else if (heat == 0) {
			temperature = Math.max(25, temperature - 0.1 * seconds);
		}
		if (water == 1 && now >= fillEnds) {
			water = 0;
		}
	}

	/** One AT command on the setup channel: the reply, ending in its result line. */
	synchronized String wifi(String cmd) {
		if (cmd.equals("AT+CWLAP")) {
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < NETWORKS.length; i++) {
				// Every network is listed as encryption 3 (WPA2-PSK), with signal, MAC and channel
				// worked out from its index (-50 and channel 1 for the first, -60 and channel 6
				// for the second), where a real ESP8266 reports what it actually measures.
				list.append("+CWLAP:(3,\"" + NETWORKS[i] + "\"," + (-50 - 10 * i) + ",\"aa:bb:cc:dd:ee:0" + i
						+ "\"," + (1 + 5 * i) + ")\r\n");
			}
			return list + "\r\nOK";
		}
		if (cmd.startsWith("AT+CWJAP=")) {
			String[] f = cmd.substring("AT+CWJAP=".length()).split(",", 2);
			String ssid = f[0].replace("\"", "");
			// The password is kept but never checked, so any password joins a listed network,
			// unlike a real ESP8266, which answers FAIL when the access point refuses the
			// password.
			if (f.length == 2 && java.util.Arrays.asList(NETWORKS).contains(ssid)) {
				homeSsid = ssid;
				homePassword = f[1].replace("\"", "");
				return "\r\nOK";
			}
			return "\r\nFAIL";
		}
		// A bare "AT" also lands here and gets ERROR in this stub, unlike a real ESP8266, which
		// answers that test command with OK.
		return "\r\nERROR";
	}
}
