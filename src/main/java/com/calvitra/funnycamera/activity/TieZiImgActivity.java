/*
 * Shows one sticker category as a grid of images. The user can swipe to other categories, pick a
 * sticker to open PhotoCutActivity, or download or remove the category's PNG files for offline
 * use. The category index and the local/online mode come from intent extras and are copied into
 * AppConst statics. currentClassIndex, currentClassInfo and count are shared state: fling handling
 * changes them, and the click handlers and DownLoadTask read them. A "y" preference stored under
 * the category prefix marks a downloaded set; DownLoadTask writes it and removal deletes it. The
 * timeline-share helpers build IWXAPI requests, and copyBigDataToSD hands off to shareToTimeLine
 * through the handler.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitra.den.R;
import com.calvitra.funnycamera.adapter.TieziGvAdapter;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.AppUtils;
import com.calvitra.funnycamera.utils.ArrayResource;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.utils.SharedPreferencesUtil;
import com.calvitra.funnycamera.utils.TextUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TieZiImgActivity extends Activity {

    /**
     * Replaced by a fresh empty list in each onCreate.
     */
    private static ArrayList<String> classifyNameStrs = null;//存放所有的分类名称
    private TextView tv_name;
    private GridView gv_imgs;
    private List<Map<String, String>> mapList;
    private TieziGvAdapter tieziGvAdapter = null;
    private RelativeLayout ll_waimian;
    /**
     * Index into both AppConst.prefixs and classifyInfos; it starts from the "index" extra and
     * moves by one on each qualifying fling.
     */
    private int currentClassIndex = 0;
    private Context context;
    private TiZiClassifyInfo currentClassInfo = null;
    private ArrayList<TiZiClassifyInfo> classifyInfos = null;
    /**
     * Only the exact value "Online" makes item clicks pass a URL; null or any other value selects
     * the local drawable path.
     */
    String localOrOnline;
    private Button btn_back, btn_download;
    private ImageButton leftPaper_button, rightPaper_button;
    /**
     * Number of sticker files per category, used as the loop bound when building download URLs and
     * in DownLoadTask; starts at AppConst.tiezhiCount and becomes the category's getArraySize
     * after a fling.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiezi);
        context = this;
        currentClassIndex = getIntent().getIntExtra("index", 0);
        count = AppConst.tiezhiCount;
        // Copied once here; later flings change only the field, not AppConst.currentClassIndex.
        AppConst.currentClassIndex = currentClassIndex;
        localOrOnline = getIntent().getStringExtra("localOrOnline");
        AppConst.localOrOnline = localOrOnline;
        mapList = new ArrayList<Map<String, String>>();
        classifyNameStrs = new ArrayList<String>();
        classifyInfos = new ArrayList<TiZiClassifyInfo>();
        // Overwrites the list created just above with the shared AppConst.mapList.
        mapList = AppConst.mapList;
        init();
        MobclickAgent.updateOnlineConfig(context);
    }

    private void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        gv_imgs = (GridView) findViewById(R.id.gv_imgs);
        ll_waimian = (RelativeLayout) findViewById(R.id.ll_waimian);
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_download = (Button)findViewById(R.id.btn_download);
        // The "Chinese" and "Artwork" categories get a black grid background; all others keep the
        // layout's background.
        if(AppConst.prefixs.get(currentClassIndex).equals("Chinese")||AppConst.prefixs.get(currentClassIndex).equals("Artwork")){
            gv_imgs.setBackgroundColor(Color.BLACK);
        }
        SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
        // The button label depends on whether the preference under this category's prefix equals
        // "y"; both branches set the same title.
        if (TextUtil.isValidate(sp.get(AppConst.prefixs.get(currentClassIndex))) && sp.get(AppConst.prefixs.get(currentClassIndex)).equals("y")) {
            btn_download.setText("移除贴纸");
            tv_name.setText(AppConst.prefixNameMap.get(AppConst.prefixs.get(currentClassIndex)));
        } else {
            btn_download.setText("下载贴纸");
            tv_name.setText(AppConst.prefixNameMap.get(AppConst.prefixs.get(currentClassIndex)));
        }
        classifyInfos = ArrayResource.getClassifyInfos(this);
        // classifyInfos must hold an entry at currentClassIndex, otherwise get throws
        // IndexOutOfBoundsException before any view is wired.
        currentClassInfo = classifyInfos.get(currentClassIndex);
        tieziGvAdapter = new TieziGvAdapter(this, currentClassInfo.getImgsInts());
        gv_imgs.setAdapter(tieziGvAdapter);
        // GestureListener.onTouch returns false, so the grid still receives scrolling and item
        // clicks after fling detection.
        gv_imgs.setOnTouchListener(new GestureListener(this));
        gv_imgs.setOnItemClickListener(itemClick);
        btn_back.setOnClickListener(viewClick);
        btn_download.setOnClickListener(viewClick);
    }

    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_download:
                    final SharedPreferencesUtil sp = new SharedPreferencesUtil(TieZiImgActivity.this);
                    // A stored "y" means the set is on local storage, so the removal dialog is
                    // offered; otherwise the download dialog is shown.
                    if (TextUtil.isValidate(sp.get(AppConst.prefixs.get(currentClassIndex))) && sp.get(AppConst.prefixs.get(currentClassIndex)).equals("y")) {
                        AlertDialog.Builder normalDia = new AlertDialog.Builder(TieZiImgActivity.this);
                        normalDia.setTitle("从本地移除这套贴纸");
                        normalDia.setMessage("从本地移除这套贴纸后，哪天你心情好了可以随时下载回来");
                        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the directory named by the category prefix inside "Funny
                                // 手绘" under AppConst.sdPath.
                                String delPath = AppConst.sdPath + File.separator + "Funny 手绘" + File.separator + AppConst.prefixs.get(currentClassIndex);
                                File delFile = new File(delPath);
                                ImageUtils.delete(delFile);
                                SharedPreferencesUtil sp = new SharedPreferencesUtil(TieZiImgActivity.this);
                                try {
                                    // If deleting the preference throws, the files are already
                                    // gone but the label stays "移除贴纸" and no toast is shown.
                                    sp.delete(AppConst.prefixs.get(currentClassIndex));
                                    Toast.makeText(context, "移除成功", Toast.LENGTH_SHORT).show();
                                    btn_download.setText("下载贴纸");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                        normalDia.create().show();
                    } else {
                        AlertDialog.Builder normalDia = new AlertDialog.Builder(TieZiImgActivity.this);
                        normalDia.setTitle("下载贴纸到本地");
                        normalDia.setMessage("贴纸下载到本地之后没有连接互联网也可以使用。下载完成后可能会出现广告。");
                        normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        normalDia.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                            List<String> downLoadList = new ArrayList<String>();

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("count", "" + count);
                                // For prefix "Cat" and count 3 this adds tiezhiUrl +
                                // "Cat/Cat0.png", "Cat/Cat1.png" and "Cat/Cat2.png".
                                for (int i = 0; i < count; i++) {
                                    downLoadList.add(AppConst.tiezhiUrl + AppConst.prefixs.get(currentClassIndex) + "/" + AppConst.prefixs.get(currentClassIndex) + i + ".png");
                                }
                                DownLoadTask downLoadTask = new DownLoadTask(downLoadList);
                                downLoadTask.execute();
                            }
                        });
                        normalDia.create().show();
                    }
                    break;
                case R.id.btn_back:
                    // Returns to LocalTiezhiActivity and finishes this screen, then sets a
                    // left-to-right slide transition.
                    Intent intent = new Intent(TieZiImgActivity.this, LocalTiezhiActivity.class);
                    startActivity(intent);
                    finishActivity();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Categories with index above 5 stay locked while AppUtils.isLock is true, and every
            // grid tap then opens the unlock dialog instead of the editor.
            if ((currentClassIndex > 5) && AppUtils.isLock(context)) {
                AlertDialog.Builder normalDia = new AlertDialog.Builder(TieZiImgActivity.this);
                normalDia.setTitle("解锁所有贴纸");
                normalDia.setMessage("评价一下解锁所有的贴纸噢");
                normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到应用市场
                        try {
                            Uri uri = Uri.parse("market://details?id=com.calvitra.funnycameraforfoodie");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // If nothing handles the market intent, startActivity throws, unLock
                            // is skipped and the toast is shown instead.
                            startActivity(intent);
                            AppUtils.unLock(context);
                        } catch (Exception e) {
                            Toast.makeText(TieZiImgActivity.this, "请安装相关手机助手", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                normalDia.create().show();
            } else {
                Intent intent = new Intent(TieZiImgActivity.this, PhotoCutActivity.class);
                // Online mode passes the sticker's URL, built as the download builds it. Local mode
                // passes the drawable id the grid shows at that position.
                if (TextUtil.isValidate(localOrOnline) && localOrOnline.equals("Online")) {
                    intent.putExtra("imgUrl", AppConst.tiezhiUrl + AppConst.prefixs.get(currentClassIndex) + "/" + AppConst.prefixs.get(currentClassIndex) + position + ".png");
                    intent.putExtra("OnlineOrLocal", "Online");
                } else {
                    // The adapter was built from this same getImgsInts array, so a grid position
                    // always indexes a valid entry.
                    intent.putExtra("imgResourceInt", currentClassInfo.getImgsInts()[position]);
                    intent.putExtra("OnlineOrLocal", "Local");
                }
                intent.putExtra("flag", "addTiezhi");
                startActivity(intent);
                finishActivity();
            }
        }
    };

    /**
     * A fling counts when the finger travels more than 200 px horizontally at more than 300 px/s.
     * For example, a touch down at x=500 and up at x=250 with velocityX -800 gives 250 > 200 and
     * 800 > 300, so the next category is shown.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;
        private int distance = 200;
        private int velocity = 300;

        public GestureListener(Context context) {
            gestureDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A leftward fling advances; at the last category nothing changes.
            if (e1.getX() - e2.getX() > distance && Math.abs(velocityX) > velocity) {
                // 向左滑,查看下一页
                Log.d("TieZiImgActivity", "TieZiImgActivity:下一页");
                if (currentClassIndex < classifyInfos.size() - 1) {
                    currentClassIndex++;
                    currentClassInfo = classifyInfos.get(currentClassIndex);
                    // count is refreshed so a later download uses the new category's size.
                    count = currentClassInfo.getArraySize();
                    tieziGvAdapter.setListDataSeChanged(currentClassInfo.getImgsInts());
                    tv_name.setText(currentClassInfo.getName());
                }
            }
            // A rightward fling goes back; at index 0 nothing changes.
            if (e2.getX() - e1.getX() > distance && Math.abs(velocityX) > velocity) {
                // 向右滑,查看上一页
                Log.d("TieZiImgActivity", "TieZiImgActivity:上一页");
                if (currentClassIndex > 0) {
                    currentClassIndex--;
                    currentClassInfo = classifyInfos.get(currentClassIndex);
                    count = currentClassInfo.getArraySize();
                    tieziGvAdapter.setListDataSeChanged(currentClassInfo.getImgsInts());
                    tv_name.setText(currentClassInfo.getName());
                }
            }
            return false;
        }
    }

    /**
     * Keeps a visit counter in preferences. A value of absent or anything else is stored as "1",
     * then "1" becomes "2" and "2" becomes "3", each returning true. Once "3" is stored, it
     * returns false. So it returns true on the first three calls and false after that.
     */
    private boolean isShowToast() {
        boolean flag = true;
        SharedPreferencesUtil spu = new SharedPreferencesUtil(TieZiImgActivity.this);
        String times = spu.get("inTieziTimes");
        if (times.equals("3")) {
            flag = false;
        } else if (times.equals("2")) {
            spu.add("inTieziTimes", "3");
        } else if (times.equals("1")) {
            spu.add("inTieziTimes", "2");
        } else {
            spu.add("inTieziTimes", "1");
        }
        return flag;
    }

    /**
     * Reuses the dialog_delete layout with unlock strings. OK runs the client check, which toasts
     * when the client is missing, and then closes the dialog.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(context, R.style.HorizonDialog);
        dialog.setContentView(R.layout.dialog_delete);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_context = (TextView) dialog.findViewById(R.id.tv_context);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);
        tv_title.setText(R.string.nulockTitle);
        tv_context.setText(R.string.nulockContext);
        btn_ok.setText(R.string.nulock_ok);
        btn_cancel.setText(R.string.nulock_no);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(isWXAppInstalledAndSupported(context)){
                }
                dialog.cancel();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Pressing OK closes both the dialog and this activity.
     */
    private void showOkDialog() {
        final Dialog dialog = new Dialog(this, R.style.HorizonDialog);
        dialog.setContentView(R.layout.dialog_sure);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
                TieZiImgActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Any message posted here shares the image at AppConst.shareImgPath. The handler is created
     * during activity construction, so the share runs on that thread's looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            shareToTimeLine(AppConst.AppId, R.drawable.weixin_share, AppConst.shareImgPath);
            super.handleMessage(msg);
        }

    };


    /**
     * Copies the asset "weixin_share.jpg" to AppConst.shareImgPath on a new thread in 1 KB chunks.
     * It then posts to handler, which sends the share even if the copy threw IOException.
     */
    private void copyBigDataToSD(final Context mContext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream myOutput = new FileOutputStream(AppConst.shareImgPath);
                    InputStream myInput = mContext.getAssets().open("weixin_share.jpg");
                    byte[] buffer = new byte[1024];
                    int length = myInput.read(buffer);
                    // read returns -1 at end of stream, which ends the loop.
                    while (length > 0) {
                        myOutput.write(buffer, 0, length);
                        length = myInput.read(buffer);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Shares the image file at path to the timeline, with a thumbnail decoded from imgResourceId.
     */
    private void shareToTimeLine(String AppId, int imgResourceId, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppId, false);
        api.registerApp(AppId);

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(path);

        WXMediaMessage msg = new WXMediaMessage(imgObj);

        Bitmap bmp = null;
        try {
            // Get thumb image
            bmp = BitmapFactory.decodeResource(getResources(), imgResourceId);
            int width = 250;
            // Keeps the aspect ratio at width 250; for example, a 500x800 bitmap gives 250 * 800 /
            // 500 = 400.
            int height = width * bmp.getHeight() / bmp.getWidth();
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            bmp.recycle();
            msg.setThumbImage(thumbBmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time serves as the transaction id that pairs the request with
        // its response.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        boolean res = api.sendReq(req);
        Log.d("", "api.sendReq(req)=" + res);

    }

    /**
     * The page URL comes from the MobclickAgent online parameter "ShareURL", which onCreate
     * refreshes through updateOnlineConfig.
     */
    private void shareLinkToTimeLine(String AppId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppId, false);
        api.registerApp(AppId);

        WXWebpageObject webpage = new WXWebpageObject();
        String value = MobclickAgent.getConfigParams(context, "ShareURL");

        Log.d("要分享的网址是：", "要分享的网址是：" + value);
        webpage.webpageUrl = value;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "Funny 贴纸相机，最多最萌最可爱的贴纸";
        msg.description = "Funny 贴纸相机，最多最萌最可爱的贴纸";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        boolean res = api.sendReq(req);
        Log.d("", "api.sendReq(req)=" + res);
    }


    private String buildTransaction(final String type) {
        // With type "webpage" at time t, this yields "webpage" followed by t; with a null type it
        // yields only the digits of t.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConst.AppId, false);
        api.registerApp(AppConst.AppId);
        // Returns true only when the client is both installed and reports API support.
        boolean flag = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        if (!flag) {
            Toast.makeText(context, R.string.noWeiXi, Toast.LENGTH_SHORT).show();
        }
        // This API-level check only shows a toast and does not affect the return value, so both
        // toasts can appear.
        if (api.getWXAppSupportAPI() < 0x21020001) {
            Toast.makeText(context, R.string.noWeiXi, Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
    /**
     * Finishes with a top-to-bottom transition; the back button sets its own transition after this
     * call.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    /**
     * 异步下载图片
     */
    class DownLoadTask extends AsyncTask<Void, Integer, Void> {

        private String urlString = AppConst.tiezhiUrl;
        String placementID = "YOUR_PLACEMENT_ID";
        public List urlList;
        public ProgressDialog progressBar;
        public List<Bitmap> bitmapList;
        private Handler handler;
        /**
         * Number of URLs; it is the divisor for the progress percentage.
         */
        private int totalsize;

        public DownLoadTask(List urlList) {
            this.urlList = urlList;
            // The dialog is created in the constructor, so the task must be constructed on the UI
            // thread, as the download button's handler does.
            progressBar = new ProgressDialog(TieZiImgActivity.this);
            bitmapList = new ArrayList<Bitmap>();
            totalsize = urlList.size();
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled or dismissed by touch, so it stays up until
            // onPostExecute dismisses it.
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setMessage("下载中....");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the shared category index on the worker thread; it is the folder and file-name
            // prefix passed to ImageUtils.downLoadUrl.
            String prefix = AppConst.prefixs.get(currentClassIndex);
            for (int i = 0; i < count; i++) {
                int size = ImageUtils.downLoadUrl(urlList.get(i).toString(), prefix, prefix + i + ".png");
                // Progress is the int from downLoadUrl over totalsize times 100; for example, 5
                // over 20 gives 25.
                int value = (int) (((float) size / totalsize) * 100);
                publishProgress(value);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
                String prefix = AppConst.prefixs.get(currentClassIndex);
                // Writes the "y" flag that init and the download button read to offer removal,
                // whatever downLoadUrl returned.
                new SharedPreferencesUtil(context).add(prefix, "y");
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                progressBar.dismiss();
            btn_download.setText("移除贴纸");
            super.onPostExecute(aVoid);
        }
    }
}
