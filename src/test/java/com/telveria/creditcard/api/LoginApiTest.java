/*
 * Exercises LoginActivity's SMS login against ApiServer's canned replies. A getCaptcha reply with
 * code 301 opens DialogVerify with a captcha image, and the typed image code goes with the
 * repeated getCaptcha. Entering the code then logs in and stores the session. setUp stores a
 * channel and a location in PreferenceUtils.preferences, and assertSigned expects them copied into
 * each request form along with a signature that SignService.sign reproduces over the other fields.
 * The second test checks that a reply carrying no message is shown as a failure.
 */
package com.telveria.creditcard.api;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.telveria.creditcard.ApiServer;
import com.telveria.creditcard.R;
import com.telveria.creditcard.dialog.DialogVerify;
import com.telveria.creditcard.util.PreferenceUtils;
import com.telveria.creditcard.util.SignService;
import com.telveria.creditcard.view.LoginActivity;
import com.telveria.creditcard.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login through RetrofitHelper: the image check ("301"), then the code, then the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    /**
     * Two base64 image payloads quoted as JSON strings, served in turn by getCaptchaImage; the
     * test tells them apart by the decoded bitmap's width of 2.
     */
    static final String PNG_1PX = "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"",
            PNG_2PX = "\"iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4z8AARAAI/gH/xp559wAAAABJRU5ErkJggg==\"";

    @Before
    public void setUp() {
        ApiServer.reset();
        // assertSigned reads these back from the preferences and expects them in every form;
        // commit makes them visible before the activity starts.
        PreferenceUtils.preferences.edit().putString("channel", "yyb").putString("latitude", "30.25")
                .putString("longitude", "120.16").putString("address", "西湖区 1号").commit();
    }

    /** The form carries the session given, the stored channel and location, and a signature over all its fields. */
    static void assertSigned(Map<String, String> form, String uid, String token) {
        assertEquals(uid, form.get("uid"));
        assertEquals(token, form.get("token"));
        for (String key : new String[]{"channel", "latitude", "longitude", "address"}) {
            // The key is the assertion message, so a failure names the field.
            assertEquals(key, PreferenceUtils.preferences.getString(key, ""), form.get(key));
        }
        // Works on a copy so the recorded form is left intact; the _call entry names the call and,
        // like sign itself, is left out of the fields the signature is checked over.
        Map<String, String> fields = new HashMap<>(form);
        fields.remove("_call");
        String sign = fields.remove("sign");
        assertEquals(SignService.sign(fields), sign);
    }

    @Test
    public void imageCheckThenCodeLogsInAndStoresTheSession() {
        // Replies are given in order: the first getCaptcha gets 301, asking for the image code,
        // and the repeated one is accepted.
        ApiServer.answer("getCaptcha", ApiServer.reply("301", "请输入图形验证码", "null"), ApiServer.reply("200", "已发送", "null"));
        // The first image is served when the dialog opens, the second on refresh.
        ApiServer.answer("getCaptchaImage", ApiServer.ok(PNG_1PX), ApiServer.ok(PNG_2PX));
        // The uid and token the activity is expected to store.
        ApiServer.answer("login", ApiServer.ok("{\"uid\":\"7\",\"token\":\"tk7\"}"));
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13812345678");
        activity.findViewById(R.id.tv_get_captcha).performClick();

        // "301" asks for the image code: DialogVerify shows the image, its answer goes with the next request.
        DialogVerify[] verify = new DialogVerify[1];
        ApiServer.until(() -> {
            // isShowing is checked as well, so a dialog that was shown and then dismissed is not
            // picked.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogVerify && d.isShowing()) verify[0] = (DialogVerify) d;
            return verify[0] != null;
        });
        // The image request carries the phone typed above.
        assertEquals("13812345678", ApiServer.sent("getCaptchaImage").get("phone"));
        // Refresh puts the next image (2 px wide) in the dialog.
        ImageView image = verify[0].findViewById(R.id.img_verify);
        verify[0].findViewById(R.id.img_refush).performClick();
        // A width of 2 tells the second image from the first, so the refresh has been applied.
        ApiServer.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 2);
        ((EditText) verify[0].findViewById(R.id.et_verify)).setText("AB12");
        verify[0].findViewById(R.id.btn_sure).performClick();
        // The dialog closing marks the repeated getCaptcha as sent.
        ApiServer.until(() -> !verify[0].isShowing());
        assertEquals("AB12", ApiServer.sent("getCaptcha").get("imageCode"));
        assertTrue(!activity.findViewById(R.id.tv_get_captcha).isEnabled()); // the resend countdown runs

        // A 6-digit code logs in by itself.
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        // No click is made: the text change alone is expected to start the login and then
        // MainActivity.
        ApiServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> login = ApiServer.sent("login");
        assertEquals("13812345678", login.get("phone"));
        assertEquals("123456", login.get("code"));
        SharedPreferences prefs = PreferenceUtils.preferences;
        assertEquals("7", prefs.getString("uid", ""));
        assertEquals("tk7", prefs.getString("token", ""));
        assertEquals("13812345678", prefs.getString("phone", ""));
        assertTrue(prefs.getBoolean("login", false));
        // Requests before the login go without a session, the ones after it with the stored one.
        ApiServer.until(() -> ApiServer.sent("getHTMLInfo") != null);
        // Every recorded form must pass assertSigned, including the getCaptcha, getCaptchaImage
        // and login requests; _call picks out getHTMLInfo as the one expected to carry the
        // session.
        for (Map<String, String> form : ApiServer.sent()) {
            boolean after = "getHTMLInfo".equals(form.get("_call"));
            assertSigned(form, after ? "7" : "", after ? "tk7" : "");
        }
    }

    @Test
    public void replyWithoutMessageIsReportedAsAFailure() {
        // A raw envelope with code 500 and no message field, so the reply really lacks a message.
        ApiServer.answer("login", "{\"code\":\"500\",\"data\":null}");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        // The toast is expected to carry the generic failure text rather than a server message,
        // and the progress dialog must be closed afterwards.
        ApiServer.until(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.getDialog().isShowing());
    }
}
