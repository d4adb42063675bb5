/*
 * Shows each Item's text as a one-line row in a new RelativeLayout. The row whose text equals the
 * share_weibo_ad_dismiss string resource is drawn in red. Every size goes through doScale, which
 * scales against a 480-pixel reference width given to the constructor.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.model.Item;

import java.util.List;

public class ListAdapter extends BaseAdapter{
	private Context context;//上下文
	private List<Item> list=null;
	/**
	 * The width given to the constructor; doScale divides it by 480 to get the scale factor.
	 */
	private double width;
	
	public ListAdapter(Context context,List<Item> list,int width){
	    this.context = context;	    
	    this.list = list;
	    this.width = width;
	}	
	
	public int getCount() {
		
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Prints to standard output each time a row is built.
		System.out.println("getView + S");
		RelativeLayout itemLayout = new RelativeLayout(context);	
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			
		RelativeLayout.LayoutParams rightPicParams = new RelativeLayout.LayoutParams(doScale(60),doScale(60));
		rightPicParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(context);
		tvParams.addRule(RelativeLayout.LEFT_OF, 1002);
		tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		String itemText = list.get(position).getItemText();
		String redItem = context.getString(R.string.share_weibo_ad_dismiss);
		tv.setText(" "+itemText);
		// setTextSize(float) takes scaled pixels, so with a width of 720 this is 15*1.5 = 22 sp
		// after truncation.
		tv.setTextSize(doScale(15));
		tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// The match is exact and case-sensitive against the resource text, and only that row turns
		// red.
		if(itemText.equals(redItem)){
			tv.setTextColor(Color.RED);
		}
		tv.setPadding(0, doScale(5), 0, doScale(5));
		itemLayout.addView(tv,tvParams);
		return itemLayout;
	}

	/**
	* 得到px单位
	* @param params
	* @return
	* px数值
	*/
	public int doScale(int params){
		// The factor is recomputed on every call. A width of 320 turns 60 into 40, and a width of
		// 0 makes every size 0.
		double SCALE=0;
		try {
			SCALE = width / 480.0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) (SCALE * params);
	}
}
