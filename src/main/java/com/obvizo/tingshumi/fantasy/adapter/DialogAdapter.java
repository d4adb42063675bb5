/*
 * Supplies a list-style dialog with one padded dark-grey text row per label; the position serves
 * as both the item id and the label index. The scale is copied from AppConf.SCALE when the adapter
 * is built, so the activity must set it before that.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;

/**
 * Rows of a dialog, one text row per label.
 */
public class DialogAdapter extends BaseAdapter
{
	private Context context;
	private String[] label;
	private double SCALE = AppConf.SCALE;

	public DialogAdapter(Context ctx, String[] label)
	{
		context = ctx;
		this.label = label;
	}

	public int getCount()
	{
		return label.length;
	}

	public Object getItem(int position)
	{
		return label[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View arg1, ViewGroup arg2)
	{
		TextView tv = new TextView(context);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setText(label[position]);
		tv.setTextColor(Color.rgb(51, 51, 51));
		// With SCALE 1.5, the paddings of 20 and 15 become 30 and 22.
		tv.setPadding(doScale(20), doScale(15), doScale(20), doScale(15));
		return tv;
	}

	public int doScale(int params)
	{
		return (int) (SCALE * params);
	}
}
