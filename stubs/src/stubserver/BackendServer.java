/*
 * Stands in for the app's HTTPS backend: the association's API hosts (api.*.example), its picture
 * hosts (images.example, api.app-backend.example, api.media-host.example) and the Amazon SNS
 * endpoint the push code creates its endpoint at (sns.push.example). All of them reach this one
 * server through stubs/hosts; it tells them apart by the Host header. State (users, OTPs,
 * attendance, authentication requests, registrations, push endpoints) is kept in memory, loaded
 * from stubs/data/seed.json (or the file the system property stub.data names). The OTP a real SMS
 * would carry is written to System.out and target/stub-server.log. It speaks TLS with the
 * certificate of stubs/tls/backend.p12, which the tests' trust store (stubs/tls/trust.p12) holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final int PORT = 1341;
    /** Dates go out as ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T13:30:00.000Z. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final List<String> PICTURE_HOSTS = Arrays.asList("images.example", "api.app-backend.example", "api.media-host.example");
    static final String SNS_HOST = "sns.push.example";
    static final String SNS_NS = "http://sns.amazonaws.com/doc/2010-03-31/";

    /** Password of stubs/tls/backend.p12 and of the trust store the tests give the app (stubs/tls/trust.p12). */
    static final char[] KEYSTORE_PASS = "stubpass".toCharArray();

    private static HttpsServer server;
    private static JsonObject seed;
    private static long association;
    private static final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private static final Map<String, String> otps = new HashMap<String, String>();
    /** Cells whose waiting OTP came from an authentication request: verifying it authenticates the member. */
    private static final Set<String> authOtps = new HashSet<String>();
    private static final Map<String, String> lastOtps = new HashMap<String, String>();
    private static final Map<String, Set<String>> attendance = new HashMap<String, Set<String>>();
    private static final Set<String> authRequests = new LinkedHashSet<String>();
    private static final Map<String, String> endpoints = new LinkedHashMap<String, String>();
    private static final Random random = new Random();

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        Class<?> owner = owner();
        if (owner != null) {
            call(owner, "start", new Class<?>[0]);
            return;
        }
        if (server != null) {
            return;
        }
        try {
            load();
            server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-backend");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // The server's dispatcher thread takes its daemon state from the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("stub backend cannot start", e);
        }
    }

    /** The last OTP the server sent (logged) for this cell, or null; for tests. */
    public static String lastOtp(String cell) {
        Class<?> owner = owner();
        if (owner != null) {
            return (String) call(owner, "lastOtp", new Class<?>[]{String.class}, cell);
        }
        synchronized (BackendServer.class) {
            return lastOtps.get(cell);
        }
    }

    /**
     * Robolectric loads its own copy of this class into each sandbox. The JVM's one server and its
     * state belong to the copy of the system class loader, so a sandbox copy hands calls on to it.
     */
    private static Class<?> owner() {
        try {
            Class<?> c = Class.forName(BackendServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == BackendServer.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object call(Class<?> owner, String method, Class<?>[] types, Object... args) {
        try {
            return owner.getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** TLS with the certificate of stubs/tls/backend.p12 (or the file stub.keystore names), which names every host of stubs/hosts. */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore", new File(System.getProperty("user.dir"), "stubs/tls/backend.p12").getPath()));
        try {
            store.load(in, KEYSTORE_PASS);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void load() throws IOException {
        String path = System.getProperty("stub.data", new File(System.getProperty("user.dir"), "stubs/data/seed.json").getPath());
        Reader reader = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        association = seed.get("association").getAsLong();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String cell = u.get("cell").getAsString();
            users.put(cell, u);
            if (u.has("requested") && u.get("requested").getAsBoolean()) {
                authRequests.add(cell);
            }
            if (u.has("attending")) {
                for (JsonElement id : u.getAsJsonArray("attending")) {
                    attending(cell).add(id.getAsString());
                }
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (PICTURE_HOSTS.contains(host)) {
                media(ex, path);
            } else if (SNS_HOST.equals(host)) {
                String xml;
                synchronized (BackendServer.class) {
                    xml = sns(new String(body, StandardCharsets.UTF_8));
                }
                send(ex, xml.startsWith("<Error") ? 400 : 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                String answer;
                synchronized (BackendServer.class) {
                    answer = route(host + path, req);
                }
                if (answer == null) {
                    send(ex, 404, "application/json", answer(false, "Not found: " + host + path, null).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", answer(false, "Server error: " + e, null).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static String route(String hostPath, JsonObject req) {
        if (req.has("association") && req.get("association").getAsLong() != association) {
            return answer(false, "Unknown association.", null);
        }
        String cell = str(req, "cell");
        switch (hostPath) {
            case "api.service.example/api/v1/check-cell-with-otp":
                return checkCell(cell);
            case "api.service.example/api/v1/verify-otp":
                return verifyOtp(cell, str(req, "otp"));
            case "api.service.example/api/v1/register":
                return register(req, cell);
            case "api.service.example/api/v1/update-profile":
                return updateProfile(req, cell);
            case "api.events.example/events-by-users":
                return eventsByUser(cell);
            case "api.events-backend.example/attain-event":
                return attainEvent(cell, str(req, "eventId"), req.get("willAttend").getAsBoolean());
            case "api.appvendor.example/attain-events-sync":
                return attainEventsSync(cell, req.getAsJsonArray("events"));
            case "api.appvendor.example/articles-list":
                return articles();
            case "api.appvendor.example/quiz-list":
                return QuizApi.quizList(req);
            case "api.appvendor.example/quiz-result":
                return QuizApi.quizResult(req);
            case "api.lodge-service.example/committee-list":
                JsonArray committee = seed.getAsJsonArray("committee").deepCopy();
                return answer(committee.size() > 0, committee.size() > 0 ? "Committee found." : "No committee found.", committee);
            case "api.directory.example/lookup-user-list":
                JsonArray members = directory();
                return answer(members.size() > 0, members.size() > 0 ? "Members found." : "No members found.", members);
            case "api.directory.example/lookup-user/authentication-request":
                return authenticationRequest(cell);
            default:
                return null;
        }
    }

    // ---- users and OTPs

    private static String checkCell(String cell) {
        if (!users.containsKey(cell)) {
            return answer(false, "This mobile number is not registered.", null);
        }
        issueOtp(cell, false);
        return answer(true, "OTP has been sent to your mobile number.", null);
    }

    private static String verifyOtp(String cell, String otp) {
        JsonObject user = users.get(cell);
        if (user == null || otp.isEmpty() || !otp.equals(otps.get(cell))) {
            return answer(false, "Invalid OTP.", null);
        }
        otps.remove(cell);
        if (authOtps.remove(cell)) {
            user.addProperty("is_authenticated", true);
            authRequests.remove(cell);
        }
        return answer(true, "OTP verified.", userOut(user));
    }

    private static String register(JsonObject req, String cell) {
        String name = str(req, "name").trim();
        if (cell.isEmpty() || name.isEmpty()) {
            return answer(false, "Name and mobile number are required.", null);
        }
        if (users.containsKey(cell)) {
            return answer(false, "This mobile number is already registered.", null);
        }
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("cell", cell);
        for (String key : new String[]{"cell2", "email", "education", "country_code", "country_iso_code"}) {
            user.addProperty(key, str(req, key));
        }
        user.addProperty("image", "");
        user.addProperty("is_member", false);
        user.addProperty("is_authenticated", false);
        users.put(cell, user);
        return answer(true, "Registration successful.", userOut(user));
    }

    private static String updateProfile(JsonObject req, String cell) {
        JsonObject user = users.get(cell);
        if (user == null) {
            return answer(false, "This mobile number is not registered.", null);
        }
        if (req.has("name") && str(req, "name").trim().isEmpty()) {
            return answer(false, "Name is required.", null);
        }
        for (String key : new String[]{"name", "email", "education", "cell2"}) {
            if (req.has(key)) {
                user.addProperty(key, str(req, key).trim());
            }
        }
        return answer(true, "Profile updated.", userOut(user));
    }

    private static String authenticationRequest(String cell) {
        JsonObject user = users.get(cell);
        if (user == null) {
            return answer(false, "This mobile number is not registered.", null);
        }
        if (user.get("is_authenticated").getAsBoolean()) {
            return answer(true, "You are already an authenticated member.", null);
        }
        if (user.get("is_member").getAsBoolean()) {
            issueOtp(cell, true);
            return answer(true, "OTP has been sent to your mobile number.", null);
        }
        if (!authRequests.add(cell)) {
            return answer(true, "Your request is in process.", null);
        }
        return answer(true, "Your request has been sent to the association. You will be informed once it is approved.", null);
    }

    private static void issueOtp(String cell, boolean forAuthentication) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(cell, otp);
        lastOtps.put(cell, otp);
        if (forAuthentication) {
            authOtps.add(cell);
        } else {
            authOtps.remove(cell);
        }
        log("OTP for " + cell + ": " + otp);
    }

    private static JsonObject userOut(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"name", "cell", "cell2", "email", "education", "image"}) {
            o.addProperty(key, str(user, key));
        }
        if (str(user, "image").isEmpty()) {
            o.add("image", JsonNull.INSTANCE); // no picture: JSON null, as the app expects
        }
        o.addProperty("is_member", user.get("is_member").getAsBoolean());
        o.addProperty("is_authenticated", user.get("is_authenticated").getAsBoolean());
        return o;
    }

    /** The members among the users, then members built from the seed's name lists up to its size. */
    private static JsonArray directory() {
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            if (u.get("is_member").getAsBoolean()) {
                JsonObject m = userOut(u);
                m.remove("is_member");
                m.remove("is_authenticated");
                list.add(m);
            }
        }
        JsonObject dir = seed.getAsJsonObject("directory");
        JsonArray first = dir.getAsJsonArray("first_names"), last = dir.getAsJsonArray("last_names"), edu = dir.getAsJsonArray("educations");
        for (int i = 0; list.size() < dir.get("size").getAsInt(); i++) {
            String f = first.get(i % first.size()).getAsString(), l = last.get((i / first.size()) % last.size()).getAsString();
            JsonObject m = new JsonObject();
            m.addProperty("name", f + " " + l);
            m.addProperty("cell", String.valueOf(9700000000L + 7919L * i));
            m.addProperty("cell2", i % 4 == 0 ? String.valueOf(9600000000L + 7919L * i) : "");
            m.addProperty("email", f.toLowerCase() + "." + l.toLowerCase() + "@mail.example");
            m.addProperty("education", edu.get(i % edu.size()).getAsString());
            m.addProperty("image", "");
            list.add(m);
        }
        return list;
    }

    // ---- events and attendance

    private static Set<String> attending(String cell) {
        Set<String> set = attendance.get(cell);
        if (set == null) {
            set = new LinkedHashSet<String>();
            attendance.put(cell, set);
        }
        return set;
    }

    private static JsonObject findEvent(String id) {
        for (JsonElement e : seed.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seed event with its dates worked out from today, its status and the cell's attendance. */
    private static JsonObject eventOut(JsonObject e, String cell) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.entrySet()) {
            if (!Arrays.asList("days", "hour", "hours").contains(entry.getKey())) {
                o.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        ZonedDateTime start = LocalDate.now().plusDays(e.get("days").getAsLong()).atTime(e.get("hour").getAsInt(), 0).atZone(ZoneId.systemDefault());
        ZonedDateTime end = start.plusHours(e.get("hours").getAsLong());
        o.addProperty("createdAt", DATE.format(start.minusDays(45)));
        o.addProperty("start_date", DATE.format(start));
        o.addProperty("end_date", DATE.format(end));
        o.addProperty("registration_last_date", DATE.format(start.minusDays(2)));
        o.addProperty("event_status", end.toInstant().isBefore(Instant.now()) ? "completed" : "upcoming");
        o.addProperty("is_attain", attending(cell).contains(o.get("id").getAsString()));
        return o;
    }

    private static String eventsByUser(String cell) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("events")) {
            list.add(eventOut(e.getAsJsonObject(), cell));
        }
        return answer(list.size() > 0, list.size() > 0 ? "Events found." : "No events found.", list);
    }

    private static String attainEvent(String cell, String eventId, boolean willAttend) {
        if (findEvent(eventId) == null) {
            return answer(false, "Event not found.", null);
        }
        setAttending(cell, eventId, willAttend);
        return answer(true, willAttend ? "You are attending this event." : "You are not attending this event.", null);
    }

    private static String attainEventsSync(String cell, JsonArray events) {
        JsonArray synced = new JsonArray();
        for (JsonElement e : events) {
            String id = str(e.getAsJsonObject(), "eventId");
            if (findEvent(id) != null) {
                setAttending(cell, id, e.getAsJsonObject().get("willAttend").getAsBoolean());
                synced.add(id);
            }
        }
        return answer(true, synced.size() + " of " + events.size() + " events synced.", synced);
    }

    private static void setAttending(String cell, String eventId, boolean willAttend) {
        if (willAttend) {
            attending(cell).add(eventId);
        } else {
            attending(cell).remove(eventId);
        }
    }

    // ---- articles

    private static String articles() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long daysAgo = o.remove("days_ago").getAsLong();
            o.addProperty("createdAt", DATE.format(Instant.now().minusSeconds(daysAgo * 86400L)));
            o.addProperty("__v", 0);
            list.add(o);
        }
        return answer(list.size() > 0, list.size() > 0 ? "Announcements found." : "No announcements found.", list);
    }

    // ---- SNS

    /** Answers the SNS Query API form body: CreatePlatformEndpoint, one endpoint per token. */
    private static String sns(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String requestId = UUID.randomUUID().toString();
        String appArn = params.get("PlatformApplicationArn"), token = params.get("Token");
        // Only CreatePlatformEndpoint is answered. Any other action, a missing token, or an
        // application ARN without ':app/' all get the same InvalidParameter error. Any ARN with
        // ':app/' is accepted, even for an application that does not exist, whereas the SNS Query
        // API serves many actions and rejects unknown applications. The request's AWS signature is
        // never read here, unlike SNS, which checks it on every call.
        if (!"CreatePlatformEndpoint".equals(params.get("Action")) || appArn == null || token == null || !appArn.contains(":app/")) {
            return "<ErrorResponse xmlns=\"" + SNS_NS + "\"><Error><Type>Sender</Type><Code>InvalidParameter</Code>"
                    + "<Message>Unsupported action or missing parameter</Message></Error><RequestId>" + requestId + "</RequestId></ErrorResponse>";
        }
        // The endpoint ARN is the application ARN with ':app/' turned into ':endpoint/', followed
        // by a name-based UUID of the token, so the same token always gets the same ARN. Other
        // form fields, such as CustomUserData or Attributes, are ignored here, while SNS stores
        // them on the endpoint it creates.
        String arn = appArn.replace(":app/", ":endpoint/") + "/" + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8));
        endpoints.put(arn, token);
        return "<CreatePlatformEndpointResponse xmlns=\"" + SNS_NS + "\"><CreatePlatformEndpointResult><EndpointArn>" + arn
                + "</EndpointArn></CreatePlatformEndpointResult><ResponseMetadata><RequestId>" + requestId
                + "</RequestId></ResponseMetadata></CreatePlatformEndpointResponse>";
    }

    // ---- pictures and videos

    /** A 64x64 PNG coloured from the path (a disc on a square), or a few MP4/3GP bytes for a video path. */
    private static void media(HttpExchange ex, String path) throws IOException {
        String lower = path.toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp")) {
            boolean mp4 = lower.endsWith(".mp4");
            byte[] name = path.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A video answer holds only an ftyp box and a free box carrying the path, with no
            // movie data. It has the file type a player checks first but nothing a player can
            // decode.
            box(out, "ftyp", ((mp4 ? "isom" : "3gp4") + "\0\0\2\0" + (mp4 ? "isommp41" : "3gp4isom")).getBytes(StandardCharsets.ISO_8859_1));
            box(out, "free", name);
            send(ex, 200, mp4 ? "video/mp4" : "video/3gpp", out.toByteArray());
            return;
        }
        // Every path on a picture host gets a picture, coloured from the path's hash. A request
        // for a file that was never stored therefore still succeeds here, instead of failing as it
        // would on a host that serves stored files.
        int hash = path.hashCode();
        int back = 0xFF000000 | (hash & 0xFFFFFF), disc = 0xFF000000 | ((hash >>> 8) ^ 0xFFFFFF) & 0xFFFFFF;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 20 * 20 ? disc : back);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) throws IOException {
        int size = 8 + payload.length;
        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
        out.write(type.getBytes(StandardCharsets.ISO_8859_1));
        out.write(payload);
    }

    // ---- plumbing

    static String answer(boolean flag, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Writes a line of the server's log: what a real backend would have sent out (the SMS). */
    static void log(String line) {
        System.out.println("[stub-backend] " + line);
        try {
            File file = new File(System.getProperty("user.dir"), "target/stub-server.log");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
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

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image/") || type.startsWith("video/") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
