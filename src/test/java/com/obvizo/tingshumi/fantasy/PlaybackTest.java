/*
 * Drives the launched main activity through Robolectric to check playback end to end. Episodes are
 * reached by clicking through the category pane, and the tests then watch the shared AppHost
 * player, its MediaPlayer shadow and the test server's play counts. Each test starts from
 * AppHost.setUp and a fresh launch, so history, preferences and the player begin empty. Time moves
 * only when a test idles the main looper or pumps AppHost, so a 60 s track can end, or a two-hour
 * sleep timer fire, at once. The helpers at the bottom find views by numeric id and list rows by
 * name, and waitPlaying is the gate before any check of what the player does.
 */
package com.obvizo.tingshumi.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.Node;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playback from the main screen: streaming, play/pause, seek, play mode, current list, history, sleep timer, calls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * The activity under test, replaced in setUp so that no view or list state carries over
	 * between tests.
	 */
	private FantasyNovelActivity a;

	@Before
	public void setUp() throws Exception
	{
		AppHost.setUp();
		a = AppHost.launch();
	}

	/**
	 * Row 1 of the first episode page is the second episode, so it streams 2.mp3 and is saved to
	 * history as 长河夜话2. Five idle seconds move status view 333 to 00:05, while view 334 shows
	 * 01:00 for the 60 s track.
	 */
	@Test
	public void tapEpisodeStreamsIt()
	{
		// The count is read before the tap, so the last check sees exactly one new play of book
		// 0301 rather than a total left by earlier work.
		int clicks = AppHost.server.clicks("0301");
		AbsListView eps = openEpisodes();
		click(eps, 1);
		waitPlaying(AppHost.server.base() + "/audio/0301/2.mp3");
		idle(5);
		assertTrue(AppHost.waitFor(() -> text(333).equals("00:05"), 5000));
		assertEquals("01:00", text(334));
		assertTrue(((SeekBar) a.findViewById(336)).getProgress() > 0);
		// getHistoryData(1) returns at most the newest entry, which must be the episode just
		// tapped.
		assertEquals("长河夜话2", a.getHistoryData(1).get(0).getName());
		assertTrue(AppHost.waitFor(() -> AppHost.server.clicks("0301") == clicks + 1, 5000));
	}

	/** With nothing played yet the play button replays the newest history entry. */
	@Test
	public void playButtonAndMediaKeysToggle()
	{
		// seedHistory(2) stores 长河夜话3 with id 2, which is why the hook key starts 3.mp3 (id + 1).
		seedHistory(2);
		a.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		waitPlaying(AppHost.server.base() + "/audio/0301/3.mp3");
		// control(2) is the play button. A click while playing must pause, so isPause becomes true
		// and playing() false.
		control(2).performClick();
		assertTrue(AppHost.player.isPause() && !playing());
		// The play/pause media key resumes the paused track rather than starting again from
		// history.
		a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertTrue(playing());
		control(2).performClick();
		assertTrue(AppHost.player.isPause() && !playing());
	}

	/**
	 * Released at 250 of a 10,000,000 ms track, past 71 min where 500 × position outgrows an int,
	 * the player seeks to the middle and the bar stays there.
	 */
	@Test
	public void seekBarReleaseSeeks()
	{
		// With a 10,000,000 ms duration, 500 × 5,000,000 = 2,500,000,000 is larger than
		// Integer.MAX_VALUE (2,147,483,647). Only a position computed without int overflow lands
		// near the middle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000000, 0));
		seedHistory(0);
		control(2).performClick();
		waitPlaying(null);
		SeekBar bar = (SeekBar) a.findViewById(336);
		bar.setProgress(250);
		// Setting the progress does not seek by itself. The test calls the listener the bar holds,
		// just as lifting a finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppHost.pump(1500);
		// Compared within 999 ms, so the exact landing point may differ by less than a second.
		assertEquals(5000000, AppHost.player.mediaPlayer.getCurrentPosition(), 999);
		// Position updates during the pump must leave the bar at 250.
		assertEquals(250, bar.getProgress());
	}

	/** Stopped while the episode still loads, its loading thread throws nothing. */
	@Test
	public void stopWhileLoadingThrowsNothing()
	{
		// A 60000 ms duration with a 1 ms preparation delay. Preparing then needs clock time, so
		// it cannot finish before stop runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 1));
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Throwables from any thread, including the loading thread, are collected here instead of
		// being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try
		{
			// The player gets the seek bar and status view directly, because this test drives the
			// player without the screen.
			AppHost.player.SetSeekBar((SeekBar) a.findViewById(336));
			AppHost.player.setTvStatus((TextView) a.findViewById(333));
			// the load's 1 ms wait needs the clock, so the stop comes while it loads
			synchronized (ShadowPausedSystemClock.class)
			{
				AppHost.player.playUrl(AppHost.server.base() + "/audio/0301/1.mp3", 1, 0);
				AppHost.player.stop();
			}
			// Gives the loading thread time to continue after the stop and fail if it is going to.
			AppHost.pump(500);
			// Compared with an empty list, so a failure prints every collected throwable.
			assertEquals(new ArrayList<Throwable>(), thrown);
		}
		finally
		{
			// Restores the earlier handler so that later tests report uncaught exceptions as
			// usual.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void playModeAtTrackEnd()
	{
		AbsListView eps = openEpisodes();
		click(eps, 0);
		waitPlaying(null);
		// fresh install: the mode button shows continuous, so at the end of the 60 s track the next follows
		idle(61);
		waitPlaying(AppHost.server.base() + "/audio/0301/2.mp3");
		control(0).performClick();
		// The mode button flips the check_box preference from its default true to false and toasts
		// 单个播放.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("check_box", true));
		assertEquals("单个播放", ShadowToast.getTextOfLatestToast());
		// In single mode, 61 more seconds pass the track's end with nothing following: the
		// MediaPlayer is released and isPlayer reports false.
		idle(61);
		assertTrue(AppHost.player.mediaPlayer == null && !AppHost.player.isPlayer());
		control(0).performClick();
		// A second click returns to continuous mode, stored as true.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("check_box", false));
	}

	/** An episode of page 2 plays; the list button shows page 2 as view 1102. */
	@Test
	public void listButtonShowsPlayingPage()
	{
		AbsListView eps = openEpisodes();
		// control(3) is clicked before any row is picked. The same list view is reused, and its
		// row 0 then belongs to page 2, which starts at episode 31.
		control(3).performClick();
		AppHost.pump(100);
		click(eps, 0);
		waitPlaying(null);
		control(4).performClick();
		AppHost.pump(200);
		// The current list opens in pane 2035 under view 1102. It holds one 30-row page, episodes
		// 31 to 60.
		AbsListView cur = list(a.findViewById(2035).findViewById(1102));
		assertEquals(30, cur.getAdapter().getCount());
		assertEquals("长河夜话31", ((Node) cur.getAdapter().getItem(0)).getName());
	}

	@Test
	public void historyListReplaysDeletesAndClears() throws Exception
	{
		// An empty file is enough, because the history row only needs a path that exists.
		File mp3 = new File(AppConf.LOCAL_FILE + "/书/章1.mp3");
		mp3.getParentFile().mkdirs();
		mp3.createNewFile();
		seedHistory(4);
		// The local entry is saved last, so history row 0 is the file and row 1 is network episode
		// 5.
		a.saveLocalHistory("章1", mp3.getAbsolutePath(), 0);
		AbsListView rows = openHistory();
		assertEquals(2, rows.getAdapter().getCount());
		click(rows, 0);
		waitPlaying(mp3.getAbsolutePath());
		click(openHistory(), 1);
		waitPlaying(AppHost.server.base() + "/audio/0301/5.mp3");
		rows = openHistory();
		// View 1002 is a row's delete button. Its click asks for confirmation before anything is
		// removed.
		rows.getAdapter().getView(0, null, rows).findViewById(1002).performClick();
		confirm();
		// The open HistoryList's adapter drops the row, and the stored history keeps only 长河夜话5.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("长河夜话5", a.getHistoryData(20).get(0).getName());
		// Menu item 4 of the same HistoryList clears every entry after a confirmation.
		shadowOf(history).clickMenuItem(4);
		confirm();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, a.getHistoryData(20).size());
		// an entry whose file is gone only toasts
		a.saveLocalHistory("gone", AppConf.LOCAL_FILE + "/gone.mp3", 0);
		click(openHistory(), 0);
		// A row whose file does not exist plays nothing and shows R.string.file_inexist.
		assertEquals(a.getString(R.string.file_inexist), ShadowToast.getTextOfLatestToast());
	}

	/** 200 minutes are capped to 120: still playing at 119, paused with the dialog at 121. */
	@Test
	public void sleepTimerPausesAfterCappedMinutes()
	{
		// The stored 200 is above the cap. Turning the timer on rewrites it as 120.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("time_input", "200").commit();
		AbsListView prefs = sleepScreen();
		click(prefs, 0);
		assertEquals("120", PreferenceManager.getDefaultSharedPreferences(a).getString("time_input", ""));
		// At 119 minutes, one short of the cap, the 10,000,000 ms track (about 166 minutes) is
		// still playing.
		idle(119 * 60);
		assertTrue(playing());
		// Two more minutes pass the 120-minute mark, and the pump lets the pause and the dialog
		// appear.
		idle(2 * 60);
		AppHost.pump(200);
		assertTrue(AppHost.player.isPause() && !playing());
		assertEquals("睡眠时间到，已停止播放", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Off cancels the countdown, in the same screen and in a reopened one. */
	@Test
	public void sleepSwitchOffCancels()
	{
		// The first click turns the timer on and the second turns it off, so the 31 idle minutes
		// must leave playback untouched.
		AbsListView prefs = sleepScreen();
		click(prefs, 0);
		click(prefs, 0);
		idle(31 * 60);
		AppHost.pump(200);
		assertTrue(playing());
		// On again here, then off from a separately built SetSleep. Cancelling must work even when
		// the switching-off screen is not the one that started the countdown.
		click(prefs, 0);
		click(Robolectric.buildActivity(SetSleep.class).setup().get().getListView(), 0);
		idle(31 * 60);
		AppHost.pump(200);
		assertTrue(playing());
	}

	/** A call with nothing playing starts nothing; while playing, ringing then off-hook pauses once. */
	@Test
	public void callPausesPlayingAudioOnce()
	{
		// The seeded entry gives the play button something to replay, but nothing starts until the
		// click.
		seedHistory(0);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing before any playback must leave the player with no MediaPlayer, so a call never
		// starts audio.
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.pump(1000);
		assertNull(AppHost.player.mediaPlayer);
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
		control(2).performClick();
		waitPlaying(null);
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.pump(100);
		assertTrue(AppHost.player.isPause() && !playing());
		// Off-hook after ringing must not toggle the pause back into play.
		tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		AppHost.pump(100);
		assertTrue(AppHost.player.isPause() && !playing());
	}

	// ---- helpers ----

	private HistoryList history;

	/** Menu 播放历史: the rows of a new HistoryList. */
	private AbsListView openHistory()
	{
		// Menu item 3 only records a start of HistoryList. The test builds that activity from the
		// recorded intent and keeps it in history so later menu clicks can reach it.
		shadowOf(a).clickMenuItem(3);
		history = Robolectric.buildActivity(HistoryList.class, shadowOf(a).getNextStartedActivity()).setup().get();
		return (AbsListView) history.findViewById(108);
	}

	/**
	 * Presses OK on the newest dialog, then pumps so the confirmed action's effects can be seen.
	 */
	private static void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.pump(100);
	}

	/** Long media playing, and the SetSleep rows. */
	private AbsListView sleepScreen()
	{
		// The 10,000,000 ms track outlasts every idle in the sleep tests, so a stop can only come
		// from the timer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000000, 0));
		seedHistory(0);
		control(2).performClick();
		waitPlaying(null);
		return Robolectric.buildActivity(SetSleep.class).setup().get().getListView();
	}

	/** A network history entry of 长河夜话, episode id+1. */
	private void seedHistory(int id)
	{
		// The name carries id + 1, matching the file number streamed for that id (id 4 streams
		// 5.mp3).
		a.saveHistory("长河夜话" + (id + 1), "0301", 0, "0301", id);
	}

	/** The control row of the player bar: mode, previous, play, next, current list. */
	private View control(int i)
	{
		// View 2018 is the player bar. Its child 1 is the control row, indexed 0 to 4 in the order
		// above.
		return ((ViewGroup) ((ViewGroup) a.findViewById(2018)).getChildAt(1)).getChildAt(i);
	}

	/** Categories tab, 小说, 长河夜话, 目录: the first page of its episodes. */
	private AbsListView openEpisodes()
	{
		// Each level is awaited by row name because the lists fill asynchronously. View 1798
		// exists only once the book page has loaded.
		a.findViewById(2028).performClick();
		AbsListView grid = waitList("小说", 300);
		click(grid, index(grid, "小说"));
		AbsListView books = waitList("长河夜话", 301);
		click(books, index(books, "长河夜话"));
		assertTrue(AppHost.waitFor(() -> a.findViewById(1798) != null, 5000));
		a.findViewById(1798).performClick();
		return waitList("长河夜话1", 2035);
	}

	/** The list under view id once it holds a row named name. */
	private AbsListView waitList(String name, int id)
	{
		// A one-element array, because the lambda can only write through an effectively final
		// reference. It holds the last list seen.
		AbsListView[] found = new AbsListView[1];
		assertTrue(AppHost.waitFor(() -> {
			View v = a.findViewById(id);
			found[0] = v == null ? null : list(v);
			// Succeeds only when the list exists and already holds the named row, so a list still
			// loading is never returned.
			return found[0] != null && index(found[0], name) >= 0;
		}, 10000));
		return found[0];
	}

	/**
	 * Depth-first search for the first AbsListView at or under v. Returns null when there is none.
	 */
	private static AbsListView list(View v)
	{
		if (v instanceof AbsListView)
		{
			return (AbsListView) v;
		}
		// The loop condition also tests that v is a ViewGroup, so a plain view ends the search
		// with null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			AbsListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
			{
				return l;
			}
		}
		return null;
	}

	/**
	 * Returns the index of the first Node with that name, or -1 when the adapter is null or no row
	 * matches. Every item is cast to Node.
	 */
	private static int index(AbsListView l, String name)
	{
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
		{
			if (name.equals(((Node) l.getAdapter().getItem(i)).getName()))
			{
				return i;
			}
		}
		return -1;
	}

	private static void click(AbsListView l, int i)
	{
		// The adapter makes a fresh row view, so rows that were never laid out can still be
		// clicked. The pump lets the click's work run.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
		AppHost.pump(100);
	}

	/** Playing, with PlayerService's start-up thread done (its completion listener set). */
	private static boolean playing()
	{
		MediaPlayer p = AppHost.player.mediaPlayer;
		return p != null && p.isPlaying() && shadowOf(p).getOnCompletionListener() != null;
	}

	/** Waits until the player plays source (any when null). */
	private static void waitPlaying(String source)
	{
		// Polls for up to 10 s. The source is wrapped in a DataSource so it can equal the one the
		// shadow recorded.
		assertTrue(AppHost.waitFor(() -> playing() && (source == null
				|| DataSource.toDataSource(source).equals(shadowOf(AppHost.player.mediaPlayer).getDataSource())), 10000));
	}

	private String text(int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle(int seconds)
	{
		// Advances the main looper's clock, running every task that falls due within the given
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
