/*
 * Covers two flows with ApiServer as the backend. The e-mail bill import on ImportBillsActivity is
 * judged by its toasts and by whether the screen finishes. The identity step of AuthResultActivity
 * is judged by which API calls were recorded and what they carried. setUp resets ApiServer, so
 * replies and recorded forms from earlier tests don't leak in, and calls left without a reply get
 * the "404" envelope.
 */
package com.telveria.creditcard;

import android.widget.TextView;

import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.view.AuthResultActivity;
import com.telveria.creditcard.view.mgr.ImportBillsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Importing bills by e-mail (Moxie) and the identity step (Priderex) of AuthResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class ImportIdentityJobsTest {

    @Before
    public void setUp() {
        ApiServer.reset();
    }

    private ImportBillsActivity clickEmailImport() {
        ImportBillsActivity activity = Robolectric.setupActivity(ImportBillsActivity.class);
        activity.findViewById(R.id.tv_email_bills).performClick();
        // Runs the tasks posted by the click so the first toast or request is already under way
        // when this returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void emailImportReportsTheTaskAndClosesTheScreen() {
        // commit() stores the uid synchronously, before the screen reads it on click.
        PreferenceUtils.preferences.edit().putString("uid", "42").commit();
        ImportBillsActivity activity = clickEmailImport();
        // Polls for up to ten seconds, idling the main looper each round, until the screen
        // finishes after the reply.
        ApiServer.until(activity::isFinishing);
        assertEquals("Task email done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Without a user id the service refuses: the error is shown and the screen stays.
        PreferenceUtils.preferences.edit().putString("uid", "").commit();
        activity = clickEmailImport();
        // No waiting here: the refusal toast is already shown after the click and one idle.
        assertEquals("userId and apiKey must not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private AuthResultActivity submitIdStep(String token) {
        ApiServer.answer("getAuthState", ApiServer.ok(
                "{\"authIcon\":\"\",\"taskName\":\"idState\",\"state\":\"0\",\"stateDesc\":\"check id\",\"leftStep\":\"2\"}"));
        ApiServer.answer("getPriderexAuthToken", ApiServer.ok("\"" + token + "\""));
        ApiServer.answer("queryImageInterpretStatus", ApiServer.ok("\"passed\""));
        AuthResultActivity activity = Robolectric.setupActivity(AuthResultActivity.class);
        TextView desc = activity.findViewById(R.id.tv_state_desc);
        ApiServer.until(() -> "check id".contentEquals(desc.getText()));
        activity.findViewById(R.id.btn_submit).performClick();
        // Returns once the token request is recorded; what happens next depends on the token each
        // test supplies.
        ApiServer.until(() -> ApiServer.sent("getPriderexAuthToken") != null);
        return activity;
    }

    @Test
    public void failedStateRequestReportsItAndHidesTheLoading() {
        // A body that is not JSON makes the state request fail on the app side.
        ApiServer.answer("getAuthState", "not json");
        AuthResultActivity activity = Robolectric.setupActivity(AuthResultActivity.class);
        // Waits for the app's network-error toast; the dialog check below then shows the failure
        // path also hides the loading dialog.
        ApiServer.until(() -> "网络链接错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.getDialog().isShowing());
    }

    @Test
    public void identityStepChecksTheTokenWithTheServer() {
        submitIdStep("tok-1");
        ApiServer.until(() -> ApiServer.sent("queryImageInterpretStatus") != null);
        // The token from the token reply is forwarded unchanged as the check request's authToken
        // field.
        assertEquals("tok-1", ApiServer.sent("queryImageInterpretStatus").get("authToken"));
    }

    @Test
    public void failedIdentityCheckReopensTheAuthScreen() {
        // An empty token: no check request is sent, and AuthResultActivity is started again.
        AuthResultActivity activity = submitIdStep("");
        ApiServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AuthResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ApiServer.sent("queryImageInterpretStatus"));
    }
}
