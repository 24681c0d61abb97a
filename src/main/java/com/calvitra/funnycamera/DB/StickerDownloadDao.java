/*
 * Stores and queries downloaded-sticker records keyed by the sticker column, through the open,
 * query, exec and close helpers inherited from BaseDao. Each public method opens the database,
 * runs its statements and closes it again before returning. Sticker values go inside quoted SQL
 * literals after passing through escape, while addSticker's insert uses bound arguments.
 * stickers_weight sets the order: getDownloadList returns the heaviest record first, getMaxWeight
 * reads the top value and swicthWight exchanges the places of two records.
 */
package com.calvitra.funnycamera.DB;

import android.content.Context;
import android.database.Cursor;

import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.melvalia.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerDownloadDao extends BaseDao{
    public StickerDownloadDao(Context context) {
        super(context);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value) {
        // Doubling each quote keeps the value inside its literal: it's becomes it''s, which SQLite
        // reads back as it's.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 添加记录
     */
    public void addSticker(String sticker, boolean isDownload, int count, String path,
                           String stickers_name,int stickers_weight,
                           int type_id, String stickers_name_tc, String stickers_name_en, String copyright,
                           String website){
        // The arguments follow the INSERT column list in order, and the flag is stored as 1 or 0
        // in the INTEGER column.
        Object[] objects = new Object[]{sticker,isDownload?1:0,count,path,stickers_name,stickers_weight,type_id,stickers_name_tc,stickers_name_en,copyright,website};
        openWDB();
        Cursor cursor = queryDB("SELECT * FROM Funny_StickerDownload WHERE sticker='" + escape(sticker) + "'");
        boolean isAdd = true;
        // If a record with the same sticker already exists, the table is left unchanged, so
        // repeated calls do not create duplicates.
        if (cursor.moveToNext()) {
            isAdd = false;
        }
        cursor.close();
        if (isAdd){
            execSQL("INSERT INTO Funny_StickerDownload (sticker,isdownload,count,path,stickers_name,stickers_weight,type_id,stickers_name_tc,stickers_name_en,copyright,website) VALUES (?,?,?,?,?,?,?,?,?,?,?)", objects);
        }
        closeDB();
    }

    /**
     * 获取数据条数
     * @return 条数
     */
    public int getCount(){
        int count=0;
        openWDB();
        Cursor cursor = queryDB("SELECT COUNT(*) FROM Funny_StickerDownload");
        if (cursor.moveToNext()){
            count = cursor.getInt(0);
            LogUtils.i("Funny_StickerDownload数据库记录数==="+count);
        }
        cursor.close();
        closeDB();
        return count;
    }

    /**
     * 获取最大权重的数值
     */
    public int getMaxWeight(){
        int max=0;
        openWDB();
        // Sorting in descending order puts the highest weight in the first row, so only that row
        // is read; an empty table leaves max at 0.
        Cursor cursor = queryDB("SELECT stickers_weight FROM Funny_StickerDownload order by stickers_weight desc");
        if (cursor.moveToNext()){
            max = cursor.getInt(0);
            LogUtils.i("Funny_StickerDownloa最大权重==="+max);
        }
        cursor.close();
        closeDB();
        return max;
    }

    public void swicthWight(String stickers1,String stickers2){
        openWDB();
        int Weight1=0,Weight2=0;
        // If several rows share a sticker, the loop keeps the last weight it reads; a missing
        // sticker leaves its weight at 0.
        Cursor cursor1 = queryDB("SELECT stickers_weight FROM Funny_StickerDownload WHERE sticker='" + escape(stickers1) + "'");
        while (cursor1.moveToNext()){
            Weight1 = cursor1.getInt(0);
        }
        cursor1.close();
        Cursor cursor2 = queryDB("SELECT stickers_weight FROM Funny_StickerDownload WHERE sticker='" + escape(stickers2) + "'");
        while (cursor2.moveToNext()){
            Weight2 = cursor2.getInt(0);
        }
        cursor2.close();
        // Each weight goes to the other sticker's row, so weights 5 and 2 become 2 and 5; the
        // quoted number is stored as an integer because the column has INTEGER type.
        execSQL("UPDATE Funny_StickerDownload set stickers_weight ='" + Weight1
                + "' where sticker='" + escape(stickers2) + "'");
        execSQL("UPDATE Funny_StickerDownload set stickers_weight ='" + Weight2
                + "' where sticker='" + escape(stickers1) + "'");
        closeDB();
    }

    /**
     * 查询是否已经下载
     */
    public boolean isDownload(String stickers){
        boolean isDownload = false;
        openRDB();
        Cursor cursor = queryDB("SELECT isdownload FROM Funny_StickerDownload WHERE sticker='" + escape(stickers) + "'");
        if (cursor.moveToNext()){
            int int_download = cursor.getInt(0);
            // Only the value 1 counts as downloaded; a missing row or any other value returns
            // false.
            if(int_download==1){
                isDownload = true;
            }
            closeDB();
        }else{
            closeDB();
        }
        cursor.close();
        return isDownload;
    }

    /**
     * 删除一条记录
     */
    public void removeSticker(String stickers){
        openWDB();
        // Deletes every row with this sticker value, and none if the value is absent.
        String sql = "delete from Funny_StickerDownload WHERE sticker='"+escape(stickers)+"'";
        execSQL(sql);
        closeDB();
    }

    /**
     * 获取已下载列表
     */
    public List<DB_StickerDownload> getDownloadList(){
        List<DB_StickerDownload> datas=new ArrayList<DB_StickerDownload>();
        openRDB();
        Cursor cursor = null;
        try {
            // The highest weight comes first, which is the order that swicthWight and getMaxWeight
            // work with.
            cursor = queryDB("SELECT * FROM Funny_StickerDownload order by stickers_weight desc");
            while (cursor.moveToNext()){
                DB_StickerDownload downloadInfo=new DB_StickerDownload();
                // These indexes rely on SELECT * returning columns in the order of DBHelper's
                // CREATE TABLE, so adding or reordering columns there shifts these reads.
                downloadInfo.setId(cursor.getInt(0));
                downloadInfo.setName(cursor.getString(1));
                downloadInfo.setDownload(cursor.getInt(2) == 1);
                downloadInfo.setCount(cursor.getInt(3));
                downloadInfo.setPath(cursor.getString(4));
                downloadInfo.setSticker_name(cursor.getString(5));
                downloadInfo.setStickers_weight(cursor.getInt(6));
                downloadInfo.setType_id(cursor.getInt(7));
                downloadInfo.setStickers_name_tc(cursor.getString(8));
                downloadInfo.setStickers_name_en(cursor.getString(9));
                downloadInfo.setCopyright(cursor.getString(10));
                downloadInfo.setWebsite(cursor.getString(11));

                datas.add(downloadInfo);
            }
            if (cursor!=null){
                cursor.close();
            }
            closeDB();
        }catch (Exception e){
            // Any exception while reading drops and recreates both sticker tables, leaving them
            // empty, including a collection table with id, name and path; the returned list keeps
            // whatever rows were added before the failure.
            execSQL("DROP TABLE Funny_StickerCollect");
            execSQL("DROP TABLE Funny_StickerDownload");
            execSQL("CREATE TABLE Funny_StickerCollect (id INTEGER PRIMARY KEY autoincrement,name varchar(100),path varchar(200))");//收藏贴纸数据表
            execSQL("CREATE TABLE Funny_StickerDownload (id INTEGER PRIMARY KEY autoincrement,sticker VARCHAR(100), " +
                    "isdownload INTEGER,count INTEGER,path VARCHAR(200), " +
                    "stickers_name VARCHAR(100), stickers_weight INTEGER, type_id INTEGER, stickers_name_tc VARCHAR(100), stickers_name_en VARCHAR(100), copyright VARCHAR(100), website VARCHAR(100))");//下载贴纸数据表
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return datas;
    }
}
