package com.telveria.creditcard.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.retrofit.DownloadFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;

/** The update download: UpdateService through DownloadFile, and DownloadFile's progress. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failedDownloadIsBroadcast() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start(InetAddress.getLoopbackAddress(), 0);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Application app = RuntimeEnvironment.getApplication();
            List<Integer> counts = new CopyOnWriteArrayList<>();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    counts.add(intent.getIntExtra("count", 0));
                }
            }, new IntentFilter("com.telveria.creditcard.service.UpdateService"));
            Robolectric.buildService(UpdateService.class, new Intent().putExtra("apkUrl", server.url("/app.apk").toString()))
                    .create().startCommand(0, 1);
            ApiServer.until(() -> counts.contains(-1));
            assertEquals("/app.apk", server.takeRequest().getPath());
        }
    }

    @Test
    public void downloadReportsProgressThenSuccess() throws Exception {
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        File file = new File(tmp.getRoot(), "app.apk");
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadFile.FileDownloadCallback callback = new DownloadFile.FileDownloadCallback() {
            public void onProcess(long done, long total) {
                events.add(done + "/" + total);
            }

            public void onSuccess() {
                events.add("ok");
            }

            public void onFailure() {
                events.add("failed");
            }
        };
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
            server.start(InetAddress.getLoopbackAddress(), 0);
            new DownloadFile(null).downloadFile(server.url("/app.apk").toString(), file.getPath(), callback);
            ApiServer.until(() -> events.contains("ok"));
            assertEquals("20000/20000", events.get(events.size() - 2));
            assertTrue(events.size() > 2);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

            // An error reply is not saved.
            events.clear();
            File other = new File(tmp.getRoot(), "other.apk");
            new DownloadFile(null).downloadFile(server.url("/app.apk").toString(), other.getPath(), callback);
            ApiServer.until(() -> !events.isEmpty());
            assertEquals(List.of("failed"), events);
            assertFalse(other.exists());
        }

        // A missing URL fails at once.
        events.clear();
        new DownloadFile(null).downloadFile(null, file.getPath(), callback);
        assertEquals(List.of("failed"), events);
    }
}
