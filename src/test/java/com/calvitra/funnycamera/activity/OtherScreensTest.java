/*
 * Robolectric tests that drive the app's secondary screens as real activities: the sticker
 * category list, the sticker set screen with swipe paging, download and removal of a set, the
 * rating lock, the online list fed by a local stub server, the cropper and the save-success
 * screen. Each screen is opened through start(), which runs the full lifecycle and drains the main
 * looper so posted work has finished before any assertion. Tests assign static AppConst fields
 * (tiezhiUrl, tiezhiCount, sticker_format, cropperImg) that the screens read, so those assignments
 * must come before the activity is started. A tapped sticker is checked end to end by arrived(),
 * which hands the set screen's outgoing intent to a fresh main screen and reads back the bitmap
 * that lands in its frame.
 */
package com.calvitra.funnycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.AppConfig;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.AppUtils;
import com.calvitra.funnycamera.utils.ArrayResource;
import com.calvitra.funnycamera.utils.SharedPreferencesUtil;
import com.calvitra.funnycamera.view.EditImageView;
import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Category list, sticker set screen, list with online tab, cropper, save success. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * setup() takes the activity through create, start, resume and visible; idling afterwards runs
     * whatever those callbacks posted, so the caller sees a settled screen.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Opens the set screen on the category at index, using the same "index" extra that the
     * category list is shown to send in the first test.
     */
    private static TieZiImgActivity set(int index) {
        return start(TieZiImgActivity.class, new Intent().putExtra("index", index));
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; idling after the click
     * lets the handler's posted work complete before the test reads state.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends down, move and up at y = 100, 10 ms apart; fromX greater than toX is a leftward swipe,
     * e.g. 300 to 20 passes through 160 and pages forward to the next set.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /** Runs the main looper until done holds, at most 10 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms; the condition is checked before each sleep, so a condition
        // that already holds returns at once, and on timeout it returns quietly, leaving the
        // following assertion to report the failure. The sleep lets background threads progress,
        // and the idle delivers what they posted.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Hands the intent the set screen started to the main screen; returns the sticker it adds. */
    private static Bitmap arrived(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each call sees only intents
        // started since the previous one.
        Intent add = shadowOf(from).getNextStartedActivity();
        assertEquals(PhotoCutActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("addTiezhi", add.getStringExtra("flag"));
        // The main screen is built without the intent and then receives it through newIntent,
        // which is the onNewIntent path.
        ActivityController<PhotoCutActivity> main = Robolectric.buildActivity(PhotoCutActivity.class).setup();
        FrameLayout frame = main.get().findViewById(R.id.frame);
        main.newIntent(add);
        // The sticker is added asynchronously, so the frame is polled until its first child
        // appears.
        waitFor(() -> frame.getChildCount() > 0);
        return ((EditImageView) frame.getChildAt(0)).getBitmapSelf();
    }

    /**
     * Writes a w x h ARGB_8888 bitmap, which starts fully transparent, as a PNG temp file; only
     * its size matters to the callers.
     */
    private static String png(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void categoryListOpensSetAndBackShowsMainScreen() {
        AddTiezhiFragment a = start(AddTiezhiFragment.class, new Intent());
        ListView list = a.findViewById(R.id.add_tiezhi_listview);
        // 17 categories; row 3's name and its fourth preview image prove the adapter binds real
        // data.
        assertEquals(17, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("玩具", ((TextView) row.findViewById(R.id.tiezhi_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.content_image4)).getDrawable());

        list.performItemClick(row, 3, 3);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TieZiImgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("index", -1));
        // Clicking a category also stores its sticker count (60 for index 3) in a static for the
        // set screen to read.
        assertEquals(60, AppConst.tiezhiCount);

        a.findViewById(R.id.back_textView).performClick();
        assertEquals(PhotoCutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setScreenShowsGridPagesBySwipeAndTapAddsTheShownSticker() throws Exception {
        // Set 0 holds 12 stickers and set 1 holds 36, so the grid's count shows which set is on
        // screen after each swipe.
        TieZiImgActivity a = set(0);
        TextView name = a.findViewById(R.id.tv_name);
        GridView grid = a.findViewById(R.id.gv_imgs);
        assertEquals("阿欢", name.getText().toString());
        assertEquals(12, grid.getAdapter().getCount());

        swipe(grid, 300, 20);
        assertEquals(ArrayResource.getClassifyNameStrs(a)[1], name.getText().toString());
        assertEquals(36, grid.getAdapter().getCount());
        swipe(grid, 20, 300);
        assertEquals("阿欢", name.getText().toString());
        assertEquals(12, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, 2);
        assertEquals("drawable://" + R.drawable.ahuan2, grid.getAdapter().getItem(2));
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.ahuan2).sameAs(arrived(a)));
        assertTrue(a.isFinishing());

        a = set(0);
        grid = a.findViewById(R.id.gv_imgs);
        // Opened on set 0 but swiped to set 1 before tapping position 30, which set 0 does not
        // have, so the added sticker must come from the set shown, not the set opened.
        swipe(grid, 300, 20);
        grid.performItemClick(null, 30, 30);
        assertEquals("drawable://" + R.drawable.whitescrawl30, grid.getAdapter().getItem(30));
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.whitescrawl30).sameAs(arrived(a)));
    }

    @Test
    public void downloadFetchesTheShownSetAndRemoveDeletesIt() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"), 0);
        try {
            // Set folders are fetched from under this base, so set "ahuan" is read from
            // Food/ahuan/ on the stub.
            AppConst.tiezhiUrl = server.getUrl() + "Food/";
            // opened on 白色涂鸦 (36), swiped back to 阿欢 (12): the download fetches 12
            AppConst.tiezhiCount = 36;
            TieZiImgActivity a = set(1);
            swipe(a.findViewById(R.id.gv_imgs), 20, 300);
            Button btn = a.findViewById(R.id.btn_download);
            assertEquals("下载贴纸", btn.getText().toString());

            // The download asks first; the label flips to the remove text only once all files are
            // stored, which is what the wait polls for.
            btn.performClick();
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // The lambda needs an effectively final variable, and btn is reassigned further down.
            Button shown = btn;
            waitFor(() -> "移除贴纸".contentEquals(shown.getText()));
            assertEquals("移除贴纸", btn.getText().toString());
            // The progress dialog ends at 100, and 12 files named ahuan0..ahuan11 sit in the set's
            // folder, matching the shown set rather than the 36 stored in tiezhiCount.
            assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
            File dir = new File(AppConfig.tiezhiDownLoadpath, "ahuan");
            assertEquals(12, dir.list().length);
            assertTrue(new File(dir, "ahuan11.png").length() > 0);
            // The stored "y" under the set's folder name is what a later visit reads to show the
            // remove label.
            assertEquals("y", new SharedPreferencesUtil(a).get("ahuan"));

            // a new visit sees the stored state; removing asks first, then deletes folder and mark
            a = set(0);
            btn = a.findViewById(R.id.btn_download);
            assertEquals("移除贴纸", btn.getText().toString());
            btn.performClick();
            // Declining the removal leaves the folder; only the positive button deletes it and
            // empties the stored mark.
            clickDialog(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(dir.exists());
            btn.performClick();
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertFalse(dir.exists());
            assertEquals("", new SharedPreferencesUtil(a).get("ahuan"));
            assertEquals("下载贴纸", btn.getText().toString());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void lockedSetAsksForRatingAndUnlocksOnlyWhenMarketOpens() {
        // Set 6 is gated: a tap opens the rating dialog instead of starting the main screen, and
        // declining keeps the lock.
        TieZiImgActivity a = set(6);
        GridView grid = a.findViewById(R.id.gv_imgs);
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppUtils.isLock(a));

        // no market app: the start fails and the lock stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(AppUtils.isLock(a));

        // With checking off, the market intent is recorded, and only then does the lock clear.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        grid.performItemClick(null, 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        assertFalse(AppUtils.isLock(a));

        // unlocked: the tap goes to the main screen; sets 0..5 were never gated
        grid.performItemClick(null, 0, 0);
        assertEquals("addTiezhi", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
        // Writes an empty "unLock" value before opening set 5, so set 5 is shown to add its
        // sticker without any stored unlock.
        new SharedPreferencesUtil(a).add("unLock", "");
        TieZiImgActivity free = set(5);
        ((GridView) free.findViewById(R.id.gv_imgs)).performItemClick(null, 0, 0);
        assertEquals("addTiezhi", shadowOf(free).getNextStartedActivity().getStringExtra("flag"));
    }

    @Test
    public void onlineButtonShowsOnlineSetsFromTheServerThatOpenInOnlineMode() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server-data"), 0);
        // The two statics are saved here and written back in finally, since both are pointed at
        // the stub for this test.
        String format = AppConst.sticker_format, url = AppConst.tiezhiUrl;
        try {
            AppConst.sticker_format = AppConst.tiezhiUrl = server.getUrl() + "Food/";
            onlineSets();
        } finally {
            AppConst.sticker_format = format;
            AppConst.tiezhiUrl = url;
            server.stop();
        }
    }

    private void onlineSets() throws Exception {
        TieZhiListActivity a = start(TieZhiListActivity.class, new Intent());
        Button local = a.findViewById(R.id.local_button), online = a.findViewById(R.id.online_button);
        // Switching tabs loads the online list; the idle lets it bind before the tab colours and
        // the row count are read.
        online.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Color.WHITE, online.getCurrentTextColor());
        assertEquals(Color.parseColor("#f27a5c"), local.getCurrentTextColor());

        ListView list = a.findViewById(R.id.add_onlinetiezhi_listview);
        // Row count and row names come from AppConst.mapList, filled from the server's listing,
        // with "NameSC" as the shown name.
        assertEquals(AppConst.mapList.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(AppConst.mapList.get(0).get("NameSC"), ((TextView) row.findViewById(R.id.tiezhi_name)).getText().toString());
        ImageView cover = row.findViewById(R.id.home_image);
        // Covers load asynchronously, so the wait lasts until a real bitmap replaces any
        // placeholder; its 64 px width ties it to the server file.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth()); // Food/ahuan/ahuan0.png
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TieZiImgActivity.class.getName(), next.getComponent().getClassName());
        // An online set opens with "Online" in "localOrOnline" and a count of 12 stored for the
        // set screen.
        assertEquals("Online", next.getStringExtra("localOrOnline"));
        assertEquals(12, AppConst.tiezhiCount);

        // Starting the set screen with that exact intent makes its tapped sticker come from the
        // server, so it must match the file decoded straight from disk.
        TieZiImgActivity set = start(TieZiImgActivity.class, next);
        assertEquals(AppConst.mapList.get(0).get("NameSC"), ((TextView) set.findViewById(R.id.tv_name)).getText().toString());
        ((GridView) set.findViewById(R.id.gv_imgs)).performItemClick(null, 2, 2);
        assertTrue(BitmapFactory.decodeFile("stubs/server-data/Food/ahuan/ahuan2.png").sameAs(arrived(set)));

        // Returning to the local tab swaps the colours back: white marks the active tab, #f27a5c
        // the other.
        local.performClick();
        assertEquals(Color.WHITE, local.getCurrentTextColor());
        assertEquals(Color.parseColor("#f27a5c"), online.getCurrentTextColor());
    }

    @Test
    public void cropperCropsWithChosenRatioAndReturns14() throws Exception {
        CropperActivity a = start(CropperActivity.class, new Intent().putExtra("imgPath", png(300, 200)));
        CropImageView crop = a.findViewById(R.id.cropImageView);
        // The size list has 9 entries; positions 1 to 8 map in order to these ratios, so position
        // i + 1 is checked against ratios[i], e.g. position 8 against 16/9, about 1.78, within
        // 0.05.
        int[][] ratios = {{1, 1}, {3, 2}, {3, 5}, {4, 3}, {4, 6}, {5, 7}, {8, 10}, {16, 9}};
        for (int i = 0; i < ratios.length; i++) {
            a.findViewById(R.id.tv_size).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ListView sizes = d.findViewById(R.id.lv_size);
            assertEquals(9, sizes.getAdapter().getCount());
            sizes.performItemClick(null, i + 1, i + 1);
            assertFalse(d.isShowing());
            RectF r = crop.getActualCropRect();
            assertEquals((float) ratios[i][0] / ratios[i][1], r.width() / r.height(), 0.05f);
        }
        // Confirming stores the crop in AppConst.cropperImg, sets result code 14 and finishes.
        a.findViewById(R.id.tv_ok).performClick();
        assertNotNull(AppConst.cropperImg);
        assertEquals(14, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // A bitmap handed over as "data" inside "imgBundle" also opens the cropper; cancelling it
        // leaves cropperImg null and finishes.
        Bundle b = new Bundle();
        b.putParcelable("data", Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
        a = start(CropperActivity.class, new Intent().putExtra("imgBundle", b));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_cancel).performClick();
        assertNull(AppConst.cropperImg);
        assertTrue(a.isFinishing());

        // cropperImg is preset so that the back key is shown to clear it, not just to leave it
        // unset.
        AppConst.cropperImg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        a = start(CropperActivity.class, new Intent().putExtra("imgPath", png(30, 20)));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(AppConst.cropperImg);
        assertTrue(a.isFinishing());

        // With neither "imgPath" nor "imgBundle", the cropper finishes at once.
        assertTrue(start(CropperActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void saveSuccessShowsPictureAddsToGalleryAndBackReturns16() throws Exception {
        // The saved file is shown, and one media-store insert into the external images table adds
        // it to the gallery; back then returns result code 16.
        SaveSuccessActivity a = start(SaveSuccessActivity.class, new Intent().putExtra("saveImgPath", png(60, 40)));
        assertNotNull(((ImageView) a.findViewById(R.id.iv_saveImg)).getDrawable());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
        a.findViewById(R.id.btn_back).performClick();
        assertEquals(16, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
