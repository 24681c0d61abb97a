/*
 * Tests the main editing screen on a 360 x 640 dp xxhdpi display, i.e. 1080 x 1920 px at 3x.
 * Before each test, AppConst.sdPath is pointed at the external storage directory, cropperImg is
 * cleared, the activity is set up and a 180 x 120 red/blue sticker file is written; afterwards,
 * sdPath is put back. Pictures enter through pick() (a gallery result) or the camera, and stickers
 * through addSticker() (a result from LocalTiezhiActivity). Touch helpers feed onTouchEvent
 * directly, shifting y by 80 px so that test coordinates are frame pixels. Geometry is checked
 * through the sticker's leftTop and rightBottom points to within 1 px, so each expected value
 * below is a hand-traced rotation or scaling about the sticker centre.
 */
package com.calvitra.funnycamera.activity;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.graphics.Bitmap.Config.ARGB_8888;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvitra.den.R;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.view.EditImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.waps.AppConnect;

/** Main screen on 1080x1920 px: a 180x120 sticker lands at (360,640)-(720,880); touches in frame pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoCutActivityTest {
    private PhotoCutActivity a;
    private FrameLayout frame;
    private String stickerUrl;
    /**
     * Read when the instance is built, before launch() overwrites the static, so restoreSdPath()
     * can put back the original value.
     */
    private final String sdPath = AppConst.sdPath;

    @Before
    public void launch() throws Exception {
        // file("") is the external storage directory itself, so camera output and saved files land
        // under it.
        AppConst.sdPath = file("").getPath();
        AppConst.cropperImg = null;
        a = Robolectric.buildActivity(PhotoCutActivity.class).setup().get();
        frame = a.findViewById(R.id.frame);
        stickerUrl = "file://" + picture(file("sticker.png"), 180, 120, Color.RED, Color.BLUE);
    }

    @After
    public void restoreSdPath() {
        AppConst.sdPath = sdPath;
    }

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** A PNG of w x h: left half one colour, right half another. */
    private static File picture(File f, int w, int h, int left, int right) throws Exception {
        // Filled with the right colour, then only the left w/2 columns are painted over; for the
        // 180 px sticker, columns 0..89 are red and 90..179 blue, so pixel (0,0) turns blue once
        // the sticker is mirrored.
        Bitmap b = Bitmap.createBitmap(w, h, ARGB_8888);
        b.eraseColor(right);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The photo button starts a chooser whose wrapped EXTRA_INTENT must be ACTION_GET_CONTENT; the
     * result is then delivered with uri as its data.
     */
    private void pick(Uri uri) {
        a.findViewById(R.id.iv_photo).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /**
     * n, the child count before the add, is also the index the new sticker takes; the loop polls
     * for up to 10 s because the sticker is added asynchronously.
     */
    private EditImageView addSticker(String url) throws Exception {
        int n = frame.getChildCount();
        a.findViewById(R.id.iv_add).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LocalTiezhiActivity.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(AppConst.sticker_url, url));
        for (int i = 0; i < 500 && frame.getChildCount() == n; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (EditImageView) frame.getChildAt(n);
    }

    private EditImageView pictureWithSticker() throws Exception {
        // A 640 x 320 picture fits the width as 1080 x 540, and the sticker then lands centred at
        // (360,640)-(720,880), centre (540,760).
        pick(Uri.fromFile(picture(file("wide.png"), 640, 320, Color.GREEN, Color.GREEN)));
        return addSticker(stickerUrl);
    }

    private void touch(int action, float x, float y) { // the screen subtracts 80 px from raw y
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y + 80, 0));
    }

    private void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(ACTION_DOWN, x1, y1);
        touch(ACTION_MOVE, x2, y2);
        touch(ACTION_UP, x2, y2);
    }

    /**
     * pc[0] is (640,940) raw, i.e. (640,860) after the 80 px shift; pointer ids 0 and 1 let a
     * POINTER_DOWN with index 1 add the second finger.
     */
    private void twoFingers(int action, float x1, float y1) { // the first finger stays at (640,860)
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = 640;
        pc[0].y = 940;
        pc[1].x = x1;
        pc[1].y = y1 + 80;
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[] {0, 1}, pc, 0, 1, 1, 0, 0, 0, 0));
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void assertPoint(PointF p, float x, float y) {
        assertEquals(x, p.x, 1);
        assertEquals(y, p.y, 1);
    }

    /** The device's media store: each image is the file at path; a scanned file keeps its Uri. */
    public static class Media extends ContentProvider {
        static String path;
        public boolean onCreate() { return true; }
        /**
         * Each query returns one row holding path, so any image content Uri resolves to that one
         * file.
         */
        public Cursor query(Uri u, String[] cols, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[] {path});
            return c;
        }
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] args) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
    }

    @Test
    public void galleryPictureIsFittedToWidthOrHeightAndCentred() throws Exception {
        Media.path = picture(file("wide.png"), 640, 320, Color.GREEN, Color.GREEN).getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        pick(Uri.parse("content://media/external/images/media/7"));
        assertEquals(View.GONE, shown(R.id.ll_selectEditImg));
        assertEquals(View.VISIBLE, shown(R.id.ll_edit));
        // 640 x 320 scaled to width 1080 gives height 540, centred as (1920 - 540) / 2 = 690, i.e.
        // 690..1230. A 200 x 800 picture fits the height: width 480, left (1080 - 480) / 2 = 300,
        // giving 300..780.
        assertEquals(new Rect(0, 690, 1080, 1230), frame.getClipBounds()); // 1080x540, centred
        for (int[] t : new int[][] {{200, 800, 300, 780}, {1080, 1920, 0, 1080}}) { // tall; screen-sized
            a.onActivityResult(PhotoCutActivity.GotoPhoto, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture(file("p.png"), t[0], t[1], Color.RED, Color.RED))));
            assertEquals(new Rect(t[2], 0, t[3], 1920), frame.getClipBounds());
        }
    }

    @Test
    public void cameraPhotoIsReadFromTheOutputFileOrTheThumbnail() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        a.findViewById(R.id.iv_camera).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(out.getPath().startsWith(AppConst.sdPath));
        // The camera result carries no data, so the picture must be read from the EXTRA_OUTPUT
        // file; 540 x 960 has the screen's ratio and fills 1080 x 1920.
        picture(new File(out.getPath()), 540, 960, Color.GREEN, Color.GREEN);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals(new Rect(0, 0, 1080, 1920), frame.getClipBounds());
        // a screen that named no output file takes the "data" thumbnail
        PhotoCutActivity b = Robolectric.buildActivity(PhotoCutActivity.class).setup().get();
        b.onActivityResult(PhotoCutActivity.Gotocamera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 90, ARGB_8888)));
        // A 160 x 90 thumbnail scales to 1080 x 607.5, top (1920 - 607.5) / 2 = 656.25, giving
        // 656..1263.
        assertEquals(new Rect(0, 656, 1080, 1263), b.findViewById(R.id.frame).getClipBounds());
    }

    @Test
    public void stickersComeFromTheListAPlaceholderANewIntentAndTheCropper() throws Exception {
        EditImageView s = pictureWithSticker();
        assertPoint(s.rightBottom, 720, 880);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, ARGB_8888);
        frame.draw(new Canvas(shot));
        // The screenshot pixel just inside the sticker's top-left corner shows the delete handle's
        // colour.
        assertEquals(0xFFE53935, shot.getPixel(390, 640)); // top-left: the delete handle
        // A missing file still adds a sticker, drawn with the placeholder image; the newest
        // sticker is selected and the earlier one deselected.
        EditImageView failed = addSticker("file://" + file("missing.png"));
        assertTrue(failed.isSelect() && !s.isSelect());
        assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.img_placeholder)
                .sameAs(failed.getBitmapSelf()));

        a.onNewIntent(new Intent().putExtra("flag", "addTiezhi").putExtra("imgResourceInt", R.drawable.ahuan0));
        // The picture plus three stickers: the list sticker, the placeholder and the one from the
        // resource id.
        assertEquals(4, frame.getChildCount());

        // The "GotoPhotoCut" flag replaces the picture with AppConst.cropperImg; a 1080 x 1920
        // crop fills the whole frame.
        AppConst.cropperImg = Bitmap.createBitmap(1080, 1920, ARGB_8888);
        a.onNewIntent(new Intent().putExtra("flag", "GotoPhotoCut"));
        assertEquals(new Rect(0, 0, 1080, 1920), frame.getClipBounds());
    }

    @Test
    public void touchDragsMirrorsScalesRotatesZoomsWithTwoFingersAndDeletes() throws Exception {
        EditImageView under = pictureWithSticker(), s = addSticker(stickerUrl);
        // Dragging from the centre by (100,100) moves leftTop from (360,640) to (460,740);
        // (470,970) then lies on the bottom-left corner (460,980).
        drag(540, 760, 640, 860);
        assertPoint(s.leftTop, 460, 740);
        tap(470, 970); // bottom-left handle
        assertEquals(Color.BLUE, s.getBitmapSelf().getPixel(0, 0));
        // bottom-right handle: 1.5x as far from the centre (640,860), 90 degrees on
        drag(820, 980, 460, 1130);
        assertPoint(s.rightBottom, 460, 1130);
        // two fingers: half the distance, 90 degrees on
        touch(ACTION_DOWN, 640, 860);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 840, 860);
        twoFingers(ACTION_MOVE, 840, 860);
        twoFingers(ACTION_MOVE, 640, 960);
        touch(ACTION_UP, 640, 860);
        assertPoint(s.rightBottom, 505, 770);
        // Top-left offset (-180,-120), scaled 0.75 and turned 180 degrees, is (135,90), i.e.
        // (775,950); deleting leaves the picture and the lower sticker.
        tap(775, 950); // top-left handle
        assertEquals(2, frame.getChildCount());
        tap(370, 870); // the bottom-left handle of the one below
        assertEquals(Color.BLUE, under.getBitmapSelf().getPixel(0, 0));
    }

    @Test
    public void touchSelectsTheTopmostStickerWhereBoxesOverlap() throws Exception {
        EditImageView under = pictureWithSticker(), top = addSticker(stickerUrl);
        // The top sticker is moved to x 560..920, overlapping the lower one's 360..720, so x 620
        // is inside both and x 420 only inside the lower one.
        drag(540, 760, 740, 760);
        tap(620, 760);
        assertTrue(top.isSelect() && !under.isSelect());
        tap(420, 760);
        assertTrue(under.isSelect() && !top.isSelect());
        // Selecting the lower sticker raises it to the last child, so the next tap at 620 keeps it
        // selected.
        assertTrue(frame.getChildAt(2) == under);
        tap(620, 760);
        assertTrue(under.isSelect());
        tap(100, 300);
        assertFalse(under.isSelect() || top.isSelect());
    }

    @Test
    public void handlesReach60PxFromTheirCornersAndMovesOutOfBoundsChangeNothing() throws Exception {
        pictureWithSticker();
        // Against corner (360,640), a tap 60 px to the right misses the delete handle and 59 px
        // hits it; the bottom-left mirror handle at (360,880) behaves the same.
        tap(420, 699); // top-left: delete
        assertEquals(2, frame.getChildCount());
        tap(419, 699);
        assertEquals(1, frame.getChildCount());
        EditImageView s = addSticker(stickerUrl);
        tap(420, 821); // bottom-left: mirror
        assertEquals(Color.RED, s.getBitmapSelf().getPixel(0, 0));
        tap(419, 821);
        assertEquals(Color.BLUE, s.getBitmapSelf().getPixel(0, 0));
        // Against the bottom-right corner (720,880), a touch 61 px left drags the body down 100
        // px; then 60 px from the moved corner (720,980) works the handle and turns the sticker.
        drag(659, 820, 659, 920); // bottom-right: just outside it drags
        assertPoint(s.leftTop, 360, 740);
        drag(660, 920, 660, 1020);
        assertTrue(Math.abs(s.leftTop.x - 360) > 10); // turned

        // Copied so the comparison is against the values before the three rejected moves.
        Matrix before = new Matrix(s.getImageMatrix());
        PointF corner = new PointF(s.rightBottom.x, s.rightBottom.y);
        drag(540, 860, 40, 860); // finger within 50 px of the side
        drag(540, 860, 540, 1850); // finger within 100 px of the bottom
        drag(s.rightBottom.x, s.rightBottom.y, 1070, 1800); // scaled far beyond the screen
        assertEquals(before, s.getImageMatrix());
        assertPoint(s.rightBottom, corner.x, corner.y); // the handles stay on the sticker shown
    }

    @Test
    public void saveCutsThePictureAreaWritesAFileAddsItToTheGalleryAndShares() throws Exception {
        EditImageView s = pictureWithSticker();
        // Saving deselects the sticker first, so its handles are not drawn into the output.
        a.findViewById(R.id.iv_save).performClick();
        assertFalse(s.isSelect());
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri out = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(AppConst.sdPath, AppConst.CACHE_DIR), new File(out.getPath()).getParentFile());
        Bitmap saved = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(out));
        // Only the picture area is written: 1080 x 540 px, cut from frame rows 690..1230.
        assertEquals(1080 * 540, saved.getWidth() * saved.getHeight());
        assertTrue(Color.green(saved.getPixel(100, 270)) > 200); // the picture
        // The sticker spans frame y 640..880, i.e. -50..190 in the output, so (400,50) falls in
        // its red left half, and (390,185), where the mirror handle would sit, is still red.
        assertTrue(Color.red(saved.getPixel(400, 50)) > 200); // the sticker
        assertTrue(Color.red(saved.getPixel(390, 185)) > 200); // without its handles
        assertEquals("已保存到Funny 手绘", ShadowToast.getTextOfLatestToast());
        // One gallery insert, plus a share intent whose stream lies in sdPath's cache folder.
        assertEquals(1, shadowOf(a.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void clearAsksFirstThenEmptiesTheFrameAndShowsTheStartPanel() throws Exception {
        pictureWithSticker();
        a.findViewById(R.id.iv_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Declining closes the dialog and keeps the picture and the sticker; confirming empties
        // the frame, restores the start panel and clears cropperImg.
        d.findViewById(R.id.btn_no).performClick();
        assertFalse(d.isShowing());
        assertEquals(2, frame.getChildCount());
        a.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, frame.getChildCount());
        assertEquals(View.VISIBLE, shown(R.id.ll_selectEditImg));
        assertEquals(View.GONE, shown(R.id.ll_edit));
        assertNull(AppConst.cropperImg);
        pick(Uri.fromFile(file("wide.png")));
        // A new pick after clearing leaves just the picture, so nothing from before survives.
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheAdsAndFinishes() {
        // The listener fails the test if it is ever invoked, and showPopAd is called only after
        // the screen has finished.
        AppConnect.getInstance(a).setPopAdNoDataListener(() -> fail("ads still open"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back shows the back_two toast and keeps the screen; a second back right after
        // finishes it.
        a.dispatchKeyEvent(back);
        assertEquals(a.getString(R.string.back_two), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
        AppConnect.getInstance(a).showPopAd(a);
    }
}
