/*
 * Stand-in for the app's backend, which can't be had: a small HTTPS server on 127.0.0.1:443 that
 * answers every host the app names (stubs/hosts maps them here). This file holds the transport:
 * TLS, reading the request, handing it to Store, writing the answer, the captcha image and the
 * update file.
 *
 * The key and certificate (stubs/ebooking.p12, also the JVM's trust store) were made with:
 *   keytool -genkeypair -alias ebooking -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" \
 *     -validity 20000 -dname "CN=api.ebooking.example, O=eBooking stand-in" \
 *     -ext SAN=dns:api.ebooking.example,dns:api.example,dns:api.host.example,dns:api.ticketing.example,dns:api.ticket-vendor.example,dns:api3g2.example,dns:api.travel.example,dns:api.travel-partner.example,dns:download.ebooking.example \
 *     -keystore stubs/ebooking.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final String DATA = "stubs/server/data.json";
    static final String KEYSTORE = "stubs/ebooking.p12";

    private static BackendServer running;

    private final Store store;

    private BackendServer() throws IOException {
        store = new Store(DATA);
    }

    /**
     * Starts the stand-in once and returns it; later calls return the running one.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
                running.listen();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return running;
    }

    /**
     * The running stand-in's store, for assertions.
     */
    public static Store store() {
        return start().store;
    }

    /**
     * Puts the store back to the seed in data.json (sessions, captchas and all changes are dropped).
     */
    public static void reset() {
        try {
            store().load(DATA);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * One handler for every host and path: the update file by its path, everything else by the
     * method parameter of the merged query string and form body.
     */
    private void answer(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (exchange.getRequestURI().getPath().endsWith("/download/ebooking.apk")) {
                send(exchange, "application/vnd.android.package-archive", apk(store.latestVersion()));
                return;
            }
            Store.Req request = new Store.Req();
            request.parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("application/x-www-form-urlencoded"))) {
                request.parse(new String(body, UTF_8));
            }
            Object result = store.handle(request);
            if (result instanceof String) {
                send(exchange, "image/png", captcha((String) result));
            } else {
                send(exchange, "application/json;charset=UTF-8", result.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            byte[] error = Store.fail(-1, "服务器错误：" + e).toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(500, error.length);
            exchange.getResponseBody().write(error);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Segments a to g of each digit, in the usual seven-segment order.
     */
    private static final String[] SEGMENTS = {"1111110", "0110000", "1101101", "1111001", "0110011",
            "1011011", "1011111", "1110000", "1111111", "1111011"};

    /**
     * Draws the code as seven-segment digits (no fonts needed) over noise lines, as a PNG.
     */
    static byte[] captcha(String code) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Random random = new Random();
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(236, 240, 245));
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(100), random.nextInt(36), random.nextInt(100), random.nextInt(36));
        }
        int w = 14, h = 24, t = 3;
        for (int i = 0; i < code.length(); i++) {
            String on = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 22, y = 4 + random.nextInt(5);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if (on.charAt(s) == '1') {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The update file: a zip (as an apk is) naming the latest version, padded to its stated size.
     */
    static byte[] apk(com.google.gson.JsonObject version) throws IOException {
        // The zip holds only version.properties and seeded random padding, with no
        // AndroidManifest.xml and no signature, so Android's package installer would reject it,
        // unlike a real update package.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.properties"));
        zip.write(("versionName=" + version.get("versionName").getAsString() + "\nversionCode="
                + version.get("versionCode").getAsInt() + "\n").getBytes(UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("assets/payload.bin"));
        byte[] payload = new byte[version.get("apkSize").getAsInt()];
        new Random(version.get("versionCode").getAsInt()).nextBytes(payload);
        zip.write(payload);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }
}
