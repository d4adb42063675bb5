/*
 * Each start spawns a worker that takes the file name and type from TempFile, creates the download
 * folder, fetches the file and, on success, launches a viewer for it. The service stops itself
 * whatever the outcome.
 */
package com.obvizo.tingshumi.fantasy.dodinglist;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.utils.HttpDownloader;

import java.io.File;

/**
 * Downloads the promoted file named by the "push_what" extra into the download folder, offers
 * to open it, then stops.
 */
public class PushLoadService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Read on the calling thread, before the worker starts.
		final DoPushLoaf dpl = (DoPushLoaf) intent.getSerializableExtra("push_what");
		new Thread()
		{
			public void run()
			{
				try
				{
					TempFile tf = new TempFile(dpl);
					String fileName = tf.getFileName() + "." + tf.getFileType();
					new File(AppConf.LOCAL_FILE).mkdirs();
					// downFile answers 0 when the file is written, -1 otherwise.
					if (new HttpDownloader().downFile(tf.getFileUrl(), AppConf.LOCAL_FILE + "/", fileName) == 0)
					{
						String type = tf.getFileType().toLowerCase();
						String mime = type.equals("apk") ? "application/vnd.android.package-archive"
								: MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
						Intent view = new Intent(Intent.ACTION_VIEW);
						view.setDataAndType(Uri.fromFile(new File(AppConf.LOCAL_FILE + "/" + fileName)),
								mime == null ? "*/*" : mime);
						// A service has no task of its own, so starting an activity from it needs
						// NEW_TASK.
						view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(view);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				stopSelf();
			}
		}.start();
		// NOT_STICKY means that if the process is killed, the system does not restart the service
		// with a null intent.
		return START_NOT_STICKY;
	}
}
