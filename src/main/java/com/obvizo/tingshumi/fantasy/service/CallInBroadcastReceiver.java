/*
 * Pauses playback when the phone rings or a call goes off-hook. On each broadcast it reads the
 * call state from TelephonyManager and gets the player from the static
 * FantasyNovelActivity.pService. If the player is not already paused, it pauses it and sends empty
 * message 0 to the Handler passed to the constructor. Other call states change nothing, so
 * playback is never resumed here.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;

/**
 * 
 * 通话状态广播接收器
 */
public class CallInBroadcastReceiver extends BroadcastReceiver{
	/**
	 * The Handler passed to the constructor. It is told of each pause made here through message 0.
	 */
	private Handler handler = null;
	private PlayerService pService = null;
	
	public CallInBroadcastReceiver(Handler handler) {
		this.handler = handler;
		
	}
	
	/**
	 * 通话消息接收重写
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	    // 得到电话服务  
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		System.out.println(" telephonyManager.getCallState() :" + telephonyManager.getCallState());
		// The player is read again on every broadcast instead of being kept from an earlier call.
		// If it is null, the broadcast is ignored.
		pService = FantasyNovelActivity.pService;
		if(pService == null){
			System.out.println("pService is null");
			return ;
		}
	    switch (telephonyManager.getCallState()) {
	    	//来电
	        case TelephonyManager.CALL_STATE_RINGING:
	        	System.out.println( "来电") ;
	            // The isPause check means an already paused player is left alone, and no message 0
	            // is sent for it.
	            if(!pService.isPause()){  
	            	pService.pause();
	            	handler.sendEmptyMessage(0) ;
	            }
	            break;
	        //去电
	        case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("去电");
	            if(!pService.isPause()){  
	            	pService.pause();
	            	handler.sendEmptyMessage(0) ;
	            }
	        	break;
	        // CALL_STATE_IDLE and any other value fall here. The call ending does not restart
	        // playback.
	        default:
	        	break;
	  }  
	    
		
	}

}
