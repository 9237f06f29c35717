// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend replacement: one HTTP server answering every path whatever the Host header (the app
 * reaches it through the JVM's HTTP proxy setting). /community/<path> goes to the handler registered for
 * <path>; GET /community/upload/<name> serves a file saved from a multipart upload, or a seeded picture.
 */
public final class BackendServer {

    /** The areas whose endpoints exist. Each area adds its own line here. */
    private static Api[] apis() {
        return new Api[] {
                new AccountApi(),
                new HomeApi(),
                new ShopApi(),
                new BusinessApi(),
                new ImApi(),
                new ZoneApi(),
                new MyApi(),
        };
    }

    private static final String PREFIX = "/community/";
    private static final String UPLOAD = "upload/";
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<String, Handler>() {
        @Override
        public Handler put(String path, Handler handler) {
            if (containsKey(path)) {
                throw new IllegalStateException("two handlers for " + path);
            }
            return super.put(path, handler);
        }
    };
    private final File uploads;
    private final AtomicInteger uploadCount = new AtomicInteger();

    private BackendServer(int port) throws IOException {
        store = Store.load();
        for (Api api : apis()) {
            api.register(routes, store);
        }
        uploads = Files.createTempDirectory("community-upload").toFile();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
    }

    /** Starts a server with a fresh Store on the port (0: any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Stops answering and removes the uploaded files. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = uploads.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        uploads.delete();
    }

    /** Standalone run: java community.server.BackendServer [port], port 8080 by default. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend listening on port " + backend.port());
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String path = rawPath.startsWith(PREFIX) ? URLDecoder.decode(rawPath.substring(PREFIX.length()), "UTF-8") : "";
            if (path.startsWith(UPLOAD) && "GET".equals(exchange.getRequestMethod())) {
                serveUpload(exchange, path.substring(UPLOAD.length()));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, List<String>> files = new LinkedHashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                readBody(exchange, params, files);
            }
            Handler handler = routes.get(path);
            byte[] reply;
            synchronized (store) {
                JSONObject answer;
                if (handler == null) {
                    answer = Handler.fail("未知接口");
                } else {
                    try {
                        answer = handler.handle(new Request(path, params, files, this, uploadBase(exchange)));
                    } catch (Refusal refusal) {
                        answer = Handler.fail(refusal.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        answer = Handler.fail("服务器出错");
                    }
                }
                reply = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                        SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
                System.out.println(exchange.getRequestMethod() + " " + path + " " + params
                        + (files.isEmpty() ? "" : " " + files) + " -> "
                        + answer.getIntValue("status") + " " + answer.getString("msg"));
            }
            send(exchange, 200, "application/json;charset=UTF-8", reply);
        } finally {
            exchange.close();
        }
    }

    private void readBody(HttpExchange exchange, Map<String, String> params, Map<String, List<String>> files)
            throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return;
        }
        String lower = type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        } else if (lower.startsWith("multipart/form-data")) {
            String boundary = null;
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("boundary=")) {
                    boundary = piece.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary != null) {
                parseMultipart(readAll(exchange.getRequestBody()), boundary, uploadBase(exchange), params, files);
            }
        }
    }

    /** Where the app fetches saved files from: the host it asked, so the same proxy serves them. */
    private static String uploadBase(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "app.community.example:8080" : host) + PREFIX + UPLOAD;
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to params; file parts are saved under the upload folder and their URLs kept by part name. */
    private void parseMultipart(byte[] body, String boundary, String base, Map<String, String> params,
            Map<String, List<String>> files) throws IOException {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, first, 0);
        if (at < 0) {
            return;
        }
        int start = at + first.length;
        while (start + 2 <= body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int headerStart = start + 2;
            int headerEnd = indexOf(body, headersEnd, headerStart);
            if (headerEnd < 0) {
                return;
            }
            int contentStart = headerEnd + headersEnd.length;
            int contentEnd = indexOf(body, delimiter, contentStart);
            if (contentEnd < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line.substring("content-disposition:".length());
                }
            }
            Matcher name = NAME.matcher(disposition);
            Matcher filename = FILENAME.matcher(disposition);
            if (name.find()) {
                if (filename.find()) {
                    if (contentEnd > contentStart) {
                        String saved = saveUpload(filename.group(1), body, contentStart, contentEnd - contentStart);
                        List<String> urls = files.get(name.group(1));
                        if (urls == null) {
                            urls = new ArrayList<>();
                            files.put(name.group(1), urls);
                        }
                        urls.add(base + saved);
                    }
                } else {
                    params.put(name.group(1),
                            new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
                }
            }
            start = contentEnd + delimiter.length;
        }
    }

    String saveUpload(String original, byte[] body, int offset, int length) throws IOException {
        String extension = "";
        int dot = original.lastIndexOf('.');
        if (dot >= 0 && original.substring(dot).matches("\\.[A-Za-z0-9]{1,8}")) {
            extension = original.substring(dot).toLowerCase();
        }
        String name = "upload" + uploadCount.incrementAndGet() + extension;
        try (OutputStream out = new FileOutputStream(new File(uploads, name))) {
            out.write(body, offset, length);
        }
        return name;
    }

    private void serveUpload(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploads, name);
        boolean plain = !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
        // the seeds' pictures ship under resources/upload
        InputStream seeded = plain && !file.isFile() ? BackendServer.class.getResourceAsStream("/upload/" + name) : null;
        if (!plain || !file.isFile() && seeded == null) {
            send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        byte[] body;
        try (InputStream in = seeded) {
            body = in != null ? readAll(in) : Files.readAllBytes(file.toPath());
        }
        send(exchange, 200, type == null ? "application/octet-stream" : type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
