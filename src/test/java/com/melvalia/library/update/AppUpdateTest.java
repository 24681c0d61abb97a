/*
 * Robolectric tests for AppUpdate's check, prompt, download and install flow against a StubServer
 * serving a temp folder. That folder holds update.json and update.xml, copied from the samples
 * with their download URL pointed at the running server. setUp clears the SharedConfig singleton,
 * turns must-WiFi off and reports a connected mobile network. Each test calls init with a config
 * URL and then checkUpdate, and waits for dialogs, toasts or LogUtils lines, because the check
 * runs off the main thread and reports back through the main looper. serve rewrites a served file
 * during a test, so later checks fetch the new content.
 */
package com.melvalia.library.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.melvalia.library.R;
import com.melvalia.library.utils.SharedConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Update check against the stub server, serving configs with the real port from a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private File dir;
    private StubServer server;
    private Activity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Nulling the static field stops SharedConfig from holding on to the previous test's
        // Application.
        Field f = SharedConfig.class.getDeclaredField("instance"); // each test has a new Application
        f.setAccessible(true);
        f.set(null, null);
        // A static flag; noNetworkAndMustWifi sets it, so it is reset here for every test.
        AppUpdate.setMustWIFI(false);
        dir = Files.createTempDirectory("update").toFile();
        server = StubServer.start(dir, 0);
        // The apk is served next to the configs, so the rewritten download link resolves.
        Files.copy(Paths.get("stubs/server-data/update/app-update.apk"), new File(dir, "app-update.apk").toPath());
        serve("update.json", sample("update.json"));
        serve("update.xml", sample("update.xml"));
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionDialogUpdateDownloadsAndInstalls() throws Exception {
        AppUpdate.init(server.getUrl() + "update.json");
        AppUpdate.checkUpdate(activity);
        // The sample config announces version 1.1 with the message text checked here.
        Dialog dialog = awaitDialogs(1);
        assertTrue(text(dialog).contains("1.1") && text(dialog).contains("新版本：更多贴纸"));

        // button3 starts the download; when it ends, an install intent with the package-archive
        // type is started, and its file matches the served apk byte for byte.
        dialog.findViewById(R.id.framework_prompt_button3).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        String path = install.getData().getPath();
        assertArrayEquals(Files.readAllBytes(new File(dir, "app-update.apk").toPath()), Files.readAllBytes(Paths.get(path)));

        // The same version again: installs the downloaded file at once.
        AppUpdate.checkUpdate(activity, true);
        awaitDialogs(2).findViewById(R.id.framework_prompt_button3).performClick();
        assertEquals(path, shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void formatChoice() throws Exception {
        AppUpdate.init(server.getUrl() + "update.xml", AppUpdate.XML);
        AppUpdate.checkUpdate(activity);
        assertTrue(text(awaitDialogs(1)).contains("新版本：更多贴纸"));

        // The text served is XML, so the JSON parse fails, the error is logged, and no second
        // dialog appears.
        AppUpdate.init(server.getUrl() + "update.xml"); // init(url) is JSON again
        AppUpdate.checkUpdate(activity, true);
        awaitLog("JSON数据解析失败");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ignoredAndNewestVersion() throws Exception {
        AppUpdate.init(server.getUrl() + "update.json");
        AppUpdate.checkUpdate(activity);
        // button2 ignores this version; a plain checkUpdate then only logs, while checkUpdate with
        // true shows the dialog anyway.
        awaitDialogs(1).findViewById(R.id.framework_prompt_button2).performClick();

        AppUpdate.checkUpdate(activity);
        awaitLog("已忽略当前版本");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AppUpdate.checkUpdate(activity, true);
        awaitDialogs(2);

        // With VersionCode 1 the served version is no longer newer, so the forced check toasts and
        // shows no dialog.
        serve("update.json", sample("update.json").replace("\"VersionCode\": 2", "\"VersionCode\": 1"));
        AppUpdate.checkUpdate(activity, true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noNetworkAndMustWifi() throws Exception {
        AppUpdate.init(server.getUrl() + "update.json");
        // Without a network the forced check shows the no-network dialog; it is read at once, with
        // no wait.
        network(null);
        AppUpdate.checkUpdate(activity, true);
        assertEquals(app.getString(R.string.framework_wangluobukeyong), text(ShadowDialog.getLatestDialog()));

        AppUpdate.setMustWIFI(true);
        network(ConnectivityManager.TYPE_MOBILE);
        AppUpdate.checkUpdate(activity);
        // Waits the full 500 ms for a second dialog that must not appear while must-WiFi is on and
        // the network is mobile; the same check over WiFi then shows one.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > 1, 500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        network(ConnectivityManager.TYPE_WIFI);
        AppUpdate.checkUpdate(activity);
        awaitDialogs(2);
    }

    @Test
    public void missingConfigAndFailedDownload() throws Exception {
        // The server has no such file; the empty-data log line is awaited and no dialog is shown.
        AppUpdate.init(server.getUrl() + "missing.json");
        AppUpdate.checkUpdate(activity, true);
        awaitLog("服务器返回数据为空");
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The config now points at an apk the server lacks, so the download fails with a toast and
        // no install intent.
        serve("update.json", sample("update.json").replace("app-update.apk", "missing.apk"));
        AppUpdate.init(server.getUrl() + "update.json");
        AppUpdate.checkUpdate(activity);
        awaitDialogs(1).findViewById(R.id.framework_prompt_button3).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.framework_xiazaishibai), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String sample(String name) throws Exception {
        // The samples' URLs use port 8080 under /update/; this swaps in the running port and the
        // server root, where serve and setUp place the files.
        return new String(Files.readAllBytes(Paths.get("stubs/server-data/update", name)), StandardCharsets.UTF_8)
                .replace(":8080/update/", ":" + server.getPort() + "/");
    }

    private void serve(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * null leaves no active network; otherwise the given type is reported as connected and
     * available.
     */
    private void network(Integer type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.framework_prompt_message)).getText().toString();
    }

    /**
     * Waits up to 10 s for at least count dialogs, then asserts exactly count, so an extra dialog
     * fails the test.
     */
    private static Dialog awaitDialogs(int count) throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= count, 10000);
        assertEquals(count, ShadowDialog.getShownDialogs().size());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls the LogUtils log tag; the final assert carries the text, so a timeout names the line
     * that never came.
     */
    private static void awaitLog(String text) throws InterruptedException {
        BooleanSupplier logged = () -> ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(l -> l.msg.contains(text));
        waitFor(logged, 10000);
        assertTrue(text, logged.getAsBoolean());
    }

    /**
     * Returns quietly at the deadline instead of failing. The must-WiFi check relies on this to
     * wait out its full 500 ms before asserting that only one dialog is shown.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
