/*
 * Runs the app's download features end to end in Robolectric against the local catalog server. It
 * covers queuing one episode or a whole page, resuming a partial file through the download
 * service, the queue screen's rows and menu, progress text, pixel text sizes, and the local file
 * browser. Every test starts and ends with an empty download folder. AppHost pumps the looper and
 * services while worker threads fetch audio in real time. Views are reached through numeric ids
 * and child positions, so the helpers follow the screens' layout.
 */
package com.obvizo.tingshumi.fantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.service.IDownService;
import com.obvizo.tingshumi.fantasy.service.Queue;
import com.obvizo.tingshumi.fantasy.utils.Dao;
import com.obvizo.tingshumi.fantasy.utils.DownloadInfo;
import com.obvizo.tingshumi.fantasy.utils.Downloader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Download one episode, download a page, the download queue, local files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	/**
	 * The folder the 古琴小品 book gets under the local root; each episode is saved there as its name
	 * plus .mp3.
	 */
	private static final String QIN = AppConf.LOCAL_FILE + "/古琴小品/";

	@Before
	public void setUp() throws Exception
	{
		AppHost.setUp();
		// Clearing here as well as in tearDown means even the first test of a run starts from an
		// empty folder.
		clear(new File(AppConf.LOCAL_FILE));
	}

	@After
	public void tearDown() throws Exception
	{
		// ends this test's download worker; the download folder outlives the test
		IDownService.Stub.asInterface(AppHost.down.onBind(null)).Stop();
		clear(new File(AppConf.LOCAL_FILE));
	}

	@Test
	public void downloadOneEpisodeThenDeleteIt()
	{
		FantasyNovelActivity a = AppHost.launch();
		ListView lv = openBook(a, "古琴小品");
		Node node = (Node) lv.getAdapter().getItem(0);
		File file = new File(QIN + "流水.mp3");
		assertEquals(file.getPath(), node.getPath());
		// View 1002 is the row's action button. Its background shows down before the episode is
		// downloaded and delete once the file exists.
		assertEquals(R.drawable.down, icon(row(lv, 0).findViewById(1002)));

		row(lv, 0).findViewById(1002).performClick();
		confirm();
		Dao dao = new Dao(a);
		// Dao keys tasks by the node's id path followed by its id, so the test can watch this task
		// under that key.
		String key = node.getIdPath() + node.getId();
		assertTrue(AppHost.waitFor(() -> dao.isHasInfors(key), 5000));
		// Completion means the file has bytes and the task has left Dao. At that point the .ts
		// part file must no longer exist.
		assertTrue(AppHost.waitFor(() -> file.length() > 0 && !dao.isHasInfors(key), 15000));
		assertFalse(new File(file.getPath() + ".ts").exists());
		assertEquals(R.drawable.delete, icon(row(lv, 0).findViewById(1002)));

		row(lv, 0).findViewById(1002).performClick();
		confirm();
		assertFalse(file.exists());
		assertEquals(R.drawable.down, icon(row(lv, 0).findViewById(1002)));
	}

	@Test
	public void downloadWithNoStorageShowsSdErrorAndQueuesNothing()
	{
		FantasyNovelActivity a = AppHost.launch();
		ListView lv = openBook(a, "古琴小品");
		// Storage is unmounted only after the book is open, so only the download step meets the
		// missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row(lv, 0).findViewById(1002).performClick();
		confirm();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("SD卡当前无法读取"));
		AppHost.pump(500);
		// With no stored task, getInfos answers null rather than an empty list.
		assertNull(new Dao(a).getInfos());
	}

	@Test
	public void downloadPageFetchesEveryEpisodeNotYetThere() throws Exception
	{
		FantasyNovelActivity a = AppHost.launch();
		openBook(a, "古琴小品");
		File there = new File(QIN + "流水.mp3"), missing = new File(QIN + "平沙落雁.mp3");
		there.getParentFile().mkdirs();
		// Any file already at the target path counts as downloaded, so a single byte is enough to
		// make the page download skip this episode.
		Files.write(there.toPath(), new byte[] { 1 });

		a.onOptionsItemSelected(new RoboMenuItem(2));
		confirm();
		Dao dao = new Dao(a);
		// Only the missing second episode is queued. Key 08011 appears, while 08010, whose file is
		// already there, never does.
		assertTrue(AppHost.waitFor(() -> dao.isHasInfors("08011"), 5000));
		assertFalse(dao.isHasInfors("08010"));

		// a second listed-episode book's page: its episodes are keyed by its own code
		for (int i = 0; i < 2; i++)
		{
			// The first back press leaves the episode list and the second leaves the book page,
			// which returns to the home list.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		openBook(a, "中国历史十讲");
		// This book's episode list loads from the server in the background, so the test waits for
		// its first name before downloading.
		assertTrue(AppHost.waitFor(() -> ((Node) AppHost.list(a.findViewById(2035)).getAdapter().getItem(0)).getName().equals("第一讲 先秦"), 10000));
		a.onOptionsItemSelected(new RoboMenuItem(2));
		confirm();
		// A key is the book's code followed by the episode index, so 06010 and 06012 stand for the
		// first and third episodes.
		assertTrue(AppHost.waitFor(() -> dao.isHasInfors("06010") && dao.isHasInfors("06012"), 5000));
		assertTrue(AppHost.waitFor(() -> missing.length() > 0 && dao.getInfos() == null
				&& new File(AppConf.LOCAL_FILE + "/中国历史十讲/第三讲 隋唐.mp3").length() > 0, 30000));
		// All three episodes of the second book end up on disk. The file that was already there
		// keeps its single byte, so it was never fetched again.
		assertEquals(3, new File(AppConf.LOCAL_FILE + "/中国历史十讲").list().length);
		assertEquals(1, there.length());
	}

	/**
	 * down() after Stop() starts a worker again, and a task stopped with part of its file saved
	 * keeps that part and fetches only the rest.
	 */
	@Test
	public void stoppedDownloadStartsAgainFromItsSavedPart() throws Exception
	{
		IDownService service = IDownService.Stub.asInterface(AppHost.down.onBind(null));
		service.down();
		service.Stop();
		// the worker's one pass finds no task and ends
		AppHost.pump(3500);

		String url = AppHost.server.base() + "/audio/0801/1.mp3";
		byte[] whole;
		// The whole file is read straight from the server, so the test knows every byte the
		// resumed download has to end with.
		try (InputStream in = new URL(url).openStream())
		{
			whole = in.readAllBytes();
		}
		File file = new File(QIN + "流水.mp3"), part = new File(file.getPath() + ".ts");
		part.getParentFile().mkdirs();
		// The part file holds the first 1000 bytes, and the task records currentLength 1000, so
		// only bytes from 1000 onward remain. For a 5000-byte file that would be 4000 bytes.
		Files.write(part.toPath(), Arrays.copyOf(whole, 1000));
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		dao.addTask(new DownloadInfo(0, 1000, whole.length - 1, "流水", url, file.getPath(), "080101"));
		// The server's audio byte counter is read before resuming, so the difference afterwards is
		// exactly what this download fetched.
		long sent = AppHost.server.audioBytes();
		service.down();
		assertTrue(AppHost.waitFor(() -> file.exists() && !dao.isHasInfors("080101"), 15000));
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		assertEquals(whole.length - 1000, AppHost.server.audioBytes() - sent);
	}

	@Test
	public void downloadQueueRowsPauseStartDeleteAllAndLocalResources()
	{
		FantasyNovelActivity a = AppHost.launch();
		openBook(a, "英语日常口语");
		// the list's download bar: its button downloads the page
		((ViewGroup) a.findViewById(2034)).getChildAt(0).performClick();
		confirm();
		Dao dao = new Dao(a);
		assertTrue(AppHost.waitFor(() -> dao.isHasInfors("100111"), 5000));
		assertEquals(12, dao.getInfos().size());

		// Menu item 4 opens the queue screen, which the test builds from the intent the main
		// screen started.
		a.onOptionsItemSelected(new RoboMenuItem(4));
		DownloadList dl = Robolectric.buildActivity(DownloadList.class, shadowOf(a).getNextStartedActivity()).setup().get();
		dl.onOptionsItemSelected(new RoboMenuItem(2)); // 全部暂停
		// After 全部暂停, GetMinId answers "0", which this test reads as meaning no task is runnable.
		assertEquals("0", dao.GetMinId());
		ListView q = AppHost.list(dl.getWindow().getDecorView());
		View first = row(q, 0);
		assertTrue(((TextView) first.findViewById(1)).getText().toString().endsWith("[下载停止]"));
		// A paused row's title ends with the stop marker, and with nothing fetched its progress
		// text reads 0%.
		assertEquals("0%", ((TextView) first.findViewById(4)).getText().toString());

		// start one: the newest row is fetched while the others stay paused
		int last = q.getAdapter().getCount() - 1;
		Queue started = (Queue) q.getAdapter().getItem(last);
		item(q, last, 0);
		File file = new File(AppConf.LOCAL_FILE + "/英语日常口语/" + started.getName() + ".mp3");
		assertTrue(AppHost.waitFor(() -> file.exists() && !dao.isHasInfors(started.getKeyid()), 15000));
		// Once the one started task finishes, GetMinId is "0" again, which shows the other tasks
		// stayed paused.
		assertEquals("0", dao.GetMinId());

		dl.onOptionsItemSelected(new RoboMenuItem(1)); // 全部开始
		// After 全部开始, at least one task is runnable again.
		assertNotEquals("0", dao.GetMinId());

		// pause one, then delete it: the newest row, which the worker reaches last
		List<DownloadInfo> infos = dao.getInfos();
		DownloadInfo newest = infos.get(infos.size() - 1);
		item(q, pos(q, newest.getKeyid()), 0);
		assertFalse(dao.isDown(newest.getId()));
		item(q, pos(q, newest.getKeyid()), 1);
		// Delete needs confirmation, and after it the key is gone from Dao.
		confirm();
		assertFalse(dao.isHasInfors(newest.getKeyid()));

		dl.onOptionsItemSelected(new RoboMenuItem(3)); // 全部删除
		confirm();
		assertNull(dao.getInfos());
		// Both Dao and the adapter on screen must be empty once everything is deleted.
		assertEquals(0, q.getAdapter().getCount());

		dl.onOptionsItemSelected(new RoboMenuItem(4)); // 本地资源
		// 本地资源 only closes the queue screen with RESULT_OK and opens nothing itself.
		assertTrue(dl.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
	}

	/**
	 * Opened with no main-screen binding (as when it is restored first), the queue binds the
	 * service itself and fetches the waiting task; closing it with a paused task left ends its polling.
	 */
	@Test
	public void queueOpenedWithoutMainBindingDownloadsAndStopsPollingWhenClosed()
	{
		Downloader downloader = new Downloader(RuntimeEnvironment.getApplication());
		File file = new File(QIN + "流水.mp3");
		downloader.AddTask("流水", AppHost.server.base() + "/audio/0801/1.mp3", file.getPath(), "08010");
		downloader.AddTask("平沙落雁", AppHost.server.base() + "/audio/0801/2.mp3", QIN + "平沙落雁.mp3", "08011");
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		// Pausing the second task right away leaves only the first task to download.
		dao.StopTaskItem("08011");
		// No main screen is launched, so the static service fields cleared by AppHost.setUp stay
		// null while the queue screen runs.
		ActivityController<DownloadList> screen = Robolectric.buildActivity(DownloadList.class).setup();
		assertTrue(AppHost.waitFor(() -> file.length() > 0 && !dao.isHasInfors("08010"), 15000));
		// The queue's private polling thread is read by reflection before the screen goes away, so
		// the test can see it end.
		Thread polling = ReflectionHelpers.getField(screen.get(), "thread");
		screen.pause().stop().destroy();
		// Destroying the screen must end that thread within one second, even though a paused task
		// keeps the queue from being empty.
		assertTrue(AppHost.waitFor(() -> !polling.isAlive(), 1000));
		assertTrue(dao.isHasInfors("08011"));
	}

	@Test
	public void queueRowsShowProgressOfAnEmptyLengthAndPast21Mb()
	{
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		// Length 0 must not turn into a division error, and its row reads 0%.
		dao.addTask(new DownloadInfo(0, 0, 0, "流水", "u", QIN + "流水.mp3", "q0"));
		// 30000000 of 40000000 is 75%. 30000000 × 100 is already past the int range, so the
		// percentage has to be computed without that product overflowing.
		dao.addTask(new DownloadInfo(0, 30000000, 40000000, "平沙落雁", "u", QIN + "平沙落雁.mp3", "q1"));
		DownloadList dl = Robolectric.buildActivity(DownloadList.class).setup().get();
		ListView q = AppHost.list(dl.getWindow().getDecorView());
		assertEquals("0%", ((TextView) row(q, 0).findViewById(4)).getText().toString());
		assertEquals("75%", ((TextView) row(q, 1).findViewById(4)).getText().toString());
		assertEquals(75, ((ProgressBar) row(q, 1).findViewById(3)).getProgress());
	}

	/** Rows set their text size in pixels, so on hdpi it stays the layout's own size. */
	@Test
	@Config(qualifiers = "hdpi")
	public void rowTextKeepsItsPixelSizeOnHdpi()
	{
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		dao.addTask(new DownloadInfo(0, 0, 999, "流水", "u", QIN + "流水.mp3", "q0"));
		// The queue row is rendered before its task is deleted, because only the view is needed.
		View queued = row(AppHost.list(Robolectric.buildActivity(DownloadList.class).setup().get().getWindow().getDecorView()), 0);
		dao.DeleteTaskItem("q0");
		// The folder gives the local file list a 古琴小品 row to measure.
		new File(QIN).mkdirs();
		FantasyNovelActivity a = AppHost.launch();
		// A new TextView's default size is the reference, in pixels, that every row is compared
		// to.
		float px = new TextView(a).getTextSize();
		assertEquals(1.5f, a.getResources().getDisplayMetrics().density, 0);
		// The queue row's title matches the reference, and its other two texts are 5 px smaller.
		assertEquals(px, size(queued.findViewById(1)), 0);
		assertEquals(px - 5, size(queued.findViewById(2)), 0);
		assertEquals(px - 5, size(queued.findViewById(4)), 0);
		// Home rows are 6 px smaller than the reference, book page and local rows match it, and
		// announcement rows are 2 px smaller.
		assertEquals(px - 6, size(row(AppHost.list(a.findViewById(2024)), 1).findViewById(1778)), 0);
		assertEquals(px, size(((ViewGroup) row(openBook(a, "古琴小品"), 0)).getChildAt(1)), 0);
		a.findViewById(2015).performClick();
		assertEquals(px, size(((ViewGroup) row(AppHost.list(a.findViewById(2025)), 0)).getChildAt(1)), 0);
		Announcement n = Robolectric.buildActivity(Announcement.class).setup().get();
		// The announcement list arrives from the server asynchronously, so the test waits until a
		// ListView exists.
		assertTrue(AppHost.waitFor(() -> AppHost.list(n.findViewById(android.R.id.content)) != null, 10000));
		assertEquals(px - 2, size(((ViewGroup) row(AppHost.list(n.findViewById(android.R.id.content)), 0)).getChildAt(0)), 0);
	}

	@Test
	public void localFilesOpenPlayAndDelete() throws Exception
	{
		File book = new File(AppConf.LOCAL_FILE, "青石巷"), one = new File(book, "青石巷1.mp3"), two = new File(book, "青石巷2.mp3");
		File other = new File(QIN + "流水.mp3");
		book.mkdirs();
		other.getParentFile().mkdirs();
		for (File f : new File[] { one, two, other })
		{
			Files.write(f.toPath(), new byte[] { 1 });
		}
		FantasyNovelActivity a = AppHost.launch();
		a.findViewById(2015).performClick();
		click(a, "青石巷");
		ListView lv = AppHost.list(a.findViewById(2025));
		// The folder shows its two files plus the 返回上一级 row, three rows in all.
		assertEquals(3, lv.getAdapter().getCount());

		click(a, "青石巷1.mp3");
		// Tapping a file plays it from its absolute path and records it as the newest entry of
		// history list 1.
		assertEquals(DataSource.toDataSource(one.getAbsolutePath()), shadowOf(FantasyNovelActivity.pService.mediaPlayer).getDataSource());
		assertEquals(one.getAbsolutePath(), a.getHistoryData(1).get(0).getPath());

		// View 1008 is a local row's delete button, and deleting a file drops its row.
		row(lv, find(lv, "青石巷2.mp3")).findViewById(1008).performClick();
		confirm();
		assertFalse(two.exists());
		assertEquals(2, lv.getAdapter().getCount());

		click(a, "返回上一级");
		lv = AppHost.list(a.findViewById(2025));
		row(lv, find(lv, "古琴小品")).findViewById(1008).performClick();
		confirm();
		// Deleting a folder row removes the folder together with its file, and the other book's
		// file is left alone.
		assertFalse(other.getParentFile().exists());
		assertTrue(one.exists());

		a.findViewById(2031).performClick();
		// Button 2031 gets the underlined background and a list headed by 返回上一级. Button 2030
		// brings back the list headed by 青石巷.
		assertEquals(R.drawable.second_sd_underline, icon(a.findViewById(2031)));
		assertEquals(0, find(AppHost.list(a.findViewById(2025)), "返回上一级"));
		a.findViewById(2030).performClick();
		assertEquals(0, find(AppHost.list(a.findViewById(2025)), "青石巷"));
	}

	/** The main screen's way to a book: its row in the "new" list, then the list button of its page. */
	private static ListView openBook(FantasyNovelActivity a, String name)
	{
		ListView home = AppHost.list(a.findViewById(2024));
		for (int i = 0; i < home.getAdapter().getCount(); i++)
		{
			if (((Node) home.getAdapter().getItem(i)).getName().equals(name))
			{
				// Every row whose name matches is clicked, not just the first one.
				home.performItemClick(home.getAdapter().getView(i, null, home), i, i);
			}
		}
		// View 1798 on the book page opens the episode list, which loads into view 2035 in the
		// background.
		a.findViewById(1798).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.list(a.findViewById(2035)) != null, 10000));
		return AppHost.list(a.findViewById(2035));
	}

	private static void click(FantasyNovelActivity a, String name)
	{
		ListView lv = AppHost.list(a.findViewById(2025));
		int i = find(lv, name);
		lv.performItemClick(row(lv, i), i, i);
	}

	/** Taps a queue row and picks an entry of its dialog (0 pause/start, 1 delete). */
	private static void item(ListView q, int i, int which)
	{
		q.performItemClick(row(q, i), i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Idling the main looper lets the chosen entry take effect before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int pos(ListView q, String key)
	{
		int i = 0;
		// The key has to be present. A missing key walks past the adapter's last row and throws.
		while (!((Queue) q.getAdapter().getItem(i)).getKeyid().equals(key))
		{
			i++;
		}
		return i;
	}

	/** The row of a local file list whose name text is the given one, -1 if none. */
	private static int find(ListView lv, String name)
	{
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			// Child 1 of a local row holds its name, and trim ignores any surrounding spaces.
			if (((TextView) ((ViewGroup) row(lv, i)).getChildAt(1)).getText().toString().trim().equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView lv, int i)
	{
		// Each call builds a fresh row from the adapter, so the row always reflects the current
		// data.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void confirm()
	{
		// Presses the newest dialog's positive button, then idles the looper so the button's
		// handler runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float size(View text)
	{
		return ((TextView) text).getTextSize();
	}

	private static int icon(View view)
	{
		// Answers the drawable resource the view's background was created from, for comparison
		// with R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void clear(File dir)
	{
		File[] files = dir.listFiles();
		// Contents are deleted depth first, so a folder is already empty when it is deleted, and
		// the root itself is kept. A null listing, from a plain file or a missing folder, ends the
		// recursion.
		for (int i = 0; files != null && i < files.length; i++)
		{
			clear(files[i]);
			files[i].delete();
		}
	}
}
