// Stand-in for the servers the SDK talks to (the maker's result-upload endpoint and the partner's
// standard body data endpoint), which cannot be reached from here. A plain JDK HTTP server on this
// machine: it keeps every upload it receives and answers the body data query from its parameters.
// Start it with `java -cp app/target/classes standin.StandInServer [port]` and point the SDK at it
// with -Ddortano.http.base=http://127.0.0.1:<port>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final List<String> uploads = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The bodies of every upload received, oldest first.
     */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/upload-detect-record")) {
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                uploads.add(body);
            }
            System.out.println("upload received at " + path + ": " + body);
            answer(exchange, 200, "{\"code\":200,\"msg\":\"received\"}");
        } else if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/getStandardBodyData")) {
            bodyData(exchange);
        } else {
            answer(exchange, 404, "{\"code\":404,\"msg\":\"no such endpoint: " + path + "\"}");
        }
    }

    /**
     * The standard weight for sex (1 male, 2 female) and height in cm: (height - 80) x 0.7 for men,
     * (height - 70) x 0.6 for women.
     */
    private void bodyData(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        double height;
        int sex;
        try {
            height = Double.parseDouble(query.get("height"));
            sex = Integer.parseInt(query.get("sex"));
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"code\":400,\"msg\":\"sex and height are required\"}");
            return;
        }
        if (sex != 1 && sex != 2) {
            answer(exchange, 400, "{\"code\":400,\"msg\":\"sex must be 1 or 2\"}");
            return;
        }
        double weight = sex == 1 ? (height - 80) * 0.7 : (height - 70) * 0.6;
        answer(exchange, 200, String.format(Locale.US,
                "{\"code\":200,\"msg\":\"success\",\"data\":{\"sex\":%d,\"age\":\"%s\",\"height\":%s,\"standardWeight\":%.1f}}",
                sex, query.getOrDefault("age", ""), query.get("height"), weight));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
