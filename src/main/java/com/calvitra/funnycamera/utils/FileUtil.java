/*
 * A lazily created shared instance that deletes directory trees and reads a whole text file into a
 * String.
 */
package com.calvitra.funnycamera.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {
    private static FileUtil fileUtil;

    public static FileUtil getFileUtil() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (fileUtil == null) {
            synchronized (FileUtil.class) {
                if (fileUtil == null) {
                    fileUtil = new FileUtil();
                }
            }
        }
        return fileUtil;
    }

    /**
     * 删除目录及其中所有文件
     */
    public void deleteDirectory(String path) {
        // Delegates to ImageUtils.delete, which removes the children before their directory.
        ImageUtils.delete(new File(path));
    }

    /**
     * 以UTF-8读出整个文本文件，读取失败返回""
     */
    public String readTxtFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads 1 KB at a time into memory and decodes once at the end, so a multi-byte
            // character split across two chunks still decodes correctly.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives the same "" as an empty file.
            return "";
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {/* ignore */}
        }
    }
}
