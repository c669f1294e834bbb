/*
 * Stand-in for the catalogue API server, which these machines cannot reach: a small working server on
 * loopback. POST <base>query takes the JSON body that ListRequest carries (secret_key, query,
 * unique_id), reads the query "level(fields)>level(fields)>...", and answers from the data file
 * stubs/catalogue.json: {"status": 200, "result": [...]}, each row with the fields the query names and
 * its rows of the next level nested under that level's name (a child row belongs to the parent row
 * whose code is the child's <parent level>_code). A request it cannot read gets another status in the
 * body. String values that begin with "/" (the image fields) are answered as addresses on this server,
 * which serves stubs/images/. Alone: java -cp <test class path> api.CatalogueServer [port].
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {
    private static final Pattern LEVEL = Pattern.compile("(\\w+)\\((\\w+(?:,\\w+)*)\\)");

    private final HttpServer server;
    private final File folder;
    private final JsonObject catalogue;

    public CatalogueServer(File folder, int port) throws IOException {
        this.folder = folder;
        catalogue = new Gson().fromJson(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/query", this::query);
        server.createContext("/images/", this::image);
        server.start();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The base that Constants.API points at. */
    public String url() {
        return root() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class);
            if (!"POST".equals(exchange.getRequestMethod()) || request == null || blank(request, "secret_key")
                    || blank(request, "unique_id") || blank(request, "query")) {
                answer.addProperty("status", 400);
            } else {
                String[] levels = request.get("query").getAsString().split(">");
                answer.addProperty("status", 200);
                answer.add("result", rows(levels, 0, null, null));
            }
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("status", 400);
        }
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The rows of levels[depth] that belong to the parent row (all of them at the top level). */
    private JsonArray rows(String[] levels, int depth, String parent, JsonObject parentRow) {
        Matcher level = LEVEL.matcher(levels[depth].trim());
        if (!level.matches() || !catalogue.has(level.group(1))) {
            throw new IllegalArgumentException("unreadable query level " + levels[depth]);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray(level.group(1))) {
            JsonObject row = element.getAsJsonObject();
            if (parent != null && !row.get(parent + "_code").equals(parentRow.get("code"))) continue;
            JsonObject out = new JsonObject();
            for (String field : level.group(2).split(",")) {
                JsonElement value = row.get(field);
                if (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
                    out.addProperty(field, root() + value.getAsString());
                } else {
                    out.add(field, value);
                }
            }
            if (depth + 1 < levels.length) {
                out.add(LEVEL.matcher(levels[depth + 1].trim()).replaceAll("$1"),
                        rows(levels, depth + 1, level.group(1), row));
            }
            rows.add(out);
        }
        return rows;
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(new File(folder, "images"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static boolean blank(JsonObject request, String field) {
        return !request.has(field) || request.get(field).isJsonNull() || request.get(field).getAsString().isEmpty();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(new File("stubs"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Catalogue API at " + server.url());
    }
}
