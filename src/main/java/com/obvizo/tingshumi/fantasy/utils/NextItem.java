/*
 * Keeps a position in a playlist and advances it. getNextUrl picks the next track, stores its URL
 * in the static FantasyNovelActivity.url and posts the track name to the handler. The flag field
 * chooses the source: flag 0 uses a parent Node with a coreList from the first constructor, and
 * flag 1 uses a list of maps with "path" and "name" keys from the second. saveHistory writes
 * playback position to a SQLite History table. It needs the context, which only the first
 * constructor sets.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.FantasyNovelActivity;
import com.obvizo.tingshumi.fantasy.model.Node;

import java.util.List;
import java.util.Map;

public class NextItem {
	private List<Map<String, Object>> list;
	private int id;
	private Handler handler;
	private Node parentNode;
	private int pageNumber;
	private List<Node> coreList;
	private String path;
	private Context context;

	public NextItem(Context context, Node parentNode, int id, int pageNumber,
			List<Node> coreList, int flag, Handler handler) {
		super();
		this.setContext(context);
		this.setParentNode(parentNode);
		this.setPageNumber(pageNumber);
		this.setId(id);
		this.setCoreList(coreList);
		this.setFlag(flag);
		this.setHandler(handler);
	}

	public NextItem(List<Map<String, Object>> list, int id, int flag,
			Handler handler) {
		this.setList(list);
		this.setFlag(flag);
		this.setId(id);
		this.setHandler(handler);
	}

	public void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}

	public Node getParentNode() {
		return parentNode;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setCoreList(List<Node> coreList) {
		this.coreList = coreList;
	}

	public List<Node> getCoreList() {
		return coreList;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	private int flag;

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}

	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Message 2 goes out before anything changes. The chosen branch then advances id and posts the
	 * name as what 0 (flag 0) or what 1 (flag 1). "" is returned when flag is neither 0 nor 1, or
	 * when the parent's flag is neither "1" nor "2".
	 */
	public String getNextUrl() {

		handler.sendEmptyMessage(2);
		String url = "";
		Log.v("Test", "" + getId());
		if (getFlag() == 0) {
			// Parent flag "1" means the tracks are numbered files under the parent URL. id is
			// zero-based and file numbers are one-based, so with id 2 and count 5, id becomes 3
			// and the URL ends in "4.mp3". From id 4 it wraps to id 0 and "1.mp3".
			if (getParentNode().getFlag().equals("1")) {
				if ((getId() +1) < getParentNode().getCount()) {

					try {
						setId(getId() + 1);
						url = getParentNode().getURL() + (getId()+1) + ".mp3";
						FantasyNovelActivity.url = url;
						Log.v("doding", "type 1 next one");
						Message msg = new Message();
						msg.obj = getParentNode().getName() + (getId() + 1);
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						setId(0);
						url = getParentNode().getURL() + (getId() +1) + ".mp3";
						FantasyNovelActivity.url = url;
						Log.v("doding", "type 1 next one");
						Message msg = new Message();
						msg.obj = getParentNode().getName() + (getId() + 1);
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (getParentNode().getFlag().equals("2")) {
				// Parent flag "2" means the tracks are the Nodes of coreList, each with its own
				// URL. Past the last node, playback wraps to index 0.
				if ((getId() +1) < getCoreList().size()) {
					try {
						setId(getId() + 1);

						// Reads the id field directly; setId has just advanced it, so this is the
						// new position.
						Node node = getCoreList().get(id);
						url = node.getURL();
						Log.v("url", "id" + node.getId());
						FantasyNovelActivity.url = url;
						Message msg = new Message();
						msg.obj = node.getName();
						msg.what = 0;

						Log.v("doding", "type 2 next one");
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					setId(0);
					Node node = getCoreList().get(id);
					url = node.getURL();
					Log.v("url", "Recycle restart>>>id" + node.getId());
					FantasyNovelActivity.url = url;
					Message msg = new Message();
					msg.obj = node.getName();
					msg.what = 0;

					Log.v("doding", "Recycle restart>>>type 2 next one");
					handler.sendMessage(msg);
				}
			}
		}
		else if (getFlag() == 1) {
			// For flag 1 the URL is the "path" entry of the list element at the new id. The
			// message carries that element's "name".
			if ((getId()+1) < getList().size()) {
				setId(getId() + 1);

				url = getList().get(getId()).get("path").toString();

				FantasyNovelActivity.url = url;
				Message msg = new Message();
				msg.obj = getList().get(getId()).get("name").toString();
				msg.what = 1;

				handler.sendMessage(msg);
			} else {
				
				setId(1);
				url = getList().get(getId()).get("path").toString();

				FantasyNovelActivity.url = url;
				Message msg = new Message();
				msg.obj = getList().get(getId()).get("name").toString();
				msg.what = 1;

				handler.sendMessage(msg);
			}
		}

		Log.v("test", ">>" + id);

		return url;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Keeps at most one History row per (id_path, node_id) pair. Saving a track that is already
	 * present deletes its row and reinserts it, so its time and position are refreshed.
	 */
	public void saveHistory(String name, String parent, long nowPosition,
			String idPath, int id) {
		SQLiteDatabase dicData = getDataBase(getContext());

		String sql = "";
		Cursor cursor = null;
		try {
			String check_count_sql = "SELECT  COUNT(DISTINCT(id)) as c FROM history";
			String check_max_sql = " select * FROM History WHERE id_path = ? and node_id="
					+ id;
			cursor = dicData.rawQuery(check_count_sql, null);
			cursor.moveToFirst();
			// The count of distinct ids serves as the number of stored entries.
			int count = cursor.getInt(cursor.getColumnIndex("c"));
			cursor.close();
			cursor = dicData.rawQuery(check_max_sql, new String[] { idPath });
			cursor.moveToFirst();
			// check_max is the number of rows already stored for this track: zero means the track
			// is new.
			int check_max = cursor.getCount();
			cursor.close();
			// history holds at most 20 entries: drop the oldest one when full and this entry is new
			if (count == 20 && check_max == 0) {

				// Sorting by time ascending puts the oldest entry first; that row's id is the one
				// deleted.
				String asc_sql = "select *   from history order by  time asc limit 0,20";
				cursor = dicData.rawQuery(asc_sql, null);
				cursor.moveToFirst();
				int min_id = cursor.getInt(cursor.getColumnIndex("id"));
				String delete_sql = "DELETE FROM History WHERE id = " + min_id
						+ " ";
				dicData.execSQL(delete_sql);
				cursor.close();
			}
			if (check_max != 0) {
				String delete_sql = "DELETE FROM History WHERE id_path = ? and node_id="
						+ id;
				dicData.execSQL(delete_sql, new Object[] { idPath });
			}
			// name, parent and idPath are bound as parameters, while position and node id are
			// written into the SQL text. The time comes from SQLite's datetime('now','localtime').
			sql = "insert into History(name,parent,position,time,id_path,node_id)values(?,?,"
					+ nowPosition
					+ ",datetime('now','localtime'),?,"
					+ id + ")";
			dicData.execSQL(sql, new Object[] { name, parent, idPath });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed after every call, so each save opens a fresh connection
			// through getDataBase.
			dicData.close();
			cursor.close();
		}
	}

	/**
	 * Builds a new DataBaseHelper on each call and rethrows any SQLException unchanged.
	 */
	public SQLiteDatabase getDataBase(Context context) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		SQLiteDatabase dicData;
		try {
			dicData = myDbHelper.getWritableDatabase();
			return dicData;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

}
