// Stand-in for the device-id (did) service that com.priderex.caesar.sdksync calls: answers
// POST <serverUrl>/rest/device/deviceId/syn/flatten on loopback.
package didserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Usage: java stubs/didserver/DidServer.java [port] [appId=appKey ...] (default 8091 demo-app=demo-secret).
 * Known apps get status "1" with uuid, deviceId and repScore, each encrypted like PriderexDidSdk
 * decrypts them (Base64 of IV + AES/CBC, key SHA-256 of appKey); others get an error status.
 */
public final class DidServer {
    static final String PATH = "/rest/device/deviceId/syn/flatten";
    private static final String[] DEVICE_FIELDS =
            {"androidId", "deviceToken", "brand", "model", "manufacturer", "osVersion", "screen"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        Map<String, String> apps = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            apps.put(pair[0], pair[1]);
        }
        if (apps.isEmpty()) {
            apps.put("demo-app", "demo-secret");
        }
        HttpServer server = start(port, apps);
        System.out.println("did server on http://127.0.0.1:" + server.getAddress().getPort() + " apps " + apps.keySet());
    }

    public static HttpServer start(int port, Map<String, String> apps) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, apps));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Map<String, String> apps) throws IOException {
        String answer;
        int code = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith(PATH)) {
            code = 404;
            answer = "{\"status\":\"404\",\"errorMessage\":\"not found\"}";
        } else {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) {
                in.write(chunk, 0, n);
            }
            Map<String, String> params = parseForm(new String(in.toByteArray(), StandardCharsets.UTF_8));
            answer = answer(params, apps);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(Map<String, String> params, Map<String, String> apps) {
        String appKey = apps.get(params.getOrDefault("appId", ""));
        if (appKey == null) {
            return "{\"status\":\"1001\",\"errorMessage\":\"unknown appId\"}";
        }
        String identity = params.getOrDefault("androidId", "");
        if (identity.isEmpty()) {
            identity = params.getOrDefault("deviceToken", "");
        }
        if (identity.isEmpty()) {
            return "{\"status\":\"1002\",\"errorMessage\":\"bad params: no androidId or deviceToken\"}";
        }
        int present = 0;
        for (String field : DEVICE_FIELDS) {
            if (!params.getOrDefault(field, "").isEmpty()) {
                present++;
            }
        }
        String uuid = params.getOrDefault("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
        }
        try {
            String deviceId = hex(MessageDigest.getInstance("SHA-256").digest((identity + "|"
                    + params.getOrDefault("brand", "") + "|" + params.getOrDefault("model", "") + "|"
                    + params.getOrDefault("manufacturer", "")).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
            String repScore = String.valueOf(present * 100 / DEVICE_FIELDS.length);
            return "{\"status\":\"1\",\"uuid\":\"" + encrypt(appKey, uuid)
                    + "\",\"deviceId\":\"" + encrypt(appKey, deviceId)
                    + "\",\"repScore\":\"" + encrypt(appKey, repScore) + "\"}";
        } catch (GeneralSecurityException e) {
            return "{\"status\":\"1500\",\"errorMessage\":\"encryption failed\"}";
        }
    }

    static String encrypt(String appKey, String text) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + enc.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(enc, 0, all, 16, enc.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
