/*
 * Stores and reads message records through MessageDBHelper's writable database, which is opened
 * once in the constructor and shared by every method until closeDB(). Records are inserted in
 * transactions, either as a batch or one at a time. They are read back as at most 100 MessageInfo
 * objects ordered by id and deleted by id.
 */
package com.pelritra.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelritra.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDBManager {

	private SQLiteDatabase db;
	private Context context;
	private MessageDBHelper helper;

	public MessageDBManager(Context context) {
		helper = new MessageDBHelper(context);
		db=helper.getWritableDatabase();

		this.context=context;
	}



	/**
	 * One transaction covers the whole list, so a failing insert rolls back every earlier row in
	 * the batch.
	 */
	public void add(List<MessageInfo> messageInfos) {
		db.beginTransaction(); // 开始事务
		try {
			for (MessageInfo messageInfo : messageInfos) {
				// Values bind by position, so the table's columns must be in the order id, time,
				// status, content, url; query() reads the time back from a column named sendTime.
				db.execSQL("INSERT INTO MessageInfo VALUES(?, ?, ?, ?, ?)",
						new Object[] { messageInfo.getId(),
						messageInfo.getMessagetime(), messageInfo.getStatus(),messageInfo.getContent(),
						messageInfo.getUrl()});
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public List<MessageInfo> query() {
		ArrayList<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.setId(c.getString(c.getColumnIndex("id")));
			messageInfo.setMessagetime(c.getString(c.getColumnIndex("sendTime")));
			messageInfo.setStatus(c.getInt(c.getColumnIndex("status")));
			messageInfo.setContent(c.getString(c.getColumnIndex("content")));
			messageInfo.setUrl(c.getString(c.getColumnIndex("url")));
			messageInfos.add(messageInfo);
		}
		c.close();
		return messageInfos;
	}

	public Cursor queryTheCursor() {
		Cursor c = db.rawQuery("SELECT * FROM MessageInfo order by id limit 0,100 ", null);
		return c;
	}

	public void closeDB() {
		db.close();
	}


	public void deleteMessage(String id){
		// Deletes every row whose id equals the argument; an unknown id deletes nothing.
		db.delete("MessageInfo", "id=?", new String[]{id});
	}
	
	public void add(MessageInfo messageInfo) {
		db.beginTransaction(); // 开始事务
		try {
			
			db.execSQL("INSERT INTO MessageInfo VALUES(?, ?, ?, ?, ?)",
						new Object[] { messageInfo.getId(),
						messageInfo.getMessagetime(), messageInfo.getStatus(),messageInfo.getContent(),
						messageInfo.getUrl()});
			
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	
}
