/*
 * Shows the download queue stored in the DownloadList table and lets the user pause, start or
 * delete one task or all tasks. onCreate builds the screen, starts downloads through the service
 * held by FantasyNovelActivity or through its own binding, then starts a thread that rereads the
 * table every 4 seconds. Dialog callbacks, menu actions and that thread replace the list field.
 * Each change reaches QueueAdapter through a handler message: 0 refreshes the list, 1 also removes
 * the spinner, and 2 also shows the empty tip. Deletions also send a broadcast carrying url and
 * flag extras.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.adapter.DialogAdapter;
import com.obvizo.tingshumi.fantasy.adapter.QueueAdapter;
import com.obvizo.tingshumi.fantasy.service.IDownService;
import com.obvizo.tingshumi.fantasy.service.Queue;
import com.obvizo.tingshumi.fantasy.utils.Dao;

import java.util.ArrayList;
import java.util.List;

public class DownloadList extends BaseActivity {

	private RelativeLayout root;
	private ListView lv;
	private ProgressBar pb;
	private QueueAdapter sa;
	private static final String SERVICE_ACTION = "com.obvizo.tingshumi.fantasy.service.download_service";
	private static final String DOWNRECEIVER = "com.obvizo.tingshumi.fantasy.DOWNRECEIVER";
	public IDownService downService;

	/**
	 * Replaced as a whole by getDownloadData results rather than edited; each handler message
	 * pushes the current reference into the adapter.
	 */
	List<Queue> list = new ArrayList<Queue>();

	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * polling thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sa.setList(list);
				sa.notifyDataSetChanged();
				break;
			case 1:
				removeInverse();
				sa.setList(list);
				sa.notifyDataSetChanged();
				break;
			case 2:
				sa.setList(list);
				sa.notifyDataSetChanged();
				showTip();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created at construction but started only in onCreate. A finished Thread cannot be started
	 * again, so callers create a new one with getThread when isAlive is false.
	 */
	private Thread thread = getThread();

	/**
	 * Static, and filled with the display metrics in onCreate.
	 */
	public static DisplayMetrics dm;

	/**
	 * Sends a broadcast with the DOWNRECEIVER action. The delete paths pass url "Delete" with flag
	 * "1" for all tasks and "2" for a single task.
	 */
	private void SendBroad(String url, String flag) {

		Intent broadIntent = new Intent(DOWNRECEIVER);
		broadIntent.putExtra("url", url);
		broadIntent.putExtra("flag", flag);
		sendBroadcast(broadIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(init());
		 // Downloads are started before polling begins, so the first refresh 4 seconds later can
		 // show their progress.
		 startDown();
		 thread.start();
	}

	public View init() {

		root = new RelativeLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		root.setBackgroundColor(Color.rgb(237, 237, 238));

		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, doScale(35));
		tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(getTopTitle(), tp);

		// This local list shadows the field. The adapter starts with it, and the field stays empty
		// until the thread or a callback replaces it.
		List<Queue> list = getDownloadData();
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the list below the title with id 103 set in getTopTitle.
		vp.addRule(RelativeLayout.BELOW, 103);

		lv = new ListView(this);
		lv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		lv.setBackgroundColor(Color.WHITE);
		lv.getDivider().setColorFilter(Color.rgb(200, 211, 175),
				PorterDuff.Mode.SRC);
		lv.setCacheColorHint(Color.TRANSPARENT);
		sa = new QueueAdapter(this, list);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row's keyid and position are passed to creatDialog, which looks the
				// task up again in the database.
				Queue item = (Queue) sa.getItem(arg2);
				String key = item.getKeyid();
				creatDialog(key, arg2);
			}
		});
		root.addView(lv, vp);

		// An empty queue shows the tip and also clears the task table through Dao.
		if (list.size() <= 0) {
			showTip();
			Dao dao = new Dao(this);
			dao.DeleteAllTask();
		}

		return root;

	}

	public TextView getTopTitle() {
		TextView top = new TextView(this);
		top.setBackgroundResource(R.drawable.more_title_bg);
		top.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, doScale(35)));
		top.setTextColor(Color.WHITE);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setText(" 下载队列");
		top.setId(103);

		return top;
	}

	/**
	 * Reads the row's flag to pick the first option. If no row matches the key, no dialog shows.
	 */
	public void creatDialog(final String key, final int arg2) {
		try {
			SQLiteDatabase dicData = this.getDataBase(this);
			String sql = "select * from " + "DownloadList" + " where "
					+ "keyid" + "=?";
			Cursor cursor = dicData.rawQuery(sql, new String[] { key });
			// Only the flag of the first matching row is read.
			String bit = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("flag")) : null;
			cursor.close();
			dicData.close();
			if (bit == null) {
				return;
			}

			String[] label = null;
			DialogAdapter da = null;
			final String flag = bit;
			// Flag "0" counts as running and offers pause first. Any other value offers start.
			if (flag.equals("0")) {
				label = new String[3];
				label[0] = "暂停";
				label[1] = "删除";
				label[2] = "返回";
				da = new DialogAdapter(this, label);
			} else {
				label = new String[3];
				label[0] = "开始";
				label[1] = "删除";
				label[2] = "返回";
				da = new DialogAdapter(this, label);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(da, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which follows the label order: 0 pauses or starts, 1 asks before deleting,
					// and 2 (back) does nothing.
					switch (which) {
					case 0:
						if (flag.equals("0")) {
							Dao dao = new Dao(DownloadList.this);
							dao.StopTaskItem(key);
							list = getDownloadData();
							handler.sendEmptyMessage(0);
						} else {
							Dao dao = new Dao(DownloadList.this);
							dao.StartTaskItem(key);
							list = getDownloadData();
							handler.sendEmptyMessage(0);
							// Restarts polling if it has ended, for example after pause all
							// interrupted it or the queue became empty.
							if(!thread.isAlive()){
								thread = getThread();
								thread.start();
							}
							try {
								 // Uses this screen's own binding when the static service is null.
								 (FantasyNovelActivity.downService != null ? FantasyNovelActivity.downService : downService).down();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						Log.v("Test", "3");
						deleteTask(key, arg2);
						break;
					case 2:
						break;
					default:
						break;
					}
				}
			});

			AlertDialog ad = builder.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ServiceConnection sConnect = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("ServiceConnection", "onServiceDisconnected() called");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("ServiceConnection", "onServiceConnected() called");
			System.out.println("DownloadList is connnected to the DownService!");
			// Sets this activity's field, not the static service on FantasyNovelActivity, and
			// starts the downloads that startDown could not.
			downService = IDownService.Stub.asInterface(service);
			try {
				downService.down();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reuses the service already held by FantasyNovelActivity when set. Otherwise it binds with
	 * SERVICE_ACTION and onServiceConnected starts the downloads.
	 */
	public void startDown() {
		try {
			if (FantasyNovelActivity.downService != null) {
				 FantasyNovelActivity.downService.down();
			} else {
				Intent i = new Intent(SERVICE_ACTION);
				// bindService returns true when the bind request is accepted. The result is only
				// logged; the downloads start later in onServiceConnected.
				if (bindService(i, sConnect, BIND_AUTO_CREATE)) {
					Log.v("Connected", "goIn");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the database, reads every DownloadList row and copies name, flag, current_length,
	 * length and keyid into a Queue. If an exception occurs, it returns the items read up to that
	 * point, which may be none.
	 */
	public List<Queue> getDownloadData() {
		List<Queue> list = new ArrayList<Queue>();
		try {

			SQLiteDatabase dicData = this.getDataBase(this);
			String sql = "select * from DownloadList";
			Cursor cursor = dicData.rawQuery(sql, null);

			cursor.moveToFirst();

			// With zero rows, getCount is 0 and the loop does not run, so an empty list is
			// returned.
			for (int i = 0; i < cursor.getCount(); i++) {
				Queue item = new Queue();

				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
				// The lengths are read as long and narrowed to int, so values above 2147483647
				// keep only their low 32 bits.
				item.setCurrentLength((int) cursor.getLong(cursor
						.getColumnIndex("current_length")));
				item.setLength((int) cursor.getLong(cursor
						.getColumnIndex("length")));
				item.setKeyid(cursor.getString(cursor.getColumnIndex("keyid")));

				cursor.moveToNext();

				list.add(item);
			}
			dicData.close();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 to 4 match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "全部开始");
		menu.add(Menu.NONE, 2, Menu.NONE, "全部暂停");
		menu.add(Menu.NONE, 3, Menu.NONE, "全部删除");
		menu.add(Menu.NONE, 4, Menu.NONE, "本地资源");

		// 设置菜单项的图片。
		menu.findItem(1).setIcon(R.drawable.menu_start);
		menu.findItem(2).setIcon(R.drawable.menu_stop);
		menu.findItem(3).setIcon(R.drawable.menu_delete);
		menu.findItem(4).setIcon(R.drawable.menu_local);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			Dao dao = new Dao(this);
			switch (item.getItemId()) {
			case 1:
				// Start all asks the service to download, marks every task started, and restarts
				// polling if it had stopped. The list refreshes on the next poll, not here.
				try {
					 (FantasyNovelActivity.downService != null ? FantasyNovelActivity.downService : downService).down();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dao.StartAll();
				if(!thread.isAlive()){
					thread = getThread();
					thread.start();
				}
				break;
			case 2:
				// Pause all refreshes the list at once, then interrupts polling. An interrupt that
				// arrives during sleep ends the thread through InterruptedException.
				dao.StopAll();
				list = getDownloadData();
				sa.setList(list);
				sa.notifyDataSetChanged();
				thread.interrupt();
				break;
			case 3:
				deleteAllTask();
				break;
			case 4: {
				// Returns RESULT_OK with an intent naming FantasyNovelActivity, then closes this
				// screen.
				Intent i = new Intent(this, FantasyNovelActivity.class);
				setResult(RESULT_OK, i);
				finish();
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}

	public void deleteAllTask() {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.doding_tip))
					.setMessage("您是删除所有下载任务？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Shows the spinner before the delete. Message 1 removes it
									// once the list has been reloaded.
									addInverse();
									Dao dao = new Dao(DownloadList.this);
									dao.DeleteAllTask();
									list = getDownloadData();
									handler.sendEmptyMessage(1);
									SendBroad("Delete", "1");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			AlertDialog ad = b.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTask(final String key, final int arg2) {
		Log.v("Test", "1");
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.doding_tip))
					.setMessage("您是删除该下载任务？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									addInverse();
									Log.v("Test", "2");
									Dao dao = new Dao(DownloadList.this);
									dao.DeleteTaskItem(key);
									list = getDownloadData();
									handler.sendEmptyMessage(1);
									SendBroad("Delete", "2");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

			AlertDialog ad = b.create();
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addInverse() {
		// pb holds only the newest spinner, and removeInverse removes that one.
		pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLargeInverse);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(pb, p);
	}

	public void removeInverse() {
		root.removeView(pb);
	}

	/**
	 * Adds a new centered tip view on each call, sized doScale(200) square. Nothing in this class
	 * removes it.
	 */
	public void showTip() {

		TextView tView = new TextView(this);
		tView.setText(getString(R.string.download_list_null_tip));
		float fontS = tView.getTextSize();
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontS);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				doScale(200), doScale(200));
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(tView, p);
	}

	public Thread getThread() {
		Thread t = new Thread() {
			public void run() {
				try {
					// Sleeps 4000 ms, then reloads the list. A non-empty list sends 0. An empty
					// list sends 2 and interrupts the thread, so the loop ends at the next check.
					while (!isInterrupted()) {
						Thread.sleep(4000);
						list = getDownloadData();
						if (list.size() > 0) {
							handler.sendEmptyMessage(0);
						} else if (list.size() == 0) {
							handler.sendEmptyMessage(2);
							interrupt();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.v("Thread", "interrupt!!!");
				}
				Log.v("Thread", "!!!!!");
			}
		};
		return t;
	}

	@Override
	protected void onDestroy() {
		// Ends the polling and releases this screen's own binding, if it made one.
		thread.interrupt();
		// downService is set only in onServiceConnected, so non-null means this activity made its
		// own binding.
		if (downService != null) {
			unbindService(sConnect);
		}
		super.onDestroy();
	}
}
