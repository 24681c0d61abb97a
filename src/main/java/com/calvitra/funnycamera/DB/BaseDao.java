/*
 * Wraps one DBHelper and the SQLiteDatabase opened most recently. A caller opens it with openWDB
 * or openRDB, runs raw SQL through queryDB or execSQL, then calls closeDB. The query and exec
 * methods use the db field directly, so they need an open call before them.
 */
package com.calvitra.funnycamera.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作基类
 */
public class BaseDao {
    private DBHelper dbHelper;
    private SQLiteDatabase db;

    public BaseDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void openWDB() {
        db = dbHelper.getWritableDatabase();
    }

    public void openRDB() {
        db = dbHelper.getReadableDatabase();
    }

    public Cursor queryDB(String sql) {
        return db.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
