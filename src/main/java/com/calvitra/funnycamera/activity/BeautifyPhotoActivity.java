/*
 * Hub screen for editing the shared picture in AppConst.cropperImg: it shows the picture, opens
 * the filter, adjust, rotate and crop screens, and keeps or drops the combined result. On entry it
 * stores an unscaled copy in backBitmap and shows the picture through resizeBitmap. resizeBitmap
 * also replaces AppConst.cropperImg with the screen-fitted version that the sub-screens then edit.
 * The adjust and filter screens hand their result back through that same field, and
 * onActivityResult reloads it. Complete stores the previewed bitmap with RESULT_OK; back restores
 * backBitmap.
 */
package com.calvitra.funnycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.view.HorizontalListView;
import com.melvalia.library.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BeautifyPhotoActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titlebar,filter_relative,adjust_relative,rotate_relative,cropper_relative;
	private RelativeLayout.LayoutParams layoutParams;
	private List<String> beautifyNames;
	private List<Bitmap> beautify_listBitmaps;
	private ImageView beautify_image0,beautify_image1,beautify_image2,beautify_image3;
	private TextView beautify_text0,beautify_text1,beautify_text2,beautify_text3;
	private GPUImageView mGPUImageView;
	private HorizontalListView beautify_listView;
	private Typeface customFont;
	/**
	 * Unscaled mutable copy of the picture on entry, restored by both back actions.
	 */
	private Bitmap backBitmap;
	/**
	 * Request code sent with every sub-screen; onActivityResult does not check it.
	 */
	private int GotoCrop = 4;
	private int appWidth,appHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautify_photo);
        context = this;
		getTitleBar();
		customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
		titlebar = (RelativeLayout)findViewById(R.id.titlebar);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,MyApplication.getInstance().getTitleBarHeight());
		titlebar.setLayoutParams(layoutParams);
		titleText.setText(R.string.beautify);
		titleAction.setText(R.string.complete);
		titleAction.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		initializeView();
		initializeData();
		titleText.setTypeface(customFont);
		titleAction.setTypeface(customFont);
	}
	protected void initializeView(){
		mGPUImageView = (GPUImageView)findViewById(R.id.beautify_gpuimage);
		filter_relative = (RelativeLayout)findViewById(R.id.filter_relative);
		adjust_relative = (RelativeLayout)findViewById(R.id.adjust_relative);
		rotate_relative = (RelativeLayout)findViewById(R.id.rotate_relative);
		cropper_relative = (RelativeLayout)findViewById(R.id.cropper_relative);
		filter_relative.setOnClickListener(this);
		adjust_relative.setOnClickListener(this);
		rotate_relative.setOnClickListener(this);
		cropper_relative.setOnClickListener(this);
		beautify_text0 = (TextView)findViewById(R.id.beautify_text0);
		beautify_text1 = (TextView)findViewById(R.id.beautify_text1);
		beautify_text2 = (TextView)findViewById(R.id.beautify_text2);
		beautify_text3 = (TextView)findViewById(R.id.beautify_text3);
		beautify_text0.setTypeface(customFont);
		beautify_text1.setTypeface(customFont);
		beautify_text2.setTypeface(customFont);
		beautify_text3.setTypeface(customFont);
	}
	protected void initializeData(){
		if(AppConst.cropperImg != null){
			// The copy is taken before resizeBitmap overwrites AppConst.cropperImg, so backBitmap
			// keeps the picture's full size.
			backBitmap = Bitmap.createBitmap(AppConst.cropperImg).copy(Bitmap.Config.ARGB_8888, true);
			mGPUImageView.setImage(resizeBitmap(AppConst.cropperImg));
		}
		beautify_listBitmaps = new ArrayList<Bitmap>();
		beautifyNames = new ArrayList<String>();
		// The four tool icons and their labels are added in the same order: filter, adjust,
		// rotate, crop.
		Bitmap filterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_embellish_filter_n);
		Bitmap adjustBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_embellish_adjust_n);
		Bitmap turnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_embellish_turn_n);
		Bitmap cutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_embellish_cut_n);
		beautify_listBitmaps.add(filterBitmap);
		beautify_listBitmaps.add(adjustBitmap);
		beautify_listBitmaps.add(turnBitmap);
		beautify_listBitmaps.add(cutBitmap);
		beautifyNames.add(this.getResources().getString(R.string.filter_text));
		beautifyNames.add(this.getResources().getString(R.string.adjust_text));
		beautifyNames.add(this.getResources().getString(R.string.rotate_text));
		beautifyNames.add(this.getResources().getString(R.string.cropper_text));

	}
	/**
	 * Scales the bitmap to the screen width, keeping its ratio. If it is then taller than the
	 * screen height less the title bar and 65dp, it is scaled down to that height. The preview
	 * view is resized to match, and the result replaces AppConst.cropperImg. Example: 2000x3000 on
	 * a 1080x1920 screen with a 150-pixel title bar and 65dp = 195 pixels. The width pass gives
	 * 1080x1620, the limit is 1575, so integer division yields 1050x1575.
	 */
	public Bitmap resizeBitmap(Bitmap mbitmap){
		appWidth = mbitmap.getWidth();
		appHeight = mbitmap.getHeight();
		Bitmap bitmap = Bitmap.createScaledBitmap(mbitmap, MyApplication.getInstance().getScreenWidth(), MyApplication.getInstance().getScreenWidth()*appHeight/appWidth, true);
		appWidth = bitmap.getWidth();
		appHeight = bitmap.getHeight();
		int cha = MyApplication.getInstance().getScreenHeight() - MyApplication.getInstance().getTitleBarHeight() -  SystemUtils.dp2px(this, 65);
		if(bitmap.getHeight() > cha){
			bitmap = Bitmap.createScaledBitmap(bitmap, appWidth*cha/appHeight, cha, true);
		}
		appWidth = bitmap.getWidth();
		appHeight = bitmap.getHeight();
		layoutParams = new RelativeLayout.LayoutParams(appWidth, appHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mGPUImageView.setLayoutParams(layoutParams);
		// Overwrites the shared picture, so later edits start from this fitted copy rather than
		// the original.
		AppConst.cropperImg = bitmap;
		return AppConst.cropperImg;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever resultCode is; the adjust and filter screens leave a picture in the shared
		// field whether confirmed or cancelled.
		if(AppConst.cropperImg == null){
			// The screen closed without a picture to work on.
			return;
		}
		// The old image is cleared before the edited one is fitted, set and redrawn.
		mGPUImageView.getGPUImage().deleteImage();
		mGPUImageView.setImage(resizeBitmap(AppConst.cropperImg));
		mGPUImageView.requestRender();
	}
	@Override
	public void onBackPressed() {
		// Restores the unscaled entry copy, dropping every edit made through the sub-screens.
		AppConst.cropperImg = backBitmap;
		finish();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.adjust_relative:
			intent = new Intent(BeautifyPhotoActivity.this,BeautifyAdjustActivity.class);
			// The intent carries no picture; the adjust and filter screens read it from
			// AppConst.cropperImg.
			startActivityForResult(intent, GotoCrop);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.filter_relative:
			intent = new Intent(BeautifyPhotoActivity.this,BeautifyFilterActivity.class);
			startActivityForResult(intent, GotoCrop);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.rotate_relative:
			intent = new Intent(BeautifyPhotoActivity.this,BeautifyRotateActivity.class);
			startActivityForResult(intent, GotoCrop);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.cropper_relative:
	        intent = new Intent(BeautifyPhotoActivity.this,BeautifuCropperActivity.class);
			startActivityForResult(intent, GotoCrop);
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.title_back:
			AppConst.cropperImg = null;
			// Puts back the unscaled picture from entry, dropping all edits.
			AppConst.cropperImg = backBitmap;
			finish(false);
			overridePendingTransition(R.anim.in_from_top,R.anim.out_to_bottom);
			break;
		case R.id.title_action:
			// Bakes the preview's image, with its current filter, into the shared picture.
			AppConst.cropperImg = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();
			Intent intentToPhotoCut = new Intent(BeautifyPhotoActivity.this,
					PhotoCutActivity.class);
			// The result intent names the cut screen but carries no extras; the picture is left in
			// AppConst.cropperImg.
			setResult(RESULT_OK, intentToPhotoCut);
			finish(false);
			overridePendingTransition(R.anim.in_from_top,R.anim.out_to_bottom);
			break;
		}
	}

}
