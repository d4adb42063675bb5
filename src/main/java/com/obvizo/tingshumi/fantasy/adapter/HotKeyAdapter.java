/*
 * Shows each keyword as a centred, bold TextView with a random colour and a random size boost,
 * picked anew on every getView call. A keyword's look therefore changes whenever its row is
 * redrawn.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.model.KeyWord;

import java.util.List;

public class HotKeyAdapter extends BaseAdapter{
	private Context context;//上下文
	private List<KeyWord> list=null;
		
	public HotKeyAdapter(Context context,List<KeyWord> list){
	    this.context = context;	    
	    this.list = list;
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
		// A new TextView is built on every call and convertView is ignored.
		TextView tv = new TextView(context);
		try {	
			int[] colors = new int[]{
					Color.BLACK,
					Color.BLUE,
					Color.YELLOW,
					Color.GREEN,
					Color.RED,
					Color.rgb(0, 255, 0),
					Color.GRAY,
					Color.rgb(123, 213, 132),
					Color.MAGENTA,
					Color.rgb(192, 192, 192)};
			int[] sizes = new int[]{2, 6, 10, 14, 18};			
			// Math.random() is in [0,1), so the scaled and truncated values always fall in 0–4 and
			// 0–9 and always index the arrays safely; for example, 0.73*5 = 3.65 gives index 3 and
			// +14 px.
			int sizeId=(int) (Math.random()*5);
			int colorId=(int) (Math.random()*10);						
			tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			tv.setTextColor(colors[colorId]);
			// The boost is added to the TextView's default size and applied in pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()+sizes[sizeId]);
			tv.setText(list.get(position).getKey());
			tv.setGravity(Gravity.CENTER);
			tv.getPaint().setFakeBoldText(true);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return tv;
	}
	
	public List<KeyWord> getList() {
		return list;
	}
	
	public void setList(List<KeyWord> list) {
		this.list=list;
	}	
}
