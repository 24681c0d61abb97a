/*
 * Shows a list with one row per sticker category, built from ArrayResource's names and category
 * info, and opens the image screen for the row that is tapped. getData fills static name and info
 * arrays that onItemClick later reads by row position, so rows and categories must stay in the
 * same order. Tapping a row passes its position as the index extra and sets AppConst.tiezhiCount
 * from that category before TieZiImgActivity starts; the back label starts PhotoCutActivity.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ArrayResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTiezhiFragment extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView add_tiezhi_listview;
    private List<Map<String, Object>> mData;
    private static String[] classifyNameStrs = null;
    private static ArrayList<TiZiClassifyInfo> classifyInfos = null;
    private TextView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tiezhi);
        back = (TextView) findViewById(R.id.back_textView);
        back.setOnClickListener(this);
        add_tiezhi_listview = (ListView) findViewById(R.id.add_tiezhi_listview);
        add_tiezhi_listview.setOnItemClickListener(this);
        mData = getData();
        // The key array and the view-id array pair up by position, so both must change together;
        // each key names an entry that getData sets.
        SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.activity_add_tiezhi_item,
                new String[]{"home_image", "tiezhi_name", "content_image1", "content_image2","content_image3",
                "content_image4","triangle_imageview"},
                new int[]{R.id.home_image, R.id.tiezhi_name, R.id.content_image1, R.id.content_image2,R.id.content_image3,
                R.id.content_image4, R.id.triangle_imageview});
        add_tiezhi_listview.setAdapter(adapter);

    }

    private List<Map<String, Object>> getData() {
        mData = new ArrayList<Map<String, Object>>();
        classifyNameStrs = ArrayResource.getClassifyNameStrs(this);
        classifyInfos = ArrayResource.getClassifyInfos(this);
        // The loop runs over the names, so the info list needs at least as many entries, and each
        // category needs at least four image ids, with the first one doubling as the row's cover
        // image.
        for (int i = 0; i < classifyNameStrs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("home_image", classifyInfos.get(i).getImgsInts()[0]);
            map.put("tiezhi_name", classifyNameStrs[i]);
            map.put("content_image1", classifyInfos.get(i).getImgsInts()[0]);
            map.put("content_image2", classifyInfos.get(i).getImgsInts()[1]);
            map.put("content_image3", classifyInfos.get(i).getImgsInts()[2]);
            map.put("content_image4", classifyInfos.get(i).getImgsInts()[3]);
            map.put("triangle_imageview", R.drawable.triangle_normal);
            mData.add(map);
        }
        return mData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,TieZiImgActivity.class);
        intent.putExtra("index",position);
        // position indexes classifyInfos directly because getData added the rows in the same order
        // as that list.
        AppConst.tiezhiCount = classifyInfos.get(position).getArraySize();
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_textView:
                Intent intent = new Intent(this, PhotoCutActivity.class);
                startActivity(intent);
                break;
        }
    }
}
