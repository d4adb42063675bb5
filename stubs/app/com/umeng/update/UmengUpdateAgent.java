// Stand-in for the Umeng update SDK (no registry serves it): never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
	/** The status reported to the listener: no update (the Umeng SDK's value for "no"). */
	public static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context)
	{
		if (listener != null)
		{
			// This stub answers at once on the calling thread, whereas Umeng checks its server in
			// the background.
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	public static void setOnDownloadListener(UmengDownloadListener downloadListener)
	{
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi)
	{
	}

	public static void setUpdateAutoPopup(boolean autoPopup)
	{
	}

	public static void setUpdateListener(UmengUpdateListener updateListener)
	{
		listener = updateListener;
	}
}
