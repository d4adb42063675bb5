/*
 * Builds every row of a list of Node items in code, and picks one of two row shapes from each
 * node's string flag. Nodes flagged "0", "1" or "2" get a catalogue row with a cover image loaded
 * through AsynImageLoader and a name. Except for flag "0", that row also shows a type label, a
 * popularity count and an episode count. Any other node gets a title row with a right-hand button.
 * When the adapter's own flag is 1, that button drives a per-node state (1 downloadable, 2
 * downloading, 3 downloaded): getView writes it back into the shared list, the click handlers read
 * it, and downAction starts the download on a background thread.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.obvizo.tingshumi.fantasy.BaseActivity;
import com.obvizo.tingshumi.fantasy.DownloadList;
import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;
import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.imageload.AsynImageLoader;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.Downloader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.List;

public class HomeListAdapter extends BaseAdapter{
	private List<Node> list =null ;
	private Context context;//上下文
	private int flag=0;//0是普通列表，1离线列表
	/**
	 * Copied from AppConf.SCALE when the adapter is constructed, and used by doScale for every
	 * size in the rows.
	 */
	private double SCALE=AppConf.SCALE;//比例
    /**
     * Reassigned on every catalogue row, so it only ever refers to the image view built most
     * recently.
     */
    ImageView brief;
	/**
	 * Refreshed from FantasyNovelActivity.url each time a title row is built; a row whose URL or
	 * path equals it is drawn in red.
	 */
	private String url;//url链接地址
	private AsynImageLoader mImageAsynLoader;
	/**
	 * Replaced by a new Downloader on every getView call, so downAction uses whichever instance
	 * the latest row created.
	 */
	private Downloader downloader;
	
	public HomeListAdapter(Context context,List<Node> list,int flag,Handler handler){
	    this.context = context;	    
	    this.list = list;
	    this.setFlag(flag);
	    mImageAsynLoader = new AsynImageLoader( handler,context );
	}
	
	/**
	 * Leaves flag at its default 0, so title rows built by this adapter get a button with no icon,
	 * state or click action.
	 */
	public HomeListAdapter(Context context,List<Node> list,Handler handler){
	    this.context = context;	    
	    this.list = list;
	    mImageAsynLoader = new AsynImageLoader( handler ,context );
	}
	
	public int getCount() {		
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	   
		// A new layout is built on each call and convertView is ignored, so rows are never
		// recycled. Even positions get a light background and odd ones keep the default.
		RelativeLayout itemLayout=new RelativeLayout(context);
		if (position % 2 == 0) {
			itemLayout.setBackgroundColor(Color.rgb(0xf9, 0xfb, 0xf7));		
		}
		
		// Any exception while building the row is printed, and the partly built layout is still
		// returned.
		try {	
			downloader = new Downloader(context);
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		Node node = list.get(position);
		
		// The flag is compared as a string. "0", "1" and "2" select the catalogue row and every
		// other value selects the title row. A null flag throws here, and the blank layout is
		// returned.
		if(node.getFlag().equals("1")||
		   node.getFlag().equals("2")||
		   node.getFlag().equals("0")){
			
			itemLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			
		    brief = new ImageView(context);
		
		    // These fixed ids (1777 image, 1778 name, 1770 type, 1779 popularity) are what the
		    // RIGHT_OF, LEFT_OF and BELOW rules below point at, so the ids and the rules must
		    // change together.
		    brief.setId(1777);
		    brief.setPadding(doScale(5), doScale(5), doScale(5), doScale(5));
		    RelativeLayout.LayoutParams briefParams = new RelativeLayout.LayoutParams(doScale(85),doScale(85));		   
		    briefParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    briefParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		
		    TextView nameText = new TextView(context);
		    nameText.setId(1778);
		    nameText.setText(node.getName());
		    // Shrinks the TextView's default size by 6 px; the size is read back in pixels, so the
		    // unit must stay COMPLEX_UNIT_PX.
		    nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameText.getTextSize()-6);
		    nameText.setTextColor(Color.BLACK);
			nameText.setPadding(doScale(5), doScale(5), 0, 0);
			nameText.setSingleLine(false);
	    	RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);	    
		    nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    nameParams.addRule(RelativeLayout.RIGHT_OF,1777);
		    nameParams.addRule(RelativeLayout.LEFT_OF,1770);	    	    
		
		    TextView typeText = new TextView(context);
		    typeText.setId(1770);
		    // judgeType reads only the first two characters of the code; for example, "0512" gives
		    // "【评书】".
		    typeText.setText("【"+judgeType(node.getCode())+"】");
		    typeText.setTextColor(Color.BLACK);
		    typeText.setPadding(0, doScale(5), doScale(15), 0);
			RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	   
			typeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			typeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
			TextView populationText = new TextView(context);
			populationText.setId(1779);
			populationText.setTextColor(Color.rgb(0x6b,0x6b,0x6b));
		    populationText.setText("人气:"+node.getFavourites());
			populationText.setPadding(doScale(5), doScale(10), 0, doScale(5));
			RelativeLayout.LayoutParams peoParams = new RelativeLayout.LayoutParams(doScale(215),LayoutParams.WRAP_CONTENT);	   
			peoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
			peoParams.addRule(RelativeLayout.RIGHT_OF,1777);	
			
			TextView fileNum=new TextView(context);
			String source="节目数:"+ node.getCount();
			// Only the exact value "完结" adds a red "[完]" after the count; the markup is rendered
			// by Html.fromHtml below.
			if(node.getIsOver().equals("完结")){
				source="节目数:"+ node.getCount()+" <font color='red'>[完]</font>";
			}
			fileNum.setText(Html.fromHtml(source));
			fileNum.setTextColor(Color.rgb(0x6b,0x6b,0x6b));
			fileNum.setPadding(0, doScale(10), doScale(25), doScale(5));
			RelativeLayout.LayoutParams fileParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	   
			fileParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fileParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			TextView briefText = new TextView(context);	
			briefText.setText("【简介】"+node.getBriefIntroduction().trim());
			briefText.setTextColor(Color.rgb(0x6b,0x6b,0x6b));
			briefText.setLines(2);
			briefText.setEllipsize(TextUtils.TruncateAt.END);
			briefText.setPadding(doScale(5), 0, doScale(5), doScale(5));
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
			
			tParams.addRule(RelativeLayout.BELOW, 1779);
			tParams.addRule(RelativeLayout.RIGHT_OF,1777);
		
			itemLayout.addView(brief, briefParams);
			itemLayout.addView(nameText, nameParams);
			// Rows flagged "0" show only the image and the name; the type, popularity and count
			// views are built but never added.
			if(!node.getFlag().equals("0")){
				itemLayout.addView(typeText, typeParams);
				itemLayout.addView(populationText, peoParams);		
				itemLayout.addView(fileNum, fileParams);
			}else{			
				// addRule with the same verb replaces the earlier anchor, so these params now
				// point BELOW the name (1778) instead of the popularity text.
				tParams.addRule(RelativeLayout.BELOW, 1778);
			}	    

			// The image view is found by id 1777 and tagged with the picture URL. It is then
			// handed to the loader along with the default drawable, decoded here on every call.
			ImageView imageView = (ImageView) itemLayout.findViewById( 1777 );
			imageView.setTag(node.getPicURL());
			SoftReference<Bitmap> softBitmap=new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image));
			mImageAsynLoader.loadBitmap(imageView,softBitmap.get());
	     }else{			
		    // Snapshot of the currently selected URL, compared against this row's URL and path
		    // further down.
		    url = FantasyNovelActivity.url;

		    RelativeLayout.LayoutParams rightPicParams = new RelativeLayout.LayoutParams(doScale(60),doScale(60));
			RelativeLayout rightButton = new RelativeLayout(context);	
			rightButton.setFocusable(false);
			// The path and position are captured as finals so the click listeners can reach this
			// node after getView has returned.
			final String pathString=list.get(position).getPath();
			final int index=position;
			
			rightPicParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Only in offline mode does the button get an icon, a state and a click action.
			if(getFlag()==1){
				File file = null;
				File tsFile = null;
				try{
				file = new File(pathString);
				tsFile = new File(pathString+".ts");
				}catch(Exception e){
					e.printStackTrace();
				}
				// The state comes from the disk each time the row is built. If the file exists,
				// the row shows the delete icon and state 3. If neither the file nor a ".ts" file
				// exists and the node is not already in state 2, it shows the download icon and
				// state 1. Otherwise it shows a spinner and state 2. For example, a missing
				// "a.mp3" next to an existing "a.mp3.ts" gives the spinner.
				if(file.exists()){
					rightButton.setBackgroundResource(R.drawable.delete);
					this.list.get(position).setState(3);
					this.list.get(position).setPath(pathString);
				}else if(!tsFile.exists() && list.get(position).getState() != 2){
					this.list.get(position).setState(1);
					rightButton.setBackgroundResource(R.drawable.down);
				}else{
					ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
					RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);							        
			        // Tapping the spinner of a download in progress opens the DownloadList screen.
			        pb.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,DownloadList.class));
							
						}
					});
			        rightButton.addView( pb , pbParams );
			        list.get(position).setState(2);
				}
				// The state is read when the button is clicked, not when the row is built. State 2
				// falls through both branches and does nothing.
				rightButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						if(list.get(index).getState()==1){							
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(context.getString(R.string.doding_tip))
								.setIcon(R.drawable.icon)
								.setMessage("您是否要下载"+list.get(index).getName()+"？")
								.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The download only goes ahead when BaseActivity.isWapsNoAdapter()
								// or FantasyNovelActivity.Versionflag is true. Otherwise an
								// outdated-version dialog is shown, and confirming it starts an
								// update check that may run without Wi-Fi and pops up its result.
								if(!(BaseActivity.isWapsNoAdapter()) && !FantasyNovelActivity.Versionflag){
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle(context.getString(R.string.doding_tip))
										.setMessage("您的应用版本过于陈旧，导致无法正常使用。强烈建议您重新启动该应用，" +
												"按弹出的更新提示升级产品，或者到应用市场，免费下载最新版。")
										.setIcon(R.drawable.icon)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {				    
												UmengUpdateAgent.setUpdateOnlyWifi(false);
												UmengUpdateAgent.setUpdateAutoPopup(true);
												UmengUpdateAgent.update(context);
												UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
												@Override
												public void onUpdateReturned(int updateStatus,	UpdateResponse updateInfo)
										    		{			    		
												}			    													    			
									      });		    				 
												   dialog.dismiss();
												  } 
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
													    public void onClick(DialogInterface dialog, int which) {
													    dialog.dismiss();
													   }
												  });
									        AlertDialog ad = builder.create();
									        ad.show();
								}else{
									// With the SD card readable, the button's icon is cleared and
									// replaced by a spinner at once, and downAction then marks the
									// node state 2 and redraws the list.
									if(BaseActivity.isSdAvailable()){
										dialog.dismiss();
										ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
										RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
								        rightButton.setBackgroundColor(Color.TRANSPARENT);
								        rightButton.addView( pb , pbParams );
										downAction(index);
									}else{
										sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：\n ·SD卡当前是否正在被USB读取\n ·您的手机是否安装了SD卡 \n ·您的SD卡是否已损坏\n· 客服QQ群号：100000000");
									}
									
								}
							}
						}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();
						   }
						  });
					        AlertDialog ad = builder.create();
					        ad.show();																				
				     }else if(list.get(index).getState()==3){
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(context.getString(R.string.doding_tip))
									.setIcon(R.drawable.icon)
									.setMessage("您是否删除该条目？")
									.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Deleting removes only the file at the node's path,
											// sets state 1 and redraws the list. On redraw, the
											// row shows the download icon unless a ".ts" file
											// still exists.
											if(BaseActivity.isSdAvailable()){
												dialog.dismiss();
												rightButton.setBackgroundResource(R.drawable.down);
												File file = new File(pathString);
												file.delete();												
												list.get(index).setState(1);
												notifyDataSetChanged();
											}else{
												sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：\n ·SD卡当前是否正在被USB读取\n ·您的手机是否安装了SD卡 \n ·您的SD卡是否已损坏\n· 客服QQ群号：100000000");												
											}
											} 
									}).setNegativeButton("取消",  new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int which) {
									    dialog.dismiss();
									   }
								  });						        
								    AlertDialog ad = builder.create();
								    ad.show();		 
												 		
							}
						}						
					});
				}
			
			
				// Id 1002 is the anchor the title text uses to sit LEFT_OF the button.
				rightButton.setId(1002);
				rightButton.setLayoutParams(rightPicParams);
				// This rule is added after setLayoutParams, but on the same params object that
				// addView receives below, so it still takes effect.
				rightPicParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView tv = new TextView(context);
				tv.setPadding(0, doScale(20), 0, doScale(20));
				tvParams.addRule(RelativeLayout.LEFT_OF, 1002);
				tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
				String itemText = list.get(position).getName();
				tv.setText(" "+itemText);
				tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
				// Red marks the row whose URL or path equals a non-empty selected URL; a null or
				// empty url never marks any row.
				if((url!=null&&!url.equals(""))&&url.equals(list.get(position).getURL())||(url!=null&&!url.equals(""))&&url.equals(list.get(position).getPath())){
					tv.setTextColor(Color.RED);
				}
				itemLayout.addView(rightButton,rightPicParams);
				itemLayout.addView(tv,tvParams);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return itemLayout;
	}
	
	public void setFlag(int flag){
		this.flag=flag;
	}
	
	public int getFlag(){
		return this.flag;
	}
	
	public List<Node> getList() {
		return list;
	}
	
	public void setList(List<Node> list) {
		this.list=list;
	}
	
	public void downAction(final int index){
		// Name, URL, path and key are read on the calling thread before the worker starts. The key
		// is the id path followed by the id as text; for example, id path 12 and id 7 give "127".
		final String name = list.get(index).getName();
		final String url = list.get(index).getDownURL();
		final String path = list.get(index).getPath();
		final String keyid = String.valueOf(list.get(index).getIdPath())+list.get(index).getId();		
		// State 2 is set before the redraw, so the redrawn row shows the spinner: its state is 2,
		// which rules out the download-icon case.
		list.get(index).setState(2);
		System.out.println("path----->"+path);
		new Thread(){ 
		public void run() {				
			try{  
				// The steps run in order: the download service first, then the task is queued on
				// the latest Downloader, then the download count is reported. A
				// SocketTimeoutException from the report is only printed, but any other exception
				// skips whatever steps remain.
				FantasyNovelActivity.downService.down();
				downloader.AddTask(name, url, path,keyid);	
				try{
				ItemOperate.updateDownNum(list.get(index).getParentCode(), getImeiInfo(), getMacAddress());
				}catch(SocketTimeoutException e){		
		        	  e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} }.start();
		notifyDataSetChanged();
	}
	
	/**
	* 得到px单位
	* @param params
	* @return
	* px数值
	*/
	public int doScale(int params) {
		// The product is truncated, not rounded; for example, SCALE 1.5 and 85 give 127.
		return (int) (SCALE * params);
	}
	
	/**
	 * 获取手机IMEI号
	 * */
	public String getImeiInfo(){
		// The fallback text is returned only when a step throws. A device ID that is null without
		// an exception is returned as is.
		String result = "未能获取IMEI";	
		try {
			TelephonyManager mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mTm.getDeviceId();	
			result = imei;
			Log.v("Info",result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取手机MAC号
	 * */
	public String getMacAddress(){
		String result = "未能获取MAC";	
		try {
			// If there is no Wi-Fi service or connection info, the call throws, and the fallback
			// text is returned.
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			result = wifiInfo.getMacAddress();	
			Log.v("Info","MAC:"+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String judgeType(String code){		
		String type="其他";					
		    // Codes shorter than two characters throw here instead of returning a type. Any
		    // two-character prefix without a match gives "其他".
		    String s = code.substring(0,2);
		    if(s.equals("03")){
		    	type="小说";
		    }else if(s.equals("04")){
		    	type="相声";
		    }else if(s.equals("05")){
		    	type="评书";
		    }else if(s.equals("06")){
		    	type="讲坛";
		    }else if(s.equals("07")){
		    	type="童趣";
		    }else if(s.equals("08")){
		    	type="音乐";
		    }else if(s.equals("09")){
		    	type="游戏";
		    }else if(s.equals("10")){
		    	type="英语";
		    }		
		return type;
	}
	
	/**
	 * The positive button opens the system memory-card settings screen; any exception while
	 * building or showing the dialog is only printed.
	 */
	public void sdErrorDialog(String text){
		 try{
			  AlertDialog.Builder builder = new AlertDialog.Builder(context);
			  builder.setTitle(context.getString(R.string.doding_tip))
				.setIcon(R.drawable.icon)
				.setMessage(text)
				.setPositiveButton("设置SD卡",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent("android.settings.MEMORY_CARD_SETTINGS"));
			}
		}).setNegativeButton("暂不设置",  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
	        AlertDialog ad = builder.create();
	        ad.show();		
		  }catch(Exception e){
			e.printStackTrace();
		} 
	}
	
}
