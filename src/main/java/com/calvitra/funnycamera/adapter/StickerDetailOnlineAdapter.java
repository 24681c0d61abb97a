/*
 * Fills a sticker-detail grid with one image cell per URL, in list order. The shared ImageLoader
 * fetches each image, caches it in memory and on disk, and shows the placeholder while loading or
 * when the load fails. The list is read again at each getCount and getView, so a caller that
 * changes it needs notifyDataSetChanged to refresh the grid.
 */
package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvitra.den.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 贴纸详情网格adapter: one image a cell, loaded from its URL (http, file:// or drawable://).
 */
public class StickerDetailOnlineAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;// 图片地址列表
    private DisplayImageOptions options;

    public StickerDetailOnlineAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        // Unlike the filter list, disk caching is on here, so a remote image can be served from
        // the disk cache on later loads.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder).build();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sticker_detail, null);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.item_sticker_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cells are recycled. displayImage replaces whatever the reused ImageView showed, first
        // with the placeholder and then with the image at this URL.
        ImageLoader.getInstance().displayImage(urls.get(position), holder.iv_img, options);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView iv_img;
    }
}
