package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the app's push socket server. The app's Client registers with
 * {"type":"econn","userid":"d_<driver id>"}, then sends and reads in turn: each message it sends is
 * answered with exactly one JSON object with no delimiter, either a waiting push (SENTREQUEST and
 * the other push types) or, when nothing is waiting, a HEART_BEAT well before its 80 s read
 * timeout. The location sender's messages ({"type":"driver",...}, never read back) go to the
 * location consumer. Every message received and every push written is recorded.
 */
public final class PushServer {

    public static final int PORT = 6869;
    public long heartbeatMillis = 25_000;
    /** When above 0, each push is written in two pieces this many ms apart, as a slow network delivers it. */
    public volatile long pieceMillis;
    /** Every JSON object the app sent over any socket. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Pushes written: {driver id, JSON}. */
    public final List<String[]> sent = new CopyOnWriteArrayList<>();
    /** A queued push that no longer holds when its turn comes (a request answered meanwhile) is dropped. */
    volatile java.util.function.Predicate<JsonObject> expired = m -> false;

    private final ServerSocket server;
    private final Consumer<JsonObject> locations;
    private final List<Conn> conns = new ArrayList<>();
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private volatile boolean running = true;

    private static final class Conn {
        final Socket socket;
        final ArrayDeque<JsonObject> queue = new ArrayDeque<>();
        String driverId;
        long owedSince;

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    PushServer(int port, Consumer<JsonObject> locations) throws IOException {
        this.locations = locations;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread("push-accept", this::accept);
        thread("push-write", this::write);
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized boolean connected(String driverId) {
        return conns.stream().anyMatch(c -> driverId.equals(c.driverId));
    }

    /** Queues a push for the driver's newest connection, or until the driver connects. */
    public synchronized void send(String driverId, JsonObject message) {
        Conn newest = null;
        for (Conn c : conns) if (driverId.equals(c.driverId)) newest = c;
        if (newest != null) newest.queue.add(message);
        else waiting.computeIfAbsent(driverId, k -> new ArrayList<>()).add(message);
        notifyAll();
    }

    /** Queues a push for the driver's connections open now only (a later connection never gets it). */
    public synchronized void sendToConnected(String driverId, JsonObject message) {
        for (Conn c : conns) if (driverId.equals(c.driverId)) c.queue.add(message);
        notifyAll();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (this) {
            for (Conn c : new ArrayList<>(conns)) close(c);
            notifyAll();
        }
    }

    private void accept() {
        while (running) {
            try {
                Conn c = new Conn(server.accept());
                synchronized (this) {
                    conns.add(c);
                }
                thread("push-read", () -> read(c));
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void read(Conn c) {
        try {
            JsonStreamParser parser = new JsonStreamParser(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            while (parser.hasNext()) {
                JsonElement e = parser.next();
                if (!e.isJsonObject()) continue;
                JsonObject m = e.getAsJsonObject();
                received.add(m);
                if ("driver".equals(Backend.str(m, "type"))) {
                    locations.accept(m);
                    continue;
                }
                synchronized (this) {
                    String user = Backend.str(m, "userid");
                    if ("econn".equals(Backend.str(m, "type")) && user != null) {
                        c.driverId = user.replaceFirst("^d_", "");
                        List<JsonObject> w = waiting.remove(c.driverId);
                        if (w != null) c.queue.addAll(w);
                    }
                    if (c.driverId != null && c.owedSince == 0) c.owedSince = System.currentTimeMillis();
                    notifyAll();
                }
            }
        } catch (RuntimeException | IOException gone) {
            // the app closed or reset the socket
        }
        synchronized (this) {
            close(c);
        }
    }

    /** Answers each connection that is owed a reply: a waiting push at once, else a heartbeat. */
    private void write() {
        while (running) {
            List<Object[]> out = new ArrayList<>();
            synchronized (this) {
                long now = System.currentTimeMillis();
                for (Conn c : conns) {
                    if (c.owedSince == 0) continue;
                    JsonObject m = c.queue.poll();
                    while (m != null && expired.test(m)) m = c.queue.poll();
                    if (m == null && now - c.owedSince < heartbeatMillis) continue;
                    if (m == null) m = Backend.o("push_type", "HEART_BEAT", "message", "HEART_BEAT");
                    c.owedSince = 0;
                    out.add(new Object[]{c, m});
                }
            }
            for (Object[] o : out) {
                Conn c = (Conn) o[0];
                byte[] bytes = o[1].toString().getBytes(StandardCharsets.UTF_8);
                // The app reads until a read that returns less than its 1024-byte buffer completes the JSON.
                if (bytes.length % 1024 == 0) bytes = (o[1] + " ").getBytes(StandardCharsets.UTF_8);
                try {
                    OutputStream s = c.socket.getOutputStream();
                    int first = pieceMillis > 0 ? bytes.length / 2 : bytes.length;
                    s.write(bytes, 0, first);
                    s.flush();
                    if (first < bytes.length) {
                        Thread.sleep(pieceMillis);
                        s.write(bytes, first, bytes.length - first);
                        s.flush();
                    }
                    sent.add(new String[]{c.driverId, o[1].toString()});
                } catch (InterruptedException e) {
                    return;
                } catch (IOException gone) {
                    synchronized (this) {
                        c.queue.addFirst((JsonObject) o[1]);
                        close(c);
                    }
                }
            }
            synchronized (this) {
                try {
                    wait(out.isEmpty() ? 200 : 300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Drops a connection; pushes it had not written wait for the driver's next connection. */
    private void close(Conn c) {
        if (!conns.remove(c)) return;
        try {
            c.socket.setSoLinger(true, 0); // reset at once, so a restarted server can bind the port again
            c.socket.close();
        } catch (IOException ignored) {
            // already gone
        }
        boolean push = c.queue.stream().anyMatch(m -> !"LOGOUT".equals(Backend.str(m, "push_type")));
        if (c.driverId != null && push) {
            List<JsonObject> w = waiting.computeIfAbsent(c.driverId, k -> new ArrayList<>());
            c.queue.stream().filter(m -> !"LOGOUT".equals(Backend.str(m, "push_type"))).forEach(w::add);
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
