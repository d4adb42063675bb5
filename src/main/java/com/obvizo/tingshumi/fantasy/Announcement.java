/*
 * Shows a white screen with a title bar and a list of nodes loaded under code "09". getView builds
 * root and the title. getDataFromServer then shows a progress dialog and, when connected, loads
 * the nodes on a background thread. A Handler receives message 0 on success or 1 on failure,
 * closes the dialog and adds the list screen below the title through addView. On failure the list
 * is still added with whatever was loaded, and an error dialog follows. With no connection only
 * the error dialog appears.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.adapter.StringAdapter;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;

import java.util.ArrayList;
import java.util.List;

public class Announcement extends BaseActivity {
	
	/**
	 * Assigned in getView before getBarTitle runs, since getBarTitle adds the title into it.
	 */
	private RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(getView());
	}
	
	public RelativeLayout getView(){
		root = new RelativeLayout(this);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		root.setBackgroundColor(Color.WHITE);
		getBarTitle();
		getDataFromServer("09",root,"string");
		return root;
	}
	
	/**
	 * Returns a layout with the getAD view at the bottom and a ListView above the view with id
	 * 102, backed by a StringAdapter over list. Any exception is printed, and the layout is
	 * returned with whatever was added before it.
	 */
	public View getAnnouncement(List<Node> list){
		RelativeLayout r = new RelativeLayout(Announcement.this);
		try {

			r.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			
			RelativeLayout.LayoutParams ad = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ad.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			rl.addRule(RelativeLayout.ABOVE, 102);
			ListView lv = new ListView(this);
			// Tints the default divider drawable; SRC mode replaces its pixels with the given
			// color.
			lv.getDivider().setColorFilter(Color.rgb(200, 211, 175), PorterDuff.Mode.SRC);
			lv.setBackgroundColor(Color.WHITE);
			// A transparent cache color hint stops the list from drawing a dark background behind
			// rows while scrolling.
			lv.setCacheColorHint(Color.TRANSPARENT);
			StringAdapter sa = new StringAdapter(this, list);
			lv.setAdapter(sa);
			
			r.addView(getAD(), ad);
			r.addView(lv, rl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	public void getDataFromServer(final String code,final ViewGroup parentView,String adapterName){
		// Filled by the worker thread and read in the handler. The message is sent only after
		// addAll returns, so the handler sees the finished list.
		final List<Node> list = new ArrayList<Node>();
		//进度条
		final ProgressDialog progressDialog=this.getProgressDialog(this.getString(R.string.connecting_message));
		progressDialog.show();
		// Created on the UI thread, so handleMessage runs there and may add views.
		final Handler homeHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch (msg.what) {
				case 0:
					addView(parentView,getAnnouncement(list));
					break;
				case 1:
					addView(parentView,getAnnouncement(list));
					// The failure path still adds the list, which may be empty or partly filled,
					// before showing the error.
					netErrorDialog(getString(R.string.ts_error_get_data_from_server_handler)+getString(R.string.conn_time_out));
					break;
				}
			}
		};
		if(this.isConnect(this)){
			Thread t = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Clears the list before filling it, so a repeat load does not append to
						// old nodes.
						list.clear();
						list.addAll(ItemOperate.getItemByParetCode(code, ""));
					} catch (Exception e) {
						e.printStackTrace();
						// Returns after sending 1, so message 0 is not sent as well.
						homeHandler.sendEmptyMessage(1);
						return;
					}
					homeHandler.sendEmptyMessage(0);
				}
			};
			t.start();
		}else{
			progressDialog.dismiss();
			netErrorDialog(getString(R.string.ts_error_get_data_from_server_fail)+getString(R.string.conn_time_out));
		}
	}
	
	public void addView(ViewGroup parentView,View view){
		RelativeLayout.LayoutParams rv=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the list below the title with id 1794 set in getBarTitle.
		rv.addRule(RelativeLayout.BELOW,1794);
		parentView.addView(view, rv);
	}
	
	public void getBarTitle(){
		TextView title = new TextView(this);
		title.setId(1794);
		title.setText("  系统公告");
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.WHITE);
		title.setBackgroundResource(R.drawable.more_title_bg);
		
		RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				doScale(35));
		
		titleP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(title, titleP);
	}

}
