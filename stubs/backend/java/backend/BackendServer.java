package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server (written for this project, compiled for the tests and the
 * start only): a plain HTTP server on 127.0.0.1 that answers the app's endpoints from the in-memory
 * {@link State}, serves the seeded and uploaded files at /files/... and three small web pages.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Paths answered without a token. */
    private static final List<String> OPEN = Arrays.asList("/api/user/login", "/api/sms/verify",
            "/api/user/regist", "/api/user/resetpwd");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "backend-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final State state;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        state = new State(this, Files.createTempDirectory("backend-files"));
    }

    /** Starts the server on the given port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            server.log("Backend stand-in listening on " + server.url());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Reloads the seeded state and forgets tokens, SMS codes and the log. */
    public void reset() {
        synchronized (state) {
            state.load();
        }
        log.clear();
    }

    /** Adds a copy of a task under the given id, with the fields in changes replaced (test setup). */
    public void copyTask(int id, String changes) {
        synchronized (state) {
            state.copyTask(id, new com.google.gson.JsonParser().parse(changes).getAsJsonObject());
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String path = r.path;
            if (path.startsWith("/files/")) {
                byte[] file = state.file(path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), file);
                }
                return;
            }
            String page = state.page(path);
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            if (!path.startsWith("/api/")) {
                answer = State.fail(404, "接口不存在");
            } else {
                synchronized (state) {
                    JsonObject me = OPEN.contains(path) ? null : state.userByToken(ex.getRequestHeaders().getFirst("auth-token"));
                    if (me == null && !OPEN.contains(path)) {
                        answer = State.fail(402, "用户信息过期");
                    } else {
                        answer = route(r, me, ex);
                    }
                }
            }
            log(r.method + " " + path + r.queryText() + " -> " + answer.get("code") + " " + answer.get("msg").getAsString());
            int status = answer.get("code").getAsInt() == 404 ? 404 : 200;
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(State.fail(500, "服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(Req r, JsonObject me, HttpExchange ex) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST /api/user/login": {
                Map<String, String> headers = new HashMap<>();
                JsonObject answer = state.login(r, headers);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                return answer;
            }
            case "POST /api/sms/verify": return state.smsVerify(r);
            case "POST /api/user/regist": return state.register(r);
            case "POST /api/user/resetpwd": return state.resetPassword(r);
            case "GET /api/task": return state.taskList(r, me);
            case "GET /api/task/location": return state.locations(r, me);
            case "PUT /api/task/state": return state.updateState(r, me);
            case "POST /api/task/upload": return state.upload(r, me);
            case "POST /api/task/assign": return state.assign(r, me);
            case "GET /api/calendar": return state.calendar(r, me);
            case "GET /api/servant": return state.servants(r, me);
            case "GET /api/user/reject/count": return state.rejectCount(me);
            case "GET /api/user/amount": return state.amount(me);
            case "GET /api/user/message": return state.messages(r, me);
            case "POST /api/user/message/status": return state.messageStatus(r, me);
            case "GET /api/user/finance": return state.finance(r, me);
            case "POST /api/user": return state.updateUser(r, me);
            case "GET /api/user/banks": return state.banks();
            case "POST /api/user/authorize": return state.authorize(r, me);
            case "POST /api/user/feedback": return state.feedback(r, me);
            case "GET /api/settlement": return state.settlements(me);
            case "POST /api/settlement": return state.withdraw(r, me);
            case "GET /api/user/billing": return state.billing(r, me);
            default:
                if (r.method.equals("GET") && r.path.startsWith("/api/settlement/")) {
                    return state.settlementTasks(r.path.substring("/api/settlement/".length()), me);
                }
                return State.fail(404, "接口不存在");
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A request: query, url-encoded or multipart form fields, and file parts. */
    static final class Req {
        final String method;
        final String path;
        private final String rawQuery;
        private final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            rawQuery = ex.getRequestURI().getRawQuery();
            decodeForm(rawQuery);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                decodeForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** The named query or form field, or null. */
        String p(String name) {
            return params.get(name);
        }

        /** The first file part with that field name, or null. */
        Part file(String name) {
            for (Part part : files) {
                if (part.name.equals(name)) return part;
            }
            return null;
        }

        String queryText() {
            return rawQuery == null ? "" : "?" + decode(rawQuery);
        }

        private void decodeForm(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    params.put(decode(pair), "");
                } else {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String type) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!bm.find()) return;
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = match(head, "(?i)content-disposition:[^\\r\\n]*?[; ]name=\"([^\"]*)\"");
                String filename = match(head, "(?i)filename=\"([^\"]*)\"");
                String partType = match(head, "(?i)content-type:\\s*([^\\r\\n;]+)");
                if (name != null) {
                    if (filename != null) {
                        files.add(new Part(name, filename, partType == null ? "" : partType.trim(), content));
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String match(String text, String regex) {
            Matcher m = Pattern.compile(regex).matcher(text);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
