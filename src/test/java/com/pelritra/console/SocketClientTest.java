package com.pelritra.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import com.pelritra.util.http.SocketClient;

import stubserver.CardReader;

/** The card-reader console (K1): the menu typed on standard input against the reader stand-in. */
public class SocketClientTest {

	@Test
	public void menuDrivesTheReaderAndEnds() throws Exception {
		CardReader reader = new CardReader(0);
		reader.start();
		System.setProperty("socketclient.host", "127.0.0.1");
		System.setProperty("socketclient.port", reader.port() + "");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		InputStream stdin = System.in;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		System.setIn(new Typed("a", "b", "x", "c", "d", "e"));
		try {
			SocketClient.main(new String[0]);
			for (int i = 0; i < 200 && !printed.toString("UTF-8").contains("CV-300E 设备已关闭"); i++) {
				Thread.sleep(50);
			}
			// after the device has closed, the console's reader prints no more
			Thread.sleep(200);
			int length = printed.size();
			Thread.sleep(200);
			assertEquals(length, printed.size());
		} finally {
			System.setOut(stdout);
			System.setIn(stdin);
			reader.close();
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

	/** A user typing: one line at a time, each read only when asked for. */
	static class Typed extends InputStream {
		private final String[] lines;
		private int next;

		Typed(String... lines) {
			this.lines = lines;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (next == lines.length) {
				fail("the console asked for more input");
			}
			byte[] line = (lines[next++] + "\n").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(line, 0, b, off, line.length);
			return line.length;
		}

		@Override
		public int read() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int available() {
			return 0;
		}
	}
}
