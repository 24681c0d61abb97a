/*
 * Lists sticker sets for editing and lets the user delete downloaded ones. Each row binds a cover
 * and four preview images. A downloaded set reads them as files from its directory, and any other
 * set reads them as drawable ids from ImageUtils.getImgsInts. The remove button checks
 * StickerDownloadDao, deletes the database entry, clears the directory on a background thread and
 * sends the TIEZHI_DOWNLOADED broadcast. The list itself changes only when setDownLoadList
 * supplies a new one, which also notifies the view.
 */
package com.calvitra.funnycamera.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.calvitra.funnycamera.utils.FileUtil;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.melvalia.library.utils.ToastFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class StickerEditAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater;
    private List<DB_StickerDownload> downLoadList;
    private final Typeface customFont;
    //缓存选项
    private DisplayImageOptions options;

    public StickerEditAdapter(Context context, List<DB_StickerDownload> downLoadList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.downLoadList = downLoadList;
        customFont = Typeface.createFromAsset(context.getAssets(), "fonts/mw.ttf");
        // Both caches are off; every URI here points at a local file or a drawable resource.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .showImageOnLoading(R.drawable.img_placeholder)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public List<DB_StickerDownload> getDownLoadList() {
        return downLoadList;
    }

    /**
     * Swaps the reference and notifies in one step, so a caller can hand in a freshly loaded list
     * and the rows redraw at once.
     */
    public void setDownLoadList(List<DB_StickerDownload> downLoadList) {
        this.downLoadList = downLoadList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downLoadList.size();
    }

    @Override
    public Object getItem(int position) {
        return downLoadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_sticker_edit_item, null);
            holder.homeImg = (ImageView) convertView.findViewById(R.id.home_image);
            holder.img1 = (ImageView) convertView.findViewById(R.id.content_image1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.content_image2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.content_image3);
            holder.img4 = (ImageView) convertView.findViewById(R.id.content_image4);
            holder.triangle_normal = (ImageView) convertView.findViewById(R.id.triangle_imageview);
            holder.online_tiezhi_name = (TextView) convertView.findViewById(R.id.tiezhi_name);
            holder.online_tiezhi_name.setTypeface(customFont);
            holder.isDownLoad = (TextView) convertView.findViewById(R.id.isDownLoad);
            holder.click_remove = (ImageView) convertView.findViewById(R.id.click_remove);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Re-attached on every bind so a recycled row's button acts on the current position. The
        // listener captures position, not the item, and reads downLoadList again when clicked.
        holder.click_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decision comes from the database by name, not from the item's isDownload
                // flag used for binding below. One new DAO is created for the check and another
                // for the removal.
                if (new StickerDownloadDao(mContext).isDownload(downLoadList.get(position).getName())) {
                    //删除数据库
                    new StickerDownloadDao(mContext).removeSticker(downLoadList.get(position).getName());
                    //删除本地文件
                    // The path is taken now: the broadcast below reloads the list, so the row at
                    // position may be another set by the time the thread runs.
                    final String path = downLoadList.get(position).getPath();
                    // Deleting a directory can take time, so it runs off the UI thread. Nothing
                    // waits for it, so the broadcast can go out before the files are gone.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.getFileUtil().deleteDirectory(path);
                        }
                    }).start();

                    // This method does not edit downLoadList; the row stays until a new list
                    // arrives through setDownLoadList.
                    Intent intent = new Intent("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
                    mContext.sendBroadcast(intent);
                } else {
                    // Reached when the database has no download entry for the name; the toast says
                    // only downloaded sets can be removed.
                    ToastFactory.showLongToast(mContext, "这个不能删除，只有已下载的可以删除哦");

                }
            }
        });

        holder.online_tiezhi_name.setText(downLoadList.get(position).getSticker_name());
        // These tags are what the checks below compare against. Because they are set on every
        // bind, each tag test passes whenever it is reached.
        holder.homeImg.setTag("homeImg");
        holder.img1.setTag("img1");
        holder.img2.setTag("img2");
        holder.img3.setTag("img3");
        holder.img4.setTag("img4");

        boolean isDownload = downLoadList.get(position).isDownload();

        if (isDownload) {
            File path = new File(downLoadList.get(position).getPath());
            // files[0] to files[3] are shown as far as the directory holds them; a missing
            // directory shows none. The cover and img1 both show files[0].
            File[] files = path.listFiles();
            // The empty array keeps the length checks below valid. listFiles gives no guaranteed
            // order, so which files appear depends on the file system. For example, two files give
            // homeImg and img1 files[0] and img2 files[1], with no load call for img3 or img4.
            if (files == null) {
                files = new File[0];
            }
            if (files.length > 0 && holder.homeImg.getTag() != null && holder.homeImg.getTag().equals("homeImg")) {
                ImageLoader.getInstance().displayImage("file://" + files[0].getPath(), holder.homeImg, options);
            }
            if (files.length > 0 && holder.img1.getTag() != null && holder.img1.getTag().equals("img1")) {
                ImageLoader.getInstance().displayImage("file://" + files[0].getPath(), holder.img1, options);
            }
            if (files.length > 1 && holder.img2.getTag() != null && holder.img2.getTag().equals("img2")) {
                ImageLoader.getInstance().displayImage("file://" + files[1].getPath(), holder.img2, options);
            }
            if (files.length > 2 && holder.img3.getTag() != null && holder.img3.getTag().equals("img3")) {
                ImageLoader.getInstance().displayImage("file://" + files[2].getPath(), holder.img3, options);
            }
            if (files.length > 3 && holder.img4.getTag() != null && holder.img4.getTag().equals("img4")) {
                ImageLoader.getInstance().displayImage("file://" + files[3].getPath(), holder.img4, options);
            }
        } else {
            // Reads indexes 0 to 4, so the array returned for this name and count must hold at
            // least five ids: index 0 for the cover and 1 to 4 for the previews. Unlike the file
            // branch, the cover and img1 show different images here.
            int[] ints = ImageUtils.getImgsInts(mContext, downLoadList.get(position).getName(), downLoadList.get(position).getCount());

            if (holder.homeImg.getTag() != null && holder.homeImg.getTag().equals("homeImg")) {
                ImageLoader.getInstance().displayImage("drawable://" + ints[0], holder.homeImg, options);
            }
            if (holder.img1.getTag() != null && holder.img1.getTag().equals("img1")) {
                ImageLoader.getInstance().displayImage("drawable://" + ints[1], holder.img1, options);
            }
            if (holder.img2.getTag() != null && holder.img2.getTag().equals("img2")) {
                ImageLoader.getInstance().displayImage("drawable://" + ints[2], holder.img2, options);
            }
            if (holder.img3.getTag() != null && holder.img3.getTag().equals("img3")) {
                ImageLoader.getInstance().displayImage("drawable://" + ints[3], holder.img3, options);
            }
            if (holder.img4.getTag() != null && holder.img4.getTag().equals("img4")) {
                ImageLoader.getInstance().displayImage("drawable://" + ints[4], holder.img4, options);
            }
        }

        return convertView;
    }

    public final class ViewHolder {
        public ImageView homeImg, triangle_normal, img1, img2, img3, img4, click_remove;
        public TextView online_tiezhi_name, isDownLoad;
    }
}
