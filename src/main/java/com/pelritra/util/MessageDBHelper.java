/*
 * Creates and opens the SQLite file for stored messages. SQLiteOpenHelper calls onCreate the first
 * time the file is made, and calls onUpgrade when DATABASE_VERSION is higher than the version
 * stored in the file.
 */
package com.pelritra.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens message.db, which holds the MessageInfo table of MessageDBManager. The column order is
 * the order of its positional INSERT (id, sendTime, status, content, url). id is not unique: the
 * same message may be stored again when it is opened again.
 */
public class MessageDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "message.db";
	private static final int DATABASE_VERSION = 1;

	public MessageDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS MessageInfo"
				+ " (id VARCHAR, sendTime VARCHAR, status INTEGER, content VARCHAR, url VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and every stored message before recreating it, so raising the
		// version loses the saved data.
		db.execSQL("DROP TABLE IF EXISTS MessageInfo");
		onCreate(db);
	}
}
