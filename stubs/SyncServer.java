/*
 * Stand-in for the book catalogue's sync server (<Host>/sync.php), which is not
 * part of this code. It keeps books and removals in memory, with the HTML escaping
 * the client puts on a book's fields undone, and accepts one user and password
 * given at start. Start it with the program's jar on the classpath:
 *   java -cp target/obvano.jar stubs/SyncServer.java PORT USER PASSWORD
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.lang3.StringEscapeUtils;

public class SyncServer {
    private final String user;
    private final String password;
    private final Gson gson = new Gson();
    private final TreeMap<Integer, Map<String, String>> books = new TreeMap<>();
    private final List<Map<String, String>> removals = new ArrayList<>();
    private int nextBookId = 1;
    private final HttpServer server;

    public SyncServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> answer(ex, "sync server"));
        server.createContext("/sync.php", ex -> answer(ex, handle(form(ex))));
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    synchronized String handle(Map<String, String> p) {
        if (!user.equals(p.get("user")) || !password.equals(p.get("password"))) return "error";
        String command = String.valueOf(p.get("command"));
        if (command.equals("get_update")) return since(books.values(), p.get("timestamp"));
        if (command.equals("get_removetable")) return since(removals, p.get("timestamp"));
        JsonObject json = JsonParser.parseString(p.get("json").replace("&#034;", "\"")).getAsJsonObject();
        if (command.equals("add")) {
            Map<String, String> book = new LinkedHashMap<>();
            book.put("id", Integer.toString(nextBookId++));
            for (String field : new String[]{"author", "title", "date", "signature", "timestamp"})
                book.put(field, StringEscapeUtils.unescapeHtml4(json.get(field).getAsString()));
            books.put(Integer.valueOf(book.get("id")), book);
            return book.get("id");
        }
        if (command.equals("remove")) {
            String bookid = json.get("id").getAsString();
            books.remove(Integer.valueOf(bookid));
            Map<String, String> removal = new LinkedHashMap<>();
            removal.put("id", Integer.toString(removals.size() + 1));
            removal.put("timestamp", json.get("timestamp").getAsString());
            removal.put("bookid", bookid);
            removals.add(removal);
            return "";
        }
        return "error";
    }

    //rows whose timestamp is later than the given one, one JSON object straight after another
    private String since(Iterable<Map<String, String>> rows, String timestamp) {
        long after = Long.parseLong(timestamp);
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows)
            if (Long.parseLong(row.get("timestamp")) > after) out.append(gson.toJson(row));
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: SyncServer PORT USER PASSWORD");
            System.exit(2);
        }
        SyncServer s = new SyncServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("sync server on http://localhost:" + s.getPort());
    }
}
