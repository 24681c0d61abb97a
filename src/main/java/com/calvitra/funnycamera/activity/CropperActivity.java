/*
 * Shows a picture in a CropImageView and hands the cropped result back through the static
 * AppConst.cropperImg. onCreate loads the picture from the file path in the "imgPath" extra,
 * scaled against the AppConst screen size, or else from the "data" bitmap in the "imgBundle"
 * extra, and records its size for the original-ratio choice. The size dialog lists sizeStrs and
 * maps the chosen row to an aspect ratio for the crop frame. OK stores the cropped bitmap and sets
 * result code 14; cancel and the back key set AppConst.cropperImg to null and close.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.calvitra.den.R;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropperActivity extends Activity {

    private String imgPath = "";

    /**
     * Size of the loaded picture, used as the ratio for the dialog's first row; stays 1 until a
     * picture is loaded.
     */
    private int defultX = 1;
    private int defultY = 1;

    private TextView tv_size;
    private TextView tv_cancel;
    private TextView tv_ok;
    /**
     * Dialog row labels; index i must match case i of the switch in showSizeDialog.
     */
    private String[] sizeStrs = null;
    private CropImageView cImageView;
    private Context context;

    /**
     * Reports this screen to MobclickAgent on resume; onPause makes the matching call.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper);
        context = this;
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        cImageView = (CropImageView) findViewById(R.id.cropImageView);
        tv_size.setOnClickListener(viewClick);
        tv_ok.setOnClickListener(viewClick);
        tv_cancel.setOnClickListener(viewClick);
        imgPath = getIntent().getStringExtra("imgPath");
        Bundle bundle = getIntent().getBundleExtra("imgBundle");
        // The path wins when both extras are present, and an empty string counts as no path.
        if (imgPath != null && !imgPath.equals("")) {
            int w = AppConst.screenWidth;
            int h = AppConst.screenHeight;
            Bitmap imgcorp = ImageUtils.getImageFromPath(imgPath, w, h);
            Log.d("CropperActivity", "bSize:editBitmap:w=" + imgcorp.getWidth() + " h:" + imgcorp.getHeight());
            defultX = imgcorp.getWidth();
            defultY = imgcorp.getHeight();
            cImageView.setImageBitmap(imgcorp);
            // The crop starts with a free frame; a ratio is fixed only after a row other than the
            // first is picked.
            cImageView.setFixedAspectRatio(false);
        } else if (bundle != null) {
            Bitmap image = (Bitmap) bundle.getParcelable("data");
            defultX = image.getWidth();
            defultY = image.getHeight();
            Log.d("CropperActivity", "bSize:bundleBitmap:w=" + image.getWidth() + " h:" + image.getHeight());
            cImageView.setImageBitmap(image);
            cImageView.setFixedAspectRatio(false);
        } else {
            Log.d("", "AA:6");
            // With no picture, the shared image is cleared so the caller gets nothing to edit;
            // finish() does not end onCreate, so sizeStrs below is still filled.
            AppConst.cropperImg = null;
            finishActivity();
        }
        sizeStrs = new String[9];
        sizeStrs[0] = getResources().getString(R.string.size_old);
        sizeStrs[1] = getResources().getString(R.string.size_zhengfangxing);
        sizeStrs[2] = "3 x 2";
        sizeStrs[3] = "3 x 5";
        sizeStrs[4] = "4 x 3";
        sizeStrs[5] = "4 x 6";
        sizeStrs[6] = "5 x 7";
        sizeStrs[7] = "8 x 10";
        sizeStrs[8] = "16 x 9";
    }

    /**
     * 显示尺寸选择对话框
     */
    private void showSizeDialog() {
        final Dialog dialog = new Dialog(context, R.style.HorizonDialog);
        dialog.setContentView(R.layout.dialog_select_size);
        ListView lv_size = (ListView) dialog.findViewById(R.id.lv_size);
        // This cancel view belongs to the dialog and hides the field of the same name.
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.selectsize_item, new String[]{"sizeitem"},
                new int[]{R.id.tv_sizeitem});
        lv_size.setAdapter(adapter);

        lv_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row picked. For example, row 5 gives 4:6 with a fixed ratio, while
                // row 0 passes the picture's own width and height but leaves fixedAspectRatio
                // false, so the frame stays free.
                int x = 1;
                int y = 1;
                boolean fixedAspectRatio = true;
                switch (arg2) {
                    case 0:
                        x = defultX;
                        y = defultY;
                        fixedAspectRatio = false;
                        break;
                    case 1:
                        x = 1;
                        y = 1;
                        break;
                    case 2:
                        x = 3;
                        y = 2;
                        break;
                    case 3:
                        x = 3;
                        y = 5;
                        break;
                    case 4:
                        x = 4;
                        y = 3;
                        break;
                    case 5:
                        x = 4;
                        y = 6;
                        break;
                    case 6:
                        x = 5;
                        y = 7;
                        break;
                    case 7:
                        x = 8;
                        y = 10;
                        break;
                    case 8:
                        x = 16;
                        y = 9;
                        break;
                }
                cImageView.setAspectRatio(x, y);
                cImageView.setFixedAspectRatio(fixedAspectRatio);
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * 尺寸选择对话框列表
     *
     * @return
     */
    private List<Map<String, Object>> getData() {
        // Each label goes in its own map under "sizeitem", the key the SimpleAdapter binds to
        // R.id.tv_sizeitem; the list keeps sizeStrs order, so row positions equal array indices.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < sizeStrs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sizeitem", sizeStrs[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Closes with the top-in, bottom-out transition used by OK, cancel and the no-picture case;
     * the back key skips it.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }

    /**
     * 按钮点击监听
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_size:
                    showSizeDialog();
                    break;
                case R.id.tv_ok:
                    Log.d("CropperActivity", "cropper:ok");
                    // The crop leaves through the shared field, not the intent, and the caller is
                    // told of it only by result code 14.
                    AppConst.cropperImg = cImageView.getCroppedImage();
                    intent = new Intent();
                    setResult(14, intent);
                    finishActivity();
                    break;
                case R.id.tv_cancel:
                    // Null tells the caller there is nothing to use.
                    AppConst.cropperImg = null;
                    finishActivity();
                    break;

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN back press is handled here: it clears the picture and closes
        // without finishActivity's animation, and returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppConst.cropperImg = null;
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
