/*
 * Builds a white screen with a title bar over a list that reports external storage: total size,
 * free space and an estimate of how many more files fit. onCreate measures the display first
 * because getSdcardInfo passes its width to ListAdapter. getSdcardInfo queries StatFs only when
 * storage is mounted and formats byte counts with getSize and getFileAmount. Otherwise it fills
 * three placeholder rows and opens sdErrorDialog, whose positive button opens the system storage
 * settings.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.adapter.ListAdapter;
import com.obvizo.tingshumi.fantasy.model.Item;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdCardInfo extends BaseActivity
{
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Filled here so dm.widthPixels is ready when getSdcardInfo builds the adapter; calling
		// getSdcardInfo before this would hit a null dm.
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        setContentView(getSdcardInfo());
	}
	
	public View getSdcardInfo()
	{
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.WHITE);
		rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		TextView tv = new TextView(this);
		// The list below is anchored to this id with RelativeLayout.BELOW, so the two values must
		// stay equal.
		tv.setId(1001);
		tv.setText(" 存储信息");
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundResource(R.drawable.more_title_bg);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, doScale(35));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl.addView(tv, params);
		
		ListView listView = new ListView(this);
		listView.setId(1002);
		listView.setBackgroundColor(Color.WHITE);
		listView.getDivider().setColorFilter(Color.rgb(200, 211, 175), Mode.SRC);
		listView.setCacheColorHint(Color.TRANSPARENT);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, 1001);
		
		List<Item> data = new ArrayList<Item>();
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File sdf = Environment.getExternalStorageDirectory();
			
			StatFs statFs = new StatFs(sdf.getAbsolutePath()); 
		
			Log.v("path", sdf.getAbsolutePath()+"");
			
			// Each count is widened to double before multiplying, so the product cannot overflow
			// int: 4,000,000 blocks of 4096 bytes give 16,384,000,000 bytes, well past the int
			// limit.
			double blockCount = (double)statFs.getBlockCount(); 
			
			Log.v(" blockCount", blockCount+"");
	       
			double blockSize = (double)statFs.getBlockSize(); 

			Log.v("blockSize", blockSize+"");
			
			double freeBlock = (double)statFs.getFreeBlocks(); 

			Log.v("freeBlocks", freeBlock+"");
			
			double fileSize = blockCount * blockSize; 
			double residueSize = freeBlock * blockSize; 
		        
			// With 16,384,000,000 total bytes the first row reads 15.26GB, because 16,384,000,000
			// / 1,073,741,824 = 15.2588, rounded half up to two places.
			String[] vals = new String[]{"  SD卡容量：" + getSize(fileSize),"  剩余容量：" + getSize(residueSize), "  还可下载：" + getFileAmount(residueSize) + "个文件[估算值]"};
			for(int i = 0; i < vals.length; i++)
			{
				Item item = new Item();
				item.setItemText(vals[i]);
				data.add(item);
			}
		}
		else
		{
			// Both branches add exactly three rows, so the list keeps its length whether or not
			// storage is readable.
			String[] vals = new String[]{"  sd卡容量：SD卡异常，暂时无法获取","  剩余容量：SD卡异常，暂时无法获取", "  还可下载：无法估计"};
			for(int i = 0; i < vals.length; i++)
			{
				Item item = new Item();
				item.setItemText(vals[i]);
				data.add(item);
			}
			
			sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：\n" +
					" ·SD卡当前是否正在被USB读取\n" + 
					" ·您的手机是否安装了SD卡 \n" +
					" ·您的SD卡是否已损坏\n" +
					"· 客服QQ群号：100000001");
		}
		
		ListAdapter adapter = new ListAdapter(SdCardInfo.this, data, dm.widthPixels);
		listView.setAdapter(adapter);
		rl.addView(listView, params);
		
		return rl;
	}
	
	public String getSize(double num)
	{
		// Thresholds are strict, so exactly 1,073,741,824 bytes falls to the MB branch and prints
		// 1024.0MB. Anything of 1024 bytes or less, zero included, returns the empty string.
		// Converting back with doubleValue drops trailing zeros, so 2.50 prints as 2.5.
		String sizeStr = "";
		
		if(num > (1024*1024*1024))
		{
			BigDecimal b = new BigDecimal(num / (1024*1024*1024));
			
			double size = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			sizeStr = size + "GB";
		}
		else if(num > (1024*1024))
		{
			BigDecimal b = new BigDecimal(num / (1024*1024));
			
			double size = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			sizeStr = size + "MB";
		}
		else if(num > 1024)
		{
			BigDecimal b = new BigDecimal(num / 1024);
			
			double size = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			sizeStr = size + "KB";
		}
		
		return sizeStr;
	}
	
	public int getFileAmount(double num)
	{
		// Assumes 3.5 MiB (3,670,016 bytes) per file and truncates: 1,073,741,824 free bytes give
		// 292.57, returned as 292.
		int total = (int)(num / (3.5 * 1024 * 1024));
		
		return total;
	}
	
	/**
	 * Overrides the BaseActivity version; any exception while building or showing the dialog is
	 * printed and swallowed, so onCreate carries on.
	 */
	@Override
	public void sdErrorDialog(String msg)
	{
		try
		{
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip)).setMessage(msg).setPositiveButton("设置SD卡", new OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
				}
			}).setNegativeButton("暂不设置", new OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
