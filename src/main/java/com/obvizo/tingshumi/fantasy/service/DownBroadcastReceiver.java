/*
 * Forwards download broadcasts to the handler's thread. The url and flag extras are only printed
 * and never choose the message, so every broadcast gets the same one.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 下载广播接收器. DownService sends url with flag "1" (completed) or "2" (failed); DownloadList
 * sends url "Delete" with flag "1" (all tasks) or "2" (one task). Each asks the main screen to
 * refresh its lists with message 4.
 */
public class DownBroadcastReceiver extends BroadcastReceiver
{
	private Handler handler = null;

	public DownBroadcastReceiver(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An extra that is absent prints as null rather than failing, because getStringExtra
		// answers null for a missing key.
		System.out.println("DownBroadcastReceiver : url = " + intent.getStringExtra("url") + " flag = "
				+ intent.getStringExtra("flag"));
		handler.sendEmptyMessage(4);
	}
}
