/*
 * A CountDownTimer whose ticks only log and whose finish broadcasts an Intent with action
 * com.obvizo.tingshumi.fantasy.COUNT_TIME. setContext must be called before the timer ends,
 * because onFinish sends the broadcast through that context.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

public class MyCountTimer extends CountDownTimer
{
	
	private Context context;
	
	public Context getContext()
	{
		return context;
	}
	public void setContext(Context context)
	{
		this.context = context;
	}
	public MyCountTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
	}


	@Override
	public void onFinish()
	{
		Log.v("Finish", ">>>>");
		Intent mIntent = new Intent("com.obvizo.tingshumi.fantasy.COUNT_TIME");  
          
		mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
        this.context.sendBroadcast(mIntent);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		Log.v("TICK", ">>>>>>>>>>>>>>>>>>>>");
	}
	
}
