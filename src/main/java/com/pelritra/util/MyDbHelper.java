/*
 * Defines the address.db schema. onCreate builds an AddressInfo table of id, pid, name and type
 * with no primary key, and onUpgrade drops and rebuilds it, discarding all rows. insert adds one
 * row through the writable database and returns the new row id, or -1 on failure.
 */
package com.pelritra.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDbHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME ="address.db";
	private static final int DATABASE_VERSION = 1;

	public MyDbHelper(Context context) {
		// Raising DATABASE_VERSION makes existing installs run onUpgrade.
		super(context,DATABASE_NAME,null,DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="CREATE TABLE AddressInfo (id INTEGER , pid INTEGER,name VARCHAR,type INTEGER)";
		db.execSQL(sql);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql="DROP TABLE IF EXISTS AddressInfo";
		db.execSQL(sql);
		onCreate(db);
	}
	
	public long insert(String name,int pid,int type){
		SQLiteDatabase db=getWritableDatabase();
		ContentValues cv=new ContentValues();
		// id is never set here, so rows added this way have a null id.
		cv.put("name", name);
		cv.put("pid", pid);
		cv.put("type", type);
		return db.insert("AddressInfo", null, cv);
	}

}
