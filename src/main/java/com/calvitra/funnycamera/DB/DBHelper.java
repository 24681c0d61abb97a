/*
 * Creates the sticker database, whose name is fixed and whose version comes from
 * AppConst.DB_VERSION; SQLiteOpenHelper calls onCreate only when no database file exists yet, to
 * build the download table that StickerDownloadDao reads and writes.
 */
package com.calvitra.funnycamera.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvitra.funnycamera.utils.AppConst;

public class DBHelper extends SQLiteOpenHelper{
    private static final String DBNAME="DB_HANDWRITE";//数据库名字
    public DBHelper(Context context) {
        super(context, DBNAME, null, AppConst.DB_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here sets the indexes that getDownloadList reads by position, from id
        // at 0 through website at 11.
        db.execSQL("CREATE TABLE Funny_StickerDownload (id INTEGER PRIMARY KEY autoincrement,sticker VARCHAR(100), " +
                "isdownload INTEGER,count INTEGER,path VARCHAR(200), " +
                "stickers_name VARCHAR(100), stickers_weight INTEGER, type_id INTEGER, stickers_name_tc VARCHAR(100), stickers_name_en VARCHAR(100), copyright VARCHAR(100), website VARCHAR(100))");//下载贴纸数据表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
