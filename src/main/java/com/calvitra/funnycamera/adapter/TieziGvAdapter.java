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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸网格adapter
 */
public class TieziGvAdapter extends BaseAdapter {
    private ArrayList<Integer> imgResInt = new ArrayList<Integer>();// 数据集合
    private Context context;
    private List<String> homeUrlList;// 图片地址列表
    /**
     * Fixed at construction from AppConst.screenWidth / 3, so a later change to screenWidth does
     * not reach dealWithBitmap.
     */
    private int mubiaoWith = 0;// 目标宽度

    public TieziGvAdapter(Context context, int[] imgResInt) {
        this.context = context;
        setList(imgResInt);
        homeUrlList = new ArrayList<String>();
        mubiaoWith = AppConst.screenWidth / 3;

        for (int i = 0; i < imgResInt.length; i++) {
            String homeimageUri = "drawable://" + imgResInt[i];
            // 存放图片内容
            homeUrlList.add(homeimageUri);
        }
    }

    @Override
    public int getCount() {
        // Count and items follow homeUrlList, filled by the constructor and setListDataSeChanged.
        return homeUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the URI string for the cell, not the resource id or a Drawable.
        return homeUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tiez_gv_item, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No options are passed, so the loader's configured defaults decide caching and decoding.
        // It is called on every bind so a recycled cell shows the image for its new position.
        ImageLoader.getInstance().displayImage(
                homeUrlList.get(position),
                holder.iv_img);
        return convertView;
    }

    // 对bitmap进行裁剪
    public Bitmap dealWithBitmap(int id) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), id);
        int width = b.getWidth();
        int height = b.getHeight();
        int newW = mubiaoWith;// 压缩后的宽度
        // The height keeps the aspect ratio. With mubiaoWith at 360, a 720x1080 resource gives
        // newH (360/720)*1080 = 540 and a scale of 0.5 on both axes.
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
        // Updates only the ids; the grid's count comes from homeUrlList, so on its own this does
        // not change what is shown.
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
        homeUrlList.clear();
        for (int id : resInt) homeUrlList.add("drawable://" + id);
        this.notifyDataSetChanged();
    }

    /**
     * 修改后的数据
     */
    public ArrayList<Integer> getList() {
        // Returns the live list rather than a copy, so caller edits reach the adapter directly.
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
