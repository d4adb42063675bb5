/*
 * Builds a white full-screen page in code: a title bar at the top, the view from getAD pinned to
 * the bottom, and a scroll view between them that shows the text of the about.txt asset decoded as
 * UTF-8. init creates root, and getBarTitle and both addView calls add children to it, so init has
 * to run before setContentView. A failed read is printed and leaves the text empty, but the page
 * still shows.
 */
package com.obvizo.tingshumi.fantasy;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class About extends BaseActivity{
	
	/**
	 * Created in init and written into by getBarTitle, so it is null until init has run.
	 */
	private RelativeLayout root;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			init();	
			setContentView(root);
	}

	public View init() {
		root=new RelativeLayout(this);
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Adds the title with id 1794, which the BELOW rule in getAboutView refers to.
		getBarTitle();
		root.addView(getAD(),adParams);
		root.addView(getAboutView());
		return root;
	}

	public View getAboutView() {
		RelativeLayout.LayoutParams sv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the scroll view above the view with id 102 and below the title with id 1794 set
		// in getBarTitle.
		sv.addRule(RelativeLayout.ABOVE, 102);
		sv.addRule(RelativeLayout.BELOW, 1794);
		ScrollView sview=new ScrollView(this);
		sview.setLayoutParams(sv);
		sview.setId(341);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout r=new RelativeLayout(this);
		r.setLayoutParams(rl);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		TextView aboutText=new TextView(this);
		aboutText.setTextColor(Color.rgb(51, 51, 51));
		// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX. A plain
		// setTextSize(float) would read the value as sp. For example, a 28px default becomes 26px.
		float fontS=aboutText.getTextSize();
		fontS=fontS-2;
		aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontS);
		aboutText.setPadding(doScale(10), doScale(10), doScale(10), doScale(10));
		InputStream in;
		try {
			in = this.getResources().getAssets().open("about.txt");
			//获取文件的字节数
			int length = in.available();
			//创建byte数组
			byte[] buffer = new byte[length];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			// Decodes the bytes as UTF-8 so that non-ASCII text in the asset displays as written.
			String text=EncodingUtils.getString(buffer, "utf-8");
			aboutText.setText(text);
		} catch (IOException e) {
			// On failure the text view keeps no text, but it is still added below.
			e.printStackTrace();
		}
		r.addView(aboutText,tvParams);
		sview.addView(r);
		return sview;
		
	}
	
	public void getBarTitle(){
		TextView title = new TextView(this);
		title.setId(1794);
		title.setText(" 关于我们");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundResource(R.drawable.more_title_bg);
		
		// Full width, with the height from doScale(35).
		RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				doScale(35));
		
		titleP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(title, titleP);
	}

}
