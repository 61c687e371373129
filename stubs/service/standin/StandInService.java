/*
 * Stand-in for the app's WCF service (REST/JSON over HTTP), used by tests and the start command.
 *
 * A small in-memory HTTP server on 127.0.0.1 that answers the paths the app appends to its base
 * URL (SOAS_HOST/UserService/..., Scenic_host/KeepWatchApp.svc/..., Scenic_host/ContingencyConfig.svc/rest/...,
 * Scenic_host/TransferService.svc/..., files/...). Its state is seeded from stubs/service/seed.json
 * (override with -Dstandin.seed=<path>); attachments are served from the "files" directory next to
 * the seed file (stubs/service/files). Every answer is computed from the request and that state.
 * Only the JDK (com.sun.net.httpserver) and Gson are used.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInService {
    private static final String KW = "Scenic_host/KeepWatchApp.svc/";
    private static final String CC = "Scenic_host/ContingencyConfig.svc/rest/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path filesDir;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    // Seeded state; guarded by "this".
    private final List<JsonObject> users;
    private final List<JsonObject> watchTasks;
    private final List<JsonObject> emergencyTasks;
    private final List<JsonObject> events;
    private final List<JsonObject> attachments;
    private final JsonObject config;
    // Watches begun through BeginWatch; guarded by "this".
    private final Map<String, Watch> watches = new HashMap<>();
    private final Map<String, Watch> latestWatchOfUser = new HashMap<>();
    private int nextWatchId = 1;

    private static final class Watch {
        boolean open = true;
        final List<JsonObject> points = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** Starts the service on 127.0.0.1:port (0 = ephemeral port). */
    public static StandInService start(int port) {
        Path seed = Paths.get(System.getProperty("standin.seed", "stubs/service/seed.json"));
        try {
            return new StandInService(seed, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInService service = start(port);
        System.out.println("http://127.0.0.1:" + service.port() + "/");
    }

    private StandInService(Path seedFile, int port) throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        filesDir = seedFile.toAbsolutePath().getParent().resolve("files");
        users = objects(seed, "users");
        watchTasks = objects(seed, "watchTasks");
        emergencyTasks = objects(seed, "emergencyTasks");
        events = objects(seed, "events");
        attachments = objects(seed, "attachments");
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** One entry per request: method + " " + raw path-with-query [+ " " + body]. */
    public List<String> requests() {
        return requests;
    }

    /** Current WatchedTimes of a patrol task; IllegalArgumentException if the id is unknown. */
    public synchronized int watchedTimes(String taskId) {
        for (JsonObject t : watchTasks) {
            if (t.get("ID").getAsString().equals(taskId)) {
                return t.get("WatchedTimes").getAsInt();
            }
        }
        throw new IllegalArgumentException("unknown task " + taskId);
    }

    /** Track points ({"x","y","dt"}) kept on the user's most recent watch (open or ended); empty if none. */
    public synchronized List<JsonObject> tracks(String userId) {
        List<JsonObject> copy = new ArrayList<>();
        Watch w = latestWatchOfUser.get(userId);
        if (w != null) {
            for (JsonObject p : w.points) {
                copy.add(p.deepCopy());
            }
        }
        return copy;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(method + " " + uri + (body.isEmpty() ? "" : " " + body));
            Reply reply;
            try {
                reply = route(method, uri.getRawPath(), uri.getRawQuery(), body);
            } catch (BadRequest e) {
                reply = error(400, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(500, String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String rawPath, String rawQuery, String body) throws IOException {
        String p = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (p.startsWith("files/")) {
            return get ? file(decode(p.substring("files/".length()))) : notAllowed();
        }
        switch (p) {
            case "SOAS_HOST/UserService/LoginAuth":
                return get ? loginAuth(query(rawQuery)) : notAllowed();
            case KW + "BeginWatch":
                return post ? beginWatch(object(body)) : notAllowed();
            case KW + "EndWatch":
                return post ? endWatch(object(body)) : notAllowed();
            case KW + "AddWatchTrack":
                return post ? addWatchTrack(object(body)) : notAllowed();
            case KW + "GetWatchTaskList":
                return get ? watchTaskList(query(rawQuery)) : notAllowed();
            case KW + "CompleteWatchPoint":
                return post ? completeWatchPoint(object(body)) : notAllowed();
            case KW + "GetEvents":
                return get ? getEvents(query(rawQuery)) : notAllowed();
            case KW + "GetConfig":
                return get ? getConfig(query(rawQuery)) : notAllowed();
            case CC + "GetUnExecuteTaskByUserId":
                return get ? emergencyTasks(query(rawQuery), false) : notAllowed();
            case CC + "GetExecutedTaskByUserId":
                return get ? emergencyTasks(query(rawQuery), true) : notAllowed();
            case "Scenic_host/TransferService.svc/GetResources":
                return get ? getResources(query(rawQuery)) : notAllowed();
            default:
                return error(404, "no such path: " + rawPath);
        }
    }

    // ---- endpoints ----

    private synchronized Reply loginAuth(Map<String, String> q) {
        String name = need(q, "userName");
        String password = need(q, "password");
        JsonObject out = new JsonObject();
        JsonObject user = find(users, "userName", name);
        if (user == null) {
            out.addProperty("code", 2001);
        } else if (!user.get("password").getAsString().equals(password)) {
            out.addProperty("code", 2002);
        } else {
            out.addProperty("code", 0);
            out.addProperty("UserId", user.get("id").getAsString());
            out.addProperty("UserName", user.get("displayName").getAsString());
        }
        return json(out);
    }

    private synchronized Reply beginWatch(JsonObject b) {
        String userId = str(b, "userId");
        str(b, "dt");
        Watch previous = latestWatchOfUser.get(userId);
        if (previous != null) {
            previous.open = false; // a user has at most one open watch
        }
        String id = String.valueOf(nextWatchId++);
        Watch w = new Watch();
        watches.put(id, w);
        latestWatchOfUser.put(userId, w);
        return json(result("BeginWatchResult", new JsonPrimitive(id)));
    }

    private synchronized Reply endWatch(JsonObject b) {
        String watchId = str(b, "watchId");
        str(b, "dt");
        Watch w = watches.get(watchId);
        int ok = 0;
        if (w != null && w.open) {
            w.open = false;
            ok = 1;
        }
        return json(result("EndWatchResult", new JsonPrimitive(ok)));
    }

    private synchronized Reply addWatchTrack(JsonObject b) {
        String userId = str(b, "userId");
        double x = num(b, "x");
        double y = num(b, "y");
        String dt = str(b, "dt");
        Watch w = latestWatchOfUser.get(userId);
        int kept = 0;
        if (w != null && w.open) {
            JsonObject point = new JsonObject();
            point.addProperty("x", x);
            point.addProperty("y", y);
            point.addProperty("dt", dt);
            w.points.add(point);
            kept = w.points.size();
        }
        return json(result("AddWatchTrackResult", new JsonPrimitive(kept)));
    }

    private synchronized Reply watchTaskList(Map<String, String> q) {
        String userId = need(q, "userId");
        JsonArray list = new JsonArray();
        for (JsonObject t : watchTasks) {
            if (!t.get("UserId").getAsString().equals(userId)) {
                continue;
            }
            JsonArray points = t.getAsJsonArray("Points");
            JsonObject item = new JsonObject();
            item.addProperty("ID", t.get("ID").getAsString());
            item.addProperty("Name", t.get("Name").getAsString());
            item.addProperty("WatchTimes", String.valueOf(t.get("WatchTimes").getAsInt()));
            item.addProperty("WatchedTimes", String.valueOf(t.get("WatchedTimes").getAsInt()));
            item.addProperty("PointStatusId", points.size() > 0 ? points.get(0).getAsString() : "");
            item.add("Points", points.deepCopy());
            list.add(item);
        }
        return json(result("GetWatchTaskListResult", list));
    }

    private synchronized Reply completeWatchPoint(JsonObject b) {
        String userId = str(b, "userId");
        JsonElement wpElement = b.get("watchPoint");
        if (wpElement == null || !wpElement.isJsonObject()) {
            throw new BadRequest("missing object: watchPoint");
        }
        JsonObject wp = wpElement.getAsJsonObject();
        String mac = mac(str(wp, "pointStatusId"));
        num(wp, "x");
        num(wp, "y");
        str(wp, "dt");
        int ok = 0;
        for (JsonObject t : watchTasks) {
            int watched = t.get("WatchedTimes").getAsInt();
            if (!t.get("UserId").getAsString().equals(userId) || watched >= t.get("WatchTimes").getAsInt()) {
                continue;
            }
            for (JsonElement point : t.getAsJsonArray("Points")) {
                if (mac(point.getAsString()).equals(mac)) {
                    t.addProperty("WatchedTimes", watched + 1);
                    ok = 1;
                    break;
                }
            }
            if (ok == 1) {
                break;
            }
        }
        return json(result("CompleteWatchPointResult", new JsonPrimitive(ok)));
    }

    private synchronized Reply getEvents(Map<String, String> q) {
        String userId = need(q, "userId");
        int status = integer(q, "status");
        JsonArray list = new JsonArray();
        for (JsonObject e : events) {
            if (e.get("UserId").getAsString().equals(userId) && e.get("Status").getAsInt() == status) {
                JsonObject item = new JsonObject();
                item.addProperty("ID", e.get("ID").getAsString());
                item.addProperty("Name", e.get("Name").getAsString());
                item.addProperty("Title", e.get("Name").getAsString());
                item.addProperty("Content", e.get("Content").getAsString());
                item.addProperty("Status", status);
                item.addProperty("CreateTime", wcfDate(e.get("CreateTime").getAsLong()));
                list.add(item);
            }
        }
        return json(result("GetEventsResult", list));
    }

    private synchronized Reply getConfig(Map<String, String> q) {
        String key = need(q, "key");
        String value = config.has(key) ? config.get(key).getAsString() : "";
        return json(result("GetConfigResult", new JsonPrimitive(value)));
    }

    private synchronized Reply emergencyTasks(Map<String, String> q, boolean executed) {
        String userId = need(q, "userId");
        long from = 0;
        long size = Long.MAX_VALUE;
        if (executed) {
            int pageIndex = integer(q, "pageIndex");
            int pageSize = integer(q, "pageSize");
            if (pageIndex < 1 || pageSize < 1) {
                throw new BadRequest("pageIndex and pageSize must be >= 1");
            }
            from = (long) (pageIndex - 1) * pageSize;
            size = pageSize;
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : emergencyTasks) {
            boolean done = "1".equals(t.get("TaskStatus").getAsString());
            if (t.get("UserId").getAsString().equals(userId) && done == executed) {
                mine.add(t);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject t) -> t.get("CreateTime").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (long i = from; i < mine.size() && i < from + size; i++) {
            list.add(taskItem(mine.get((int) i)));
        }
        return json(result(executed ? "GetExecutedTaskByUserIdResult" : "GetUnExecuteTaskByUserIdResult", list));
    }

    /** Emergency task in answer form; Modifier/ModifyTime/TaskCreateTime/TaskEndTime default from Creator/CreateTime. */
    private JsonObject taskItem(JsonObject t) {
        long created = t.get("CreateTime").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("CreateTime", wcfDate(created));
        item.addProperty("ModifyTime", wcfDate(longOr(t, "ModifyTime", created)));
        item.addProperty("TaskCreateTime", wcfDate(longOr(t, "TaskCreateTime", created)));
        item.addProperty("TaskEndTime", wcfDate(longOr(t, "TaskEndTime", created + 3600000L)));
        item.addProperty("Creator", t.get("Creator").getAsString());
        item.addProperty("Modifier", t.has("Modifier") ? t.get("Modifier").getAsString() : t.get("Creator").getAsString());
        for (String key : new String[] {"TaskContent", "TaskFeedback", "TaskId", "TaskInvoker", "TaskStatus",
                "UserId", "RecordId", "TaskInvokerName"}) {
            item.addProperty(key, t.get(key).getAsString());
        }
        JsonArray resources = new JsonArray();
        for (JsonObject a : attachments) {
            if (a.get("AssociationID").getAsString().equals(t.get("TaskId").getAsString())) {
                resources.add(a.get("Name").getAsString());
            }
        }
        item.add("Resources", resources);
        return item;
    }

    private synchronized Reply getResources(Map<String, String> q) throws IOException {
        String taskId = need(q, "associationID");
        JsonArray list = new JsonArray();
        for (JsonObject a : attachments) {
            if (!a.get("AssociationID").getAsString().equals(taskId)) {
                continue;
            }
            String name = a.get("Name").getAsString();
            Path f = filesDir.resolve(name);
            int dot = name.lastIndexOf('.');
            JsonObject item = new JsonObject();
            item.addProperty("ID", a.get("ID").getAsString());
            item.addProperty("AssociationID", taskId);
            item.addProperty("Name", name);
            item.addProperty("FileType", dot >= 0 ? name.substring(dot) : "");
            item.addProperty("FileSize", Files.isRegularFile(f) ? Files.size(f) : 0L);
            item.addProperty("URL", "http://127.0.0.1:" + port() + "/files/" + name);
            item.addProperty("CreateTime", wcfDate(a.get("CreateTime").getAsLong()));
            list.add(item);
        }
        return json(result("GetResourcesResult", list));
    }

    private Reply file(String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            throw new BadRequest("bad file name");
        }
        Path f = filesDir.resolve(name);
        if (!Files.isRegularFile(f)) {
            return error(404, "no such file: " + name);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".txt") ? "text/plain; charset=utf-8"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    // ---- helpers ----

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String wcfDate(long ms) {
        // The offset is fixed at +0800 on every host. WCF's JSON serializer writes the server's
        // own offset for local times and no offset for UTC ones.
        return "/Date(" + ms + "+0800)/";
    }

    private static long longOr(JsonObject o, String key, long fallback) {
        return o.has(key) ? o.get(key).getAsLong() : fallback;
    }

    private static String mac(String s) {
        return s.replace(":", "").toUpperCase(Locale.ROOT);
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(key, value);
        return out;
    }

    private static Reply json(JsonObject body) {
        return new Reply(200, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject body = result("error", new JsonPrimitive(message));
        return new Reply(status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notAllowed() {
        return error(405, "method not allowed");
    }

    private static JsonObject object(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            throw new BadRequest("bad JSON body: " + e.getMessage());
        }
        throw new BadRequest("body must be a JSON object");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            throw new BadRequest("missing parameter: " + key);
        }
        return e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + key);
        }
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) {
            throw new BadRequest("missing parameter: " + key);
        }
        return v;
    }

    private static int integer(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(need(q, key).trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("not an integer: " + key);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!key.isEmpty() && !q.containsKey(key)) {
                    q.put(key, value);
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new BadRequest("bad URL encoding");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
