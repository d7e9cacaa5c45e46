/*
 * Maintains a control connection to the given host and port using three threads. A reader thread
 * posts received text to handler as what=11, revHandler on this thread's Looper writes what=15
 * payloads, and a heartbeat thread writes HEART_BEAT_PACK every 10 seconds. The run() thread
 * connects, starts the reader, installs revHandler, starts the heartbeat, sends what=13 and then
 * blocks in Looper.loop(). Failures reach handler as what=12 for a connect timeout or what=14 for
 * any other socket error. stop() closes the socket, which ends the reader and, at its next write,
 * the heartbeat.
 */
package com.pelritra.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ControlClientThread implements Runnable {

	private static final String TAG = "ControlClient";
	private Socket s;

	BufferedReader br = null;
	OutputStream os = null;
	InputStream in = null;

	private DataOutputStream dout = null;

	public Handler revHandler;
	Handler handler;

	private String gateway;
	private int port;

	/**
	 * Commands are pipe-separated fields ended by CRLF; this one is resent every 10 seconds to
	 * keep the connection alive.
	 */
	private static final String HEART_BEAT_PACK = "1|2\r\n";
	public static final String DEVICE_LOGIN_HEADER = "1|30|";
	public static final String DEVICE_LOGIN = "1|30|demo|dev001|secret|1\r\n";
	public static final String DEVICE_POWERON = "1|38\r\n";
	public static final String DEVICE_LOGOUT = "1|34\r\n";
	public static final String DEVICE_STATE = "1|37\r\n";
	public static final String DEVICE_TEATYPE_EXCHANGE = "1|40\r\n";
	public static final String DEVICE_AUTO_HEAT_ON = "1|39\r\n";//定时加温
	public static final String DEVICE_AUTO_WATER_ON = "1|41\r\n";//定时注水

	public ControlClientThread(Handler handler,String gateWay,int port) {
		this.handler=handler;
		this.gateway=gateWay;
		this.port=port;
	}

	public void stop() {
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reader thread reuses this buffer for every read, so each what=11 message holds at most
	 * 1024 bytes.
	 */
	byte[] inbuffer = new byte[1024];

	@Override
	public void run() {

		s = new Socket();
		try {
			s.connect(new InetSocketAddress(gateway,port),5000);
			in = s.getInputStream();
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			os = s.getOutputStream();

			dout = new DataOutputStream(os);

			Log.i("clientthread", "thread start");

			new Thread() {
				public void run() {

					int length = 0;
					try {
						// When the peer closes the stream, read returns -1 and the loop ends
						// without posting any message; only an IOException yields what=14.
						while ((length = in.read(inbuffer)) >= 0) {

							Message msg = new Message();
							msg.what = 11;
							msg.obj = SocketDateUtil.byte2String(inbuffer,length);
							handler.sendMessage(msg);
						}

					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what=14;
						msg.obj="socket Exception";
						handler.sendMessage(msg);
					}
				}
			}.start();

			Looper.prepare();
			// Assigned before what=13 is sent, so senders should post to revHandler only after
			// that message arrives.
			revHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 15) {

						Log.i("revhandler", "msgobj:" + msg.obj);
						try {
							dout.write(SocketDateUtil.string2Byte(msg.obj.toString()));
							dout.flush();
						} catch (Exception e) {
							e.printStackTrace();
							Message ma = new Message();
							ma.what=14;
							ma.obj="socket Exception";
							handler.sendMessage(ma);
						}
					}
				}
			};
			Log.i("clientcontrolthread", "start control connected");
			
			while(!s.isConnected()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=14;
					msg.obj="socket Exception";
					handler.sendMessage(msg);
				}
			}
			
			// Sends the first heartbeat immediately, then one every 10000 ms; a failed write or an
			// interrupt posts what=14 and stops the heartbeat for good.
			new Thread(){
				public void run() {
					try {
						while(true){
							dout.write(SocketDateUtil.string2Byte(HEART_BEAT_PACK));
							dout.flush();
							sleep(10000);
						}
						
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what=14;
						msg.obj="socket Exception";
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what=14;
						msg.obj="socket Exception";
						handler.sendMessage(msg);
					}
				}
			}.start();
			
			if(s.isConnected()){
				Log.i("clientthread", "connected:"+s.getLocalPort());
				handler.sendEmptyMessage(13);
			}
			else{
				Log.i("clientthread", "connected");
			}
			Looper.loop();

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 12;
			msg.obj = "socket TimeOut";
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what=14;
			msg.obj="socket Exception";
			handler.sendMessage(msg);
		}
	}

}
