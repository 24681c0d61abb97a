/*
 * Shows the image saved at the "saveImgPath" intent extra, copies it to the gallery through
 * AppUtils, and lets the back button close the screen. The gallery name comes from java.sql.Date,
 * whose toString gives only the yyyy-mm-dd form. Any exception in the gallery step is logged and
 * swallowed, so the screen still opens. onResume and onPause report to MobclickAgent as a pair for
 * analytics.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.utils.AppUtils;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;

/**
 * @Description:保存成功页面
 */
public class SaveSuccessActivity extends Activity {
	private ImageView iv_saveImg;
	private Button btn_share, btn_back;
	private String saveImgPath;

	private Context context;

	private View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_back:
				
				// The calling activity receives result code 16, and finishActivity then plays the
				// slide-out animation.
				SaveSuccessActivity.this.setResult(16);
				finishActivity();

				
				break;

			default:
				break;

			}
		}
	};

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
		setContentView(R.layout.save_success);
		context=this;
		iv_saveImg = (ImageView) findViewById(R.id.iv_saveImg);
		btn_share = (Button) findViewById(R.id.btn_share);
		
		
		btn_back = (Button) findViewById(R.id.btn_back);
		
		
		btn_share.setOnClickListener(viewClick);
		
		
		btn_back.setOnClickListener(viewClick);
		saveImgPath = getIntent().getStringExtra("saveImgPath");
		Log.d("SaveSuccessActivity", "SaveSuccessActivity:part1=" + saveImgPath);
		// The preview is decoded directly from the path passed in the intent.
		iv_saveImg.setImageBitmap(ImageUtils.getFileSmallBitmap(saveImgPath));
		
		
		try {
			// 保存到相册
			String imgName = new Date(System.currentTimeMillis())
					.toString();
			AppUtils.saveImgToGallery(context, imgName, saveImgPath);
			
			// Broadcasts ACTION_MEDIA_MOUNTED with the file's URI to ask the system to rescan
			// media at that location.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://" + saveImgPath)));
		} catch (Exception e) {
			Log.d("SaveSuccessActivity", "e:" + e.getMessage());
		}

		

	}

	/**
	 * @Description:释放activity
	 * @return:void
	 */
	private void finishActivity() {
		this.finish();
		// Calling overridePendingTransition right after finish sets the exit animation for this
		// close.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	

}
