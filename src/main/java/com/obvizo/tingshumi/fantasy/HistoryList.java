/*
 * Shows the playback history as a list under a title bar, with a banner from getAD() pinned to the
 * bottom. Tapping an entry broadcasts the chosen Node with a PLAY_HISTORY note and closes the
 * screen. The options menu can clear history. When the adapter exists, the delete goes through Dao
 * with handlerHistory, whose message 0 reloads getHistoryData(20) into the shared historyAdapter
 * and redraws it. The back key opens More instead of simply returning to the previous screen.
 */
package com.obvizo.tingshumi.fantasy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.adapter.HistoryAdapter;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.Dao;

import java.util.ArrayList;
import java.util.List;

public class HistoryList extends BaseActivity{
	/**
	 * Set once the list is built in onCreate and read later by the clear-history menu choice and
	 * by handlerHistory; it is null until getMoreList has run.
	 */
	private HistoryAdapter historyAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getMoreList());
	}
	public View getMoreList(){
		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 设置根容器的LayoutParams
		//标题
		TextView titleTextView = new TextView(this);
		// The list's BELOW rule anchors to id 1794, so the title and that rule must keep the same
		// id.
		titleTextView.setId(1794);
		titleTextView.setText(" 播放历史");
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setBackgroundResource(R.drawable.more_title_bg);
		LayoutParams titleParams = new LayoutParams(LayoutParams.FILL_PARENT,doScale(35));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(titleTextView,titleParams);
		//历史列表
		LayoutParams mlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mlp.addRule(RelativeLayout.ABOVE, 102);// 放置在id为102上方
		mlp.addRule(RelativeLayout.BELOW, 1794);// 放置在id为1794下方
		ListView historyList = new ListView(this);
		historyList.setId(108);
		historyList.setBackgroundColor(Color.WHITE);
		historyList.getDivider().setColorFilter(Color.rgb(200, 211, 175),
				PorterDuff.Mode.SRC);
		historyList.setCacheColorHint(Color.TRANSPARENT);
		// Final so the click listener can look up the tapped Node by its row position.
		final List<Node> list = new ArrayList<Node>();
		list.addAll(getHistoryData(20));
		historyAdapter = new HistoryAdapter(this,list);
		historyList.setAdapter(historyAdapter);
		//item的点击事件
		historyList.setOnItemClickListener(new OnItemClickListener()
        {
		// arg2 is the tapped row's position and indexes straight into list; the Intent names no
		// component, so only receivers registered for this action string get it.
		public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
			Intent intent = new Intent("com.obvizo.tingshumi.fantasy.PlayerService.PlAY_SERVICE");
			intent.putExtra("note", "com.obvizo.tingshumi.fantasy.HistoryList.PLAY_HISTORY");
			intent.putExtra("node", list.get(arg2));
			sendBroadcast(intent);
			// Closing right after the broadcast leaves playback to whatever receiver handles it.
			finish();
		}});
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The list is added after the banner; its ABOVE rule names id 102, which RelativeLayout
		// resolves only among the children of root.
		root.addView(getAD(), adParams);
		root.addView(historyList,mlp);
		return root;
	}
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Back starts a new More screen and finishes this one.
			 Intent intent = new Intent(this,More.class);
			 startActivity(intent);
			 finish();
			} 
		 return false;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This runs each time the menu is shown, so clearing first keeps the four items from being
		// added again and again.
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, "返回首页");
		menu.add(Menu.NONE, 2, Menu.NONE, "下载队列");
		menu.add(Menu.NONE, 3, Menu.NONE, "网络设置");
		menu.add(Menu.NONE, 4, Menu.NONE, "清除历史");
		menu.findItem(1).setIcon(R.drawable.menu_back);
		menu.findItem(2).setIcon(R.drawable.menu_queue);
		menu.findItem(3).setIcon(R.drawable.menu_net_set);
		menu.findItem(4).setIcon(R.drawable.menu_delete);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case 1:
			//返回
			finish();
			break;
		case 2:
			showDownloadQueue();
			break;
		case 3:
			Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
			break;
		case 4:
			// With an adapter in place, the handler form lets handlerHistory refresh the visible
			// rows after the delete; without one, history is deleted with no callback.
			if (historyAdapter!=null) {
				Dao dao = new Dao(this);
				dao.DeleteAllHistoryHandler(handlerHistory);
			}
			else {
				Dao dao = new Dao(this);
				dao.DeleteAllHistory();
			}
			break;
		}
		// Every choice, handled or not, is still passed on to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Created with the activity, so it runs on the thread that built it; only what == 0 reloads
	 * the rows, and any other message is ignored.
	 */
	private Handler handlerHistory = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Log.v("appvendor", "HistoryList-handlerHistory>");
				historyAdapter.setList(getHistoryData(20));
				historyAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
}
