/*
 * Lets the user crop the shared picture in AppConst.cropperImg with a CropImageView, choosing a
 * free box or a fixed ratio from a horizontal list of five options. initializeData keeps an
 * unresized copy of the picture, then replaces the shared picture with a resized one for display.
 * Back and cancel put the copy back, while confirm stores the cropped result there and returns
 * RESULT_OK. The cut_image button flips the last three ratios between landscape and portrait, and
 * isleftRight tells onItemClick which way to read them.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.adapter.HorizontalCropperBeautifyAdapter;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.view.HorizontalListView;
import com.melvalia.library.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BeautifuCropperActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private RelativeLayout titlebar;
    private HorizontalListView beautify_cropper_listView;
    private List<Bitmap> croperBitmaps;
    private List<String> cropperNames;
    private HorizontalCropperBeautifyAdapter adapter;
    private CropImageView cImageView;
    private Bitmap tempBitmap;
    private Typeface customFont;
    private ImageView cut_image;
    private int defultX = 1; // 保存选中的自定义裁剪比例
    private int defultY = 1;
    private boolean isleftRight = true; // 当前裁剪比例是否为横向
    /**
     * The three flippable ratio icons are kept as fields so the toggle can rotate the same bitmaps
     * again.
     */
    private Bitmap bitmap34;
    private Bitmap bitmap23;
    private Bitmap bitmap916;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautifu_cropper);
        context = BeautifuCropperActivity.this;
        getTitleBar();
        customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");

        titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        // The title bar's height comes from MyApplication's value rather than the layout, and the
        // bar spans the full width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                MyApplication.getInstance().getTitleBarHeight());
        titlebar.setLayoutParams(params);
        titleText.setText(R.string.cropper_text);
        titleAction.setText(R.string.confirm);
        titleText.setTypeface(customFont);
        titleAction.setTypeface(customFont);
        titleAction.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        initializeView();
        initializeData();
    }

    protected void initializeView() {
        beautify_cropper_listView = (HorizontalListView) findViewById(R.id.beautify_cropper_listView);
        cut_image = (ImageView) findViewById(R.id.cut_image);
    }

    protected void initializeData() {
        if (AppConst.cropperImg == null) {
            // No picture to work on, as when the app is restarted on this screen.
            finish();
            return;
        }
        // The copy is taken before resizeBitmap replaces AppConst.cropperImg below, so restoring
        // it on back gives the picture as it arrived; copy makes a new mutable ARGB_8888 bitmap.
        tempBitmap = Bitmap.createBitmap(AppConst.cropperImg).copy(
                Bitmap.Config.ARGB_8888, true);
        croperBitmaps = new ArrayList<Bitmap>();
        cropperNames = new ArrayList<String>();
        Bitmap cutCustom = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_cut_custom_n);
        croperBitmaps.add(cutCustom);
        Bitmap bitmap11 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_cut_11_n);
        // Each ratio icon is turned a quarter turn when it is loaded; the custom icon is not.
        bitmap11 = BitmapUtils.rotaingImageView(90, bitmap11);
        croperBitmaps.add(bitmap11);
        bitmap34 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_cut_34_n);
        bitmap34 = BitmapUtils.rotaingImageView(90, bitmap34);
        croperBitmaps.add(bitmap34);

        bitmap23 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_cut_23_n);
        bitmap23 = BitmapUtils.rotaingImageView(90, bitmap23);
        croperBitmaps.add(bitmap23);
        bitmap916 = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_cut_916_n);
        bitmap916 = BitmapUtils.rotaingImageView(90, bitmap916);
        croperBitmaps.add(bitmap916);

        // The names list and the icons list stay index-aligned: position 0 is custom, 1 is 1:1,
        // then 4:3, 3:2 and 16:9.
        cropperNames.add(getResources().getString(R.string.custom));
        cropperNames.add("1 : 1");
        cropperNames.add("4 : 3");
        cropperNames.add("3 : 2");
        cropperNames.add("16 : 9");

        adapter = new HorizontalCropperBeautifyAdapter(this, croperBitmaps, cropperNames);
        beautify_cropper_listView.setAdapter(adapter);
        beautify_cropper_listView.setOnItemClickListener(this);

        cImageView = (CropImageView) findViewById(R.id.cropImageView);

        AppConst.cropperImg = ImageUtils.resizeBitmap(AppConst.cropperImg,
                context);
        cImageView.setImageBitmap(AppConst.cropperImg);
        // The crop box starts free, the same state that option 0 sets.
        cImageView.setFixedAspectRatio(false);

        cut_image.setBackgroundColor(Color.WHITE);
        // An alpha of 229 out of 255 leaves the white background about 90 percent opaque.
        cut_image.getBackground().setAlpha(229);// 0-255

        cut_image.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 unlocks the box, and every other position locks it to x:y. When isleftRight
        // is false, 4:3, 3:2 and 16:9 swap to 3:4, 2:3 and 9:16, matching the labels that the
        // toggle shows.
        boolean isFixedRatio = true;
        int x = 1, y = 1;
        switch (position) {
            case 0:
                isFixedRatio = false;
                x = defultX;
                y = defultY;
                break;


            case 1:
                x = 1;
                y = 1;
                break;
            case 2:
                if(isleftRight) {
                    x = 4;
                    y = 3;
                } else{
                    x = 3;
                    y = 4;
                }
                break;
            case 3:
                if(isleftRight) {
                    x = 3;
                    y = 2;
                } else{
                    x = 2;
                    y = 3;
                }
                break;
            case 4:

                if(isleftRight) {
                    x = 16;
                    y = 9;
                } else{
                    x = 9;
                    y = 16;
                }
                break;

            default:
                break;
        }
        // The ratio is applied before the lock flag; for position 0 the stored defultX and defultY
        // are passed while the box stays free.
        cImageView.setAspectRatio(x, y);
        cImageView.setFixedAspectRatio(isFixedRatio);
    }

    @Override
    public void onBackPressed() {
        // Puts the unresized copy back, so the shared picture no longer holds the resized version.
        AppConst.cropperImg = tempBitmap;
        finish();
        overridePendingTransition(R.anim.beautify_photo_hide,
                R.anim.beautify_photo_show);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_image:
                // Removal goes from index 4 down to 2 so that each remove leaves the lower indexes
                // in place; removing index 2 first would shift the others and drop the wrong
                // entries.
                cropperNames.remove(4);
                cropperNames.remove(3);
                cropperNames.remove(2);
                croperBitmaps.remove(4);
                croperBitmaps.remove(3);
                croperBitmaps.remove(2);



                if(isleftRight) {
                    cropperNames.add("3 : 4");
                    cropperNames.add("2 : 3");
                    cropperNames.add("9 : 16");
                    // Each press turns the three icons a further quarter turn and adds them back
                    // in 3:4, 2:3, 9:16 order (or 4:3, 3:2, 16:9), which keeps names and icons
                    // aligned at positions 2 to 4.
                    bitmap23 = BitmapUtils.rotaingImageView(90, bitmap23);
                    bitmap34 = BitmapUtils.rotaingImageView(90, bitmap34);
                    bitmap916 = BitmapUtils.rotaingImageView(90, bitmap916);
                    croperBitmaps.add(bitmap34);
                    croperBitmaps.add(bitmap23);
                    croperBitmaps.add(bitmap916);
                    isleftRight = false;
                } else {
                    cropperNames.add("4 : 3");
                    cropperNames.add("3 : 2");
                    cropperNames.add("16 : 9");
                    bitmap23 = BitmapUtils.rotaingImageView(90, bitmap23);
                    bitmap34 = BitmapUtils.rotaingImageView(90, bitmap34);
                    bitmap916 = BitmapUtils.rotaingImageView(90, bitmap916);
                    croperBitmaps.add(bitmap34);
                    croperBitmaps.add(bitmap23);
                    croperBitmaps.add(bitmap916);
                    isleftRight = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.title_back:
                AppConst.cropperImg = tempBitmap;
                finish(false);
                overridePendingTransition(R.anim.beautify_photo_hide,
                        R.anim.beautify_photo_show);
                break;
            case R.id.title_action:
                // The crop result replaces the shared picture; the result intent carries no
                // extras, so the image reaches the receiver only through AppConst.cropperImg.
                AppConst.cropperImg = cImageView.getCroppedImage();
                Intent intent = new Intent(this,BeautifyPhotoActivity.class);
                setResult(Activity.RESULT_OK,intent);
                finish(false);
                overridePendingTransition(R.anim.beautify_photo_hide,
                        R.anim.beautify_photo_show);
                break;

        }
    }

}
