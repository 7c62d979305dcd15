/*
 * Stand-in for the servers the SDK talks to, which can't be had here, in one JDK HTTP server on
 * 127.0.0.1 and a free port:
 * - the account server: /init, /register, /login, /bind, /unbind, /switching, GETs signed with
 *   s = md5(app_id + t + appKey); users live in memory with id, token and bind list;
 * - the game login server, /oauth: checks the posted pid and token against those users;
 * - the payment control server, /payment: names the payment plugin it was started with for an
 *   order that has a product and money;
 * - the web root's /index.html.
 */
package com.peltetra.stub;

import com.peltetra.Util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final String appKey;
    private final String paymentPluginId;
    private final Map<String, User> users = new HashMap<>();
    private int nextUserId = 1000;

    private static class User {
        String id;
        String token;
        JSONArray bindList = new JSONArray();
    }

    public StandInServer(String appKey, String paymentPluginId) throws IOException {
        this.appKey = appKey;
        this.paymentPluginId = paymentPluginId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The web root, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (path.equals("/index.html")) {
                body = "<html><body>stand-in web root</body></html>";
            } else if (path.equals("/oauth")) {
                body = verifyLogin(form(exchange));
            } else if (path.equals("/payment")) {
                body = controlPayment(form(exchange));
            } else {
                body = account(path, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        if (body == null) {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String account(String path, Map<String, String> q) throws JSONException {
        if (!MD5Util.md5(q.get("app_id") + q.get("t") + appKey).equals(q.get("s"))) {
            return fail(101, "bad signature");
        }
        switch (path) {
            case "/init":
                return ok(new JSONObject());
            case "/register":
                return ok(userData(newUser()));
            case "/login": {
                User user = session(q.get("user_id"), q.get("login_token"));
                return user == null ? fail(102, "wrong token or unknown user") : ok(userData(user));
            }
            case "/bind": {
                User user = session(q.get("master_user_id"), q.get("login_token"));
                if (user == null) {
                    return fail(102, "wrong token or unknown user");
                }
                User owner = owner(q.get("tp_name"), q.get("tp_id"));
                if (owner != null && owner != user) {
                    return fail(103, "account bound to another user");
                }
                unbind(user, q.get("tp_name"));
                user.bindList.put(bindEntry(q));
                return ok(userData(user));
            }
            case "/unbind": {
                User user = session(q.get("master_user_id"), q.get("login_token"));
                if (user == null) {
                    return fail(102, "wrong token or unknown user");
                }
                return unbind(user, q.get("tp_name")) ? ok(userData(user)) : fail(104, "not bound");
            }
            case "/switching": {
                // the account that owns this third-party id; a new one when none does
                User owner = owner(q.get("tp_name"), q.get("tp_id"));
                if (owner == null) {
                    owner = newUser();
                    owner.bindList.put(bindEntry(q));
                }
                return ok(userData(owner));
            }
            default:
                return null;
        }
    }

    private String verifyLogin(Map<String, String> form) throws JSONException {
        User user = session(form.get("pid"), form.get("token"));
        if (user == null) {
            return new JSONObject().put("status", "fail")
                    .put("msg", "wrong token or unknown user").toString();
        }
        return new JSONObject().put("status", "ok").put("data", new JSONObject()
                .put("pid", user.id)
                .put("pid_prefix", form.get("sdkserver_name") + "_")
                .put("user_type", form.get("userType"))).toString();
    }

    private String controlPayment(Map<String, String> form) throws JSONException {
        if (isEmpty(form.get("product_id")) || isEmpty(form.get("money"))) {
            return new JSONObject().put("status", "fail")
                    .put("msg", "order needs a product and money").toString();
        }
        return new JSONObject().put("plugin_id", paymentPluginId).toString();
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.token = UUID.randomUUID().toString();
        users.put(user.id, user);
        return user;
    }

    private static JSONObject bindEntry(Map<String, String> q) throws JSONException {
        return new JSONObject().put("tp_name", q.get("tp_name")).put("tp_id", q.get("tp_id"))
                .put("display_name", q.get("display_name"));
    }

    private User session(String userId, String token) {
        User user = userId == null ? null : users.get(userId);
        return user != null && user.token.equals(token) ? user : null;
    }

    private User owner(String tpName, String tpId) throws JSONException {
        for (User user : users.values()) {
            for (int i = 0; i < user.bindList.length(); i++) {
                JSONObject bind = user.bindList.getJSONObject(i);
                if (bind.getString("tp_name").equals(tpName) && bind.getString("tp_id").equals(tpId)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static boolean unbind(User user, String tpName) throws JSONException {
        for (int i = 0; i < user.bindList.length(); i++) {
            if (user.bindList.getJSONObject(i).getString("tp_name").equals(tpName)) {
                user.bindList.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JSONObject userData(User user) throws JSONException {
        return new JSONObject().put("user_id", user.id).put("login_token", user.token)
                .put("bind_list", user.bindList.toString());
    }

    private static String ok(JSONObject data) throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", "success").put("data", data).toString();
    }

    private static String fail(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg).toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> fields = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The fields of a multipart form, as OkHttpRequestUtils.doPost sends them. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type == null || !type.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (split >= 0 && name.find() && name.start() < split) {
                fields.put(name.group(1), part.substring(split + 4, part.length() - 2));
            }
        }
        return fields;
    }
}
