/*
 * Downloads an HLS (M3U8) playlist over HTTP on a new thread and hands the result to a Callback
 * through a Handler. get stores the callback and user agent and starts a thread that runs
 * executeDownload. executeDownload follows redirects itself and passes the body to filterM3U8.
 * filterM3U8 reports a playlist that has a target duration as success; otherwise it resolves the
 * first URI line and downloads that in turn. Each outcome is posted as a Message, so onSuccess and
 * onFailure run on the Looper of the thread that built this object. mCallback and mUserAgent are
 * shared fields that each get call overwrites.
 */
package com.evrovex.hmsq.parser.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class M3U8PlaylistGetter {
	/**
	 * The what codes for the Handler; START and FINISH are accepted but nothing sends or acts on
	 * them.
	 */
	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;
	private static final int START_MESSAGE = 2;
	private static final int FINISH_MESSAGE = 3;

	private Callback mCallback;
	private String mUserAgent;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so callbacks run
	 * there and not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			M3U8PlaylistGetter.this.handleMessage(msg);
		}
	};
	
	/**
	 * A later call replaces mCallback and mUserAgent for any download still running, so both
	 * downloads report to the newest callback.
	 */
	public void get(String urlString, Callback callback, String agent) {
		mCallback = callback;
		mUserAgent = agent;
		new M3U8Thread(urlString).start();
	}
	
	public void release() {
	}
	
	private class M3U8Thread extends Thread{
		private String url;

		public M3U8Thread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			executeDownload(url);
		}
	}
	
	/**
	 * msg.obj is an Object[]: for success it is {basePath, content} and for failure it is {Integer
	 * status, String message}.
	 */
	private void handleMessage(Message msg) {
		Object[] response;
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				response = (Object[]) msg.obj;
				if (mCallback != null) {
					mCallback.onSuccess((String)response[0], (String)response[1]);
				}
				break;
			case FAILURE_MESSAGE:
				response = (Object[]) msg.obj;
				if (mCallback != null) {
					mCallback.onFailure((Integer)response[0], (String)response[1]);
				}
				break;
			case START_MESSAGE:
				break;
			case FINISH_MESSAGE:
				break;
		}
	}
	
	protected Message obtainMessage(int responseMessage, Object response) {
		Message msg = null;
		if(mHandler != null){
			msg = mHandler.obtainMessage(responseMessage, response);
		}else{
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	/**
	 * Without a handler the message is handled synchronously on the calling thread.
	 */
	protected void sendMessage(Message msg){
		if(mHandler != null){
			mHandler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}
	
	private void updateFailure(int statusCode, String responseBody) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] {statusCode, responseBody}));
	}
	
	public interface Callback {
		void onSuccess(String basePath, String content);

		void onFailure(int statusCode, String response);
	}
	
	private void sendSuccess(String basePath, String content) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] {basePath, content}));
	}
	
	public static String makeAbsoluteUrl(String basePath, String path) {
		if (!path.startsWith("http")) {
			if (path.startsWith("/")) {
				int index = basePath.indexOf("://") + 3;
				int ret = basePath.substring(index).indexOf("/");
				path = basePath.substring(0, index + ret) + path;
			} else {
				path = basePath.substring(0, basePath.lastIndexOf("/") + 1) + path;
			}
		}
		return path;
	}

	private void filterM3U8(final String basePath, String m3u8) {
		Scanner scanner = new Scanner(m3u8);
		// Only text that starts with #EXTM3U is parsed; anything else fails with status 0.
		if (m3u8.startsWith("#EXTM3U")) {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if (line.startsWith("#EXTM3U")) {

				} else if (line.startsWith("#EXT-X-TARGETDURATION")) {
					// A target-duration tag marks a media playlist, so the whole text is returned
					// together with the URL it was fetched from.
					sendSuccess(basePath, m3u8);
					return;
				} else if (line.startsWith("#EXT-X-STREAM-INF") || line.startsWith("#") || line.trim().isEmpty()) {
					// All other tags and blank lines are skipped, so the URI line after STREAM-INF is
					// the first non-blank, non-tag line.
					continue;
				} else {
					// Only the first variant is followed, and the download recurses on this same
					// worker thread, so the nested download is the one that reports.
					String path = makeAbsoluteUrl(basePath, line);
					executeDownload(path);
					break;
				}
			}
			scanner.close();
		} else {
			updateFailure(0, "is not m3u8");
		}
	}

	/**
	 * The whole body is buffered in memory; bos.toString() decodes it with the platform default
	 * charset.
	 */
	private void transferData(HttpURLConnection connection, String basePath) throws IOException{
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024 * 4];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		String m3u8 = bos.toString();
		bos.close();
		silentCloseInputStream(in);
		filterM3U8(basePath, m3u8);
	}

	private void silentCloseInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Runs on the worker thread and recurses for redirects and variants. Any exception, including
	 * a malformed URL, is reported as status 0 with the exception text.
	 */
	private void executeDownload(String urlString) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// Handling redirects by hand makes urlString the final URL, which transferData passes
			// on as the base for resolving relative playlist entries.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			// A fixed default agent is used when none was given or the given one is empty.
			if (TextUtils.isEmpty(mUserAgent)) {
				connection.addRequestProperty("user-agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.2; GT-I9500 MIUI/4.11.28)");
			}else{
				connection.addRequestProperty("user-agent", mUserAgent);
			}

			final int statusCode = connection.getResponseCode();
			switch (statusCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:
				transferData(connection, urlString);
				break;
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP:
			case HttpURLConnection.HTTP_SEE_OTHER:
			case 307:
				// get redirect url from "location" header field; a relative one resolves against url
				String newUrl = connection.getHeaderField("Location");
				executeDownload(new URL(url, newUrl).toString());
				break;
			default:
				final String responseMessage = connection.getResponseMessage();
				updateFailure(statusCode, responseMessage);
				break;
			}
		} catch (Exception e) {
			updateFailure(0, e.toString());
		} finally {
			if(connection != null){
				connection.disconnect();
			}
		}
	}
}
