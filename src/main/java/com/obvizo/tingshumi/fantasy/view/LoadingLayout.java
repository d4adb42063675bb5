/*
 * Builds a horizontal row of a small spinning progress bar and a text view whose text is redrawn
 * with one, two or three trailing dots in turn. The inner text view schedules itself on a Handler,
 * calling update and reposting until its run flag is cleared through setFlag. The outer methods
 * pass text changes and the flag through to that single inner view.
 */
package com.obvizo.tingshumi.fantasy.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 
 * 文字滚动等待动画 
 *  
 */  
public class LoadingLayout extends LinearLayout  
{  
    public LoadingLayout(Context context,String txt,int delayMillis)  
    {  
        super(context);
        this.setOrientation(HORIZONTAL);  
        this.setGravity(Gravity.CENTER);  
        
        // 底部加一段空隙
        int bottom = (int) (context.getResources().getDisplayMetrics().scaledDensity * 10);
        // The padding is in pixels: a scaledDensity of 2.0 gives 20 px below the row.
        this.setPadding(0, 0, 0, bottom);  
          
        // 等待进度菊花进度条  
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);  
        addView(bar);
          
        // 文字滚动控件  
        tv = new LoadingTextView(context, txt,delayMillis);  
        // The size is in sp, the default unit for TextView.setTextSize.
        tv.setTextSize(20);  
        tv.setTextColor(Color.BLACK);  
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(  
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        // Layout margins are in pixels, so this gap does not scale with screen density.
        p.leftMargin = 15;  
        addView(tv, p);  
    }  
  
    /** 
     * 文字滚动效果控件 
     *  
     */  
    class LoadingTextView extends TextView implements Runnable  
    {  
        public LoadingTextView(Context ctx,String txt,int delayMillis)  
        {  
            super(ctx);  
            this.setGravity(Gravity.CENTER);  
            // Handler() binds to the current thread's looper, so the view must be built on a
            // thread that has one, normally the UI thread.
            mHandler = new Handler();  
            this.delayMillis = delayMillis;
            setLoadingText(txt);
            // post only queues the first tick, so run and count below are already set by the time
            // run first executes.
            mHandler.post(this);  
            run = true;  
            count = 1;  
        }  
          
        private Handler mHandler;  
          
        // 设置滚动标志位，这样可以在外部控制滚动停止  
        private boolean run;  
          
        protected void setFlag(boolean flag)  
        {  
            run = flag;  
        }  
        
        public void setLoadingText(String txt)
        {
        	this.text = txt;
        	// Shows the bare text at once; the next tick appends dots to this new text, with count
        	// left where it was.
        	setText(text);  
        }
  
        protected String text;  
  
        /**
         * Number of dots in the next frame, 1 to 3.
         */
        protected int count;  
        
        private int delayMillis;

        /** 
         * 控制文字滚动 
         *  
         */  
        protected void update()  
        {  
            // count cycles 1, 2, 3; the 4 left by the previous increment is wrapped back to 1
            // here.
            if (count > 3)  
            {  
                count = 1;  
            }  
  
            String newText = text;  
            int i = 0;  
            for (i = 0; i < count; i++)  
            {  
                newText += ".";  
            }  
  
            // Pads with spaces so each frame is the text plus three characters: count 1 gives one
            // dot and two spaces, count 3 gives three dots and none, keeping the width steady.
            for (i = 0; i < 3 - count; i++)  
            {  
                newText += " ";  
            }  
  
            setText(newText);  
            count++;  
        }  
  
        @Override  
        public void run()  
        {  
            if (run)  
            {  
                update();  
                // Delays of 500 ms or less become 100 ms: 300 gives 100, 800 gives 800. Once run
                // is false no repost happens, and setting it true again does not restart the loop
                // because nothing posts again.
                mHandler.postDelayed(this, delayMillis > 500 ? delayMillis:100);
            }  
        }  
    }  
  
    private LoadingTextView tv; 
      
    public LoadingTextView getLoadingTextView()
    {
    	return tv;
    }
    
    public void setLoadingText(String txt)
    {
    	tv.setLoadingText(txt);
    }
    
    public void setFlag(boolean on)
    {
    	tv.setFlag(on);
    }
}
