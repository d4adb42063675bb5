/*
 * Shows a short toast on any broadcast that arrives while the device has no connected network. Any
 * exception thrown while querying the connectivity service is printed and then swallowed, so the
 * broadcast never fails.
 */
package com.obvizo.tingshumi.fantasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态广播接收器: tells the user when no network is connected any more.
 */
public class NetReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A null active network means there is no network at all. A network that is present
			// but not connected counts as disconnected too, so both cases show the toast.
			if (info == null || !info.isConnected())
			{
				Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
