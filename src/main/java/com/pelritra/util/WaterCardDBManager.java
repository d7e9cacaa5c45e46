/*
 * Stores and reads water cards through one SQLiteDatabase handle that is opened at construction
 * and shared by every method until closeDB. Writes go through add, update and deleteWaterCard.
 * Reads go through query and queryByUid, which turn the cursors from queryTheCursor and
 * queryTheCursorByUid into WaterCardInfo lists and close them. The constructor must run once the
 * Context can open databases, and no method works after closeDB.
 */
package com.pelritra.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelritra.bean.WaterCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the WaterCardInfo table. One writable handle is opened in the constructor and kept until
 * closeDB, so every method shares it.
 */
public class WaterCardDBManager {

    private WaterCardDBHelper helper;

    private SQLiteDatabase db;

    private Context context;

    /**
     * getWritableDatabase creates the file and table on first use, so construction can take longer
     * than the later calls.
     */
    public WaterCardDBManager(Context context) {
        helper = new WaterCardDBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName,
        // 0, mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Every row goes in one transaction. If any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. An empty list commits nothing.
     */
    public void add(List<WaterCardInfo> waterCardInfos) {
        db.beginTransaction(); // 手动设置开始事务
        try {
            // A null list throws before any insert; endTransaction still runs, and nothing is
            // written.
            for (WaterCardInfo waterCardInfo : waterCardInfos) {
                // The INSERT has no column list, so the six values bind to the table's columns in
                // their declared order. This order must follow the table definition, not the names
                // read back in query().
                db.execSQL("INSERT INTO WaterCardInfo VALUES(?, ?, ?, ?, ?, ?)",new Object[] {
                        waterCardInfo.getId(), waterCardInfo.getUid(),
                        waterCardInfo.getShopName(), waterCardInfo.getPhone(),
                        waterCardInfo.getCardNumber(), waterCardInfo.getTag() });

            }
            db.setTransactionSuccessful(); // 设置事务成功完成
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * query all water cards, return list
     *
     * @return List<WaterCardInfo>
     */
    public List<WaterCardInfo> query() {
        ArrayList<WaterCardInfo> infos = new ArrayList<WaterCardInfo>();
        // The cursor comes from queryTheCursor, so this list holds at most 100 cards, ordered by
        // id.
        Cursor c = queryTheCursor();
        // Columns are looked up by name here, so reading does not depend on column order.
        while (c.moveToNext()) {
            WaterCardInfo waterCardInfo = new WaterCardInfo();
            waterCardInfo.setId(c.getString(c.getColumnIndex("id")));
            waterCardInfo.setUid(c.getString(c.getColumnIndex("uid")));
            // The columns name and number fill shopName and cardNumber; update writes the same
            // column names, so renaming a column means changing both places.
            waterCardInfo.setShopName(c.getString(c.getColumnIndex("name")));
            waterCardInfo.setPhone(c.getString(c.getColumnIndex("phone")));
            waterCardInfo.setCardNumber(c.getString(c.getColumnIndex("number")));
            waterCardInfo.setTag(c.getString(c.getColumnIndex("tag")));
            infos.add(waterCardInfo);
        }
        // The cursor is closed here because it is created inside this method; callers only ever
        // see the list.
        c.close();
        return infos;
    }
    
    /**
     * query the water cards of one user, return list
     *
     * @return List<WaterCardInfo>
     */
    public List<WaterCardInfo> queryByUid(String uid) {
        ArrayList<WaterCardInfo> infos = new ArrayList<WaterCardInfo>();
        // Same 100-row cap and id order as query, but only rows whose uid equals the argument; an
        // unknown uid gives an empty list.
        Cursor c = queryTheCursorByUid(uid);
        while (c.moveToNext()) {
            WaterCardInfo waterCardInfo = new WaterCardInfo();
            waterCardInfo.setId(c.getString(c.getColumnIndex("id")));
            waterCardInfo.setUid(c.getString(c.getColumnIndex("uid")));
            waterCardInfo.setShopName(c.getString(c.getColumnIndex("name")));
            waterCardInfo.setPhone(c.getString(c.getColumnIndex("phone")));
            waterCardInfo.setCardNumber(c.getString(c.getColumnIndex("number")));
            waterCardInfo.setTag(c.getString(c.getColumnIndex("tag")));
            infos.add(waterCardInfo);
        }
        c.close();
        return infos;
    }

    /**
     * query all water cards, return cursor
     *
     * @return Cursor
     */
    public Cursor queryTheCursor() {
        // "limit 0,100" means offset 0, count 100, so at most the first 100 rows by id come back.
        // The caller owns the cursor and must close it.
        Cursor c = db
                .rawQuery(
                        "SELECT * FROM WaterCardInfo order by id limit 0,100 ",
                        null);
        return c;
    }
    /**
     * A null uid throws when rawQuery binds its arguments, rather than matching any rows.
     */
    public Cursor queryTheCursorByUid(String uid) {
    	// Same 100-row cap, filtered by uid. uid is bound as a parameter, not spliced into the
    	// SQL.
    	Cursor c = db
    			.rawQuery(
    					"SELECT * FROM WaterCardInfo where uid= ? order by id limit 0,100 ",new String[]{uid});
    	return c;
    }

    /**
     * close database
     */
    public void closeDB() {
        // Closes the shared handle; every other method fails after this, so call it only when the
        // manager is no longer needed.
        db.close();
    }

    /**
     * Deletes by id. If no row matches, nothing happens and no error is raised.
     */
    public void deleteWaterCard(String id) {
        // Nothing is returned, so callers cannot tell whether a row was removed; update, by
        // contrast, reports its count.
        db.delete(
                "WaterCardInfo",
                "id=?", new String[] { id });
    }

    /**
     * The single-row form keeps the same transaction pattern and column order as add(List), so a
     * failing insert leaves the table as it was.
     */
    public void add(WaterCardInfo waterCardInfo) {
        db.beginTransaction(); // 手动设置开始事务
        try {

            db.execSQL("INSERT INTO WaterCardInfo VALUES(?, ?, ?, ?, ?, ?)",
                    new Object[] { waterCardInfo.getId(), waterCardInfo.getUid(),
                            waterCardInfo.getShopName(), waterCardInfo.getPhone(),
                            waterCardInfo.getCardNumber(), waterCardInfo.getTag() });
            db.setTransactionSuccessful(); // 设置事务成功完成
        } finally {
            db.endTransaction(); // 结束事务
        }
    }

    /**
     * Only name, phone, number and tag are written. id selects the row and uid stays unchanged.
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    public int update(WaterCardInfo waterCardInfo) {
        // A null field is stored as NULL, replacing the old value, rather than being skipped.
        ContentValues values = new ContentValues();
        values.put("name", waterCardInfo.getShopName());
        values.put("phone", waterCardInfo.getPhone());
        values.put("number", waterCardInfo.getCardNumber());
        values.put("tag", waterCardInfo.getTag());

        // If several rows share the id, all of them are changed and counted.
        int update = db.update("WaterCardInfo", values,
                "id=?", new String[] { waterCardInfo.getId() });
        return update;

    }
}
