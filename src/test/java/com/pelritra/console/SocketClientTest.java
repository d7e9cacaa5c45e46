/*
 * Runs SocketClient against a CardReader listening on loopback. The first test pipes scripted menu
 * keys into main and checks what is printed and which commands the reader received. The other two
 * tests construct clients directly: one against a closed port, and one against a socket that
 * accepts and stays silent, to check how the client's reader thread ends. Host and port reach the
 * console through system properties set before any test runs.
 */
package com.pelritra.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelritra.util.http.SocketClient;

import stubserver.CardReader;

/** The card-reader console (K1): the menu typed on standard input against the reader stand-in. */
public class SocketClientTest {

	private static CardReader reader;

	/** The console reads the reader's address once, as its class loads: before any test uses it. */
	@BeforeClass
	public static void startReader() throws Exception {
		// Port 0 lets the system choose a free port, and reader.port() reports the one chosen.
		reader = new CardReader(0);
		reader.start();
		System.setProperty("socketclient.host", "127.0.0.1");
		System.setProperty("socketclient.port", reader.port() + "");
	}

	@AfterClass
	public static void closeReader() throws Exception {
		reader.close();
	}

	@Test
	public void menuDrivesTheReaderAndEnds() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		InputStream stdin = System.in;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// the choices come piped in at once, as from a script
		System.setIn(new ByteArrayInputStream("a\nb\nx\nc\nd\ne\n".getBytes(StandardCharsets.UTF_8)));
		try {
			SocketClient.main(new String[0]);
			// Polls up to 200 times at 50 ms, about ten seconds, for the device-closed reply.
			// Output is compared only after it has stopped growing.
			for (int i = 0; i < 200 && !printed.toString("UTF-8").contains("CV-300E 设备已关闭"); i++) {
				Thread.sleep(50);
			}
			// after the device has closed, the console's reader prints no more
			Thread.sleep(200);
			int length = printed.size();
			Thread.sleep(200);
			// The printed size must not change across a further 200 ms once the device has closed.
			assertEquals(length, printed.size());
		} finally {
			System.setOut(stdout);
			System.setIn(stdin);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("site:127.0.0.1"));
		for (String reply : new String[] { "CV-300E 设备初始化成功", "姓名：样例", "采集左手食指指纹成功",
				"已停止读取身份证", "CV-300E 设备已关闭" }) {
			assertTrue(reply + " in\n" + text, text.contains(reply));
		}
		assertTrue(text.contains("输入格式不正确"));
		// the wrong key sends nothing
		assertEquals(Arrays.asList("cmd:init", "cmd:readid", "cmd:checkfinger", "cmd:stopreadid", "cmd:exit"),
				reader.received);
	}

	@Test
	public void noReaderNoClient() throws Exception {
		// Binding a server socket and closing it yields a loopback port with nothing listening, so
		// the constructor must throw.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		try {
			new SocketClient("127.0.0.1", gone.getLocalPort());
			fail("a client without a connection");
		} catch (Exception expected) {
		}
	}

	@Test
	public void readerThreadEndsWithTheConsole() throws Exception {
		// a device that keeps the connection open
		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Threads alive before the client exists. The set difference below isolates the single
			// thread the constructor starts.
			Set<Thread> before = readers();
			SocketClient client = new SocketClient("127.0.0.1", device.getLocalPort());
			// Accepting after construction completes the connection the client opened.
			Socket line = device.accept();
			Set<Thread> started = readers();
			started.removeAll(before);
			assertEquals(1, started.size());
			Thread thread = started.iterator().next();
			// it does not keep the process alive once the menu has ended
			assertTrue(thread.isDaemon());
			client.closeSocket();
			// Waits at most two seconds for the thread to end after the client's socket is closed.
			thread.join(2000);
			assertFalse("the reader still runs after the socket closed", thread.isAlive());
			line.close();
		}
	}

	private static Set<Thread> readers() {
		Set<Thread> readers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts as reader threads only live threads whose class is nested in SocketClient,
			// found by the "$" that follows the outer class name.
			if (t.isAlive() && t.getClass().getName().startsWith(SocketClient.class.getName() + "$")) {
				readers.add(t);
			}
		}
		return readers;
	}
}
