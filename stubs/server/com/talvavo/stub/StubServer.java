// Stand-in for Binder's two back ends, which cannot be reached: the app's REST server
// (Constants.BASE_URL + "/userApi/...", "/search", "/single") and its socket.io chat server.
// One process on 127.0.0.1, data kept in memory. Test source only.
package com.talvavo.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public final class StubServer {

    /** A question as served by getQuestions; optionIds is null for a slider. */
    record Question(String code, String question, int id, int[] optionIds, String[] optionNames) {
        String optionName(String optionId) {
            for (int i = 0; i < optionIds.length; i++) if (String.valueOf(optionIds[i]).equals(optionId)) return optionNames[i];
            return null;
        }
    }

    // Option ids in the order the app's spinners map positions to them.
    static final List<Question> DROPDOWN = List.of(
            new Question("industry", "Which industry do you work in?", 1, new int[]{3, 2, 4, 1},
                    new String[]{"Information technology", "Finance", "Healthcare", "Education"}),
            new Question("qualification", "What is your highest qualification?", 2, new int[]{7, 6, 8, 5},
                    new String[]{"Bachelor's degree", "High school", "Master's degree", "Doctorate"}),
            new Question("income", "What is your monthly income?", 3, new int[]{9, 10, 12, 11},
                    new String[]{"Under 1,000", "1,000 - 3,000", "3,000 - 6,000", "Over 6,000"}),
            new Question("experience", "How many years of experience do you have?", 4, new int[]{27, 29, 28, 30},
                    new String[]{"0 - 2 years", "3 - 5 years", "6 - 10 years", "Over 10 years"}));
    static final List<Question> SLIDER = List.of(
            new Question("books", "Books", 13, null, null),
            new Question("cooking", "Cooking", 14, null, null),
            new Question("fitness", "Fitness", 15, null, null),
            new Question("music", "Music", 16, null, null));
    static final Map<String, String> DEFAULT_PREFS = Map.of("discovery", "1", "age_limit", "60", "distance", "100", "gender", "others");
    static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        final int id;
        String name, email, password, gender, picture, description = "", work = "", school = "";
        LocalDate dob;
        double lat, lng;
        final Map<String, String> answers = new HashMap<>();
        final Map<String, String> prefs = new HashMap<>(DEFAULT_PREFS);
        User(int id) { this.id = id; }
    }
    record Location(int id, int owner, String city, String address, String lat, String lng) {}
    record Message(int from, int to, String text, long seq, String time) {}

    interface Route { JSONObject run(User u, Map<String, String> p) throws JSONException; }

    private static StubServer shared;
    public final String baseUrl, chatUrl;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Location> locations = new LinkedHashMap<>();
    private final Map<Long, Integer> swipes = new HashMap<>();      // key(from, to) -> status 1 like, 2 nope, 3 superlike
    private final Set<Long> blocks = new HashSet<>();              // key(blocker, blocked)
    private final Map<Long, Long> matches = new LinkedHashMap<>(); // key(low id, high id) -> seq
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private int nextUserId = 1, nextLocationId = 1;
    private long seq;
    private final SocketIOServer chat;

    /**
     * Starts the server once per JVM. Each Robolectric sandbox (one per graphics mode) loads this
     * class anew; there the addresses are already set, and the first sandbox's server serves all.
     */
    public static synchronized StubServer shared() {
        if (shared == null && System.getProperty("binder.base_url") == null) {
            try { shared = new StubServer(); } catch (Exception e) { throw new IllegalStateException("stub server failed to start", e); }
            System.setProperty("binder.base_url", shared.baseUrl);
            System.setProperty("binder.chat_url", shared.chatUrl);
        }
        return shared;
    }

    private StubServer() throws Exception {
        routes.put("/userApi/updateProfile", this::updateProfile);
        routes.put("/userApi/getQuestions", this::getQuestions);
        routes.put("/userApi/answer", this::answer);
        routes.put("/userApi/profile", this::profile);
        routes.put("/userApi/changePassword", this::changePassword);
        routes.put("/search", this::search);
        routes.put("/userApi/like", this::like);
        routes.put("/single", this::single);
        routes.put("/userApi/block", this::block);
        routes.put("/userApi/getPreferences", this::getPreferences);
        routes.put("/userApi/preferenceSave", this::preferenceSave);
        routes.put("/userApi/get_all_locations", this::getAllLocations);
        routes.put("/userApi/add_user_location", this::addUserLocation);
        routes.put("/userApi/delete_user_location", this::deleteUserLocation);
        routes.put("/userApi/messages", this::messages);
        routes.put("/userApi/getUserMessage", this::getUserMessage);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();

        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) { port = probe.getLocalPort(); }
        chat = newChatServer(port);
        chat.start();
        chatUrl = "http://127.0.0.1:" + chat.getConfiguration().getPort();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        JSONObject out;
        int status = 200;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals("/userApi/signup")) out = signup(p);
                else if (path.equals("/userApi/login")) out = login(p);
                else if (!routes.containsKey(path)) { out = fail("Not found"); status = 404; }
                else {
                    User u = auth(p);
                    out = u == null ? new JSONObject().put("success", false).put("error", "Invalid id or token").put("error_code", "104")
                            : routes.get(path).run(u, p);
                }
            }
        } catch (Exception e) {
            out = new JSONObject();
            try { out.put("success", false).put("error", "Bad request: " + e.getMessage()); } catch (JSONException ignored) { }
            status = 400;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Query string merged with a JSON body (the body wins), every value as a string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = json.get(k);
                if (v != JSONObject.NULL) p.put(k, String.valueOf(v));
            }
        }
        return p;
    }

    private User auth(Map<String, String> p) {
        Integer owner = tokens.get(p.getOrDefault("token", ""));
        return owner != null && owner.toString().equals(p.getOrDefault("id", "").trim()) ? users.get(owner) : null;
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("success", true); }

    private static JSONObject fail(String... errors) throws JSONException {
        return new JSONObject().put("success", false).put("error", errors[0]).put("error_messages", new JSONArray(Arrays.asList(errors)));
    }

    private static String str(Map<String, String> p, String key) { return p.getOrDefault(key, "").trim(); }

    private static Integer intOrNull(String s) {
        try { return Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static long key(int a, int b) { return ((long) a << 32) | (b & 0xffffffffL); }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** Stores latitude/longitude when both are sent and numeric. */
    private static void position(User u, Map<String, String> p) {
        try {
            String lat = str(p, "latitude"), lng = str(p, "longitude");
            if (!lat.isEmpty() && !lng.isEmpty()) { u.lat = Double.parseDouble(lat); u.lng = Double.parseDouble(lng); }
        } catch (NumberFormatException ignored) { }
    }

    private static int age(User u) { return u.dob == null ? 0 : Period.between(u.dob, LocalDate.now()).getYears(); }

    /** Haversine distance in whole kilometres. */
    private static int distance(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private User other(User u, String id) {
        Integer n = intOrNull(id);
        User o = n == null ? null : users.get(n);
        return o == u ? null : o;
    }

    private static JSONArray images(User u) { return u.picture.isEmpty() ? new JSONArray() : new JSONArray().put(u.picture); }

    // ---------------------------------------------------------------- accounts and profile

    private JSONObject signup(Map<String, String> p) throws JSONException {
        String name = str(p, "username"), email = str(p, "email").toLowerCase(Locale.ROOT), password = p.getOrDefault("password", "");
        List<String> errors = new ArrayList<>();
        if (name.isEmpty()) errors.add("The username field is required.");
        if (!email.contains("@")) errors.add("The email must be a valid email address.");
        if (password.isEmpty()) errors.add("The password field is required.");
        LocalDate dob = null;
        try { dob = LocalDate.parse(str(p, "dob"), DOB); } catch (Exception e) { errors.add("The dob must be a date like 25-12-1990."); }
        for (User o : users.values()) if (o.email.equals(email)) { errors.add("The email has already been taken."); break; }
        if (!errors.isEmpty()) return fail(errors.toArray(new String[0]));
        User u = new User(nextUserId++);
        u.name = name; u.email = email; u.password = password; u.dob = dob;
        u.gender = str(p, "gender").toLowerCase(Locale.ROOT);
        u.picture = str(p, "picture");
        position(u, p);
        users.put(u.id, u);
        return ok().put("id", u.id).put("token", newToken(u)).put("username", u.name).put("email", u.email).put("gender", u.gender);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String email = str(p, "email").toLowerCase(Locale.ROOT), password = p.getOrDefault("password", "");
        for (User u : users.values()) {
            if (u.email.equals(email) && u.password.equals(password)) {
                // A new log-in ends the person's earlier sessions.
                tokens.values().removeIf(owner -> owner == u.id);
                position(u, p);
                return ok().put("id", u.id).put("token", newToken(u)).put("name", u.name).put("email", u.email)
                        .put("gender", u.gender).put("picture", u.picture);
            }
        }
        return fail("These credentials do not match our records.");
    }

    private JSONObject updateProfile(User u, Map<String, String> p) throws JSONException {
        if (p.containsKey("description")) u.description = p.get("description");
        if (p.containsKey("work")) u.work = p.get("work");
        if (p.containsKey("school")) u.school = p.get("school");
        return ok().put("message", "Profile updated");
    }

    private JSONObject changePassword(User u, Map<String, String> p) throws JSONException {
        String password = p.getOrDefault("password", "");
        List<String> errors = new ArrayList<>();
        if (!u.password.equals(p.getOrDefault("old_password", ""))) errors.add("The old password is incorrect.");
        if (password.isEmpty()) errors.add("The password field is required.");
        else if (!password.equals(p.getOrDefault("password_confirmation", ""))) errors.add("The password confirmation does not match.");
        if (!errors.isEmpty()) return fail(errors.toArray(new String[0]));
        u.password = password;
        return ok().put("message", "Password changed");
    }

    private static JSONObject questionJson(Question q) throws JSONException {
        JSONObject j = new JSONObject().put("code", q.code).put("question", q.question).put("question_id", q.id);
        if (q.optionIds != null) {
            JSONArray options = new JSONArray();
            for (int i = 0; i < q.optionIds.length; i++) options.put(new JSONObject().put("id", q.optionIds[i]).put("option_name", q.optionNames[i]));
            j.put("option", options);
        }
        return j;
    }

    private JSONObject getQuestions(User u, Map<String, String> p) throws JSONException {
        JSONArray dropdown = new JSONArray(), slider = new JSONArray();
        for (Question q : DROPDOWN) dropdown.put(questionJson(q));
        for (Question q : SLIDER) slider.put(questionJson(q));
        return ok().put("dropdown", dropdown).put("slider", slider);
    }

    private JSONObject answer(User u, Map<String, String> p) throws JSONException {
        Map<String, String> accepted = new HashMap<>();
        List<String> errors = new ArrayList<>();
        for (Question q : DROPDOWN) {
            String v = str(p, q.code);
            if (!p.containsKey(q.code)) continue;
            if (q.optionName(v) == null) errors.add("Invalid option for " + q.code + ".");
            else accepted.put(q.code, v);
        }
        for (Question q : SLIDER) {
            if (!p.containsKey(q.code)) continue;
            Integer v = intOrNull(p.get(q.code));
            if (v == null || v < 0) errors.add("Invalid value for " + q.code + ".");
            else accepted.put(q.code, v.toString());
        }
        if (!errors.isEmpty()) return fail(errors.toArray(new String[0]));
        u.answers.putAll(accepted);
        return ok().put("message", "Answers saved");
    }

    /** Answered dropdowns as [{question, option}], in question order. */
    private static JSONArray dropAnswers(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (Question q : DROPDOWN) {
            String v = u.answers.get(q.code);
            if (v != null) a.put(new JSONObject().put("question", q.question).put("option", q.optionName(v)));
        }
        return a;
    }

    private JSONObject profile(User u, Map<String, String> p) throws JSONException {
        JSONObject user = new JSONObject().put("id", u.id).put("username", u.name).put("age", age(u))
                .put("description", u.description).put("work", u.work).put("school", u.school).put("images", images(u));
        JSONArray slider = new JSONArray(), dropQuestions = new JSONArray(), sliderQuestions = new JSONArray();
        for (Question q : SLIDER) {
            slider.put(new JSONObject().put("question", q.question).put("question_id", q.id).put("silder_value", u.answers.getOrDefault(q.code, "0")));
            sliderQuestions.put(questionJson(q));
        }
        for (Question q : DROPDOWN) dropQuestions.put(questionJson(q));
        return ok().put("user", user).put("dropdown", dropAnswers(u)).put("slider", slider)
                .put("dropdown_question", dropQuestions).put("slider_question", sliderQuestions);
    }

    // ---------------------------------------------------------------- discovery

    /** People near the position that sign-up, log-in or the preferences set, as the preferences ask. */
    private JSONObject search(User u, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        String gender = u.prefs.get("gender");
        for (User o : users.values()) {
            if (o == u || swipes.containsKey(key(u.id, o.id)) || blocks.contains(key(u.id, o.id)) || blocks.contains(key(o.id, u.id))) continue;
            if (o.prefs.get("discovery").equals("0") || !gender.equals("others") && !gender.equals(o.gender)) continue;
            int age = age(o), dist = distance(u, o);
            if (age > Integer.parseInt(u.prefs.get("age_limit")) || dist > Integer.parseInt(u.prefs.get("distance"))) continue;
            list.put(new JSONObject().put("user_id", o.id).put("name", o.name).put("age", age).put("description", o.description)
                    .put("distance", dist).put("picture", o.picture).put("like_status", swipes.getOrDefault(key(o.id, u.id), 0))
                    .put("work", o.work));
        }
        return ok().put("user_data", list);
    }

    private JSONObject like(User u, Map<String, String> p) throws JSONException {
        User o = other(u, str(p, "suggestion_id"));
        Integer status = intOrNull(str(p, "status"));
        if (o == null) return fail("User not found.");
        if (status == null || status < 1 || status > 3) return fail("Invalid status.");
        swipes.put(key(u.id, o.id), status);
        Integer theirs = swipes.get(key(o.id, u.id));
        boolean match = status != 2 && theirs != null && theirs != 2;
        if (match) matches.putIfAbsent(key(Math.min(u.id, o.id), Math.max(u.id, o.id)), ++seq);
        return ok().put("like", new JSONObject().put("status", status.toString()).put("match", match ? 1 : 0)
                .put("name", o.name).put("picture", o.picture).put("suggestion_id", o.id));
    }

    private JSONObject single(User u, Map<String, String> p) throws JSONException {
        User o = other(u, str(p, "suggestion_id"));
        if (o == null) return fail("User not found.");
        JSONArray sliders = new JSONArray();
        for (Question q : SLIDER) {
            String v = o.answers.get(q.code);
            if (v != null) sliders.put(new JSONObject().put("question", q.question).put("silder_value", v));
        }
        JSONObject data = new JSONObject().put("name", o.name).put("age", age(o)).put("description", o.description)
                .put("distance", distance(u, o)).put("work", o.work).put("images", images(o));
        return ok().put("user_data", data).put("drop_data", dropAnswers(o)).put("slider_data", sliders);
    }

    private JSONObject block(User u, Map<String, String> p) throws JSONException {
        User o = other(u, str(p, "block_id"));
        if (o == null) return fail("User not found.");
        blocks.add(key(u.id, o.id));
        return ok().put("message", o.name + " has been blocked");
    }

    private JSONObject getPreferences(User u, Map<String, String> p) throws JSONException {
        return ok().put("preference", new JSONObject(u.prefs));
    }

    private JSONObject preferenceSave(User u, Map<String, String> p) throws JSONException {
        List<String> errors = new ArrayList<>();
        String gender = str(p, "gender").toLowerCase(Locale.ROOT);
        if (!gender.isEmpty() && !List.of("male", "female", "others").contains(gender)) errors.add("Invalid gender.");
        for (String k : List.of("age_limit", "distance", "discovery")) {
            String v = str(p, k);
            if (!v.isEmpty() && (intOrNull(v) == null || intOrNull(v) < 0)) errors.add("Invalid " + k + ".");
        }
        if (!errors.isEmpty()) return fail(errors.toArray(new String[0]));
        if (!gender.isEmpty()) u.prefs.put("gender", gender);
        for (String k : List.of("age_limit", "distance", "discovery")) if (!str(p, k).isEmpty()) u.prefs.put(k, intOrNull(str(p, k)).toString());
        position(u, p);
        return ok().put("message", "Preferences saved");
    }

    private JSONObject getAllLocations(User u, Map<String, String> p) throws JSONException {
        JSONArray data = new JSONArray();
        for (Location l : locations.values()) {
            if (l.owner == u.id) data.put(new JSONObject().put("id", l.id).put("city", l.city).put("address", l.address)
                    .put("latitude", l.lat).put("longitude", l.lng));
        }
        return ok().put("data", data);
    }

    private JSONObject addUserLocation(User u, Map<String, String> p) throws JSONException {
        String lat = str(p, "latitude"), lng = str(p, "longitude");
        try { Double.parseDouble(lat); Double.parseDouble(lng); } catch (NumberFormatException e) { return fail("Invalid latitude or longitude."); }
        Location l = new Location(nextLocationId++, u.id, str(p, "city"), str(p, "address"), lat, lng);
        locations.put(l.id, l);
        return ok().put("id", l.id).put("message", "Location added");
    }

    private JSONObject deleteUserLocation(User u, Map<String, String> p) throws JSONException {
        Integer id = intOrNull(str(p, "location_id"));
        Location l = id == null ? null : locations.get(id);
        if (l == null || l.owner != u.id) return fail("Location not found.");
        locations.remove(id);
        return ok().put("message", "Location deleted");
    }

    // ---------------------------------------------------------------- matches and messages

    private JSONObject messages(User u, Map<String, String> p) throws JSONException {
        Map<Integer, Message> last = new HashMap<>();
        for (Message m : messages) if (m.from == u.id || m.to == u.id) last.put(m.from == u.id ? m.to : m.from, m);
        List<Message> conversations = new ArrayList<>(last.values());
        conversations.sort((a, b) -> Long.compare(b.seq, a.seq));
        JSONArray list = new JSONArray();
        for (Message m : conversations) {
            User o = users.get(m.from == u.id ? m.to : m.from);
            list.put(new JSONObject().put("id", o.id).put("name", o.name).put("image", o.picture).put("message", m.text));
        }
        List<Map.Entry<Long, Long>> ms = new ArrayList<>(matches.entrySet());
        ms.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray fresh = new JSONArray();
        for (Map.Entry<Long, Long> e : ms) {
            int a = (int) (e.getKey() >>> 32), b = (int) (long) e.getKey();
            if (a != u.id && b != u.id) continue;
            User o = users.get(a == u.id ? b : a);
            if (!last.containsKey(o.id)) fresh.put(new JSONObject().put("id", o.id).put("name", o.name).put("image", o.picture));
        }
        return ok().put("new_matches", fresh).put("messages", list);
    }

    private JSONObject getUserMessage(User u, Map<String, String> p) throws JSONException {
        User o = other(u, str(p, "receiver_id"));
        if (o == null) return fail("User not found.");
        Integer limit = intOrNull(str(p, "limit")), skip = intOrNull(str(p, "skip"));
        int toSkip = skip == null ? 0 : Math.max(0, skip), max = limit == null ? Integer.MAX_VALUE : Math.max(0, limit);
        JSONArray list = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && list.length() < max; i--) {
            Message m = messages.get(i);
            if (!(m.from == u.id && m.to == o.id || m.from == o.id && m.to == u.id)) continue;
            if (toSkip > 0) { toSkip--; continue; }
            list.put(new JSONObject().put("message", m.text).put("type", m.from == u.id ? "sent" : "received").put("time", m.time));
        }
        return ok().put("user_details", new JSONObject().put("receiver_picture", o.picture).put("sender_picture", u.picture))
                .put("messages", list);
    }

    // ---------------------------------------------------------------- socket.io chat

    private static int toInt(Object o) {
        Integer n = o == null ? null : intOrNull(String.valueOf(o));
        return n == null ? -1 : n;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private SocketIOServer newChatServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setTransports(Transport.POLLING);
        SocketIOServer server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            public void onDisconnect(ClientHead client) {
                super.onDisconnect(client);
                // Answers and closes the long poll a closed chat still holds, so that it no longer
                // takes one of the client's few requests to this host.
                client.disconnect();
            }
        });
        server.addConnectListener(client -> client.sendEvent("connected", client.getSessionId().toString()));
        server.addEventListener("update sender", Map.class, (client, data, ack) -> {
            int id = toInt(data.get("sender"));
            synchronized (this) {
                if (!users.containsKey(id)) return;
            }
            Integer old = client.get("user");
            if (old != null) client.leaveRoom("user:" + old);
            client.set("user", id);
            client.joinRoom("user:" + id);
        });
        server.addEventListener("send message", Map.class, (client, data, ack) -> {
            Map<String, Object> d = data;
            int from = toInt(d.get("sender")), to = toInt(d.get("receiver"));
            String text = d.get("message") == null ? "" : String.valueOf(d.get("message"));
            synchronized (this) {
                if (!users.containsKey(from) || !users.containsKey(to) || from == to || text.isEmpty()) return;
                messages.add(new Message(from, to, text, ++seq, LocalDateTime.now().format(TIME)));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("message", text);
            out.put("sender", from);
            server.getRoomOperations("user:" + to).sendEvent("message", out);
        });
        return server;
    }
}
