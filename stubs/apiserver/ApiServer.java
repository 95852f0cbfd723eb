// Stand-in for the app's backend API: answers every call of
// com.telveria.creditcard.retrofit.RetrofitService on a loopback port, keeping users, cards, bills
// and the identity flow in memory, and serves the HTML pages, images and the update package its
// answers link to. SMS codes are printed on the console.
// Start: java apiserver.ApiServer [port]   (or -Dapiserver.port=N; default 8080, 0 = any free port)
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telveria.creditcard.util.SignService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class ApiServer {
    /** Answers one call: returns its data (the envelope's "data"); sets call.msg; throws Fail for other codes. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer with another code than "200": "301" image check, "403" login, "400" anything else. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static Fail fail(String msg) {
        return new Fail("400", msg);
    }

    /** One API request: its form fields, its user (null unless uid + token are valid) and its base URL. */
    public static class Call {
        public final Map<String, String> params;
        public final User user;
        public final String base;
        public String msg = "成功";

        Call(Map<String, String> params, User user, String base) {
            this.params = params;
            this.user = user;
            this.base = base;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The field, or a "400" asking for it. */
        public String need(String name, String label) {
            String v = get(name);
            if (v.isEmpty()) throw fail("请填写" + label);
            return v;
        }

        /** A link to one of this server's pages, e.g. html("sys_about_us"). */
        public String html(String page) {
            return base + "html/" + page + ".html";
        }

        /** A generated PNG showing text (ASCII) on the colour (RRGGBB). */
        public String img(String text, String color, int w, int h) {
            return base + "img/" + text + ".png?c=" + color + "&w=" + w + "&h=" + h;
        }
    }

    /** A code sent by SMS (or an image code), valid for some minutes; subject is what it confirms. */
    public static class Code {
        public final String value;
        public final Object subject;
        final long until;

        public Code(String value, int minutes, Object subject) {
            this.value = value;
            this.until = System.currentTimeMillis() + minutes * 60_000L;
            this.subject = subject;
        }

        public boolean valid() {
            return System.currentTimeMillis() < until;
        }

        public boolean matches(String input) {
            return valid() && value.equalsIgnoreCase(input);
        }
    }

    static final Map<String, Handler> OPEN = new HashMap<>();
    static final Map<String, Handler> USER = new HashMap<>();
    /** Users by phone, and by their current token. */
    public static final Map<String, User> users = new HashMap<>();
    public static final Map<String, User> tokens = new HashMap<>();
    public static final Random RANDOM = new SecureRandom();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static int lastId = 1000;

    /** Registers a call anyone may make. */
    public static void open(String name, Handler handler) {
        OPEN.put(name, handler);
    }

    /** Registers a call that needs a logged-in user ("403" otherwise). */
    public static void user(String name, Handler handler) {
        USER.put(name, handler);
    }

    public static String nextId() {
        return String.valueOf(++lastId);
    }

    /** Makes a 6-digit code and "sends" it: there is no SMS gateway here, so it goes to the console. */
    public static String sms(String phone, String what) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.out.println("SMS to " + phone + " (" + what + "): " + code);
        return code;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("apiserver.port", 8080);
        AccountApi.register();
        CardApi.register();
        RepayApi.register();
        // handler files of other screens register here
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::serve);
        server.start();
        System.out.println("API server on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/ (set creditcard.api.url to it)");
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("api/")) {
                body = GSON.toJson(api(path.substring(4), params, base)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(Integer.parseInt(params.getOrDefault("w", "96")), Integer.parseInt(params.getOrDefault("h", "96")),
                        new Color(Integer.parseInt(params.getOrDefault("c", "619CFF"), 16)),
                        path.substring(4, path.length() - 4), false);
            } else if (path.startsWith("html/") && path.endsWith(".html")) {
                type = "text/html; charset=utf-8";
                body = page(path.substring(5, path.length() - 5)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("download/") && path.endsWith(".apk")) {
                // The update package: the resource package that the build makes stands in for the app's apk.
                type = "application/vnd.android.package-archive";
                body = Files.readAllBytes(Path.of("target", "app.ap_"));
            } else if (path.equals("moxie/notify")) {
                body = GSON.toJson(AccountApi.moxieNotify(params)).getBytes(StandardCharsets.UTF_8);
            } else {
                throw new IllegalArgumentException("no such page: " + path);
            }
        } catch (RuntimeException e) {
            if (!(e instanceof IllegalArgumentException)) e.printStackTrace();
            status = e instanceof IllegalArgumentException ? 404 : 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Checks the signature and the user, runs the handler and wraps its answer in the envelope. */
    static Map<String, Object> api(String name, Map<String, String> params, String base) {
        try {
            Map<String, String> signed = new HashMap<>(params);
            String sign = signed.remove("sign");
            if (sign == null || signed.isEmpty() || !sign.equals(SignService.sign(signed))) throw new Fail("401", "签名错误");
            User user = tokens.get(params.get("token"));
            if (user != null && !user.uid.equals(params.get("uid"))) user = null;
            Handler handler = USER.get(name);
            if (handler != null && user == null) throw new Fail("403", "请先登录");
            if (handler == null) handler = OPEN.get(name);
            if (handler == null) throw new Fail("404", "没有这个接口：" + name);
            Call call = new Call(params, user, base);
            Object data = handler.handle(call);
            return envelope("200", call.msg, data);
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope("500", "服务器错误", null);
        }
    }

    static Map<String, Object> envelope(String code, String msg, Object data) {
        return map("code", code, "msg", msg, "isSuccess", "200".equals(code), "imageCode", "", "data", data);
    }

    /** A JSON object from name, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null) return form;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A data file next to this class, with ${base} replaced by the server's base URL. */
    public static <T> T data(String file, Type type, String base) {
        return GSON.fromJson(text(file).replace("${base}", base), type);
    }

    static String text(String file) {
        try (InputStream in = ApiServer.class.getResourceAsStream(file)) {
            if (in == null) throw new IllegalArgumentException("missing " + file);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of pages.json ({name: {title, body}}) in page.html. */
    static String page(String name) {
        Map<String, Map<String, String>> pages = GSON.fromJson(text("pages.json"),
                new TypeToken<Map<String, Map<String, String>>>() {}.getType());
        Map<String, String> page = pages.get(name);
        if (page == null) throw new IllegalArgumentException("no such page: " + name);
        return text("page.html").replace("${title}", page.get("title")).replace("${body}", page.get("body"));
    }

    /** A PNG with the text centred on the colour; noise adds lines and tilts letters (image codes). */
    public static byte[] png(int w, int h, Color color, String text, boolean noise) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(h * 3 / 5, w * 6 / 5 / Math.max(1, text.length())))));
        int x = (w - g.getFontMetrics().stringWidth(text)) / 2, y = (h + g.getFontMetrics().getAscent() * 3 / 4) / 2;
        for (char ch : text.toCharArray()) {
            double tilt = noise ? (RANDOM.nextDouble() - 0.5) * 0.6 : 0;
            g.setColor(noise ? new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)) : Color.WHITE);
            g.rotate(tilt, x, y);
            g.drawString(String.valueOf(ch), x, y);
            g.rotate(-tilt, x, y);
            x += g.getFontMetrics().charWidth(ch);
        }
        for (int i = 0; noise && i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            g.setStroke(new BasicStroke(1.5f));
            g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
