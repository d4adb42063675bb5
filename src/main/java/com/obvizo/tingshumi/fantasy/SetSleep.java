/*
 * Preference screen for a sleep timer, loaded from an XML resource, with a switch keyed
 * "sleep_switcher" and a minutes field keyed by TIME_INPUT. Turning the switch on caps the stored
 * minutes at 120, shows a notice and starts a MyCountTimer. That timer is kept both in countTimer
 * and in the static FantasyNovelActivity.myCountTimer, and turning the switch off cancels it.
 * Editing the minutes while the switch is on asks for confirmation and, if accepted, replaces the
 * running timer. onTimeSet separately schedules a broadcast to AlamrReceiver through AlarmManager.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.receiver.AlamrReceiver;
import com.obvizo.tingshumi.fantasy.utils.MyCountTimer;

import java.util.Calendar;

public class SetSleep extends PreferenceActivity
{
	/**
	 * Preference key shared by the minutes field, both listeners and settingDialog; reads fall
	 * back to "30" when nothing is stored.
	 */
	private static String TIME_INPUT = "time_input";

	private CheckBoxPreference cb;
	private EditTextPreference ep;
	private MyCountTimer countTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to the views the preference screen
		// creates.
		setTheme(R.style.perference_set_activity);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_time);

		// Starts from the timer held by FantasyNovelActivity, so switching off can cancel one
		// started there or in an earlier opening; new timers are kept there too.
		countTimer = FantasyNovelActivity.myCountTimer;

		setTitle(" 睡眠设置");

		setTime();
	}

	/**
	 * 监听睡眠开关和睡眠时长的修改，启动或取消停止播放的计时器
	 */
	public void setTime()
	{
		cb = (CheckBoxPreference) findPreference("sleep_switcher");
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{

				Log.v("OnOff", newValue.toString() + "");

				String times = null;
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetSleep.this);
				times = sharedPreferences.getString(TIME_INPUT, "30");
				SharedPreferences.Editor editor = sharedPreferences.edit();

				// newValue is the switch's new state; the listener runs before that state is
				// saved, and returning true lets it be saved.
				if(newValue.toString().equals("true"))
				{
					long time = 0;
					if(times != null && !times.equals(""))
					{
						// Four or more characters are treated as too large without parsing, so
						// "1000" becomes 120 and is written back; an empty value leaves time at 0.
						if(times.trim().length() > 3)
						{
							time = 120;
							editor.putString(TIME_INPUT, 120+"");
							editor.commit();
						}
						else
						{
							time = Long.parseLong(times);
						}
					}
					
					// Caps three-digit values too: "150" becomes 120 and the stored value is
					// rewritten, so settingDialog then shows 120.
					if(time > 120)
					{
						time = 120;
						editor.putString(TIME_INPUT, 120+"");
						editor.commit();
					}
					settingDialog();

					// Converts minutes to milliseconds with a one-minute step: 45 minutes gives
					// 2,700,000 ms.
					countTimer = FantasyNovelActivity.myCountTimer = new MyCountTimer(time * 60 * 1000, 1000 * 60);
					countTimer.setContext(SetSleep.this);
					countTimer.start();
				}
				else
				{
					if (countTimer != null)
					{
						Log.v("Cancel", "<><><>");
						countTimer.cancel();
					}
				}

				return true;
			}
		});
		ep = (EditTextPreference) findPreference(TIME_INPUT);
		ep.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			
			@Override
			public boolean onPreferenceChange(Preference arg0, Object newValue)
			{
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetSleep.this);
				boolean isSwitch = sharedPreferences.getBoolean("sleep_switcher", false);
				if(isSwitch)
				{
					// Returning true below saves the typed value whether or not the dialog is
					// confirmed; the negative button only leaves the running timer as it was. With
					// the switch off, the value is just saved and is used the next time the switch
					// is turned on.
					resetDialog(newValue, ep.getEditor());
				}
				
				return true;
			}
		});
	}

	/**
	 * Schedules an alarm at now plus the given hours and minutes. Minutes past 59 carry into the
	 * hour and hours past 23 into the next day: 22:50 plus 20 minutes gives 23:10.
	 */
	public void onTimeSet(int hours, int minutes)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		Log.v("Date", "Hour" + c.get(Calendar.HOUR_OF_DAY) + "Minute:" + c.get(Calendar.MINUTE));

		c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) + hours);
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + minutes);

		// Zeroing seconds and milliseconds makes the alarm fire at the start of the target minute.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		Log.v("Date2", "Hour" + c.get(Calendar.HOUR_OF_DAY) + "Minute:" + c.get(Calendar.MINUTE));

		Intent i = new Intent(this, AlamrReceiver.class);
		i.putExtra("a", "shark_time");
		// Request code 0 and flags 0 yield a matching PendingIntent on every call, so cancel
		// removes any earlier alarm before the new one is set.
		PendingIntent pIntent = PendingIntent.getBroadcast(SetSleep.this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pIntent);
	}

	public void settingDialog()
	{
		try
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetSleep.this);
			String time = sharedPreferences.getString(TIME_INPUT, "30");
			// A blank stored value is shown as 0 minutes rather than leaving a gap in the message.
			if(time == null || time.trim().equals(""))
			{
				time = "0";
			}
			
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip))
					.setMessage("睡眠功能已开启,系统将于" + time + "分钟后为您停止播放，可在[睡眠设置中]调整时间")
					.setPositiveButton("确定", new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void resetDialog(final Object newValue, final Editor editor)
	{
		try
		{
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.doding_tip))
					.setMessage("您已经启动睡眠设置，是否要覆盖之前的设置？")
					.setPositiveButton("确定", new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							// The old timer is cancelled before the new one starts, so only one
							// timer counts down after confirming.
							if(countTimer != null)
							{
								countTimer.cancel();
							}

							long time = 0;
							// Same rules as the switch listener, applied to the newly typed value:
							// blank gives 0, and four or more characters or anything above 120
							// gives 120, which is written through the field's editor.
							if (newValue != null && !newValue.toString().equals(""))
							{
								if(newValue.toString().trim().length() > 3)
								{
									time = 120;
									editor.putString(TIME_INPUT, 120+"");
									editor.commit();
								}
								else
								{
									time = Long.parseLong(newValue.toString());
								}
							}

							if (time > 120)
							{
								time = 120;
								editor.putString(TIME_INPUT, 120+"");
								editor.commit();
							}
							settingDialog();

							countTimer = FantasyNovelActivity.myCountTimer = new MyCountTimer(time * 60 * 1000, 1000 * 60);
							countTimer.setContext(SetSleep.this);
							countTimer.start();
						}
					}).setNegativeButton("返回", new OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
