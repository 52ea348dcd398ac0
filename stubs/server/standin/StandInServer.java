/*
 * Routes each request on the loopback address by path prefix to the backend, Google, Facebook,
 * mid-tier sign-in, call-masking or control handlers, and sends any other path to an in-memory S3
 * store. A clock thread calls the backend's tick once a second. The push server is built before
 * the backend, so its location callback reaches the backend through a one-slot array that is
 * filled in later.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static standin.Backend.num;
import static standin.Backend.o;

/**
 * Stand-in for everything the app talks to outside, in one process on this machine: the backend
 * API under /api/ (Backend), the push socket server (PushServer), Google's web services under
 * /maps/api/ (GoogleStandIn), S3 object storage (path-style PUT/GET /bucket/key), the card-payment
 * mid-tier sign-in page under /toPayPal/, Facebook's sign-in and Graph API under /facebook/
 * (FacebookStandIn) and the call-masking URL. /control/ takes what a rider or an admin would do,
 * for runs driven by hand; tests call the same methods on {@link #backend}.
 */
public final class StandInServer {

    public static final int HTTP_PORT = 6870;
    public final PushServer push;
    public final Backend backend;
    /** Objects stored through S3 PUT, by "bucket/key". */
    public final Map<String, byte[]> s3 = new ConcurrentHashMap<>();
    /** The canned ACL each S3 object was stored with ("private" when none is given). */
    public final Map<String, String> s3Acl = new ConcurrentHashMap<>();
    /** Access tokens the mid-tier sign-in page handed out. */
    public final List<String> midTierTokens = new CopyOnWriteArrayList<>();
    /** Facebook's sign-in service and Graph API, under /facebook/. */
    public final FacebookStandIn facebook = new FacebookStandIn();
    private final HttpServer http;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-clock");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int httpPort, int socketPort) throws IOException {
        Backend[] b = new Backend[1];
        push = new PushServer(socketPort, m -> b[0].location(m));
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        } catch (IOException e) {
            push.stop();
            throw e;
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        backend = b[0] = new Backend(push, url());
        http.start();
        clock.scheduleWithFixedDelay(backend::tick, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Starts the server on the app's socket port 6869 and HTTP port 6870; a test run in fork N of
     * several (system property standin.fork) uses the ports 10 * N above, so forks don't collide.
     */
    public static StandInServer start() throws IOException {
        int shift = 10 * Integer.getInteger("standin.fork", 0);
        return new StandInServer(HTTP_PORT + shift, PushServer.PORT + shift);
    }

    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        return new StandInServer(httpPort, socketPort);
    }

    public void stop() {
        clock.shutdownNow();
        http.stop(0);
        push.stop();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int socketPort() {
        return push.port();
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> headers = new LinkedHashMap<>();
            x.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            if (path.startsWith("/api/")) {
                JsonObject j = backend.handle(path.substring(5), form(new String(body, StandardCharsets.UTF_8)), headers);
                reply(x, j == null ? 404 : 200, "application/json", j == null ? "{}" : j.toString());
            } else if (path.startsWith("/maps/api/")) {
                reply(x, 200, "application/json", GoogleStandIn.answer(path, form(x.getRequestURI().getRawQuery()),
                        backend.countryName, backend.countryCode).toString());
            } else if (path.startsWith("/facebook/")) {
                JsonObject j = facebook.answer(path.substring(10), form(x.getRequestURI().getRawQuery()));
                reply(x, j.has("error") ? 400 : 200, "application/json", j.toString());
            } else if (path.startsWith("/toPayPal/")) {
                midTier(x, path.substring(10), headers);
            } else if (path.equals("/callmask")) {
                JsonObject j = backend.maskedCall(headers.get("authorization"), form(new String(body, StandardCharsets.UTF_8)));
                reply(x, j == null ? 401 : 200, "application/json", j == null ? "{}" : j.toString());
            } else if (path.startsWith("/control/")) {
                reply(x, 200, "application/json", control(path.substring(9), form(new String(body, StandardCharsets.UTF_8))));
            } else {
                s3(x, method, path.substring(1), body, headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The sign-in page hands out a token and sends the browser on to the app's scheme URL. */
    private void midTier(HttpExchange x, String env, Map<String, String> headers) throws IOException {
        String token = UUID.randomUUID().toString();
        if (env.equals("refresh")) {
            midTierTokens.add(token);
            reply(x, 200, "application/json", o("access_token", token).toString());
            return;
        }
        midTierTokens.add(token);
        String target = "retailsdksampleapp://oauth?access_token=" + token + "&refresh_url="
                + URLEncoder.encode(url() + "/toPayPal/refresh", "UTF-8") + "&env=" + URLEncoder.encode(env, "UTF-8");
        x.getResponseHeaders().add("Location", target);
        reply(x, 302, "text/html", "<html><body><p>Signed in.</p><a href=\"" + target + "\">Continue</a></body></html>");
    }

    /** Path-style S3: PUT stores (aws-chunked bodies decoded) and answers the MD5 ETag the SDK checks. */
    private void s3(HttpExchange x, String method, String key, byte[] body, Map<String, String> headers) throws Exception {
        if (method.equals("PUT")) {
            boolean chunked = headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")
                    || headers.getOrDefault("content-encoding", "").contains("aws-chunked");
            byte[] data = chunked ? unchunk(body) : body;
            // The first path segment is taken as the bucket without any check, so a PUT succeeds
            // for a bucket that does not exist, unlike S3, which answers NoSuchBucket.
            s3.put(key, data);
            s3Acl.put(key, headers.getOrDefault("x-amz-acl", "private"));
            x.getResponseHeaders().add("ETag", etag(data));
            reply(x, 200, "application/xml", "");
            return;
        }
        // Every method other than PUT is read as a GET, so a DELETE returns the object and keeps
        // it, unlike S3, which removes the object.
        byte[] data = s3.get(key);
        if (data == null) {
            reply(x, 404, "application/xml", "<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>");
            return;
        }
        x.getResponseHeaders().add("ETag", etag(data));
        // Every object is served as image/jpeg whatever Content-Type it was uploaded with, unlike
        // S3, which returns the type stored at upload.
        x.getResponseHeaders().add("Content-Type", "image/jpeg");
        x.sendResponseHeaders(200, method.equals("HEAD") ? -1 : data.length);
        try (OutputStream out = x.getResponseBody()) {
            if (!method.equals("HEAD")) out.write(data);
        }
    }

    private String control(String action, Map<String, String> f) {
        String driver = f.get("driver_id"), trip = f.get("request_id"), rider = f.getOrDefault("rider_name", "Rider");
        double a = num(f.get("pick_lat")), b = num(f.get("pick_lon")), c = num(f.get("drop_lat")), d = num(f.get("drop_lon"));
        switch (action) {
            case "request":
                return o("request_id", backend.requestRide(driver, a, b, c, d, rider, (long) num(f.get("pickup_at")))).toString();
            case "cancel":
                backend.riderCancels(trip);
                break;
            case "destination":
                backend.riderChangesDestination(trip, c, d);
                break;
            case "assign":
                return o("request_id", backend.adminAssigns(driver, a, b, c, d, rider)).toString();
            case "admin_cancel":
                backend.adminCancels(trip);
                break;
            case "admin_end":
                backend.adminEnds(trip);
                break;
            case "carpool_join":
                return o("request_id", backend.joinCarpool(driver, a, b, c, d, rider)).toString();
            case "review":
                backend.addReview(driver, rider, (int) num(f.get("rating")), f.getOrDefault("comment", ""));
                break;
            case "referral":
                backend.creditReferral(driver, num(f.get("amount")));
                break;
            case "state":
                synchronized (backend) {
                    return Backend.GSON.toJson(Map.of("drivers", backend.drivers, "trips", backend.trips,
                            "outbox", backend.outbox, "pushes", push.sent));
                }
            default:
                return o("error", "unknown control " + action).toString();
        }
        return o("done", action).toString();
    }

    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" ... "0;...\r\n\r\n". */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    private static void reply(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Basic credentials of the call-masking answer, decoded to {sid, token}. */
    static String[] basic(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
    }
}
