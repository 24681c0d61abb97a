/*
 * Lists the stored stickers in a drag-sort list. Dropping a row swaps the weights of two entries,
 * and removing a row deletes a downloaded sticker from StickerDownloadDao. Neither listener edits
 * the list in place: each writes to the DAO and sends TIEZHI_DOWNLOADED. This screen's own
 * receiver answers that broadcast by reading the whole list again and handing it to the adapter.
 * The receiver is registered in initData and unregistered in onDestroy, so those two calls must
 * stay paired.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvitra.den.R;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.adapter.StickerEditAdapter;
import com.calvitra.funnycamera.dragsortlist.DragSortListView;
import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.melvalia.library.utils.ToastFactory;

import java.util.List;

/**
 * <p/>
 * Desc:贴纸管理界面
 */
public class StickerEditActivity extends Activity {

    private DragSortListView sticker_edit_list;
    private StickerEditAdapter adapter;
    private Context context;
    private Typeface customFont;
    private Button tiezhi_back;
    /**
     * Rows the adapter was last given. Both listeners look up sticker names by list position here,
     * so the field is replaced on every reload to keep positions matching the rows on screen.
     */
    private List<DB_StickerDownload> downloadList;
    private StickerDownloadDao stickerDownloadDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);
        context = this;
        // initView must run first, because it fills downloadList, which initData passes to the
        // adapter.
        initView();
        initData();
    }

    private void initView() {
        customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
        sticker_edit_list = (DragSortListView) findViewById(R.id.sticker_edit_list);
        stickerDownloadDao = new StickerDownloadDao(context);
        downloadList = stickerDownloadDao.getDownloadList();

        tiezhi_back = (Button) findViewById(R.id.tiezhi_back);
        tiezhi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tiezhi_back.setTypeface(customFont);

    }

    private void initData() {
        adapter = new StickerEditAdapter(context, downloadList);
        sticker_edit_list.setAdapter(adapter);
        sticker_edit_list.setDropListener(onDrop);
        sticker_edit_list.setRemoveListener(onRemove);
        IntentFilter filter_tiezhi = new IntentFilter("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
        // Registered on the activity itself; onDestroy unregisters this same instance.
        context.registerReceiver(receiver_downloaded, filter_tiezhi);
    }

    BroadcastReceiver receiver_downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.calvitra.funnycamera.TIEZHI_DOWNLOADED":
                    // The list is read again in full from the DAO rather than patched, so a
                    // reorder or removal made by the listeners below shows up here.
                    downloadList = stickerDownloadDao.getDownloadList();
                    adapter.setDownLoadList(downloadList);
                    break;
                default:
                    break;
            }

        }
    };

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Only the two rows at the ends of the drag trade weights. Dragging from 0 to 2 swaps
            // the first and third stickers and leaves the second where it was.
            String sticker1 = downloadList.get(from).getName();
            String sticker2 = downloadList.get(to).getName();
            StickerDownloadDao stickerDownloadDao = new StickerDownloadDao(context);
            stickerDownloadDao.swicthWight(sticker1, sticker2);
            // This broadcast reaches the receiver above, which reloads the new order, and also any
            // other screen registered for the same action.
            Intent i = new Intent("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
            context.sendBroadcast(i);
        }
    };
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // A sticker not recorded as downloaded stays in the list, and the user only sees a
            // toast.
            boolean isDownLoaded = stickerDownloadDao.isDownload(downloadList.get(which).getName());
            if (!isDownLoaded) {
                ToastFactory.showLongToast(context, "这个不能删除，只有已下载的可以删除哦");
            } else {
                StickerDownloadDao stickerDownloadDao = new StickerDownloadDao(context);
                stickerDownloadDao.removeSticker(downloadList.get(which).getName());
                Intent i = new Intent("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
                context.sendBroadcast(i);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver_downloaded);
    }
}
