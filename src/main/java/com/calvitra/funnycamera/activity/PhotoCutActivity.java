/*
 * Lets the user choose a base photo from the camera or gallery, lay image stickers over it inside
 * one FrameLayout, then move, scale, rotate, mirror or delete each sticker by touch, and finally
 * save the photo area as an image and share it. Button clicks start other activities, and their
 * results come back through onActivityResult or onNewIntent. The base bitmap is handed between
 * screens in the static AppConst.cropperImg, and addEditImg fits it to the screen and records the
 * rectangle it fills. Each sticker is an EditImageView paired in a Holder with an ImageState box;
 * list_V keeps these in drawing order, and selectImageIndex points at the selected one.
 * onTouchEvent rebuilds the selected sticker's matrix from savedMatrix, which is captured on each
 * ACTION_DOWN, and save() renders the frame and crops it to the recorded photo rectangle.
 */
package com.calvitra.funnycamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.calvitra.den.R;
import com.calvitra.funnycamera.adapter.classifyAdapter;
import com.calvitra.funnycamera.model.Holder;
import com.calvitra.funnycamera.model.ImageState;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.AppUtils;
import com.calvitra.funnycamera.utils.ArrayResource;
import com.calvitra.funnycamera.utils.ImageAbsolutePath;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.utils.SharedPreferencesUtil;
import com.calvitra.funnycamera.utils.TextUtil;
import com.calvitra.funnycamera.view.EditImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tafu.uo.Unxz;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

public class PhotoCutActivity extends Activity {
    private String TAG = "MainActivity";
    // 拍照
    public static final int Gotocamera = 11;
    // 去相册选择照片
    public static final int GotoPhoto = 12;
    // 选择贴子
    public static final int GotoSelectTiezi = 13;

    /**
     * Request code for the cropping screen; its result is read from AppConst.cropperImg, not from
     * the returned Intent.
     */
    public static final int GotoPhotoCut = 14;
    public static final int GotoSelectBg = 15;
    /**
     * A result under this code discards every sticker and the base photo and shows the photo
     * picker again.
     */
    public static final int GotoSaveSuccess = 16;
    /**
     * A result under this code replaces the base photo with AppConst.cropperImg and keeps the
     * stickers already placed.
     */
    private static final int GotoBEAUTIFY = 17;

    /**
     * Index into list_V of the selected sticker, or -1 when none is selected; after any selection
     * or addition it is the last index, so the selected sticker is drawn on top.
     */
    int selectImageIndex = -1;
    /**
     * File URI passed to the camera as EXTRA_OUTPUT; while it is null, the camera result is read
     * from the small "data" bitmap extra instead of a file.
     */
    private Uri cameraPhotoUri;
    /**
     * Bitmap shown by curruntimageView; the flip handle replaces it with a mirrored copy.
     */
    private Bitmap curruntTiezhiBitmap;

    /**
     * Sticker view targeted by two-finger gestures and by the flip handle; it is set when a
     * sticker is added or hit by selectImG.
     */
    private EditImageView curruntimageView;
    /**
     * 矩阵
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of the selected sticker's matrix taken on ACTION_DOWN; every move event starts
     * again from it, so per-event changes do not pile up.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * 动作标志：无
     */
    private final int NONE = 0;
    /**
     * 动作标志：拖动
     */
    private final int DRAG = 1;
    /**
     * 动作标志：缩放
     */
    private final int ZOOM = 2;
    /**
     * 初始化动作标志
     */
    private int mode = NONE;
    /**
     * 记录起始坐标
     */
    private PointF startPoinF = new PointF();
    /**
     * 记录缩放时两指中间点
     */
    private PointF midP = null;
    /**
     * 中点到右下角的距离
     */
    private float imgLengHalf = 1f;
    /**
     * Angle in degrees at the start of a rotate gesture; move events rotate by the current angle
     * minus this.
     */
    private float oldRotation = 0;
    /**
     * Panel holding the camera and gallery buttons, shown while there is no base photo.
     */
    private RelativeLayout ll_selectEditImg;
    /**
     * Bar holding the delete, add, beautify and save buttons, animated in by showBottom.
     */
    private LinearLayout ll_edit;
    private Button iv_camera;
    private Button iv_photo;
    private classifyAdapter classifyAd;
    private ListView lv_classify;

    /**
     * Container for the base photo view and every sticker view; save() renders this view to a
     * bitmap.
     */
    private FrameLayout frame;
    /**
     * Base photo view; it is created on the first addEditImg call and reused after that until the
     * restart dialog clears it.
     */
    private ImageView imageView;
    private long saveUpTime = 0;
    private PointF saveUpPoinF = new PointF();

    private PopupWindow popupWindow;
    private Button iv_delete;
    private Button iv_add;
    private Button iv_bgsmall;
    private Button iv_save;
    private Button btn_stickers;

    private Animation showBottomAnimation1;
    private Animation showBottomAnimation2;
    private Animation showBottomAnimation3;
    private Animation showBottomAnimation4;
    private Animation hideBottomAnimation1;
    private Animation hideBottomAnimation2;
    private Animation hideBottomAnimation3;
    private Animation hideBottomAnimation4;
    /**
     * Drop point for the next sticker; (-1, -1) makes addTieZi use its default placement at one
     * third of the screen.
     */
    private float addTiezi_x = -1;
    private float addTiezi_y = -1;
    /**
     * Guards showBottom and hideBottom so each animation set runs only on a real change of state.
     */
    public boolean isShowBottom = false;
    /**
     * onTouchEvent ignores every touch until a base photo has been added.
     */
    private boolean haveEditImg = false;
    private boolean onBg = false;

    /**
     * Top-left corner of the scaled base photo inside the frame; together with sourceImgW and
     * sourceImgH it gives the crop rectangle in save() and the frame's clip bounds.
     */
    private PointF sourceImgLeftTopP = new PointF();
    private Context context;

    private Timer timer;
    private int showWidth;
    private int showHeight;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it.
     */
    private long exitTime = 0;
    /**
     * One Holder per sticker, in the order the views sit in the frame, so the last entry is drawn
     * on top and is checked first by hit tests.
     */
    private ArrayList<Holder> list_V;

    String placementID = "YOUR_PLACEMENT_ID";

    /**
     * Pending pop-up ad task; onPause cancels it so it cannot fire while the screen is paused.
     */
    private Runnable runnable;

    Handler handler = new Handler();

    /**
     * Size of the base photo after it is fitted to the screen, in pixels.
     */
    private int sourceImgW = 0;
    private int sourceImgH = 0;

    @Override
    public void onResume() {
        // Reports the start of a session to MobclickAgent; onPause reports its end.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancels the delayed pop-up ad; if the activity comes back, nothing posts it again until
        // another photo arrives.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Unxz.a(this);
        setContentView(R.layout.main);

        AppConnect.getInstance(this);
        AppConnect.getInstance(this).initPopAd(this);

        // context has to be set before init(), because init passes it to ArrayResource and the
        // view-creating methods use it later.
        context = this;
        init();
        // Stores the lock state for use by other screens; see isLock for how it is derived.
        AppConst.lock = isLock();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles intents sent to this running instance: "GotoPhotoCut" takes the cropped photo
        // from AppConst.cropperImg, and "addTiezhi" adds a sticker from a URL or a drawable
        // resource id.
        String flag = intent.getStringExtra("flag");
        if (TextUtil.isValidate(flag) && flag.equals("GotoPhotoCut")) {
            if (AppConst.cropperImg != null) {
                addEditImg(AppConst.cropperImg);
                setSelectEditImgVisi(View.GONE);
            }else{
            	Log.d("CropperActivity", "cropper:img==null");
            }

        } else if (TextUtil.isValidate(flag) && flag.equals("addTiezhi")) {
            String OnlineOrLocal = intent.getStringExtra("OnlineOrLocal");
            // An online sticker loads asynchronously and appears only when the loader calls
            // onLoadingComplete; a local one is decoded at once from its resource id.
            if (TextUtil.isValidate(OnlineOrLocal) && OnlineOrLocal.equals("Online")) {
                String imgUrl = intent.getStringExtra("imgUrl");
                ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        addTiezi_x = -1;
                        addTiezi_y = -1;
                        addTieZi(loadedImage, addTiezi_x, addTiezi_y);
                    }
                });
            } else {
                int imgResourceInt = intent.getIntExtra("imgResourceInt", 0);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgResourceInt);
                // Resetting the drop point to (-1, -1) gives the sticker the default placement.
                addTiezi_x = -1;
                addTiezi_y = -1;
                addTieZi(bitmap, addTiezi_x, addTiezi_y);
            }
        }
    }

    private void init() {

        // Reads the display size into AppConst, finds the views, gives the buttons one font and a
        // shared click listener, and builds the staggered show and hide animations.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Density is cut to an int, so for example 1.5 is stored as 1.
        AppConst.density = (int) dm.density;
        AppConst.width = dm.widthPixels;
        AppConst.height = dm.heightPixels;
        frame = (FrameLayout) findViewById(R.id.frame);
        ll_selectEditImg = (RelativeLayout) findViewById(R.id.ll_selectEditImg);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        iv_camera = (Button) findViewById(R.id.iv_camera);
        iv_photo = (Button) findViewById(R.id.iv_photo);

        // For a 1080x1920 display: showHeight = 1920 - 540 - 100 = 1280, and showWidth = 1280 *
        // 500 / 281 = 2277 in integer math.
        showHeight = AppConst.height - AppConst.width / 2 - 100;
        showWidth = showHeight * 500 / 281;

        ArrayResource.gethomeImageResourceInts(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppConst.width / 2, AppConst.width / 2 + 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams photoparams = new RelativeLayout.LayoutParams(AppConst.width / 2,
                AppConst.width / 2 + 100);
        photoparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        photoparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        iv_delete = (Button) findViewById(R.id.iv_delete);
        iv_add = (Button) findViewById(R.id.iv_add);
        iv_bgsmall = (Button) findViewById(R.id.iv_bgsmall);
        iv_save = (Button) findViewById(R.id.iv_save);
        btn_stickers = (Button) findViewById(R.id.stickers);
        btn_stickers.setOnClickListener(viewListener);


        // One typeface loaded from assets is shared by all seven buttons.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
        iv_delete.setTypeface(customFont);
        iv_add.setTypeface(customFont);
        iv_bgsmall.setTypeface(customFont);
        iv_save.setTypeface(customFont);
        iv_camera.setTypeface(customFont);
        iv_photo.setTypeface(customFont);
        btn_stickers.setTypeface(customFont);

        iv_camera.setOnClickListener(viewListener);
        iv_photo.setOnClickListener(viewListener);
        iv_delete.setOnClickListener(viewListener);
        iv_add.setOnClickListener(viewListener);
        iv_bgsmall.setOnClickListener(viewListener);
        iv_save.setOnClickListener(viewListener);

        // 初始化bottom动画
        AppConst.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        AppConst.screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        showBottomAnimation1 = AnimationUtils.loadAnimation(this, R.anim.show_view);
        showBottomAnimation2 = AnimationUtils.loadAnimation(this, R.anim.show_view);
        showBottomAnimation3 = AnimationUtils.loadAnimation(this, R.anim.show_view);
        showBottomAnimation4 = AnimationUtils.loadAnimation(this, R.anim.show_view);

        // The start offsets of 0, 80, 160 and 240 ms make the four edit buttons slide in one after
        // another.
        showBottomAnimation2.setStartOffset(80);
        showBottomAnimation3.setStartOffset(160);
        showBottomAnimation4.setStartOffset(240);

        hideBottomAnimation1 = AnimationUtils.loadAnimation(this, R.anim.hide_view);
        hideBottomAnimation2 = AnimationUtils.loadAnimation(this, R.anim.hide_view);
        hideBottomAnimation3 = AnimationUtils.loadAnimation(this, R.anim.hide_view);
        hideBottomAnimation4 = AnimationUtils.loadAnimation(this, R.anim.hide_view);
        hideBottomAnimation2.setStartOffset(80);
        hideBottomAnimation3.setStartOffset(160);
        hideBottomAnimation4.setStartOffset(240);
        // Only the last hide animation has the listener, so the bar is hidden only after the
        // fourth button has finished animating.
        hideBottomAnimation4.setAnimationListener(animationListener);

        list_V = new ArrayList<Holder>();
    }

    private View.OnClickListener viewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The stickers button and the add button both use GotoSelectTiezi, so a single branch
            // of onActivityResult handles the sticker from either screen.
            switch (v.getId()) {
                case R.id.iv_camera:
                    gotocamera();
                    break;
                case R.id.iv_photo:
                    selectPic();
                    break;
                case R.id.stickers:
                    Intent stickers = new Intent(PhotoCutActivity.this, StickerOnlineActivity.class);
                    startActivityForResult(stickers, GotoSelectTiezi);
                    break;
                case R.id.iv_delete:
                    showResartDialog();
                    break;
                case R.id.iv_add:
                    Intent iv_addIntent = new Intent(PhotoCutActivity.this, LocalTiezhiActivity.class);
                    startActivityForResult(iv_addIntent, GotoSelectTiezi);
                    break;
                case R.id.iv_bgsmall:
                    Intent beautifyintent = new Intent(PhotoCutActivity.this, BeautifyPhotoActivity.class);
                    startActivityForResult(beautifyintent, GotoBEAUTIFY);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    break;
                case R.id.iv_save:
                    save();
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Dispatches on requestCode; resultCode is checked only for the gallery and camera
        // results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GotoSelectTiezi) {

            if (data != null) {
                // The sticker URL is read whatever the resultCode is; a missing extra adds
                // nothing.
                final String image_path = data.getStringExtra(AppConst.sticker_url);

                if (image_path != null) {
                    ImageLoader.getInstance().loadImage(image_path, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // addTiezi_x and addTiezi_y are only ever set to -1 in this class, so
                            // stickers from this path get the default placement.
                            addTieZi(loadedImage, addTiezi_x, addTiezi_y);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // If loading fails, a placeholder drawable is added as the sticker
                            // instead.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_placeholder);
                            addTieZi(bitmap, addTiezi_x, addTiezi_y);
                        }

                    });
                }
            }
        } else if (requestCode == GotoSaveSuccess) {
            // Clears the sticker list and the views after a save; setSelectEditImgVisi(VISIBLE)
            // also recycles AppConst.cropperImg and sets it to null.
            list_V.clear();
            selectImageIndex = -1;
            frame.removeAllViews();
            setSelectEditImgVisi(View.VISIBLE);
        } else if (requestCode == GotoPhoto && resultCode == RESULT_OK) {

            // Turns the returned content URI into a file path and decodes the full-size image from
            // that path.
            Uri uri = data.getData();
            AppConst.cropperImg = BitmapFactory
                    .decodeFile(ImageAbsolutePath.getImageAbsolutePath(this, uri));
            if (AppConst.cropperImg != null) {
                addEditImg(AppConst.cropperImg);
                setSelectEditImgVisi(View.GONE);
                // The ad is shown once per process, because the runnable sets AppConst.is_aded.
                // The delay comes from casting Math.random() * 10 to an int, which gives 0 to 9
                // whole seconds: for example 0.73 gives 7, so 7000 ms.
                if (!AppConst.is_aded) {
                    // 延时0-9秒
                    int time = (int) (Math.random() * 10) * 1000;

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            AppConnect.getInstance(context).showPopAd(context);
                            handler.removeCallbacks(runnable);
                            AppConst.is_aded = true;
                        }
                    };
                    handler.postDelayed(runnable, time);

                }
            }

            overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);

        } else if (requestCode == Gotocamera && resultCode == RESULT_OK) {
            // 没有指定输出文件时从返回数据中取回照片

            if (cameraPhotoUri == null) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        AppConst.cropperImg = (Bitmap) extras.get("data");
                        if (AppConst.cropperImg != null) {
                            addEditImg(AppConst.cropperImg);
                            setSelectEditImgVisi(View.GONE);
                        }
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    }
                }
            } else {
                // Decodes the full photo from the file the camera wrote; any exception is
                // swallowed, and the screen is left unchanged.
                try {
                    AppConst.cropperImg = BitmapFactory.decodeFile(cameraPhotoUri.getPath());
                    if (AppConst.cropperImg != null) {
                        addEditImg(AppConst.cropperImg);
                        setSelectEditImgVisi(View.GONE);
                    }

                } catch (Exception e) {
                }
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }

            // The camera path schedules the same one-time delayed pop-up ad as the gallery path.
            if (!AppConst.is_aded) {
                // 延时0-9秒
                int time = (int) (Math.random() * 10) * 1000;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        AppConnect.getInstance(context).showPopAd(context);
                        handler.removeCallbacks(runnable);
                        AppConst.is_aded = true;
                    }
                };
                handler.postDelayed(runnable, time);

            }

        } else if (requestCode == GotoPhotoCut) {

            // The cropping screen leaves its output in AppConst.cropperImg, so nothing is read
            // from data here.
            if (AppConst.cropperImg != null) {
                addEditImg(AppConst.cropperImg);
                setSelectEditImgVisi(View.GONE);
            }else{
            	Log.d("CropperActivity", "cropper:img==null");
            }
        } else if (requestCode == GotoBEAUTIFY) {

            // The beautified image replaces the base photo; the picker panel's visibility is not
            // changed here.
            if (AppConst.cropperImg != null) {
                addEditImg(AppConst.cropperImg);
            }else{
            	Log.d("CropperActivity", "cropper:img==null");
            }
        }
    }

    private void addEditImg(Bitmap b) {
        // Fits the bitmap to the screen while keeping its aspect ratio, centres it along the other
        // axis, and records its size and offset. Example on 1080x1920 (ratio 1.78): a 3000x2000
        // bitmap (ratio 0.67) is scaled to 1080x720 and placed at y = (1920 - 720) / 2 = 600. A
        // 1000x3000 bitmap (ratio 3.0) is scaled to 640x1920 and placed at x = (1080 - 640) / 2 =
        // 220.
        if (b != null) {
            Log.e(TAG, "b!=null");
            haveEditImg = true;
            int bWidth = b.getWidth();
            int bHeight = b.getHeight();
            int newW = AppConst.screenWidth;
            int newH = AppConst.screenHeight;

            float leftTopX = 0;
            float leftTopY = 0;
            // A bitmap exactly the size of the screen is used as it is, with its offset at (0, 0).
            if (newW != bWidth || newH != bHeight) {
                float aBili = ((float) newH) / newW;
                float bBili = ((float) bHeight) / bWidth;
                // When the screen is proportionally taller than the bitmap, width is the limiting
                // side, so width is fitted; otherwise height is fitted.
                if (aBili > bBili) {
                    // bW最长
                    newH = (int) ((newW / (float) bWidth) * bHeight);
                    b = dealWithBitmap(b, newW, newH);
                } else {
                    // bH最长
                    newW = (int) ((newH / (float) bHeight) * bWidth);
                    b = dealWithBitmap(b, newW, newH);
                }
                Log.d("sourceImgLeftTopP", "bbb:newW=" + newW + " newH=" + newH);

                // The fitted axis decides which offset is centred; a negative result from rounding
                // is clamped to 0.
                if (newW == AppConst.screenWidth) {
                    leftTopX = 0;
                    leftTopY = (AppConst.screenHeight - newH) / 2f;
                    leftTopY = leftTopY < 0 ? 0 : leftTopY;
                } else {
                    leftTopX = (AppConst.screenWidth - newW) / 2f;
                    leftTopY = 0;
                    leftTopX = leftTopX < 0 ? 0 : leftTopX;
                }
            }
            sourceImgW = b.getWidth();
            sourceImgH = b.getHeight();
            sourceImgLeftTopP.set(leftTopX, leftTopY);

            Log.d("sourceImgLeftTopP", "bbb:sourceImgLeftTopP:x=" + leftTopX + " y=" + leftTopY);
            Log.d("sourceImgLeftTopP", "bbb:sourceImgW=" + sourceImgW + " sourceImgH=" + sourceImgH);

            // The view is created and added to the frame only once; later photos just swap its
            // bitmap.
            if (imageView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(AppConst.screenWidth, AppConst.screenHeight));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageBitmap(b);
                frame.addView(imageView);
            } else {
                imageView.setImageBitmap(b);
            }

            // setClipBounds needs API 18; with it, the frame draws only inside the photo
            // rectangle, and stickers are cut off at the photo edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                frame.setClipBounds(new Rect((int) leftTopX, (int) leftTopY, (int) leftTopX + sourceImgW, (int) leftTopY
                        + sourceImgH));
            }

        } else {
            Log.e(TAG, "b==null");
        }
    }

    private void addTieZi(Bitmap b, float x, float y) {

        // Adds a sticker as a full-screen EditImageView that draws through a matrix, scaled so its
        // width is one third of the screen. Example on 1080x1920 with a 200x100 bitmap: scale 1.8
        // gives 360x180, and the default top-left (360, 640) gives the box 360..720 by 640..820.
        // The new sticker becomes the selected one.
        if (b != null) {

            // Looks from the top for the selected sticker and stops after clearing the first one
            // found.
            for (int i = list_V.size() - 1; i >= 0; i--) {
                Holder holder = list_V.get(i);
                if (holder.getImgV().isSelect()) {
                    holder.getImgV().setSelect(false);
                    break;
                }
            }

            curruntimageView = new EditImageView(PhotoCutActivity.this, b);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppConst.screenWidth,
                    AppConst.screenHeight);
            curruntimageView.setLayoutParams(lp);
            curruntimageView.setScaleType(ImageView.ScaleType.MATRIX);
            curruntimageView.setImageBitmap(b);
            curruntimageView.setSelect(true);
            curruntimageView.invalidate();
            frame.addView(curruntimageView);
            curruntTiezhiBitmap = b;

            int bW = b.getWidth();
            int bH = b.getHeight();

            // Starts from a copy of the view's current matrix, adds the scale about the origin,
            // then the translation, so the translation is in screen pixels.
            final Matrix imageMatrix = new Matrix(curruntimageView.getImageMatrix());

            int newW = AppConst.screenWidth / 3;
            int newH = (int) ((newW / (float) bW) * bH);

            float scale = newW / (float) bW;

            imageMatrix.postScale(scale, scale, 0, 0);
            float left, top;
            // (-1, -1) means no drop point was given; any other point becomes the centre of the
            // scaled sticker.
            if (x == -1 && y == -1) {
                left = AppConst.screenWidth / 3;
                top = AppConst.screenHeight / 3;
            } else {
                left = x - newW / 2;
                top = y - newH / 2;
            }
            // These corner points are what onTouchEvent uses to place the delete, flip and resize
            // handles.
            curruntimageView.leftTop.set(left, top);
            curruntimageView.rightTop.set(newW + left, top);
            curruntimageView.leftBottom.set(left, newH + top);
            curruntimageView.rightBottom.set(newW + left, newH + top);

            imageMatrix.postTranslate(left, top);

            // The ImageState box is the rectangle used for hit testing in selectImG.
            ImageState state = new ImageState();
            state.setLeft(left);
            state.setTop(top);
            state.setRight(newW + left);
            state.setBottom(newH + top);

            curruntimageView.setImageMatrix(imageMatrix);

            Holder holder = new Holder();
            holder.setImgV(curruntimageView);
            holder.setState(state);

            list_V.add(holder);
            selectImageIndex = list_V.size() - 1;

        }
    }

    private void save() {
        // Clears the selection mark first, so the saved render shows every sticker unselected.
        if (selectImageIndex != -1) {
            Log.d("save", "selectImageIndex=" + selectImageIndex);
            list_V.get(selectImageIndex).getImgV().setSelect(false);
        }

        frame.invalidate();
        // Renders the whole frame and then crops it to the photo rectangle that addEditImg
        // recorded. That rectangle must lie inside the rendered bitmap, otherwise
        // Bitmap.createBitmap throws.
        Bitmap b = ImageUtils.convertViewToBitmap(frame);
        if (b != null) {
        	//剪裁图片
            Bitmap newB = Bitmap.createBitmap(b, (int) (sourceImgLeftTopP.x), (int) (sourceImgLeftTopP.y),
                    sourceImgW, sourceImgH);
            String path = ImageUtils.bitmapToFile(newB).toString();

            // Registers the written file in the gallery under a title made from java.sql.Date,
            // which is the current day in yyyy-mm-dd form.
            AppUtils.saveImgToGallery(context, new Date(System.currentTimeMillis()).toString(), path);
            Uri uri = Uri.fromFile(new File(path));

            Toast toast = Toast.makeText(getApplicationContext(),
                    "\u5df2\u4fdd\u5b58\u5230Funny \u624b\u7ed8", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();

            // Opens the system share flow with a file URI to the saved image.
            Intent sendIntent = new Intent();
            // 发送图片给好友。
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
            startActivity(sendIntent);
        } else {
            Log.e("main", "bitmap为空");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works in raw screen coordinates, with Y shifted up by 80 pixels; the same shifted values
        // are compared with the sticker corners and boxes. The method returns false in every case.
        if (haveEditImg) {
            float event_x = event.getRawX();
            float event_y = event.getRawY() - 80;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing baseValue makes the next two-finger move record a new starting
                    // distance.
                    baseValue = 0;
                    startPoinF.set(event_x, event_y);
                    selectImG(event_x, event_y);
                    if (selectImageIndex != -1) {
                        mode = DRAG;
                        // matrix and savedMatrix both start from the selected sticker's current
                        // matrix; moves are rebuilt from savedMatrix.
                        matrix.set(list_V.get(selectImageIndex).getImgV().getImageMatrix());
                        savedMatrix.set(matrix);

                        EditImageView edImg = list_V.get(selectImageIndex).getImgV();
                        PointF leftTop = edImg.leftTop;
                        PointF rightBottom = edImg.rightBottom;
                        PointF leftBottom = edImg.leftBottom;
                        // Each handle is a 120x120 square centred on a corner: for a corner at
                        // (720, 820) the square covers 660..780 by 760..880. The corners are the
                        // transformed ones stored after each move, so the handles follow rotation.
                        Rect moveRect = new Rect((int) rightBottom.x - 60, (int) rightBottom.y - 60,
                                (int) rightBottom.x + 60, (int) rightBottom.y + 60);
                        Rect deleteRect = new Rect((int) leftTop.x - 60, (int) leftTop.y - 60, (int) leftTop.x + 60,
                                (int) leftTop.y + 60);
                        Rect flipRect = new Rect((int) leftBottom.x - 60, (int) leftBottom.y - 60,
                                (int) leftBottom.x + 60, (int) leftBottom.y + 60);
                        // The resize handle is checked first, so where handles overlap on a small
                        // sticker, resizing wins over delete and flip.
                        if (moveRect.contains((int) event_x, (int) event_y)) {
                            // The centre is the midpoint of the leftTop-rightBottom diagonal,
                            // imgLengHalf is half of that diagonal, and oldRotation is the angle
                            // between the touch point and the centre.
                            midP = midPoint(edImg.leftTop, edImg.rightBottom);
                            imgLengHalf = spacing(midP, edImg.rightBottom);
                            oldRotation = rotation(midP, startPoinF);
                            mode = ZOOM;
                        } else if (deleteRect.contains((int) event_x, (int) event_y)) {

                            // After deleting, selectImageIndex is -1, so later move events in this
                            // gesture change nothing.
                            deleteTieZi();
                        } else if (flipRect.contains((int) event_x, (int) event_y)) {

                            // Mirrors the bitmap's pixels with scale(-1, 1) instead of changing
                            // the matrix, so position, size and rotation stay the same.
                            Matrix m = new Matrix();
                            m.postScale(-1, 1);
                            curruntTiezhiBitmap = Bitmap.createBitmap(curruntTiezhiBitmap, 0, 0,
                                    curruntTiezhiBitmap.getWidth(), curruntTiezhiBitmap.getHeight(), m, true);
                            curruntimageView.setImageBitmap(curruntTiezhiBitmap);
                            curruntimageView.invalidate();
                            frame.invalidate();

                        }
                    }
                    break;

                // A second finger measures the current sticker's centre and the angle between the
                // two fingers; savedMatrix still holds the state from ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (curruntimageView != null) {
                        midP = midPoint(curruntimageView.leftTop, curruntimageView.rightBottom);
                        imgLengHalf = spacing(midP, curruntimageView.rightBottom);
                        oldRotation = rotationforTwo(event);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Two fingers scale by the ratio of the current finger distance to baseValue
                    // and rotate by the change in angle. Example: base distance 200 and now 260
                    // gives a scale of 1.3. Nothing is applied until the distance has changed by
                    // at least 10 pixels. Setting mode to NONE means that lifting one finger
                    // leaves single-finger moves inactive until the next ACTION_DOWN.
                    if (event.getPointerCount() == 2) {
                        if (curruntimageView != null) {

                            mode = NONE;

                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);

                            final float value = (float) Math.sqrt(x * x + y * y);
                            float newRotation = rotationforTwo(event) - oldRotation;

                            if (baseValue == 0) {
                                baseValue = value;

                            } else {
                                // 两指间距变化不小于10才缩放
                                if (value - baseValue >= 10 || value - baseValue <= -10) {
                                    // 缩放
                                    float scale = value / baseValue;
                                    matrix.set(savedMatrix);
                                    matrix.postScale(scale, scale, midP.x, midP.y);
                                    matrix.postRotate(newRotation, midP.x, midP.y);
                                }
                            }
                        }
                    } else if (event.getPointerCount() == 1) {
                        if (selectImageIndex != -1) {
                            // Dragging moves the sticker by the finger's offset from the down
                            // point, but only while the finger stays more than 50 px from the left
                            // and right edges and between 100 px and screenHeight - 100
                            // vertically. Outside that area the matrix keeps its last value, so
                            // the sticker stops where it last was.
                            if (mode == DRAG) {
                                // one finger move贴手效果
                                if (event_x < AppConst.screenWidth - 50 && event_x > 50 && event_y > 100
                                        && event_y < AppConst.screenHeight - 100) {
                                    matrix.set(savedMatrix);
                                    float translateX = event_x - startPoinF.x;
                                    float translateY = event_y - startPoinF.y;
                                    matrix.postTranslate(translateX, translateY);
                                }
                            } else if (mode == ZOOM) {
                                PointF movePoin = new PointF(event_x, event_y);
                                float moveLeng = spacing(startPoinF, movePoin);
                                float newRotation = rotation(midP, movePoin) - oldRotation;
                                if (moveLeng > 10f) {
                                    float moveToMidLeng = spacing(midP, movePoin);
                                    float scale = moveToMidLeng / imgLengHalf;
                                    matrix.set(savedMatrix);

                                    matrix.postScale(scale, scale, midP.x, midP.y);
                                    matrix.postRotate(newRotation, midP.x, midP.y);
                                }
                            }
                        } else {
                            float moveY = startPoinF.y - event_y;
                            if (moveY > 120) {
                                if (!isShowBottom) {
                                }
                            } else if (moveY < -120) {
                                if (isShowBottom) {
                                }
                            }
                        }
                    }
                    if (selectImageIndex != -1) {
                        EditImageView imgView = list_V.get(selectImageIndex).getImgV();
                        /**
                         * 记录图片四个角的坐标
                         */
                        float[] f = new float[9];
                        // Matrix.getValues fills scaleX, skewX, transX, skewY, scaleY and transY
                        // at indexes 0 to 5, so a drawable point (u, v) maps to (f0*u + f1*v + f2,
                        // f3*u + f4*v + f5). The four corners below are (0,0), (w,0), (0,h) and
                        // (w,h).
                        matrix.getValues(f);

                        Drawable d = imgView.getDrawable();
                        Rect rect = d.getBounds();
                        int bWidth = rect.width();
                        int bHeight = rect.height();

                        float x1 = f[2];
                        float y1 = f[5];

                        float x2 = f[0] * bWidth + f[2];
                        float y2 = f[3] * bWidth + f[5];

                        float x3 = f[1] * bHeight + f[2];
                        float y3 = f[4] * bHeight + f[5];

                        float x4 = f[0] * bWidth + f[1] * bHeight + f[2];
                        float y4 = f[3] * bWidth + f[4] * bHeight + f[5];

                        // The box is the bounding box of the corners, padded by 30 px on each
                        // side. Example: scale 1.8, no rotation, translation (360, 640) and a
                        // 200x100 drawable give corners from (360, 640) to (720, 820) and the box
                        // 330..750 by 610..850.
                        float minX = Math.min(x4, Math.min(x3, Math.min(x1, x2))) - 30;
                        float maxX = Math.max(x4, Math.max(x3, Math.max(x1, x2))) + 30;
                        float minY = Math.min(y4, Math.min(y3, Math.min(y1, y2))) - 30;
                        float maxY = Math.max(y4, Math.max(y3, Math.max(y1, y2))) + 30;

                        // Apply the new matrix, and store its corners and box, only while the box
                        // stays within one drawable width or height beyond the screen edges.
                        // Otherwise the view keeps its previous matrix, corners and box.
                        if (minX >= -bWidth && maxX <= AppConst.screenWidth + bWidth && minY >= -bHeight
                                && maxY <= AppConst.screenHeight + bHeight) {
                            imgView.leftTop.set(x1, y1);
                            imgView.rightTop.set(x2, y2);
                            imgView.leftBottom.set(x3, y3);
                            imgView.rightBottom.set(x4, y4);

                            list_V.get(selectImageIndex).getState().setLeft(minX);
                            list_V.get(selectImageIndex).getState().setTop(minY);
                            list_V.get(selectImageIndex).getState().setRight(maxX);
                            list_V.get(selectImageIndex).getState().setBottom(maxY);
                            list_V.get(selectImageIndex).getImgV().setImageMatrix(matrix);
                        }
                    }
                    break;
            }
        }
        return false;
    }


    /**
     * 计算两指连线的角度
     */
    private float rotationforTwo(MotionEvent event) {
        // Angle of the vector from the second pointer to the first, in degrees between -180 and
        // 180, as given by atan2.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 计算两点的距离
     *
     * @param p1 点p1
     * @param p2 点p2
     * @return 两点的距离
     */
    private float spacing(PointF p1, PointF p2) {
        // Straight-line distance between the two points.
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两点的中点
     *
     * @param p1 点p1
     * @param p2 点p2
     * @return 中点
     */
    private PointF midPoint(PointF p1, PointF p2) {
        // Midpoint of the two points, returned as a new PointF.
        PointF point = new PointF();
        float x = p1.x + p2.x;
        float y = p1.y + p2.y;
        point.set(x / 2.0f, y / 2.0f);
        return point;
    }

    /**
     * 计算旋转角度
     *
     * @param p1 点p1
     * @param p2 点p2
     * @return 旋转角度
     */
    private float rotation(PointF p1, PointF p2) {
        // Angle of the vector from p2 to p1. Callers pass the centre as p1 and the finger as p2,
        // and only differences of these angles are used, which gives the finger's turn around the
        // centre. Example: centre (0,0), finger moving from (100,0) to (0,100) gives -90 - 180 =
        // -270 degrees, which is the same rotation as +90.
        double delta_x = (p1.x - p2.x);
        double delta_y = (p1.y - p2.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Finger distance at the first two-finger move of a gesture; 0 means it has not been recorded
     * yet.
     */
    private float baseValue;

    /**
     * Hit test: clears the current selection, then checks the boxes from the top of the list down
     * and selects the first one that contains the point. A miss sets selectImageIndex to -1; with
     * an empty list the index is left unchanged.
     */
    public void selectImG(float x, float y) {
        for (int i = list_V.size() - 1; i >= 0; i--) {
            Holder holder = list_V.get(i);
            if (holder.getImgV().isSelect()) {
                holder.getImgV().setSelect(false);
                break;
            }
        }

        for (int i = list_V.size() - 1; i >= 0; i--) {
            Holder holder = list_V.get(i);
            Rect rect = new Rect((int) holder.getState().getLeft(), (int) holder.getState().getTop(),
                    (int) holder.getState().getRight(), (int) holder.getState().getBottom());
            if (rect.contains((int) x, (int) y)) {
                holder.getImgV().setSelect(true);
                selectImageIndex = i;
                // The hit sticker is removed and added again at the end of both the frame and
                // list_V, so it draws on top and the list stays in drawing order.
                if (selectImageIndex != list_V.size() - 1) {
                    Holder tsHolder = list_V.get(selectImageIndex);
                    frame.removeView(tsHolder.getImgV());
                    list_V.remove(selectImageIndex);
                    frame.addView(tsHolder.getImgV());
                    list_V.add(tsHolder);
                    selectImageIndex = list_V.size() - 1;
                }
                // The remaining steps target the hit sticker; it is the same object that was moved
                // to the top.
                curruntimageView = holder.getImgV();
                curruntTiezhiBitmap = curruntimageView.getBitmapSelf();

                frame.invalidate();
                return;
            } else {
                selectImageIndex = -1;
            }
        }
    }

    private void deleteTieZi() {
        // Removes the selected sticker's view and holder together, keeping the frame and list_V in
        // line.
        if (selectImageIndex != -1) {
            frame.removeView(list_V.get(selectImageIndex).getImgV());
            list_V.remove(selectImageIndex);
            selectImageIndex = -1;
        }
    }

    public Bitmap dealWithBitmap(Bitmap b, int newW, int newH) {
        // Scales to exactly newW x newH with filtering; the aspect ratio is kept only if the
        // caller's sizes keep it. Example: 3000x2000 scaled to 1080x720 uses 0.36 on both axes.
        int width = b.getWidth();
        int height = b.getHeight();
        float scaleWidth = ((float) newW) / width;
        float scaleHeight = ((float) newH) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

    }

    private int getRandomBg(Context context) {
        // Picks uniformly from index 3 up to the end: with 10 entries, nextInt(7) gives 0..6, so
        // the index is 3..9. The array needs more than 3 entries, or nextInt throws.
        int[] tsbgs = ArrayResource.getBgResourceInts(context);
        Random rd = new Random();
        int index = rd.nextInt(tsbgs.length - 3);
        return tsbgs[index + 3];
    }

    /**
     * 选择图片
     */
    private void selectPic() {
        // Opens the system chooser for any openable image; the result comes back under GotoPhoto.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), GotoPhoto);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * 相机
     */
    private void gotocamera() {
        // Makes sure the output folder exists, then names the file with the current millisecond
        // time. The URI is kept in cameraPhotoUri so onActivityResult can decode the full-size
        // photo from it.
        String path = AppConst.sdPath + "/Funny 手绘";
        File path1 = new File(path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        String IMAGE_FILE_LOCATION = "file://" +

                AppConst.sdPath + "/Funny 手绘/" + System.currentTimeMillis() + ".jpg";

        cameraPhotoUri = Uri.parse(IMAGE_FILE_LOCATION);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        startActivityForResult(cameraIntent, Gotocamera);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);

    }

    /**
     * 清空重来对话框
     */
    private void showResartDialog() {
        // Confirming clears every sticker, the selection, the sticker-memory flag and the class
        // index, empties the frame, and shows the picker panel again.
        final Dialog dialog = new Dialog(context, R.style.HorizonDialog);
        dialog.setContentView(R.layout.dialog_delete);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_no);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                list_V.clear();
                selectImageIndex = -1;
                AppConst.STICKER_MEMORY = false;
                // removeAllViews detaches the base view, so the field is cleared; the next
                // addEditImg then creates a new view and adds it to the frame.
                imageView = null;

                frame.removeAllViews();
                // setSelectEditImgVisi(VISIBLE) recycles AppConst.cropperImg, so
                // AppConst.cropperImg must not be null at this point.
                setSelectEditImgVisi(View.VISIBLE);
                AppConst.currentClassIndex = -1;

                dialog.cancel();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * 隐藏删除、添加等编辑按钮
     */

    private void hideBottom() {

        // Starts the staggered hide animations; the listener on the last one hides the bar when it
        // ends.
        if (isShowBottom) {

            iv_delete.startAnimation(hideBottomAnimation1);
            iv_add.startAnimation(hideBottomAnimation2);
            iv_bgsmall.startAnimation(hideBottomAnimation3);
            iv_save.startAnimation(hideBottomAnimation4);
            isShowBottom = false;
        }
    }

    /**
     * 隐藏动画结束后收起编辑栏
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the fourth hide animation ends: the bar is hidden and the frame is raised
            // above it.
            ll_edit.setVisibility(View.GONE);
            frame.bringToFront();
        }
    };

    /**
     * 显示删除、添加等编辑按钮
     */
    private void showBottom() {
        if (!isShowBottom) {
            isShowBottom = true;
            // The bar is raised and made visible before its buttons animate in, so the animations
            // can be seen.
            ll_edit.bringToFront();
            ll_edit.setVisibility(View.VISIBLE);
            iv_delete.startAnimation(showBottomAnimation1);
            iv_add.startAnimation(showBottomAnimation2);
            iv_bgsmall.startAnimation(showBottomAnimation3);
            iv_save.startAnimation(showBottomAnimation4);
        }

    }

    private void setSelectEditImgVisi(int visible) {
        // VISIBLE shows the picker, hides the edit bar, and recycles and nulls
        // AppConst.cropperImg, so AppConst.cropperImg must not be null. Any other value hides the
        // picker and animates the edit bar in.
        if (visible == View.VISIBLE) {
            ll_selectEditImg.setVisibility(View.VISIBLE);
            isShowBottom = false;

            ll_edit.setVisibility(View.GONE);
            frame.bringToFront();
            ll_selectEditImg.bringToFront();
            if (!AppConst.cropperImg.isRecycled()) {
                // 回收cropperImg
                AppConst.cropperImg.recycle();
            }

            AppConst.cropperImg = null;
        } else {
            ll_selectEditImg.setVisibility(View.GONE);
            showBottom();
        }

    }

    private boolean isLock() {
        // Locked unless the stored "unLock" value is the string "true".
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        boolean b = sharedPreferencesUtil.get("unLock").equals("true") ? false : true;
        return b;
    }

    private void copyBigDataToSD(final Context context) {
        // On a new thread, makes sure the folder exists and copies the weixin_share.jpg asset to
        // AppConst.shareImgPath in 1 KB chunks. The loop stops when a read returns no bytes, and
        // an IOException is only printed.
        Runnable runnable = new Runnable() {
            public void run() {
                // 新建文件夹，如果存在就不会新建
                String path = AppConst.sdPath + "/Funny 手绘";
                File path1 = new File(path);
                if (!path1.exists()) {
                    path1.mkdirs();
                }
                try {
                    OutputStream myOutput = new FileOutputStream(AppConst.shareImgPath);
                    InputStream myInput = context.getAssets().open("weixin_share.jpg");
                    byte[] buffer = new byte[1024];
                    int length = myInput.read(buffer);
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
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back needs two presses within 2000 ms to exit. Example: presses at 0 ms and 1500 ms
        // close AppConnect and finish; presses at 0 ms and 2500 ms just show the toast again. Each
        // back press is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.back_two, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppConnect.getInstance(this).close();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
