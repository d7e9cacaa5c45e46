/*
 * Connects one socket to the given host and port, then splits the work across two threads. A
 * spawned reader thread turns incoming bytes into handler messages, while the thread running run()
 * installs revHandler on its own Looper and blocks in Looper.loop() to serve writes. Callers must
 * run this Runnable on a dedicated thread and should wait for what=8 before posting what=7 to
 * revHandler, because revHandler is assigned only shortly before that message. Connect failures
 * surface as what=6 for a timeout and what=18 for other I/O errors, and stop() closes the socket,
 * which ends the reader.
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

/**
 * Owns one TCP connection. A reader thread forwards received bytes to handler as what=5, and
 * what=18 once the connection ends (closed by the peer or failed). This thread then becomes a
 * Looper thread whose revHandler writes what=7 payloads to the socket.
 */
public class ConnectionClientThread implements Runnable{

	BufferedReader br = null;
	OutputStream os = null;
	InputStream in = null;
	private DataOutputStream dout = null;
	
	/**
	 * The reader thread reuses this buffer for each read, so one what=5 message carries at most
	 * 2048 bytes; larger payloads arrive split over several messages.
	 */
	byte[] inbuffer = new byte[2048];

	private Socket s;
	public Handler revHandler;
	Handler handler;

	private String gateway;
	private int port;
	public boolean isConnect=false;
	public boolean isStop = false;
	
	
	public ConnectionClientThread(Handler handler,String gateWay,int port) {
		this.handler=handler;
		this.gateway=gateWay;
		this.port=port;
	}
	

	@Override
	public void run() {

		Log.i("clientthread", "Connection thread start");
		s = new Socket();
		try {
			
			// Waits at most 5000 ms; on expiry the SocketTimeoutException branch below reports
			// what=6.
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
						while ((length = in.read(inbuffer)) >= 0) {

							Message msg = new Message();
							msg.what = 5;
							msg.obj = SocketDateUtil.byte2String(inbuffer, length);

							handler.sendMessage(msg);
						}
						// End of stream: the peer closed the connection.
						isConnect=false;

					} 
					catch (IOException e) {
						e.printStackTrace();
						isConnect=false;
					}
					// Either way the connection is over, and the handler hears it as what=18.
					Message msg = new Message();
					msg.what=18;
					msg.obj="socket Exception";
					handler.sendMessage(msg);
				}
			}.start();

			// Must come before creating revHandler, because a Handler built without an explicit
			// Looper binds to the current thread's Looper and fails if none exists.
			Looper.prepare();
			
			revHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Other message codes are ignored; a failed write only clears isConnect and
					// sends nothing to handler.
					if (msg.what == 7) {

						Log.i("revhandler", "msgobj:" + msg.obj.toString());
						try {
							dout.write(SocketDateUtil.string2Byte(msg.obj.toString()));
							dout.flush();
						}
						catch (Exception e) {
							e.printStackTrace();
							isConnect=false;
						}
					}
				}
			};
			Log.i("clientthread", "start scan connected");
			

			// connect() above either returns connected or throws, so this loop normally exits at
			// once.
			while(!s.isConnected()){
				try {
					Thread.sleep(100);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
					isConnect=false;
				}
			}
			if(s.isConnected()){
				isConnect=true;
				Log.i("clientthread", "connected:"+s.getLocalPort());
				handler.sendEmptyMessage(8);
			}
			else{
				Log.i("clientthread", "connected failed");
			}
			// Blocks this thread for as long as its Looper runs, processing the writes posted to
			// revHandler.
			Looper.loop();

		} 
		
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			Message msg = new Message();
			isConnect=false;
			msg.what = 6;
			msg.obj = "socket TimeOut";
			handler.sendMessage(msg);
		} 
		catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what=18;
			msg.obj="socket Exception";
			handler.sendMessage(msg);
			isConnect=false;
		}
	}
	
	/**
	 * Closing the socket makes the reader's blocked read throw, so the handler then receives
	 * what=18.
	 */
	public void stop(){
		try {
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
