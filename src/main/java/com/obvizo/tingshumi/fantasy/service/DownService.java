/*
 * Runs downloads one at a time on a background worker and reports their progress through
 * notifications and broadcasts. A bound client calls down() on the binder, which sets isrun and,
 * while status is EMPTY, starts a thread running downSingleThread. That loop asks the Downloader
 * every 2 seconds for its next DownloadInfo and resumes the file from the stored length with an
 * HTTP Range request. It saves progress back to the Downloader, and on completion it renames the
 * temporary file and deletes the record. Progress, completion and errors go as Messages to
 * handler, which updates notifications and broadcasts DOWNRECEIVER. Stop() clears isrun, so the
 * loop ends.
 */
package com.obvizo.tingshumi.fantasy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.obvizo.tingshumi.fantasy.DownloadList;
import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.utils.DownloadInfo;
import com.obvizo.tingshumi.fantasy.utils.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 下载服务类
 */
public class DownService extends Service {
	
	/**
	 * 下载进度通知的ID
	 */
	private static final int NOID = 0x01;
	/**
	 * 下载中
	 */
	private static final int DOWNING = 0x01;
	/**
	 * 等待下载
	 */
	private static final int WAITING = 0x02;
	/**
	 * 下载为空
	 */
	private static final int EMPTY = 0x03;
	/**
	 * 更新通知进度
	 */
	private static final int UPDATE_NOTIFY_PROGRESS = 0x03;
	/**
	 * 更新通知结束
	 */
	private static final int UPDATE_NOTIFY_COMPLETE = 0x04;
	/**
	 * 下载时出现异常通知
	 */
	private static final int DOWNLOAD_EXCEPTION_NOTIFY = 0x06;

	/**
	 * 下载状态
	 */
	private int status = EMPTY;
	
	/**
	 * 是否运行中
	 */
	private Boolean isrun =false;
	
	/**
	 * 广播接收通知名称
	 */
	private static final String DOWNRECEIVER="com.obvizo.tingshumi.fantasy.DOWNRECEIVER";

	/**
	 * Store of download records. The worker takes the next task from it, saves byte counts to it,
	 * checks whether a task is still wanted, and deletes finished tasks.
	 */
	Downloader downloader;
	
	/**
	 * 队列列表
	 */
	private Map<Integer, Queue> queueList;
	/**
	 * 通知
	 */
	private NotificationManager nManager;
	/**
	 * Handler 处理通知更新消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// updateProgressBar packs each message the same way: what is the kind, arg1 is the
			// percent, arg2 is the notification id, obj is the Notification, and the "url" string
			// is in the data Bundle.
			String urlString = msg.getData().getString("url");
			Notification notify = (Notification) msg.obj;
			int notifi_id = msg.arg2;
			switch (msg.what) {
			case UPDATE_NOTIFY_PROGRESS: {
				try {
					// The bar's maximum is 100, so arg1 is shown directly as a percentage. For
					// example, arg1 = 25 fills a quarter of the bar and shows "25%".
					notify.contentView.setProgressBar(R.id.downloadProgress,
							100, msg.arg1, false);
					notify.contentView.setTextViewText(R.id.percetText, msg.arg1 + "%");
					nManager.notify(notifi_id, notify);
					System.out.println(" UPDATE_NOTIFY_PROGRESS  "+notifi_id+"  "+msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case UPDATE_NOTIFY_COMPLETE: {
				// The completion notice is posted under the task's own id, and the shared progress
				// notification NOID is removed. Flag "1" tells receivers the download finished.
				nManager.notify(notifi_id, notify);
				nManager.cancel(NOID);
				System.out.println("Complete"+notifi_id);
				SendBroad(urlString, "1");
				break;
			}
			case DOWNLOAD_EXCEPTION_NOTIFY:{
				// Errors also post under the task id and clear NOID. They broadcast flag "2" with
				// the task's url.
				nManager.notify(notifi_id, notify);
				nManager.cancel(NOID);
				nManager.notify(notifi_id, notify);
				SendBroad(urlString, "2");
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Sets up nManager, queueList and downloader. The binder and the worker use all three, so this
	 * must run before any down() call.
	 */
	public void onCreate() {
		super.onCreate();
		System.out.println("down server is create.");
		nManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		queueList = new HashMap<Integer, Queue>();
		downloader=new Downloader(this);
	}

	/**
	 * 
	 * 开始下载
	 */
	private void startDownLoad() {

		// A worker starts only while status is EMPTY; it is WAITING from here until the worker ends.
		if (this.status == EMPTY){
			this.status = WAITING;
			// A separate thread is needed because the loop sleeps and reads from the network.
			new Thread() {
				@Override
				public void run() {
					downSingleThread();
				}
			}.start();			
		}

	}
	
	/**
	 * 
	 * 下载单线程
	 */
	private void downSingleThread(){
		// 这些变量在多轮循环之间保留
		int tmpid=0;
		String tmpname="";
		String url="";
		// The streams and connection are declared outside the loop so the finally block can close
		// whatever the current iteration opened.
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;
		do {
			try {
				status = WAITING;
				// The wait comes before every lookup, including the first, so a download starts
				// about 2 seconds after down().
				Thread.sleep(2000);
				DownloadInfo info = downloader.getMinInfo();
				// continue in a do-while jumps to the while(isrun) test. With nothing queued, the
				// worker keeps polling every 2 seconds until Stop() is called.
				if (info == null){
					System.out.println("Down While Info is Null");
					tmpid=0;
					continue;
				}
				tmpid=info.getId();
				tmpname=info.getName();
				url=info.getUrl();
				// Data goes to path + ".ts" and is renamed to path only after the full download.
				// For example, "/sdcard/x/a.mp3" is written as "/sdcard/x/a.mp3.ts".
				String filename = info.getPath()+".ts";
				status = DOWNING;
				Notification notify = NotifyDowning(tmpname, 0);
				updateProgressBar(NOID, info.getUrl(),
						UPDATE_NOTIFY_PROGRESS, 0, notify);
				// The parent folder is the text before the last '/'. A path without '/' makes
				// substring throw, and that ends the task through the error branch.
				File filepath = new File(info.getPath().substring(0,
						info.getPath().lastIndexOf("/")));
				if (!filepath.exists()) {
					filepath.mkdirs();
				}
				File file = new File(filename);
				file.createNewFile();
				// The stream opens in append mode, so new bytes follow whatever the truncate below
				// leaves.
				os = new FileOutputStream(file, true);

				// Progress starts from the stored length and grows by each chunk read. The file keeps
				// that many bytes, and only the rest is requested.
				int currentLength = info.getCurrentLength();
				((FileOutputStream) os).getChannel().truncate(currentLength);
				int ID=info.getId();

				URL url2 = new URL(info.getUrl());
				httpConn = (HttpURLConnection) url2.openConnection();
				httpConn.setConnectTimeout(5000);
				// Example: a stored length of 102400 sends "bytes=102400-", so the server returns
				// only the bytes after what the file already holds.
				httpConn.setRequestProperty("Range", "bytes=" + currentLength + "-");
				try {
					is = httpConn.getInputStream();
				} catch (Exception e) {
					// If the response cannot be opened, the task is stopped in the Downloader. The
					// exception is then rethrown with a message other than "0" or "2", so the
					// error notification is shown.
					downloader.StopTaskItem(info.getKeyid());
					throw new Exception(e.toString());
				}
				byte[] buffer=new byte[1024*50];
				int length=0;
				int count=0;
				while((length=is.read(buffer))!=-1){					
					os.write(buffer, 0, length);
					currentLength+= length;
					count++;
					// count must exceed 10, so progress is saved and shown every 11 chunks of up
					// to 50 KiB. The cast to long keeps currentLength * 100 from overflowing int
					// for files over about 21 MB. For example, 5,000,000 of 20,000,000 bytes gives
					// 25. A stored length of 0 makes the division throw.
					if(count>10){
						downloader.updataInfos(ID, currentLength);
						updateProgressBar(NOID,info.getUrl(),UPDATE_NOTIFY_PROGRESS, (int) ((long) currentLength * 100 / info.getLength()), notify);
						count=0;
						// When the Downloader no longer marks this task as downloading, "0" ends
						// it without an error notice.
						if (!downloader.isDown(info.getId())){
							throw new Exception("0");
						}
					}
					// Stop() clears isrun, and this check runs after each chunk, so a stop takes
					// effect within one buffer of data.
					if(!isrun){
						break;
					}
				}
				// 未读完即停止：保存进度后结束本次下载 (stopped after the last byte, it completes)
				if(length!=-1&&currentLength<=info.getLength()){
					downloader.updataInfos(ID, currentLength);
					throw new  Exception("2");
				}
				// Completion posts the done notice under the task id, gives the file its final
				// name, and deletes the record so getMinInfo does not return the task again.
				Notification notify2=NotifyComplete(info.getName());
				updateProgressBar(info.getId(), info.getUrl(), UPDATE_NOTIFY_COMPLETE, 100,notify2);						
				renameSDFile(filename, info.getPath());
				downloader.DeleteByID(ID);
			} catch (Exception e) {
				e.printStackTrace();
				// "0"：任务被移除，"2"：下载被停止，均不提示错误
				if(e.getMessage()!="0"&&e.getMessage()!="2"){
					if(tmpid!=0){
						Notification noti=NotifyError(tmpname);
						updateProgressBar(tmpid,url,DOWNLOAD_EXCEPTION_NOTIFY, 100, noti);
					}						
				}
				// Every failure path removes the shared progress notification, including the
				// silent "0" and "2" cases.
				nManager.cancel(NOID);
			} finally{
				try {
					if (os != null) {
						// The stream is flushed before close so buffered bytes reach the file
						// before the next iteration reopens it.
						os.flush();
						os.close();
					}
					if (is != null)
						is.close();
					if (httpConn != null)
						httpConn.disconnect();
				} catch (Exception e2){
					e2.printStackTrace();
				}
			}
		} while(isrun);
		// A later down() starts a new worker.
		status = EMPTY;
	}

	/**
	 * Builds the Message described in handleMessage and sends it to handler. Notification changes
	 * then run on the handler's thread and not on the worker.
	 */
	private void updateProgressBar(int notify_Id, String url, int what,
			int progress, Notification notify) {
		Message msg = Message.obtain(handler, what, progress, notify_Id, notify);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 生成下载进度通知
	 * @param tickText
	 * @param size
	 * @return
	 */
	private Notification NotifyDowning(String tickText, int size) {
		// Tapping the notification opens DownloadList. size sets the starting percent of the bar
		// and its text. All three notification builders use request code 0 with
		// FLAG_UPDATE_CURRENT, so they share one PendingIntent.
		Intent intent = new Intent(this, DownloadList.class);
		// setFlags函数设置启动模式，这里是用来设置activity的启动模式
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT：更新已存在的PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification();
		// 通知图标
		noti.icon = android.R.drawable.stat_sys_download;
		noti.tickerText = tickText; // 显示的文本
		noti.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		noti.flags = Notification.FLAG_AUTO_CANCEL; // 在通知栏上点击此通知后自动清除此通知
		// 设置intent
		noti.contentIntent = contentIntent;
		// 设置RemoveView显示
		noti.contentView = new RemoteViews(getPackageName(),
				R.layout.download_progress);
		// 设置进度条
		noti.contentView.setProgressBar(R.id.downloadProgress, 100, size, false);
		// 设置文本
		noti.contentView.setTextViewText(R.id.downloadText, tickText);
		noti.contentView.setTextViewText(R.id.percetText, size + "%");
		return noti;
	}

	@Override
	public void onDestroy() {
		System.out.println("DownService Destory");
		// Removes the shared progress notification when the service is destroyed.
		nManager.cancel(NOID);
		super.onDestroy();
	}

	/**
	 * Uses the download_complete layout, which has no progress bar, and shows "下载完成" as the status
	 * text.
	 */
	private Notification NotifyComplete(String tickText) {
		System.out.println(" newCompleteNotification ");
		Intent intent = new Intent(this, DownloadList.class);
		// setFlags函数设置启动模式，这里是用来设置activity的启动模式
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT：更新已存在的PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification();
		// 通知图标
		noti.icon = android.R.drawable.stat_sys_download_done;
		noti.tickerText = tickText; // 显示的文本
		noti.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		noti.flags = Notification.FLAG_AUTO_CANCEL; // 在通知栏上点击此通知后自动清除此通知
		// 设置intent
		noti.contentIntent = contentIntent;
		// 设置RemoveView显示
		noti.contentView = new RemoteViews(getPackageName(),
				R.layout.download_complete);
		// 设置文本
		noti.contentView.setTextViewText(R.id.downloadText, tickText);
		noti.contentView.setTextViewText(R.id.percetText, "下载完成");
		return noti;
	}

   
	/**
	 * Uses the same layout as the completion notice, with a stop-error icon and a retry message in
	 * the status text.
	 */
	private Notification NotifyError(String tickText) {
		System.out.println(" NotifyError ");
		Intent intent = new Intent(this, DownloadList.class);
		// setFlags函数设置启动模式，这里是用来设置activity的启动模式
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT：更新已存在的PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new Notification();
		// 通知图标
		noti.icon = android.R.drawable.stat_notify_error;
		noti.tickerText = tickText; // 显示的文本
		noti.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
		noti.flags = Notification.FLAG_AUTO_CANCEL; // 在通知栏上点击此通知后自动清除此通知
		// 设置intent
		noti.contentIntent = contentIntent;
		// 设置RemoveView显示
		noti.contentView = new RemoteViews(getPackageName(),
				R.layout.download_complete);
		// 设置文本
		noti.contentView.setTextViewText(R.id.downloadText, tickText);
		noti.contentView.setTextViewText(R.id.percetText, "发生错误，请重新尝试下载！");
		return noti;
	}

	// 内部使用的AIDL
	IDownService.Stub mBinder = new IDownService.Stub() {
		@Override
		public void down() throws RemoteException {
			// isrun is set before startDownLoad so a new worker's loop condition holds. A call
			// while a worker already runs only keeps isrun true.
			isrun=true;
			startDownLoad();
		}

		@Override
		public void Stop() throws RemoteException {
			// The worker sees this after its current chunk, or at the while test after its
			// 2-second wait, and then sets status back to EMPTY.
			isrun=false;
		}

		@Override
		public void cancelQueue(int id) throws RemoteException {
			// Marks the queue with this id as cancelled. An unknown id is ignored.
			if (queueList.containsKey(id)) {
				queueList.get(id).setCancel(true);
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same stub, so all of them drive the one shared worker.
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// When a client unbinds, the notification of each queue that was not cancelled is removed.
		Iterator<Map.Entry<Integer, Queue>> queueItor = queueList.entrySet()
				.iterator();
		while (queueItor.hasNext()) {
			Map.Entry<Integer, Queue> entry = queueItor.next();
			Queue queue = entry.getValue();
			if (!queue.isCancel()) {
				nManager.cancel(queue.getId());
			}
		}

		return super.onUnbind(intent);
	}

	// 文件重命名
	private Boolean renameSDFile(String oldfilePath, String newFilePath) {
		File oleFile = new File(oldfilePath);
		File newFile = new File(newFilePath);
		// Returns renameTo's result, which is false when the rename fails.
		return oleFile.renameTo(newFile);
	}

	/**
	 * 下载广播消息
	 * @param url
	 * @param flag
	 */
	private void SendBroad(String url,String flag){
		// Receivers of DOWNRECEIVER get the task url and a flag: "1" for completed, "2" for
		// failed.
		Intent intent=new Intent(DOWNRECEIVER);
		intent.putExtra("url", url);
		intent.putExtra("flag",flag);
		sendBroadcast(intent);
	}

}
