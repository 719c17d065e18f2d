/*
 * Stand-in for the app's backend (the doctors' consultation service), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port and
 * started in-process by the tests and the start example. It routes by the part of the path after
 * "/api/", reads form and multipart bodies, answers the envelope {code, message, totalPage, object}
 * and keeps its data in memory (Store). Files it stores are served back under /files/ on its own address.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {
    /** One endpoint: computes an answer from the store and the request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** What the app sent: form fields (several values per name) and uploaded files. */
    public static class Request {
        public final String path;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, List<String>> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String get(String name, String def) {
            String value = get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** URLs (on this server) of the files uploaded under that name. */
        public List<String> fileUrls(String name) {
            List<String> urls = files.get(name);
            return urls == null ? new ArrayList<String>() : urls;
        }
    }

    /** The envelope the app reads (BaseBean). */
    public static class Reply {
        public String code;
        public String message;
        public Integer totalPage;
        public Object object;

        public static Reply ok(Object object) {
            Reply reply = new Reply();
            reply.code = "1";
            reply.message = "成功";
            reply.object = object;
            return reply;
        }

        public static Reply page(List<?> all, int currentPage, int pageSize) {
            int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
            int from = Math.max(0, (Math.max(currentPage, 1) - 1) * pageSize);
            Reply reply = ok(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()))));
            reply.totalPage = pages;
            return reply;
        }

        public static Reply fail(String code, String message) {
            Reply reply = new Reply();
            reply.code = code;
            reply.message = message;
            return reply;
        }

        public Reply message(String message) {
            this.message = message;
            return this;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static ApiServer running;
    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final File fileDir;
    public final Store store;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        fileDir = Files.createTempDirectory("stubserver-files").toFile();
        store = new Store(this);
        Endpoints.register(this);
        server.start();
    }

    /** Starts the server (once per process) and points the app's HTTP layer at it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer();
        }
        System.setProperty("api.server", running.address());
        return running;
    }

    public static ApiServer get() {
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** The route registered under that name, or null: lets one part of the stand-in build on another's. */
    public Route route(String name) {
        return routes.get(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File file = new File(fileDir, path.substring("/files/".length()).replace("/", ""));
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "application/octet-stream");
                return;
            }
            int at = path.indexOf("/api/");
            Route route = at < 0 ? null : routes.get(path.substring(at + "/api/".length()));
            if (route == null) {
                send(exchange, 404, ("no route " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Request request = parse(exchange, path);
            Reply reply;
            synchronized (store) {
                reply = route.handle(request);
            }
            send(exchange, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, GSON.toJson(Reply.fail("-3", "服务器异常")).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }
    }

    private Request parse(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void parseForm(String form, Request request) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(request.fields, name, value);
        }
    }

    private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2;
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (fileName != null) {
                add(request.files, name, saveFile(fileName, data));
            } else {
                add(request.fields, name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    /** Stores a file and returns its absolute URL on this server. */
    public String saveFile(String fileName, byte[] data) throws IOException {
        String stored = System.nanoTime() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(fileDir, stored).toPath(), data);
        return address() + "/files/" + stored;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void add(Map<String, List<String>> map, String name, String value) {
        List<String> values = map.get(name);
        if (values == null) {
            values = new ArrayList<>();
            map.put(name, values);
        }
        values.add(value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
