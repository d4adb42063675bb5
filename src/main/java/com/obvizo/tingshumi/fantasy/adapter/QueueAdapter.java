/*
 * Shows download queue entries as two-line rows built in code. The top line holds the entry name,
 * with its state in brackets, and the downloaded and total sizes in kb. The bottom line holds a
 * progress bar inflated from R.layout.progress and the percentage text. Views inside a row refer
 * to one another through the ids 1 to 4 used by the RelativeLayout rules. setList swaps the
 * backing list without notifying the view, so the caller has to refresh it.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.service.Queue;

import java.util.List;

public class QueueAdapter extends BaseAdapter{
	
	//窗口上下文
	private Context context;
	//添加内容列表
	private List<Queue> list;
	//分辨率缩进比例
	private double SCALE=AppConf.SCALE;

	public QueueAdapter(Context ctx,List<Queue> mlist){
		context=ctx;
		list=mlist;
	}	
	
	public List<Queue> getList() {
		return list;
	}

	public void setList(List<Queue> list) {
		this.list = list;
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
		// The outer vertical layout stacks upLine over downLine, and a new row is built on every
		// call.
		LinearLayout loadItem=new LinearLayout(context);
        loadItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
        											   AbsListView.LayoutParams.WRAP_CONTENT));
        loadItem.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout upLine=new RelativeLayout(context);
        upLine.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
        		AbsListView.LayoutParams.WRAP_CONTENT));
        RelativeLayout downLine=new RelativeLayout(context);
        downLine.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
        		AbsListView.LayoutParams.WRAP_CONTENT));
        
        //标题名
        RelativeLayout.LayoutParams lp_TITLE = new 
        RelativeLayout.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(context);
    	title.setId(1);
        // The flag must be non-null, since returnState calls equals on it.
        title.setText(list.get(position).getName()+"["+returnState(list.get(position).getFlag())+"]");
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize());
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(lp_TITLE); 
        title.setTextColor(Color.rgb(51, 51, 51));
        //TEXT处理
        lp_TITLE.addRule(RelativeLayout.LEFT_OF,2);
        
        //已下载大小
        RelativeLayout.LayoutParams currentLengthLayoutParams = 
        new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.MATCH_PARENT);
        TextView currentLength = new TextView(context);
        currentLength.setId(2);
        currentLength.setGravity(Gravity.CENTER_VERTICAL);
        // Both sizes use integer division by 1000, so 2500 shows as 2kb and anything under 1000 as
        // 0kb.
        currentLength.setText(list.get(position).getCurrentLength()/1000 +"kb/"+list.get(position).getLength()/1000+"kb");
        // The default size is reduced by 5 raw pixels.
        currentLength.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentLength.getTextSize() - 5);
        currentLength.setTextColor(Color.rgb(51, 51, 51));
        currentLength.setLayoutParams(lp_TITLE);
        currentLengthLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //进度条  
		RelativeLayout.LayoutParams lp_BAR=new RelativeLayout.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        lp_BAR.addRule(RelativeLayout.CENTER_VERTICAL);
        // Inflated with no parent, so the params set here are the ones it takes when it is added
        // to downLine.
        ProgressBar pbBar = (ProgressBar) View.inflate(context, R.layout.progress, null);
  	    pbBar.setId(3);
  	    pbBar.setMax(100);
  	    pbBar.setMinimumHeight(doScale(12));
  	    // Multiplying before dividing keeps whole percentages: 350 of 1000 gives 35. The product is
  	    // a long so large files do not overflow, and a length of 0 shows 0.
  	    pbBar.setProgress(list.get(position).getLength()==0?0:(int)(list.get(position).getCurrentLength()*100L/list.get(position).getLength()));
  	    pbBar.setLayoutParams(lp_BAR);
  	    //百分比
	    lp_BAR.addRule(RelativeLayout.LEFT_OF,4);
	    RelativeLayout.LayoutParams progressLength=
  		new RelativeLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
  							   AbsListView.LayoutParams.MATCH_PARENT);
		TextView percentage=new TextView(context);
		percentage.setId(4);
		// Uses the same formula as the bar, so the label and the bar always agree; the long result
		// is appended as is.
		percentage.setText((list.get(position).getLength()==0?0:list.get(position).getCurrentLength()*100L/list.get(position).getLength())+"%");
		percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentage.getTextSize() - 5);
		percentage.setTextColor(Color.rgb(51, 51, 51));
		percentage.setLayoutParams(progressLength);
		progressLength.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progressLength.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Both lines get 10 scaled px of side padding, and the bottom line also gets bottom
		// padding that separates rows.
		upLine.setPadding(doScale(10), 0, doScale(10), 0);
		downLine.setPadding(doScale(10), 0, doScale(10), doScale(10));
        upLine.addView(currentLength, currentLengthLayoutParams);
        upLine.addView(title, lp_TITLE);
        downLine.addView(percentage, progressLength); 
      	downLine.addView(pbBar,lp_BAR);
        loadItem.addView(upLine);
        loadItem.addView(downLine);
        return loadItem;
	}
	/**
	 * Maps flag "0" to the downloading label, "1" to the stopped label and any other value to the
	 * error label.
	 */
	public String returnState(String s) {
		return s.equals("0")?"正在下载":s.equals("1")?"下载停止":"下载异常";
	}
	/**
	 * Multiplies by AppConf.SCALE and truncates: with 1.5, the bar's 12 becomes 18 px of minimum
	 * height.
	 */
	public int doScale(int params){
		return (int)(SCALE * params);
	}
}
