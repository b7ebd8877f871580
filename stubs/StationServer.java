package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the station server on loopback. GET /alarmclock/v2/lastModified answers the data
 * file's timestamp as decimal text, GET /alarmclock/v2/all its stations as a JSON array of objects
 * with id, country, name, url, genres, bitrate and keywords. Any other path answers 404.
 *
 * Data file: a line "lastModified=MILLIS", then one station a line in seven CSV fields
 * (id,country,name,url,genres,bitrate,keywords; a field with commas in double quotes). Blank
 * lines and lines starting with # are skipped.
 *
 * Standalone: java stubs/StationServer.java PORT DATAFILE
 */
public class StationServer {
    private final HttpServer server;
    private final String lastModified;
    private final String stationsJson;

    /** Port 0 picks a free port. */
    public StationServer(File dataFile, int port) throws IOException {
        long modified = -1;
        StringBuilder json = new StringBuilder("[");
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("lastModified=")) {
                modified = Long.parseLong(line.substring("lastModified=".length()).trim());
                continue;
            }
            List<String> fields = splitCsv(line);
            if (fields.size() != 7) {
                throw new IOException("Not seven fields: " + line);
            }
            String[] names = {"id", "country", "name", "url", "genres", "bitrate", "keywords"};
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < 7; i++) {
                json.append(i > 0 ? "," : "").append('"').append(names[i]).append("\":\"")
                        .append(escape(fields.get(i))).append('"');
            }
            json.append('}');
        }
        if (modified < 0) {
            throw new IOException("No lastModified line in " + dataFile);
        }
        lastModified = Long.toString(modified);
        stationsJson = json.append(']').toString();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain; charset=utf-8";
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "GET only";
        } else if (path.equals("/alarmclock/v2/lastModified")) {
            body = lastModified;
        } else if (path.equals("/alarmclock/v2/all")) {
            type = "application/json; charset=utf-8";
            body = stationsJson;
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> splitCsv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/StationServer.java PORT DATAFILE");
            System.exit(2);
        }
        StationServer stationServer = new StationServer(new File(args[1]), Integer.parseInt(args[0]));
        System.out.println("Station server at " + stationServer.getBaseUrl());
    }
}
