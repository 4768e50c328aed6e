// Stand-in server: one HTTPS server on 127.0.0.1:443 that plays the app's backend and the
// third-party hosts the code calls, none of which can be reached here. Requests are dispatched by
// their Host header; the JVM's hosts file and trust store point those names here (see pom.xml).
package com.gartaria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One host's endpoints. */
    public interface Host {
        void handle(Request request) throws IOException, JSONException;
    }

    private static final Map<String, Host> HOSTS = new LinkedHashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; a later call, or one that finds the port taken, does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        HOSTS.put("your-api-host.example", new Backend());
        HOSTS.put("api.dragonlongzhu.cn", ToolHosts::agreement);
        HOSTS.put("api.yaohud.cn", ToolHosts::randomImage);
        HOSTS.put(ToolHosts.COMIC_HOST, ToolHosts::comic);
        HOSTS.put(Music.HOST, Music::handle);
        HOSTS.put(Music.SDK_HOST, Music::handle);
        HOSTS.put(Music.NETEASE_HOST, Music::handle);
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer created;
        try {
            created = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        created.setHttpsConfigurator(new HttpsConfigurator(ssl));
        created.createContext("/", StubServer::dispatch);
        created.setExecutor(Executors.newFixedThreadPool(16, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        created.start();
        server = created;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Host target = host == null ? null : HOSTS.get(host.replaceAll(":\\d+$", ""));
            if (target == null) {
                request.send(404, "text/plain", ("No stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                target.handle(request);
            }
        } catch (RuntimeException | JSONException e) {
            request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Font font;

    /** A PNG of the given size: a solid background with the text drawn on it. */
    public static byte[] drawImage(int width, int height, Color background, String text) throws IOException {
        return drawImage(width, height, background, text, "png");
    }

    /** The same picture in the given ImageIO format, "png" or "jpg". */
    public static byte[] drawImage(int width, int height, Color background, String text, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(font().deriveFont(Font.BOLD, Math.max(12, Math.min(width, height) / 10)));
        int y = height / 2;
        for (String line : text.split("\n")) {
            g.drawString(line, width / 10, y);
            y += g.getFont().getSize() + 4;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Noto Sans CJK from Robolectric's native runtime jar on the test classpath: it has the Latin
     * and the Chinese glyphs that the pictures carry (the JDK's own fonts have no Chinese here).
     */
    private static synchronized Font font() throws IOException {
        if (font == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc")) {
                font = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (FontFormatException e) {
                throw new IOException(e);
            }
        }
        return font;
    }

    /** One exchange: its path, query, form or JSON body, and the answer. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** Form fields of the body merged over the query's. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                all.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            return all;
        }

        /** The JSON body, or an empty object. */
        public JSONObject json() {
            try {
                return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** The first file part of a multipart body, or null. */
        public byte[] multipartFile() {
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(at + 9).replace("\"", "");
            for (String part : text.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=")) {
                    String content = part.substring(headerEnd + 4, part.length() - 2);
                    return content.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            return null;
        }

        public void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void sendJson(int status, Object json) throws IOException {
            send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
