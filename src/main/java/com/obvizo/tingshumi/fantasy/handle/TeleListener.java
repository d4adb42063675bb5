/*
 * Reads the player from FantasyNovelActivity's static field on every call-state change and asks
 * the owner's handler to pause.
 */
package com.obvizo.tingshumi.fantasy.handle;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;
import com.obvizo.tingshumi.fantasy.service.PlayerService;

/**
 * 通话状态监听: a ringing or answered call while audio plays sends message 0, which pauses
 * playback. Nothing is sent when nothing plays, since message 0 toggles play and pause.
 */
public class TeleListener extends PhoneStateListener
{
	private Handler handler = null;

	public TeleListener(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		super.onCallStateChanged(state, incomingNumber);
		PlayerService pService = FantasyNovelActivity.pService;
		// With no player service yet, nothing can be playing.
		if (pService == null)
		{
			return;
		}
		switch (state)
		{
			//来电
			case TelephonyManager.CALL_STATE_RINGING:
			//通话中
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (pService.isPlayer() && !pService.isPause())
				{
					handler.sendEmptyMessage(0);
				}
				break;
			// Going idle after a call sends nothing, so playback is not resumed here.
			default:
				break;
		}
	}
}
