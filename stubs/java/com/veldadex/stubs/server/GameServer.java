/*
 * A stand-in for the game's server, written for this project, for the start command and tests. It
 * is not the real server: a plain HTTP server on 127.0.0.1 (a free port) that answers the auth and
 * sync paths the app's code calls, from memory. It keeps registered accounts (one token each,
 * which the app uses as the user id), progress and saved solutions per account, and the level
 * results uploaded to /api/v1/game/solutions/. Refused requests get a 4xx status and a body
 * {"errors":[{"key","message"}]}; an unknown token on a sync path gets 401.
 */
package com.veldadex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

    private static final String AUTH = "/api/v1/auth/";
    private static final String PROGRESS = "/api/v1/sync/progress";
    private static final String SOLUTIONS = "/api/v1/sync/savedsolutions";
    private static final String RESULTS = "/api/v1/game/solutions";
    private static final String[] MOVES = {"e_moves", "l_moves", "v_count"};

    /** A refused request, answered with its status and an errors body. */
    private static final class Refusal extends Exception {
        final int status;
        final String key;

        Refusal(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    private static final class Account {
        final String token = UUID.randomUUID().toString();
        String name;
        String email;
        String password;
        final Set<String> unlocked = new LinkedHashSet<>();
        final Set<String> played = new LinkedHashSet<>();
        final Set<String> skipped = new LinkedHashSet<>();
        final Map<String, JSONObject> levelResults = new LinkedHashMap<>();
        /** The timestamp of the last progress reset, 0 when there was none. */
        long resetTimestamp;
        final Map<String, JSONObject> solutions = new LinkedHashMap<>();
        /** The timestamp at which each solution was last changed, by id. */
        final Map<String, Long> solutionChanges = new HashMap<>();
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByToken = new HashMap<>();
    /** Accounts made by Google or Facebook sign-in, by provider and code. */
    private final Map<String, Account> socialAccounts = new HashMap<>();
    private final List<JSONObject> uploadedResults = new ArrayList<>();
    private long lastTimestamp;
    private long lastSolutionId;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address the app is pointed at, such as "http://127.0.0.1:40123". */
    public String getBaseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The level results uploaded to /api/v1/game/solutions/ so far, oldest first. */
    public synchronized List<JSONObject> getUploadedResults() {
        return new ArrayList<>(uploadedResults);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = errors(refusal.key, refusal.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = errors("bad_request", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange) throws Refusal, JSONException, IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();

        if (path.startsWith(AUTH) && method.equals("POST")) {
            return auth(path.substring(AUTH.length()), object(body), query);
        }
        if (path.equals(RESULTS) && method.equals("POST")) {
            uploadedResults.add(object(body));
            return new JSONObject();
        }
        if (path.equals(PROGRESS)) {
            Account account = accountForToken(query.get("token"));
            if (method.equals("POST")) {
                return postProgress(account, object(body));
            }
            if (method.equals("DELETE")) {
                return deleteProgress(account);
            }
        }
        if (path.equals(SOLUTIONS) || path.startsWith(SOLUTIONS + "/")) {
            Account account = accountForToken(query.get("token"));
            String id = path.length() > SOLUTIONS.length() ? path.substring(SOLUTIONS.length() + 1) : null;
            if (method.equals("POST") && id == null) {
                return postSolutions(account, body.isEmpty() ? new JSONArray() : new JSONArray(body));
            }
            if (method.equals("GET") && id == null) {
                return getSolutions(account, query.get("timestamp"));
            }
            if (method.equals("DELETE")) {
                return deleteSolutions(account, id);
            }
        }
        throw new Refusal(404, "not_found", "No " + method + " " + path);
    }

    /////////////////////////////////////
    // Accounts
    /////////////////////////////////////

    private JSONObject auth(String action, JSONObject request, Map<String, String> query) throws Refusal {
        switch (action) {
            case "local/register": {
                String email = required(request, "email");
                if (accountForEmail(email) != null) {
                    throw new Refusal(409, "email_taken", "This email is already registered.");
                }
                Account account = new Account();
                account.name = required(request, "name");
                account.email = email;
                account.password = required(request, "password");
                accountsByToken.put(account.token, account);
                return new JSONObject();
            }
            case "local/mobile": {
                String login = required(request, "login");
                Account account = accountForEmail(login);
                if (account == null || !account.password.equals(request.optString("password"))) {
                    throw new Refusal(401, "wrong_login", "Wrong email or password.");
                }
                return signedIn(account);
            }
            case "local/delete": {
                String token = request.optString("tokenString", query.get("token"));
                Account account = accountForToken(token);
                accountsByToken.remove(account.token);
                socialAccounts.values().remove(account);
                return new JSONObject();
            }
            case "local/forgot": {
                if (accountForEmail(required(request, "email")) == null) {
                    throw new Refusal(404, "unknown_email", "No account has this email.");
                }
                return new JSONObject();
            }
            case "google/mobile":
            case "facebook/mobile": {
                String provider = action.substring(0, action.indexOf('/'));
                String code = request.has("code") ? required(request, "code") : required(request, "tokenString");
                Account account = socialAccounts.get(provider + ":" + code);
                if (account == null) {
                    account = new Account();
                    account.name = provider.equals("google") ? "Google user" : "Facebook user";
                    account.email = provider + "-" + account.token.substring(0, 8) + "@example.com";
                    accountsByToken.put(account.token, account);
                    socialAccounts.put(provider + ":" + code, account);
                }
                return signedIn(account);
            }
            default:
                throw new Refusal(404, "not_found", "No auth action " + action);
        }
    }

    private JSONObject signedIn(Account account) {
        JSONObject answer = new JSONObject();
        put(answer, "token", account.token);
        put(answer, "email", account.email);
        put(answer, "name", account.name);
        return answer;
    }

    private Account accountForEmail(String login) {
        for (Account account : accountsByToken.values()) {
            if (login.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account accountForToken(String token) throws Refusal {
        Account account = token == null ? null : accountsByToken.get(token);
        if (account == null) {
            throw new Refusal(401, "unknown_token", "Unknown token.");
        }
        return account;
    }

    /////////////////////////////////////
    // Progress
    /////////////////////////////////////

    /**
     * A device whose last sync came before the last reset is told of the reset and nothing is
     * merged; it then resets or keeps its progress and posts again with the reset's timestamp.
     */
    private JSONObject postProgress(Account account, JSONObject request) throws JSONException {
        long since = request.optLong("timestamp", 0);
        boolean reset = since > 0 && since < account.resetTimestamp;
        if (!reset) {
            addAll(account.unlocked, request.optJSONArray("unlocked_levels"));
            addAll(account.played, request.optJSONArray("played_levels"));
            addAll(account.skipped, request.optJSONArray("skipped_levels"));
            JSONArray results = request.optJSONArray("level_results");
            for (int i = 0; results != null && i < results.length(); i++) {
                mergeResult(account, results.getJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "level_results", new JSONArray(account.levelResults.values()));
        put(answer, "unlocked_levels", new JSONArray(account.unlocked));
        put(answer, "played_levels", new JSONArray(account.played));
        put(answer, "skipped_levels", new JSONArray(account.skipped));
        put(answer, "is_reset", reset);
        put(answer, "timestamp", reset ? account.resetTimestamp : nextTimestamp());
        return answer;
    }

    /** Keeps the fewest moves of each kind and the most variants, as the app merges them. */
    private void mergeResult(Account account, JSONObject result) throws JSONException {
        String levelId = result.getString("level_id");
        JSONObject kept = account.levelResults.get(levelId);
        if (kept == null) {
            kept = new JSONObject().put("level_id", levelId).put("date", result.optString("date", format(new Date())));
            for (String name : MOVES) {
                kept.put(name, result.getInt(name));
            }
            account.levelResults.put(levelId, kept);
            return;
        }
        kept.put("e_moves", Math.min(kept.getInt("e_moves"), result.getInt("e_moves")));
        kept.put("l_moves", Math.min(kept.getInt("l_moves"), result.getInt("l_moves")));
        kept.put("v_count", Math.max(kept.getInt("v_count"), result.getInt("v_count")));
    }

    private JSONObject deleteProgress(Account account) {
        account.unlocked.clear();
        account.played.clear();
        account.skipped.clear();
        account.levelResults.clear();
        account.resetTimestamp = nextTimestamp();
        JSONObject answer = new JSONObject();
        put(answer, "timestamp", account.resetTimestamp);
        return answer;
    }

    /////////////////////////////////////
    // Saved solutions
    /////////////////////////////////////

    private JSONArray postSolutions(Account account, JSONArray request) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < request.length(); i++) {
            JSONObject sent = request.getJSONObject(i);
            String id = String.valueOf(++lastSolutionId);
            JSONObject stored = new JSONObject().put("id", id).put("is_deleted", false);
            for (String name : new String[] {"level_id", "encoded_solution", "date"}) {
                stored.put(name, sent.getString(name));
            }
            for (String name : MOVES) {
                stored.put(name, sent.getInt(name));
            }
            stored.put("creation_date", format(new Date()));
            account.solutions.put(id, stored);
            account.solutionChanges.put(id, nextTimestamp());
            answer.put(new JSONObject(stored, new String[] {"id", "creation_date", "level_id", "encoded_solution"}));
        }
        return answer;
    }

    /** Answers the solutions changed after the given timestamp, deleted ones included. */
    private JSONObject getSolutions(Account account, String timestamp) {
        long since = 0;
        try {
            since = timestamp == null ? 0 : Long.parseLong(timestamp);
        } catch (NumberFormatException ignored) {
            // an unreadable timestamp asks for everything
        }
        JSONArray solutions = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : account.solutions.entrySet()) {
            if (account.solutionChanges.get(entry.getKey()) > since) {
                solutions.put(entry.getValue());
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "solutions", solutions);
        put(answer, "timestamp", nextTimestamp());
        return answer;
    }

    /** A null id deletes them all. An unknown id is answered as deleted, so the app forgets it. */
    private JSONObject deleteSolutions(Account account, String id) throws JSONException {
        for (Map.Entry<String, JSONObject> entry : account.solutions.entrySet()) {
            if ((id == null || id.equals(entry.getKey())) && !entry.getValue().getBoolean("is_deleted")) {
                entry.getValue().put("is_deleted", true);
                account.solutionChanges.put(entry.getKey(), nextTimestamp());
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, id == null ? "timestamp" : "id", id == null ? (Object) nextTimestamp() : id);
        return answer;
    }

    /////////////////////////////////////
    // Helpers
    /////////////////////////////////////

    /** Strictly increasing milliseconds, so two changes never share a timestamp. */
    private long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }

    /** Reads "a=1&b=2"; a "?" also separates, since some app URLs join a second query that way. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("[&?]")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static JSONObject object(String body) throws JSONException {
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static String required(JSONObject request, String name) throws Refusal {
        String value = request.optString(name, "");
        if (value.isEmpty()) {
            throw new Refusal(400, "missing_field", "Missing " + name + ".");
        }
        return value;
    }

    private static void addAll(Set<String> set, JSONArray ids) throws JSONException {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            set.add(ids.getString(i));
        }
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject errors(String key, String message) {
        JSONObject error = new JSONObject();
        put(error, "key", key);
        put(error, "message", message);
        JSONObject answer = new JSONObject();
        put(answer, "errors", new JSONArray().put(error));
        return answer;
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
