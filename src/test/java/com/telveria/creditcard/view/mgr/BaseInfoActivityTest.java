/*
 * Robolectric test of BaseInfoActivity's submit path against the test ApiServer. The test stages
 * two answers for saveBaseInfo, a "400" refusal and then a success, and drives the real form
 * views. It checks three things: a form with empty fields is stopped by a toast before any
 * request, a refused request closes the loading dialog and keeps the screen, and an accepted one
 * opens AuthResultActivity and finishes. Last, it reads back the form fields the server got.
 */
package com.telveria.creditcard.view.mgr;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.dialog.DialogLoading;
import com.telveria.creditcard.view.AuthResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The basic-information step: the form, the loading dialog while it is sent, then the next step. */
@RunWith(RobolectricTestRunner.class)
public class BaseInfoActivityTest {
    @Before
    public void setUp() {
        // Runs before every test, so each test starts from a reset ApiServer; the assertNull on
        // sent("saveBaseInfo") below depends on no call from an earlier test still being recorded.
        ApiServer.reset();
    }

    @Test
    public void submittedFormLeadsToTheNextStep() {
        // The test expects the two answers to be used in this order: the first complete submit
        // gets the "400" with "bad phone", and the second submit gets the success.
        ApiServer.answer("saveBaseInfo", ApiServer.reply("400", "bad phone", "null"), ApiServer.ok("null"));
        // setupActivity takes the activity through create, start and resume, so its views exist
        // and can be found and clicked.
        BaseInfoActivity a = Robolectric.setupActivity(BaseInfoActivity.class);
        // An incomplete form is not sent.
        ((EditText) a.findViewById(R.id.et_home_address)).setText("1 Road");
        a.findViewById(R.id.btn_submit).performClick();
        // Runs the work posted to the main looper, so the toast exists before its text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        // Null here means the validation stopped the submit before any saveBaseInfo request was
        // recorded.
        assertNull(ApiServer.sent("saveBaseInfo"));

        ((EditText) a.findViewById(R.id.et_contact_name)).setText("Li");
        ((EditText) a.findViewById(R.id.et_contact_phone)).setText("138 0000 0000");
        a.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        // Read right after the click, before any answer is awaited, so the latest dialog is the
        // one shown while the request is in flight.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogLoading);
        // A refusal shows the server's message and keeps the form.
        ApiServer.until(() -> "bad phone".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, the loading dialog must be dismissed, the activity must not finish and
        // no other screen may be started.
        assertFalse(loading.isShowing());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());

        // No field changes: the same form is sent again and this time gets the staged success
        // answer.
        a.findViewById(R.id.btn_submit).performClick();
        ApiServer.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The loading dialog is reused.
        assertSame(loading, a.getDialog());
        // getNextStartedActivity takes the intent off the queue, whereas peekNextStartedActivity
        // above only looks at it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The recorded form is the one sent by the last submit. For contactPhone, the "138 0000
        // 0000" typed above must arrive as "13800000000", so the spaces are removed before
        // sending.
        Map<String, String> form = ApiServer.sent("saveBaseInfo");
        assertEquals("1 Road", form.get("homeAddress"));
        assertEquals("Li", form.get("contactName"));
        assertEquals("13800000000", form.get("contactPhone"));
    }
}
