/*
 * Turns every broadcast it receives into an empty message 1 on the handler given at construction,
 * so the reaction runs on that handler's thread.
 */
package com.obvizo.tingshumi.fantasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 睡眠定时结束广播接收器: MyCountTimer's COUNT_TIME broadcast becomes message 1 (pause and tell
 * the user).
 */
public class TimeReceiver extends BroadcastReceiver
{
	private Handler handler = null;

	public TimeReceiver(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The intent is ignored, and the handler must not be null.
		handler.sendEmptyMessage(1);
	}
}
