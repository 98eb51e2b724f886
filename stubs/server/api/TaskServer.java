package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the task API server (api.meldalin.com), which can't be reached here. It keeps
 * projects, contexts and tasks in memory, starting from a JSON seed file, and serves the calls the
 * app makes on 127.0.0.1. Every call must carry the seed's token as its Authorization header.
 */
public final class TaskServer {
    private final HttpServer server;
    private final String seedPath;
    private String token;
    private final Map<String, JSONObject> projects = new LinkedHashMap<>();
    private final Map<String, JSONObject> contexts = new LinkedHashMap<>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    private int lastId;

    public TaskServer(String seedPath) throws IOException, JSONException {
        this.seedPath = seedPath;
        reset();
        // Port 0 lets the system pick a free port, unlike the real server's fixed address, so
        // callers must take the base address from url() after construction.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Goes back to the seed's data. */
    public synchronized void reset() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        token = seed.getString("token");
        projects.clear();
        contexts.clear();
        tasks.clear();
        put(projects, seed.getJSONArray("projects"));
        put(contexts, seed.getJSONArray("contexts"));
        put(tasks, seed.getJSONArray("tasks"));
        // Seed dates are given as days from today, so "today" lists always have tasks.
        for (JSONObject task : tasks.values()) {
            if (task.has("in_days")) {
                task.put("datetime", LocalDate.now().plusDays(task.getInt("in_days")) + " " + task.optString("time", "00:00:00"));
            }
        }
        lastId = tasks.size();
    }

    private static void put(Map<String, JSONObject> map, JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            map.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
        }
    }

    /** The stored task with this name, as the app would read it, or null. */
    public synchronized JSONObject taskNamed(String name) {
        try {
            for (JSONObject task : tasks.values()) {
                if (task.getString("name").equals(name)) {
                    return render(task).put("comments", task.getJSONArray("comments"));
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object result = null;
            synchronized (this) {
                if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else {
                    result = route(exchange, body);
                }
            }
            if (result == null && status == 200) {
                status = 404;
            }
            answer = result == null ? "{}" : result.toString();
        } catch (Exception e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /list":
                return list("context".equals(query.get("type")) ? contexts : projects);
            case "GET /tasks":
                return taskList(query.get("type"), query.get("id"));
            case "GET /task":
                return tasks.containsKey(query.get("id")) ? render(tasks.get(query.get("id"))) : null;
            case "POST /task":
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                JSONObject task = create(fields.get("name"), fields.get("datetime"), new JSONArray());
                task.put("next", task.getBoolean("next") || "true".equals(fields.get("next")));
                if (fields.containsKey("project_id")) {
                    task.put("project_id", fields.get("project_id"));
                }
                if (fields.containsKey("con_list")) {
                    task.getJSONArray("contexts").put(fields.get("con_list"));
                }
                return render(task);
            case "PUT /task":
                return update(form(new String(body, StandardCharsets.UTF_8)));
            case "POST /task/comment":
                Map<String, String> comment = form(new String(body, StandardCharsets.UTF_8));
                JSONObject commented = tasks.get(comment.get("task_id"));
                if (commented == null) {
                    return null;
                }
                commented.getJSONArray("comments").put(comment.get("body"));
                return render(commented);
            case "POST /task/upload":
                return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            default:
                Map<String, JSONObject> group = path.equals("/context") ? contexts : projects;
                JSONObject item = group.get(query.get("id"));
                return exchange.getRequestMethod().equals("GET") && item != null ? listed(item) : null;
        }
    }

    private JSONArray list(Map<String, JSONObject> group) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject item : group.values()) {
            result.put(listed(item));
        }
        return result;
    }

    /** A project or context with its count of open tasks. */
    private JSONObject listed(JSONObject item) throws JSONException {
        int count = 0;
        for (JSONObject task : tasks.values()) {
            boolean member = item.getString("id").equals(task.optString("project_id")) || inContext(task, item.getString("id"));
            count += member && !task.getBoolean("completed") ? 1 : 0;
        }
        return new JSONObject(item.toString()).put("_count", count);
    }

    private static boolean inContext(JSONObject task, String contextId) throws JSONException {
        JSONArray taskContexts = task.getJSONArray("contexts");
        for (int i = 0; i < taskContexts.length(); i++) {
            if (taskContexts.getString(i).equals(contextId)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray taskList(String type, String id) throws JSONException {
        JSONArray result = new JSONArray();
        LocalDate today = LocalDate.now();
        for (JSONObject task : tasks.values()) {
            String datetime = task.optString("datetime", "");
            LocalDate date = datetime.isEmpty() ? null : LocalDate.parse(datetime.substring(0, 10));
            boolean listed;
            switch (type) {
                case "project": listed = task.optString("project_id").equals(id); break;
                case "context": listed = inContext(task, id); break;
                case "next_action": listed = task.getBoolean("next"); break;
                case "today": listed = today.equals(date); break;
                case "today_overdue": listed = date != null && !date.isAfter(today); break;
                case "this_week": listed = date != null && !date.isBefore(today) && date.isBefore(today.plusDays(7)); break;
                default: listed = false;
            }
            if (listed) {
                result.put(render(task));
            }
        }
        return result;
    }

    /**
     * A new task in the inbox. Tags in the name that match a project or context ("#Home") file it
     * there, and "#!" marks it as a next action; the tags leave the name.
     */
    private JSONObject create(String name, String datetime, JSONArray comments) throws JSONException {
        JSONObject task = new JSONObject().put("id", "t" + (++lastId)).put("completed", false).put("recur", "0")
                .put("sort", tasks.size() + 1).put("contexts", new JSONArray()).put("comments", comments);
        task.put("next", name.contains("#!"));
        name = name.replace("#!", "");
        for (JSONObject project : projects.values()) {
            if (project.optString("is_inbox").equals("y") && !task.has("project_id") || name.contains("#" + project.getString("name"))) {
                task.put("project_id", project.getString("id"));
                name = name.replace("#" + project.getString("name"), "");
            }
        }
        for (JSONObject context : contexts.values()) {
            if (name.contains("#" + context.getString("name"))) {
                task.getJSONArray("contexts").put(context.getString("id"));
                name = name.replace("#" + context.getString("name"), "");
            }
        }
        task.put("name", name.trim().replaceAll("\\s+", " "));
        if (datetime != null && !datetime.trim().isEmpty()) {
            String value = datetime.trim();
            task.put("datetime", value.length() == 10 ? value + " 00:00:00" : value.length() == 16 ? value + ":00" : value);
        }
        tasks.put(task.getString("id"), task);
        return task;
    }

    private JSONObject update(Map<String, String> fields) throws JSONException {
        JSONObject task = tasks.get(fields.get("id"));
        if (task == null) {
            return null;
        }
        if (fields.containsKey("completed")) {
            task.put("completed", "true".equals(fields.get("completed")));
        }
        if (fields.containsKey("next")) {
            task.put("next", "true".equals(fields.get("next")));
        }
        return render(task);
    }

    /** A task part (the task as JSON) and one part per file, answered as {"task": {...}}. */
    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject sent = null;
        JSONArray files = new JSONArray();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                int start = headers.indexOf("filename=\"") + 10;
                files.put(new JSONObject().put("name", headers.substring(start, headers.indexOf('"', start))).put("size", content.length()));
            } else if (headers.contains("name=\"task\"")) {
                sent = new JSONObject(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JSONArray comments = new JSONArray();
        JSONArray sentComments = sent.getJSONArray("comments");
        for (int i = 0; i < sentComments.length(); i++) {
            comments.put(sentComments.getJSONObject(i).getString("body"));
        }
        JSONObject task = create(sent.getString("name"), sent.optString("datetime", null), comments).put("files", files);
        return new JSONObject().put("task", render(task));
    }

    /** The task as the app reads it: its project's and contexts' names, icons and colours added. */
    private JSONObject render(JSONObject task) throws JSONException {
        JSONObject project = projects.get(task.optString("project_id"));
        JSONObject sortc = new JSONObject();
        JSONArray names = new JSONArray(), chars = new JSONArray(), colors = new JSONArray(), icons = new JSONArray();
        JSONArray taskContexts = task.getJSONArray("contexts");
        for (int i = 0; i < taskContexts.length(); i++) {
            JSONObject context = contexts.get(taskContexts.getString(i));
            sortc.put(context.getString("id"), task.getInt("sort"));
            names.put(context.getString("name"));
            chars.put(context.getString("char"));
            colors.put(context.getString("_color"));
            icons.put(context.getString("icon"));
        }
        String datetime = task.optString("datetime", "");
        return new JSONObject().put("id", task.getString("id")).put("name", task.getString("name"))
                .put("next", task.getBoolean("next")).put("completed", task.getBoolean("completed"))
                .put("_sortp", task.getInt("sort")).put("_sortn", task.getInt("sort")).put("_sortc", sortc)
                .put("_project_name", project == null ? "" : project.getString("name"))
                .put("_project_color", project == null ? "" : project.getString("_color"))
                .put("_con_names", names).put("_con_icons_char", chars).put("_con_icons_color", colors).put("_con_icons", icons)
                .put("_time_s", datetime.isEmpty() || datetime.endsWith("00:00:00") ? "" : datetime.substring(11, 16))
                .put("_datetime_s", datetime.isEmpty() ? "not set" : datetime.substring(0, 10))
                .put("datetime", datetime.isEmpty() ? JSONObject.NULL : datetime)
                .put("recur", task.getString("recur")).put("_comment_count", task.getJSONArray("comments").length())
                .put("files", task.optJSONArray("files"));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int split = pair.indexOf('=');
                fields.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
