/*
 * Checks UpdateManager.run(url, storeUrl, flag) against a local HttpServer that serves a 5000-byte
 * file of 7s at /game.apk on a free loopback port. Each case checks three things: which intent
 * goes out (the store page via ACTION_VIEW, or an APK install through a FileProvider content URI),
 * which dialog or toast appears, and what is written to external storage. A true flag skips the
 * confirmation alert and downloads at once. The download runs off the main thread, so tests drain
 * the main looper and poll for the started intent.
 */
package com.CALRIDOR.androidupdater;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.melrerix.miadapter.MiAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Store page expected whenever the manager cannot install; it names the app's own package.
     */
    private static final String STORE = "market://details?id=com.melrerix.dmmdzz.mi";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final byte[] apk = new byte[5000];
    private HttpServer server;
    private String apkUrl;
    private MiAdapter adapter;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 lets the OS pick a free port, and apkUrl reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Sends the exact body length up front, so the client sees a known size.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        apkUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        // The download lands in external storage, so that storage must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots for the process; each test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        adapter = Robolectric.buildActivity(MiAdapter.class).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs what the download thread posts until the install (or store) intent goes out. */
    private Intent awaitStartedActivity() throws InterruptedException {
        // Up to 1000 tries 10 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            Intent intent = shadowOf(adapter).getNextStartedActivity();
            if (intent != null) {
                // Idles once more so work posted alongside the start, such as finish or a toast,
                // has run before the test asserts.
                shadowOf(getMainLooper()).idle();
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Binds a free port and closes it again, giving a URL whose connection is expected to be
     * refused.
     */
    private static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/game.apk";
        }
    }

    @Test
    public void emptyUrlOpensTheStoreOrAsksToUpdateThere() {
        // An empty download URL makes the manager open the store URL directly and finish the
        // activity.
        new UpdateManager(adapter).run("", STORE, false);
        Intent intent = shadowOf(adapter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE, intent.getDataString());
        assertTrue(adapter.isFinishing());

        // With no store URL either, it only posts a toast asking the player to update from the app
        // store, hence the idle before reading it.
        new UpdateManager(adapter).run("", "", false);
        shadowOf(getMainLooper()).idle();
        assertEquals("请至应用商店更新游戏！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsShowAnAlertWhoseOkOpensTheStore() {
        // A "tips:" prefix turns the rest of the URL into an alert message instead of a download
        // address.
        new UpdateManager(adapter).run("tips:Server closed", STORE, false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server closed", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE, shadowOf(adapter).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticeNotesMobileNetworkAndItsUpdateButtonDownloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) adapter.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On Wi-Fi the notice is the plain update question; on mobile data it gains a line warning
        // that the device is not on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new UpdateManager(adapter).run(apkUrl, STORE, false);
        assertEquals("检测到新版本，立即更新吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        new UpdateManager(adapter).run(apkUrl, STORE, false);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本，立即更新吗？\n注意：当前不在Wifi网络中", shadowOf(notice).getMessage().toString());
        // Confirming replaces the notice with a ProgressDialog and starts the download, which ends
        // in the install intent.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(APK_TYPE, awaitStartedActivity().getType());
    }

    @Test
    public void downloadShowsProgressAndInstallsTheServedApk() throws Exception {
        new UpdateManager(adapter).run(apkUrl, STORE, true);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The file is saved in external storage's download folder under the package name and
        // exposed through the .fileProvider authority.
        assertEquals("content://com.melrerix.dmmdzz.mi.fileProvider/download/com.melrerix.dmmdzz.mi",
                install.getDataString());
        File saved = new File(Environment.getExternalStorageDirectory(), "download/com.melrerix.dmmdzz.mi");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Progress counts whole KiB, so 5000 / 1024 = 4 for both the maximum and the final value.
        assertEquals(apk.length / 1024, progress.getMax());
        assertEquals(apk.length / 1024, progress.getProgress());
        // A successful install leaves the activity running, unlike the store fallback.
        assertFalse(adapter.isFinishing());
    }

    @Test
    public void testApkInExternalFilesIsInstalledWithoutDownload() throws Exception {
        // A test.apk already in the external files folder is installed as is, so the refused URL
        // is never fetched.
        Files.write(new File(adapter.getExternalFilesDir(""), "test.apk").toPath(), apk);
        new UpdateManager(adapter).run(closedPortUrl(), STORE, true);
        assertEquals("content://com.melrerix.dmmdzz.mi.fileProvider/files/test.apk",
                awaitStartedActivity().getDataString());
    }

    @Test
    public void failedDownloadOpensTheStoreAndShowsTheError() throws Exception {
        // A refused connection falls back to the store page and toasts the exception text, which
        // is expected to mention "refused".
        new UpdateManager(adapter).run(closedPortUrl(), STORE, true);
        assertEquals(STORE, awaitStartedActivity().getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }
}
