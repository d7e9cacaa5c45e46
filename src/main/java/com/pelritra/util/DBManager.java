/*
 * Reads and writes an address table of id, parent id, name and level type, stored in address.db
 * under DB_PATH. On construction it copies the bundled raw resource to that file if the file is
 * missing, then opens the file directly, so the shipped rows are used rather than a schema built
 * through MyDbHelper. Rows form a tree through pid: type 1 rows are top level, type 2 rows point
 * at a type 1 id and type 3 rows at a type 2 id, and the query methods walk this tree one level at
 * a time. Every method uses the single db field until closeDB() closes it.
 */
package com.pelritra.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.pelritra.bean.AddressInfo;
import com.pelritra.tea.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Copy chunk size in bytes; a resource larger than this is copied over several reads.
	 */
	private final int BUFFER_SIZE = 400000;
	public static final String DB_NAME = "address.db";
	public static final String PACKAGE_NAME = "com.pelritra.tea";
	/**
	 * When getDataDirectory() is "/data", this yields "/data/data/com.pelritra.tea".
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	private SQLiteDatabase db;
	private Context context;
	private MyDbHelper helper;

	public DBManager(Context context) {
		helper = new MyDbHelper(context);
		this.context = context;
		db = openDatabase(DB_PATH + "/" + DB_NAME);
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase db = null;
		try {
			File file = new File(dbfile);
			// The copy happens only when the file is absent; an existing file, even an outdated
			// one, is opened as it is.
			if (!file.exists()) {

				Log.i("openDatabase", "open  file not in data/data");

				InputStream is = this.context.getResources().openRawResource(
						R.raw.address); // 获取资源文件address
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at the end of the resource, which ends the copy; the loop also
				// stops on a 0-byte read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return db;
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return db;
	}

	public void add(List<AddressInfo> addressinfos) {
		// All rows go in one transaction: if any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls every row back.
		db.beginTransaction(); // 开始事务
		try {
			for (AddressInfo addressInfo : addressinfos) {
				// Values bind by position, so the order id, pid, name, type must match the table's
				// column order.
				db.execSQL("INSERT INTO AddressInfo VALUES(?, ?, ?, ?)",
						new Object[] { addressInfo.getId(),
								addressInfo.getPid(), addressInfo.getName(),
								addressInfo.getType() });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public List<AddressInfo> query() {
		ArrayList<AddressInfo> addressinfos = new ArrayList<AddressInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			AddressInfo addressinfo = new AddressInfo();
			addressinfo.setId(c.getInt(c.getColumnIndex("id")));
			addressinfo.setPid(c.getInt(c.getColumnIndex("pid")));
			addressinfo.setName(c.getString(c.getColumnIndex("name")));
			addressinfo.setType(c.getInt(c.getColumnIndex("type")));
			addressinfos.add(addressinfo);
		}
		c.close();
		return addressinfos;
	}

	public Cursor queryTheCursor() {
		// LIMIT 0,100 means offset 0 and at most 100 rows, so query() returns only the first 100
		// rows by id.
		Cursor c = db.rawQuery("SELECT * FROM AddressInfo order by id limit 0,100 ", null);
		return c;
	}

	public void closeDB() {
		db.close();
	}

	public AddressInfo queryPidByCity(String city) {
		// Removes every 市 character so the input matches stored names that lack it.
		city = city.replace("市", "");
		Cursor c = db.rawQuery("SELECT * FROM AddressInfo where type=2 and name = ?",
						new String[] { city });
		AddressInfo addressinfo = new AddressInfo();
		// If several rows match, each overwrites the fields and the last row wins; with no match
		// the returned object keeps its default field values.
		while (c.moveToNext()) {
			addressinfo.setId(c.getInt(c.getColumnIndex("id")));
			addressinfo.setPid(c.getInt(c.getColumnIndex("pid")));
			addressinfo.setName(c.getString(c.getColumnIndex("name")));
			addressinfo.setType(c.getInt(c.getColumnIndex("type")));
			Log.i("dbmanager",
					"name:" + c.getString(c.getColumnIndex("name")));
		}

		return addressinfo;
	}

	public List<AddressInfo> queryAllProvince() {
		List<AddressInfo> addressinfos = new ArrayList<AddressInfo>();
		Cursor c = db.rawQuery("SELECT * FROM AddressInfo where type=1", null);

		while (c.moveToNext()) {
			AddressInfo addressinfo = new AddressInfo();

			addressinfo.setId(c.getInt(c.getColumnIndex("id")));
			addressinfo.setPid(c.getInt(c.getColumnIndex("pid")));
			addressinfo.setName(c.getString(c.getColumnIndex("name")));
			addressinfo.setType(c.getInt(c.getColumnIndex("type")));

			addressinfos.add(addressinfo);
		}

		return addressinfos;
	}

	public List<AddressInfo> queryCityByProvince(int pid) {
		List<AddressInfo> addressinfos = new ArrayList<AddressInfo>();
		// Selects the type 2 rows whose pid equals the argument, so pid 5 returns the children of
		// row 5; an empty list means there are none.
		Cursor c = db.rawQuery("SELECT * FROM AddressInfo where  pid="+pid+" and type=2", null);
		
		while (c.moveToNext()) {
			AddressInfo addressinfo = new AddressInfo();
			addressinfo.setId(c.getInt(c.getColumnIndex("id")));
			addressinfo.setPid(c.getInt(c.getColumnIndex("pid")));
			addressinfo.setName(c.getString(c.getColumnIndex("name")));
			addressinfo.setType(c.getInt(c.getColumnIndex("type")));

			addressinfos.add(addressinfo);
		}

		return addressinfos;
	}

	public List<AddressInfo> queryAreaByCity(int id) {
		ArrayList<AddressInfo> addressinfos = new ArrayList<AddressInfo>();
		// The same lookup one level down: type 3 rows whose parent is the given type 2 id.
		Cursor c = db.rawQuery("SELECT * FROM AddressInfo where  pid="+id+" and type=3", null);
		
		while (c.moveToNext()) {
			AddressInfo addressinfo = new AddressInfo();
			addressinfo.setId(c.getInt(c.getColumnIndex("id")));
			addressinfo.setPid(c.getInt(c.getColumnIndex("pid")));
			addressinfo.setName(c.getString(c.getColumnIndex("name")));
			addressinfo.setType(c.getInt(c.getColumnIndex("type")));

			addressinfos.add(addressinfo);
		}

		return addressinfos;
	}
}
