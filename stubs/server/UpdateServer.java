// Stand-in for the market SDK's update server, which can't be had here. Run on loopback:
//   java stubs/server/UpdateServer.java PORT DATA
// DATA is a properties file (UTF-8), read again on every request, with per package:
//   <package>.versionCode, <package>.versionName, <package>.updateLog and an optional
//   <package>.permit, a comma-separated list of the identifiers that may get the update.
// GET /update?packageName=P&versionCode=N&id=I answers the package's version as JSON when it is
// newer than N and I is permitted, else {}.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        String data = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/update", exchange -> {
            byte[] body;
            try {
                body = answer(data, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
            } catch (Exception e) {
                body = e.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("update server on " + server.getAddress());
    }

    static String answer(String data, String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Properties updates = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(data), StandardCharsets.UTF_8)) {
            updates.load(in);
        }
        String pkg = params.get("packageName");
        String latest = updates.getProperty(pkg + ".versionCode");
        String permit = updates.getProperty(pkg + ".permit");
        if (latest == null || Integer.parseInt(latest) <= Integer.parseInt(params.get("versionCode"))
                || permit != null && !Arrays.asList(permit.split(",")).contains(params.get("id"))) {
            return "{}";
        }
        return "{\"versionCode\":" + Integer.parseInt(latest)
                + ",\"versionName\":\"" + json(updates.getProperty(pkg + ".versionName", ""))
                + "\",\"updateLog\":\"" + json(updates.getProperty(pkg + ".updateLog", "")) + "\"}";
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }
}
