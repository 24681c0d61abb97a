package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 裁剪比例列表adapter: the same icon-and-name items as the adjust list.
 */
public class HorizontalCropperBeautifyAdapter extends HorizontalAdjustViewAdapter {

    public HorizontalCropperBeautifyAdapter(Context context, List<Bitmap> bitmaps, List<String> names) {
        super(context, bitmaps, names);
    }
}
