/*
 * Shows one sticker set, received as a map, and downloads its images when asked. Every image URL
 * is AppConst.sticker_format followed by the set's Prefix folder and a file named from Prefix.
 * initData loads the first image, scales a preview to the screen width, and sets the download
 * button from StickerDownloadDao.isDownload. A confirmed tap on the button builds one URL per
 * image and runs DownLoadTask. That task shows progress, then either reports a failure or updates
 * the DAO, the button and the other screens.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.AppListener;

import com.calvitra.den.R;
import com.calvitra.funnycamera.AppConfig;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.adapter.StickerDetailOnlineAdapter;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.melvalia.library.dialog.PromptDialog;
import com.melvalia.library.utils.LogUtils;
import com.melvalia.library.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * Desc:下载界面
 */
public class StickerOnlineDownLoadActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView img_prefix;
    private TextView txt_prefix;
    private Button btn_download;
    private Context context;
    /**
     * Catalogue entry from the intent extras; the code reads the keys Prefix, Count, NameSC,
     * NameTC and NameEN. Count goes through Integer.parseInt everywhere it is used, so a
     * non-numeric value throws.
     */
    private HashMap<String, String> map;
    private Typeface customFont;
    private StickerDetailOnlineAdapter onlineAdapter;
    private ImageView img_sticker_example;
    private ScrollView scrollView;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_online);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
        img_prefix = (ImageView) findViewById(R.id.img_prefix);
        txt_prefix = (TextView) findViewById(R.id.txt_prefix);
        btn_download = (Button) findViewById(R.id.btn_download);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btn_download.setOnClickListener(this);
        img_sticker_example = (ImageView) findViewById(R.id.img_sticker_example);
        txt_prefix.setTypeface(customFont);
        btn_download.setTypeface(customFont);

    }

    private void initData() {

        // Images here skip both the memory and disk caches of the image loader, decode as RGB_565
        // at two bytes per pixel, and show a placeholder while loading.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .showImageOnLoading(R.drawable.img_placeholder)// 设置图片下载期间显示的图片
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        Bundle bundle = this.getIntent().getExtras();
        // The caller must put the map under AppConst.sticker_downLoad_map. When the activity is
        // started with no extras, getExtras returns null and this line throws.
        map = (HashMap<String, String>) bundle.getSerializable(AppConst.sticker_downLoad_map);
        // With a Prefix of "cat", this loads sticker_format + "cat/cat0.png", and the preview
        // below loads "cat/catPreview.png".
        ImageLoader.getInstance().displayImage(AppConst.sticker_format + map.get("Prefix") + "/" + map.get("Prefix") + "0" + ".png", img_prefix, options);
        ImageLoader.getInstance().loadImage(AppConst.sticker_format + map.get("Prefix") + "/" + map.get("Prefix") + "Preview.png", new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // Target width is the screen width less 32 dp, converted to pixels and stored in
                // the shared AppConst.width.
                AppConst.width = MyApplication.getInstance().getScreenWidth() - SystemUtils.dp2px(StickerOnlineDownLoadActivity.this, 32.0F);
                // Height keeps the aspect ratio using integer math. With a 984-pixel target, a 500
                // by 250 preview becomes 984 by 492 (984 × 250 = 246000, divided by 500).
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, AppConst.width, AppConst.width * loadedImage.getHeight() / loadedImage.getWidth(), true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    img_sticker_example.setImageBitmap(bitmap);
                }
            }
        });
        LogUtils.i("img_sticker_example ===" + AppConst.sticker_format + map.get("Prefix") + "/" + map.get("Prefix") + "Preview.png");
        txt_prefix.setText(map.get("NameSC"));
        StickerDownloadDao stickerDownloadDao = new StickerDownloadDao(this);
        // Looked up by Prefix, the same value onPostExecute passes first to addSticker after a
        // download.
        boolean isDownLoad = stickerDownloadDao.isDownload(map.get("Prefix"));
        // A set already downloaded gets a grey, disabled button; otherwise the button is green and
        // enabled.
        if (isDownLoad) {
            btn_download.setText("已下载");
            btn_download.setEnabled(false);
            btn_download.setBackgroundColor(getResources().getColor(R.color.tab_gray));
        } else {
            btn_download.setText("免费下载(高清)");
            btn_download.setEnabled(true);
            btn_download.setBackgroundColor(getResources().getColor(R.color.tab_green));
        }
        List<String> urlList = new ArrayList<>();
        // One URL per index from 0 to Count minus 1; a Count of 3 gives the files Prefix0.png,
        // Prefix1.png and Prefix2.png, and a Count of 0 gives an empty list.
        for (int i = 0; i < Integer.parseInt(map.get("Count")); i++) {
            String url = AppConst.sticker_format + map.get("Prefix") + "/" + map.get("Prefix") + i + ".png";
            urlList.add(url);
        }
        onlineAdapter = new StickerDetailOnlineAdapter(context, urlList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // The first dialog button only closes the dialog. The second builds the URL list
                // and starts the download.
                new PromptDialog.Builder(this).setTitle(getString(R.string.restart))
                        .setTitleColor(getResources().getColor(R.color.Gray7))
                        .setMessage(getString(R.string.sticker_download_text))
                        .setMessageColor(getResources().getColor(R.color.Gray5))
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setButton1TextColor(getResources().getColor(R.color.dialog_button_blue))
                        .setButton2TextColor(getResources().getColor(R.color.dialog_button_blue))
                        .setButton1(getString(R.string.zhidaole), new PromptDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setButton2(getString(R.string.haolahaola), new PromptDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                List<String> downLoadList = new ArrayList<>();
                                // Same URL scheme as in initData. The list size equals Count and
                                // becomes the task's totalsize.
                                for (int i = 0; i < Integer.parseInt(map.get("Count")); i++) {
                                    StringBuffer url = new StringBuffer();
                                    url.append(AppConst.sticker_format);
                                    url.append(map.get("Prefix"));
                                    url.append("/");
                                    url.append(map.get("Prefix"));
                                    url.append(i);
                                    url.append(".png");
                                    downLoadList.add(url.toString());
                                }
                                LogUtils.i("downLoadList.size===" + downLoadList.size());
                                // An AsyncTask can run only once, so each confirmation creates a
                                // new task.
                                DownLoadTask task_download = new DownLoadTask(downLoadList);
                                task_download.execute();
                                dialog.dismiss();
                            }
                        })
                        .setCanceledOnTouchOutside(true)
                        .setCancelable(true).show();

                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking progress dialog and downloads each image in the background. Once every image
     * has arrived, it records the sticker in the DAO and broadcasts TIEZHI_DOWNLOADED so the list
     * screens refresh.
     */
    class DownLoadTask extends AsyncTask<Void, Integer, Void> {
        private String urlString = AppConst.tiezhiUrl;
        String placementID = "YOUR_PLACEMENT_ID";
        public ProgressDialog progressBar;
        public List urlList;
        private Handler handler;
        /**
         * Number of URLs given to the task. It is the denominator of the progress percent and the
         * count a download must reach to succeed.
         */
        private int totalsize;
        /**
         * Last value returned by downLoadUrl; onPostExecute compares it with totalsize.
         */
        private int downStatus;


        public DownLoadTask(List urlList) {
            this.urlList = urlList;
            // Created here, on the UI thread where the dialog callback runs, and shown in
            // onPreExecute.
            progressBar = new ProgressDialog(StickerOnlineDownLoadActivity.this);
            totalsize = urlList.size();
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed while the background loop runs. onPostExecute
            // dismisses it on both the failure and the success path.
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setMessage("下载中....");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop bound reads Count again rather than urlList.size(); the two are equal when
            // the click handlers build the list. Image i is saved in a folder named Prefix as
            // Prefix + i + ".png".
            for (int i = 0; i < Integer.parseInt(map.get("Count")); i++) {
                downStatus = ImageUtils.downLoadUrl(urlList.get(i).toString(), map.get("Prefix"), map.get("Prefix") + i + ".png");
                // Float division keeps the fraction from truncating to 0. With 8 images and a
                // downStatus of 4, (4 / 8) × 100 gives 50.
                int percent = (int) (((float) downStatus / (float) totalsize) * 100);
                publishProgress(percent);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread; ProgressDialog's maximum defaults to 100, matching the
            // percent scale.
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // downLoadUrl counts the files in the set's folder: fewer than the set holds means an
            // image failed, so nothing is recorded and the button stays for another try.
            if (downStatus < totalsize) {
                progressBar.dismiss();
                Toast.makeText(StickerOnlineDownLoadActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            StickerDownloadDao stickerDownloadDao = new StickerDownloadDao(StickerOnlineDownLoadActivity.this);

            // Records the set with its folder AppConfig.tiezhiDownLoadpath/Prefix and a weight one
            // above the current maximum, so it ties no stored weight. The remaining arguments are
            // passed through as given.
            stickerDownloadDao.addSticker(map.get("Prefix"), true, Integer.parseInt(map.get("Count")), AppConfig.tiezhiDownLoadpath + File.separator + map.get("Prefix"), map.get("NameSC"), stickerDownloadDao.getMaxWeight() + 1, 0, map.get("NameTC"), map.get("NameEN"), null, null);
            Toast.makeText(StickerOnlineDownLoadActivity.this, "下载成功", Toast.LENGTH_SHORT).show();

            // Puts the button into the same downloaded state that initData sets for a stored set.
            btn_download.setText("已下载");
            btn_download.setEnabled(false);
            btn_download.setBackgroundColor(getResources().getColor(R.color.tab_gray));
            progressBar.dismiss();
            // Reaches the receivers of StickerOnlineActivity and StickerEditActivity while they
            // are registered, so they refresh.
            Intent i = new Intent("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
            sendBroadcast(i);
            // After a successful download an interstitial ad is requested through AppConnect. The
            // listener only logs when no ad is available.
            AppConnect.getInstance(StickerOnlineDownLoadActivity.this).setPopAdNoDataListener(new AppListener() {

                @Override
                public void onPopNoData() {
                    Log.i("debug", "插屏广告暂无可用数据");
                }
            });
            AppConnect.getInstance(StickerOnlineDownLoadActivity.this).showPopAd(StickerOnlineDownLoadActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same confirmation and download flow as the download button in onClick.
        new PromptDialog.Builder(this).setTitle(getString(R.string.restart))
                .setTitleColor(getResources().getColor(R.color.Gray7))
                .setMessage(getString(R.string.sticker_download_text))
                .setMessageColor(getResources().getColor(R.color.Gray5))
                .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                .setButton1TextColor(getResources().getColor(R.color.dialog_button_blue))
                .setButton2TextColor(getResources().getColor(R.color.dialog_button_blue))
                .setButton1(getString(R.string.zhidaole), new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setButton2(getString(R.string.haolahaola), new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        List<String> downLoadList = new ArrayList<>();
                        for (int i = 0; i < Integer.parseInt(map.get("Count")); i++) {
                            StringBuffer url = new StringBuffer();
                            url.append(AppConst.sticker_format);
                            url.append(map.get("Prefix"));
                            url.append("/");
                            url.append(map.get("Prefix"));
                            url.append(i);
                            url.append(".png");
                            downLoadList.add(url.toString());
                        }
                        LogUtils.i("downLoadList.size===" + downLoadList.size());
                        DownLoadTask task_download = new DownLoadTask(downLoadList);
                        task_download.execute();
                        dialog.dismiss();
                    }
                })
                .setCanceledOnTouchOutside(true)
                .setCancelable(true).show();

    }
}
