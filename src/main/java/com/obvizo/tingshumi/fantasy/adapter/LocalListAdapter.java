/*
 * Adapts a list of file entries into rows built in code, each with an icon, the entry name and a
 * delete button. Every row map must hold an Integer drawable id under "ico" and Strings under
 * "path" and "name". The row whose path equals FantasyNovelActivity.url, read again on each
 * getView, is drawn in red. Pressing delete asks for confirmation. If external storage is mounted,
 * it then removes the entry from the list, deletes the file or folder on disk and refreshes the
 * rows. Otherwise it opens an error dialog that offers the storage settings.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;
import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.conf.AppConf;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LocalListAdapter extends BaseAdapter{
	
	//窗口上下文
	private Context context=null;
	//添加内容列表
	private List<Map<String, Object>> list=null;
	//分辨率缩进比例
	private double SCALE=AppConf.SCALE;
	
	/**
	 * With "parent", the first row also gets a delete button; with any other value, row 0 has
	 * none.
	 */
	private String type;
	/**
	 * Overwritten from FantasyNovelActivity.url at the start of every getView and compared with
	 * each row's path.
	 */
	private String fileLocation;

	/**
	 * The list is held by reference, so removals made by the delete button change the caller's
	 * list too.
	 */
	public LocalListAdapter(Context ctx,List<Map<String, Object>> mlist,String mType){
		this.context=ctx;
		this.list=mlist;
		this.type=mType;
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
		
		// Returns the position itself rather than the row map.
		return position;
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		fileLocation=FantasyNovelActivity.url;
        // The cast needs an Integer under "ico"; a missing key yields null and the unboxing
        // throws.
        int pid=(Integer) list.get(position).get("ico");
        // A new row is built on every call and the recycled view in arg1 is never reused, so no
        // state carries over from another row.
        RelativeLayout ll=new RelativeLayout(context);
        ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        //左图片
        ImageView img = new ImageView(context);
        img.setId(1009);
        RelativeLayout.LayoutParams lp_iv = new 
        RelativeLayout.LayoutParams(doScale(60),doScale(60));
        img.setLayoutParams(lp_iv); 
        img.setImageResource(pid);
        lp_iv.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.addView(img, lp_iv);
        //内容区
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        								 AbsListView.LayoutParams.WRAP_CONTENT,
        								 AbsListView.LayoutParams.WRAP_CONTENT);
        // Id 1008 is the delete button created below, so the name stays to the left of it.
        lp.addRule(RelativeLayout.LEFT_OF,1008);
        TextView mText = new TextView(context);
        mText.setLayoutParams(lp);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize());
        mText.setTextColor(Color.rgb(51, 51, 51));
        mText.setPadding(0, doScale(20), 0, doScale(20));
        final String pathString=(String) list.get(position).get("path");
        // Marks the currently open entry by an exact string match on its path.
        if (!fileLocation.equals(null) && !fileLocation.equals("")) {
			if (fileLocation.equals(pathString)) {
				mText.setTextColor(Color.RED);
			}
		}
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF,1009);
        mText.setText(" "+(String) list.get(position).get("name"));
        ll.addView(mText, lp);
        //删除键
        RelativeLayout.LayoutParams bLayoutParams = new RelativeLayout.LayoutParams(doScale(60),doScale(60));
        bLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button mButton = new Button(context);
        mButton.setId(1008);
        mButton.setBackgroundResource(R.drawable.delete);
        mButton.setLayoutParams(bLayoutParams);
        // The handler captures position from this build of the row. notifyDataSetChanged rebuilds every
        // row, so positions stay in step after a removal.
        mButton.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	    builder.setTitle(context.getString(R.string.doding_tip))
        	           .setIcon(R.drawable.icon)
        	           .setMessage("您是否要删除该文件？")
        	           .setPositiveButton("确定", 
        	        		   new DialogInterface.OnClickListener(){
        		                     	public void onClick(DialogInterface dialog, int which){
        		                     		dialog.dismiss();
                                        	try{	
            	                            	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            	                            		File file=new File(pathString);
    		                            			// The entry leaves the list first, then the disk
    		                            			// copy goes, and notifyDataSetChanged redraws every
    		                            			// row with the shifted positions.
    		                            			list.remove(position);
    		                            			deleteFile(file);
    		                            			notifyDataSetChanged();
            	                            	}else{
            	                            		// When storage is not mounted, nothing is removed
            	                            		// from the list or the disk.
            	                            		sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：" +
            											"\n ·SD卡当前是否正在被USB读取"+ "\n " +
            											"·您的手机是否安装了SD卡" +
            											" \n ·您的SD卡是否已损坏" +
            											"\n· 客服QQ群号：123456789");
            	                            	}
        	                             	}catch(Exception e){	
        	                            		// Any failure during removal or deletion is only
        	                            		// printed; the confirmation dialog is already
        	                            		// dismissed.
        	                            		e.printStackTrace();
        	                             	}
        		                     	}
        	                   })
        	           .setNegativeButton("取消", 
        	        		   new DialogInterface.OnClickListener(){
        		                     	public void onClick(DialogInterface dialog, int which){
        		                     		dialog.dismiss();
        		                     	}
        	                   });
        			AlertDialog ad = builder.create();
        			ad.show();
        		}
        });
        mButton.setFocusable(false);
        bLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Every row after the first gets a button, and row 0 gets one only when type is "parent".
        if(position!=0){
	        ll.addView(mButton, bLayoutParams);
        }
        if(position==0 && type.equals("parent")){
        	ll.addView(mButton, bLayoutParams);
        }
        
        return ll;
	}
	
	
	/**
	 * Deletes depth-first: a directory's children are removed before the directory itself, because
	 * File.delete only removes an empty directory. The null check covers listFiles returning null
	 * when the directory cannot be read.
	 */
	private void deleteFile(File file) {	
	       if (file.exists()) { // 判断文件是否存在
	           if (file.isFile()) { // 判断是否是文件
	               file.delete();
	           } else if (file.isDirectory()) { // 否则如果它是一个目录
	               File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
	               for (int i = 0;files != null && i < files.length;i++) { // 遍历目录下所有的文件
	               deleteFile(files[i]); // 把每个文件用这个方法进行迭代
	               }
	            }
	           file.delete(); //删除文件夹
	           } else {
	               System.out.println("所删除的文件不存在！"+'\n');
	       }
	}

	/**sd卡错误提示*/
	public void sdErrorDialog(String s){
		// Shows message s in a dialog whose positive button opens the system memory card settings
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.doding_tip))
 			   .setIcon(R.drawable.icon)
 			   .setMessage(s)
 			   .setPositiveButton("设置SD卡", 
 			    		   new DialogInterface.OnClickListener(){
 				                     	public void onClick(DialogInterface dialog, int which){
 				                     		dialog.dismiss();
 				                     	    context.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
 				                     	}
 			           })
 			   .setNegativeButton("暂不设置", 
 			    		   new DialogInterface.OnClickListener(){
 				                     	public void onClick(DialogInterface dialog, int which){
 				                     		dialog.dismiss();
 				                     	}
 			           });
		AlertDialog ad = builder.create();
		ad.show();
	}
	/**
	 * Multiplies by AppConf.SCALE, read once when the adapter is built, and truncates: with a
	 * SCALE of 1.5, 60 becomes 90, so the icon and the button are 90 px square.
	 */
	public int doScale(int params){
		return (int)(SCALE * params);
	}
}
