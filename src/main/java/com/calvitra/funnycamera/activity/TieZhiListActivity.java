/*
 * A sticker-list screen with a pair of tab-styled buttons, local and online, plus a back label
 * that opens the photo-cutting screen. Choosing online restyles the buttons and turns each
 * category map in mapList into a TiZiClassifyInfo, a display name and five image URLs. It then
 * hands mData to the inner RequestListener. That listener pairs bitmaps from homeBitMap with
 * category names by position, publishes the rows through AppConst.mData and replaces the
 * frame_layout container with a new OnlineTieZhiFragment. getData and onResult share the list
 * fields, so the name at index b must match the bitmap at index b.
 */
package com.calvitra.funnycamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TieZhiListActivity extends FragmentActivity implements View.OnClickListener
{
    private TextView back;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private LocalTiezhiActivity aTiezhiFragment;
    /**
     * Bitmaps held by position; onResult reads only homeBitMap and uses its size as the row count.
     */
    final List<Bitmap> homeBitMap = new ArrayList<Bitmap>();
    final List<Bitmap> homeBitMap1 = new ArrayList<Bitmap>();
    final List<Bitmap> homeBitMap2 = new ArrayList<Bitmap>();
    final List<Bitmap> homeBitMap3 = new ArrayList<Bitmap>();
    final List<Bitmap> homeBitMap4 = new ArrayList<Bitmap>();
    
    RequestListener listener = new RequestListener();
    
    private Button online_button;
    private Button local_button;
    /**
     * Parallel URL lists that getData fills at the category's index: urlString holds the image
     * numbered by the category index, and urlString1 to urlString4 hold images 0 to 3.
     */
    List<String> urlString = new ArrayList<String>();
    List<String> urlString1 = new ArrayList<String>();
    List<String> urlString2 = new ArrayList<String>();
    List<String> urlString3 = new ArrayList<String>();
    List<String> urlString4 = new ArrayList<String>();
    /**
     * Rows handed to the online fragment; each map holds the keys online_home_image,
     * online_tiezhi_name and online_triangle_imageview.
     */
    private List<Map<String, Object>> mData;
    private List<Map<String, String>> mapList;
    private Map<String, String> map;
    /**
     * Category names and infos are appended in mapList order, so position i lines up with mapList
     * entry i.
     */
    private ArrayList<String> classifyNameStrs = null;
    private ArrayList<TiZiClassifyInfo> classifyInfos = null;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiezhi_list);
        back = (TextView) findViewById(R.id.back_textView);
        back.setOnClickListener(this);
        online_button = (Button) findViewById(R.id.online_button);
        local_button = (Button) findViewById(R.id.local_button);
        // The screen starts in the local state: the local button has the selected left background
        // and white text, and the online button has the normal right background and the accent
        // color. onClick swaps these pairs.
        local_button.setBackgroundResource(R.drawable.selectedbuttonleft);
        local_button.setTextColor(Color.WHITE);
        online_button.setBackgroundResource(R.drawable.normalbuttonright);
        online_button.setTextColor(Color.parseColor("#f27a5c"));
        local_button.setOnClickListener(this);
        online_button.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        aTiezhiFragment = new LocalTiezhiActivity();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.commit();
        map = new HashMap<String, String>();
        mapList = new ArrayList<Map<String, String>>();
        mData = new ArrayList<Map<String, Object>>();
        classifyNameStrs = new ArrayList<String>();
        classifyInfos = new ArrayList<TiZiClassifyInfo>();
    }
    
    @Override
    public View onCreateView( String name , Context context , AttributeSet attrs )
    {
        return super.onCreateView(name, context, attrs);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            case R.id.back_textView :
                // Starts the photo-cutting screen without finishing this one.
                Intent intent = new Intent(TieZhiListActivity.this, PhotoCutActivity.class);
                startActivity(intent);
                break;
            case R.id.local_button :
                local_button.setBackgroundResource(R.drawable.selectedbuttonleft);
                local_button.setTextColor(Color.WHITE);
                online_button.setBackgroundResource(R.drawable.normalbuttonright);
                online_button.setTextColor(Color.parseColor("#f27a5c"));
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.commit();
                break;
            case R.id.online_button :
                // Restyles the buttons and swaps the online fragment in.
                local_button.setBackgroundResource(R.drawable.normalbuttonleft);
                local_button.setTextColor(Color.parseColor("#f27a5c"));
                online_button.setBackgroundResource(R.drawable.selectedbuttonright);
                online_button.setTextColor(Color.WHITE);
                getData(listener);
                break;
            default :
                break;
        }
    }
    
    private void getData( RequestListener listener )
    {
        // A new list is made for each request, so rows from an earlier online click are not
        // carried into this one.
        mData = new ArrayList<Map<String, Object>>();
        for ( int i = 0; i < mapList.size(); i++ )
        {
            Map<String, String> tempMap = mapList.get(i);
            classifyNameStrs.add(tempMap.get("NameSC"));
            // Count must parse as an int; a missing or non-numeric value makes Integer.parseInt
            // throw, which ends the loop early.
            TiZiClassifyInfo tiziInfo = new TiZiClassifyInfo(this,
                    tempMap.get("Prefix"), Integer.parseInt(tempMap.get("Count")));
            tiziInfo.setPrefix(tempMap.get("Prefix"));
            classifyInfos.add(tiziInfo);
            // URLs take the form sticker_format + prefix + "/" + prefix + number + ".png". With
            // prefix "cat" at index 2 this gives cat/cat2.png here and cat/cat0.png to
            // cat/cat3.png below.
            String url = AppConst.sticker_format
                    + classifyInfos.get(i).getPrefix() + "/"
                    + classifyInfos.get(i).getPrefix() + i + ".png";
            String url1 = AppConst.sticker_format
                    + classifyInfos.get(i).getPrefix() + "/"
                    + classifyInfos.get(i).getPrefix() + "0.png";
            String url2 = AppConst.sticker_format
                    + classifyInfos.get(i).getPrefix() + "/"
                    + classifyInfos.get(i).getPrefix() + "1.png";
            String url3 = AppConst.sticker_format
                    + classifyInfos.get(i).getPrefix() + "/"
                    + classifyInfos.get(i).getPrefix() + "2.png";
            String url4 = AppConst.sticker_format
                    + classifyInfos.get(i).getPrefix() + "/"
                    + classifyInfos.get(i).getPrefix() + "3.png";
            // add(i, ...) inserts at position i and shifts any later entries instead of
            // overwriting them.
            urlString.add(i, url);
            urlString1.add(i, url1);
            urlString2.add(i, url2);
            urlString3.add(i, url3);
            urlString4.add(i, url4);
        }
        // Called even when mapList is empty, so the online fragment is still shown with whatever
        // rows onResult builds.
        listenerBack();
    }
    
    private void listenerBack()
    {
        ImageSize mImageSize = new ImageSize(100, 100);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Hands the new list to the field listener, which fills it and shows the fragment.
        listener.onResult(mData);
    }
    
    /**
     * Receives the row list, fills it and switches the visible fragment. As an inner class it
     * reads the activity's bitmap list, name list and fragment manager directly.
     */
    class RequestListener
    {
        public void onResult( List<Map<String, Object>> mData )
        {
            // The row count comes from homeBitMap, so classifyNameStrs must have at least as many
            // entries or get(b) throws IndexOutOfBoundsException. If homeBitMap is empty, no rows
            // are added.
            for ( int b = 0; b < homeBitMap.size(); b++ )
            {
                Map<String, Object> maptemp = new HashMap<String, Object>();
                maptemp.put("online_home_image", homeBitMap.get(b));
                String tempStr = classifyNameStrs.get(b);
                maptemp.put("online_tiezhi_name", tempStr);
                maptemp.put("online_triangle_imageview",
                        R.drawable.triangle_normal);
                
                mData.add(maptemp);
            }
            // The fragment gets its rows through this static field instead of arguments, so the
            // field must be set before the commit below.
            AppConst.mData = mData;
            OnlineTieZhiFragment onlineTieZhiFragment = new OnlineTieZhiFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            // On every online click, replace removes whatever fragment is in frame_layout and puts
            // in a new instance.
            fragmentTransaction.replace(R.id.frame_layout, onlineTieZhiFragment);
            fragmentTransaction.commit();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
