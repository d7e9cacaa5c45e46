/*
 * Creates and versions watercard.db, which holds one WaterCardInfo table of card records with uid,
 * name, phone, number and tag text fields.
 */
package com.pelritra.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WaterCardDBHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME ="watercard.db";
	private static final int DATABASE_VERSION = 1;

	public WaterCardDBHelper(Context context) {
		// Raising DATABASE_VERSION makes existing installs run onUpgrade.
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an autoincrementing primary key, so new rows get increasing ids that are not
		// reused after deletion; IF NOT EXISTS leaves an existing table untouched.
		String sql="CREATE TABLE IF NOT EXISTS WaterCardInfo"+" (id INTEGER PRIMARY KEY AUTOINCREMENT " +
				", uid VARCHAR,name VARCHAR,phone VARCHAR,number VARCHAR,tag VARCHAR)";
		db.execSQL(sql);
		
		Log.i("watercard table oncreate", "oncreate table");
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored card before onCreate rebuilds it empty.
		String sql="DROP TABLE IF EXISTS WaterCardInfo";
		db.execSQL(sql);
		onCreate(db);
	}
}
