/*
 * Stores app data in an SQLite file through static methods that share one open helper. There are
 * two tables: customize holds orig/dest string pairs with an autoincrement id, and userinfo holds
 * name/value pairs keyed by name. setupDatabase must run first, because it creates the helper
 * every other method uses and makes sure both tables exist. Each method opens the database, runs
 * one statement or query with bound arguments, and closes it again, so no connection is held
 * between calls. Lookups return an empty string or a partly filled list instead of throwing on
 * SQLException.
 */
package com.calleren.yunar;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calleren.yunar.log.YunarLog;

import java.util.ArrayList;
import java.util.List;

public class Database {
	private static final String DATABASE_NAME = "yunar.db";
	private static final int DATABASE_VERSION = 1;
	private static final String T_CUSTOM = "customize";
	private static final String T_USRINFO = "userinfo";
	private static final String ORIG = "orig";
	private static final String DEST = "dest";
	private static final String INFONAME = "infoname";
	private static final String INFOVALUE = "infovalue";
	
	/**
	 * Set only by setupDatabase; every other method dereferences it, so calling any of them
	 * earlier throws NullPointerException.
	 */
	private static DatabaseHelper mOpenHelper;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file is first created; it uses the
         * same statements as setupDatabase.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	String createDB1 = "CREATE TABLE IF NOT EXISTS " + T_CUSTOM + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + ORIG
            + " varchar(255) not null, " + DEST + " varchar(255) not null " + ");";
        	YunarLog.i("createDB=", createDB1);
        	db.execSQL(createDB1);
        	String createDB2 = "CREATE TABLE IF NOT EXISTS " + T_USRINFO + " (" + INFONAME + " varchar(255) PRIMARY KEY not null, "
        	+ INFOVALUE + " varchar(255) not null " + ");";
        	YunarLog.i("createDB=", createDB2);
        	db.execSQL(createDB2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	//Nothing on upgrade
        }
    }
	
	public static void setupDatabase(Context context) {
		mOpenHelper = new DatabaseHelper(context);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Repeats onCreate's statements with IF NOT EXISTS, so a table dropped by deleteCustom or
		// deleteUserInfo is built again on the next setup.
		String createDB1 = "CREATE TABLE IF NOT EXISTS " + T_CUSTOM + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + ORIG
        + " varchar(255) not null, " + DEST + " varchar(255) not null " + ");";
	    YunarLog.i("createDB=", createDB1);
		db.execSQL(createDB1);
		String createDB2 = "CREATE TABLE IF NOT EXISTS " + T_USRINFO + " (" + INFONAME + " varchar(255) PRIMARY KEY not null, "
    	+ INFOVALUE + " varchar(255) not null " + ");";
    	YunarLog.i("createDB=", createDB2);
		db.execSQL(createDB2);
		db.close();
	}
	
	public static void deleteCustom() {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Drops the table itself, not just its rows, so later inserts fail until setupDatabase or
		// onCreate creates it again.
		String dropDB = "drop table " + T_CUSTOM;
		db.execSQL(dropDB);
		db.close();
	}
	
	public static void deleteUserInfo() {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String dropDB = "drop table " + T_USRINFO;
		db.execSQL(dropDB);
		db.close();
	}
	
	public static boolean insert(CustomizeItem item) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cursor;
		// Rejects duplicates: if a row with the same orig and dest already exists, nothing is
		// inserted and false is returned, so inserting (a, b) twice yields true and then false.
		String sqlStatement1 = "select id from " + T_CUSTOM + " where " + ORIG + "=? and " + DEST + "=?";
		cursor = db.rawQuery(sqlStatement1, new String[]{item.getOrig(), item.getDest()});
		if(cursor.moveToNext()) {
			cursor.close();
			db.close();
			return false;
		}
		cursor.close();
		String sqlStatement = "insert into " + T_CUSTOM + " (" + ORIG + ", " + DEST + ")"  + " values" + "(?, ?);";
		db.execSQL(sqlStatement, new Object[]{item.getOrig(), item.getDest()});
		db.close();
		return true;
	}
	
	public static void delete(CustomizeItem item) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Matches on id alone, so the item must carry the id it was read with by page; its orig
		// and dest are ignored.
		String sqlStatement = "delete from " + T_CUSTOM + " where id = ?";
		db.execSQL(sqlStatement, new Object[]{item.getId()});
		db.close();
	}
	
	public static void insertUsrInfo(String infoName, String infoValue) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// REPLACE works on infoname's primary key, so writing an existing name overwrites its
		// value instead of adding a row.
		String sqlStatement = "replace into " + T_USRINFO + " (" + INFONAME + ", " + INFOVALUE + ")"  + " values" + "(?, ?);";
		db.execSQL(sqlStatement, new Object[]{infoName, infoValue});
		db.close();
	}
	
	public static void deleteUsrInfo(String infoName) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sqlStatement = "delete from " + T_USRINFO + " where " + INFONAME + "=?";
		db.execSQL(sqlStatement, new Object[]{infoName});
		db.close();
	}
	
	public static String getUsrInfo(String infoName) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		// Stays empty when no row matches or the query fails, so callers cannot tell a missing
		// name from a stored empty value.
		String result = "";
		try{
			String sqlStatement = "select " + INFOVALUE + " from " + T_USRINFO + " where " + INFONAME + "=?";
			cursor = db.rawQuery(sqlStatement, new String[]{infoName});
			if(cursor.moveToNext()){
				result = cursor.getString(cursor.getColumnIndex(INFOVALUE));
			}
				cursor.close();
				return result;
			}catch(SQLException e){
				return result;
			}finally{
				if (cursor != null) {
					cursor.close();
				}
			}
	}
	
	public static List<CustomizeItem> page(int start, int end) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		List<CustomizeItem> page = new ArrayList<CustomizeItem>();
		
		try{
			// SQLite reads LIMIT a,b as offset a and row count b, so the second parameter is a
			// count: page(20, 10) returns the 21st to 30th rows in id order.
			String sqlStatement = "select id,orig,dest from " + T_CUSTOM + " order by id limit ?,?";
			cursor = db.rawQuery(sqlStatement, new String[]{String.valueOf(start), String.valueOf(end)});
			while(cursor.moveToNext()){
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String orig = cursor.getString(cursor.getColumnIndex("orig"));
				String dest = cursor.getString(cursor.getColumnIndex("dest"));
				CustomizeItem item = new CustomizeItem(id, orig, dest);
				page.add(item);
			}
		}catch(SQLException e){
			return page;
		}finally{
			if (cursor != null) {
				cursor.close();
	        }
		}
		return page;
	}
}
