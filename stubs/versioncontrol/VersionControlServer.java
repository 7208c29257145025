/*
 * Stand-in for the ad version-control server that AdversionControl asks, which can't be had here.
 * It answers GetVersionControlInfo.php, whatever the method, from a switches file: a UTF-8
 * properties file with a line game/channel/version=switch for each entry it knows. Like the servers
 * that client was written for, it writes every non-ASCII character as a JSON \\u escape.
 * Run: java stubs/versioncontrol/VersionControlServer.java PORT SWITCHES_FILE
 */
package versioncontrol;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class VersionControlServer {
    /** Serves on the loopback address at port, 0 for a free one, until stopped. */
    public static HttpServer start(int port, Path switchesFile) throws IOException {
        Properties switches = new Properties();
        try (Reader reader = Files.newBufferedReader(switchesFile)) {
            switches.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/AdVersionControl/php/api/GetVersionControlInfo.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            String game = query.get("game"), channel = query.get("channel"), version = query.get("version");
            String value = switches.getProperty(game + "/" + channel + "/" + version);
            String asked = "\"game\":" + json(game) + ",\"channel\":" + json(channel) + ",\"version\":" + json(version);
            String body = value == null
                    ? "{\"error\":\"1\"," + asked + "}"
                    : "{\"error\":\"0\",\"data\":{\"shield\":{\"switch\":" + json(value) + "}," + asked + "}}";
            byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** text as a JSON string in ASCII alone: quotes and backslashes escaped, other characters as \\u escapes. */
    private static String json(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }
}
