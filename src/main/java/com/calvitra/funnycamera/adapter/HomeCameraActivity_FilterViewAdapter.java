/*
 * Binds a horizontal list of filter previews from parallel lists. paths supplies the item count
 * and each thumbnail URL, names supplies the label at the same position, and index marks the one
 * item drawn in the selected color. The caller moves the highlight with setIndex. Thumbnails load
 * through the shared ImageLoader, with a memory cache and a placeholder shown while loading or
 * after a failure.
 */
package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 滤镜列表adapter: each item shows the filtered thumbnail and the filter name; the chosen filter
 * has a highlighted background.
 */
public class HomeCameraActivity_FilterViewAdapter extends BaseAdapter {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFD84315;
    private Context context;
    private List<String> paths;// 缩略图地址
    private List<String> names;// 滤镜名称
    private int index = 0;// 选中的滤镜，0为无滤镜
    private final Typeface customFont;
    private DisplayImageOptions options;

    public HomeCameraActivity_FilterViewAdapter(Context context, List<String> paths, List<String> names) {
        this.context = context;
        this.paths = paths;
        this.names = names;
        // The font is loaded once per adapter and applied only when a row is first inflated;
        // recycled rows keep it.
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/mw.ttf");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.img_placeholder)
                .showImageOnFail(R.drawable.img_placeholder).build();
    }

    /**
     * 标记选中的滤镜
     */
    public void setIndex(int index) {
        this.index = index;
        // Rebinds the visible rows, so the old item loses the highlight and the new one gains it.
        // An index outside 0..getCount()-1 leaves no row highlighted.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_filter, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.item_filter_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_filter_name);
            holder.name.setTypeface(customFont);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(paths.get(position), holder.img, options);
        // names must have at least as many entries as paths, or this throws
        // IndexOutOfBoundsException.
        holder.name.setText(names.get(position));
        // Set on every bind, because a recycled row still carries the color of the item it showed
        // before.
        convertView.setBackgroundColor(position == index ? COLOR_SELECTED : COLOR_NORMAL);
        return convertView;
    }

    private static final class ViewHolder {
        ImageView img;
        TextView name;
    }
}
