/*
 * Queues HTTP POST requests and sends each one on its own worker thread, retrying failures. post
 * wraps its arguments in a PostObject and puts it on a static blocking queue. A single dispatcher
 * thread, started when the static instance is created, takes each item and starts a worker that
 * calls actualPost. A non-200 result re-queues the item after five seconds, up to three times.
 * After that, the item is kept in failedPostObjectList when saveOnFailed is set and the delegate
 * is told.
 */
package org.cocos2dx.lua;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class YH03HttpClient {

	/**
	 * One queued request; failedTimes counts failed sends and is reset to 0 after the last retry
	 * fails.
	 */
	public class PostObject {
		String address = "";
		String content = "";
		boolean saveOnFailed = true;
		YH03HttpClientDelegate delegate = null;
		int failedTimes = 0;
	}

	/**
	 * Guarded by synchronizing on itself, because workers run concurrently.
	 */
	private static ArrayList<PostObject> failedPostObjectList = new ArrayList<PostObject>();
	private static YH03HttpClient hc = new YH03HttpClient();
	private class HttpThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					// take blocks until an item arrives; each item gets a new thread, so sends run
					// in parallel with no limit.
					final PostObject postObject = postObjectBlockingQueue.take();
					Thread worker = new Thread(new Runnable() {
						@Override
						public void run() {
							final HttpResponse response = actualPost(postObject);
							synchronized (failedPostObjectList) {
								failedPostObjectList.remove(postObject);
							}
							
							int status = 0;
							if (response != null && response.getStatusLine() != null) {
								status = response.getStatusLine().getStatusCode();
							}

							// A null response from a network error counts as status 0, and so as a
							// failure.
							if (status != HttpStatus.SC_OK) {
								postObject.failedTimes += 1;
								// Failures 1 to 3 re-queue the item after 5000 ms, with the timer
								// cancelling itself; the fourth failure ends retrying.
								if (postObject.failedTimes <= 3) {
									Timer t = new Timer();
									t.schedule(new TimerTask() {
										public void run() {
											try {
												t.cancel();
												postObjectBlockingQueue.put(postObject);
											} catch (Exception ex) {

											}
										}
									}, 5000);
								} else {
									if (postObject.saveOnFailed) {
										synchronized(failedPostObjectList) {
											failedPostObjectList.add(postObject);
										}
									}
									postObject.failedTimes = 0;
									if (postObject.delegate != null) {
										postObject.delegate.postResult(postObject, response);
									}
								}
							}
						}
					});
					worker.start();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * Starts the dispatcher; the single static instance starts it once per class load.
	 */
	YH03HttpClient() {
		new HttpThread().start();
	}

	// 计算MD5值
	// @param input 要计算md5值的字符串
	// @return 字符串的md5值
	public static String MD5(String input) {
		MessageDigest md = null;

		// generate a md5 instance
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		// Each char is narrowed to its low 8 bits before hashing.
		byte[] md5Bytes = md.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// two hex digits per byte
			int val = md5Bytes[i] & 0xff;
			// Pads each byte to two hex digits, e.g. 0x0a becomes "0a", so the result is always 32
			// characters.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * Builds a new client for each request, with 60-second connect and read timeouts; each caught
	 * exception yields null.
	 */
	private static HttpResponse actualPost(PostObject po) {
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("charset", HTTP.UTF_8);
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httpPost = new HttpPost(po.address);
			httpPost.setEntity(new StringEntity(po.content, HTTP.UTF_8));
			return httpclient.execute(httpPost);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (ClientProtocolException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	static private LinkedBlockingQueue<PostObject> postObjectBlockingQueue = new LinkedBlockingQueue<PostObject>();

	public static void post(String address, String content, boolean saveOnFailed, YH03HttpClientDelegate delegate) {
		PostObject po = hc.new PostObject();
		po.address = address;
		po.content = content;
		po.saveOnFailed = saveOnFailed;
		po.delegate = delegate;

		try {
			postObjectBlockingQueue.put(po);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	static public String result;
}
