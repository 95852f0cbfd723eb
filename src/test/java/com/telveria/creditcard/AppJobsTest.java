/*
 * Checks on an HtmlActivity that showLoading and hideLoading toggle one shared Dialog. Destroying
 * the activity dismisses that dialog and clears getDialog(), and MyApplication.getRefWatcher then
 * returns null.
 */
package com.telveria.creditcard;

import android.app.Dialog;

import com.telveria.creditcard.view.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** BaseActivity's loading dialog: shared, and closed with the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void loadingDialogIsSharedAndClosedWithTheScreen() {
        ActivityController<HtmlActivity> controller = Robolectric.buildActivity(HtmlActivity.class).setup();
        HtmlActivity a = controller.get();
        a.showLoading();
        Dialog dialog = a.getDialog();
        a.hideLoading();
        assertFalse(dialog.isShowing());
        a.showLoading();
        // hideLoading only hides the dialog: showing it again returns the same object instead of
        // building a new one.
        assertSame(dialog, a.getDialog());
        assertTrue(dialog.isShowing());
        // Release build: no leak watcher, and the dialog goes with the screen.
        controller.destroy();
        assertFalse(dialog.isShowing());
        assertNull(a.getDialog());
        assertNull(MyApplication.getRefWatcher(a));
    }
}
