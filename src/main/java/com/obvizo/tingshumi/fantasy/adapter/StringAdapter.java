/*
 * Shows each Node's name as a single padded line of text in a row built in code, with the padding
 * scaled by AppConf.SCALE.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.Node;

import java.util.List;

public class StringAdapter extends BaseAdapter {
	private Context context;
	private List<Node> list = null;
	private double SCALE = AppConf.SCALE;
	public StringAdapter (Context ctx,List<Node> mList) {
		context = ctx;
		list = mList;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		
		return list.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View arg1, ViewGroup arg2) {
		// A new row on every call; the recycled view in arg1 is not used.
		RelativeLayout ll = new RelativeLayout(context);
		ll.setLayoutParams(new AbsListView.LayoutParams
				(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams name = new RelativeLayout.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		name.addRule(RelativeLayout.CENTER_VERTICAL);
		tv.setText(list.get(position).getName());
		// Shrinks the default text size by 2 raw pixels.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()-2);
		tv.setTextColor(Color.rgb(51, 51, 51));
		// Padding is 10 base units at the sides and 20 at the top and bottom, then scaled: with a
		// SCALE of 2 that is 20 and 40 px.
		tv.setPadding(doScale(10), doScale(20), doScale(10), doScale(20));
		ll.addView(tv,name);
		return ll;
	}
	
	/**
	 * Multiplies by AppConf.SCALE, copied when the adapter is constructed, and truncates toward
	 * zero.
	 */
	public int doScale(int params){
		return (int)(SCALE * params);
	}
}
