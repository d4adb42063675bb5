/*
 * Shows the app's preference screen, filling three category titles with external storage figures
 * and wiring a sleep timer to the "sleep_switcher" checkbox and the minutes stored under
 * TIME_INPUT. Turning the switch on reads the stored minutes and clamps them to at most 120. It
 * then shows a notice and starts a MyCountTimer that is also stored in
 * FantasyNovelActivity.myCountTimer; turning the switch off cancels that timer. Changing the
 * minutes while the switch is on asks for confirmation before the running timer is replaced the
 * same way. onTimeSet separately schedules a wake-up broadcast to AlamrReceiver through
 * AlarmManager.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.receiver.AlamrReceiver;
import com.obvizo.tingshumi.fantasy.utils.MyCountTimer;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;

public class Settings extends PreferenceActivity {

	/**
	 * Preference key shared by the EditTextPreference and by every read and write of the sleep
	 * minutes, which are stored as a string.
	 */
	private static String TIME_INPUT = "time_input";
	private CheckBoxPreference cb;
	private EditTextPreference ep;
	private MyCountTimer countTimer;
	private PreferenceCategory totalNumber;
	private PreferenceCategory freeNumber;
	private PreferenceCategory fileNumber;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// 为此Activity设置自定义的Theme
		setTheme(R.style.perference_set_activity);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setTitle("系统设置");
		// Starts from the shared timer so that unchecking the switch can cancel a countdown
		// started before this screen opened; new countdowns are kept there too.
		countTimer = FantasyNovelActivity.myCountTimer;
		getSdcardInfo();
		setTime();
	}

	public void setTime() {
		// Get the custom preference
		cb = (CheckBoxPreference) findPreference("sleep_switcher");
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Log.v("OnOff", "" + newValue.toString());
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(Settings.this);
				// The checkbox's new state is not saved yet, but the minutes are; "30" is used
				// when none have been stored.
				String t = sp.getString(TIME_INPUT, "30");
				SharedPreferences.Editor editor = sp.edit();
				long time = 0;
				// For a CheckBoxPreference newValue is a Boolean, so its text is "true" when the
				// switch is being turned on.
				if (newValue.toString().equals("true")) {
					if (t == null || t.equals("")) {
						time = 0;
					} else {
						// Text longer than three characters is taken as 120 without parsing, e.g.
						// "1000". "500" passes here, parses to 500 and is clamped below. Both
						// clamps commit "120" so the stored value matches the timer.
						if (t.trim().length() > 3) {
							time = 120;
							editor.putString(TIME_INPUT, "120");
							editor.commit();

						} else {
							time = Long.parseLong(t);
						}
					}
					if (time > 120) {
						time = 120;
						editor.putString(TIME_INPUT, "120");
						editor.commit();
					}
					// The notice reads the stored minutes, so it runs after the clamp commits and
					// shows "120" rather than the unclamped value.
					settingDialog();
					// Minutes become milliseconds with one tick per minute: 30 gives 1,800,000 ms.
					// The timer goes into both the field and the shared static so a later cancel
					// finds it.
					countTimer = FantasyNovelActivity.myCountTimer = new MyCountTimer(time * 60 * 1000, 60000);
					countTimer.setContext(Settings.this);
					countTimer.start();
				} else {
					if (countTimer != null) {
						Log.v("Cancel", "<><><>");
						countTimer.cancel();
					}
				}
				return true;
			}
		});
		ep = (EditTextPreference) findPreference(TIME_INPUT);
		ep.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					final Object newValue) {
				final SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(Settings.this);
				// This reads the saved switch state; the new minutes in newValue are not saved
				// until this listener returns.
				final boolean switcher = sp.getBoolean("sleep_switcher", false);
				if (switcher) {
					resetDialog(newValue, ep.getEditor());
				}
				// Returning true saves newValue right away, so the confirmation dialog only
				// decides whether the running countdown is replaced; a "120" commit from that
				// dialog overwrites the saved value.
				return true;
			}
		});

	}

	/**
	 * Sets an alarm hourOfDay hours and minute minutes from now. At 14:50, (1, 20) sets hour 15
	 * and minute 70, which the lenient Calendar rolls over to 16:10; an hour sum past 23 rolls
	 * over to the next day the same way.
	 */
	public void onTimeSet(int hourOfDay, int minute) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		Log.v("Date", "Hour" + mCalendar.get(Calendar.HOUR_OF_DAY) + "Minute:"
				+ mCalendar.get(Calendar.MINUTE));
		mCalendar.set(Calendar.HOUR_OF_DAY,
				mCalendar.get(Calendar.HOUR_OF_DAY) + hourOfDay);
		mCalendar.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE) + minute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		Log.v("Date2", "Hour" + mCalendar.get(Calendar.HOUR_OF_DAY) + "Minute:"
				+ mCalendar.get(Calendar.MINUTE));
		Intent intentamain = new Intent(Settings.this, AlamrReceiver.class);
		intentamain.putExtra("a", "shark_time");
		// Request code 0 with this same intent gives a PendingIntent that matches the one from any
		// earlier call, which lets the cancel below remove the previous alarm.
		PendingIntent pendingintenta = PendingIntent.getBroadcast(
				Settings.this, 0, intentamain, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingintenta);
		alarmManager.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),
				pendingintenta);
	}

	public void settingDialog() {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String t = sp.getString(TIME_INPUT, "30");
			if (t == null || t.trim().equals("")) {
				t = "0";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip))
					.setMessage("睡眠功能已开启,系统将于" + t + "分钟后为您停止播放，可在[睡眠设置中]调整时间")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog ad = builder.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On confirm, cancels the current timer and parses and clamps newValue exactly as the switch
	 * listener does. It then shows the notice and starts a new shared timer. The editor belongs to
	 * the minutes preference, so clamped writes land under the same key.
	 */
	public void resetDialog(final Object newValue, final SharedPreferences.Editor editor) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip))
					.setMessage("您已经启动睡眠设置，是否要覆盖之前的设置？")
					.setPositiveButton("确定",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (countTimer != null) {
								countTimer.cancel();
							}
							long time = 0;
							if (newValue == null || newValue.toString().equals("")) {
								time = 0;
							} else {
								if (newValue.toString().trim().length() > 3) {
									time = 120;
									editor.putString(TIME_INPUT, "120");
									editor.commit();
								} else {
									time = Long.parseLong(newValue.toString());
								}
							}

							if (time > 120) {
								time = 120;
								editor.putString(TIME_INPUT, "120");
								editor.commit();
							}
							// The notice reads the saved minutes, which by now hold newValue or
							// the clamped "120".
							settingDialog();

							countTimer = FantasyNovelActivity.myCountTimer = new MyCountTimer(time * 60 * 1000,
									60000);
							countTimer.setContext(Settings.this);
							countTimer.start();
						}
					}).setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getSdcardInfo() {
		// The keys and fields do not share names: "total_amount" receives the free space and
		// "space" the download estimate.
		totalNumber = (PreferenceCategory) findPreference("total_number");
		freeNumber = (PreferenceCategory) findPreference("total_amount");
		fileNumber = (PreferenceCategory) findPreference("space");

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File file = Environment.getExternalStorageDirectory();
			StatFs state = new StatFs(file.getAbsolutePath());
			Log.v("path", "" + file.getAbsolutePath());
			// Block figures are widened to double before multiplying so large cards do not
			// overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, above
			// Integer.MAX_VALUE.
			double blockCount = state.getBlockCount(); // 总块数
			Log.v(" blockCount", "" + blockCount);
			double blockSize = state.getBlockSize(); // 每块的字节数
			Log.v("blockSize", "" + blockSize);
			double freeBlocks = state.getFreeBlocks(); // 剩余的块数

			Log.v("freeBlocks", "" + freeBlocks);
			double totalSpace = blockCount * blockSize;
			double free = freeBlocks * blockSize;
			totalNumber.setTitle("  SD卡容量：" + getSize(totalSpace));
			freeNumber.setTitle("  剩余容量：" + getSize(free));
			fileNumber.setTitle("  还可下载：" + getFileAmount(free) + "个文件[估算值]");
		} else {
			totalNumber.setTitle("  sd卡容量：SD卡异常，暂时无法获取");
			freeNumber.setTitle("  剩余容量：SD卡异常，暂时无法获取");
			fileNumber.setTitle("  还可下载：无法估计");
			sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：\n"
					+ " ·SD卡当前是否正在被USB读取\n" + " ·您的手机是否安装了SD卡 \n" + " ·您的SD卡是否已损坏\n"
					+ "· 客服QQ群号：123456789");
		}

	}

	/**
	 * Formats a byte count in binary units, rounded half up to two decimals. The thresholds are
	 * strict: 3,221,225,472 gives "3.0GB", while exactly 1,073,741,824 gives "1024.0MB".
	 */
	public String getSize(double d) {
		String size = "";
		if (d > 1024 * 1024 * 1024) {
			double kb = d / (1024 * 1024 * 1024);
			BigDecimal bd = new BigDecimal(kb);
			double ka = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			size = ka + "GB";
		}
		else if (d > 1024 * 1024) {
			double kb = d / (1024 * 1024);
			BigDecimal bd = new BigDecimal(kb);
			double ka = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			size = ka + "MB";
		} else if (d > 1024) {
			double kb = d / 1024;
			BigDecimal bd = new BigDecimal(kb);
			double ka = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			size = ka + "KB";
		}
		return size;
	}

	/**
	 * Assumes 3.5 MiB (3,670,016 bytes) per file and truncates: 100 MiB free gives 28.
	 */
	public int getFileAmount(double f) {
		int amount = (int) (f / (3.5 * 1024 * 1024));
		return amount;
	}

	/**
	 * Offers to open the system storage settings through the MEMORY_CARD_SETTINGS action or to
	 * dismiss; failures to build or show the dialog are printed and ignored.
	 */
	public void sdErrorDialog(String s) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip))
					.setMessage(s)
					.setPositiveButton("设置SD卡",

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(
									"android.settings.MEMORY_CARD_SETTINGS"));
						}
					}).setNegativeButton("暂不设置",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
