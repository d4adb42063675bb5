/*
 * Broadcast receiver for an alarm. On every broadcast it shows a toast, then formats the current
 * clock time as HH:mm:ss. It starts PushService only when that text is exactly "12:00:00" or
 * "17:43:00".
 */
package com.obvizo.tingshumi.fantasy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obvizo.tingshumi.fantasy.service.PushService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 闹钟广播接收器
 * 
 */
public class AlamrReceiver extends BroadcastReceiver {
	/**
	 * 时间
	 */
	private String time;

	/**
	 * 广播消息重写接收
	 */
	public void onReceive(Context context, Intent intent) {

		Log.v("Rec", "Y");
		Toast.makeText(context, "闹钟时间到", Toast.LENGTH_LONG).show();
		// "HH" is the 24-hour clock, so a broadcast at 5:43 pm formats as "17:43:00". Any other
		// second, such as "17:43:01", fails the match and no service is started.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		time = formatter.format(curDate);
		if (time.equals("12:00:00") || time.equals("17:43:00")) {
			Intent service = new Intent(context, PushService.class);
			context.startService(service);
		}
	}
}
