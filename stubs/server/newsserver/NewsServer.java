/*
 * Stand-in for the news site: a small WordPress posts server. It answers
 * GET /wp-json/wp/v2/posts?categories=C&per_page=N&page=P[&orderby=rand] from posts.json (one post
 * a line), filtered by category, shuffled for orderby=rand, paged, and [] past the last page; and
 * GET /images/NAME with the post images. Start it from the project's root:
 * java stubs/server/newsserver/NewsServer.java 8080
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves post pages and images from files under stubs/server on localhost, reading posts.json only
 * once at start, so edits to it need a restart.
 */
public class NewsServer {

    static final Path DIR = Path.of("stubs/server");
    static final Pattern CATEGORIES = Pattern.compile("\"categories\":\\[([0-9,]*)]");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("news stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        List<String> posts = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("posts.json"))) {
            if (line.startsWith("{")) posts.add(line.replaceAll(",$", ""));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wp-json/wp/v2/posts", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            List<String> found = new ArrayList<>();
            for (String post : posts) {
                Matcher m = CATEGORIES.matcher(post);
                // A request without categories matches no post in this stub, whereas WordPress
                // then returns posts of every category.
                if (m.find() && Arrays.asList(m.group(1).split(",")).contains(query.get("categories"))) found.add(post);
            }
            if ("rand".equals(query.get("orderby"))) Collections.shuffle(found);
            int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
            // A page past the last gives [] here, whereas WordPress answers 400; per_page also has
            // no cap of 100 as in WordPress.
            int from = Math.min(found.size(), (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * perPage);
            List<String> page = found.subList(from, Math.min(found.size(), from + perPage));
            send(exchange, 200, "application/json; charset=UTF-8",
                    ("[" + String.join(",", page) + "]").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            Path image = DIR.resolve("images").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.exists(image)) send(exchange, 200, "image/png", Files.readAllBytes(image));
            else send(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
        return server;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
