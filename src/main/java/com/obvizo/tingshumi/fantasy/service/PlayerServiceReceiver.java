/*
 * Turns broadcasts into messages for the handler given by its owner, choosing the message code by
 * the intent's note extra. A LINK_INVALIDATE note, as broadcast by PlayerService, becomes message
 * 2, and a PLAY_HISTORY note becomes message 4 with the serialized Node as its object.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.model.Node;

public class PlayerServiceReceiver extends BroadcastReceiver
{
	private Handler handler;
	
	public PlayerServiceReceiver(Handler handler)
	{
		super();
		this.setHandler(handler);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The note extra must be present, because equals is called on it directly.
		String note = intent.getStringExtra("note");

		if(note.equals("com.obvizo.tingshumi.fantasy.PlayerService.LINK_INVALIDATE"))
		{
			handler.sendEmptyMessage(2);
		}
		if(note.equals("com.obvizo.tingshumi.fantasy.HistoryList.PLAY_HISTORY"))
		{
			Log.v("doding","Receive msg");
			Node node =  (Node) intent.getSerializableExtra("node");
			Message msg = new Message();
			msg.what = 4;
			msg.obj = node;
			handler.sendMessage(msg);
		}
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public Handler getHandler() {
		return handler;
	}
}
