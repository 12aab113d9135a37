/*
 * Stand-in for the reader service, the outside server that the app downloads its products from.
 * A small HTTP server on loopback that answers the app's two calls from a catalogue file, read on
 * each request: a tab-separated table with a header line and the columns barcode, title, price,
 * nz_price, issue, active and changed (the time the product last changed, yyyy-MM-dd HH:mm:ss).
 *
 * Start it with: java stubs/reader-service/readerservice/ReaderService.java <port> <catalogue>
 */
package readerservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReaderService {

    /** The catalogue's columns that a product carries in an answer, in file order. */
    private static final String[] PRODUCT_FIELDS = {"barcode", "title", "price", "nz_price", "issue", "active"};
    private static final int CHANGED = PRODUCT_FIELDS.length;
    private static final Pattern TIMESTAMP = Pattern.compile("\"timestamp\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Path catalogue;

    public ReaderService(int port, Path catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/checklatest", exchange -> reply(exchange, checkLatest()));
        server.createContext("/api/records", exchange -> reply(exchange, records(exchange)));
        server.start();
    }

    /** The base URL that the app's reader.service.url points at. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"date": latest change}, or {} when the catalogue is empty. */
    private String checkLatest() throws IOException {
        String latest = null;
        for (String[] row : readCatalogue()) {
            if (latest == null || row[CHANGED].compareTo(latest) > 0) latest = row[CHANGED];
        }
        return latest == null ? "{}" : "{\"date\":" + quote(latest) + "}";
    }

    /** {"products": [...]}: those changed after the request's timestamp. */
    private String records(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = TIMESTAMP.matcher(body);
        String since = matcher.find() ? matcher.group(1) : "";
        StringBuilder json = new StringBuilder("{\"products\":[");
        String separator = "";
        for (String[] row : readCatalogue()) {
            if (row[CHANGED].compareTo(since) <= 0) continue;
            json.append(separator).append('{');
            for (int i = 0; i < PRODUCT_FIELDS.length; i++) {
                json.append(i == 0 ? "" : ",").append(quote(PRODUCT_FIELDS[i])).append(':').append(quote(row[i]));
            }
            json.append('}');
            separator = ",";
        }
        return json.append("]}").toString();
    }

    private List<String[]> readCatalogue() throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ReaderService service = new ReaderService(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Reader service at " + service.baseUrl() + ", catalogue " + args[1]);
    }
}
