/*
 * A single static call that does a blocking HTTP GET, so callers must run it off the UI thread.
 */
package com.obvizo.tingshumi.fantasy.dodinglist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads the promotion feed. Its address is the system property tingshu.push.url.
 */
public class ItemOperate
{
	/**
	 * Fetches and parses the feed, a JSON array of DoPushLoaf. Network and parse errors reach the
	 * caller; an empty reply gives null.
	 */
	public static List<DoPushLoaf> getPushRandomJson(int appId, int version) throws IOException
	{
		// Appends appId and version as query parameters to the property value, or to the built-in
		// default when the property is unset.
		String address = System.getProperty("tingshu.push.url", "http://push.audiobook.example/push")
				+ "?appId=" + appId + "&version=" + version;
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		StringBuffer sb = new StringBuffer();
		BufferedReader red = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try
		{
			String line;
			// readLine drops the line breaks, so the lines are joined with nothing between them,
			// which JSON parsing tolerates.
			while ((line = red.readLine()) != null)
			{
				sb.append(line);
			}
		}
		finally
		{
			red.close();
			conn.disconnect();
		}
		// The TypeToken keeps the element type that erasure would lose, so Gson builds DoPushLoaf
		// objects rather than maps.
		Type listType = new TypeToken<List<DoPushLoaf>>() {}.getType();
		return new Gson().fromJson(sb.toString(), listType);
	}
}
