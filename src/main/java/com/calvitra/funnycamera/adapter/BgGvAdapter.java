package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 背景adapter
 */
public class BgGvAdapter extends BaseAdapter {
    private ArrayList<Integer> imgResInt = new ArrayList<Integer>();// 数据集合  资源id
    private Context context;
    private int wh;
    // 缓存
    private DisplayImageOptions options;
    /**
     * One URI per id, in the same order as imgResInt; getView reads this list while getCount reads
     * imgResInt, so the two must stay the same length.
     */
    private ArrayList<String> urlList;

    public BgGvAdapter(Context context, int[] imgResInt) {
        this.context = context;
        setList(imgResInt);
        wh = AppUtils.dip2px(context, 110.0F);
        urlList = new ArrayList<String>();
        // Uses no memory cache and keeps a disk cache. RGB_565 decodes at 2 bytes per pixel
        // instead of 4 for ARGB_8888, and images are downsampled by powers of two toward the view
        // size.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        for (int i = 0; i < imgResInt.length; i++) {
            String tempUrl = "drawable://" + imgResInt[i];
            // 存放图片内容
            urlList.add(tempUrl);
        }
    }

    @Override
    public int getCount() {
        return imgResInt.size();
    }

    @Override
    public Object getItem(int position) {
        // Decodes a fresh Drawable from the resource id on each call rather than returning the id
        // itself.
        return context.getResources().getDrawable(imgResInt.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bg_select_gv_item, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called on every bind, not only on inflate, so a recycled cell is pointed at the image
        // for its new position.
        ImageLoader.getInstance().displayImage(urlList.get(position), holder.iv_img,
                options);
        return convertView;
    }


    // 对bitmap进行裁剪
    public Bitmap dealWithBitmap(int id) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), id);
        int width = b.getWidth();
        int height = b.getHeight();
        int newW = AppConst.screenWidth / 3;// 压缩后的宽度
        // The target width is a third of the screen and the height keeps the aspect ratio. For a
        // 600x400 resource on a 1080-pixel screen, newW is 360, newH is (360/600)*400 = 240, and
        // both scale factors are 0.6.
        int newH = (int) (((float) newW / width) * height);// 压缩后的高度
        float scaleWidth = ((float) newW) / width;
        float scaleHeight = ((float) newH) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
    }

    /**
     * 设置新数据
     */
    public void setList(int[] resInt) {
        // Touches only imgResInt; setListDataSeChanged pairs it with a urlList rebuild so both
        // lists keep the same length.
        imgResInt.clear();
        for (int i = 0; i < resInt.length; i++) {
            imgResInt.add(resInt[i]);
        }

    }

    /**
     * 刷新列表数据
     */
    public void setListDataSeChanged(int[] resInt) {
        setList(resInt);
        urlList.clear();
        for (int id : resInt) urlList.add("drawable://" + id);
        // Notifying last makes the grid re-read getCount and getView only after both lists hold
        // the new data.
        this.notifyDataSetChanged();
    }

    /**
     * 修改后的数据
     */
    public ArrayList<Integer> getList() {
        // Returns the adapter's own list rather than a copy, so edits by the caller change what
        // getCount reports.
        return imgResInt;
    }

    /**
     * 定义一个ViewHodler,目的就是用来缓存构成一个list item view的所有控件， 当listview每滚到一个item时，
     * 都有可能因为重用实例而进行数据的重新绑定， 只重新绑定那些缓存中不存在的控件，从而避免去重新inflate
     * layout和调用控件的Find方法，大大提示了效率
     */
    private static final class ViewHolder {
        ImageView iv_img;
    }
}
