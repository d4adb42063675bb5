// Stand-in for the Umeng feedback SDK (no registry serves it): there is no feedback service here.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService
{
	public static void enableNewReplyNotification(Context context, NotificationType type)
	{
	}

	public static void openUmengFeedbackSDK(Context context)
	{
		// Umeng opens a feedback screen here; this stub only shows a toast.
		Toast.makeText(context, "反馈服务在此不可用", Toast.LENGTH_SHORT).show();
	}
}
