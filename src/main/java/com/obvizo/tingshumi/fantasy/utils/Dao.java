/*
 * Stores and queries download tasks, search history and listening history in the app's SQLite
 * database, and clears downloaded temporary files. Every database method opens a fresh connection
 * through getDataBase, runs one statement or query, and closes the connection again on the normal
 * path, so no connection is held between calls. The DownloadList flag column holds the task state:
 * addTask writes 0, StartAll and StartTaskItem set 0, StopAll and StopTaskItem set 1, and rows at
 * 2 are skipped by getInfos and by the bulk start and stop. Apart from getDataBase, failures are
 * caught and printed, and the methods then return false, null or nothing.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.obvizo.tingshumi.fantasy.conf.AppConf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Dao {

	/**
	 * Opens the database in every method and owns the confirmation dialogs, so for the history
	 * methods it must be a context that can show a dialog.
	 */
	Context context = null;

	public Dao(Context context){
		this.context = context;
	}


	/**
	 * 获得数据库
	 */
	public SQLiteDatabase getDataBase(Context context){
		// A new helper is built on each call, and getWritableDatabase creates the tables through
		// DataBaseHelper.onCreate on first use. A failure to open is rethrown unchanged, and each
		// caller's own catch block turns it into that caller's default result.
		DataBaseHelper myDbHelper = new DataBaseHelper(null);
		myDbHelper = new DataBaseHelper(context);
		SQLiteDatabase Dic_db;
		try {
			Dic_db = myDbHelper.getWritableDatabase();
			return Dic_db;
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * 判断下载列表中是否存在该记录
	 */
	public boolean isHasInfors(String keyid) {
		// Counts the rows that carry this keyid. Any error also yields false, so false does not
		// prove that the task is absent.
		try {
			SQLiteDatabase database = this.getDataBase(context);
			String sql = "select count(*) from downloadlist where keyid = ?";
			System.out.println("isHasInfors : keyid = " + keyid);
			Cursor cursor = database.rawQuery(sql, new String[]{keyid});
			cursor.moveToFirst();
			int iCount = cursor.getInt(0);
			cursor.close();
			database.close();
			return iCount != 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}



	/**
	 * 添加一条下载数据
	 */
	public void addTask(DownloadInfo info){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// The id column is filled by AUTOINCREMENT, so no id from info is stored. SQLite
			// column names ignore case, so current_Length matches the schema's current_length. The
			// flag is written as "0", so a new task starts out pending.
			String sql = "insert into DownloadList (name, current_Length, length, path, url, flag, keyid) values (?,?,?,?,?,?,?)";
			System.out.println("SaveInfos : " + info.toString());
			Object[] bindArgs = {info.getName(),
					info.getCurrentLength(),
					info.getLength(),
					info.getPath(), //本地文件路径
					info.getUrl(), //下载地址
					"0", //flag
					info.getKeyid()
			};
			database.execSQL(sql, bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过ID获得一个下载任务信息
	 */
	public DownloadInfo getInfo(String id) {
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// The cursor indexes below follow this select list; flag (index 6) is read but not
			// passed on. With no matching id, null is returned.
			String sql = "select id, current_Length, length, name, path, url, flag, keyid from DownloadList where id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { id });
			if (!cursor.moveToFirst()) {
				cursor.close();
				database.close();
				return null;
			}
			DownloadInfo info = new DownloadInfo(cursor.getInt(0), //id
					cursor.getInt(1), //current_Length
					cursor.getInt(2), //length
					cursor.getString(3),  //name
					cursor.getString(5), //url
					cursor.getString(4), //path
					cursor.getString(7)
			);
			cursor.close();
			database.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 更新下载信息
	 * @param id ID
	 * @param CurrentLength 当前长度
	 */
	public void updataInfos(int id, int CurrentLength) {
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// Overwrites only the progress of the row with this primary key. A missing id changes
			// no row and raises no error.
			String sql = "update DownloadList set current_Length=? where ID=?";
			Object[] bindArgs = { CurrentLength, id };
			database.execSQL(sql, bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过ID删除
	 */
	public void delete(String id) {
		try {
			SQLiteDatabase database = this.getDataBase(context);
			System.out.println("Finish, Delete by " + id);
			// Removes the row by its primary key only, and leaves any file on disk in place.
			database.delete("DownloadList","id=?",new String[]{id + ""});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获得flag为0的ID最小值
	 */
	public String GetMinId(){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// When no row is at flag 0, min(id) is NULL. Downloader.getMinInfo reads a returned
			// "0" as meaning no pending task, which works because AUTOINCREMENT ids start at 1.
			String sql = "select min(id) from DownloadList where flag = 0 ";
			Cursor cursor = database.rawQuery(sql, new String[]{});
			cursor.moveToFirst();
			String id = cursor.getInt(0) + "";
			cursor.close();
			database.close();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 获取全部下载任务
	 */
	public List<DownloadInfo> getInfos() {
		try {
			SQLiteDatabase database = this.getDataBase(context);
			List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
			// Rows with flag 2 are excluded. An empty result returns null rather than an empty
			// list.
			String sql = "select id, current_Length, length, name, path, url, flag ,keyid from DownloadList where flag <> ?";
			String flag= "2";
			Cursor cursor = database.rawQuery(sql, new String[] {flag});
			if (!cursor.moveToFirst()) {
				cursor.close();
				database.close();
				return null;
			}
			// This is a do-while because moveToFirst has already placed the cursor on the first
			// row. A plain while loop on moveToNext would skip that row.
			do{
				DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
						cursor.getInt(2), cursor.getString(3), cursor.getString(5)
						, cursor.getString(4), cursor.getString(7));
				infos.add(info);
			}while (cursor.moveToNext());
			cursor.close();
			database.close();
			return infos;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 停止所有下载任务
	 */
	public void StopAll(){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// Rows at flag 2 keep their value. Every other row becomes 1, which isDown reports as
			// not downloading.
			String sql = "update DownloadList set flag = 1 where flag <> 2";
			database.execSQL(sql);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始所有下载任务
	 */
	public void StartAll(){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// Every row not at 2 returns to 0, the value that getMinInfo picks from and that
			// isDown reports as downloading.
			String sql = "update DownloadList set flag = 0 where flag <> 2";
			database.execSQL(sql);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始一项下载任务
	 */
	public void StartTaskItem(String keyid){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// There is no flag filter here, so a row at 2 with this keyid is also set to 0. The
			// same holds for the update to 1 in StopTaskItem.
			String sql = "update DownloadList set flag = 0 where keyid = ? ";
			Object[] bindArgs = { keyid };
			database.execSQL(sql,bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止一项下载任务
	 */
	public void StopTaskItem(String keyid){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			String sql = "update DownloadList set flag = 1 where keyid=?";
			Object[] bindArgs = { keyid };
			database.execSQL(sql,bindArgs);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一项下载任务
	 */
	public void DeleteTaskItem(String keyid){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			// The path is read before the row is deleted because it locates the ".ts" file that
			// Downloader creates next to the target file. If no row matches, nothing is deleted.
			String sql="select * from DownloadList where keyid=?";
			Cursor cur =	database.rawQuery(sql, new String[]{keyid});
			if (!cur.moveToFirst()) {
				cur.close();
				database.close();
				return;
			}
			// Only the first matching row's path is used, while the delete below removes every row
			// with this keyid. The target file at path itself is not removed, only its ".ts"
			// companion.
			String path = cur.getString(cur.getColumnIndex("path"));
			File file = new File(path + ".ts");
			if(file.exists())
				file.delete();


			cur.close();
			System.out.println("Delete, Delete by " + keyid);
			database.delete("DownloadList","keyid=?",new String[]{keyid + ""});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * 删除所有下载任务
	 */
	public void DeleteAllTask(){
		try {
			SQLiteDatabase database = this.getDataBase(context);

			// The file sweep runs on its own thread, so the rows are deleted and the method
			// returns without waiting for it. Files ending in .mp3 survive the sweep.
			new Thread() {
				public void run() {
					deleteTempFile(AppConf.LOCAL_FILE);
				};
			}.start();

			System.out.println("Delete All ");
			// The always-true " 1= 1 " clause deletes every row of the table.
			database.delete("DownloadList"," 1= 1 ",new String[]{});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 删除所有搜索历史
	 */
	public void DeleteAllSearchHistory(){
		try {
			SQLiteDatabase database = this.getDataBase(context);
			database.delete("SearchRecord"," 1= 1 ",new String[]{});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 删除所有历史列表
	 */
	public void DeleteAllHistoryHandler(final Handler handler){
		try {
			// Nothing is deleted until the user confirms. The dialog is shown and the method
			// returns at once.
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder
					.setTitle("豆丁听书提示")
					.setMessage("您是要清空历史？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								SQLiteDatabase database = getDataBase(context);
								database.delete("History"," 1= 1 ",new String[]{});
								// The handler receives message 0 only after the delete has
								// succeeded, so a failed delete sends the caller no message.
								handler.sendEmptyMessage(0);
								database.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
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
	
	public void DeleteAllHistory(){
		try {
			// Uses the same confirmation flow as DeleteAllHistoryHandler, but the caller gets no
			// signal when the rows are gone.
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder
					.setTitle("豆丁听书提示")
					.setMessage("您是要清空历史？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								SQLiteDatabase database = getDataBase(context);
								database.delete("History"," 1= 1 ",new String[]{});
								database.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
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

	/**
	 * 是否处于下载状态，flag为0时返回true,否则返回false
	 * @param id ID
	 */
	public Boolean isDown(int id) {
		try {
			SQLiteDatabase database = this.getDataBase(context);
			String info = "";
			Cursor cursor = null ;
			// If no row has this id, getInt on the empty cursor throws and the inner catch falls
			// back to flag 1, so the result is false. The method returns null only from the outer
			// catch.
			try {
				String sql = "select flag from DownloadList where id = ? ";
				cursor = database.rawQuery(sql, new String[] { id + "" });
				cursor.moveToFirst();

				info = cursor.getInt(0)+"";
			} catch (Exception e) {
				info = 1 + "";
			}finally{
				cursor.close();
				database.close();
			}

			if(Integer.valueOf(info)==0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 递归删除目录下及子目录下所有非mp3文件，空目录直接删除
	 */
	public void deleteTempFile(String path){
		try {
			File dir = new File(path);
			// A path that is not a directory is left alone. Example: a folder holding x.ts, y.MP3
			// and an empty subfolder e loses x.ts and e and keeps y.MP3, because the suffix test
			// ignores case. A folder emptied during this pass is only removed by a later call that
			// finds it empty.
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				if(files.length>0){
					for (int i = 0; i < files.length; i++) {
						if(files[i].isFile()){
							Log.v("Name", files[i].getName().toLowerCase());
							if (!files[i].getName().toLowerCase().endsWith(".mp3")) {
								Log.v("Name", "Delete:" + files[i].getName());
								files[i].delete();
							}
						}else{
							deleteTempFile(files[i].getAbsolutePath());
						}
					}		
				}else{
					dir.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
