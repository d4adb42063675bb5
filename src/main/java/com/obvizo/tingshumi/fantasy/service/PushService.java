/*
 * Keeps a one-minute check chain running on the main-thread handler. In each matching hour,
 * showNotification fetches the newest items on a worker thread and lets a local handler compare
 * the first item's code with the stored one. onStart loads that code from the TingshuSettings
 * table, and a changed code is saved back before the notification is posted. A NetReceiver for
 * connectivity changes is registered in onCreate and unregistered in onDestroy. The code and nList
 * fields are shared by the fetch thread, the local handler and the database helpers.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;
import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.receiver.AlamrReceiver;
import com.obvizo.tingshumi.fantasy.receiver.NetReceiver;
import com.obvizo.tingshumi.fantasy.utils.DataBaseHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Started service that checks once a minute and, at its first check from 12:00 and from 20:00 local
 * time, fetches the newest item. It notifies only when that item's code differs from the stored one.
 */
public class PushService extends Service 
{
	private String TAG = "PushService";
	private PendingIntent mAlarmPendingIntent;
	private List<Node> nList  = new ArrayList<Node>();
	/**
	 * Code of the last item notified about, persisted under the service_new_code key.
	 */
	private String code;//new code
	private String time;
	private Handler handler = new Handler();
	/**
	 * Every notify uses this same id, so a newer notification replaces the one still shown.
	 */
	private int NOTIFICATION_ID=1;
	/**
	 * Hour of the last push. For example, at 12:00 it becomes 12 and the checks from 12:01 to
	 * 12:59 don't match; at 20:00 it becomes 20, and the next noon differs from it again.
	 */
	private int pushedHour = -1;
	private NetReceiver netReceiver;
	/**
	 * The receiver is built once here, so onCreate registers and onDestroy unregisters the same
	 * instance.
	 */
	public PushService(){
		netReceiver = new NetReceiver();
	}
	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.v(TAG,"onBind");
		return null;
	}
	@Override
	public void onCreate() 
	{
		Log.v(TAG,"onCreate");
		super.onCreate();
		netReceiverRegister();//网络广播注册
		 Intent mAlarmIntent = new Intent(this, AlamrReceiver.class);
		 mAlarmPendingIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, 0);
	}
	@Override
	public void onDestroy()
	{
		Log.v(TAG,"onDestroy");
		unregisterReceiver(netReceiver);
		// Passing null removes every pending callback, which ends the minute chain started by
		// coreAction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
   	public void onStart(Intent intent, int startId)
    {
        Log.v(TAG,"onStart");
        super.onStart(intent, startId);
        // Loading the stored code before the first check keeps an item already notified about from
        // being announced again after a restart.
        code =  getUserDataInDB("service_new_code");
         // Each onStart call begins another chain on the same handler, and onDestroy clears all of
         // them.
         coreAction();
    
    }
   
     public void coreAction() 
     {
    	 // 每分钟检查一次，12:00 和 20:00 时推送通知
    	 handler.postDelayed(new Runnable()
    	 {
    		@Override
			public void run() 
    		{
				Date time = new Date(System.currentTimeMillis());
				// The first check in the 12 or 20 o'clock hour matches, also when the device slept
				// through its minute 0.
				if((time.getHours() == 12 || time.getHours() == 20) && time.getHours() != pushedHour )
				{								
						pushedHour = time.getHours();
						showNotification();
				}
				handler.postDelayed(this,60000);
			}
		},60000);
	}
     public void showNotification()
     {     
    	 int icon = R.drawable.umeng_fb_statusbar_icon;
    	 try {
	         long when = System.currentTimeMillis();
	         // The notification is built up front, and its title and text are filled in by the
	         // handler only once a changed code arrives.
	         Notification notification = new Notification(icon, getString(R.string.notification_ticker_text), when);
	         RemoteViews contentView = new RemoteViews(getPackageName(),  R.layout.custom_new_notify);
	         notification.flags = Notification.FLAG_AUTO_CANCEL;
	         notification.contentView = contentView;
	         Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
	         notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	         notificationIntent.setClass(this, FantasyNovelActivity.class);
	         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	         PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	         notification.contentIntent = contentIntent;
	        
	         final  String ns = Context.NOTIFICATION_SERVICE;//执行通知操作
	         final NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	         
	         // This handler is created on the thread calling showNotification, which is the main
	         // thread when the call comes from coreAction, so the comparison and notify run there
	         // after the fetch finishes.
	         final Handler handler = new Handler()
	    	 {
	    		 @Override
	    		 public void handleMessage(Message msg)
	    		 {
	    			 switch(msg.what)
	    			 {  
	    			 case 0:
	    				 if(nList.size() > 0){
	    					 if(!nList.get(0).getCode().equals(code)){
	    						 Log.v(TAG,"notify<code>"+code+"<new>"+nList.get(0).getCode());	
	    						 code = nList.get(0).getCode();
	    						 // The new code is stored before notifying, so a later check with
	    						 // the same first item stays silent.
	    						 saveUserDataInDB("service_new_code", code);
	    						 notification.contentView.setImageViewResource(R.id.image, R.drawable.umeng_fb_statusbar_icon);
	    					     notification.contentView.setTextViewText(R.id.title,nList.get(0).getName());
	    					     notification.contentView.setTextViewText(R.id.text,nList.get(0).getBriefIntroduction());
	    						 mNotificationManager.notify(NOTIFICATION_ID, notification);
	    					 }		 
	    				 }
	    				 break;
	    			 }	
	    		 }
	    	 };
	    	 
	    	Thread t =  new Thread(){
	    		 @Override
	    		 public void run(){
	    			try {
						// On a SocketTimeoutException no message is sent, so nList and code keep
						// their values and nothing is notified during this hour.
						nList = ItemOperate.getItemFromNew(1, 2);
						handler.sendEmptyMessage(0);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					}
	    		 }
	    	 };
	    	 t.start();
    	 } catch (Exception e) {
			e.printStackTrace();
		 }
     }
     /**
      * Returns null when opening the database throws.
      */
     public SQLiteDatabase getDataBase(Context c)
 	{
 		SQLiteDatabase dicData = null;
 		DataBaseHelper myDbHelper = new DataBaseHelper(c);
 		try 
 		{
 			dicData = myDbHelper.getWritableDatabase();
 		} 
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 		return dicData;
 	}
     /**
      * Upserts a setting: it counts the rows with this name, then updates when one exists and
      * inserts otherwise.
      */
     public void saveUserDataInDB(String setName,String setValue) 
     {
     	 SQLiteDatabase dicData = getDataBase(this);// 获得数据库实例
     	String sqlSelect = "select * from   " +
     			"[TingshuSettings]   " +
     			"where   " +
     			"set_name=?;";//select
     	String sqlUpdate = " update   " +
     			"[TingshuSettings]   " +
     			"set   set_content=?   " +
     			"where   set_name=?;";//update
     	String sqlInsert = "insert   into "+
     					   "[TingshuSettings](set_name,set_content)" +
     					   "values(?,?);";// insert
     	Log.v("doding","save user data>"+sqlInsert);
        try 
         {

        	 Cursor cursor = dicData.rawQuery(sqlSelect, new String[]{setName});
        	 int count = cursor.getCount();
        	 cursor.close();
        	 if(count>0){
        		 dicData.execSQL(sqlUpdate, new Object[]{setValue, setName});
        	 }else
        		 dicData.execSQL(sqlInsert, new Object[]{setName, setValue});
         } 
         catch (Exception e) 
         {
             e.printStackTrace();
             if (dicData != null) 
             {
                 dicData.close(); // 关闭数据库操作
             }
         }
         dicData.close();
    }
     /**
      * Returns the stored value, or the empty string when no row matches or the query throws.
      */
     public String getUserDataInDB(String key) 
     {
    	 SQLiteDatabase dicData = getDataBase(this);// 获得数据库实例
    	 String value="";
         try 
         {
	         String sql = "select set_content from TingshuSettings where set_name=?";
	         Cursor cursor =  dicData.rawQuery(sql, new String[]{key});
	         cursor.moveToFirst();// 第一行
	         if(cursor.getCount() > 0)
             {
            	 value = cursor.getString(cursor.getColumnIndex("set_content"));
             }
	         cursor.close();
	         dicData.close();
	         }
         catch (Exception e)
         {
        	 e.printStackTrace();
         }
         Log.v("doding","get user data>"+value);
         return value;
     }
    
     /**
      * Returns true only when there is an active network that reports itself connected and in the
      * CONNECTED state, and false on any exception.
      */
     public boolean isConnect(Context context) 
     {
    	 // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
    	 try 
    	 {
    		 ConnectivityManager cm = (ConnectivityManager) context
    		 .getSystemService(Context.CONNECTIVITY_SERVICE);
    		 if (null != cm)
    		 {
    			 NetworkInfo info = cm.getActiveNetworkInfo();    
    			 if (info != null && info.isConnected()) 
    			 {    
    				 if (info.getState() == NetworkInfo.State.CONNECTED) 
    				 {    
    					 return true;    
    				 }    
    			 }    
	         }
    	 } 
    	 catch (Exception e)
    	 {
	            e.printStackTrace();
    	 }
         return false;
     }
     
 	public  void cancelNotificationIcon(int notificationId)
 	{
 	        try 
 	        {
 	            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
 	            notificationManager.cancel(notificationId);
 	        } 
 	        catch (Exception e) 
 	        {
 	            e.printStackTrace();
 	        }      
 	}
 	/**
 	 * Cancels this service's notification and returns a pending intent wrapping an empty Intent.
 	 */
 	private PendingIntent  cancelNotify(){
	       cancelNotificationIcon(NOTIFICATION_ID);//取消通知提示
       	Intent intent=new Intent(); 
       	PendingIntent contentIntent=PendingIntent.getActivity(this, 0, intent, 0); 
		return contentIntent;
 	}
 	public void netReceiverRegister()
 	{
 		IntentFilter mFilter = new IntentFilter();
 		// This action string is the connectivity change broadcast, and the receiver must be
 		// unregistered exactly once, which onDestroy does.
 		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
 		this.registerReceiver(netReceiver, mFilter);
 	}
}
