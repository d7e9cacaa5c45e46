/*
 * Console client for a device reached over one TCP socket. The constructor connects and starts a
 * daemon thread that prints each chunk the device sends, decoded as GB2312. main then runs a menu
 * loop that reads one letter per choice, maps it to a "cmd:" string and writes it on the same
 * socket. Choosing 'e' sends the exit command and clears the static flag, which ends the loop and
 * lets main return. The socket, the menu flag and the last command are static, so each instance
 * works on them.
 */
package com.pelritra.util.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Scanner;

public class SocketClient {
	/**
	 * Host and port can be overridden with system properties, for example
	 * -Dsocketclient.port=3000; otherwise the defaults given here are used.
	 */
	public static final String HOST = System.getProperty("socketclient.host", "192.168.9.20");/*----服务器地址------*/
	public static final int PORT = Integer.getInteger("socketclient.port", 2014); // 端口号0---65535
	// 初始化指令
	public static final String INIT = "cmd:init";
	// 读二代身份证信息
	public static final String READ_ID = "cmd:readid";
	// 读指纹信息
	public static final String CHECK_FINGER = "cmd:checkfinger";
	// 关闭系统退出指令
	public static final String EXIT = "cmd:exit";
	/**
	 * Static, so a second instance would replace the socket that sendMsg, closeSocket and the
	 * reader thread of every instance use.
	 */
	static Socket client; /* 客户端Socket对象 */
	static Socket getsocket;
	static ServerSocket ss; /* 服务器Socket对象 */
	/**
	 * Written by the reader thread with the latest decoded chunk.
	 */
	private String str = null;
	InputStream inStream = null;
	String content;
	BufferedReader in;
	PrintWriter out;
	// One scanner for all choices: it reads ahead, so a new one per choice would lose what an
	// earlier one had already taken (piped or pasted input).
	private final Scanner input = new Scanner(System.in);
	private static boolean set_menu_flag = true;
	private static String sendMessage = "";

	/*******************************************************************/
	/*
	 * 构造函数 */
	/*******************************************************************/
	public SocketClient(String site, int port) throws IOException {
		try {
			client = new Socket(site, port);
			in = new BufferedReader(new InputStreamReader(
					client.getInputStream()));
			System.out.println("Client is created! " + "site:" + site + " "
					+ "port:" + port);
			// The reader thread is started only after the socket is connected, so it never sees a
			// null client.
			getResponse();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// A device that cannot be reached fails the constructor, so no menu is shown
			// without a connection.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*******************************************************************/
	/*
	 * 向服务端发送数据 */
	/*******************************************************************/
	public void sendMsg(String msg) {
		try {
			// print adds no line ending, so each command goes out as its bare text; flush is
			// needed because PrintWriter buffers.
			out = new PrintWriter(client.getOutputStream()); /* 向服务端发送数据 */
			out.print(msg);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************/
	/*
	 * 获取服务端返回数据 */
	/*******************************************************************/
	public void getResponse() throws IOException {
		Thread responseThread = new Thread() {
			@Override
			public void run() {
				// The loop ends when the device closes the connection or a read fails (the socket
				// was closed or reset).
				while (true) { /* 客户端接受服务端发送过来的数据 */
					try {
						inStream = client.getInputStream();
						// A fresh buffer per read means the bytes past the count read are zeros,
						// which decode to NUL characters and are dropped by trim; for example a
						// 10-byte read prints 10 bytes' worth of text.
						byte[] buf = new byte[1024];
						if (inStream.read(buf) < 0) {
							break;
						}
						// A message longer than 1024 bytes, or split across reads, is printed in
						// several pieces.
						str = new String(buf, "GB2312").trim();
						System.out.println("信息：" + str);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};
		// A daemon, so the console ends with its menu even if the device keeps the connection.
		responseThread.setDaemon(true);
		responseThread.start();
	}

	/*******************************************************************/
	/*
	 * 展示菜单界面 */
	/*******************************************************************/
	private void set_device_menu() {
		// Repeats until 'e' clears set_menu_flag; invalid letters leave it set and show the menu
		// again.
		while (set_menu_flag) {
			System.out
					.println("******** 欢迎使用 CV-300E 设备操作应用程序  *************************");
			System.out
					.println("********     CV-300E 设备 操作清单           操作状态    ***********");
			System.out
					.println("*******************************************************************");
			System.out.println("********   input a. 系统初始化 CV-300E 设备       ");
			System.out.println("********   input b. 采集读取二代身份证相关信息    ");
			System.out.println("********   input c. 采集读取左手食指指纹相关信息  ");
			System.out.println("********   input d. 停止读取二代身份证相关信息   ");
			System.out.println("********   input e. 关闭系统 CV-300E 设备及退出   ");
			System.out
					.println("*********************************************************************\n");

			System.out.println("请输入a b c d e选项:");
			// Only the first character of the next whitespace-delimited token counts, so typing
			// "abc" selects 'a'; if input ends, Scanner.next throws NoSuchElementException.
			char getinput_num = getChar().charAt(0); /* 获取用户输入的选项 */
			System.out.println("Your Choose: " + getinput_num);
			do_function(getinput_num);
		}

	}

	/*******************************************************************/
	/*
	 * 获取用户输入的选项 */
	/*******************************************************************/
	private String getChar() {
		String str = input.next();
		return str;
	}

	/*******************************************************************/
	/*
	 * 根据用户输入数据，向服务端发送数据 */
	/*******************************************************************/
	private void do_function(char getinput_num) {

		// The default branch returns before sending, so an unknown letter sends nothing.
		switch (getinput_num) {
		case 'a':
			System.out.println("\n choose: a. Init CV-300E device");
			sendMessage = INIT;
			break;
		case 'b':
			System.out.println("choose: b. Read ID_card Info");
			sendMessage = READ_ID;
			break;
		case 'c':
			System.out.println("choose: c. Read Fingerprint Info");
			sendMessage = CHECK_FINGER;
			break;
		case 'd':
			System.out.println("choose: d. Stop Read ID_card Info");
			sendMessage = "cmd:stopreadid";
			break;
		case 'e':
			System.out.println("choose: e. Close CV-300E device");
			sendMessage = EXIT;
			// The exit command is still sent below, after which the menu loop ends on its next
			// check.
			set_menu_flag = false;
			break;
		default:
			System.out.println("输入格式不正确，请重新输入正确选项：a b c d e");
			return;
		}
		sendMsg(sendMessage);
		System.out.println("sent data：" + sendMessage);
	}

	/*******************************************************************/
	/*
	 * 关闭套接字 */
	/*******************************************************************/
	public void closeSocket() {
		try {
			// Closing makes the reader thread's pending read fail, which ends its loop.
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************/
	/*
	 * 主函数开始 */
	/*******************************************************************/
	public static void main(String[] args) throws Exception {
		// Returning from main ends the program, since the only other thread is the daemon reader.
		SocketClient client = new SocketClient(HOST, PORT);
		client.set_device_menu();
	}

}
