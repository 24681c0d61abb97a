/*
 * Lets the user tune the picture in AppConst.cropperImg with three sliders, then keep or drop the
 * result. initializeData shows a screen-fitted copy in the GPU preview and saves an untouched copy
 * in tempBitmap. Each slider move redraws the full-size shared picture through one colour matrix
 * into a new preview bitmap, so only the slider moved last shows its effect. Confirm writes the
 * previewed bitmap back to AppConst.cropperImg and returns RESULT_OK, while the title-bar back
 * button writes tempBitmap back.
 */
package com.calvitra.funnycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BeautifyAdjustActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	private GPUImageView beautify_gpuimage;
	private RelativeLayout titlebar,adjust_relative;
	private RelativeLayout.LayoutParams layoutParams;
	private SeekBar contrast_seekbar,brightness_seekbar,transparency_seekbar;
	private Typeface customFont;
	private int appWidth,appHeight;
	/**
	 * Mutable copy of the picture as it was on entry, written back to AppConst.cropperImg by the
	 * title-bar back button.
	 */
	private Bitmap tempBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautify_adjust);

		customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
		context = this;
		getTitleBar();
		titlebar = (RelativeLayout)findViewById(R.id.titlebar);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,MyApplication.getInstance().getTitleBarHeight());
		titlebar.setLayoutParams(layoutParams);
		titleText.setText(R.string.adjust_text);
		titleAction.setText(R.string.confirm);
		titleText.setTypeface(customFont);
		titleAction.setTypeface(customFont);
		titleAction.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		initializeView();
		initializeData();

	}
	protected void initializeView(){
		beautify_gpuimage = (GPUImageView)findViewById(R.id.beautify_gpuimage);
		adjust_relative = (RelativeLayout)findViewById(R.id.adjust_relative);
		contrast_seekbar = (SeekBar)findViewById(R.id.contrast_seekbar);
		contrast_seekbar.setOnSeekBarChangeListener(this);
		brightness_seekbar = (SeekBar)findViewById(R.id.brightness_seekbar);
		transparency_seekbar = (SeekBar)findViewById(R.id.transparency_seekbar);
		brightness_seekbar.setOnSeekBarChangeListener(this);
		transparency_seekbar.setOnSeekBarChangeListener(this);

	}
	protected void initializeData(){
		if(AppConst.cropperImg == null){
			// No picture to work on, as when the app is restarted on this screen.
			finish(false);
			return;
		}
		Bitmap fitted = ImageUtils.resizeBitmap(AppConst.cropperImg, this);
		// Clears any image the GPU view already holds before the fitted picture is set and
		// redrawn.
		beautify_gpuimage.getGPUImage().deleteImage();
		beautify_gpuimage.setImage(fitted);
		beautify_gpuimage.requestRender();
		// copy makes a separate mutable ARGB_8888 bitmap, so the saved state stays as it is when
		// AppConst.cropperImg is later replaced.
		tempBitmap = Bitmap.createBitmap(AppConst.cropperImg).copy(Bitmap.Config.ARGB_8888, true);
		appWidth = fitted.getWidth();
		appHeight = fitted.getHeight();
		// The preview is sized to the picture fitted to the screen and centred.
		layoutParams = new RelativeLayout.LayoutParams(appWidth, appHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		beautify_gpuimage.setLayoutParams(layoutParams);
		// The slider panel takes eight tenths of the screen width and is centred horizontally; for
		// example, 1080 * 8 / 10 gives 864 pixels.
		layoutParams = new RelativeLayout.LayoutParams(MyApplication.getInstance().getScreenWidth()*8/10, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adjust_relative.setLayoutParams(layoutParams);
		// The listeners are already attached, so each setProgress that changes a value also fires
		// onProgressChanged and redraws the preview. The start values sit mid-range: 128 gives an
		// offset of -1, 64 a scale of 1.0 and 100 a saturation of 1.0.
		contrast_seekbar.setMax(256);
		contrast_seekbar.setProgress(128);
		brightness_seekbar.setProgress(64);
		brightness_seekbar.setMax(128);		
		transparency_seekbar.setProgress(100);
		transparency_seekbar.setMax(200);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			AppConst.cropperImg = tempBitmap;
			finish(false);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.title_action:
			// The preview's current image, with its filter applied, becomes the shared picture.
			AppConst.cropperImg = beautify_gpuimage.getGPUImage().getBitmapWithFilterApplied();
			Intent intent = new Intent(BeautifyAdjustActivity.this,BeautifyPhotoActivity.class);
			// The intent only carries the result code; the picture itself travels through
			// AppConst.cropperImg.
			setResult(RESULT_OK, intent);
			finish(false);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.contrast_seekbar:
			Canvas brightness_canvas;
			Paint brightness_paint;
			ColorMatrix brightness_cMatrix;
			// Output is drawn from the full-size AppConst.cropperImg, not from the fitted preview
			// bitmap, so each move starts from the unadjusted picture.
			Bitmap brightness_bmp = Bitmap.createBitmap(AppConst.cropperImg.getWidth(), AppConst.cropperImg.getHeight(), Bitmap.Config.ARGB_8888);
			// Adds 127 - progress to red, green and blue and keeps alpha. Progress 0 adds 127, 127
			// leaves colours unchanged, and the maximum of 256 subtracts 129.
			int brightness  =  127 - progress;
			brightness_cMatrix = new ColorMatrix();
			brightness_cMatrix.set(new float[] { 1, 0, 0, 0, brightness,
					0, 1, 0, 0, brightness,
					0, 0, 1, 0, brightness,
					0, 0, 0, 1, 0 });
			brightness_paint = new Paint();
			brightness_canvas = new Canvas(brightness_bmp);
			brightness_paint.setColorFilter(new ColorMatrixColorFilter(brightness_cMatrix));
			brightness_canvas.drawBitmap(AppConst.cropperImg, 0, 0, brightness_paint);
			beautify_gpuimage.setImage(brightness_bmp);
			break;
		case R.id.brightness_seekbar:
			Canvas contrast_canvas;
			Paint contrast_paint;
			ColorMatrix contrast_cMatrix;
			Bitmap contrast_bmp = Bitmap.createBitmap(AppConst.cropperImg.getWidth(), AppConst.cropperImg.getHeight(), Bitmap.Config.ARGB_8888);
			// Scales red, green and blue by (progress + 64) / 128 and keeps alpha. The range
			// 0..128 maps to 0.5..1.5, and 64 gives 1.0, which is no change.
			float contrast  =  (float) ((progress  + 64) / 128.0);
			contrast_cMatrix = new ColorMatrix();
			contrast_cMatrix.set(new float[] { contrast, 0, 0, 0, 0,
					0, contrast, 0, 0, 0,
					0, 0, contrast, 0, 0,
					0, 0, 0, 1, 0 });
			contrast_paint = new Paint();
			contrast_paint.setColorFilter(new ColorMatrixColorFilter(
					contrast_cMatrix));
			contrast_canvas = new Canvas(contrast_bmp);
			contrast_canvas.drawBitmap(AppConst.cropperImg, 0, 0, contrast_paint);
			beautify_gpuimage.setImage(contrast_bmp);
			break;
		case R.id.transparency_seekbar:

			int mBitmapWidth = AppConst.cropperImg.getWidth();
			int mBitmapHeight = AppConst.cropperImg.getHeight();
			Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
					Bitmap.Config.ARGB_8888);
			ColorMatrix cMatrix = new ColorMatrix();
			// Saturation is progress / 100: 0 turns the picture grey, 100 leaves it unchanged and
			// the maximum of 200 doubles it.
			cMatrix.setSaturation((float) (progress/ 100.0));
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(AppConst.cropperImg, 0, 0, paint);

			beautify_gpuimage.setImage(bmp);
			break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onBackPressed(){
		// Leaves AppConst.cropperImg alone; no slider move writes to it, so it still holds the
		// picture from entry.
		finish(false);
		overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
	}

}
