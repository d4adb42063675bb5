/*
 * Checks in the background whether the server reports a newer version code than the installed
 * package and, if so, sends message 0 to the Handler given to the constructor. updateCheck starts
 * a thread that compares the two codes and posts to updateHandler, which forwards the message on
 * the thread that built this object. updateTip shows a dialog whose two buttons both dismiss it
 * and send message 0 to that same Handler.
 */
package com.obvizo.tingshumi.fantasy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;

public class ForceUpdate {
	private Context context;
	private Handler handler;

	/**
	 * The context is used for the package lookup and the dialog; the handler receives every
	 * message this class sends.
	 */
	public ForceUpdate(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void updateCheck(final String softwareCode, final Handler handler) {
		try {
			new Thread() {
				public void run() {
					try {
						PackageInfo pi = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						// Version code of the installed package, compared as an int with the
						// server's value.
						int loclaVersion = pi.versionCode;
						int newVersion = 0;
						try {
							// A reply that is not a number leaves newVersion at 0, so no message
							// is sent for any positive local code.
							newVersion = Integer.parseInt(ItemOperate
									.getVersionCode(softwareCode));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Log.v("English", "LoclaVersion:" + loclaVersion + "<new version>" + newVersion);
						
						if (newVersion > loclaVersion) {

							// Sent through updateHandler so the forward to the caller's Handler
							// happens on the looper of the thread that created this object.
							updateHandler.sendEmptyMessage(0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.doding_tip))
				.setMessage(
						"您的应用版本过于陈旧，导致无法正常使用。强烈建议您重新启动该应用，按弹出的更新提示升级产品，或者到应用市场，免费下载最新版。")
				.setIcon(R.drawable.icon)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								dialog.dismiss();
								handler.sendEmptyMessage(0);
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {

								dialog.dismiss();
								// Both buttons send the same message 0, so the receiver cannot
								// tell which one was pressed.
								handler.sendEmptyMessage(0);

							}
						});
		AlertDialog ad = builder.create();
		ad.show();
	}

	
	
	
	/**
	 * Created with the no-argument constructor while the object is built, so it is bound to that
	 * thread's looper, and the constructing thread must have one.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					handler.sendEmptyMessage(0);
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
