/*
 * Opens the secondary screens through Robolectric and checks what a user would see. This covers
 * search by keyword, history row and hot keyword on the main activity's online pane; the More
 * menu's targets; the About and web pages; Settings' storage figures and sleep switch; alarms past
 * midnight; the announcement list; and PushService's new-book notification. Wall-clock tests move
 * the default time zone, not the clock. clockAt picks an offset that makes local time read the
 * wanted hour, checkAt then idles the main looper 60 s so a minute check runs, and each such test
 * restores the zone in finally. Results from the test server are awaited with AppHost.waitFor, and
 * started activities are built from the intents Robolectric records.
 */
package com.obvizo.tingshumi.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.service.PushService;
import com.obvizo.tingshumi.fantasy.utils.DataBaseHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Search, More, Settings, Announcement and the new-book notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void searchByKeywordHistoryRowAndHotKeyword()
	{
		FantasyNovelActivity a = AppHost.launch();
		// View 344 is the keyword field and 345 the search button. 346 is the search history list,
		// whose row text is view 1104, and 357 is the hot keyword list.
		View search = openSearch(a);
		((EditText) search.findViewById(344)).setText("长河");
		search.findViewById(345).performClick();
		// A search pushes a result list on the online pane. With the 09 row left out, its books
		// are only 长河夜话.
		assertTrue(AppHost.waitFor(() -> books(a).equals(Arrays.asList("长河夜话")), 10000));
		ListView history = search.findViewById(346);
		assertEquals("长河", ((TextView) history.getAdapter().getView(0, null, history).findViewById(1104)).getText().toString());

		// Replaying the history row must add exactly one list on top, with the same result.
		int shown = a.getListCount();
		click(history, 0);
		assertTrue(AppHost.waitFor(() -> a.getListCount() == shown + 1 && books(a).equals(Arrays.asList("长河夜话")), 10000));

		ListView hot = search.findViewById(357);
		assertTrue(AppHost.waitFor(() -> hot.getAdapter() != null, 10000));
		int row = 0;
		// Scans the hot rows until it finds 相声. If the keyword is absent, the scan runs past the
		// adapter's end and fails.
		while (!((TextView) hot.getAdapter().getView(row, null, hot)).getText().toString().equals("相声"))
		{
			row++;
		}
		click(hot, row);
		assertTrue(AppHost.waitFor(() -> books(a).equals(Arrays.asList("相声精选")), 10000));
		// The newest keyword becomes row 0 of the search history.
		assertEquals("相声", ((TextView) history.getAdapter().getView(0, null, history).findViewById(1104)).getText().toString());
	}

	@Test
	public void searchWithEmptyKeywordOnlyToastsAndNoMatchShowsDialog()
	{
		FantasyNovelActivity a = AppHost.launch();
		View search = openSearch(a);
		int shown = a.getListCount();
		// With the field empty, the click only toasts not_null. No list is pushed and nothing is
		// added to the search history.
		search.findViewById(345).performClick();
		AppHost.pump(500);
		assertEquals(app.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, a.getListCount());
		assertEquals(0, ((ListView) search.findViewById(346)).getAdapter().getCount());

		((EditText) search.findViewById(344)).setText("没有这本书");
		search.findViewById(345).performClick();
		// A keyword with no match shows a dialog and pushes no list either.
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "没有找到相关的内容".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
		assertEquals(shown, a.getListCount());
	}

	@Test
	public void moreRowsOpenTheirScreens() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		a.findViewById(2016).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(More.class.getName(), started.getComponent().getClassName());
		More more = Robolectric.buildActivity(More.class, started).setup().get();

		// Target screens by group and row. The two nulls mark rows that open no screen: group 1
		// row 1 only toasts, and group 1 row 2 shares through a chooser.
		Class<?>[][] opens = { { SetSleep.class, HistoryList.class, DownloadList.class }, { SetContact.class, null, null },
				{ MyWeb.class, SdCardInfo.class, About.class } };
		for (int group = 0; group < 3; group++)
		{
			// The groups are views 2001 to 2003, each holding its list as its first child.
			ListView list = (ListView) ((ViewGroup) more.findViewById(2001 + group)).getChildAt(0);
			for (int row = 0; row < 3; row++)
			{
				click(list, row);
				started = shadowOf(app).getNextStartedActivity();
				if (opens[group][row] != null)
				{
					assertEquals(opens[group][row].getName(), started.getComponent().getClassName());
				}
				else if (row == 1)
				{
					assertNull(started);
					assertEquals("反馈服务在此不可用", ShadowToast.getTextOfLatestToast());
				}
				else
				{
					assertEquals(Intent.ACTION_CHOOSER, started.getAction());
					Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
					assertEquals(Intent.ACTION_SEND, send.getAction());
					// The shared text must contain the app name.
					assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
				}
			}
		}

		// After the loop, started holds the last row's intent, for About, and the screen is built
		// from it.
		About screen = Robolectric.buildActivity(About.class, started).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(341)).getChildAt(0);
		// The expected text is read from the module's assets file, and the page must show it
		// exactly.
		String text = new String(Files.readAllBytes(Paths.get("src/main/assets/about.txt")), StandardCharsets.UTF_8);
		assertEquals(text, ((TextView) page.getChildAt(0)).getText().toString());
	}

	/** On a 1.5 density screen the About text is drawn 2 px under the default text size. */
	@Test
	@Config(qualifiers = "hdpi")
	public void aboutTextSizeOnHdpi()
	{
		About screen = Robolectric.buildActivity(About.class).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(341)).getChildAt(0);
		// A default TextView in the same screen gives the default size, compared within 0.01 px.
		assertEquals(new TextView(screen).getTextSize() - 2, ((TextView) page.getChildAt(0)).getTextSize(), 0.01);
	}

	/** The recommended-app page loads over https; a store link on it opens outside the page. */
	@Test
	public void myWebLoadsOverHttpsAndOpensStoreLinks()
	{
		MyWeb screen = Robolectric.buildActivity(MyWeb.class).setup().get();
		WebView page = screen.findViewById(341);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
		// Calls the WebViewClient directly, as tapping a market: link would.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.game");
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.game", store.getDataString());
	}

	@Test
	public void settingsShowStorageAndSleepSwitchRunsTheCountdown()
	{
		// Robolectric counts 4096 bytes per block. 524288 blocks give 2.0GB, and 25600 available
		// blocks give 100.0MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 25600, 25600);
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("  SD卡容量：2.0GB", s.findPreference("total_number").getTitle().toString());
		assertEquals("  剩余容量：100.0MB", s.findPreference("total_amount").getTitle().toString());
		assertEquals("  还可下载：28个文件[估算值]", s.findPreference("space").getTitle().toString());

		CheckBoxPreference sleep = (CheckBoxPreference) s.findPreference("sleep_switcher");
		// Turning the switch on stores true and opens a dialog naming 30 minutes. The countdown's
		// COUNT_TIME falls between minute 29 and minute 31.
		clickPreference(s, sleep);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sleep_switcher", false));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("30分钟"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertFalse(countTimeSent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(countTimeSent());

		// off, on again (a new countdown), off: the countdown is cancelled
		shadowOf(app).clearBroadcastIntents();
		clickPreference(s, sleep);
		clickPreference(s, sleep);
		clickPreference(s, sleep);
		assertFalse(sleep.isChecked());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertFalse(countTimeSent());

		// on, then off in a reopened screen: the countdown is cancelled
		clickPreference(s, sleep);
		// A second Settings screen turns the switch off, and the countdown begun in the first must
		// still be cancelled.
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		clickPreference(again, (CheckBoxPreference) again.findPreference("sleep_switcher"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		assertFalse(countTimeSent());
	}

	/** At 23:00 an alarm two hours on falls at 01:00 the next day, in Settings and in SetSleep. */
	@Test
	public void alarmPastMidnightFallsOnTheNextDay()
	{
		TimeZone zone = TimeZone.getDefault();
		try
		{
			clockAt(23, 0);
			// Read after the zone change, so this is 01:00:05 of the next local day. An alarm
			// placed on the same date would fall 22 hours earlier and miss the 60 s tolerance.
			long twoHoursOn = System.currentTimeMillis() + 7200000L;
			AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			// onTimeSet(2, 0) asks for two hours and no minutes from now.
			Robolectric.buildActivity(Settings.class).setup().get().onTimeSet(2, 0);
			assertEquals(twoHoursOn, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs(), 60000);
			Robolectric.buildActivity(SetSleep.class).setup().get().onTimeSet(2, 0);
			assertEquals(twoHoursOn, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs(), 60000);
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void announcementListsTheServersItemsUnderCode09()
	{
		Announcement s = Robolectric.buildActivity(Announcement.class).setup().get();
		View content = s.findViewById(android.R.id.content);
		// The list appears only once the server's items arrive.
		assertTrue(AppHost.waitFor(() -> AppHost.list(content) != null, 10000));
		assertEquals(Arrays.asList("听书新版上线，欢迎试用", "每晚八点更新连载小说", "服务器维护通知：周日凌晨两点至四点"),
				names(AppHost.list(content).getAdapter()));
	}

	@Test
	public void pushServiceNotifiesTheNewestBookAtNoonAndNotAgainWhenUnchanged()
	{
		AppHost.launch();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// At 11:00:05 the minute check posts nothing.
			checkAt(11, 0);
			AppHost.pump(1000);
			assertNull(shadowOf(nm).getNotification(1));
			// At 12:00:05, notification 1 is posted with the ticker text and the newest book,
			// 长河夜话, and code 0301 is stored under service_new_code.
			checkAt(12, 0);
			assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification(1) != null, 10000));
			Notification n = shadowOf(nm).getNotification(1);
			assertEquals(app.getString(R.string.notification_ticker_text), n.tickerText.toString());
			// The RemoteViews are inflated into a throwaway FrameLayout so the title they carry
			// can be read.
			View shown = n.contentView.apply(app, new FrameLayout(app));
			assertEquals("长河夜话", ((TextView) shown.findViewById(R.id.title)).getText().toString());
			assertEquals("0301", storedCode());

			// Cancelled first so that a second posting would show. With 0301 still stored, the
			// check at 20:00 posts nothing.
			nm.cancel(1);
			checkAt(20, 0);
			AppHost.pump(1000);
			assertNull(shadowOf(nm).getNotification(1));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * A destroyed service checks no more; a running one whose first check in the 12 o'clock hour
	 * comes past its minute 0, as after the device slept through it, still notifies.
	 */
	@Test
	public void pushServiceStopsWhenDestroyedAndCatchesUpAfterNoon()
	{
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TimeZone zone = TimeZone.getDefault();
		try
		{
			// Created, started and destroyed at once. No CONNECTIVITY_ACTION receiver may stay
			// registered after destroy.
			Robolectric.buildService(PushService.class).create().startCommand(0, 1).destroy();
			assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
			checkAt(12, 0);
			// waitFor returns false after 3000 ms with no notification posted.
			assertFalse(AppHost.waitFor(() -> shadowOf(nm).getNotification(1) != null, 3000));

			// A running service whose first noon check sees 12:30 instead of 12:00 must still
			// notify.
			Robolectric.buildService(PushService.class).create().startCommand(0, 2);
			checkAt(12, 30);
			assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification(1) != null, 10000));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Sets the wall clock's zone so that it reads hour:minute:05 now, then runs the started
	 * services' next minute check (their checks run 60 s apart on the main looper).
	 */
	private static void checkAt(int hour, int minute)
	{
		clockAt(hour, minute);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}

	/** Sets the wall clock's zone so that it reads hour:minute:05 now. */
	private static void clockAt(int hour, int minute)
	{
		long now = System.currentTimeMillis() % 86400000L;
		// Example: a current time of 10:00 UTC is 36,000,000 and 23:00:05 is 82,805,000. The
		// difference is 46,805,000; adding 43,200,000 gives 90,005,000; mod 86,400,000 gives
		// 3,605,000; minus 43,200,000 gives −39,595,000. Local time is then 10:00 less 10:59:55,
		// which is 23:00:05. The 12-hour shift keeps the offset between −12 h and +12 h.
		long offset = Math.floorMod(hour * 3600000L + minute * 60000L + 5000 - now + 43200000L, 86400000L) - 43200000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	private String storedCode()
	{
		// Reads the code saved under service_new_code in TingshuSettings.
		Cursor c = new DataBaseHelper(app).getReadableDatabase()
				.rawQuery("select set_content from TingshuSettings where set_name=?", new String[] { "service_new_code" });
		c.moveToFirst();
		String code = c.getString(0);
		c.close();
		return code;
	}

	private boolean countTimeSent()
	{
		for (Intent i : shadowOf(app).getBroadcastIntents())
		{
			if ("com.obvizo.tingshumi.fantasy.COUNT_TIME".equals(i.getAction()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Clicks the row holding this exact preference object, then dismisses any dialog the click
	 * opened. The dismissed dialog can still be read through getLatestAlertDialog.
	 */
	private static void clickPreference(Settings s, CheckBoxPreference p)
	{
		ListView list = s.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (list.getAdapter().getItem(i) == p)
			{
				click(list, i);
			}
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing())
		{
			d.dismiss();
		}
	}

	private static View openSearch(FantasyNovelActivity a)
	{
		// View 2029 opens search. The search view is then found inside pane 2024 by the id equal
		// to the current list count.
		a.findViewById(2029).performClick();
		AppHost.pump(200);
		return a.findViewById(2024).findViewById(a.getListCount());
	}

	/** Book names of the list on top of the online pane (the promotion row, code 09, left out). */
	private static List<String> books(FantasyNovelActivity a)
	{
		ListView list = AppHost.list(a.findViewById(2024).findViewById(a.getListCount()));
		List<String> names = new ArrayList<String>();
		// Returns an empty list when the top list is missing, empty or not made of Node rows, as
		// with a list that is still loading.
		if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof Node)
		{
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				Node n = (Node) list.getAdapter().getItem(i);
				if (!"09".equals(n.getCode()))
				{
					names.add(n.getName());
				}
			}
		}
		return names;
	}

	private static List<String> names(ListAdapter adapter)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			names.add(((Node) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static void click(ListView list, int i)
	{
		// The row position also serves as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

}
