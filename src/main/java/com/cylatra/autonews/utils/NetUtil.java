/*
 * Each request method first checks connectivity, then opens its connection through open(), which
 * sets both timeouts and turns caching off. It sends any body and returns what readReply gives,
 * and each method disconnects in its finally block. get and post use the _5 timeout constants;
 * postWithFile and download use the _20 ones. post sends a URL-encoded form of known length, while
 * postWithFile streams a multipart body in chunks so the file is never held in memory whole.
 * download copies the reply into a file instead of returning it, and deletes that file when
 * anything fails.
 */
package com.cylatra.autonews.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cylatra.autonews.module.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP(S) requests over HttpURLConnection; call them off the main thread. The request
 * methods return the reply body, or null when there is no network or the request fails, which
 * callers report as a network error.
 */
public class NetUtil {
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	/** True when a network connection is up. */
	public static boolean netIsConnect() {
		ConnectivityManager cm = (ConnectivityManager) GlobalApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * GETs url and returns the body of a 200 reply, or null when there is no network, another
	 * status or an I/O error.
	 */
	public static byte[] get(String url) {
		if (!netIsConnect()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(url, ConstantNetUtil.CONNECT_TIMEOUT_5, ConstantNetUtil.READ_TIMEOUT_5);
			return readReply(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs the params as an application/x-www-form-urlencoded UTF-8 form.
	 */
	public static byte[] post(String url, HashMap<String, String> params) {
		if (!netIsConnect()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are both encoded, so '&', '=' or spaces in them cannot split the
				// form: key "a b" with value "x&y" becomes a+b=x%26y.
				form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
			// The body is built before connecting so that its exact length is known for
			// fixed-length streaming.
			byte[] body = form.toString().getBytes(CHARSET);
			conn = open(url, ConstantNetUtil.CONNECT_TIMEOUT_5, ConstantNetUtil.READ_TIMEOUT_5);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Sends Content-Length and streams the body unbuffered, so exactly body.length bytes
			// must then be written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return readReply(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs a multipart/form-data request: each param as a text field and the file under the
	 * field name "file".
	 */
	public static byte[] postWithFile(String url, HashMap<String, String> params, File file) {
		if (!netIsConnect()) {
			return null;
		}
		// The time in the boundary makes it unlikely to appear in the field values or file bytes
		// that it separates.
		String boundary = "----autonews" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url, ConstantNetUtil.CONNECT_TIMEOUT_20, ConstantNetUtil.READ_TIMEOUT_20);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunk length 0 takes the default chunk size; the total length is never computed,
			// because the file is streamed rather than read into memory first.
			conn.setChunkedStreamingMode(0);
			OutputStream os = conn.getOutputStream();
			StringBuilder fields = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				fields.append("--").append(boundary).append(LINE_END);
				fields.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
						.append("\"").append(LINE_END);
				fields.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
				fields.append(LINE_END);
				fields.append(entry.getValue()).append(LINE_END);
			}
			fields.append("--").append(boundary).append(LINE_END);
			fields.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			fields.append("Content-Type: application/octet-stream").append(LINE_END);
			fields.append(LINE_END);
			os.write(fields.toString().getBytes(CHARSET));
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			// The CRLF ends the file data, and the boundary followed by "--" marks the last part.
			os.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			os.close();
			return readReply(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The file stream is closed here because it is opened after the connection, and an
			// exception can come at any point after that.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Saves the body of url to the file path. Callers name the file by the URL (path ends with
	 * localName, "." plus the URL's MD5), so a file already there is that URL's and is kept.
	 * A failed download leaves no file behind.
	 */
	public static void download(String url, String path, String localName) {
		File target = new File(path);
		// An existing file is taken as already downloaded, and this check comes before the network
		// check, so a saved file needs no connection.
		if (target.exists() || !netIsConnect()) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			conn = open(url, ConstantNetUtil.CONNECT_TIMEOUT_20, ConstantNetUtil.READ_TIMEOUT_20);
			// Returns before any file is made; success is still false, so the delete in the
			// finally block finds nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			target.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Set only after the last byte is written, so an exception partway through the copy
			// leaves it false.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// An error while closing means the file's content may be incomplete, so the
				// download counts as failed too.
				success = false;
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Removing the partial file keeps the exists check above from taking it later as a
			// finished download.
			if (!success) {
				target.delete();
			}
		}
	}

	private static HttpURLConnection open(String url, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		return conn;
	}

	/** The reply body of a 200 answer, else null. */
	private static byte[] readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// The status is checked first because getInputStream throws for error statuses such as
		// 404; getResponseCode also sends the request if it has not been sent yet.
		if (code != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
