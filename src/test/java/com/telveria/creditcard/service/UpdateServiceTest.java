/*
 * Runs the app update from version check to install, with a local MockWebServer as the file host
 * and ApiServer answering newVersion. Robolectric only records services that are started, so each
 * test builds UpdateService from the start intent and calls startCommand itself. The first test
 * makes the first download fail with 404 and checks that the button offers to download again. It
 * then lets the second download finish and checks the saved bytes, the single progress receiver
 * and the install intent. The second test starts the service twice during a slow download and
 * expects one request.
 */
package com.telveria.creditcard.service;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.dialog.DialogVersion;
import com.telveria.creditcard.util.AppUtils;
import com.telveria.creditcard.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The update: MainActivity's DialogVersion starts UpdateService, follows its progress and installs the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void updateDownloadsAgainAfterAFailureThenInstalls() throws Exception {
        // A repeating 0 to 255 byte pattern (the cast wraps), so the saved file can be compared
        // byte for byte.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        try (MockWebServer files = new MockWebServer()) {
            // MockWebServer serves queued responses in order: 404 for the first download, the body
            // for the second.
            files.enqueue(new MockResponse().setResponseCode(404));
            files.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
            // Port 0 takes any free port; files.url then builds the matching address.
            files.start(InetAddress.getLoopbackAddress(), 0);
            ApiServer.reset();
            // 1.0.10 is newer than the installed 1.0.9: versions compare part by part, as numbers.
            AppUtils.versionName = "1.0.9";
            ApiServer.answer("newVersion", ApiServer.ok("{\"updateUrl\":\"" + files.url("/app.apk") + "\",\"content\":\"\","
                    + "\"platform\":\"android\",\"type\":\"0\",\"fileSize\":\"1M\",\"appVersion\":\"1.0.10\",\"show\":\"1\",\"remark\":\"\"}"));
            // The download is saved to external storage, so storage is marked mounted and write
            // permission granted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Robolectric.setupActivity(MainActivity.class);
            Dialog[] version = new Dialog[1];
            ApiServer.until(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogVersion) version[0] = d;
                return version[0] != null;
            });
            Button update = version[0].findViewById(R.id.btn_update);

            // The failed download offers to download again; the second reaches 100 and offers to install.
            for (String next : new String[]{"重新下载", "安装"}) {
                update.performClick();
                // Each click records a start intent for UpdateService; building the service from
                // it and calling startCommand runs the download.
                Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
                // The caption changes only when the service's result reaches the dialog, so this
                // waits for each download to end.
                ApiServer.until(() -> next.contentEquals(update.getText()));
            }
            // takeRequest returns requests in arrival order, so this is the first, failed
            // download.
            assertEquals("/app.apk", files.takeRequest().getPath());
            // The dialog follows both downloads with one receiver.
            assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                    .filter(r -> r.getBroadcastReceiver() instanceof DialogVersion.MyReceiver).count());
            // The file name the service writes under external storage.
            File saved = new File(Environment.getExternalStorageDirectory(), "huanlema.apk");
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

            update.performClick();
            // The next click installs: the intent views the saved file through a content URI with
            // the package-archive type.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.telveria.creditcard/external/huanlema.apk", install.getData().toString());
        }
    }

    @Test
    public void startWhileDownloadingStartsNoSecondDownload() throws Exception {
        try (MockWebServer files = new MockWebServer()) {
            // throttleBody sends 1000 bytes every 50 ms, so the 20000-byte body takes about a
            // second and the second startCommand arrives while the first download is still
            // running.
            files.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])).throttleBody(1000, 50, TimeUnit.MILLISECONDS));
            files.start(InetAddress.getLoopbackAddress(), 0);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The service reads the download address from the apkUrl extra.
            Intent start = new Intent().putExtra("apkUrl", files.url("/app.apk").toString());
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).startCommand(0, 2);
            assertEquals("/app.apk", files.takeRequest().getPath());
            // Any request within 500 ms would be a second download.
            assertNull(files.takeRequest(500, TimeUnit.MILLISECONDS));
        }
    }
}
