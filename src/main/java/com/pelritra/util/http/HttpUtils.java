/*
 * Static helpers for HTTP calls, each building its request from a URL string and a RequestParams
 * whose string form is key=value pairs joined by &. doget uses Apache HttpClient and returns the
 * body as text, or an empty string on any failure. getInputStreamFromUrl and getBitMap append the
 * params to the URL and read the raw stream, while doPost writes them as the request body and
 * rethrows I/O errors. isConnectivityEnabled only asks the ConnectivityManager whether an active
 * network exists.
 */
package com.pelritra.util.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Used only by doPost, as its connect timeout in milliseconds (10 × 1000 = 10000).
	 */
	private static final int REQUEST_TIME_OUT = 10 * 1000;
	private static String TAG = "HttpUtils";

	private HttpUtils() {
	}

	/**
	 * doget uses this 10000 ms value for both the connect timeout and the socket read timeout.
	 */
	private static final int SO_TIMEOUT = 10 * 1000;

	public static String doget(String url, RequestParams params) {
		return doget(url, params, "UTF-8");
	}
	public static String doget(String url, RequestParams params, String defaultCharset){
		// Stays empty if any exception is thrown, so callers get "" both on failure and on an
		// empty body.
		String respon = "";
		try {
			// RequestParams.toString renders the params as key=value pairs joined by &, which are
			// the query string; URI quotes what a query may not hold as typed (a space, %).
			URI uri = URI.create(url);
			HttpGet getMethod = new HttpGet(new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(),
					params.toString(), null));
			
			Log.i(TAG, getMethod.getURI().toString());
			BasicHttpParams basicHttpParams = new BasicHttpParams();  
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, SO_TIMEOUT);   
			HttpConnectionParams.setSoTimeout(basicHttpParams, SO_TIMEOUT);  
			HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
			HttpResponse response = httpClient.execute(getMethod);
			
			// The charset named in the response's Content-Type wins; defaultCharset is used only
			// when none is given.
			respon = EntityUtils.toString(response.getEntity(), defaultCharset);
			// The status code is only logged, so a body from an error status is returned the same
			// way as a success.
			Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode()); // 获取响应码
			Log.i(TAG, "result = " + respon); // 获取服务器响应内容
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respon;
	}
	
	public static Bitmap getBitMap(String url, RequestParams params)
			throws IOException {
		// decodeStream returns null when the bytes are not an image, and that null is returned to
		// the caller.
		Log.i(TAG, url + "?" + params);
		InputStream is = getInputStreamFromUrl(url, params);
		Bitmap appbitmap = BitmapFactory.decodeStream(is);
		is.close();
		return appbitmap;
	}
	/**
	 * 取得InputStream
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static InputStream getInputStreamFromUrl(String url,
			RequestParams params) throws IOException {

		InputStream is = null;
		Log.i(TAG, "url-->" + url + "?" + params);
		try {
			// Unlike doget, the params are appended to the URL without further quoting, and a URL
			// that already has a query gets a second "?".
			URL myFileUrl = new URL(url + "?" + params);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			is.close();
		}
		// The caller owns the returned stream and must close it.
		return is;
	}
	
	/** 
     * check network is enable
     */  
    public static boolean isConnectivityEnabled(Context context) {  
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        // Only the presence of an active network entry is tested; its connected state is not read.
        NetworkInfo info = connectivity.getActiveNetworkInfo();  
          
        if (null != info) {  
            Log.d(TAG, "Connectivity able");  
            return true;  }  
        else {  
            Log.d(TAG, "Connectivity UNable");  
            return false;  }  
    }  
    
	/**
	 * POST request with UTF-8 encoding
	 * @param urlString
	 * @param param
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static String doPost(String urlString, RequestParams param )
			throws UnsupportedEncodingException, IOException {
		// UTF-8 is used both to encode the body and to decode the response.
		return doPost(urlString, param, "UTF-8");
	}
	
	public static String doPost(String urlString, RequestParams param, String basecode)
			throws UnsupportedEncodingException, IOException {
		String strResponse = "";
		Log.i(TAG, "URL:" + urlString + "?" + param);
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		// Only connecting is bounded here; reading the response uses the connection's default read
		// timeout.
		connection.setConnectTimeout(REQUEST_TIME_OUT);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		// Opening the output stream sends the request as a POST with the params as a form-style
		// body in basecode.
		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream(), basecode);

		out.write(param.toString());
		out.flush();
		out.close();
		// For an error status getInputStream throws an IOException, which reaches the caller
		// instead of a body.
		InputStream in = connection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				in, basecode));
		while (true) {
			String strLine = reader.readLine();
			if (strLine == null)
				break;
			// Every line gets "\n", so "a\r\nb" comes back as "a\nb\n".
			strResponse += strLine + "\n";
		}
		Log.i(TAG, strResponse);

		return strResponse;
	}
}
