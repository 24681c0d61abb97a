/*
 * Binds a horizontal list of icon buttons from two parallel lists: bitmaps gives the item count
 * and each icon, and names gives the label at the same position. Rows are inflated once and reused
 * through a ViewHolder tag. Each bind sets both the image and the text, so a reused row shows only
 * the new item. HorizontalCropperBeautifyAdapter reuses this binding unchanged.
 */
package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitra.den.R;

import java.util.List;

/**
 * 按钮列表adapter: each item shows an icon and its name, both read from the lists at bind time, so a
 * caller that changes the lists calls notifyDataSetChanged.
 */
public class HorizontalAdjustViewAdapter extends BaseAdapter {
    private Context context;
    private List<Bitmap> bitmaps;// 图标
    private List<String> names;// 名称
    private final Typeface customFont;

    public HorizontalAdjustViewAdapter(Context context, List<Bitmap> bitmaps, List<String> names) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.names = names;
        // Loaded from the app's assets once per adapter. Only newly inflated rows get it, which is
        // enough because reused rows keep their typeface.
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/mw.ttf");
    }

    @Override
    public int getCount() {
        // The count comes from bitmaps alone. names needs at least as many entries, or getView
        // throws IndexOutOfBoundsException.
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_icon, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.item_icon_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_icon_name);
            holder.name.setTypeface(customFont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.img.setImageBitmap(bitmaps.get(position));
        holder.name.setText(names.get(position));
        return convertView;
    }

    private static final class ViewHolder {
        ImageView img;
        TextView name;
    }
}
