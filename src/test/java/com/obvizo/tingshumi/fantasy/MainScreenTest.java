/*
 * Drives the main activity in Robolectric against the local catalog server. It covers start-up
 * content, each online tab, the category grid down to episode lists, paging, the back key's walk
 * up the screens, the exit dialog, the version gate and the promotion row. Expected lists come
 * from ItemOperate calls against the same server, so they follow its data. Helpers find views by
 * numeric id and wait with AppHost.waitFor, since server calls run on background threads.
 */
package com.obvizo.tingshumi.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.Dao;
import com.obvizo.tingshumi.fantasy.utils.DownloadInfo;
import com.obvizo.tingshumi.fantasy.webservice.TingShuService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's start, lists, categories, paging, back/exit, version check, promotion. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * The toast both play and page download must show when the server reports a newer version than
	 * the app.
	 */
	private static final String OUTDATED = "您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。";

	@Before
	public void setUp() throws Exception
	{
		AppHost.setUp();
	}

	@Test
	public void startShowsBarsNewListNotificationAndLastHistoryTitle() throws Exception
	{
		// The first launch saves a history entry, which the second launch must show as the
		// last-played title in view 1791.
		AppHost.launch().saveHistory("长河夜话3", "0301", 0, "0301", 2);
		FantasyNovelActivity a = AppHost.launch();
		for (int id : new int[] { 2014, 2015, 2016, 2018 })
		{
			assertNotNull(a.findViewById(id));
		}
		List<String> rows = names(paneList(a, 300));
		// Row 0 of the new list is the promotion row, so the server's list is compared starting
		// from row 1.
		assertEquals(names(ItemOperate.getItemFromNew(80, 2)), rows.subList(1, rows.size()));
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean shown = false;
		for (Notification n : shadowOf(nm).getAllNotifications())
		{
			// Any posted notification with the app's title is enough.
			shown |= "玄幻小说听书".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}
		assertTrue(shown);
		assertEquals("点击播放：长河夜话3", ((TextView) a.findViewById(1791)).getText().toString());
	}

	@Test
	public void newestTabShowsServersNewestBooks() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		a.findViewById(2026).performClick();
		// Switching to the recommended tab and back makes the new list load a second time.
		paneList(a, 300);
		a.findViewById(2027).performClick();
		List<String> rows = names(paneList(a, 300));
		assertEquals(names(ItemOperate.getItemFromNew(80, 2)), rows.subList(1, rows.size()));
	}

	@Test
	public void recommendedTabShowsServersHotList() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		a.findViewById(2026).performClick();
		List<String> rows = names(paneList(a, 300));
		assertEquals(names(ItemOperate.getItemFromHot(25, 2)), rows.subList(1, rows.size()));
	}

	@Test
	public void recommendedTabServerFailureShowsTheErrorAndNoList() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		Field url = TingShuService.class.getDeclaredField("URL");
		url.setAccessible(true);
		Object saved = url.get(null);
		try
		{
			// Port 1 refuses connections, so the tab's server call fails. The original URL is put
			// back in finally so later tests reach the server.
			url.set(null, "http://127.0.0.1:1/TingShuService.asmx");
			ShadowLog.clear();
			a.findViewById(2026).performClick();
			String refused = a.getString(R.string.error_connecte_to_server);
			assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
			AppHost.pump(300);
			// The handler's success message must never be logged for the failed call.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("doding"))
			{
				assertFalse(item.msg, item.msg.contains("homeHandler-msg>got it success"));
			}
		}
		finally
		{
			url.set(null, saved);
		}
	}

	@Test
	public void categoriesLeadFromGridToEpisodeLists() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		a.findViewById(2028).performClick();
		AdapterView<?> grid = paneList(a, 300);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
		{
			codes.add(((Node) grid.getItemAtPosition(i)).getCode());
		}
		// The grid shows the seven top-level category codes in the server's order.
		assertEquals(Arrays.asList("03", "04", "05", "06", "07", "08", "10"), codes);
		assertEquals("小说", cell(grid, 0));
		tap(grid, 0);
		AdapterView<?> books = paneList(a, 301);
		tap(books, names(books).indexOf("长河夜话"));
		assertEquals("长河夜话", ((TextView) a.findViewById(1799)).getText().toString());
		a.findViewById(1798).performClick();
		AdapterView<?> eps = await(() -> a.findViewById(2035));
		assertEquals(30, eps.getCount());
		assertEquals("长河夜话30", names(eps).get(29));
		// The 65-episode book's first page lists 30 episodes, and their URLs point at the local
		// server.
		assertEquals(AppHost.server.base() + "/audio/0301/1.mp3", ((Node) eps.getItemAtPosition(0)).getURL());
		back(a);
		assertNull(a.findViewById(2035));

		// the second visit reads the content cache
		assertTrue(AppHost.waitFor(() -> a.getContent("00").size() > 0, 5000));
		SQLiteDatabase db = a.getDataBase(a);
		// Renaming a cached row proves the grid is drawn from the table and not from a new server
		// call.
		db.execSQL("update content set name=? where code=?", new Object[] { "小说(缓存)", "03" });
		// two more categories make a ninth cell, past the eight cell backgrounds
		db.execSQL("insert into content(code,parent_code,name,flag,file_num) values ('11','00','戏曲','0','0'),('12','00','广播剧','0','0')");
		db.close();
		a.findViewById(2028).performClick();
		grid = paneList(a, 300);
		assertEquals("小说(缓存)", names(grid).get(0));
		assertEquals("广播剧", cell(grid, 8));
		tap(grid, 1);
		books = paneList(a, 301);
		tap(books, names(books).indexOf("相声精选"));
		a.findViewById(1798).performClick();
		// A four-episode book fits on a single page.
		assertEquals(Arrays.asList("相声精选01", "相声精选02", "相声精选03", "相声精选04"), names(await(() -> a.findViewById(2035))));
	}

	@Test
	public void pageButtonsWalkThe65EpisodeBook() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		AdapterView<?> rows = paneList(a, 300);
		tap(rows, names(rows).indexOf("长河夜话"));
		a.findViewById(1798).performClick();
		AdapterView<?> eps = await(() -> a.findViewById(2035));
		// Button 3 pages forward and button 1 pages back. At 30 per page, 65 episodes give pages
		// 1-30, 31-60 and 61-65.
		page(a, 3, eps, "第2页", 31, 60);
		page(a, 3, eps, "最后页", 61, 65);
		page(a, 1, eps, "第2页", 31, 60);
		page(a, 1, eps, "第一页", 1, 30);

		// the current list of what plays pages the same way
		a.saveHistory("长河夜话1", "0301", 0, "0301", 0);
		bar(a, 2).performClick();
		// Play replays the saved history, and view 1102 holds the current list it opens.
		AdapterView<?> cur = await(() -> a.findViewById(1102));
		page(a, 3, cur, "第2页", 31, 60);
		page(a, 1, cur, "第一页", 1, 30);
	}

	@Test
	public void backPopsPagesWalksUpCodesAndExitStopsPlayerAndDownloads() throws Exception
	{
		ActivityController<FantasyNovelActivity> c = Robolectric.buildActivity(FantasyNovelActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		FantasyNovelActivity a = c.get();
		AdapterView<?> rows = paneList(a, 300);
		AppHost.waitFor(() -> FantasyNovelActivity.pService != null, 5000);
		tap(rows, names(rows).indexOf("长河夜话"));
		assertNotNull(a.findViewById(1799));
		back(a);
		// Back from a book page returns to the list and removes the page's view 1799.
		assertNull(a.findViewById(1799));

		// replaying the newest history entry opens its current list in back-connect mode
		a.saveHistory("长河夜话1", "0301", 0, "0301", 0);
		bar(a, 2).performClick();
		assertTrue(AppHost.waitFor(() -> a.isCurrentList() && AppHost.player.isPlayer(), 10000));
		back(a);
		assertTrue(names(paneList(a, 300)).contains("青石巷"));
		back(a);
		// Further back presses go from the current list to the new list and then to the category
		// grid.
		assertTrue(paneList(a, 300) instanceof GridView);

		// A waiting task lets the exit also check that downloads are stopped.
		new Dao(a).addTask(new DownloadInfo(0, 0, 5004, "长河夜话2", AppHost.server.base() + "/audio/0301/2.mp3",
				AppConf.LOCAL_FILE + "/长河夜话/长河夜话2.mp3", "03011"));
		bar(a, 2).performClick();
		// Pressing play again pauses the player.
		assertTrue(AppHost.player.isPause());
		back(a);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出程序?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		c.destroy();
		AppHost.pump(100);
		assertFalse(AppHost.player.isPlayer());
		assertNull(AppHost.player.mediaPlayer);
		Cursor cur = a.getDataBase(a).rawQuery("select flag from DownloadList", null);
		assertTrue(cur.moveToFirst());
		// After exit and destroy, the player is stopped and released, and the stored task's flag
		// reads 1.
		assertEquals("1", cur.getString(0));
		cur.close();
	}

	@Test
	public void newerServerVersionBlocksPlayAndDownloadEqualDoesNot() throws Exception
	{
		try
		{
			FantasyNovelActivity a = AppHost.launch();
			AppHost.pump(1000);
			bar(a, 2).performClick();
			assertEquals("您还未选择听任意一本书", ShadowToast.getTextOfLatestToast());
			shadowOf(a).clickMenuItem(2);
			// With no history, play only shows a toast; with no episode list open, menu item 2 has
			// no page to download.
			assertEquals("当前页面没有可整页下载的节目", ShadowToast.getTextOfLatestToast());

			// Version code 2 is newer than the app, so the next launch clears Versionflag. The
			// finally block puts back 1, which equals the app's version, for later tests.
			AppHost.server.setVersionCode("2");
			FantasyNovelActivity b = AppHost.launch();
			assertTrue(AppHost.waitFor(() -> !FantasyNovelActivity.Versionflag, 5000));
			bar(b, 2).performClick();
			assertEquals(OUTDATED, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			shadowOf(b).clickMenuItem(2);
			assertEquals(OUTDATED, ShadowToast.getTextOfLatestToast());
			assertFalse(AppHost.player.isPlayer());
		}
		finally
		{
			AppHost.server.setVersionCode("1");
		}
	}

	@Test
	public void promotionRowDownloadsThePromotedFileAndOffersIt() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		AdapterView<?> rows = paneList(a, 300);
		Node promo = (Node) rows.getItemAtPosition(0);
		assertEquals("Hold不住的激情，游戏吧", promo.getName());
		assertEquals("09", promo.getCode());
		tap(rows, 0);
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] view = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		File file = new File(view[0].getData().getPath());
		assertEquals(AppConf.LOCAL_FILE, file.getParent());
		assertEquals(2048, file.length());
		// The promoted file is written directly into the local folder, not under external storage,
		// and is offered as a package to install.
		assertFalse(new File(Environment.getExternalStorageDirectory(), AppConf.LOCAL_FILE).exists());

		// a file that cannot be written is not offered
		file.delete();
		// A directory at the file's path makes the write fail, and then nothing is offered within
		// 3 s.
		file.mkdir();
		tap(rows, 0);
		assertFalse(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 3000));
		file.delete();
	}

	@Test
	public void emptyPromotionFeedLeavesTheListPlain() throws Exception
	{
		// An empty push feed gives no promotion row, so the list equals the server's new list from
		// row 0, and row 0 is the first book.
		System.setProperty("tingshu.push.url", AppHost.server.base() + "/none");
		FantasyNovelActivity a = AppHost.launch();
		AdapterView<?> rows = paneList(a, 300);
		assertEquals(names(ItemOperate.getItemFromNew(80, 2)), names(rows));
		tap(rows, 0);
		assertEquals("长河夜话", ((TextView) a.findViewById(1799)).getText().toString());
	}

	private static void page(FantasyNovelActivity a, int button, AdapterView<?> eps, String toast, int first, int last)
	{
		bar(a, button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		List<String> names = names(eps);
		assertEquals(last - first + 1, names.size());
		assertEquals("长河夜话" + first, names.get(0));
		assertEquals("长河夜话" + last, names.get(names.size() - 1));
	}

	/** The player bar's controls: 0 mode, 1 previous page, 2 play, 3 next page, 4 current list. */
	private static View bar(FantasyNovelActivity a, int i)
	{
		// Child 1 of view 2018 is the row holding the bar's controls.
		return ((ViewGroup) ((ViewGroup) a.findViewById(2018)).getChildAt(1)).getChildAt(i);
	}

	private static void back(FantasyNovelActivity a)
	{
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void tap(AdapterView<?> v, int i)
	{
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
	}

	/** The name shown in a cell of the category grid. */
	private static String cell(AdapterView<?> grid, int i)
	{
		return ((TextView) ((ViewGroup) grid.getAdapter().getView(i, null, grid)).getChildAt(0)).getText().toString();
	}

	private static List<String> names(AdapterView<?> v)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++)
		{
			names.add(((Node) v.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private static List<String> names(List<Node> nodes)
	{
		List<String> names = new ArrayList<String>();
		for (Node n : nodes)
		{
			names.add(n.getName());
		}
		return names;
	}

	/** The list stacked under id in the online pane, once loaded. */
	private static AdapterView<?> paneList(FantasyNovelActivity a, int id)
	{
		// Stays null until pane 2024 exists; after that, the id names the list stacked inside it.
		return await(() -> a.findViewById(2024) == null ? null : a.findViewById(2024).findViewById(id));
	}

	private static AdapterView<?> await(Supplier<View> view)
	{
		assertTrue(AppHost.waitFor(() -> list(view.get()) != null, 10000));
		return list(view.get());
	}

	private static AdapterView<?> list(View v)
	{
		// An AdapterView with no adapter is not loaded yet and is skipped, so waiting continues
		// until data arrives.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
		{
			return (AdapterView<?>) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			AdapterView<?> found = list(((ViewGroup) v).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
