/*
 * A plain bean for one update offer: an int version code, text for the version name, file size and
 * change notes, and the APK's URL. Setters store values without checks.
 */
package com.melvalia.library.update;

/**
 * The server's update config, as UpdateHelper reads it (keys of AppUpdate.Key).
 */
public class UpdateData {
    /**
     * This defaults to 0 until set, and the String fields default to null, so a config that lacks
     * a key leaves the matching field at that default.
     */
    private int VersionCode;
    private String VersionName;
    private String FileSize;
    private String Content;
    private String APKURL;

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAPKURL() {
        return APKURL;
    }

    public void setAPKURL(String APKURL) {
        this.APKURL = APKURL;
    }
}
