package com.calvitra.funnycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ArrayResource;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.view.EditImageView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Local stickers: bundled sets seeded by MyApplication, the set list, the detail grid, picking onto the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalTiezhiActivityTest {
    /**
     * Broadcast action after which the open screen reloads its list from the table.
     */
    private static final String DOWNLOADED = "com.calvitra.funnycamera.TIEZHI_DOWNLOADED";
    private Application app;
    /**
     * One map per bundled set, with keys such as Prefix, NameSC and Count, in the XML's order.
     */
    private List<Map<String, String>> sets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sets = ImageUtils.parseXML(R.xml.remotestickers, app);
        // Clears the remembered last pick and the online value, so one test's choice cannot show
        // up in another.
        AppConst.STICKER_MEMORY = false;
        AppConst.sticker_urlList = null;
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", null);
    }

    private static LocalTiezhiActivity open() {
        return Robolectric.buildActivity(LocalTiezhiActivity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.add_tiezhi_listview);
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.sticker_grid);
    }

    private static void tap(AdapterView<?> v, int position) {
        // Builds a fresh row view for the click and passes the position as the id; idling then
        // runs the work the click posted, such as showing the detail.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String name(ListView list, int position) {
        // Takes a fresh row view from the adapter, so the name is read even when that row is not
        // on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tiezhi_name)).getText().toString();
    }

    @Test
    public void firstStartSeedsBundledSetsInListOrderAndOnlyOnce() {
        StickerDownloadDao dao = new StickerDownloadDao(app);
        // Rows come from the seeding at application start: one per set, in the same order, none
        // marked downloaded.
        List<DB_StickerDownload> rows = dao.getDownloadList();
        assertEquals(sets.size(), rows.size());
        for (int i = 0; i < sets.size(); i++) {
            assertEquals(sets.get(i).get("Prefix"), rows.get(i).getName());
            assertEquals(sets.get(i).get("NameSC"), rows.get(i).getSticker_name());
            assertEquals(Integer.parseInt(sets.get(i).get("Count")), rows.get(i).getCount());
            assertFalse(rows.get(i).isDownload());
        }
        // A set the user removed stays removed on the next start.
        dao.removeSticker("ahuan");
        // Running onCreate again must not seed again: the count stays at sets.size() − 1 and
        // "ahuan" does not come back as the first row.
        app.onCreate();
        assertEquals(sets.size() - 1, dao.getCount());
        assertFalse(dao.getDownloadList().get(0).getName().equals("ahuan"));
    }

    @Test
    public void everyBundledSetHasAllItsArtInItsOwnColour() {
        List<TiZiClassifyInfo> infos = ArrayResource.getClassifyInfos(app);
        // Classify infos must match the XML by position, with the same prefix and count.
        assertEquals(infos.size(), sets.size());
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < sets.size(); i++) {
            String prefix = sets.get(i).get("Prefix");
            int count = Integer.parseInt(sets.get(i).get("Count"));
            assertEquals(infos.get(i).getPrefix(), prefix);
            assertEquals(infos.get(i).getArraySize(), count);
            // Every id returned for the set must be non-zero, so each piece exists as a drawable.
            assertTrue(prefix, count >= 5); // a row shows a cover and four thumbnails
            for (int id : ImageUtils.getImgsInts(app, prefix, count)) {
                assertNotEquals(prefix, 0, id);
            }
            // No drawable is named prefix plus count, so none exists under the next name after the
            // set's last piece.
            assertEquals(prefix, 0, app.getResources().getIdentifier(prefix + count, "drawable", app.getPackageName()));
            Bitmap b = BitmapFactory.decodeResource(app.getResources(), ImageUtils.getImgsInts(app, prefix, 1)[0]);
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            int k = 0;
            // Moves to the first fully opaque pixel; an image with no opaque pixel would run past
            // the array.
            while (Color.alpha(px[k]) < 255) {
                k++;
            }
            colours.add(px[k]); // the colour of the set's shape
        }
        // The colours are kept in a Set, so an equal size means no two sets share a shape colour.
        assertEquals(sets.size(), colours.size());
    }

    @Test
    public void pickingABundledStickerAddsItToTheMainScreen() {
        PhotoCutActivity main = Robolectric.buildActivity(PhotoCutActivity.class).setup().get();
        main.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The request intent from the main screen is passed on, so the local screen opens the way
        // the main screen started it.
        LocalTiezhiActivity local = Robolectric.buildActivity(LocalTiezhiActivity.class, request.intent).setup().get();
        ListView list = list(local);
        assertEquals(sets.size(), list.getAdapter().getCount());
        assertEquals(sets.get(0).get("NameSC"), name(list, 0));

        // Position 0 is the "ahuan" set, with 12 pieces shown in the grid.
        tap(list, 0);
        int[] ids = ImageUtils.getImgsInts(local, "ahuan", 12);
        assertEquals(12, grid(local).getAdapter().getCount());
        tap(grid(local), 11);
        assertTrue(local.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
        Intent data = shadowOf(local).getResultIntent();
        assertEquals("drawable://" + ids[11], data.getStringExtra(AppConst.sticker_url));

        FrameLayout frame = (FrameLayout) main.findViewById(R.id.frame);
        int before = frame.getChildCount();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The sticker may appear only after posted work has run, so the loop idles and waits 50
        // ms, up to 200 times (about 10 s), until a new child shows up.
        for (int i = 0; i < 200 && frame.getChildCount() == before; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        // The new view is the child at index before, right after the old ones, and its centre
        // pixel must match the decoded art.
        EditImageView added = (EditImageView) frame.getChildAt(before);
        Bitmap art = BitmapFactory.decodeResource(local.getResources(), ids[11]);
        Bitmap shown = added.getBitmapSelf();
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void backClosesTheDetailFirstAndAPickedSetReopensOnce() {
        LocalTiezhiActivity local = open();
        tap(list(local), 1);
        // With the detail open, back closes only the detail: the grid is gone and the activity is
        // not finishing.
        local.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(grid(local));
        assertFalse(local.isFinishing());
        tap(list(local), 1);
        // The detail fragment's own back button does the same.
        local.getFragmentManager().findFragmentById(R.id.frame_layout).getView()
                .findViewById(R.id.tiezhi_back).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(grid(local));
        // With no detail open, back finishes the screen.
        local.onBackPressed();
        assertTrue(local.isFinishing());

        LocalTiezhiActivity picked = open();
        tap(list(picked), 1);
        Object url = grid(picked).getAdapter().getItem(5);
        // Picking piece 5 of set 1 makes the next open start straight in that set's 36-piece grid
        // with the same item at 5; the open after that shows no grid, so the choice is used once.
        tap(grid(picked), 5);
        LocalTiezhiActivity again = open();
        assertEquals(36, grid(again).getAdapter().getCount());
        assertEquals(url, grid(again).getAdapter().getItem(5));
        assertNull(grid(open()));
    }

    @Test
    public void downloadedSetArrivesOnTopByBroadcastAndShowsItsFiles() throws Exception {
        LocalTiezhiActivity local = open();
        // The download button starts the online sticker screen with a plain start, not one for
        // result.
        local.findViewById(R.id.btn_download).performClick();
        assertEquals(StickerOnlineActivity.class.getName(),
                shadowOf(local).getNextStartedActivity().getComponent().getClassName());

        File dir = new File(local.getCacheDir(), "Dots");
        dir.mkdirs();
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            File f = new File(dir, "Dots" + i + ".png");
            Files.copy(new File("stubs/server-data/Remote/Dots/Dots" + i + ".png").toPath(), f.toPath());
            files.add("file://" + f.getAbsolutePath());
        }
        StickerDownloadDao dao = new StickerDownloadDao(local);
        // Adds a downloaded row whose weight is one above the current maximum; this row is then
        // shown first.
        dao.addSticker("Dots", true, 5, dir.getPath(), "圆点", dao.getMaxWeight() + 1, 0, "圓點", "Dots", null, null);
        ListView list = list(local);
        // The list changes only after the broadcast.
        assertEquals(sets.size(), list.getAdapter().getCount());
        app.sendBroadcast(new Intent(DOWNLOADED));
        ShadowLooper.idleMainLooper();
        assertEquals(sets.size() + 1, list.getAdapter().getCount());
        assertEquals("圆点", name(list, 0));

        tap(list, 0);
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < grid(local).getAdapter().getCount(); i++) {
            shown.add(grid(local).getAdapter().getItem(i));
        }
        // Compared as sets, so the order of files in the grid is not checked.
        assertEquals(new HashSet<Object>(files), new HashSet<Object>(shown));
        local.onBackPressed();
        ShadowLooper.idleMainLooper();
        tap(list, 1);
        // After back, position 1 is the first bundled set, whose grid holds drawable urls.
        assertEquals("drawable://" + ImageUtils.getImgsInts(local, "ahuan", 1)[0], grid(local).getAdapter().getItem(0));

        // the set's folder is gone: its row still shows, and a tap opens an empty set
        local.onBackPressed();
        // With the folder deleted, the row still shows and tapping it opens an empty grid.
        ImageUtils.delete(dir);
        assertEquals("圆点", name(list, 0));
        tap(list, 0);
        assertEquals(0, grid(local).getAdapter().getCount());
    }

    @Test
    public void remoteNumAboveTheBundledCountLeavesTheListEmpty() {
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", String.valueOf(sets.size()));
        // A RemoteNum equal to the number of sets still lists every set.
        assertEquals(sets.size(), list(open()).getAdapter().getCount());

        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", String.valueOf(sets.size() + 1));
        ActivityController<LocalTiezhiActivity> hidden = Robolectric.buildActivity(LocalTiezhiActivity.class).setup();
        // One more than the number of sets leaves the list with no adapter at all.
        assertNull(list(hidden.get()).getAdapter());
        app.sendBroadcast(new Intent(DOWNLOADED));
        ShadowLooper.idleMainLooper();
        // A broadcast to the screen that has no adapter must not crash; the controller is then
        // torn down through destroy.
        hidden.pause().stop().destroy();
    }

    private static void sleep() {
        try {
            // Wraps the wait so the polling loop needs no checked exception; an interrupt surfaces
            // as RuntimeException.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
