/*
 * A mutable holder for one sticker-download record: callers fill it through the setters and read
 * some fields back through the getters. No method validates, converts or derives any value, so
 * each getter returns exactly what its setter last stored.
 */
package com.calvitra.funnycamera.model;

/**
 * Funny_StickerDownload 表的一行
 */
public class DB_StickerDownload {
    private int id;
    private String name;//贴纸前缀
    /**
     * False on a new object until setDownload(true) is called; isDownload returns it unchanged.
     */
    private boolean download;
    /**
     * Zero until setCount is called, and setCount accepts any int, negative values included.
     */
    private int count;
    /**
     * Null until setPath is called, so readers of getPath must allow for null.
     */
    private String path;
    private String sticker_name;
    private int stickers_weight;
    private int type_id;
    private String stickers_name_tc;
    private String stickers_name_en;
    private String copyright;
    private String website;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSticker_name() {
        return sticker_name;
    }

    public void setSticker_name(String sticker_name) {
        this.sticker_name = sticker_name;
    }

    public void setStickers_weight(int stickers_weight) {
        this.stickers_weight = stickers_weight;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setStickers_name_tc(String stickers_name_tc) {
        this.stickers_name_tc = stickers_name_tc;
    }

    public void setStickers_name_en(String stickers_name_en) {
        this.stickers_name_en = stickers_name_en;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
