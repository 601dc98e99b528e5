/*
 * Stand-in for the servers the app calls at fixed *.example hosts: the event tracker
 * (api.tracker.example), the news feed (api.newsfeed.example, cdn.newsfeed.example), the
 * recommended-apps and offer ad service (api.appsfeed.example), the weather service
 * (api.weather.example) and the meta-data log (www.host.example). One JDK-only program answers
 * plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 by the Host header, from the JSON files
 * under the data folder (STUBS_DATA, else stubs/data). Every request is appended to
 * requests.log in the run folder.
 *
 * Usage: java StubServer.java RUN_FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts both servers on one handler with their own eight-thread pools, after emptying the log and
 * loading the TLS key store from the run folder. Each request is logged under a class-wide lock so
 * lines from parallel threads do not interleave, then answered by host and path; any path under
 * /img/ gets a generated PNG whatever the host. Replies are built from the data files by a small
 * brace-and-quote scanner and regex field lookups instead of a JSON parser, so the files must hold
 * arrays of flat objects. A device registering again with the same Android id gets the id it got
 * before, and any exception becomes a 500 carrying its text.
 */
public class StubServer {
    static Path data;
    static Path log;
    static final Map<String, String> deviceIds = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path run = Paths.get(args[0]);
        String dataEnv = System.getenv("STUBS_DATA");
        data = dataEnv != null && !dataEnv.isEmpty() ? Paths.get(dataEnv) : run.getParent().resolve("data");
        log = run.resolve("requests.log");
        Files.write(log, new byte[0]);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(run.resolve("keystore.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("stub servers up, data in " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (StubServer.class) {
                Files.write(log, (host + " " + ex.getRequestMethod() + " " + path + "?" + query + " " + body + "\n")
                        .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            }
            Map<String, String> params = parse(query);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (host.equals("api.tracker.example") && path.equals("/api/v1/addDevice/")) {
                Matcher m = Pattern.compile("\"ANDROID_ID\":\"([^\"]*)\"").matcher(params.getOrDefault("deviceInfo", ""));
                String device = m.find() ? m.group(1) : "unknown";
                String id = deviceIds.computeIfAbsent(device, d -> "device-" + (deviceIds.size() + 1));
                json(ex, 200, "{\"status\":\"1\",\"uniqueId\":\"" + id + "\"}");
            } else if (host.equals("api.tracker.example") && path.equals("/api/v1/addEvent/")) {
                String verdict = "{\"status\":\"1\"}";
                if ("true".equals(params.get("isInstall"))) {
                    String known = matchObject(read("referrers.json"), params.getOrDefault("eventValue", ""));
                    verdict = known != null ? known : verdict;
                }
                json(ex, 200, verdict);
            } else if (host.equals("api.newsfeed.example") && path.equals("/api/v1/getLatestIteration/")) {
                String trend = params.getOrDefault("trend", "");
                Path country = data.resolve("news").resolve(trend.startsWith("news") ? trend.substring(4) : trend);
                int latest = -1;
                if (Files.isDirectory(country)) {
                    try (Stream<Path> dirs = Files.list(country)) {
                        latest = dirs.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+"))
                                .mapToInt(Integer::parseInt).max().orElse(-1);
                    }
                }
                if (latest < 0) {
                    json(ex, 404, "{\"error\":\"no news for this country\"}");
                } else {
                    json(ex, 200, "{\"latestIteration\":\"" + latest + "\"}");
                }
            } else if (host.equals("cdn.newsfeed.example") && path.startsWith("/json/news/")) {
                Path file = data.resolve("news").resolve(URLDecoder.decode(path.substring("/json/news/".length()), "UTF-8")).normalize();
                if (file.startsWith(data) && Files.isRegularFile(file)) {
                    json(ex, 200, Files.readString(file));
                } else {
                    json(ex, 404, "{\"error\":\"not found\"}");
                }
            } else if (host.equals("api.appsfeed.example") && path.equals("/api/v1/apps/")) {
                json(ex, 200, read("apps.json"));
            } else if (host.equals("api.appsfeed.example") && path.equals("/api/v1/offer/")) {
                json(ex, 200, nextOffer(read("offers.json"), params.getOrDefault("lastOfferId", "")));
            } else if (host.equals("api.weather.example") && path.equals("/api/v1/weather/")) {
                json(ex, 200, nearestCity(read("weather.json"), Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon"))));
            } else if (host.equals("www.host.example") && path.equals("/api/index.php")) {
                json(ex, 200, "{\"status\":\"1\",\"saved\":\"" + parse(body).getOrDefault("function", "") + "\"}");
            } else {
                json(ex, 404, "{\"error\":\"unknown\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, "{\"error\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    static String read(String name) throws IOException {
        return Files.readString(data.resolve(name));
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Splits a JSON array of flat objects into the objects' texts. */
    static java.util.List<String> objects(String array) {
        java.util.List<String> list = new java.util.ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                if (depth++ == 0) start = i;
            } else if (c == '}') {
                if (--depth == 0) list.add(array.substring(start, i + 1));
            }
        }
        return list;
    }

    static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE]+)").matcher(object);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** The offer after the one named (the first when none is named); isEmpty after the last. */
    static String nextOffer(String offers, String lastId) {
        java.util.List<String> list = objects(offers);
        int next = 0;
        for (int i = 0; i < list.size(); i++) {
            if (lastId.equals(field(list.get(i), "offerId"))) next = i + 1;
        }
        return next < list.size() ? list.get(next) : "{\"isEmpty\":true}";
    }

    /** The verdict object whose "referrer" equals the given one, without that key. */
    static String matchObject(String verdicts, String referrer) {
        for (String o : objects(verdicts)) {
            if (referrer.equals(field(o, "referrer"))) return o;
        }
        return null;
    }

    static String nearestCity(String cities, double lat, double lon) {
        String best = "{}";
        double bestDistance = Double.MAX_VALUE;
        for (String city : objects(cities)) {
            double dLat = Double.parseDouble(field(city, "lat")) - lat;
            double dLon = Double.parseDouble(field(city, "lon")) - lon;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** A small solid PNG whose colour follows the file name. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void json(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
