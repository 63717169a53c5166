package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend and the live-stream ingest, on loopback, where Request's hosts and
 * the live URLs point by default. Over HTTP on 18080 it answers the banner call (/api/activity) from
 * the data file activity.json beside it and serves the pages and picture it names (/faq, /activity,
 * /banner.png). On 1935 it takes the engine stand-ins' pushes: a "PUBLISH /app/stream" line, then
 * the media, saved to target/ingest/app_stream.media; a "SPEEDTEST" line, then filler it discards.
 */
public final class BackendServer {
    public static final int HTTP_PORT = 18080;
    public static final int INGEST_PORT = 1935;
    public static final File INGEST_DIR = new File("target/ingest");
    private static final File DATA = new File("stubs/server");
    private static BackendServer sRunning;

    /** Bytes received so far per pushed path, and under "SPEEDTEST" for the speed tests. */
    private final Map<String, Long> mReceived = new ConcurrentHashMap<>();

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized BackendServer start() throws IOException {
        if (sRunning == null) {
            BackendServer server = new BackendServer();
            server.serveHttp();
            server.serveIngest();
            sRunning = server;
        }
        return sRunning;
    }

    public long received(String path) {
        Long n = mReceived.get(path);
        return n == null ? 0 : n;
    }

    /** Where the push to this path ("/live/luyoutest") is saved. */
    public static File saved(String path) {
        return new File(INGEST_DIR, path.replaceAll("^/+", "").replaceAll("[^A-Za-z0-9._-]", "_") + ".media");
    }

    private void serveHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
        http.createContext("/api/activity", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String position = "";
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("position=")) {
                        position = URLDecoder.decode(pair.substring(9), "UTF-8");
                    }
                }
                JsonObject activities = JsonParser.parseString(read("activity.json")).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (activities.has(position)) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    JsonObject found = activities.getAsJsonObject(position);
                    JsonObject data = new JsonObject();
                    data.addProperty("image_url", base + found.get("image_url").getAsString());
                    data.addProperty("url", base + found.get("url").getAsString());
                    answer.addProperty("result_code", 1);
                    answer.addProperty("result_mag", "ok");
                    answer.add("result_data", data);
                } else {
                    answer.addProperty("result_code", 404);
                    answer.addProperty("result_mag", "no activity for " + position);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        file(http, "/faq", "faq.html", "text/html; charset=utf-8");
        file(http, "/activity", "activity.html", "text/html; charset=utf-8");
        file(http, "/banner.png", "banner.png", "image/png");
        http.start();
    }

    private static void file(HttpServer http, String path, final String name, final String type) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, type, Files.readAllBytes(new File(DATA, name).toPath()));
            }
        });
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveIngest() throws IOException {
        final ServerSocket listener = new ServerSocket(INGEST_PORT, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = listener.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                take(socket);
                            }
                        }, "ingest");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "ingest-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void take(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && b != '\n') {
                line.write(b);
            }
            String command = line.toString("UTF-8");
            String key = command.startsWith("PUBLISH ") ? command.substring(8).trim() : "SPEEDTEST";
            OutputStream out = null;
            if (command.startsWith("PUBLISH ")) {
                INGEST_DIR.mkdirs();
                out = new FileOutputStream(saved(key));
            }
            mReceived.put(key, 0L);
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (out != null) {
                    out.write(buffer, 0, n);
                }
                mReceived.put(key, received(key) + n);
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("[server] ingest: " + e);
        }
    }
}
