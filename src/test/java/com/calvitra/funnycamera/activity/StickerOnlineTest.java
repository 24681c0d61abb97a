/*
 * Robolectric tests drive the online sticker screens against a local StubServer serving
 * stubs/server-data. They cover the catalogue list in StickerOnlineActivity, the per-set download
 * screen, single-image saves through ImageUtils, and reordering or removing sets in
 * StickerEditActivity. setUp points the static download folder, catalogue URL and image URL prefix
 * at a temporary folder and the server, and clears the RemoteNum online parameter. tearDown puts
 * all of these back, so each test starts from the same globals. Fetches run on background threads
 * and post results to the main looper, so tests poll with waitFor. The activities read the same
 * StickerDownloadDao database that tests write through dao, so rows a test adds are what the
 * screens list.
 */
package com.calvitra.funnycamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.AppConfig;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.dragsortlist.DragSortListView;
import com.calvitra.funnycamera.http.JsonHttpHelper;
import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.FileUtil;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.utils.XmlUtil;
import com.squareup.okhttp.Dispatcher;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Online stickers against the stub server: the catalogue list, downloading a set, managing sets. */
@RunWith(RobolectricTestRunner.class)
public class StickerOnlineTest {
    /**
     * Broadcast action the download screen sends after storing a set; sending it to the edit
     * screen makes that screen reload its rows from the DAO.
     */
    private static final String DOWNLOADED = "com.calvitra.funnycamera.TIEZHI_DOWNLOADED";
    /**
     * Toast text the edit screen shows when a remove is attempted on a set that is not a
     * downloaded one; tests compare it to confirm nothing was removed.
     */
    private static final String NOT_REMOVABLE = "这个不能删除，只有已下载的可以删除哦";
    /**
     * The rule gives each test a fresh root, which serves both as the sticker download folder and
     * as the place the catalogue cache file is written.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Application app;
    private StickerDownloadDao dao;
    /**
     * Holds the static values that setUp overwrites, so tearDown can restore them; otherwise later
     * tests in the same JVM would see URLs of a stopped server.
     */
    private String oldPath, oldList, oldFormat;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and getUrl includes it, so the URLs built below
        // follow it.
        server = StubServer.start(new File("stubs/server-data"), 0);
        app = RuntimeEnvironment.getApplication();
        dao = new StickerDownloadDao(app);
        oldPath = AppConfig.tiezhiDownLoadpath;
        oldList = AppConst.online_sticker_url;
        oldFormat = AppConst.sticker_format;
        AppConfig.tiezhiDownLoadpath = tmp.getRoot().getPath();
        AppConst.online_sticker_url = server.getUrl() + "Remote/RemoteStickers.plist";
        AppConst.sticker_format = server.getUrl() + "Remote/";
        // Cleared so a RemoteNum left by another test cannot make the activity show a cached
        // catalogue instead of fetching one.
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", null);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.tiezhiDownLoadpath = oldPath;
        AppConst.online_sticker_url = oldList;
        AppConst.sticker_format = oldFormat;
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", null);
    }

    /** Runs the main looper until done holds, at most 20 s (the machine is shared). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The main looper is idled before each check, so callbacks posted by the HTTP threads run.
        // The 20 ms sleep gives those threads time, and fail is reached only if the deadline
        // passes without done returning true.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        fail("timed out");
    }

    /**
     * Each call builds a new activity through create, start and resume, so each call starts its
     * own catalogue load under the current globals and network state.
     */
    private static ListView onlineList() {
        return (ListView) Robolectric.buildActivity(StickerOnlineActivity.class).setup().get()
                .findViewById(R.id.onlinetiezhi_listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineListShowsCatalogueAndOpensSetsAndManage() throws Exception {
        // Stored as downloaded, with weight 99, so the second catalogue row can be checked against
        // DAO state.
        dao.addSticker("Blocks", true, 6, tmp.getRoot() + "/Blocks", "方块", 99, 0, "方塊", "Blocks", null, null);
        final ListView list = onlineList();
        Activity a = (Activity) list.getContext();
        waitFor(() -> list.getAdapter() != null);
        // The served plist lists three sets; row 0 is Dots and row 1 is Blocks, in served order.
        assertEquals(3, list.getAdapter().getCount());
        View dots = list.getAdapter().getView(0, null, list);
        View blocks = list.getAdapter().getView(1, null, list);
        assertEquals("圆点", text(dots, R.id.tiezhi_name));
        // Dots has no DAO row, so its status text differs from that of Blocks, which was added as
        // downloaded.
        assertEquals("快来下载啊~", text(dots, R.id.isDownLoad));
        assertEquals("方块", text(blocks, R.id.tiezhi_name));
        assertEquals("已下载", text(blocks, R.id.isDownLoad));
        final ImageView cover = (ImageView) dots.findViewById(R.id.home_image);
        // the placeholder is 48 px, the set's first image 64 px
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);

        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent from the item click.
        a.findViewById(R.id.manage).performClick();
        assertEquals(StickerEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Position 1 is Blocks; the click opens the download screen, carrying the set's catalogue
        // entry as a serializable map under AppConst.sticker_downLoad_map.
        list.performItemClick(blocks, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StickerOnlineDownLoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Blocks", ((Map<?, ?>) next.getExtras().getSerializable(AppConst.sticker_downLoad_map)).get("Prefix"));
    }

    @Test
    public void noNetworkToastsAndFailedFetchLeavesListEmpty() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the activity toasts request_fail and never sets an adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(onlineList().getAdapter());
        assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The server has no such file, so the catalogue fetch fails.
        AppConst.online_sticker_url = server.getUrl() + "Remote/Missing.plist";
        ListView list = onlineList();
        // The helper's shared OkHttp dispatcher counts running and queued calls. When both reach
        // zero the failed fetch is over, and the extra idle runs any callback it posted before the
        // adapter is checked.
        Dispatcher d = JsonHttpHelper.getInstance().getOkHttpClient().getDispatcher();
        waitFor(() -> d.getRunningCallCount() + d.getQueuedCallCount() == 0);
        ShadowLooper.idleMainLooper();
        assertNull(list.getAdapter());
    }

    @Test
    public void cacheIsShownWhileItsSizeEqualsRemoteNumElseFetchedAndRewritten() throws Exception {
        // The activity reads its cached catalogue from this file in the download folder. The
        // content written here holds one Dots set under a name that differs from the served one,
        // so the row shows which source was used.
        File cache = new File(tmp.getRoot(), "NewRemoteStickers.xml");
        Files.write(cache.toPath(), ("<plist><array><dict><key>Prefix</key><string>Dots</string><key>Count</key>"
                + "<string>5</string><key>NameSC</key><string>缓存</string></dict></array></plist>").getBytes(StandardCharsets.UTF_8));
        // RemoteNum 1 equals the cache's one set, so the cache is used and the adapter is set
        // during setup, with no waiting.
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", "1");
        ListView list = onlineList();
        assertEquals(1, list.getAdapter().getCount()); // shown at once, no fetch
        assertEquals("缓存", text(list.getAdapter().getView(0, null, list), R.id.tiezhi_name));

        // no RemoteNum counts as 0: the one-set cache is fetched again and rewritten
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", null);
        final ListView fetched = onlineList();
        waitFor(() -> fetched.getAdapter() != null);
        assertEquals(3, fetched.getAdapter().getCount());
        String xml = FileUtil.getFileUtil().readTxtFile(cache.getPath());
        // The fetched catalogue was written back to the cache file, which now parses to three
        // sets.
        assertEquals(3, XmlUtil.getXmlUtil().parseXMLWithPull(xml).size());

        // RemoteNum 3 now matches the rewritten cache, so the list again appears without a fetch.
        OnlineConfigAgent.getInstance().setConfigParams("RemoteNum", "3");
        assertEquals(3, onlineList().getAdapter().getCount());
    }

    @Test
    public void downloadSavesEveryImageStoresTheSetAndFlipsTheButton() throws Exception {
        final ListView list = onlineList();
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is Dots, which is not yet downloaded; the intent this click starts is reused later
        // to build a second download screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        StickerOnlineDownLoadActivity d = Robolectric.buildActivity(StickerOnlineDownLoadActivity.class, open).setup().get();
        assertEquals("圆点", text(d.getWindow().getDecorView(), R.id.txt_prefix));
        final ImageView preview = (ImageView) d.findViewById(R.id.img_sticker_example);
        waitFor(() -> preview.getDrawable() != null);
        // The preview is scaled to AppConst.width with height at 120/160 of it, using integer
        // division; for example, a width of 480 gives a height of 480 * 120 / 160 = 360.
        assertEquals(AppConst.width, preview.getDrawable().getIntrinsicWidth());
        assertEquals(AppConst.width * 120 / 160, preview.getDrawable().getIntrinsicHeight());

        final Button button = (Button) d.findViewById(R.id.btn_download);
        assertTrue(button.isEnabled());
        int maxWeight = dao.getMaxWeight();
        // Pointing the image prefix at a folder the server lacks makes every image fetch fail, so
        // the test can check that a failed download stores nothing.
        AppConst.sticker_format = server.getUrl() + "Missing/"; // every image answers 404
        button.performClick();
        // The download button first shows a prompt; button2 confirms it, and a ProgressDialog
        // becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.framework_prompt_button2).performClick();
        ProgressDialog failing = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !failing.isShowing());
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        // After the failure the DAO is untouched, so the max weight is unchanged and the button
        // stays enabled for a retry.
        assertEquals(maxWeight, dao.getMaxWeight());
        AppConst.sticker_format = server.getUrl() + "Remote/";
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.framework_prompt_button2).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Success is detected by the button turning disabled; by then the progress dialog has
        // reached 100 and been closed.
        waitFor(() -> !button.isEnabled());
        assertEquals("已下载", button.getText().toString());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Each of the five Dots images is saved under the download folder as Dots/Dots<i>.png,
        // with the same length as the served file.
        for (int i = 0; i < 5; i++) {
            File img = new File(tmp.getRoot(), "Dots/Dots" + i + ".png");
            assertEquals(new File("stubs/server-data/Remote/Dots/Dots" + i + ".png").length(), img.length());
        }
        // getDownloadList returns the new set first; it was stored as downloaded under the
        // download folder with the previous max weight plus one.
        DB_StickerDownload top = dao.getDownloadList().get(0);
        assertEquals("Dots", top.getName());
        assertTrue(top.isDownload());
        assertEquals(maxWeight + 1, dao.getMaxWeight());
        assertEquals(tmp.getRoot() + File.separator + "Dots", top.getPath());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> DOWNLOADED.equals(i.getAction())));
        assertTrue(ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.equals("插屏广告暂无可用数据"))); // the ad stand-in

        // A new download screen for the same set reads the DAO, so it starts disabled with the
        // downloaded text.
        Button again = (Button) Robolectric.buildActivity(StickerOnlineDownLoadActivity.class, open).setup().get()
                .findViewById(R.id.btn_download);
        assertFalse(again.isEnabled());
        assertEquals("已下载", again.getText().toString());
        // the local list shows the new set first
        ListView local = (ListView) Robolectric.buildActivity(LocalTiezhiActivity.class).setup().get()
                .findViewById(R.id.add_tiezhi_listview);
        assertEquals("圆点", text(local.getAdapter().getView(0, null, local), R.id.tiezhi_name));
    }

    @Test
    public void downLoadUrlCountsTheSetsFilesAndAFailedDownloadKeepsNoFile() {
        String dots = server.getUrl() + "Remote/Dots/Dots";
        // The return value is the number of files now in the set's folder, so each successful save
        // raises it by one: 1 after Dots0, then 2 after Dots1.
        assertEquals(1, ImageUtils.downLoadUrl(dots + "0.png", "Dots", "Dots0.png"));
        assertEquals(2, ImageUtils.downLoadUrl(dots + "1.png", "Dots", "Dots1.png"));
        // A 404 saves nothing, so the count stays at 2; the same holds below when the connection
        // is refused, and neither failure leaves a file behind.
        assertEquals(2, ImageUtils.downLoadUrl(dots + "9.png", "Dots", "Dots2.png")); // 404
        server.stop();
        assertEquals(2, ImageUtils.downLoadUrl(dots + "3.png", "Dots", "Dots3.png")); // no server
        assertFalse(new File(tmp.getRoot(), "Dots/Dots2.png").exists());
        assertFalse(new File(tmp.getRoot(), "Dots/Dots3.png").exists());
    }

    @Test
    public void editListSwapsWeightsOnDropAndRemovesOnlyDownloadedSets() throws Exception {
        // Dots gets a weight above every existing row, so the edit list shows it first.
        File dir = putDownloadedDots(dao.getMaxWeight() + 1);
        StickerEditActivity e = Robolectric.buildActivity(StickerEditActivity.class).setup().get();
        DragSortListView list = (DragSortListView) e.findViewById(R.id.sticker_edit_list);
        // count and maxWeight are read before the drop, so the later asserts can show that the row
        // count and the largest weight are kept.
        int count = dao.getCount(), maxWeight = dao.getMaxWeight();
        assertEquals(count, list.getInputAdapter().getCount());
        DB_StickerDownload first = (DB_StickerDownload) list.getInputAdapter().getItem(0);
        DB_StickerDownload second = (DB_StickerDownload) list.getInputAdapter().getItem(1);
        assertEquals("Dots", first.getName());

        // moveItem(0, 1) acts as a drop from row 0 onto row 1. The screen swaps the two rows'
        // weights, so the largest weight is unchanged and Dots moves to row 1.
        list.moveItem(0, 1); // a drop
        ShadowLooper.idleMainLooper();
        DB_StickerDownload now = (DB_StickerDownload) list.getInputAdapter().getItem(0);
        assertEquals(second.getName(), now.getName());
        assertEquals(maxWeight, dao.getMaxWeight()); // the two weights swapped
        assertEquals("Dots", ((DB_StickerDownload) list.getInputAdapter().getItem(1)).getName());

        // the row's remove button: a bundled set only toasts, a downloaded one goes with its files
        list.getInputAdapter().getView(0, null, list).findViewById(R.id.click_remove).performClick();
        // Row 0 is now a set that is not a downloaded one, so the remove button only shows a
        // toast.
        assertEquals(NOT_REMOVABLE, ShadowToast.getTextOfLatestToast());
        // Row 1 is the downloaded Dots: its folder is deleted off the main thread, its download
        // flag is cleared and its row leaves the list.
        list.getInputAdapter().getView(1, null, list).findViewById(R.id.click_remove).performClick();
        waitFor(() -> !dir.exists());
        assertFalse(dao.isDownload("Dots"));
        assertEquals(count - 1, list.getInputAdapter().getCount());

        // a swipe removal reaches onRemove, with the same rule
        putDownloadedDots(0);
        // Re-added with weight 0, Dots sorts last; the broadcast makes the screen reload.
        e.sendBroadcast(new Intent(DOWNLOADED));
        ShadowLooper.idleMainLooper();
        // The list held count rows, lost Dots, then got it back, so Dots sits at index count - 1.
        int last = count - 1;
        assertEquals("Dots", ((DB_StickerDownload) list.getInputAdapter().getItem(last)).getName());
        // A swipe on row 0, which is not a downloaded set, gives the same toast and leaves the DAO
        // row count unchanged.
        removeRow(list, 0);
        assertEquals(NOT_REMOVABLE, ShadowToast.getTextOfLatestToast());
        assertEquals(count, dao.getCount());
        removeRow(list, last);
        assertEquals(count - 1, list.getInputAdapter().getCount());
        assertFalse(dao.isDownload("Dots"));

        // a downloaded set whose folder is gone still shows its row
        ImageUtils.delete(dir);
        // The DAO row says downloaded, but its folder was deleted just above; the reload still
        // lists the set in the last position.
        dao.addSticker("Dots", true, 5, dir.getPath(), "圆点", 0, 0, "圓點", "Dots", null, null);
        e.sendBroadcast(new Intent(DOWNLOADED));
        ShadowLooper.idleMainLooper();
        assertEquals("圆点", text(list.getInputAdapter().getView(last, null, list), R.id.tiezhi_name));
    }

    /**
     * Copies the served Dots images into the download folder and records Dots as downloaded at the
     * given weight. Files.copy throws if a target exists, so the folder must be gone before a
     * second call; the test removes it first through the remove button.
     */
    private File putDownloadedDots(int weight) throws Exception {
        File dir = new File(tmp.getRoot(), "Dots");
        dir.mkdirs();
        for (File f : new File("stubs/server-data/Remote/Dots").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        dao.addSticker("Dots", true, 5, dir.getPath(), "圆点", weight, 0, "圓點", "Dots", null, null);
        return dir;
    }

    /** DragSortListView.removeItem, as a swipe ends; its animation re-posts itself, so the clock is stepped. */
    private static void removeRow(DragSortListView list, int which) {
        // Without the reset, an earlier NOT_REMOVABLE toast would satisfy the toast check even if
        // this removal showed none.
        ShadowToast.reset();
        list.removeItem(which);
        // 30 rounds of 20 ms advance the clock by 600 ms in all, running one queued task per round
        // so the re-posted animation frames can finish; the final idle runs what is left.
        for (int i = 0; i < 30; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowLooper.idleMainLooper();
    }
}
