/*
 * Prints the app's screens instead of asserting anything. It starts the separate stub API server,
 * points creditcard.api.url at it, grants the permissions the app asks for and launches
 * SplashActivity. A loop then runs every 100 ms until the deadline and follows each explicitly
 * targeted activity the app starts. A screen or dialog is printed only when its class-and-text
 * line differs from the one last printed.
 */
package com.telveria.creditcard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telveria.creditcard.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the stubs/ API server on a loopback port, then the launcher activity under
 * Robolectric, following every activity it starts for a bounded time and printing each screen
 * (activity or dialog, with its visible texts). Not part of the test run:
 * mvn -q test -Dtest=Start -Dstart.seconds=20
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        int port;
        // Binding to port 0 picks a free port; the socket is closed at once so the stub server can
        // bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Refers to the stub server class by its full name because the test package has its own
        // ApiServer.
        apiserver.ApiServer.main(new String[]{String.valueOf(port)});
        // Set before any activity is built so the app's API client uses the stub server's port.
        System.setProperty("creditcard.api.url", "http://127.0.0.1:" + port + "/");

        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the splash screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // and the storage that the update download asks for; the host's external storage is mounted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = "";
        Dialog dialog = null;
        // Integer.getInteger reads the start.seconds system property; the default 20 sets end to
        // now plus 20000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity also consumes the intent, so each started activity is built
            // only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped and the current
            // activity stays.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The previous activity is left as it is; only the newest one is printed from now
                // on.
                activity = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper();
            }
            String screen = activity.getClass().getName() + " " + texts(activity.getWindow().getDecorView());
            if (!screen.equals(shown)) {
                shown = screen;
                System.out.println("[screen] " + screen);
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog is printed once, when a new object is the latest and is showing.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                System.out.println("[dialog] " + latest.getClass().getName() + " " + texts(latest.getWindow().getDecorView()));
            }
            Thread.sleep(100);
        }
        System.out.println("[end] last screen " + activity.getClass().getName());
    }

    /**
     * Collects visible texts depth-first; a view that is not VISIBLE drops its whole subtree, and
     * empty TextViews are skipped. For example, a root holding a title "A" and a button "OK" gives
     * [A, OK].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
