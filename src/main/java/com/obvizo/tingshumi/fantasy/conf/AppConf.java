/*
 * Holds process-wide values shared by screens, adapters and services: where downloads are stored
 * and the layout scale.
 */
package com.obvizo.tingshumi.fantasy.conf;

import android.os.Environment;

public class AppConf
{
	// The download folder, with no trailing "/": callers join it with "/" and compare paths with it.
	public static final String LOCAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tingshumi";

	// Layout scale against the 480-pixel design width; BaseActivity sets it, the adapters read it.
	public static double SCALE = 1;
}
