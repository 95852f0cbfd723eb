/*
 * Drives DidRequester's device-id request against a MockWebServer under Robolectric and checks
 * what reaches the DidCallback and the DeviceIdStore cache. Each test queues one reply body per
 * call. Success fields in those bodies are encrypted by enc with the same secret the request is
 * given. call() then invokes requestDeviceId and pumps the main looper until a callback has
 * written result. setUp points the static DidRequester.serverUrl at this test's server before any
 * request. After every call the test also requires ParamBuilder.requesting to be false, whether
 * the outcome was success or failure.
 */
package com.priderex.caesar.sdksync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.priderex.caesar.sdksync.common.DeviceIdStore;
import com.priderex.caesar.sdksync.common.DidCallback;
import com.priderex.caesar.sdksync.common.DidRequester;
import com.priderex.caesar.sdksync.common.ParamBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DidRequesterTest {
    /**
     * The same secret keys enc and is passed to requestDeviceId, so reply fields are encrypted
     * under the key the request names.
     */
    private static final String SECRET = "app-secret";

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so each test
     * gets its own port and an empty response queue.
     */
    @Rule
    public MockWebServer server = new MockWebServer();
    private Application app;
    /**
     * Written by whichever callback fires and polled by call(); null means no callback has arrived
     * yet.
     */
    private String result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reassigned in every setUp because the static field would otherwise still hold the
        // previous test's server port.
        DidRequester.serverUrl = server.url("/did").toString();
    }

    /** The protocol's scheme: Base64(IV + AES/CBC), key SHA-256 of the app secret. */
    private static String enc(String text) throws Exception {
        // The 32-byte SHA-256 digest serves directly as an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(StandardCharsets.UTF_8));
        // A fixed IV, written in front of the ciphertext so the reader can take the first 16 bytes
        // as the IV.
        byte[] iv = new byte[16];
        iv[3] = 7;
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] e = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout is 16 IV bytes, then ciphertext; "u-1" (3 bytes) pads to one 16-byte block, so
        // all is 32 bytes and Base64 yields 44 characters.
        byte[] all = new byte[16 + e.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(e, 0, all, 16, e.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /**
     * Builds a status "1" success body; the encrypted values are Base64, so they need no JSON
     * escaping inside the quotes.
     */
    private static String ok(String uuid, String deviceId, String score) throws Exception {
        return "{\"status\":\"1\",\"uuid\":\"" + enc(uuid) + "\",\"deviceId\":\"" + enc(deviceId)
                + "\",\"repScore\":\"" + enc(score) + "\"}";
    }

    /** Calls the SDK as an app does and waits on the main looper for the callback. */
    private String call(String body) throws Exception {
        // Exactly one response is queued per call, so each request takes the body given to this
        // call.
        server.enqueue(new MockResponse().setBody(body));
        // Cleared so the wait loop below stops only on this call's callback.
        result = null;
        // The returned instance is discarded; the request itself goes through the static
        // requestDeviceId.
        DidRequester.getInstance();
        DidRequester.requestDeviceId("app-1", SECRET, "login", app, new DidCallback() {
            @Override
            public void obtainSucceed(String deviceId, String repScore, String message) {
                // For example, deviceId d-1, score 80 and message Success give "ok d-1 80
                // Success".
                result = "ok " + deviceId + " " + repScore + " " + message;
            }

            @Override
            public void obtainFailed(int code, String message) {
                result = "failed " + code + " " + message;
            }
        });
        // At most 1000 rounds of 10 ms, about ten seconds; without a callback result stays null
        // and the caller's assertion fails instead of the test hanging.
        for (int i = 0; i < 1000 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked after every outcome, including failures, so the flag is known to be reset each
        // time.
        assertFalse(ParamBuilder.requesting);
        return result;
    }

    @Test
    public void deviceIdReachesCallbackAndSecondCallSendsCachedUuid() throws Exception {
        // Granted before the first call; the next test shows that without this permission nothing
        // is cached.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("ok d-1 80 Success", call(ok("u-1", "d-1", "80")));
        RecordedRequest first = server.takeRequest();
        String body = first.getBody().readUtf8();
        assertEquals("POST", first.getMethod());
        // The "/did" prefix comes from serverUrl and the rest is appended by the requester.
        assertEquals("/did/rest/device/deviceId/syn/flatten", first.getPath());
        // Passing the body as the message shows the whole form when one of the fields is missing.
        assertTrue(body, body.contains("appId=app-1") && body.contains("tag=login")
                && body.contains("applicationId=app") && body.contains("deviceToken="));
        assertEquals("d-1", DeviceIdStore.readStorageValue(app, DeviceIdStore.deviceIdKey));
        assertEquals("u-1", DeviceIdStore.readStorageValue(app, DeviceIdStore.uuidKey));

        // The server changes the deviceId: the cache follows it.
        assertEquals("ok d-2 80 Success", call(ok("u-1", "d-2", "80")));
        // The second request carries the uuid "u-1" cached from the first reply.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("uuid=u-1"));
        assertEquals("d-2", DeviceIdStore.readStorageValue(app, DeviceIdStore.deviceIdKey));
    }

    @Test
    public void withoutReadPermissionNothingIsCached() throws Exception {
        // No permission is held during this call; it is granted only afterwards, so the empty
        // value reflects a request that ran without it.
        assertEquals("ok d-3 50 Success", call(ok("u-3", "d-3", "50")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("", DeviceIdStore.readStorageValue(app, DeviceIdStore.deviceIdKey));
    }

    @Test
    public void refusedAndBrokenAnswersReachObtainFailed() throws Exception {
        // A status other than "1" passes that status as the code and errorMessage as the message
        // to obtainFailed.
        assertEquals("failed 1001 unknown appId",
                call("{\"status\":\"1001\",\"errorMessage\":\"unknown appId\"}"));
        // Not JSON: the parse error reaches the error listener, reported as 21002.
        assertTrue(call("<html>busy</html>").startsWith("failed 21002 "));
        // A success without a deviceId fails in the handler, with the code it had read.
        assertEquals("failed 20000 No value for deviceId", call("{\"status\":\"1\"}"));
        // Status not a number.
        assertTrue(call("{\"status\":\"x\"}").startsWith("failed 21002 "));
    }
}
