package com.telveria.creditcard;

import android.app.Dialog;
import android.widget.EditText;

import com.telveria.creditcard.view.HtmlActivity;
import com.telveria.creditcard.widget.VerificationCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.experimental.CompletableDeferred;
import kotlinx.coroutines.experimental.CompletableDeferredKt;
import kotlinx.coroutines.experimental.Job;

import static org.junit.Assert.*;

/** Rules the screens rest on: cancelling requests, the code entry, the loading dialog's life. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    @Test
    public void cancelByActiveCancelsARunningRequest() {
        CompletableDeferred<String> a = CompletableDeferredKt.CompletableDeferred((Job) null);
        CompletableDeferred<String> b = CompletableDeferredKt.CompletableDeferred((Job) null);
        UtilsKt.cancelByActive(a);
        UtilsKt.deferredCancelByActive(b);
        assertTrue(a.isCancelled());
        assertTrue(b.isCancelled());
    }

    @Test
    public void codeIsReportedEachTimeAllSixDigitsAreTyped() {
        HtmlActivity activity = Robolectric.setupActivity(HtmlActivity.class);
        VerificationCodeView view = new VerificationCodeView(activity, null);
        List<String> codes = new ArrayList<>();
        view.setOnCodeFinishListener(codes::add);
        EditText input = (EditText) view.getChildAt(1);
        input.setText("12345");
        assertTrue(codes.isEmpty());
        input.append("6");
        input.setText("12345");
        input.append("0");
        assertEquals(List.of("123456", "123450"), codes);
    }

    @Test
    public void loadingDialogIsSharedAndClosedWithTheScreen() {
        ActivityController<HtmlActivity> c = Robolectric.buildActivity(HtmlActivity.class).setup();
        HtmlActivity a = c.get();
        a.showLoading();
        Dialog dialog = a.getDialog();
        a.hideLoading();
        assertFalse(dialog.isShowing());
        a.showLoading();
        assertSame(dialog, a.getDialog());
        assertTrue(dialog.isShowing());
        // Release build: no leak watcher, and the dialog goes with the screen.
        c.destroy();
        assertFalse(dialog.isShowing());
        assertNull(a.getDialog());
        assertNull(MyApplication.getRefWatcher(a));
    }
}
