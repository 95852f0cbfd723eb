/*
 * Performs one did request on the calling thread inside prepare(). It sets the shared decryption
 * key from appSecret, posts appId and the params as a form, and reads the whole reply. It then
 * keeps a success Response holding the parsed JSONObject and a CacheEntry, or a failure whose
 * VolleyError subclass marks the kind of fault. A RequestQueue later calls deliver(), which passes
 * the JSONObject to listener.
 */
package com.priderex.caesar.sdksync.volley.toolbox;

import com.priderex.caesar.sdksync.PriderexDidSdk;
import com.priderex.caesar.sdksync.volley.CacheEntry;
import com.priderex.caesar.sdksync.volley.NoConnectionVolleyError;
import com.priderex.caesar.sdksync.volley.ParseVolleyError;
import com.priderex.caesar.sdksync.volley.Response;
import com.priderex.caesar.sdksync.volley.VolleyRequest;
import com.priderex.caesar.sdksync.volley.WrappedVolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts appId and the (already URL-encoded) params as a form to url and parses the JSON answer.
 * The answer's encrypted values are decrypted with the key of appSecret (see PriderexDidSdk).
 */
public class DidJsonRequest extends VolleyRequest {
    private final String appId;
    private final String appSecret;
    private final String url;
    private final Map params;
    private final Response.Listener listener;

    public DidJsonRequest(String appId, String appSecret, String url, Map params,
                          Response.Listener listener, Response.ErrorListener errorListener) {
        super(errorListener);
        this.appId = appId;
        this.appSecret = appSecret;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    /** Runs the request on the calling thread and keeps its Response. */
    @Override
    public void prepare() {
        long start = System.currentTimeMillis();
        try {
            // Set before any network work. The PriderexDidSdk singleton keeps only one key, so the
            // request prepared last decides it. A failing SHA-256 lookup ends in
            // WrappedVolleyError.
            PriderexDidSdk.getInstance().setAppKey(appSecret);
            StringBuilder body = new StringBuilder("appId=").append(URLEncoder.encode(appId, "UTF-8"));
            for (Object e : params.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // Values are written as given, since ParamBuilder.mergeParams already encoded
                // them. For params {a=1, b=2} the body reads appId=X&a=1&b=2, in the map's
                // iteration order.
                body.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Any status outside 200–299 becomes an IOException and so a WrappedVolleyError. For
            // example, 404 / 100 = 4.
            if (status / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + status);
            }
            byte[] data;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                data = buf.toByteArray();
            }
            CacheEntry entry = new CacheEntry();
            entry.data = data;
            entry.serverDate = conn.getDate();
            // Malformed JSON throws JSONException here and becomes a ParseVolleyError, with no
            // CacheEntry kept.
            response = Response.success(new JSONObject(new String(data, StandardCharsets.UTF_8)), entry);
        } catch (JSONException e) {
            response = Response.failure(new ParseVolleyError(e));
        } catch (ConnectException e) {
            response = Response.failure(new NoConnectionVolleyError(e));
        } catch (IOException | GeneralSecurityException e) {
            response = Response.failure(new WrappedVolleyError(e));
        }
        // Measured on every path, success or failure, so the network marker also covers failed
        // attempts.
        networkTimeMs = System.currentTimeMillis() - start;
    }

    @Override
    protected void deliverResponse(Object result) {
        listener.onResponse(result);
    }
}
