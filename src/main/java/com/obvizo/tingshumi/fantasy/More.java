/*
 * Builds the settings screen in code. It has a title bar, then a scrolling column of three
 * captioned groups, and a banner from getAD() pinned to the bottom. Each group is a ListView fed
 * by a MoreListAdapter. onCreate measures the display first, because every adapter is given
 * displayMetrics.widthPixels. Row labels come from fixed string arrays, and each group's click
 * listener maps a row position to an action in the same order: opening SetSleep, HistoryList,
 * SetContact, MyWeb, SdCardInfo or About, showing the download queue, opening the feedback SDK, or
 * sharing. Opening history also finishes this screen, and HistoryList's back key starts More
 * again.
 */
package com.obvizo.tingshumi.fantasy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.UMFeedbackService;
import com.obvizo.tingshumi.fantasy.adapter.MoreListAdapter;
import com.obvizo.tingshumi.fantasy.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多列表托管理activity.
 */
public class More extends BaseActivity{
	
	private DisplayMetrics displayMetrics;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before setContentView(getMoreList()), because displayMetrics is null until here
		// and getMoreList reads its widthPixels for all three adapters.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setContentView(getMoreList());
	}
	
	/**
	 * 获取列表view对象
	 * 
	 * @return 列表view对象
	 */
	public View getMoreList() {
		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));// 设置根容器的LayoutParams
		//标题
		TextView titleTextView = new TextView(this);
		// Id 1794 is the anchor that the scroll view's BELOW rule refers to.
		titleTextView.setId(1794);
		titleTextView.setText("  设置");
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setBackgroundResource(R.drawable.more_title_bg);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(35));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(titleTextView,titleParams);
		//中间
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setId(1795);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, 1794);// 放置在id为1794下方
		layoutParams.addRule(RelativeLayout.ABOVE, 102);// 放置在id为102上方
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setId(1796);
		// Filling the viewport stretches the column to at least the visible height, so the white
		// background covers the whole area even when the groups are short.
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(Color.WHITE);
		LayoutParams scrollviewParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		scrollviewParams.addRule(RelativeLayout.BELOW, 1794);// 放置在id为1794下方
		scrollviewParams.addRule(RelativeLayout.ABOVE, 102);// 放置在id为102上方
		
		ExpandableListView ex = new ExpandableListView(this);
		/**
		 * 第一组标题
		 */
		TextView listtitle1 = new TextView(this);
		listtitle1.setId(2011);
		listtitle1.setText("  功能设置");
		listtitle1.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		listtitle1.setBackgroundColor(Color.WHITE);
		listtitle1.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams listtitleParams1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(35));
		listtitleParams1.addRule(RelativeLayout.ALIGN_TOP);
		//linearLayout1
		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setId(2001);
		linearLayout1.setBackgroundColor(Color.WHITE);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout1.setPadding(doScale(10), 0, doScale(10), 0);
		// Each group box has a fixed height of doScale(185) and does not grow with the number of
		// rows it holds.
		RelativeLayout.LayoutParams linLayoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(185));
		linLayoutParams1.addRule(RelativeLayout.BELOW, 2011);// 放置在id为2011下方
		//list列表1
		ListView moreList1 = new ListView(this);
		moreList1.setId(2001);
		moreList1.setBackgroundColor(Color.WHITE);
		// This background resource replaces the white color set on the line above.
		moreList1.setBackgroundResource(R.drawable.listview_bg);
		// A SRC color filter makes the default divider draw in this grey-green, the same tint used
		// on the history list.
		moreList1.getDivider().setColorFilter(Color.rgb(200, 211, 175),
				PorterDuff.Mode.SRC);
		moreList1.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams moreParams1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		moreParams1.addRule(RelativeLayout.ALIGN_TOP);
		/**
		 * 第二组
		 */
		TextView listtitle2 = new TextView(this);
		listtitle2.setId(2012);
		listtitle2.setText("  平台信息");
		listtitle2.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		listtitle2.setBackgroundColor(Color.WHITE);
		listtitle2.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams listtitleParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(35));
		listtitleParams2.addRule(RelativeLayout.BELOW, 2001);// 放置在id为2001下方
		//linearLayout2
		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setId(2002);
		linearLayout2.setBackgroundColor(Color.WHITE);
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout2.setPadding(doScale(10), 0, doScale(10), 0);
		RelativeLayout.LayoutParams linLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(185));
		linLayoutParams2.addRule(RelativeLayout.BELOW, 2012);// 放置在id为2012下方
		//list列表2
		ListView moreList2 = new ListView(this);
		moreList2.setId(2002);
		moreList2.setBackgroundColor(Color.WHITE);
		moreList2.setBackgroundResource(R.drawable.listview_bg);
		moreList2.getDivider().setColorFilter(Color.rgb(200, 211, 175),
				PorterDuff.Mode.SRC);
		moreList2.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams moreParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		moreParams2.addRule(RelativeLayout.ALIGN_TOP);
		/**
		 * 第三组
		 */
		TextView listtitle3 = new TextView(this);
		listtitle3.setId(2013);
		listtitle3.setText("  其他");
		listtitle3.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		listtitle3.setBackgroundColor(Color.WHITE);
		listtitle3.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams listtitleParams3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(35));
		listtitleParams3.addRule(RelativeLayout.BELOW, 2002);// 放置在id为2002下方
		//linearLayout3
		LinearLayout linearLayout3 = new LinearLayout(this);
		linearLayout3.setId(2003);
		linearLayout3.setBackgroundColor(Color.WHITE);
		linearLayout3.setOrientation(LinearLayout.VERTICAL);
		linearLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout3.setPadding(doScale(10), 0, doScale(10), 0);
		RelativeLayout.LayoutParams linLayoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,doScale(185));
		linLayoutParams3.addRule(RelativeLayout.BELOW, 2013);// 放置在id为2013下方
		//list列表3
		ListView moreList3 = new ListView(this);
		moreList3.setId(2003);
		moreList3.setBackgroundColor(Color.WHITE);
		moreList3.setBackgroundResource(R.drawable.listview_bg);
		moreList3.getDivider().setColorFilter(Color.rgb(200, 211, 175),
				PorterDuff.Mode.SRC);
		moreList3.setCacheColorHint(Color.TRANSPARENT);
		RelativeLayout.LayoutParams moreParams3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		moreParams3.addRule(RelativeLayout.ALIGN_TOP);
		
		// The lists start empty and are filled only inside the try block. If the package lookup
		// throws, all three groups show no rows.
		List<Item> lt1 = new ArrayList<Item>();
		List<Item> lt2 = new ArrayList<Item>();
		List<Item> lt3 = new ArrayList<Item>();
		try {
			// Flags 0 request no extra package details; only versionName is read.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String vn = pi.versionName;
			String redName = getString(R.string.share_weibo_ad_dismiss);
			Log.v("appvendor", "Readname>>"+redName);
			String[] s1 = {"睡眠设置","播放历史","下载队列"};
			String[] s2 = {"联系我们（官方QQ、微博...）", "意见反馈",redName};
			// The version is appended to the last label; for example, versionName "1.2" gives
			// "关于我们[v1.2]".
			String[] s3 = {"推荐应用","存储信息","关于我们[v"+vn+"]"};
			int i = 0;
			for (i = 0; i < s1.length; i++) {
				Item it = new Item();
				it.setItemText(s1[i]);
				lt1.add(it);
			}
			for (i = 0; i < s2.length; i++) {
				Item it = new Item();
				it.setItemText(s2[i]);
				lt2.add(it);
			}
			for (i = 0; i < s3.length; i++) {
				Item it = new Item();
				it.setItemText(s3[i]);
				lt3.add(it);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		MoreListAdapter la1 = new MoreListAdapter(this,
				lt1,displayMetrics.widthPixels);
		moreList1.setAdapter(la1);
		moreList1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view ,int position,long id) {
				// Positions follow the order of s1: 0 is sleep settings, 1 is history and 2 is the
				// download queue.
				switch (position) {
				case 0:
					Intent sleep_intent=new Intent(More.this,SetSleep.class);
					startActivity(sleep_intent);
					break;
				case 1:
					Intent intent = new Intent(More.this,HistoryList.class);
					startActivity(intent);
					// Only the history row finishes this screen; HistoryList's back key starts a
					// fresh More instead of returning to this one.
					finish();
					break;
				case 2:
					showDownloadQueue();
					break;
				}
			}

		});
		
		MoreListAdapter la2 = new MoreListAdapter(this, lt2,
				displayMetrics.widthPixels);
		moreList2.setAdapter(la2);
		moreList2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view ,int position,long id) {
				// Positions follow the order of s2. Row 2's label comes from the
				// share_weibo_ad_dismiss string resource, and that row runs shareToSNS.
				switch (position) {
				case 0:
//					联系我们
					Intent upload_intent=new Intent(More.this,SetContact.class);
					startActivity(upload_intent);
					break;
				case 1:
//					意见反馈
					UMFeedbackService.openUmengFeedbackSDK(More.this);
					break;
				case 2:
//					分享
					shareToSNS();
					break;
				}
			}

		});
		
		
		MoreListAdapter la3 = new MoreListAdapter(this, lt3,
				displayMetrics.widthPixels);
		moreList3.setAdapter(la3);
		moreList3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view ,int position,long id) {
				// Positions follow the order of s3; row 2 is the one whose label carries the
				// version.
				switch (position) {
				case 0:
					Intent left_App_intent=new Intent(More.this,MyWeb.class);
					startActivity(left_App_intent);
					break;
				case 1:
					Intent sd_intent=new Intent(More.this,SdCardInfo.class);
					startActivity(sd_intent);
					break;
				case 2:
					Intent app_intent=new Intent(More.this,About.class);
					startActivity(app_intent);
					break;
				}
			}
			
		});
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Each caption goes straight into the column and each list goes inside its padded box. The
		// column therefore reads caption, box, caption, box, caption, box from top to bottom.
		linearLayout.addView(listtitle1, listtitleParams1);
		linearLayout1.addView(moreList1,moreParams1);
		linearLayout.addView(linearLayout1, linLayoutParams1);
		linearLayout.addView(listtitle2, listtitleParams2);
		linearLayout2.addView(moreList2,moreParams2);
		linearLayout.addView(linearLayout2, linLayoutParams2);
		linearLayout.addView(listtitle3, listtitleParams3);
		linearLayout3.addView(moreList3,moreParams3);
		linearLayout.addView(linearLayout3, linLayoutParams3);
		scrollView.addView(linearLayout,layoutParams);
		// The scroll view sits between the title (BELOW 1794) and whatever view with id 102 exists
		// in root.
		root.addView(scrollView,scrollviewParams);
		// The banner is added last, pinned to the bottom edge and centred horizontally.
		root.addView(getAD(), adParams);
		return root;
	}
	
	/**
	 * Sets a ListView's height to the full height of its rows so the list itself need not scroll.
	 * Each row is built through getView with no recycled view, measured with unspecified specs (0,
	 * 0), and the heights are summed. One divider is then added per gap between rows; for example,
	 * three rows of 48 px with a 1 px divider give 48*3 + 1*2 = 146. It returns early when no
	 * adapter is set and expects the adapter to be a MoreListAdapter.
	 */
	private void setListViewHeight(ListView lv) {
		MoreListAdapter la = (MoreListAdapter) lv.getAdapter();
		if (la == null) {
			return;
		}
		int totalHeight = 0;
		int adapterCount = la.getCount();
		for (int i = 0; i < adapterCount; i++) {
			View listItem = la.getView(i, null, lv);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// getLayoutParams must return non-null, so the list must already carry layout params
		// before this is called.
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeight + lv.getDividerHeight()
				* (adapterCount - 1);
		lv.setLayoutParams(params);
	}
	
}
