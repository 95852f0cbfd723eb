/*
 * Tests location permission handling. SplashActivity stores latitude and longitude in
 * PreferenceUtils when all three LOCATION permissions are held, and otherwise requests them with
 * code 1. ImportBillsActivity offers the app settings when a permission is denied and no rationale
 * would be shown. setUp resets ApiServer and plants a last known GPS location of 31.25, 121.5 in
 * the shadow LocationManager, so any location read returns those values. Each splash test ends by
 * waiting until the splash screen finishes.
 */
package com.telveria.creditcard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.view.SplashActivity;
import com.telveria.creditcard.view.mgr.ImportBillsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Splash location, the splash permission request and BaseActivity's settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionJobsTest {
    /**
     * Order matters: assertArrayEquals compares it with the requested array element by element,
     * and the grant arrays passed back line up with it index by index.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    private Application app;

    @Before
    public void setUp() {
        ApiServer.reset();
        app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void splashWithPermissionsSavesTheLocation() {
        shadowOf(app).grantPermissions(LOCATION);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper();

        assertEquals("31.25", PreferenceUtils.preferences.getString("latitude", null));
        assertEquals("121.5", PreferenceUtils.preferences.getString("longitude", null));
        // With all three already granted the splash requests nothing.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        ApiServer.until(splash::isFinishing);
    }

    @Test
    public void splashAsksForPermissionsAndGoesOnOnlyWhenAllAreGranted() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The results below are fed back with this same request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // Only ACCESS_WIFI_STATE, at index 1, is denied; that single denial is enough for no
        // location client to be created.
        splash.onRequestPermissionsResult(1, LOCATION, new int[]{0, denied, 0});
        assertNull(splash.getMLocationClient());

        // The shadow grants are set before the all-zero results (0 is PERMISSION_GRANTED), so the
        // system state agrees with what the callback reports.
        shadowOf(app).grantPermissions(LOCATION);
        splash.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0, 0});
        ShadowLooper.idleMainLooper();
        assertNotNull(splash.getMLocationClient());
        assertEquals("31.25", PreferenceUtils.preferences.getString("latitude", null));
        ApiServer.until(splash::isFinishing);
    }

    @Test
    public void permanentlyDeniedPermissionOffersTheAppSettings() {
        String sms = Manifest.permission.SEND_SMS;
        ImportBillsActivity activity = Robolectric.setupActivity(ImportBillsActivity.class);
        // Robolectric reports no rationale by default, so this denial counts as permanent and the
        // settings dialog appears.
        activity.onRequestPermissionsResult(0, new String[]{sms}, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message embeds the full permission name, here the SEND_SMS constant.
        assertEquals("此功能需要" + sms + "权限，否则无法正常使用，是否打开设置", shadowOf(dialog).getMessage().toString());
        // The positive button starts the app-details settings screen for this app's own package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Denied but still askable (the system would show a rationale): no settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(sms, true);
        activity.onRequestPermissionsResult(0, new String[]{sms}, new int[]{PackageManager.PERMISSION_DENIED});
        // The latest dialog is still the earlier object, which shows no new dialog was created.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
