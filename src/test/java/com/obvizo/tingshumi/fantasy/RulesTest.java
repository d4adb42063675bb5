/*
 * Checks the data rules the screens rely on. These cover how catalog codes become Node lists with
 * ids, URLs and local paths; how NextItem wraps at the end of a book, a leaf list and a folder;
 * how the download queue's flags move; how history caps and deduplicates; how pages are cut; how
 * FileUtils orders files; and how the sleep switch caps its minutes. Tests that need the catalog
 * or the test server call AppHost.setUp first, while others build a plain About activity to reach
 * BaseActivity's history and list helpers. The queue tests read DownloadList directly through
 * DataBaseHelper, and the sleep test watches for the COUNT_TIME broadcast instead of a screen.
 */
package com.obvizo.tingshumi.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.Dao;
import com.obvizo.tingshumi.fantasy.utils.DataBaseHelper;
import com.obvizo.tingshumi.fantasy.utils.DownloadInfo;
import com.obvizo.tingshumi.fantasy.utils.Downloader;
import com.obvizo.tingshumi.fantasy.utils.FileUtils;
import com.obvizo.tingshumi.fantasy.utils.NextItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the screens rest on: catalog mapping, next track, download queue, history, lists, sleep cap. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	/**
	 * A fresh folder for each test, used by the file-sort test and removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The Robolectric application, used as the context for Dao, Downloader, NextItem and the
	 * database helper.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void itemOperateMapsLeafListWithCountsIdsAndLocalPath() throws Exception
	{
		AppHost.setUp();
		List<Node> leaves = ItemOperate.getItemByParetCode("0401", "相声精选");
		assertEquals(4, leaves.size());
		Node n = leaves.get(3);
		// The fourth leaf has code 0401 plus 04, and its id 3 is its index. The flag is 3 and the
		// count is 0.
		assertEquals("040104 相声精选04 3 3 0 0401", n.getCode() + " " + n.getName() + " " + n.getFlag() + " " + n.getId()
				+ " " + n.getCount() + " " + n.getParentCode());
		// The file number is id + 1, so id 3 streams 4.mp3. The download URL is the same as the
		// stream URL.
		assertEquals(AppHost.server.base() + "/audio/0401/4.mp3", n.getURL());
		assertEquals(n.getURL(), n.getDownURL());
		// The local path is LOCAL_FILE, then the parent name, then the leaf name with .mp3.
		assertEquals(AppConf.LOCAL_FILE + "/相声精选/相声精选04.mp3", n.getPath());
		// Book 0301 holds 65 episodes, ids 0 to 64, which the wrap and paging tests depend on.
		assertEquals(65, ItemOperate.getItemByCode("0301").get(0).getCount());
	}

	@Test
	public void nextItemWrapsAroundBothListKinds() throws Exception
	{
		AppHost.setUp();
		Handler h = new Handler(Looper.getMainLooper());
		Node book = ItemOperate.getItemByCode("0301").get(0);
		// Id 3 of 65, so the next item is id 4, streamed as 5.mp3.
		NextItem numbered = new NextItem(app, book, 3, 0, null, 0, h);
		assertEquals(book.getURL() + "5.mp3", numbered.getNextUrl());
		// 64 is the last id. The next call wraps to id 0 (1.mp3), resets getId and also sets
		// FantasyNovelActivity.url.
		numbered.setId(64);
		assertEquals(book.getURL() + "1.mp3", numbered.getNextUrl());
		assertEquals(0, numbered.getId());
		assertEquals(book.getURL() + "1.mp3", FantasyNovelActivity.url);

		Node leafBook = ItemOperate.getItemByCode("0401").get(0);
		List<Node> leaves = ItemOperate.getItemByParetCode("0401", leafBook.getName());
		// In a list of four leaves id 3 is the last, so the next two calls give leaves 0 and then
		// 1.
		NextItem listed = new NextItem(app, leafBook, 3, 0, leaves, 0, h);
		assertEquals(leaves.get(0).getURL(), listed.getNextUrl());
		assertEquals(leaves.get(1).getURL(), listed.getNextUrl());

		// a file list: entry 0 is the way up, so the wrap goes to entry 1
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (String name : new String[] { "返回上一级", "a.mp3", "b.mp3" })
		{
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", name);
			m.put("path", "/x/" + name);
			files.add(m);
		}
		// Id 2 is the last file. The wrap skips entry 0 and lands on entry 1.
		NextItem local = new NextItem(files, 2, 1, h);
		assertEquals("/x/a.mp3", local.getNextUrl());
		assertEquals(1, local.getId());
		assertEquals("/x/b.mp3", local.getNextUrl());
	}

	@Test
	public void queueBulkStopAndStartLeaveFlag2Rows()
	{
		Dao dao = new Dao(app);
		Downloader d = new Downloader(app);
		// On an empty queue GetMinId gives "0" and getMinInfo gives null.
		assertEquals("0", dao.GetMinId());
		assertNull(d.getMinInfo());
		for (String k : new String[] { "a", "b", "c" })
		{
			dao.addTask(new DownloadInfo(0, 0, 99, k, "http://h/" + k + ".mp3", AppConf.LOCAL_FILE + "/q/" + k + ".mp3", k));
		}
		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		// Row a is set to flag 2 directly in the table, a state that both bulk calls must leave
		// alone.
		db.execSQL("update DownloadList set flag = ? where keyid = ?", new Object[] { "2", "a" });
		db.close();
		// Stopping sets every other row to flag 1, giving "2 1 1". With no row at 0, no task is
		// picked next.
		d.StopAllTask();
		assertEquals("2 1 1", flags());
		assertEquals("0", dao.GetMinId());
		assertNull(d.getMinInfo());
		// Starting returns the flag-1 rows to 0. The next task is b, the lowest id among them, and
		// getDownloadInfos lists only those two.
		d.StartALLTask();
		assertEquals("2 0 0", flags());
		assertEquals("b", d.getMinInfo().getKeyid());
		assertEquals(2, d.getDownloadInfos().size());
	}

	@Test
	public void queuedTaskKeepsItsUrlWithQueryString() throws Exception
	{
		AppHost.setUp();
		Downloader d = new Downloader(app);
		// The query string and its & must survive storage in the queue unchanged.
		String url = AppHost.server.base() + "/audio/0801/1.mp3?from=list&n=1";
		d.AddTask("流水", url, AppConf.LOCAL_FILE + "/古琴小品/流水.mp3", "08010");
		assertEquals(url, d.getMinInfo().getUrl());
		assertEquals(url, d.getDownloadInfos().get(0).getUrl());
	}

	/**
	 * Returns the flags of DownloadList in id order, joined by single spaces, for example "2 1 1".
	 */
	private String flags()
	{
		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		Cursor c = db.rawQuery("select flag from DownloadList order by id", null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
		{
			s.append(s.length() > 0 ? " " : "").append(c.getString(0));
		}
		c.close();
		db.close();
		return s.toString();
	}

	@Test
	public void historyKeepsTwentyRowsAndOneRowPerEntry()
	{
		BaseActivity b = Robolectric.buildActivity(About.class).setup().get();
		// 21 saves with distinct ids: the oldest is dropped and 20 rows remain.
		for (int i = 0; i < 21; i++)
		{
			b.saveHistory("长河夜话" + (i + 1), "03", i, "0301", i);
		}
		assertEquals(20, b.getHistoryData(100).size());
		// Saving an id that is already present updates its position in place. There are still 20
		// rows and exactly one for 0301 id 20, at 777.
		b.saveHistory("长河夜话21", "03", 777, "0301", 20);
		assertEquals(20, b.getHistoryData(100).size());
		assertEquals(1, positions(b.getHistoryData(100), "0301", 20, 777));

		for (int i = 0; i < 21; i++)
		{
			// Local entries use the path as idPath and 0 as id, and the same cap of 20 covers all
			// entries.
			b.saveLocalHistory("f" + i + ".mp3", "/sd/f" + i + ".mp3", i);
		}
		assertEquals(20, b.getHistoryData(100).size());
		b.saveLocalHistory("f3.mp3", "/sd/f3.mp3", 555);
		assertEquals(20, b.getHistoryData(100).size());
		assertEquals(1, positions(b.getHistoryData(100), "/sd/f3.mp3", 0, 555));
	}

	/** The rows of one entry; fails when any of them holds another position. */
	private static int positions(List<Node> rows, String idPath, int id, int position)
	{
		// Counts the rows matching both idPath and id and asserts each one's position, so a stale
		// duplicate fails.
		int n = 0;
		for (Node r : rows)
		{
			if (idPath.equals(r.getIdPath()) && r.getId() == id)
			{
				assertEquals(position, r.getPosition());
				n++;
			}
		}
		return n;
	}

	@Test
	public void parentCodeAndNodeListBounds()
	{
		BaseActivity b = Robolectric.buildActivity(About.class).setup().get();
		// A four-digit code's parent is its first two digits. Two-digit codes, including 00, have
		// the parent 00.
		assertEquals("03", b.getParentCode("0301"));
		assertEquals("00", b.getParentCode("03"));
		assertEquals("00", b.getParentCode("00"));
		Node book = new Node();
		book.setName("长河夜话");
		book.setCode("0301");
		book.setURL("http://h/audio/0301/");
		// The range 30 to 60 gives ids 30 to 59. Names and file numbers are id + 1, so 长河夜话31 and
		// 31.mp3 up to 长河夜话60.
		List<Node> page = b.createNodeList(book, 30, 60);
		assertEquals(30, page.size());
		Node first = page.get(0);
		assertEquals("长河夜话31 30 http://h/audio/0301/31.mp3 0301", first.getName() + " " + first.getId() + " "
				+ first.getURL() + " " + first.getParentCode());
		assertEquals(AppConf.LOCAL_FILE + "/长河夜话/长河夜话31.mp3", first.getPath());
		assertEquals("长河夜话60 59", page.get(29).getName() + " " + page.get(29).getId());
	}

	@Test
	public void fileUtilsSortsFoldersAndMp3ByPinyinThenNumber() throws Exception
	{
		File dir = tmp.getRoot();
		// note.txt and B.MP3 are missing from the expected result, so only folders and lowercase
		// .mp3 files are listed.
		for (String f : new String[] { "相声.mp3", "隋唐演义10.mp3", "a.mp3", "白马.mp3", "隋唐演义2.mp3", "note.txt", "B.MP3" })
		{
			new File(dir, f).createNewFile();
		}
		new File(dir, "青石巷").mkdir();
		StringBuilder s = new StringBuilder();
		for (File f : new FileUtils(dir.getAbsolutePath()).sort())
		{
			s.append(f.getName()).append(' ');
		}
		// The order follows pinyin (a, bai, qing, sui, xiang), with the folder placed among the
		// files. Trailing numbers compare by value, so 2 comes before 10.
		assertEquals("a.mp3 白马.mp3 青石巷 隋唐演义2.mp3 隋唐演义10.mp3 相声.mp3 ", s.toString());
	}

	@Test
	public void pagingStaysWithinTheBookAtBothEnds() throws Exception
	{
		AppHost.setUp();
		FantasyNovelActivity a = AppHost.launch();
		a.judgeNode(ItemOperate.getItemByCode("0301").get(0));
		// Waits until the core page list holds episode rows, which have flag 3.
		assertTrue(AppHost.waitFor(() -> "3".equals(a.getCorepageList().get(0).getFlag()), 10000));
		// On the first page, previous keeps 0..30 and toasts 第一页.
		a.getPrePage();
		assertPage(a, 2035, 0, 30);
		assertEquals("第一页", ShadowToast.getTextOfLatestToast());
		a.getNextPage();
		assertPage(a, 2035, 30, 60);
		// 65 episodes make the pages 0..30, 30..60 and 60..65. Two nexts from 30..60 stop at the
		// last page, and one previous returns to 30..60.
		a.getNextPage();
		a.getNextPage();
		a.getPrePage();
		assertPage(a, 2035, 30, 60);

		// play episode 36, then page its current list past both ends
		ListView lv = AppHost.list(a.findViewById(2035));
		// Row 5 of page 30..60 is id 35, episode 36.
		lv.performItemClick(lv.getAdapter().getView(5, null, lv), 5, 5);
		a.currentListAction(1102);
		AppHost.pump(200);
		// Previous twice and then next must land on 30..60, so paging the current list never goes
		// below the first page.
		a.getPrePage();
		a.getPrePage();
		a.getNextPage();
		assertPage(a, 1102, 30, 60);
		a.getNextPage();
		a.getNextPage();
		a.getPrePage();
		assertPage(a, 1102, 30, 60);
	}

	/** The rows the list inside view id shows are episodes start..end-1. */
	private static void assertPage(FantasyNovelActivity a, int id, int start, int end)
	{
		ListAdapter rows = AppHost.list(a.findViewById(id)).getAdapter();
		int n = rows.getCount();
		// Folds the first id, the last id + 1 and, only when the count differs, the row count into
		// one string. A failure then shows the whole range shown.
		assertEquals(start + ".." + end, ((Node) rows.getItem(0)).getId() + ".." + (((Node) rows.getItem(n - 1)).getId() + 1) + (n == end - start ? "" : " rows " + n));
	}

	@Test
	public void sleepSwitchCapsMinutesAt120()
	{
		SetSleep s = Robolectric.buildActivity(SetSleep.class).setup().get();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
		// 500 minutes are stored before the click, and turning the switch on rewrites them as 120.
		p.edit().putString("time_input", "500").commit();
		ListView lv = s.getListView();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("120", p.getString("time_input", ""));
		// There is no COUNT_TIME broadcast at 119 minutes, and there is one by 121.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
		assertFalse(sleepEnded());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(sleepEnded());
	}

	/**
	 * True once the application has sent any COUNT_TIME broadcast.
	 */
	private boolean sleepEnded()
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
}
