/*
 * Shared base for the app's screens, gathering helpers they call directly. onCreate must run
 * first: it sets the layout scale that doScale and the adapters read, and the static context that
 * the static ad check uses. Each database helper opens its own writable connection and closes it
 * before returning, so no two calls share one. The search view keeps its input and history list in
 * fields that the two refresh methods fill later. Page downloads run on a worker thread that
 * reports back through the caller's Handler.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adsdk.AdBanner;
import adsdk.AdFreePurchase;

import com.obvizo.tingshumi.fantasy.adapter.HomeListAdapter;
import com.obvizo.tingshumi.fantasy.adapter.HotKeyAdapter;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.KeyWord;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.DataBaseHelper;
import com.obvizo.tingshumi.fantasy.utils.Downloader;
import com.obvizo.tingshumi.fantasy.utils.FileUtils;
import com.obvizo.tingshumi.fantasy.utils.NextItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: layout scale, ads, dialogs and toasts, the History, content and
 * SearchRecord tables, the search view, page downloads and the status-bar notification.
 */
public class BaseActivity extends Activity
{
	// DownService uses 1 and the download row ids, PushService 1.
	private static final int NOTIFICATION_ID = 0x7fff0001;
	/**
	 * Kept statically so isWapsNoAdapter works without an instance. It is set only once some
	 * BaseActivity has run onCreate; before that it is null.
	 */
	private static Context appContext;
	/**
	 * Both fields are built by getSearchView and filled by autoTextRefresh and
	 * searchHistoryListRefresh. Until getSearchView runs they are null, and each refresh throws
	 * inside its own try and does nothing.
	 */
	private AutoCompleteTextView searchInput;
	private ListView searchHistoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		// Reads this window's width: 720 pixels gives SCALE 1.5 and 480 gives 1.0. Every new
		// activity overwrites the shared value.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The layout is designed for a 480-pixel wide screen.
		AppConf.SCALE = dm.widthPixels / 480.0;
	}

	public int doScale(int v)
	{
		// Truncates toward zero: with SCALE 1.5, doScale(15) gives 22, not 23.
		return (int) (AppConf.SCALE * v);
	}

	/**
	 * Builds a new banner on every call and gives it view id 102; the caller adds it to a layout.
	 */
	public View getAD()
	{
		AdBanner ad = new AdBanner(this);
		ad.setId(102);
		return ad;
	}

	/**
	 * Both methods ask AdFreePurchase whether ads are switched off. The static one uses
	 * appContext, so it depends on an earlier onCreate.
	 */
	public boolean isWapsNoAd()
	{
		return AdFreePurchase.isActive(this);
	}

	public static boolean isWapsNoAdapter()
	{
		return AdFreePurchase.isActive(appContext);
	}

	/**
	 * Whether a direct child of parent has the id.
	 */
	public boolean isExistInParent(int id, RelativeLayout parent)
	{
		// A parent with no children gives false, and so does an id held only by a grandchild.
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			if (parent.getChildAt(i).getId() == id)
			{
				return true;
			}
		}
		return false;
	}

	//----------------对话框与提示------------------------------------------------------------

	public ProgressDialog getProgressDialog(String msg)
	{
		// Returned unshown; the caller shows and dismisses it.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		return dialog;
	}

	/**
	 * Shared listener for cancel-style buttons that only closes the dialog.
	 */
	private DialogInterface.OnClickListener dismiss()
	{
		return new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
	}

	public void netErrorDialog(String msg)
	{
		// Failures while building or showing the dialog are printed and swallowed, so callers
		// never see an exception; the other dialog helpers follow the same pattern.
		try
		{
			new AlertDialog.Builder(this).setTitle(getString(R.string.doding_tip)).setIcon(R.drawable.icon).setMessage(msg)
					.setPositiveButton("设置", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Opens the system wireless settings by its action string so the user
							// can turn on a network.
							startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
						}
					}).setNegativeButton("取消", dismiss()).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The same dialog as SdCardInfo's override: a button opens the memory card settings.
	 */
	public void sdErrorDialog(String msg)
	{
		try
		{
			new AlertDialog.Builder(this).setTitle(getString(R.string.doding_tip)).setMessage(msg)
					.setPositiveButton("设置SD卡", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							startActivity(new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS));
						}
					}).setNegativeButton("暂不设置", dismiss()).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showTipDialog(Context context, String title, String msg)
	{
		try
		{
			// Uses the passed context rather than this, so the dialog can sit on another
			// activity's window.
			new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.icon).setMessage(msg)
					.setPositiveButton("确定", dismiss()).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void serachResultNullDialog()
	{
		showTipDialog(this, getString(R.string.doding_tip), "没有找到相关的内容");
	}

	public void sleepToZeroDialog(Context context)
	{
		showTipDialog(context, getString(R.string.doding_tip), "睡眠时间到，已停止播放");
	}

	/**
	 * 确定 finishes the activity.
	 */
	public void dialogBack(String msg)
	{
		try
		{
			new AlertDialog.Builder(this).setTitle(getString(R.string.doding_tip)).setIcon(R.drawable.icon).setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("取消", dismiss()).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A gravity of -1 keeps the toast's default place.
	 */
	public void showToast(String msg, Context context, int gravity)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		if (gravity != -1)
		{
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	public void showToast2(String msg)
	{
		// Short duration at the default place, unlike showToast's long one.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	//----------------设备与网络------------------------------------------------------------

	public static boolean isSdAvailable()
	{
		// True only for a read-write mount. A read-only mount reports a different state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * As PushService.isConnect: an active network that reports CONNECTED.
	 */
	public boolean isConnect(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network gives false, and so does any exception.
			return info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public String getImeiInfo()
	{
		// Builds a throwaway HomeListAdapter with null arguments only to reuse its device-info
		// helper; the next two methods do the same.
		return new HomeListAdapter(this, null, null).getImeiInfo();
	}

	public String getMacAddress()
	{
		return new HomeListAdapter(this, null, null).getMacAddress();
	}

	public String judgeType(String code)
	{
		return new HomeListAdapter(this, null, null).judgeType(code);
	}

	public int getVersionNum()
	{
		try
		{
			// Gives 0 if the package lookup fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public boolean getLoopPlaySetting()
	{
		// Defaults to true when the preference has never been saved.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("check_box", true);
	}

	public void showNotification()
	{
		try
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, FantasyNovelActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing FantasyNovelActivity forward and closes
			// any activities above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder;
			// From Android O a notification must name a channel. Creating the channel again with
			// the same id on later calls does not duplicate it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				nm.createNotificationChannel(new NotificationChannel("tingshu", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(this, "tingshu");
			}
			else
			{
				builder = new Notification.Builder(this);
			}
			// The online or offline text reflects connectivity only when the notification is
			// posted; nothing here updates it later. Ongoing keeps the user from swiping it away.
			builder.setSmallIcon(R.drawable.icon).setTicker(getString(R.string.notification_ticker_text))
					.setContentTitle(getString(R.string.notification_title_text))
					.setContentText(getString(isConnect(this) ? R.string.notification_text_online : R.string.notification_text_offline))
					.setContentIntent(pi).setOngoing(true);
			// Reusing NOTIFICATION_ID replaces the earlier notification rather than adding
			// another.
			nm.notify(NOTIFICATION_ID, builder.build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showDownloadQueue()
	{
		startActivity(new Intent(this, DownloadList.class));
	}

	public void shareToSNS()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "我正在用「" + getString(R.string.app_name) + "」听书，小说、评书、相声免费在线收听，推荐你也试试！");
		// The chooser always shows the app picker, even when the user has set a default for
		// sharing text.
		startActivity(Intent.createChooser(intent, "分享"));
	}

	//----------------数据库------------------------------------------------------------

	public SQLiteDatabase getDataBase(Context context)
	{
		// Each call makes a new helper and opens a writable database. The caller owns it and must
		// close it, as every method below does.
		return new DataBaseHelper(context).getWritableDatabase();
	}

	/**
	 * The newest n History rows. Network rows have no path.
	 */
	public List<Node> getHistoryData(int n)
	{
		List<Node> list = new ArrayList<Node>();
		try
		{
			SQLiteDatabase db = getDataBase(this);
			// The limit is passed as a string, so n 5 gives "5". Time is stored to the second, so
			// id desc orders rows saved in the same second with the newest first.
			Cursor c = db.query("History", null, null, null, null, null, "time desc, id desc", String.valueOf(n));
			while (c.moveToNext())
			{
				Node node = new Node();
				node.setName(c.getString(c.getColumnIndex("name")));
				node.setParentCode(c.getString(c.getColumnIndex("parent")));
				node.setPosition(c.getInt(c.getColumnIndex("position")));
				node.setIdPath(c.getString(c.getColumnIndex("id_path")));
				node.setId(c.getInt(c.getColumnIndex("node_id")));
				node.setCode(c.getString(c.getColumnIndex("code")));
				node.setPath(c.getString(c.getColumnIndex("path")));
				list.add(node);
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Network history; code is the id_path. NextItem keeps the rule: one row per id_path and
	 * node_id, 20 rows at most.
	 */
	public void saveHistory(String name, String parentCode, int position, String code, int id)
	{
		// Delegates to NextItem, which is built with null and zero arguments only to reach its
		// saveHistory.
		new NextItem(this, null, 0, 0, null, 0, null).saveHistory(name, parentCode, position, code, id);
	}

	/**
	 * Local history, one row per path under the same 20-row cap. id_path holds the path and node_id
	 * 0, so HistoryAdapter's delete by id_path and node_id also removes it.
	 */
	public void saveLocalHistory(String name, String path, int position)
	{
		try
		{
			SQLiteDatabase db = getDataBase(this);
			// Removing any earlier row for the same path first keeps one row per path, so the
			// count below includes only other paths.
			db.delete("History", "path=?", new String[] { path });
			// Oldest first, so moveToFirst lands on the row to drop. With 20 rows, a new path
			// deletes one and inserts one, ending at 20 again; with 19 rows nothing is deleted.
			Cursor c = db.query("History", new String[] { "id" }, null, null, null, null, "time asc, id asc");
			if (c.getCount() >= 20 && c.moveToFirst())
			{
				db.delete("History", "id=?", new String[] { c.getString(0) });
			}
			c.close();
			// Stamps local time to the second, which getHistoryData sorts on. The parent and code
			// columns stay unset for local rows.
			db.execSQL("insert into History(name,position,time,id_path,node_id,path)values(?,?,datetime('now','localtime'),?,0,?)",
					new Object[] { name, position, path, path });
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The cached list of a parent code from the content table, empty when not cached.
	 */
	public List<Node> getContent(String parentCode)
	{
		List<Node> list = new ArrayList<Node>();
		try
		{
			SQLiteDatabase db = getDataBase(this);
			// Ordered by id, which rises with each insert, so the rows come back in the order
			// saveContent wrote them.
			Cursor c = db.query("content", null, "parent_code=?", new String[] { parentCode }, null, null, "id");
			while (c.moveToNext())
			{
				Node node = new Node();
				node.setCode(c.getString(c.getColumnIndex("code")));
				node.setParentCode(c.getString(c.getColumnIndex("parent_code")));
				node.setName(c.getString(c.getColumnIndex("name")));
				node.setUpdateTime(c.getString(c.getColumnIndex("date")));
				node.setFlag(c.getString(c.getColumnIndex("flag")));
				node.setId(c.getInt(c.getColumnIndex("order_id")));
				node.setType(c.getString(c.getColumnIndex("_type")));
				// file_num is written as a string and read back as an int.
				node.setCount(c.getInt(c.getColumnIndex("file_num")));
				node.setIsOver(c.getString(c.getColumnIndex("is_over")));
				node.setFavourites(c.getString(c.getColumnIndex("favorite")));
				node.setPicURL(c.getString(c.getColumnIndex("pic_url")));
				node.setBriefIntroduction(c.getString(c.getColumnIndex("brief_intro")));
				list.add(node);
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Replaces the cached rows of the list's parent code. The parent code is read from the last
	 * node, because getHomeList may put its promotion row, which has none, first.
	 */
	public void saveContent(List<Node> list)
	{
		// With a null or empty list nothing is cached, and the old rows stay.
		if (list == null || list.size() == 0)
		{
			return;
		}
		String parentCode = list.get(list.size() - 1).getParentCode();
		SQLiteDatabase db = null;
		try
		{
			db = getDataBase(this);
			// The delete and every insert commit together. If any step throws,
			// setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
			// previous cache stays intact.
			db.beginTransaction();
			db.delete("content", "parent_code=?", new String[] { parentCode });
			// Loops over a copy of the list and leaves out every node whose parent code differs
			// from the last node's.
			for (Node node : new ArrayList<Node>(list))
			{
				if (!parentCode.equals(node.getParentCode()))
				{
					continue;
				}
				ContentValues cv = new ContentValues();
				cv.put("code", node.getCode());
				cv.put("parent_code", parentCode);
				cv.put("name", node.getName());
				cv.put("date", node.getUpdateTime());
				cv.put("flag", node.getFlag());
				cv.put("order_id", node.getId());
				cv.put("_type", node.getType());
				cv.put("file_num", String.valueOf(node.getCount()));
				cv.put("is_over", node.getIsOver());
				cv.put("favorite", node.getFavourites());
				cv.put("pic_url", node.getPicURL());
				cv.put("brief_intro", node.getBriefIntroduction());
				db.insert("content", null, cv);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
				db.close();
			}
		}
	}

	//----------------列表------------------------------------------------------------

	public List<Node> deleteNode(List<Node> list, String code)
	{
		// Returns a new list and leaves the input untouched. Every node with that code is dropped;
		// nodes whose code is null are kept.
		List<Node> result = new ArrayList<Node>();
		for (Node node : list)
		{
			if (!code.equals(node.getCode()))
			{
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * One level up: codes grow two digits a level and "00" is the top, so "0301" gives "03" and
	 * "03" gives "00".
	 */
	public String getParentCode(String code)
	{
		// One-character and empty codes also map to the top.
		if (code.length() <= 2)
		{
			return "00";
		}
		return code.substring(0, code.length() - 2);
	}

	/**
	 * Episodes start..end-1 of a flag "1" book, numbered from 1 as NextItem plays them: book URL +
	 * (i+1) + ".mp3", saved as LOCAL_FILE/book name/episode name.mp3.
	 */
	public List<Node> createNodeList(Node book, int start, int end)
	{
		List<Node> list = new ArrayList<Node>();
		for (int i = start; i < end; i++)
		{
			Node node = new Node();
			// Names and URLs count from 1 while ids stay zero-based: start 0 and end 3 give ids 0
			// to 2, named book1 to book3. The download key idPath + id is therefore the book code
			// followed by the zero-based index.
			node.setName(book.getName() + (i + 1));
			node.setURL(book.getURL() + (i + 1) + ".mp3");
			node.setDownURL(node.getURL());
			node.setId(i);
			node.setCode(book.getCode());
			node.setParentCode(book.getCode());
			node.setIdPath(book.getCode());
			node.setParentName(book.getName());
			node.setFlag("3");
			node.setPath(AppConf.LOCAL_FILE + "/" + book.getName() + "/" + node.getName() + ".mp3");
			list.add(node);
		}
		return list;
	}

	private Map<String, Object> fileEntry(String name, String path, int ico)
	{
		// One row map with the keys name, path and ico, the shape that initFileList's list holds.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("path", path);
		map.put("ico", ico);
		return map;
	}

	/**
	 * Entry 0 goes up a folder ("" at the download folder's root), then the folders and .mp3
	 * files in FileUtils.sort() order.
	 */
	public List<Map<String, Object>> initFileList(String path, String type)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String parent = new File(path).getParent();
		// The root test compares the whole path with LOCAL_FILE, so the same folder written with a
		// trailing "/" is not treated as the root.
		list.add(fileEntry("返回上一级", path.equals(AppConf.LOCAL_FILE) || parent == null ? "" : parent, R.drawable.folder));
		try
		{
			// If listing or sorting throws, the list holds only the up entry.
			for (File file : new FileUtils(path).sort())
			{
				list.add(fileEntry(file.getName(), file.getAbsolutePath(), file.isDirectory() ? R.drawable.folder : R.drawable.content));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	//----------------搜索------------------------------------------------------------

	/**
	 * Input 344, button 345, search history 346 (rows 1105 holding the keyword in 1104) and hot
	 * keywords 357, filled off the UI thread.
	 */
	public View getSearchView(final Context context, RelativeLayout parent)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		try
		{
			LinearLayout bar = new LinearLayout(context);
			searchInput = new AutoCompleteTextView(context);
			searchInput.setId(344);
			searchInput.setSingleLine();
			searchInput.setThreshold(1);
			// Zero width with weight 1 lets the input take whatever room the scaled 100-unit
			// button leaves.
			bar.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			Button button = new Button(context);
			button.setId(345);
			button.setText("搜索");
			bar.addView(button, new LinearLayout.LayoutParams(doScale(100), ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			layout.addView(title(context, "搜索历史"));
			searchHistoryList = new ListView(context);
			searchHistoryList.setId(346);
			searchHistoryList.setCacheColorHint(Color.TRANSPARENT);
			// Both lists get zero height and weight 1, so they split the remaining height equally
			// between them.
			layout.addView(searchHistoryList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

			layout.addView(title(context, "热门搜索"));
			final ListView hotList = new ListView(context);
			hotList.setId(357);
			hotList.setCacheColorHint(Color.TRANSPARENT);
			layout.addView(hotList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

			// Must come after the fields above are assigned, because both refreshes read them.
			searchHistoryListRefresh();
			autoTextRefresh();
			// Bound to the calling thread, which must have a looper, normally the UI thread. The
			// adapter is set through it because views may only be touched there.
			final Handler handler = new Handler();
			new Thread()
			{
				public void run()
				{
					try
					{
						// The blocking fetch runs on this worker. If it fails, the hot list stays
						// empty.
						final List<KeyWord> keys = ItemOperate.getKeyword(10, 2);
						handler.post(new Runnable()
						{
							public void run()
							{
								hotList.setAdapter(new HotKeyAdapter(context, keys));
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return layout;
	}

	private TextView title(Context context, String text)
	{
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(doScale(10), doScale(5), 0, doScale(5));
		return tv;
	}

	private List<String> getSearchHistory()
	{
		List<String> list = new ArrayList<String>();
		try
		{
			SQLiteDatabase db = getDataBase(this);
			// Newest first, because a repeated search is stored again with a new, higher id.
			Cursor c = db.query("SearchRecord", new String[] { "key_word" }, null, null, null, null, "id desc");
			while (c.moveToNext())
			{
				list.add(c.getString(0));
			}
			c.close();
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * One row per keyword; searching it again moves it to the top.
	 */
	public void saveSearchHistory(String keyword)
	{
		try
		{
			SQLiteDatabase db = getDataBase(this);
			db.delete("SearchRecord", "key_word=?", new String[] { keyword });
			ContentValues cv = new ContentValues();
			cv.put("key_word", keyword);
			db.insert("SearchRecord", null, cv);
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void searchHistoryListRefresh()
	{
		try
		{
			// Resource 0 is never inflated because getView is overridden. Every call builds a
			// fresh row and ignores convertView.
			searchHistoryList.setAdapter(new ArrayAdapter<String>(this, 0, getSearchHistory())
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					RelativeLayout row = new RelativeLayout(getContext());
					row.setId(1105);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					TextView tv = new TextView(getContext());
					tv.setId(1104);
					tv.setText(getItem(position));
					tv.setTextColor(Color.rgb(51, 51, 51));
					tv.setPadding(doScale(10), doScale(15), 0, doScale(15));
					row.addView(tv);
					return row;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void autoTextRefresh()
	{
		try
		{
			// Suggestions appear after one typed character, because getSearchView sets a threshold
			// of 1.
			searchInput.setAdapter(new ArrayAdapter<String>(this, R.layout.auto_text_item, getSearchHistory()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isInputActive()
	{
		// Reports whether any view is active for the input method, not whether the keyboard is
		// visible.
		return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
	}

	/**
	 * Uses the decor view's window token, so it works whichever view has focus.
	 */
	public void hideInput()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	//----------------整页下载------------------------------------------------------------

	public void downPageDialog(final List<Node> list, final Handler handler)
	{
		try
		{
			new AlertDialog.Builder(this).setTitle(getString(R.string.doding_tip)).setIcon(R.drawable.icon).setMessage("您是否要下载本页全部内容？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Runs after the dialog closes; the download work itself goes to a
							// worker thread.
							downPageThread(list, handler);
						}
					}).setNegativeButton("取消", dismiss()).create().show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Queues, off the UI thread, each episode whose file is absent and whose key (idPath + id, as
	 * HomeListAdapter.downAction builds it) is not queued yet, starts the download service, reports
	 * the downloads, then sends the handler message 5.
	 */
	public void downPageThread(final List<Node> list, final Handler handler)
	{
		// Without mounted storage it shows the settings dialog and returns without sending message
		// 5.
		if (!isSdAvailable())
		{
			sdErrorDialog(getString(R.string.sd_error));
			return;
		}
		final Downloader downloader = new Downloader(this);
		new Thread()
		{
			public void run()
			{
				try
				{
					List<Node> queued = new ArrayList<Node>();
					// The copy is shallow, so setState changes the caller's own nodes.
					for (Node node : new ArrayList<Node>(list))
					{
						String keyid = String.valueOf(node.getIdPath()) + node.getId();
						// Skips files already on disk and keys already queued, so a second tap
						// adds nothing new.
						if (!new File(node.getPath()).exists() && !downloader.isHasInfors(keyid))
						{
							node.setState(2);
							downloader.AddTask(node.getName(), node.getDownURL(), node.getPath(), keyid);
							queued.add(node);
						}
					}
					// The service is told to start only when FantasyNovelActivity holds one;
					// otherwise the tasks are only queued here.
					if (FantasyNovelActivity.downService != null)
					{
						FantasyNovelActivity.downService.down();
					}
					for (Node node : queued)
					{
						// Makes one network report per queued episode, here on the worker thread.
						ItemOperate.updateDownNum(node.getParentCode(), getImeiInfo(), getMacAddress());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Sent after the catch, so the handler gets 5 even when queuing failed partway.
				handler.sendEmptyMessage(5);
			}
		}.start();
	}
}
