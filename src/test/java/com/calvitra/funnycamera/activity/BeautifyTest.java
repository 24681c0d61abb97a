/*
 * Tests the beautify flow: the hub and its filter, adjust, rotate and crop screens, which all
 * share the picture in the static AppConst.cropperImg. Each test puts a picture there, opens a
 * screen, drives it with taps and clicks, and reads back both the static field and the bitmap held
 * by the GPUImage preview, taken through reflection. The checks cover fitting into the 320x357
 * area, results passed to the hub and the main screen, and back restoring the copy taken on entry.
 * GL ES 2.0 support is reported before each test, and the shared static fields are reset after it.
 */
package com.calvitra.funnycamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.model.FilterBean;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.XmlUtil;
import com.calvitra.funnycamera.view.HorizontalListView;
import com.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** Beautify hub, filter, adjust, rotate and crop. Screen 320x470 px, title bar 48 px: a picture fits into 320x357. */
@RunWith(RobolectricTestRunner.class)
public class BeautifyTest {
    /**
     * The application context, used here for the filter XML, assets and strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void openGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        // Reports GL ES 2.0 (0x20000 is major 2, minor 0) before any screen with a GPUImage
        // preview is built.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @After
    public void clear() {
        // These are static fields, so they are cleared after each test; otherwise filters or a
        // picture from one test could reach the next.
        AppConst.allFilters.clear();
        AppConst.cropperImg = null;
    }

    /** Red, green / blue, yellow quadrants. */
    private static Bitmap quadrants(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? Color.RED : Color.GREEN) : (x < w / 2 ? Color.BLUE : Color.YELLOW));
        return b;
    }

    /** Colours at the four corners: top-left, top-right, bottom-left, bottom-right. */
    private static int[] corners(Bitmap b) {
        // Samples 2 px in from each edge, so an off-by-one at the border after scaling or rotating
        // does not change which quadrant is read; for 178x357 the points are x=2 or 175 and y=2 or
        // 354.
        int r = b.getWidth() - 3, d = b.getHeight() - 3;
        return new int[]{b.getPixel(2, 2), b.getPixel(r, 2), b.getPixel(2, d), b.getPixel(r, d)};
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() runs create, start and resume; idling the main looper then runs posted work,
        // such as sizing that depends on layout.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The picture handed to the screen's GPUImage preview. */
    private static Bitmap shown(Activity a) throws Exception {
        // Reads GPUImage's private mCurrentBitmap field, so assertSame can tell whether the
        // preview holds the very object in AppConst.cropperImg and not a copy.
        Field f = GPUImage.class.getDeclaredField("mCurrentBitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(((GPUImageView) a.findViewById(R.id.beautify_gpuimage)).getGPUImage());
    }

    /** A finger tap on the list item at pos. */
    private static void tap(HorizontalListView list, int pos) {
        View c = list.getChildAt(pos);
        // getLeft is in content coordinates, so scrollX is subtracted to hit the centre of the
        // child as the user sees it; only horizontal scroll is corrected for.
        float x = c.getLeft() + c.getWidth() / 2f - list.getScrollX(), y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A press and a release 20 ms apart at the same point, read as a tap and not as a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String label(HorizontalListView list, int pos, int textId) {
        // pos is an index among the laid-out children, not an adapter position, and the same holds
        // for tap.
        return ((TextView) list.getChildAt(pos).findViewById(textId)).getText().toString();
    }

    /** Each name in the bar is laid out as tall as its text, inside the bar. */
    private static void assertNamesShowWhole(HorizontalListView list) {
        // Idles first so the texts are laid out, because getLayout() returns null before layout.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView name = item.findViewById(R.id.item_icon_name);
            // The text view must be at least as tall as its text layout, and its bottom, shifted
            // by the item's top, must not go past the bar's height.
            assertTrue(name.getText() + " " + name.getHeight(), name.getHeight() >= name.getLayout().getHeight()
                    && item.getTop() + name.getBottom() <= list.getHeight());
        }
    }

    private static void assertPreviewSize(Activity a, int width, int height) {
        ViewGroup.LayoutParams p = a.findViewById(R.id.beautify_gpuimage).getLayoutParams();
        // Compares the sizes as "WxH" strings, so a failure shows both dimensions at once.
        assertEquals(width + "x" + height, p.width + "x" + p.height);
    }

    private static Intent clickFor(Activity a, int id) {
        a.findViewById(id).performClick();
        // If the click started nothing for result, the shadow returns null and reading .intent
        // throws.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void hubFitsThePictureOpensTheFourScreensAndBackRestoresTheCopy() throws Exception {
        AppConst.cropperImg = quadrants(400, 300);
        BeautifyPhotoActivity hub = open(BeautifyPhotoActivity.class, null);
        // Width is the limit for 400x300: scale 320/400 = 0.8 gives 320x240, and 240 stays under
        // 357.
        assertEquals(320, AppConst.cropperImg.getWidth());
        assertEquals(240, AppConst.cropperImg.getHeight());
        // The preview shows the fitted bitmap object itself.
        assertSame(AppConst.cropperImg, shown(hub));
        int[] ids = {R.id.filter_relative, R.id.adjust_relative, R.id.rotate_relative, R.id.cropper_relative};
        Class<?>[] screens = {BeautifyFilterActivity.class, BeautifyAdjustActivity.class, BeautifyRotateActivity.class,
                BeautifuCropperActivity.class};
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            // All four screens are started with request code 4.
            assertEquals(4, started.requestCode);
        }
        // Back finishes the hub and puts the entry copy back: width 400 and red at (0,0) again, so
        // fitting left the copy untouched.
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
        assertEquals(400, AppConst.cropperImg.getWidth());
        assertEquals(Color.RED, AppConst.cropperImg.getPixel(0, 0));

        // no picture (the app restarted on these screens): each screen closes, the hub takes it back
        AppConst.cropperImg = null;
        BeautifyPhotoActivity empty = open(BeautifyPhotoActivity.class, null);
        for (int i = 0; i < ids.length; i++) {
            Intent next = clickFor(empty, ids[i]);
            // With cropperImg null, each screen finishes during setup; feeding RESULT_CANCELED
            // back to the hub must then leave it working for the next click.
            assertTrue(open(screens[i].asSubclass(Activity.class), next).isFinishing());
            shadowOf(empty).receiveResult(next, Activity.RESULT_CANCELED, null);
        }
    }

    @Test
    public void aCropMadeFromTheHubBecomesTheMainScreenBackground() throws Exception {
        PhotoCutActivity main = open(PhotoCutActivity.class, null);
        // The picture is set after the main screen opens and just before the click, so the hub
        // starts with it.
        AppConst.cropperImg = quadrants(400, 300);
        Intent toHub = clickFor(main, R.id.iv_bgsmall);
        BeautifyPhotoActivity hub = open(BeautifyPhotoActivity.class, toHub);
        Intent toCrop = clickFor(hub, R.id.cropper_relative);
        BeautifuCropperActivity crop = open(BeautifuCropperActivity.class, toCrop);
        // Position 1 is the 1:1 ratio, so cropping the fitted 320x240 picture gives 240x240.
        tap((HorizontalListView) crop.findViewById(R.id.beautify_cropper_listView), 1);
        // The title action confirms the crop: it replaces cropperImg with the cropped bitmap and
        // sets RESULT_OK.
        crop.findViewById(R.id.title_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(240, AppConst.cropperImg.getWidth());
        assertEquals(240, AppConst.cropperImg.getHeight());

        // The hub refits 240x240 to the width: scale 320/240 gives 320x320, which still fits under
        // 357.
        shadowOf(hub).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(320, AppConst.cropperImg.getWidth());
        assertSame(AppConst.cropperImg, shown(hub));

        shadowOf(main).receiveResult(toHub, Activity.RESULT_OK, null);
        // On RESULT_OK from the hub, the main screen puts the picture into the first child of its
        // frame; the corners show that all four quadrants survived the crop and the scaling in
        // order.
        ImageView bg = (ImageView) ((ViewGroup) main.findViewById(R.id.frame)).getChildAt(0);
        Bitmap b = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        assertEquals(320, b.getWidth());
        assertEquals(320, b.getHeight());
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}, corners(b));
    }

    private static void assertRgb(int r, int g, int b, int c) {
        // Compares the red, green and blue channels with a tolerance of 1 to absorb rounding; the
        // hex colour serves as the failure message.
        assertArrayEquals(Integer.toHexString(c), new float[]{r, g, b}, new float[]{Color.red(c), Color.green(c), Color.blue(c)}, 1);
    }

    @Test
    public void adjustSlidersRedrawAKnownPixelAndBackRestoresTheCopy() throws Exception {
        Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One flat colour, so any pixel shows the filter result; (5,5) is the pixel read.
        pic.eraseColor(Color.rgb(100, 150, 200));
        AppConst.cropperImg = pic;
        BeautifyAdjustActivity adjust = open(BeautifyAdjustActivity.class, null);
        SeekBar contrast = adjust.findViewById(R.id.contrast_seekbar);
        SeekBar brightness = adjust.findViewById(R.id.brightness_seekbar);
        SeekBar saturation = adjust.findViewById(R.id.transparency_seekbar);
        assertEquals(128, contrast.getProgress());
        assertEquals(64, brightness.getProgress());
        // These starting positions are the baseline that the slider arithmetic below is measured
        // from.
        assertEquals(100, saturation.getProgress());
        // A small picture is scaled up as well: 320/40 = 8 gives 320x240.
        assertPreviewSize(adjust, 320, 240); // 40x30 fitted

        contrast.setProgress(200);              // adds 127 - 200 = -73 to R, G and B
        // 100 − 73 = 27, 150 − 73 = 77, 200 − 73 = 127.
        assertRgb(27, 77, 127, shown(adjust).getPixel(5, 5));
        brightness.setProgress(128);            // scales by (128 + 64) / 128 = 1.5
        // The expected values come from the original pixel alone: 100×1.5 = 150, 150×1.5 = 225,
        // and 200×1.5 = 300, clamped to 255.
        assertRgb(150, 225, 255, shown(adjust).getPixel(5, 5));
        saturation.setProgress(0);              // grey: .213 R + .715 G + .072 B
        // Worked from the original pixel: 0.213×100 + 0.715×150 + 0.072×200 = 21.3 + 107.25 + 14.4
        // = 142.95, rounded to 143.
        assertRgb(143, 143, 143, shown(adjust).getPixel(5, 5));
        // The sliders redraw only the preview; the shared picture stays the same object.
        assertSame(pic, AppConst.cropperImg);

        adjust.findViewById(R.id.title_back).performClick();
        // Back through the title button puts a new bitmap into cropperImg with the same pixels as
        // the entry picture.
        assertNotSame(pic, AppConst.cropperImg);
        assertEquals(pic.getPixel(5, 5), AppConst.cropperImg.getPixel(5, 5));
        assertTrue(adjust.isFinishing());
    }

    @Test
    public void rotateTapsWorkOnTheLastResultRefittedAndBackRestoresTheCopy() throws Exception {
        AppConst.cropperImg = quadrants(200, 100);
        BeautifyRotateActivity rotate = open(BeautifyRotateActivity.class, null);
        HorizontalListView list = rotate.findViewById(R.id.horizontal_filter_view);
        // Width is the limit: scale 320/200 = 1.6 gives 320x160.
        assertPreviewSize(rotate, 320, 160); // 200x100 fitted
        assertNamesShowWhole(list);
        tap(list, 0);   // 90 degrees clockwise: 100x200, fitted to 320x357 -> 178x357
        // Height is now the limit: scale 357/200 = 1.785, and 100×1.785 = 178.5 is cut down to
        // 178.
        assertEquals(178, AppConst.cropperImg.getWidth());
        assertEquals(357, AppConst.cropperImg.getHeight());
        // After the refit, the preview's parent takes the full 357 px height of the area.
        assertEquals(357, ((View) rotate.findViewById(R.id.beautify_gpuimage).getParent()).getHeight());
        // Turned clockwise, top-left takes the old bottom-left (blue), top-right the old top-left
        // (red), bottom-left the old bottom-right (yellow) and bottom-right the old top-right
        // (green).
        assertArrayEquals(new int[]{Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN}, corners(AppConst.cropperImg));
        tap(list, 1);   // mirror left-right
        // The mirror works on the rotated result and swaps the columns, so blue|red becomes
        // red|blue.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}, corners(AppConst.cropperImg));
        tap(list, 2);   // flip up-down
        // The flip swaps the rows of the mirrored picture, keeping the 178 width.
        assertArrayEquals(new int[]{Color.GREEN, Color.YELLOW, Color.RED, Color.BLUE}, corners(AppConst.cropperImg));
        assertEquals(178, AppConst.cropperImg.getWidth());
        assertSame(AppConst.cropperImg, shown(rotate));

        rotate.onBackPressed();
        // Back restores the 200-wide entry copy with its original quadrants, not the turned
        // result.
        assertEquals(200, AppConst.cropperImg.getWidth());
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}, corners(AppConst.cropperImg));
    }

    private static float ratio(CropImageView v) {
        // Width over height of the crop rectangle in the picture's own pixels.
        RectF r = v.getActualCropRect();
        return r.width() / r.height();
    }

    /** Whether the icon's shape lies on its side (the icons are upright shapes). */
    private static boolean wideIcon(HorizontalListView list, int pos) {
        ImageView img = list.getChildAt(pos).findViewById(R.id.item_icon_img);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // Probes two points 6 px in: a shape lying on its side leaves the top edge's middle
        // transparent but reaches the middle of the left edge.
        return Color.alpha(b.getPixel(b.getWidth() / 2, 6)) == 0 && Color.alpha(b.getPixel(6, b.getHeight() / 2)) != 0;
    }

    @Test
    public void cropRatioFollowsPositionAndOrientationAndBackRestoresTheCopy() {
        AppConst.cropperImg = quadrants(400, 300);
        BeautifuCropperActivity crop = open(BeautifuCropperActivity.class, null);
        HorizontalListView list = crop.findViewById(R.id.beautify_cropper_listView);
        CropImageView view = crop.findViewById(R.id.cropImageView);
        assertEquals(320, AppConst.cropperImg.getWidth());
        // Five items: position 0, then the four ratios at positions 1 to 4.
        assertEquals(5, list.getChildCount());
        assertEquals("4 : 3", label(list, 2, R.id.item_icon_name));
        assertTrue(wideIcon(list, 2));
        assertNamesShowWhole(list);
        // Positions 1–4 map, in landscape, to 1:1, 4:3, 3:2 and 16:9, and in portrait to their
        // inverses; the 0.02 tolerance absorbs pixel rounding of the crop rectangle.
        float[] landscape = {1f, 4f / 3, 3f / 2, 16f / 9}, portrait = {1f, 3f / 4, 2f / 3, 9f / 16};
        for (int pos = 1; pos <= 4; pos++) {
            tap(list, pos);
            assertEquals("landscape " + pos, landscape[pos - 1], ratio(view), 0.02f);
        }
        // cut_image switches orientation: labels become portrait and icons stand upright, but the
        // current 16:9 rectangle stays until another item is tapped.
        crop.findViewById(R.id.cut_image).performClick();
        assertEquals("3 : 4", label(list, 2, R.id.item_icon_name));
        assertEquals("9 : 16", label(list, 4, R.id.item_icon_name));
        assertFalse(wideIcon(list, 2));
        assertNamesShowWhole(list);
        assertEquals("labels change, the ratio stays", 16f / 9, ratio(view), 0.02f);
        for (int pos = 1; pos <= 4; pos++) {
            tap(list, pos);
            assertEquals("portrait " + pos, portrait[pos - 1], ratio(view), 0.02f);
        }

        crop.onBackPressed();
        // Back restores the 400-wide entry picture and closes the screen.
        assertEquals(400, AppConst.cropperImg.getWidth());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void filtersXmlCurvesLoadAndTheFilterScreenListsAndMarksThem() throws Exception {
        // The first group holds Code (asset folder and file prefix), Count (number of curve files)
        // and FilterNames (one label per curve).
        List<Map<String, List<String>>> groups = new XmlUtil().getFilters(R.xml.filters, app);
        Map<String, List<String>> group = groups.get(0);
        String code = group.get("Code").get(0);
        int count = Integer.parseInt(group.get("Count").get(0));
        List<String> names = group.get("FilterNames");
        assertEquals(count, names.size());
        // The thumbnail asset must decode, because every path given to the bean points at it.
        assertTrue(BitmapFactory.decodeStream(app.getAssets().open("btn_filter_pic0.png")) != null);

        // The FilterBean InitFilterThread makes (its thumbnails need GL).
        Field points = GPUImageToneCurveFilter.class.getDeclaredField("mRgbCompositeControlPoints");
        points.setAccessible(true);
        // A fresh tone-curve filter's composite control points are the baseline; each loaded file
        // must differ from them, which shows its curve was parsed.
        Object flat = points.get(new GPUImageToneCurveFilter());
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            // Curve files follow the pattern Code/Code<i>.acv for i from 0 to Count−1.
            filter.setFromCurveFileInputStream(app.getAssets().open(code + "/" + code + i + ".acv"));
            assertFalse(code + i, Arrays.equals((PointF[]) flat, (PointF[]) points.get(filter)));
            filters.add(filter);
            paths.add("assets://btn_filter_pic0.png");
        }
        FilterBean bean = new FilterBean();
        bean.setNames(names);
        bean.setFilters(filters);
        bean.setFiltersPaths(paths);
        // The filter screen reads its list from AppConst.allFilters, which clear() empties
        // afterwards.
        AppConst.allFilters.add(bean);

        AppConst.cropperImg = quadrants(200, 100);
        Bitmap entry = AppConst.cropperImg;
        BeautifyFilterActivity screen = open(BeautifyFilterActivity.class, null);
        HorizontalListView list = screen.findViewById(R.id.horizontal_filter_view);
        assertPreviewSize(screen, 320, 160);
        // Position 0 is the extra "no filter" item, so filter i sits at position i+1: position 2
        // shows names.get(1), and tapping it sets filters.get(1).
        assertEquals(count + 1, list.getChildCount());
        assertEquals(app.getString(R.string.no_filter), label(list, 0, R.id.item_filter_name));
        assertEquals(names.get(1), label(list, 2, R.id.item_filter_name));
        tap(list, 2);
        assertSame(filters.get(1), ((GPUImageView) screen.findViewById(R.id.beautify_gpuimage)).getFilter());
        int chosen = ((ColorDrawable) list.getChildAt(2).getBackground()).getColor();
        // The chosen item's background colour differs from that of the unchosen "no filter" item.
        assertTrue(chosen != ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        screen.onBackPressed();
        // Back puts a new bitmap into cropperImg whose corners match the entry picture.
        assertNotSame(entry, AppConst.cropperImg);
        assertArrayEquals(corners(entry), corners(AppConst.cropperImg));
    }
}
