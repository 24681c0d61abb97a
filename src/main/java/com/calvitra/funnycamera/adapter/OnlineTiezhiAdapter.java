/*
 * Shows a list of online sticker sets, each described by a string map with "NameSC" for the title
 * and "Prefix" for the set key. For every row, getView writes the name and asks StickerDownloadDao
 * whether that prefix is already downloaded, which picks the status text and colour. It then loads
 * a preview image whose URL is built from the prefix. The custom font is loaded once in the
 * constructor and applied to the text views when a row is first inflated.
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
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.utils.AppConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class OnlineTiezhiAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; the caller owns the list and must call notifyDataSetChanged
     * after changing it.
     */
    private List<Map<String, String>> datasMaps;
    private final Typeface customFont;
    //缓存选项
    private DisplayImageOptions options;
    private final StickerDownloadDao stickerDownloadDao;

    public OnlineTiezhiAdapter(Context context, List<Map<String, String>> datasMaps) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.datasMaps = datasMaps;
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/mw.ttf");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .showImageOnLoading(R.drawable.img_placeholder)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        stickerDownloadDao = new StickerDownloadDao(context);
    }

    @Override
    public int getCount() {
        return datasMaps.size();
    }

    @Override
    public Object getItem(int position) {
        return datasMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.activity_sticker_online_item, null);

            holder.homeImg = (ImageView) convertView.findViewById(R.id.home_image);
            holder.online_tiezhi_name = (TextView) convertView.findViewById(R.id.tiezhi_name);
            holder.isDownLoad = (TextView) convertView.findViewById(R.id.isDownLoad);

            // Set only on inflate; a recycled row keeps the typeface it already has, so it need
            // not be set again.
            holder.online_tiezhi_name.setTypeface(customFont);
            holder.isDownLoad.setTypeface(customFont);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.online_tiezhi_name.setText(datasMaps.get(position).get("NameSC"));


        holder.homeImg.setTag("homeImg");
        // Makes one DAO lookup per bind. Both branches set text and colour, so a recycled row
        // never keeps the previous item's status.
        if (stickerDownloadDao.isDownload(datasMaps.get(position).get("Prefix"))) {
            holder.isDownLoad.setText("已下载");
            holder.isDownLoad.setTextColor(mContext.getResources().getColor(R.color.pink15));
        } else {
            holder.isDownLoad.setText("快来下载啊~");
            holder.isDownLoad.setTextColor(mContext.getResources().getColor(R.color.Gray6));
        }

        // The preview URL uses the prefix twice: for prefix P it is AppConst.sticker_format +
        // "P/P0.png", the file P0.png inside the P folder.
        ImageLoader.getInstance().displayImage(AppConst.sticker_format + datasMaps.get(position).get("Prefix") + "/" + datasMaps.get(position).get("Prefix") + "0.png", holder.homeImg, options);

        return convertView;
    }

    public final class ViewHolder {
        public ImageView homeImg, triangle_normal;
        public TextView online_tiezhi_name, isDownLoad;
    }
}
