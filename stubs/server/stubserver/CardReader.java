// Stand-in for the CV-300E ID-card and fingerprint reader (a device) that the console program
// com.pelritra.util.http.SocketClient drives: a small TCP server on the loopback address that
// takes the console's commands (raw text, no terminator) and answers each in GB2312 text. On
// cmd:exit it answers and closes the connection. Run on its own with
// `java -cp target/test-classes stubserver.CardReader` (port: system property socketclient.port,
// default 2014, the console's port).
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardReader {

	/** The commands received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final ServerSocket server;

	/** Listens on the loopback address; port 0 takes a free one. */
	public CardReader(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Serves each console that connects on its own thread. */
	public void start() {
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public void close() throws IOException {
		server.close();
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				// no terminator: commands sent close together may come in one read
				for (String cmd : new String(buf, 0, n, "GB2312").split("(?=cmd:)")) {
					received.add(cmd);
					out.write(answer(cmd).getBytes("GB2312"));
					out.flush();
					if (cmd.equals("cmd:exit")) {
						s.close();
						return;
					}
				}
			}
			s.close();
		} catch (IOException e) {
			// the console went away
		}
	}

	static String answer(String cmd) {
		switch (cmd) {
		case "cmd:init":
			return "CV-300E 设备初始化成功";
		case "cmd:readid":
			return "读取身份证成功 姓名：样例 性别：男 民族：汉 出生：19900101 住址：浙江省杭州市西湖区 公民身份号码：330106199001010000";
		case "cmd:checkfinger":
			return "采集左手食指指纹成功";
		case "cmd:stopreadid":
			return "已停止读取身份证";
		case "cmd:exit":
			return "CV-300E 设备已关闭";
		default:
			return "未知指令：" + cmd;
		}
	}

	public static void main(String[] args) throws Exception {
		CardReader reader = new CardReader(Integer.getInteger("socketclient.port", 2014));
		reader.start();
		System.out.println("CV-300E reader stand-in on 127.0.0.1:" + reader.port());
		Thread.currentThread().join();
	}
}
