/*
 * Shows a fixed contact screen, built in code: a title bar with a list of five text rows beneath
 * it. onCreate reads the display metrics before calling getcontact, since the screen width is
 * passed to ListAdapter for the rows.
 */
package com.obvizo.tingshumi.fantasy;

import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.adapter.ListAdapter;
import com.obvizo.tingshumi.fantasy.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SetContact extends BaseActivity
{
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		
        setContentView(getcontact());
	}
	
	public View getcontact()
	{
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.WHITE);
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		TextView tv = new TextView(this);
		tv.setId(1001);
		tv.setText(" 联系我们");
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundResource(R.drawable.more_title_bg);
		// Title height comes from BaseActivity's doScale(35); the list uses RelativeLayout.BELOW
		// with id 1001, so the title must keep that id.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, doScale(35));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(tv, params);
		
		ListView listView = new ListView(this);
		listView.setId(1002);
		listView.setBackgroundColor(Color.WHITE);
		// Tints the list's default divider drawable with a fixed color through a SRC color filter.
		listView.getDivider().setColorFilter(Color.rgb(200, 211, 175), Mode.SRC);
		listView.setCacheColorHint(Color.TRANSPARENT);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, 1001);
		
		List<Item> data = new ArrayList<Item>();
		
		// Each string becomes one Item in order, so adding or removing an entry changes the row
		// count with no other edit.
		String[] vals = new String[]{"  客服QQ群：100000001","  客服QQ：100000002", "  官方网址：www.audiobook-studio.example", "  新浪微博：weibo.com/audiobookstudio", "  腾讯微博：t.qq.com/audiobookstudio"};
		for(int i = 0; i < vals.length; i++)
		{
			Item item = new Item();
			item.setItemText(vals[i]);
			data.add(item);
		}
		
		ListAdapter adapter = new ListAdapter(SetContact.this, data, dm.widthPixels);
		listView.setAdapter(adapter);
		rl.addView(listView, params);
		
		return rl;
	}
}
