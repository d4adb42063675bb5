/*
 * Opens the app's SQLite file TingShuDB.db at schema version 2 and creates its tables on first
 * use. On a fresh install onCreate creates six tables, among them DownloadList, History and
 * SearchRecord, which Dao reads and writes. On an upgrade from an older version, onUpgrade only
 * adds TingshuSettings when it is missing and leaves the existing tables and rows as they are.
 * close releases a held database before running the framework's own close.
 */
package com.obvizo.tingshumi.fantasy.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {
	//The Android's default system path of your application database.
	private String DB_PATH = "/data/data/com.obvizo.tingshumi.fantasy/databases/";
	private String DB_NAME = "TingShuDB.db";
	private int dbVersion = 2;
	private SQLiteDatabase myDataBase; 
	
	private final Context myContext;

	/**
	 * Constructor
	 * Keeps a reference to the passed context.
	 */
	public DataBaseHelper(Context context) {
		// The name and version passed here decide which file is opened and whether onCreate or
		// onUpgrade runs.
		super(context, "TingShuDB.db", null, 2);
		this.myContext = context;		
	}	

	/**
	 * Close the database if exist.
	 */	
	public synchronized void close() {
		    // myDataBase is closed first, when it is set, and super.close then releases the
		    // helper's own connection.
		    if(myDataBase != null)
			    myDataBase.close();
		  super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("doding", "DataBase onCreate");
         // Each statement uses IF NOT EXISTS, so running onCreate against a file that already
         // holds some of these tables does not fail.
         String table1 = "CREATE TABLE IF NOT EXISTS " +  "'android_metadata'" +
                  " ('locale' TEXT DEFAULT 'en_US');"; 
         
         String table2 = "CREATE TABLE IF NOT EXISTS [content] (" +
                  "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  "[code] CHAR, " +
                  "[parent_code] CHAR, " +
                  "[name] CHAR, " +
                  "[date] DATETIME, " +
                  "[flag] CHAR, " +
                  "[order_id] INTEGER, " +
                  "[_type] CHAR, " +
                  "[file_num] CHAR, " +
                  "[is_over] CHAR, " +
                  "[favorite] CHAR, " +
                  "[pic_url] CHAR, " +
                  "[brief_intro] CHAR(3000)" +
                  ");";
         
         // The flag column holds the task state Dao uses. At 0, isDown reports the task as
         // downloading and getMinInfo may pick it; 1 is a stopped task; 2 is a row left out of
         // getInfos, StartAll and StopAll.
         String table3 = "CREATE TABLE IF NOT EXISTS [DownloadList] (" +
                 "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "[name] CHAR, " +
                 "[current_length] LARGEINT, " +
                 "[length] LARGEINT, " +
                 "[path] CHAR, " +
                 "[url] CHAR, " +
                 "[flag] CHAR, " +
                 "[keyid] CHAR);";

		String table4 = "CREATE TABLE IF NOT EXISTS [History] (" +
                "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "[name] CHAR, " +
                "[time] DATETIME, " +
                "[position] INTEGER, " +
                "[parent] CHAR, " +
                "[id_path] CHAR, " +
                "[node_id] INTEGER, " +
                "[code] CHAR, " +
                "[path] CHAR);";
         
         String table5 = "CREATE TABLE IF NOT EXISTS [SearchRecord] (" +
                 "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "[key_word] CHAR);";
         
         String table6 = "CREATE TABLE IF NOT EXISTS " +
                 "[TingshuSettings] (" +
                 "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "[set_name] CHAR, " +
                 "[set_content] CHAR(100));";
         
         db.execSQL(table1);
         db.execSQL(table2);
         db.execSQL(table3);
         db.execSQL(table4);
         db.execSQL(table5);
         db.execSQL(table6);
         Log.v("doding","DataBase onCreate end");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         Log.v("doding","Update...");
         // Runs for any older version. A database created before version 2 keeps its other tables
         // unchanged and gains only the settings table.
         String tableUpdateSql = "CREATE TABLE IF NOT EXISTS" + 
                 "[TingshuSettings] (" +
                 "[id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "[set_name] CHAR, " +
                 "[set_content] CHAR(100));";
         db.execSQL(tableUpdateSql);
	}
}
