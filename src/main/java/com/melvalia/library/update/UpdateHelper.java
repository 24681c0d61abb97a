/*
 * Fetches the update description from the configured server, parses it as JSON or XML into an
 * UpdateData, and compares its version code with the installed one. When the server version is
 * newer and not ignored, it shows a three-button dialog to cancel, ignore that version, or update.
 * Updating reuses a previously downloaded APK when its recorded version and file still match;
 * otherwise it downloads a new one, then stores the result in SharedConfig and installs it. The
 * flow is asynchronous: checkUpdate starts the request, and onData and onDownLoadResult are the
 * callbacks that continue it.
 */
package com.melvalia.library.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;

import com.melvalia.library.R;
import com.melvalia.library.dialog.PromptDialog;
import com.melvalia.library.http.DownLoadHelper;
import com.melvalia.library.http.HttpHelper;
import com.melvalia.library.utils.LogUtils;
import com.melvalia.library.utils.SharedConfig;
import com.melvalia.library.utils.StringUtils;
import com.melvalia.library.utils.SystemUtils;
import com.melvalia.library.utils.ToastFactory;
import com.melvalia.library.utils.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 版本更新帮助类
 */
public class UpdateHelper implements HttpHelper.OnHttpHelperListener, DownLoadHelper.OnDownLoadListener {

    private Context context; // 上下文
    private HttpHelper httpHelper; // http请求
    private DownLoadHelper downLoadHelper; // 文件下载
    /**
     * Set when a download starts and saved with the file path in onDownLoadResult, so a later
     * update to the same version can reuse the file.
     */
    private int code; // 正在下载的版本编号
    private Vibrator vibrator; // 震动
    /**
     * Set by each checkUpdate call; handleData reads it to skip the ignore check and to show a
     * toast when nothing is new.
     */
    private boolean active; // 是否手动检查(手动检查时不受忽略版本限制)


    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public UpdateHelper(Context context) {
        this.context = context;
        httpHelper = new HttpHelper(this);
        // The download target is the package name followed by an update subfolder.
        downLoadHelper = new DownLoadHelper(context, context.getPackageName() + File.separator + "update", this);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void checkUpdate(boolean active) {
        this.active = active;
        // Only starts the request; parsing continues in onData when HttpHelper calls back.
        httpHelper.GetResult(AppUpdate.getSERVER_CONFIG_URL());
    }

    @Override
    public void onData(String data) {
        // An empty reply stops the check without any message, even for a manual check.
        if (StringUtils.isEmpty(data)) {
            LogUtils.e("-应用更新-  服务器返回数据为空");
            return;
        }
        switch (AppUpdate.getSERVER_CONFIG_FORMAT()) {
            case AppUpdate.JSON:
                handleJson(data);
                break;
            case AppUpdate.XML:
                handleXml(data);
                break;
            // Any unknown format value falls back to JSON.
            default:
                handleJson(data);
                break;
        }
    }

    /**
     * 通过JSON来解析
     *
     * @param data 服务器返回的数据
     */
    private void handleJson(String data) {
        LogUtils.i(data);
        UpdateData updateData = new UpdateData();
        // A missing key or a wrong type throws JSONException, so all five fields are required. Any
        // failure turns updateData into null, which handleData rejects.
        try {
            JSONObject jsonObject = new JSONObject(data);
            updateData.setVersionCode(jsonObject.getInt(AppUpdate.Key.VersionCode));
            updateData.setVersionName(jsonObject.getString(AppUpdate.Key.VersionName));
            updateData.setFileSize(jsonObject.getString(AppUpdate.Key.FileSize));
            updateData.setContent(jsonObject.getString(AppUpdate.Key.Content));
            updateData.setAPKURL(jsonObject.getString(AppUpdate.Key.APKURL));
        } catch (JSONException e) {
            LogUtils.e("-应用更新-  JSON数据解析失败");
            updateData = null;
            e.printStackTrace();
        }
        handleData(updateData);
    }

    /**
     * 通过XML来解析
     *
     * @param data 服务器返回的数据
     */
    private void handleXml(String data) {
        // Walks the pull events once, and each START_TAG whose name matches a key consumes its
        // text with nextText. Other tags are skipped, so element order does not matter, and an
        // absent tag raises no error.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data.getBytes());
        UpdateData updateData = new UpdateData();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(byteArrayInputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase(AppUpdate.Key.VersionCode)) {
                            // A non-numeric version code throws NumberFormatException, which the
                            // catch below also turns into null.
                            updateData.setVersionCode(Integer.parseInt(parser.nextText().trim()));
                        } else if (tagName.equalsIgnoreCase(AppUpdate.Key.VersionName)) {
                            updateData.setVersionName(parser.nextText().trim());
                        } else if (tagName.equalsIgnoreCase(AppUpdate.Key.FileSize)) {
                            updateData.setFileSize(parser.nextText().trim());
                        } else if (tagName.equalsIgnoreCase(AppUpdate.Key.Content)) {
                            // Only the XML path puts a newline before the content.
                            updateData.setContent("\n" + parser.nextText().trim());
                        } else if (tagName.equalsIgnoreCase(AppUpdate.Key.APKURL)) {
                            updateData.setAPKURL(parser.nextText().trim());
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.e("-应用更新- XML数据解析失败");
            updateData = null;
            e.printStackTrace();
        }
        handleData(updateData);
    }

    /**
     * 处理数据
     *
     * @param data 解析后的更新数据
     */
    private void handleData(UpdateData data) {
        if (data == null) {
            LogUtils.e("-应用更新-  数据序列化失败");
            return;
        }
        // Example: with installed code 12, server code 13 shows the dialog, while server code 12
        // or lower counts as up to date. If the installed code cannot be read it is 0, so any
        // positive server code counts as newer.
        int nowCode = VersionUtils.getVersionCode(context);
        int serCode = data.getVersionCode();
        if (serCode > nowCode) { // 服务器版本号较大, 说明有新版本
            int IgnoreCode = 0; // 忽略的版本代码
            if (!active) { // 处理忽略版本
                // The ignore button stores this value. Only an exact match is skipped, so version
                // 14 still prompts after 13 was ignored.
                IgnoreCode = SharedConfig.getInstance(context).readInt(AppUpdate.Key.IGNORE_VERSION, 0);
                if (IgnoreCode == serCode) {
                    LogUtils.i("-应用更新-  已忽略当前版本!");
                    return;
                }
            }
            showUpdateDialog(data);
        } else { // 已是最新版本
            LogUtils.i("-应用更新-  已经是最新版本!");
            if (active) {
                ToastFactory.getToast(context, "已是最新版本").show();
            }
        }
    }

    /**
     * 显示更新提示框
     *
     * @param data 更新的内容
     */
    private void showUpdateDialog(final UpdateData data) {
        // The format string takes the version name, file size and content in that order.
        String message = String.format(context.getResources().getString(R.string.framework_faxianxinbanben),
                data.getVersionName(), data.getFileSize(), data.getContent());
        new PromptDialog.Builder(context)
                .setTitle(R.string.framework_yingyonggengxin)
                .setMessage(message)
                .setViewStyle(AppUpdate.getDIALOG_STYLE())
                .setTitleBarColor(AppUpdate.getDIALOG_TITLE_COLOR())
                .setButton1(R.string.framework_xuxiao, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setButton2(R.string.framework_hulue, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // From now on, automatic checks skip this version code; manual checks
                        // still show it.
                        SharedConfig.getInstance(UpdateHelper.this.context).writeData(AppUpdate.Key.IGNORE_VERSION,
                                data.getVersionCode());
                        dialog.dismiss();
                    }
                })
                .setButton3(R.string.framework_gengxin, new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        UpdateHelper.this.update(data);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 更新业务处理
     *
     * @param data 更新的内容
     */
    private void update(final UpdateData data) {
        // Here nowCode is the offered server version, compared with the version whose APK was last
        // downloaded successfully.
        int nowCode = data.getVersionCode();
        int downCode = SharedConfig.getInstance(context).readInt(
                AppUpdate.Key.HAVE_DOWNLOAD_VERSION, 0);

        if (nowCode == downCode) { // 判断该版本是否已下载
            String download_path = SharedConfig.getInstance(context).readString(
                    AppUpdate.Key.HAVE_DOWNLOAD_PATH, "");
            File file = new File(download_path);
            // The recorded file can be gone by now, so its existence is checked before installing;
            // otherwise the APK is fetched again.
            if (file.exists()) {
                LogUtils.i("-应用更新-  当前版本已下载直接安装!");
                SystemUtils.installAPK(context, download_path);
            } else {
                download(data);
            }
        } else {
            download(data);
        }
    }

    private void download(final UpdateData data) {
        // The current time in milliseconds names the file, so each download gets a new name
        // instead of overwriting an earlier one.
        downLoadHelper.download(data.getAPKURL(), System.currentTimeMillis() + ".apk");
        code = data.getVersionCode();
    }

    @Override
    public void onDownLoadResult(String res) {
        // An empty result means the download failed; otherwise it is the path of the saved file.
        if (StringUtils.isEmpty(res)) {
            ToastFactory.getLongToast(context, R.string.framework_xiazaishibai).show();
        } else {
            // Recording the version and path lets update install this file later without
            // downloading it again.
            SharedConfig.getInstance(context).writeData(AppUpdate.Key.HAVE_DOWNLOAD_VERSION, code);
            SharedConfig.getInstance(context).writeData(AppUpdate.Key.HAVE_DOWNLOAD_PATH, res);
            // Vibration pattern in milliseconds: no delay, vibrate 100, pause 200, vibrate 300; -1
            // plays it once without repeating.
            long[] pattern = {0, 100, 200, 300};
            vibrator.vibrate(pattern, -1);
            SystemUtils.installAPK(context, res);
        }
    }

}
