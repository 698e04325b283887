package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the blog's API server, for local runs and tests: serves publicPosts.api,
 * newpostcount.api, exif.api and files/ from the data file posts.json (read by lines, as its
 * "_about" says) and the folder files/ beside it. Plain JDK, no org.json, so it also runs on a
 * plain JVM: java server.StubServer PORT [DIR].
 */
public class StubServer {
    private static final Pattern TIME = Pattern.compile("\"publishTime\":(\\d+)");
    private static final Pattern TAG = Pattern.compile("\"tag\":\"([^\"]*)\"");
    private static final Pattern EXIF = Pattern.compile("^(\"\\{server}[^\"]+\"):(\\{.*})$");

    /** One post: its JSON line as the data file holds it, its publish time and its tags. */
    static class Post {
        String json;
        long time;
        List<String> tags;
    }

    public static HttpServer start(int port, File dir) throws IOException {
        final List<Post> posts = new ArrayList<Post>();
        final Map<String, String> exif = new HashMap<String, String>();
        for (String line : Files.readAllLines(new File(dir, "posts.json").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.endsWith(",")) line = line.substring(0, line.length() - 1);
            Matcher m = EXIF.matcher(line);
            if (m.matches()) {
                exif.put(m.group(1), m.group(2));
            } else if (line.startsWith("{\"id\":")) {
                Post p = new Post();
                p.json = line;
                Matcher t = TIME.matcher(line), g = TAG.matcher(line);
                t.find();
                p.time = Long.parseLong(t.group(1));
                p.tags = g.find() ? Arrays.asList(g.group(1).split(",")) : new ArrayList<String>();
                posts.add(p);
            }
        }
        // Newest first.
        posts.sort((a, b) -> Long.compare(b.time, a.time));
        final File files = new File(dir, "files");
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String base = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File f = new File(files, path.substring(7));
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Map<String, String> q = params(ex);
            String answer;
            if (path.endsWith("/publicPosts.api")) {
                answer = publicPosts(posts, q);
            } else if (path.endsWith("/newpostcount.api")) {
                long after = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : Long.MIN_VALUE;
                int n = 0;
                for (Post p : posts) if (p.time > after) n++;
                answer = "{\"count\":" + n + "}";
            } else if (path.endsWith("/exif.api")) {
                String image = q.containsKey("image") ? q.get("image").split("\\?")[0].replace(base, "{server}") : "";
                String e = exif.get("\"" + image + "\"");
                answer = e == null ? "{\"valid\":false}" : "{\"valid\":true," + e.substring(1);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            String body = "{\"meta\":{\"status\":200},\"response\":" + answer.replace("{server}", base) + "}";
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    /** Posts with the tag (all without one), from offset or before timestamp, at most limit. */
    static String publicPosts(List<Post> all, Map<String, String> q) {
        String tag = q.get("tag");
        boolean tagged = tag != null && !tag.isEmpty();
        List<Post> match = new ArrayList<Post>();
        for (Post p : all) if (!tagged || p.tags.contains(tag)) match.add(p);
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        int from = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        if (q.containsKey("timestamp")) {
            long before = Long.parseLong(q.get("timestamp"));
            from = 0;
            while (from < match.size() && match.get(from).time >= before) from++;
        }
        StringBuilder sb = new StringBuilder("{\"posts\":[");
        for (int i = from; i < match.size() && i - from < limit; i++) {
            sb.append(i > from ? "," : "").append(match.get(i).json);
        }
        // Month counts of all matching posts, per year, newest year first.
        TreeMap<Integer, int[]> years = new TreeMap<Integer, int[]>();
        for (Post p : match) {
            ZonedDateTime d = Instant.ofEpochMilli(p.time).atZone(ZoneId.systemDefault());
            years.computeIfAbsent(d.getYear(), y -> new int[12])[d.getMonthValue() - 1]++;
        }
        sb.append("],\"archives\":[");
        for (Integer y : years.descendingKeySet()) {
            sb.append(y.equals(years.lastKey()) ? "" : ",").append("{\"year\":").append(y).append(",\"monthCount\":")
                    .append(Arrays.toString(years.get(y)).replace(" ", "")).append("}");
        }
        sb.append("]");
        if (tagged) sb.append(",\"tagCount\":{\"publicPostCount\":").append(match.size()).append("}");
        return sb.append("}").toString();
    }

    /** The query string's and a URL-encoded form body's parameters. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = s.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(s.substring(0, eq), "UTF-8"), URLDecoder.decode(s.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Stub blog server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
