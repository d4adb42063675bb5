/*
 * Turns every broadcast it receives into an empty message 2 on the handler given at construction,
 * so the rebinding happens on that handler's thread.
 */
package com.obvizo.tingshumi.fantasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * The RESET_DOWN broadcast becomes message 2, which rebinds the download service.
 */
public class RestartDownServiceReceiver extends BroadcastReceiver
{
	private Handler handler = null;

	public RestartDownServiceReceiver(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The intent and its extras are never read. The handler must not be null, since it is used
		// without a check.
		handler.sendEmptyMessage(2);
	}
}
