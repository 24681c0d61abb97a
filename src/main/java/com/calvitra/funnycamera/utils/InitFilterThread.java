package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.calvitra.den.R;
import com.calvitra.funnycamera.MyApplication;
import com.calvitra.funnycamera.model.FilterBean;
import com.melvalia.library.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * 滤镜
 */
public class InitFilterThread extends Thread {

    private Context context;

    public InitFilterThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        XmlUtil xmlUtil = new XmlUtil();
        List<Map<String, List<String>>> data = xmlUtil.getFilters(R.xml.filters, context);
        for (int i = 0; i < data.size(); i++) {
            Map<String, List<String>> map = data.get(i);

            // Code and Count must both be present with at least one value; a missing key throws
            // here and ends the thread.
            String code = map.get("Code").get(0);

            String countStr = map.get("Count").get(0);

            int count = 0;

            // An empty Count leaves count at 0, so the group is still added with empty lists.
            if (!TextUtils.isEmpty(countStr)) {
                count = Integer.parseInt(countStr.trim());
            }

            List<String> names = map.get("FilterNames");

            loadFilter(i, count, code, names);

        }
    }

    private void loadFilter(int groupIndex, int count, String code, List<String> fileternames) {
        FilterBean f = new FilterBean();
        List<String> names = new ArrayList<String>();
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        List<String> filtersPaths = new ArrayList<String>();

        AssetManager as = context.getAssets();

        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = as.open("btn_filter_pic" + groupIndex + ".png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {}

        GPUImage gpuImage = new GPUImage(context);
        for (int i = 0; i < count; i++) {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            try {
                is = as.open(code + File.separator + code + i + ".acv");
                // The name is taken by the same index, so FilterNames needs at least count
                // entries.
                names.add(fileternames.get(i));
                filter.setFromCurveFileInputStream(is);
                filters.add(filter);
                is.close();
            } catch (IOException e) {}
            // One GPUImage is reused across the loop, so the source image and filter are set again
            // on every pass.
            gpuImage.setImage(bitmap);
            gpuImage.setFilter(filter);
            Bitmap fgbitmap = gpuImage.getBitmapWithFilterApplied();

            // Saved as filter<groupIndex><i>.jpeg by plain concatenation, for example group 0 and
            // i 3 gives filter03.jpeg.
            String path = MyApplication.getInstance().getFILTER_PATH() + File.separator + "filter" + groupIndex + i + ".jpeg";
            // Saved at JPEG quality 80.
            BitmapUtils.saveJPGE_After(fgbitmap, path, 80);

            filtersPaths.add("file://" + path);
        }
        f.setFilters(filters);
        f.setFiltersPaths(filtersPaths);
        f.setNames(names);
        AppConst.allFilters.add(f);
    }
}
