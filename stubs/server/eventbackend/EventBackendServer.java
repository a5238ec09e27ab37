/*
 * Stand-in for the event backend (content API and user accounts), which can't be had. It serves
 * the routes of the app's RalfRequest under /api/v1_1/event/<slug>/ on this machine. Content comes
 * from the sample event's data files (data/<slug>/<type>.json); accounts, persons, leads,
 * bookmarks, notes and interest forms are kept in memory from what is posted. No canned answers.
 */
package eventbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class EventBackendServer {

    private static final String BASE = "/api/v1_1/event/";

    private final File mDataDir;
    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    /** slug -> type -> items, loaded from the data files on first use, then changed by posts. */
    private final Map<String, Map<String, List<JsonObject>>> mContent = new HashMap<>();
    /** Accounts by login name, shared by all events. */
    private final Map<String, JsonObject> mAccounts = new HashMap<>();
    /** Every request as "METHOD path?query", for whoever runs the server to inspect. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private long mNextId = 1000;

    public EventBackendServer(File dataDir) throws Exception {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Scheme, host and port, the value for the ralf.host system property. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        EventBackendServer server = new EventBackendServer(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> q = parseQuery(query);
            JsonElement body = null;
            if (!ex.getRequestMethod().equals("GET")) {
                body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            }
            if (path.equals("/password/recovery") && body != null) {
                // The accounts server: recovery is sent to a known e-mail only
                String email = str(body.getAsJsonObject(), "email");
                boolean known = false;
                synchronized (this) {
                    for (JsonObject account : mAccounts.values()) {
                        known |= email.equalsIgnoreCase(str(account, "email"));
                    }
                }
                reply(ex, known ? 200 : 404, new JsonObject());
                return;
            }
            if (!path.startsWith(BASE)) {
                reply(ex, 404, null);
                return;
            }
            String[] parts = path.substring(BASE.length()).split("/");
            String slug = parts[0];
            if (!new File(mDataDir, slug).isDirectory()) {
                reply(ex, 404, null);
                return;
            }
            synchronized (this) {
                route(ex, ex.getRequestMethod(), slug, parts, q, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, null);
        }
    }

    private void route(HttpExchange ex, String method, String slug, String[] p, Map<String, String> q, JsonElement body) throws Exception {
        String first = p.length > 1 ? p[1] : "";
        if (method.equals("GET") && p.length == 2 && first.equals("lead")) {
            reply(ex, 200, page(userLeads(slug, num(q.get("person"))), q));
        } else if (method.equals("GET") && p.length == 2 && first.equals("mail")) {
            reply(ex, 200, page(personMails(slug, num(q.get("person"))), q));
        } else if (method.equals("GET") && p.length == 2 && first.equals("bookmark")) {
            reply(ex, 200, page(personBookmarks(slug, num(q.get("person")), q.get("type")), q));
        } else if (method.equals("GET") && p.length == 3 && first.equals("bookmark") && p[2].equals("count")) {
            JsonObject count = new JsonObject();
            count.addProperty("count", countBookmarks(slug, q.get("type"), q.get("mode"), q.get("link")));
            reply(ex, 200, count);
        } else if (method.equals("GET") && p.length == 3 && first.equals("person")) {
            JsonObject person = find(items(slug, "person"), num(p[2]));
            List<JsonObject> list = new ArrayList<>();
            if (person != null) list.add(person);
            reply(ex, person == null ? 404 : 200, page(list, q));
        } else if (method.equals("GET") && p.length == 2) {
            reply(ex, 200, page(changedSince(items(slug, first), num(q.get("last_update"))), q));
        } else if (method.equals("POST") && first.equals("user") && p.length == 3) {
            userAttendee(ex, slug, body.getAsJsonObject(), "true".equals(q.get("skip_creation")));
        } else if (method.equals("POST") && first.equals("user") && p.length == 4) {
            userPasshash(ex, slug, body.getAsJsonObject());
        } else if (method.equals("POST") && first.equals("team") && p.length == 3) {
            teamMember(ex, slug, body.getAsJsonObject());
        } else if (method.equals("POST") && (p.length == 2 || first.equals("organization"))) {
            // organization/lead is the interest form; lead, bookmark and note are the user's data
            String type = first.equals("organization") ? "organization_lead" : first;
            JsonObject item = body.getAsJsonObject();
            item.addProperty("id", ++mNextId);
            item.addProperty("updated", now());
            items(slug, type).add(item);
            JsonArray ids = new JsonArray();
            ids.add(item.get("id"));
            reply(ex, 200, ids);
        } else if (method.equals("PUT") && p.length == 3) {
            // lead, bookmark and note are the user's data; any other type is a person edit
            String type = first.equals("lead") || first.equals("bookmark") || first.equals("note") ? first : "person";
            JsonObject item = find(items(slug, type), num(p[2]));
            if (item == null) {
                reply(ex, 404, null);
                return;
            }
            JsonObject changes = type.equals("person") ? personFromBody(body.getAsJsonObject()) : body.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("team")) item.add(e.getKey(), e.getValue());
            }
            item.addProperty("updated", now());
            reply(ex, 200, item);
        } else {
            reply(ex, 404, null);
        }
    }

    /** Login (skip_creation) or registration of an account with a person in this event. */
    private void userAttendee(HttpExchange ex, String slug, JsonObject user, boolean skipCreation) throws Exception {
        String name = str(user, "name").trim().toLowerCase();
        JsonObject account = mAccounts.get(name);
        if (skipCreation) {
            if (account == null || !hash(str(user, "password")).equals(str(account, "pass_hash"))) {
                reply(ex, 401, null);
                return;
            }
        } else if (account != null) {
            // An account known by its password or its pass hash gets its first person in this event.
            String password = str(user, "password");
            if (account.getAsJsonObject("persons").has(slug)
                    || !hash(password).equals(str(account, "pass_hash")) && !password.equals(str(account, "pass_hash"))) {
                reply(ex, 409, null);
                return;
            }
            createPerson(slug, account, user.has("person") && user.get("person").isJsonObject() ? user.getAsJsonObject("person") : new JsonObject());
        } else {
            account = new JsonObject();
            account.addProperty("id", String.valueOf(++mNextId));
            account.addProperty("name", name);
            account.addProperty("pass_hash", hash(str(user, "password")));
            account.add("persons", new JsonObject());
            JsonObject body = user.has("person") && user.get("person").isJsonObject() ? user.getAsJsonObject("person") : new JsonObject();
            account.addProperty("email", body.has("email") ? str(body, "email") : name);
            mAccounts.put(name, account);
            createPerson(slug, account, body);
        }
        reply(ex, 200, userReply(slug, account));
    }

    /**
     * Adds a person of the event who has no team to the team of the signed-in account's person: 403
     * when that person has no team, 409 when the invitee already has one.
     */
    private void teamMember(HttpExchange ex, String slug, JsonObject invitation) throws Exception {
        JsonObject account = mAccounts.get(str(invitation, "name").trim().toLowerCase());
        if (account == null || !str(invitation, "pass_hash").equals(str(account, "pass_hash"))) {
            reply(ex, 401, null);
            return;
        }
        JsonObject persons = account.getAsJsonObject("persons");
        JsonObject inviter = persons.has(slug) ? find(items(slug, "person"), persons.get(slug).getAsLong()) : null;
        JsonObject invitee = find(items(slug, "person"), num(str(invitation, "person")));
        long team = inviter == null ? 0 : num(str(inviter, "team"));
        if (team <= 0) {
            reply(ex, 403, null);
        } else if (invitee == null) {
            reply(ex, 404, null);
        } else if (num(str(invitee, "team")) != 0) {
            reply(ex, 409, null);
        } else {
            invitee.addProperty("team", team);
            invitee.addProperty("updated", now());
            reply(ex, 200, invitee);
        }
    }

    /** Unified login into another event with the stored pass hash; 403 when the event has no person of the account. */
    private void userPasshash(HttpExchange ex, String slug, JsonObject user) throws Exception {
        JsonObject account = mAccounts.get(str(user, "name").trim().toLowerCase());
        if (account == null || !str(user, "pass_hash").equals(str(account, "pass_hash"))) {
            reply(ex, 401, null);
        } else if (!account.getAsJsonObject("persons").has(slug)) {
            reply(ex, 403, null);
        } else {
            reply(ex, 200, userReply(slug, account));
        }
    }

    private void createPerson(String slug, JsonObject account, JsonObject body) throws Exception {
        JsonObject person = personFromBody(body);
        person.addProperty("id", ++mNextId);
        if (!person.has("name")) person.addProperty("name", str(account, "name"));
        if (!person.has("mail")) person.addProperty("mail", str(account, "email"));
        person.addProperty("type", "participant");
        person.addProperty("team", 0);
        person.addProperty("active", 1);
        person.addProperty("updated", now());
        items(slug, "person").add(person);
        account.getAsJsonObject("persons").addProperty(slug, person.get("id").getAsLong());
    }

    /** The app's PersonBody (email, meta.company_name, hyperlink) in the person shape of the data files. */
    private JsonObject personFromBody(JsonObject body) {
        JsonObject person = new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equals("email")) {
                person.add("mail", e.getValue());
            } else if (e.getKey().equals("meta") && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : e.getValue().getAsJsonObject().entrySet()) {
                    person.add(m.getKey(), m.getValue());
                }
            } else {
                person.add(e.getKey(), e.getValue());
            }
        }
        return person;
    }

    private JsonObject userReply(String slug, JsonObject account) throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", str(account, "id"));
        reply.addProperty("name", str(account, "name"));
        reply.addProperty("pass_hash", str(account, "pass_hash"));
        JsonObject persons = account.getAsJsonObject("persons");
        if (persons.has(slug)) {
            reply.add("person", find(items(slug, "person"), persons.get(slug).getAsLong()));
        }
        return reply;
    }

    /** Leads of the person's team (team above 0) or, without a team, the person's own leads. */
    private List<JsonObject> userLeads(String slug, long personId) throws Exception {
        JsonObject person = find(items(slug, "person"), personId);
        long team = person == null || !person.has("team") ? 0 : person.get("team").getAsLong();
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject lead : items(slug, "lead")) {
            if (personId > 0 && (team > 0 ? num(str(lead, "team")) == team : num(str(lead, "from_person")) == personId)) {
                result.add(lead);
            }
        }
        return result;
    }

    /** Mails whose participants (person) include the person. */
    private List<JsonObject> personMails(String slug, long personId) throws Exception {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject mail : items(slug, "mail")) {
            for (JsonElement participant : mail.has("person") ? mail.getAsJsonArray("person") : new JsonArray()) {
                if (participant.getAsLong() == personId) result.add(mail);
            }
        }
        return result;
    }

    /** The person's own bookmarks (from_person) of the type. */
    private List<JsonObject> personBookmarks(String slug, long personId, String type) throws Exception {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject b : items(slug, "bookmark")) {
            if (num(str(b, "from_person")) == personId && str(b, "type").equals(type)) result.add(b);
        }
        return result;
    }

    private int countBookmarks(String slug, String type, String mode, String link) throws Exception {
        int count = 0;
        for (JsonObject b : items(slug, "bookmark")) {
            if (str(b, "type").equals(type) && str(b, "mode").equals(mode) && str(b, "link").equals(link)
                    && num(str(b, "active")) == 1) {
                count++;
            }
        }
        return count;
    }

    private List<JsonObject> changedSince(List<JsonObject> items, long lastUpdate) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            long updated = item.has("updated") ? item.get("updated").getAsLong() : 0;
            if (lastUpdate == 0 || updated >= lastUpdate) result.add(item);
        }
        return result;
    }

    /** {"content": [...], "last_update": now}, cut to page (from 1) of rpp when both are given. */
    private JsonObject page(List<JsonObject> items, Map<String, String> q) {
        int page = (int) num(q.get("page"));
        int rpp = (int) num(q.get("rpp"));
        if (page > 0 && rpp > 0) {
            int from = Math.min(items.size(), (page - 1) * rpp);
            items = items.subList(from, Math.min(items.size(), from + rpp));
        }
        JsonObject reply = new JsonObject();
        reply.add("content", mGson.toJsonTree(items));
        reply.addProperty("last_update", now());
        return reply;
    }

    private List<JsonObject> items(String slug, String type) throws Exception {
        Map<String, List<JsonObject>> event = mContent.get(slug);
        if (event == null) {
            event = new HashMap<>();
            mContent.put(slug, event);
        }
        List<JsonObject> list = event.get(type);
        if (list == null) {
            list = new ArrayList<>();
            File file = new File(new File(mDataDir, slug), type + ".json");
            if (file.isFile()) {
                for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                    list.add(e.getAsJsonObject());
                }
            }
            event.put(type, list);
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> items, long id) {
        for (JsonObject item : items) {
            if (item.has("id") && item.get("id").getAsLong() == id) return item;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String hash(String password) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void reply(HttpExchange ex, int code, JsonElement json) {
        try {
            byte[] bytes = json == null ? new byte[0] : mGson.toJson(json).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            ex.close();
        }
    }
}
