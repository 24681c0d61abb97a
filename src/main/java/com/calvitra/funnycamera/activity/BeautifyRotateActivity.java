/*
 * Lets the user turn a picture a quarter turn or mirror it, previewing each step in a
 * GPUImageView, with the picture shared through the static AppConst.cropperImg. initializeData
 * closes the screen at once if no picture is set. Otherwise it keeps a mutable snapshot in
 * tempBitmap, fills the three-button menu and wires its taps. Each tap transforms
 * AppConst.cropperImg, passes it through resizeBitmap, which resizes the view and stores the
 * fitted copy back into AppConst.cropperImg, and re-renders. Confirm writes the rendered bitmap
 * into AppConst.cropperImg and returns RESULT_OK, while the title back button and the back key put
 * the snapshot back instead.
 */
package com.calvitra.funnycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.adapter.HorizontalAdjustViewAdapter;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.view.HorizontalListView;
import com.melvalia.library.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片翻转
 */
public class BeautifyRotateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Icons of the menu buttons; entry i here and entry i of adjustNames make up menu item i, and
     * the click handler acts on that same position.
     */
    private List<Bitmap> adjustBitmapList; // 调整按钮图标列表
    private List<String> adjustNames; // 调整按钮名称
    /**
     * Snapshot of the picture on entry, written back to AppConst.cropperImg whenever the user
     * leaves without confirming.
     */
    private Bitmap tempBitmap;
    /**
     * Current preview size in pixels; resizeBitmap overwrites it at each stage of fitting, so it
     * ends as the size given to the view.
     */
    private int appWidth;
    private int appHeight;
    private GPUImageView beautify_gpuimage;
    private HorizontalListView horizontal_filter_view; // 主菜单
    private RelativeLayout titlebar;
    private Typeface customFont;

    /**
     * initializeView must run before initializeData, because initializeData fills the lists it
     * creates and uses the GPUImageView it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautifu_rotate);
        context = this;
        getTitleBar();
        customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                MyApplication.getInstance().getTitleBarHeight());
        titlebar.setLayoutParams(params);
        titleText.setText(R.string.rotate_text);
        titleAction.setText(R.string.confirm);
        titleText.setTypeface(customFont);
        titleAction.setTypeface(customFont);
        titleAction.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        initializeView();
        initializeData();
    }

    /**
     * 初始化视图
     */
    protected void initializeView() {
        adjustBitmapList = new ArrayList<Bitmap>();
        adjustNames = new ArrayList<String>();
        beautify_gpuimage = (GPUImageView) findViewById(R.id.beautify_gpuimage);
    }

    /**
     * 初始化数据
     */
    protected void initializeData() {
        if (AppConst.cropperImg == null) {
            // No picture to work on, as when the app is restarted on this screen.
            finish();
            return;
        }
        // The preview gets a resized copy, and the view below takes its size, but the untouched
        // AppConst.cropperImg is what the snapshot is taken from.
        Bitmap fitted = ImageUtils.resizeBitmap(AppConst.cropperImg, this);
        beautify_gpuimage.setImage(fitted);
        // copy() yields a separate mutable ARGB_8888 bitmap, so tempBitmap keeps the entry picture
        // while the menu taps reassign AppConst.cropperImg.
        tempBitmap = Bitmap.createBitmap(AppConst.cropperImg).copy(
                Bitmap.Config.ARGB_8888, true);
        // The view is sized to the fitted picture, as resizeBitmap does after each tap.
        appWidth = fitted.getWidth();
        appHeight = fitted.getHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                appWidth, appHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        beautify_gpuimage.setLayoutParams(layoutParams);
        // The order of icons and names here fixes the positions handled in onItemClick: 0 rotates,
        // 1 mirrors left to right, 2 mirrors top to bottom.
        Bitmap bt1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_turn_90_n);
        Bitmap bt2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_turn_leftright_n);
        Bitmap bt3 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_turn_updown_n);
        adjustBitmapList.add(bt1);
        adjustBitmapList.add(bt2);
        adjustBitmapList.add(bt3);
        adjustNames.add(getResources().getString(R.string.rotate_text));
        adjustNames.add(getResources().getString(R.string.left_right));
        adjustNames.add(getResources().getString(R.string.up_down));
        horizontal_filter_view = (HorizontalListView) findViewById(R.id.horizontal_filter_view);
        HorizontalAdjustViewAdapter adapter = new HorizontalAdjustViewAdapter(
                this, adjustBitmapList, adjustNames);
        horizontal_filter_view.setAdapter(adapter);
        horizontal_filter_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Matrix m = new Matrix();
                    // A positive angle turns clockwise on the screen's downward y axis, so a
                    // 400x300 picture becomes 300x400, and createBitmap moves the result back to
                    // start at the origin.
                    m.postRotate(90);
                    AppConst.cropperImg = Bitmap.createBitmap(AppConst.cropperImg,
                            0, 0, AppConst.cropperImg.getWidth(), AppConst.cropperImg.getHeight(), m,
                            true);
                } else if (position == 1) {
                    Matrix m = new Matrix();
                    // Scaling x by -1 mirrors left to right; createBitmap moves the flipped pixels
                    // back into positive coordinates, and the size stays the same.
                    m.postScale(-1, 1);
                    AppConst.cropperImg = Bitmap.createBitmap(AppConst.cropperImg,
                            0, 0, AppConst.cropperImg.getWidth(), AppConst.cropperImg.getHeight(), m,
                            true);
                } else if (position == 2) {
                    Matrix m = new Matrix();
                    // Scaling y by -1 mirrors top to bottom, with the size unchanged.
                    m.postScale(1, -1);
                    AppConst.cropperImg = Bitmap.createBitmap(AppConst.cropperImg,
                            0, 0, AppConst.cropperImg.getWidth(), AppConst.cropperImg.getHeight(), m,
                            true);
                }
                // The old image is dropped from the GPUImage before the fitted one is set, and
                // requestRender then draws the new one.
                beautify_gpuimage.getGPUImage().deleteImage();
                beautify_gpuimage.setImage(resizeBitmap(AppConst.cropperImg));
                beautify_gpuimage.requestRender();
            }
        });
    }

    /**
     * 重计算图片大小，适到当前手机界面
     *
     * @param bitmap
     * @return
     */
    public Bitmap resizeBitmap(Bitmap bitmap) {
        // The fit takes two passes: first scale to screen width at the same ratio, then, if the
        // result is taller than cha, scale down to that height. On a 1080-wide screen a 1500x3000
        // picture becomes 1080x2160; with cha at 1575 it becomes 787x1575 (1080*1575/2160, rounded
        // down by int division). The view's layout is set to the result and AppConst.cropperImg is
        // replaced by it, so later taps transform this fitted copy.
        appWidth = bitmap.getWidth();
        appHeight = bitmap.getHeight();
        // Multiplying before dividing keeps int precision in the new height.
        bitmap = Bitmap.createScaledBitmap(bitmap, MyApplication
                .getInstance().getScreenWidth(), MyApplication.getInstance()
                .getScreenWidth() * appHeight / appWidth, true);

        appWidth = bitmap.getWidth();
        appHeight = bitmap.getHeight();
        // cha is the screen height minus the title bar height and a further 65dp.
        int cha = MyApplication.getInstance().getScreenHeight()
                - MyApplication.getInstance().getTitleBarHeight()
                - SystemUtils.dp2px(this, 65);
        if (bitmap.getHeight() > cha) {
            bitmap = Bitmap.createScaledBitmap(bitmap, appWidth * cha
                    / appHeight, cha, true);
        }
        appWidth = bitmap.getWidth();
        appHeight = bitmap.getHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                appWidth, appHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        beautify_gpuimage.setLayoutParams(layoutParams);
        AppConst.cropperImg = bitmap;
        return AppConst.cropperImg;
    }

    /**
     * The title back button restores the snapshot, and the confirm action hands over what the view
     * currently shows; both close with the same transition.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.title_back:
                AppConst.cropperImg = tempBitmap;
                finish();
                overridePendingTransition(R.anim.beautify_photo_hide, R.anim.beautify_photo_show);
                break;
            case R.id.title_action:
                // The picture is read from the GPUImage and so keeps the fitted preview size; the
                // intent only carries RESULT_OK, because the bitmap travels through AppConst.
                AppConst.cropperImg = beautify_gpuimage.getGPUImage().getBitmapWithFilterApplied();
                intent = new Intent(this, BeautifyPhotoActivity.class);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.beautify_photo_hide, R.anim.beautify_photo_show);
                break;
        }
    }

    /**
     * Behaves like the title back button: restores the snapshot, then closes with the same
     * animation.
     */
    @Override
    public void onBackPressed() {
        AppConst.cropperImg = tempBitmap;
        finish();
        overridePendingTransition(R.anim.beautify_photo_hide, R.anim.beautify_photo_show);
    }
}
