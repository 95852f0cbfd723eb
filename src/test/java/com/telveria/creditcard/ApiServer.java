package com.telveria.creditcard;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The tests' API server: one MockWebServer, started on first use, which points creditcard.api.url
 * at itself; call it (e.g. reset()) before anything loads RetrofitHelper. Replies are set per call
 * name ("login" for api/login); a name without a reply gets code "404".
 */
public final class ApiServer {
    private static MockWebServer server;
    private static final Map<String, Deque<String>> replies = new HashMap<>();
    private static final List<Map<String, String>> sent = new ArrayList<>();

    public static synchronized MockWebServer get() {
        if (server == null) {
            server = new MockWebServer();
            try {
                server.start(InetAddress.getLoopbackAddress(), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("creditcard.api.url", server.url("/").toString());
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    if (!request.getPath().startsWith("/api/")) return new MockResponse().setResponseCode(404);
                    String name = request.getPath().substring(5);
                    Map<String, String> form = form(request.getBody().readUtf8());
                    form.put("_call", name);
                    synchronized (ApiServer.class) {
                        sent.add(form);
                        Deque<String> queue = replies.get(name);
                        String json = queue == null ? reply("404", "no reply set", "null")
                                : queue.size() > 1 ? queue.poll() : queue.peek();
                        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
                    }
                }
            });
        }
        return server;
    }

    /** Forgets the replies and the recorded requests. */
    public static synchronized void reset() {
        get();
        replies.clear();
        sent.clear();
    }

    /** Replies to the call with these envelopes in turn; the last one repeats. */
    public static synchronized void answer(String call, String... json) {
        get();
        replies.put(call, new ArrayDeque<>(java.util.Arrays.asList(json)));
    }

    public static String ok(String dataJson) {
        return reply("200", "ok", dataJson);
    }

    public static String reply(String code, String msg, String dataJson) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"isSuccess\":" + "200".equals(code)
                + ",\"imageCode\":\"\",\"data\":" + dataJson + "}";
    }

    /** The forms sent so far (each with its call name under "_call"). */
    public static synchronized List<Map<String, String>> sent() {
        return new ArrayList<>(sent);
    }

    /** The last form sent to the call, or null. */
    public static synchronized Map<String, String> sent(String call) {
        for (int i = sent.size() - 1; i >= 0; i--) if (call.equals(sent.get(i).get("_call"))) return sent.get(i);
        return null;
    }

    /** Runs the paused main looper until the condition holds (replies arrive on OkHttp threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the reply");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }
}
