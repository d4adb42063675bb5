/*
 * Fetches HTTP resources in three ways: download returns the body as text, downFile passes a GET
 * stream from getInputStreamFromUrl to FileUtils.writeToSDFromInput, and down_file copies the body
 * to path plus filename in 1024-byte chunks. download and getInputStreamFromUrl overwrite the
 * shared url field, and getInputStreamFromUrl also stores the reported content length in fileSize.
 * The int-returning methods use 0 for success and -1 for failure.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloader {
	private URL url = null;
	int fileSize = 1024;

	/**
	 * readLine drops line terminators, so the returned text has no line breaks. Any exception is
	 * printed and the text read so far is returned.
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		BufferedReader red = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			red = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line;
			while ((line = red.readLine()) != null) {

				Log.v("Line", ">>>>>>>>>>>>>>>>>>>>>>>>>");
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				red.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns -1 if writeToSDFromInput gives null or any step throws. The input stream is closed
	 * in every case.
	 */
	public int downFile(String urlStr, String path, String fileName) {
		Log.v("URL", ">>" + urlStr + ">>path" + path + "fileName" + fileName);
		InputStream inputstream = null;
		try {
			FileUtils fu = new FileUtils();
			inputstream = getInputStreamFromUrl(urlStr);

			File resultFile = fu.writeToSDFromInput(path, fileName, inputstream);
			Log.v("URL", "2");
			if (resultFile == null) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return 0;
	}

	/**
	 * Errors while connecting or copying propagate to the caller. -1 is returned only when closing
	 * the streams fails.
	 */
	public int down_file(String url, String path, String filename)
			throws IOException {
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// URLConnection reports -1 when the server sends no length, for example with chunked
		// responses. In that case, and for an empty body, the RuntimeException below is thrown
		// before the file is created.
		int filesize = conn.getContentLength();
		if (filesize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + filename);
		byte buf[] = new byte[1024];
		int downLoadFileSize = 0;
		do {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
		} while (true);

		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			return -1;
		}
		return 0;
	}

	/**
	 * The caller owns the returned stream and must close it. fileSize is -1 when the server
	 * reports no length.
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("GET");
		// 5 * 60 * 1000 = 300000 ms, so the connect timeout is five minutes.
		urlConn.setConnectTimeout(5 * 60 * 1000);
		fileSize = urlConn.getContentLength();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}

}
