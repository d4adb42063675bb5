/*
 * Renders a list of Item entries as rows of text with a right-arrow button, sized from a screen
 * width passed to the constructor. doScale treats 480 as the base width, so paddings, button size
 * and text size all grow with that width. A row whose text equals the share_weibo_ad_dismiss
 * string is drawn in red.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.model.Item;

import java.util.List;

public class MoreListAdapter extends BaseAdapter {
	//窗口上下文
	private Context context;
	//添加内容列表
	private List<Item> list;
	/**
	 * Width as given to the constructor; only doScale reads it.
	 */
	private double width;

	public MoreListAdapter(Context ctx,List<Item> l,int w){
		context = ctx;
		list = l;
		width = w;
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
		System.out.println("getView + S");
        // A fresh row on every call; arg1 is ignored.
        RelativeLayout ll=new RelativeLayout(context);
        ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        //右图片
        RelativeLayout.LayoutParams bLayoutParams = new RelativeLayout.LayoutParams(doScale(60),doScale(60));
        Button mButton = new Button(context);
        // Not focusable, so the row itself can still receive the list's item clicks.
        mButton.setFocusable(false);
        mButton.setBackgroundResource(R.drawable.right_arrow);
        bLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mButton.setId(1002);
        mButton.setLayoutParams(bLayoutParams);
        bLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //中间文本
        RelativeLayout.LayoutParams txtLayoutParams = new
        		RelativeLayout.LayoutParams(
               	AbsListView.LayoutParams.WRAP_CONTENT,
              	AbsListView.LayoutParams.WRAP_CONTENT);
        TextView mText = new TextView(context);
        // The text sits between the parent's left edge and button 1002, so long text stops short
        // of the arrow.
        txtLayoutParams.addRule(RelativeLayout.LEFT_OF,1002);
        txtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        txtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        String itemName = list.get(position).getItemText();
        String redItem = context.getString(R.string.share_weibo_ad_dismiss);
        mText.setText(" " + itemName);
        // The one-argument setTextSize takes scaled pixels, so the width-based size is further
        // scaled by the system font setting.
        mText.setTextSize(doScale(15));
        mText.setTextColor(Color.rgb(51, 51, 51));
        if (itemName.equals(redItem)) {
			mText.setTextColor(Color.RED);
		}
        mText.setPadding(0, doScale(5), 0, doScale(5));
        ll.addView(mButton, bLayoutParams);
        ll.addView(mText, txtLayoutParams);
        return ll;
	}
	
	/**
	 * Ratio of width to 480, truncated after multiplying: a width of 720 gives 1.5, so 60 becomes
	 * 90; a width of 0 makes every size 0.
	 */
	public int doScale(int params){
		double SCALE = 0;
		try {
			SCALE = width / 480.0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int)(SCALE * params);
	}
}
