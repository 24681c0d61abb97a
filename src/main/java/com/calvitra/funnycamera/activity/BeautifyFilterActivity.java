/*
 * Lets the user pick one colour filter for the shared picture in AppConst.cropperImg, then keep or
 * drop it. initializeData shows a screen-fitted copy in the GPU preview and saves an untouched
 * copy in tempBitmap. It also builds three parallel lists of names, thumbnail paths and filters
 * from the first entry of AppConst.allFilters, with a no-filter entry in front. Tapping a
 * thumbnail applies the filter at that position. Confirm writes the filtered preview back with
 * RESULT_OK, and either back action restores tempBitmap.
 */
package com.calvitra.funnycamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.adapter.HomeCameraActivity_FilterViewAdapter;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class BeautifyFilterActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titlebar;
	private Typeface customFont;
	private GPUImageView beautify_gpuimage;
	private HorizontalListView horizontal_filter_view;
	/**
	 * Parallel to filters: the entries at each index name and picture the filter at the same
	 * index.
	 */
	private List<String> filterNames,filterPaths;
	private List<GPUImageFilter> filters;
	private HomeCameraActivity_FilterViewAdapter adapter;
	private int appWidth,appHeight;
	private Bitmap tempBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautify_select_filter);
		context = this;
		getTitleBar();
		titlebar = (RelativeLayout)findViewById(R.id.titlebar);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,MyApplication.getInstance().getTitleBarHeight());
		titlebar.setLayoutParams(layoutParams);
		customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
		titleText.setText(R.string.filter_text);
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
		horizontal_filter_view = (HorizontalListView)findViewById(R.id.horizontal_filter_view);
	}
	protected void initializeData(){
		filters = new ArrayList<GPUImageFilter>();
		filterNames = new ArrayList<String>();
		filterPaths = new ArrayList<String>();
		// The lists are created before this check, so they exist even when the screen closes at
		// once.
		if(AppConst.cropperImg == null){
			// No picture to work on, as when the app is restarted on this screen.
			finish();
			return;
		}
		Bitmap fitted = ImageUtils.resizeBitmap(AppConst.cropperImg,this);
		beautify_gpuimage.setImage(fitted);
		tempBitmap = Bitmap.createBitmap(AppConst.cropperImg).copy(Bitmap.Config.ARGB_8888, true);
		appWidth = fitted.getWidth();
		appHeight = fitted.getHeight();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(appWidth, appHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		beautify_gpuimage.setLayoutParams(layoutParams);
		filterNames.addAll(AppConst.allFilters.get(0).getNames());
		filterPaths.addAll(AppConst.allFilters.get(0).getFiltersPaths());
		filters.addAll(AppConst.allFilters.get(0).getFilters());
		filterNames.add(0, context.getResources().getString(R.string.no_filter));
		// The no-filter entry reuses the first thumbnail path, so the first filter group must hold
		// at least one path or get(0) throws.
		filterPaths.add(0, filterPaths.get(0));
		// A tone curve filter left at its default curves stands for no filter. Inserting one entry
		// at index 0 in all three lists keeps them aligned.
		GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
		filters.add(0, filter);
		adapter = new HomeCameraActivity_FilterViewAdapter(this,filterPaths,filterNames);
		horizontal_filter_view.setAdapter(adapter);
		horizontal_filter_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes filters directly; this holds because each list received the
				// same single entry in front.
				beautify_gpuimage.setFilter(filters.get(position));
				adapter.setIndex(position);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			AppConst.cropperImg = tempBitmap;
			finish();
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		case R.id.title_action:
			// Whichever filter was last tapped is baked into the bitmap that becomes the shared
			// picture.
			AppConst.cropperImg = beautify_gpuimage.getGPUImage().getBitmapWithFilterApplied(); 
			Intent intent = new Intent(BeautifyFilterActivity.this,BeautifyPhotoActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
			break;
		}
	}
	@Override
	public void onBackPressed(){
		// Same as the title-bar back button: the entry copy replaces the shared picture.
		AppConst.cropperImg = tempBitmap;
		finish();
		overridePendingTransition(R.anim.beautify_photo_hide,R.anim.beautify_photo_show);
	}
}
