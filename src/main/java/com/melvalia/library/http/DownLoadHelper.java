/*
 * Downloads a URL into a file on a new background thread and reports the saved path to the
 * listener on the main thread. download starts the thread, save does the HTTP transfer and writes
 * the file, and a handler bound to the main Looper carries the result back. The target folder is
 * fixed per helper, while the file name is chosen per call.
 */
package com.melvalia.library.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 在子线程下载到 SD卡/dir/fileName, 在主线程回调结果
 */
public class DownLoadHelper {
    private static final int TIMEOUT = 10 * 1000;
    private Context context;
    private String dir;
    private OnDownLoadListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param dir 保存目录(相对SD卡根目录)
     */
    public DownLoadHelper(Context context, String dir, OnDownLoadListener listener) {
        this.context = context;
        this.dir = dir;
        this.listener = listener;
    }

    /**
     * 下载文件, 通过OnDownLoadListener.onDownLoadResult返回保存路径(失败时为"")
     */
    public void download(final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call gets its own thread, so several downloads may finish and report in any
                // order.
                final String path = save(url, fileName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownLoadResult(path);
                        }
                    }
                });
            }
        }).start();
    }

    private String save(String url, String fileName) {
        // Files go under external storage when it is mounted, otherwise under the app's internal
        // files directory; dir "stickers" with "a.png" gives <root>/stickers/a.png.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        File folder = new File(root, dir);
        File file = new File(folder, fileName);
        HttpURLConnection conn = null;
        try {
            // If the folder cannot be created, opening the output stream below throws and the
            // catch returns "".
            folder.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-200 reply returns before any file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } finally {
                fos.close();
                is.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed transfer removes the partly written file, and the listener receives "".
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载结果回调(主线程)
     */
    public interface OnDownLoadListener {
        void onDownLoadResult(String res);
    }
}
