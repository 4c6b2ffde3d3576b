/*
 * Stands in for the app's server (www.app-server.example and its regions, the base url that
 * network/ServiceFactory builds every service on). A small HTTP server on 127.0.0.1 that serves
 * the endpoints the app's code names under one base url and answers in the envelope
 * server/ApiResultDeserializer reads: {"result":"success"|"fail", "message":..., "data":...,
 * "errorCode":n}. It keeps accounts, sessions, backups and plans in the folder it is given
 * (ServerState) and answers products and package icons from its own data files (data/ beside this
 * file). Points exchanges are orders paid with the account's points, which start at none; only
 * test code gives points (givePoints). Started by a test, the start command or by hand (main); never by the app's own code.
 * The news feeds and the outside weather service are answered too (NewsAndWeather).
 * Point the app at it with -Dvalvovex.server=<the base url start() returns>.
 */
package com.valvovex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One server runs at a time, held in the static field current. Each request goes through handle:
 * read parses it outside any lock, then route runs while holding the lock on the shared
 * ServerState. So every endpoint reads and changes accounts, sessions, backups, plans and orders
 * one request at a time.
 */
public class AppServer {

    /** The stand-in's data files (products, package icons), relative to the project folder. */
    static final String DATA_DIR = "stubs/com/valvovex/stubs/server/data";

    /**
     * The name of the cookie that carries the session token. read picks it out of the Cookie
     * header, and startSession sets it after a login or a registration.
     */
    private static final String SESSION_COOKIE = "sid";
    /**
     * The whole parameter must match: 3 to 30 letters, digits or underscores. "bob_1" passes; "ab"
     * and "a-b" fail.
     */
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{3,30}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * These are tried only after none of the fixed names in route matched. The groups give the
     * account name for an edit and the backup version for a download.
     */
    private static final Pattern EDIT_PATH = Pattern.compile("user-edit-(.+)\\.json");
    private static final Pattern DOWNLOAD_PATH = Pattern.compile("chameleon-download-(\\d+)\\.zip");
    /**
     * These two file-name classes leave out slashes, so the captured name stays a single file in
     * its folder.
     */
    private static final Pattern ICON_PATH = Pattern.compile("files/icons/([A-Za-z0-9._-]+\\.png)");
    private static final Pattern NEWS_IMAGE_PATH = Pattern.compile("files/news/([A-Za-z0-9._-]+\\.png)");
    private static final Pattern ARTICLE_PATH = Pattern.compile("article/([A-Za-z0-9_-]+)");
    /**
     * The feature keys a plan may list; createPlan refuses any other key.
     */
    private static final List<String> FEATURES = Arrays.asList("ad_free", "launcher_lock", "enable_tts", "redesigned_icons");

    private static final Gson GSON = new Gson();
    /**
     * A cryptographic random source, shared by session tokens and promotion codes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The running server, or null; only the synchronized static methods touch it.
     */
    private static AppServer current;

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final File dataDir;
    private final NewsAndWeather news;

    /**
     * The state is loaded before http.start, so the first request already sees accounts and
     * sessions saved by an earlier run.
     */
    private AppServer(int port, File stateDir) throws IOException {
        stateDir.mkdirs();
        state = ServerState.load(stateDir);
        // Resolved against the working directory, so products, icons and news are found only when
        // the server is started from the project folder.
        dataDir = new File(DATA_DIR).getAbsoluteFile();
        news = new NewsAndWeather(dataDir);
        // The server binds the loopback address only. Port 0 lets the system pick a free port, and
        // a backlog of 0 asks for the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Worker threads are created as needed and marked daemon, so they do not on their own keep
        // the JVM running.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // The single context "/" receives every path; route then tells the endpoints apart by the
        // path string.
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0: a free one), keeping its state in stateDir (what is
     * already there is loaded), and returns its base url, e.g. http://127.0.0.1:41234/. A server
     * started before is stopped first.
     */
    public static synchronized String start(int port, File stateDir) throws IOException {
        // Stopping first frees the old port and drops the old instance, so baseUrl always
        // describes the server just started.
        stop();
        current = new AppServer(port, stateDir);
        return baseUrl();
    }

    public static synchronized String baseUrl() {
        // The port is read back from the bound socket, so a start on port 0 reports the port
        // actually chosen, e.g. 41234. The answer is null when no server is running.
        return current == null ? null : "http://127.0.0.1:" + current.http.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (current != null) {
            // stop(0) closes at once without waiting for exchanges in progress, and shutdownNow
            // interrupts the worker threads.
            current.http.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /**
     * For tests only: adds points to an account of the running server, as a reward the real
     * server would give.
     */
    public static synchronized void givePoints(String account, int points) throws IOException {
        // This locks the same object that handle locks, so points are never added in the middle of
        // a request, and it saves them at once so a restart keeps them.
        synchronized (current.state) {
            current.state.findAccount(account).score += points;
            current.state.save();
        }
    }

    /** By hand, from the project folder: AppServer [port, default 8080] [state folder, default target/app-server]. */
    public static void main(String[] args) throws IOException {
        // With no arguments this gives port 8080 and the folder target/app-server under the
        // working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/app-server");
        String url = start(port, dir);
        System.out.println("App server stand-in at " + url + " (state in " + dir.getAbsolutePath() + ")");
        System.out.println("Point the app at it with -Dvalvovex.server=" + url);
    }

    // ----------------------------------------------------------------------------------- requests

    private static class Request {
        /**
         * path has no leading slash, e.g. "user-login.json". baseUrl is rebuilt from the Host
         * header, so urls in replies use the host and port the client called.
         */
        String method;
        String path;
        String baseUrl;
        String session;
        /**
         * params gathers the query string, a urlencoded body and multipart text parts, and one
         * name may hold several values. files holds multipart parts that carry a filename, keyed
         * by part name.
         */
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String param(String name) {
            List<String> values = params.get(name);
            // Only the first value counts, with surrounding spaces trimmed: " bob " gives "bob". A
            // missing name gives null.
            return values == null || values.isEmpty() ? null : values.get(0).trim();
        }
    }

    private static class Reply {
        /**
         * The defaults are HTTP 200 and JSON. Every route must set body, because handle sends its
         * length; setCookie, when set, becomes a Set-Cookie header.
         */
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        String setCookie;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // The body is read before the lock is taken, and only routing holds it, so a slow
            // upload does not hold up other requests.
            Request request = read(exchange);
            synchronized (state) {
                reply = route(request);
            }
        } catch (Exception e) {
            reply = fail(500, "server error: " + e);
            reply.status = 500;
        }
        if (reply.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.setCookie);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // The length is the byte count of the body, so the response goes out with a fixed length
        // rather than chunked.
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // Dropping the leading slash turns "/" into an empty path, which matches no route and so
        // gets a 404.
        request.path = exchange.getRequestURI().getPath().substring(1);
        request.baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            // Each name=value pair is checked. If several sid cookies are sent, the last one wins.
            for (String pair : cookies.split(";")) {
                String[] nv = pair.trim().split("=", 2);
                if (nv.length == 2 && nv[0].equals(SESSION_COOKIE)) {
                    request.session = nv[1];
                }
            }
        }
        // Query parameters are added before body parameters, so param returns the query value when
        // a name appears in both.
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            // Quotes around the boundary are optional: both boundary="xyz" and boundary=xyz give
            // xyz.
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), request);
            }
        }
        return request;
    }

    /**
     * URLDecoder turns "+" into a space and decodes %XX as UTF-8. A pair without "=" gets an empty
     * value, and "a=1&a=2" gives a the list [1, 2].
     */
    private static void parseForm(String form, Map<String, List<String>> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] nv = pair.split("=", 2);
            String name = URLDecoder.decode(nv[0], "UTF-8");
            String value = nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "";
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /** Text parts become params, parts with a filename become files (by part name). */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        // ISO-8859-1 maps each char to one byte, so the search works on raw bytes and binary
        // content is never altered. Each part runs from the delimiter line, through headers ending
        // at a blank line, to the content that stops at the CRLF before the next delimiter.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter marks the closing delimiter, which ends the parse.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // Skips the CRLF that ends the delimiter line.
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            // With no later delimiter, or no blank line before it, parsing stops quietly and keeps
            // the parts read so far.
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            // The content ends two bytes before the next delimiter, which leaves out the CRLF that
            // belongs to the delimiter line.
            byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
            // Anchoring at the line start or after a semicolon keeps the pattern from matching
            // inside filename="...", so the group is always the part name.
            Matcher name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.MULTILINE).matcher(headers);
            if (name.find()) {
                // Any part whose headers mention filename= goes into files, even an empty one.
                // Other parts are added to params as UTF-8 text, just like form fields.
                if (headers.contains("filename=")) {
                    request.files.put(name.group(1), content);
                } else {
                    request.params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                            .add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /**
     * A plain byte-by-byte search for the first index at or after from. It gives -1 when the
     * pattern does not occur or is longer than what remains.
     */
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

    /**
     * Copies the stream to its end in 8 KB chunks. The whole body is held in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------ routing

    private Reply route(Request r) throws IOException {
        // Fixed names are checked first and must match the path exactly; the patterns below are
        // tried only when none of them matches.
        switch (r.path) {
            case "product-getinappproducts.json":
                return products();
            case "apk-geticons.json":
                return icons(r);
            case "user-login.json":
                return login(r);
            case "user-register.json":
                // Auto-registration passes its one password twice, so the "passwords differ" check
                // can never fail for it.
                return register(r, r.param("password1"), r.param("password2"));
            case "user-autoreg.json":
                return register(r, r.param("password"), r.param("password"));
            case "user-profile.json":
                return profile(r);
            case "chameleon-backup.json":
                // The three backup endpoints differ only in the kind stored with the backup.
                return backup(r, "individual");
            case "chameleon-distributorbackup.json":
                return backup(r, "distributor");
            case "chameleon-carrierbackup.json":
                return backup(r, "carrier");
            case "chameleon-restore.json":
                return restore(r);
            case "chameleon-promotionplan.json":
                return createPlan(r, false);
            case "chameleon-deviceplan.json":
                return createPlan(r, true);
            case "chameleon-plans.json":
                return listPlans(r);
            case "order-exchange.json":
                return exchange(r);
            case "news-hubii.json":
                return raw(news.hubiiNews(r.baseUrl, r.param("category"), r.param("offset"), r.param("limit")), "application/json; charset=utf-8");
            case "news-kaijia.json":
                return raw(news.kaiJiaNews(r.baseUrl, r.param("type"), r.param("offset"), r.param("limit")), "application/json; charset=utf-8");
            // A weather answer that comes back null becomes HTTP 400 with its own error object
            // instead of the usual envelope.
            case "v1/public/yql": {
                Reply reply = raw(news.weather(r.param("q")), "application/json; charset=utf-8");
                if (reply == null) {
                    reply = raw("{\"error\":{\"description\":\"the query names no place or no unit\"}}"
                            .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                    reply.status = 400;
                }
                return reply;
            }
        }
        // "user-edit-bob.json" gives "bob"; edit then checks this name against the signed-in
        // account.
        Matcher m = EDIT_PATH.matcher(r.path);
        if (m.matches()) {
            return edit(r, m.group(1));
        }
        // "chameleon-download-7.zip" gives "7", the same version string restore puts into its url.
        m = DOWNLOAD_PATH.matcher(r.path);
        if (m.matches()) {
            return download(r, m.group(1));
        }
        m = ICON_PATH.matcher(r.path);
        if (m.matches()) {
            // The icon must exist as a regular file. If it does not, the path falls through to the
            // later patterns and ends in the 404 below.
            File icon = new File(new File(dataDir, "icons"), m.group(1));
            if (icon.isFile()) {
                Reply reply = new Reply();
                reply.contentType = "image/png";
                reply.body = Files.readAllBytes(icon.toPath());
                return reply;
            }
        }
        m = NEWS_IMAGE_PATH.matcher(r.path);
        // picture is called once to test for the image and again to serve it.
        if (m.matches() && news.picture(m.group(1)) != null) {
            return raw(news.picture(m.group(1)), "image/png");
        }
        m = ARTICLE_PATH.matcher(r.path);
        if (m.matches() && news.article(m.group(1)) != null) {
            return raw(news.article(m.group(1)), "text/html; charset=utf-8");
        }
        // An unknown path gets 404 both as the HTTP status and as the envelope's errorCode.
        Reply reply = fail(404, "no such endpoint: " + r.path);
        reply.status = 404;
        return reply;
    }

    // ---------------------------------------------------------------------------------- envelope

    private static Reply json(JsonObject envelope) {
        // The status stays 200 unless a caller changes it, so most failures travel as HTTP 200
        // with the error in errorCode.
        Reply reply = new Reply();
        reply.body = envelope.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    /** A body as it is (no envelope): the news feeds, pictures, pages, weather. Null stays null. */
    private static Reply raw(byte[] body, String contentType) {
        if (body == null) {
            return null;
        }
        Reply reply = new Reply();
        reply.contentType = contentType;
        reply.body = body;
        return reply;
    }

    /**
     * errorCode is 0 on success. data is left out when null, as for register, edit and exchange.
     * Objects that are not already JSON, such as plans, are turned into JSON by Gson from their
     * fields.
     */
    private static Reply success(Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", "success");
        envelope.addProperty("errorCode", 0);
        if (data != null) {
            envelope.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return json(envelope);
    }

    private static Reply fail(int errorCode, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", "fail");
        envelope.addProperty("message", message);
        envelope.addProperty("errorCode", errorCode);
        return json(envelope);
    }

    /** A failure whose message names the fields at fault: {"field": ["why", ...]}. */
    private static Reply fail(int errorCode, Map<String, List<String>> errors) {
        // Callers pass a LinkedHashMap, so the fields come out in the order they were checked.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", "fail");
        envelope.add("message", GSON.toJsonTree(errors));
        envelope.addProperty("errorCode", errorCode);
        return json(envelope);
    }

    /** HTTP 401: the call needs a session (the app then logs in again and repeats it). */
    private static Reply loginRequired() {
        // The envelope and the HTTP status both say 401.
        Reply reply = fail(401, "login required");
        reply.status = 401;
        return reply;
    }

    private ServerState.Account sessionAccount(Request r) {
        // The session token maps to an account id, and the id to an account. A missing or unknown
        // token, or an id with no account, gives null, which callers treat as not signed in.
        Integer id = r.session == null ? null : state.sessions.get(r.session);
        return id == null ? null : state.findById(id);
    }

    private static String now() {
        // Uses the JVM's default time zone, with seconds precision, as year-month-day
        // hour:minute:second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Messages add up per field, so one field can carry several reasons in a single reply.
     */
    private static void error(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    // ------------------------------------------------------------------------- products and icons

    private Reply products() throws IOException {
        // The data file is passed through unchanged, under data.inAppProducts.
        JsonElement products = readData("products.json");
        JsonObject data = new JsonObject();
        data.add("inAppProducts", products);
        return success(data);
    }

    /**
     * The icons the data file lists for each asked package (a package it does not know comes back
     * with no icons); paths are urls on this server, sizes and dimensions read from the files.
     */
    private Reply icons(Request r) throws IOException {
        // packages is JSON text such as ["a.b","c.d"]. The ids are counted from 1 in the order
        // asked and are not kept anywhere.
        String asked = r.param("packages");
        if (asked == null) {
            return fail(400, "packages missing");
        }
        JsonObject known = readData("icons.json").getAsJsonObject();
        JsonArray packages = new JsonArray();
        int id = 0;
        for (JsonElement name : JsonParser.parseString(asked).getAsJsonArray()) {
            JsonObject pkg = new JsonObject();
            pkg.addProperty("package", name.getAsString());
            pkg.addProperty("id", ++id);
            JsonArray icons = new JsonArray();
            if (known.has(name.getAsString())) {
                for (JsonElement fileName : known.getAsJsonArray(name.getAsString())) {
                    File file = new File(new File(dataDir, "icons"), fileName.getAsString());
                    // Each listed icon file is read whole, to get its length and its PNG header. A
                    // listed file that is missing throws, which handle turns into a 500.
                    byte[] png = Files.readAllBytes(file.toPath());
                    JsonObject icon = new JsonObject();
                    icon.addProperty("path", r.baseUrl + "files/icons/" + file.getName());
                    icon.addProperty("extension", "png");
                    icon.addProperty("size", String.valueOf(png.length));
                    // PNG: width and height are the big-endian ints at bytes 16 and 20 (IHDR)
                    icon.addProperty("width", String.valueOf(readInt(png, 16)));
                    icon.addProperty("height", String.valueOf(readInt(png, 20)));
                    icons.add(icon);
                }
            }
            pkg.add("icons", icons);
            packages.add(pkg);
        }
        JsonObject data = new JsonObject();
        data.add("packages", packages);
        return success(data);
    }

    /**
     * Reads four bytes big-endian: the bytes 00 00 01 00 give 256. The & 0xff stops Java's signed
     * bytes from spreading ones into the high bits.
     */
    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /**
     * The file is read again on every call, so edits to the data files show up without a restart.
     */
    private JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------ account

    /** A wrong account or password answers 200 with a failure, never 401. */
    private Reply login(Request r) throws IOException {
        // A missing account parameter skips the lookup. The password is compared exactly as sent,
        // and either failure gives the same 403 message.
        ServerState.Account account = r.param("account") == null ? null : state.findAccount(r.param("account"));
        if (account == null || !account.password.equals(r.param("password"))) {
            return fail(403, "wrong account or password");
        }
        JsonObject data = new JsonObject();
        // The title is the real name when it is set and not empty; otherwise it is the account
        // name.
        data.addProperty("title", account.realname == null || account.realname.isEmpty() ? account.account : account.realname);
        // Both urls point back at this server, at the address the client used.
        data.addProperty("mobileURL", r.baseUrl);
        data.addProperty("desktopURL", r.baseUrl);
        Reply reply = success(data);
        reply.setCookie = startSession(account);
        return reply;
    }

    private String startSession(ServerState.Account account) throws IOException {
        // 16 random bytes become 32 lowercase hex characters. Each login makes a new token;
        // nothing here removes older tokens, so they stay valid.
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        StringBuilder sid = new StringBuilder();
        for (byte b : token) {
            sid.append(String.format("%02x", b));
        }
        state.sessions.put(sid.toString(), account.id);
        // The new session is saved at once, so a restart with the same folder keeps the login.
        state.save();
        return SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly";
    }

    /**
     * Register (password1, password2) and auto-register (one password): field errors come back as
     * {"field": [...]}, "account" or "email" when taken. A new account has no points and is signed
     * in at once.
     */
    private Reply register(Request r, String password1, String password2) throws IOException {
        // Every field is checked before answering, so one reply lists all the faults, in the order
        // account, email, password.
        Map<String, List<String>> errors = new LinkedHashMap<>();
        String name = r.param("account");
        String email = r.param("email");
        if (name == null || !ACCOUNT.matcher(name).matches()) {
            error(errors, "account", "3 to 30 letters, digits or _");
        } else if (state.findAccount(name) != null) {
            error(errors, "account", "already exists");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            error(errors, "email", "not an email address");
        } else if (state.findByEmail(email) != null) {
            error(errors, "email", "already registered");
        }
        // password2 is checked only when password1 is long enough, so a short password reports
        // only password1.
        if (password1 == null || password1.length() < 6) {
            error(errors, "password1", "at least 6 characters");
        } else if (!password1.equals(password2)) {
            error(errors, "password2", "the passwords differ");
        }
        if (!errors.isEmpty()) {
            return fail(400, errors);
        }
        ServerState.Account account = new ServerState.Account();
        // Ids come from a counter that only grows, so no id is given out twice.
        account.id = ++state.lastAccountId;
        account.account = name;
        account.email = email;
        account.password = password1;
        account.phone = r.param("phone");
        account.realname = r.param("realname");
        account.joined = now();
        // Nothing saves here. The account reaches disk through the save in startSession just
        // below, so these two steps must stay together.
        state.accounts.add(account);
        Reply reply = success(null);
        reply.setCookie = startSession(account);
        return reply;
    }

    private Reply profile(Request r) {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        JsonObject user = new JsonObject();
        // id is sent as a string and score as a number; the phone appears under both phone and
        // mobile.
        user.addProperty("id", String.valueOf(account.id));
        user.addProperty("account", account.account);
        user.addProperty("email", account.email);
        user.addProperty("phone", account.phone);
        user.addProperty("mobile", account.phone);
        user.addProperty("realname", account.realname);
        user.addProperty("join", account.joined);
        user.addProperty("score", account.score);
        JsonObject data = new JsonObject();
        data.add("user", user);
        return success(data);
    }

    /**
     * Edits the signed-in account (the path names it) after checking oldPwd; a new name or email
     * must be free, an empty password1 keeps the password.
     */
    private Reply edit(Request r, String pathAccount) throws IOException {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        // The account named in the path must be the signed-in one, ignoring case. Otherwise the
        // 403 comes back in an envelope with HTTP 200.
        if (!account.account.equalsIgnoreCase(pathAccount)) {
            return fail(403, "not the signed-in account");
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        // A wrong oldPwd is collected with the other errors instead of returning early, so one
        // reply shows every fault.
        if (!account.password.equals(r.param("oldPwd"))) {
            error(errors, "oldPwd", "wrong password");
        }
        String name = r.param("account");
        // A name equal to the current one, ignoring case, skips the checks. So a change of case
        // only, such as bob to Bob, is accepted and stored below.
        if (name != null && !name.isEmpty() && !name.equalsIgnoreCase(account.account)) {
            if (!ACCOUNT.matcher(name).matches()) {
                error(errors, "account", "3 to 30 letters, digits or _");
            } else if (state.findAccount(name) != null) {
                error(errors, "account", "already exists");
            }
        }
        String email = r.param("email");
        if (email != null && !email.isEmpty()) {
            ServerState.Account other = state.findByEmail(email);
            if (!EMAIL.matcher(email).matches()) {
                error(errors, "email", "not an email address");
            } else if (other != null && other != account) {
                error(errors, "email", "already registered");
            }
        }
        String password1 = r.param("password1");
        if (password1 != null && !password1.isEmpty()) {
            if (password1.length() < 6) {
                error(errors, "password1", "at least 6 characters");
            } else if (!password1.equals(r.param("password2"))) {
                error(errors, "password2", "the passwords differ");
            }
        }
        // Nothing changes unless every check passed, so a failed edit leaves the account exactly
        // as it was.
        if (!errors.isEmpty()) {
            return fail(400, errors);
        }
        if (name != null && !name.isEmpty()) {
            account.account = name;
        }
        if (email != null && !email.isEmpty()) {
            account.email = email;
        }
        if (password1 != null && !password1.isEmpty()) {
            account.password = password1;
        }
        // Unlike name, email and password, where an empty value keeps the old one, phone and
        // realname are replaced whenever sent, even with an empty string.
        if (r.param("phone") != null) {
            account.phone = r.param("phone");
        }
        if (r.param("realname") != null) {
            account.realname = r.param("realname");
        }
        state.save();
        return success(null);
    }

    // ----------------------------------------------------------------------------------- backups

    /**
     * Stores the uploaded zip (part "backup") as a new backup version of the signed-in account, with
     * the upload's other fields; answers {"dataVersion"}.
     */
    private Reply backup(Request r, String kind) throws IOException {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        byte[] zip = r.files.get("backup");
        // The part must be named backup, be at least 4 bytes long and start with the zip signature
        // "PK".
        if (zip == null || zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
            return fail(400, "the backup part is not a zip archive");
        }
        ServerState.Backup backup = new ServerState.Backup();
        // Versions come from one counter shared by all accounts and are stored as strings: "1",
        // "2" and so on.
        backup.version = String.valueOf(++state.lastVersion);
        backup.owner = account.id;
        backup.kind = kind;
        backup.addedDate = now();
        backup.fields = new LinkedHashMap<>();
        // Every parameter is kept with its first value, untrimmed, including multipart text parts.
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            backup.fields.put(e.getKey(), e.getValue().get(0));
        }
        // The zip is written before the record is added, so if the write fails no record points at
        // a missing file.
        Files.write(state.backupFile(backup.version).toPath(), zip);
        state.backups.add(backup);
        state.save();
        JsonObject data = new JsonObject();
        data.addProperty("dataVersion", backup.version);
        return success(data);
    }

    /**
     * The signed-in account's backup of the asked dataVersion (none asked: the latest) with the
     * url to download it; errorCode 443 when localDataVersion is already that version, 404 when
     * there is no such backup.
     */
    private Reply restore(Request r) {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        String asked = r.param("dataVersion");
        ServerState.Backup found = null;
        // The loop keeps the last match in list order. backup appends records with rising
        // versions, so among those the last one is the newest.
        for (ServerState.Backup b : state.backups) {
            if (b.owner == account.id && (asked == null || asked.isEmpty() || asked.equals(b.version))) {
                found = b;
            }
        }
        if (found == null) {
            return fail(404, "no backup");
        }
        // A missing localDataVersion never equals a version, so it always gets the url.
        if (found.version.equals(r.param("localDataVersion"))) {
            return fail(443, "this version is already on the device");
        }
        JsonObject data = new JsonObject();
        data.addProperty("dataVersion", found.version);
        // The url is built on the host the client called and is served by download.
        data.addProperty("url", r.baseUrl + "chameleon-download-" + found.version + ".zip");
        return success(data);
    }

    private Reply download(Request r, String version) throws IOException {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        // Another account's version is answered the same as one that does not exist: 404 in both
        // status and errorCode.
        for (ServerState.Backup b : state.backups) {
            if (b.version.equals(version) && b.owner == account.id) {
                Reply reply = new Reply();
                reply.contentType = "application/zip";
                reply.body = Files.readAllBytes(state.backupFile(version).toPath());
                return reply;
            }
        }
        Reply reply = fail(404, "no backup " + version);
        reply.status = 404;
        return reply;
    }

    // ------------------------------------------------------------------------------------- plans

    /**
     * Creates a promotion-code plan (total codes) or a device plan (mcc, mnc and a MEID range) for
     * the signed-in account, unpaid; answers the plan.
     */
    private Reply createPlan(Request r, boolean device) throws IOException {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        // A missing account parameter becomes the text "null" through String.valueOf before the
        // comparison.
        if (!account.account.equalsIgnoreCase(String.valueOf(r.param("account")))) {
            return fail(403, "not the signed-in account");
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String field : new String[]{"name", "title", "country"}) {
            if (r.param(field) == null || r.param(field).isEmpty()) {
                error(errors, field, "required");
            }
        }
        if (r.param("email") == null || !EMAIL.matcher(r.param("email")).matches()) {
            error(errors, "email", "not an email address");
        }
        String validDate = r.param("validDate");
        try {
            // Strict parsing rejects days that do not exist, such as 30 February. Today's date is
            // formatted and parsed again to get midnight, so today itself is accepted.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setLenient(false);
            if (validDate == null || day.parse(validDate).getTime() < day.parse(day.format(new Date())).getTime()) {
                error(errors, "validDate", "today or later, as yyyy-MM-dd");
            }
        } catch (ParseException e) {
            error(errors, "validDate", "today or later, as yyyy-MM-dd");
        }
        List<String> features = new ArrayList<>();
        try {
            // A missing parameter becomes "null", which parses to JSON null; getAsJsonArray then
            // throws and the error below is recorded. A good value looks like
            // ["ad_free","enable_tts"].
            for (JsonElement feature : JsonParser.parseString(String.valueOf(r.param("features"))).getAsJsonArray()) {
                features.add(feature.getAsString());
            }
        } catch (RuntimeException e) {
            error(errors, "features", "a JSON array of feature keys");
        }
        // Each unknown key adds its own message under features.
        for (String feature : features) {
            if (!FEATURES.contains(feature)) {
                error(errors, "features", "unknown feature " + feature);
            }
        }
        int total = 0;
        if (device) {
            if (r.param("mcc") == null || !r.param("mcc").matches("\\d{3}")) {
                error(errors, "mcc", "3 digits");
            }
            if (r.param("mnc") == null || !r.param("mnc").matches("\\d{2,3}")) {
                error(errors, "mnc", "2 or 3 digits");
            }
            String start = r.param("meidStart");
            String end = r.param("meidEnd");
            // MEIDs are 14 or 15 hex digits, and the end must have the same length. Both are
            // compared as hex numbers; 15 digits are 60 bits, which fits in a long. Start
            // A0000000000001 with end A0000000000000 is refused.
            if (start == null || !start.matches("[0-9A-Fa-f]{14,15}")) {
                error(errors, "meidStart", "14 or 15 hex digits");
            } else if (end == null || end.length() != start.length() || !end.matches("[0-9A-Fa-f]+")) {
                error(errors, "meidEnd", "as long as meidStart, hex digits");
            } else if (Long.parseLong(end, 16) < Long.parseLong(start, 16)) {
                error(errors, "meidEnd", "not before meidStart");
            }
        } else {
            try {
                // A missing or non-numeric total becomes 0 and is then reported as an error.
                total = Integer.parseInt(String.valueOf(r.param("total")));
            } catch (NumberFormatException e) {
                total = 0;
            }
            if (total <= 0) {
                error(errors, "total", "a number above 0");
            }
        }
        if (!errors.isEmpty()) {
            return fail(400, errors);
        }
        // One counter serves both kinds of plan, so their ids never clash. The config id repeats
        // the plan id, under each class's own field name.
        int id = ++state.lastPlanId;
        Object plan;
        if (device) {
            ServerState.DevicePlan p = new ServerState.DevicePlan();
            p.id = id;
            p.configid = id;
            p.name = r.param("name");
            p.title = r.param("title");
            p.country = r.param("country");
            p.email = r.param("email");
            p.mcc = r.param("mcc");
            p.mnc = r.param("mnc");
            // MEIDs are stored in upper case, whatever case was sent.
            p.meidStart = r.param("meidStart").toUpperCase(Locale.US);
            p.meidEnd = r.param("meidEnd").toUpperCase(Locale.US);
            p.validDate = validDate;
            p.addedDate = now();
            p.payStatus = "unpaid";
            p.features = features;
            p.owner = account.id;
            state.devicePlans.add(p);
            plan = p;
        } else {
            ServerState.PromotionPlan p = new ServerState.PromotionPlan();
            p.id = id;
            p.configId = id;
            p.name = r.param("name");
            p.title = r.param("title");
            p.country = r.param("country");
            p.email = r.param("email");
            p.code = promotionCode();
            p.totalNum = total;
            // A new plan has all its codes still unused: validNum starts equal to totalNum.
            p.validNum = total;
            p.validDate = validDate;
            p.addedDate = now();
            p.payStatus = "unpaid";
            p.features = features;
            p.owner = account.id;
            state.promotionPlans.add(p);
            plan = p;
        }
        state.save();
        return success(plan);
    }

    private static String promotionCode() {
        // 32 symbols that leave out I, O, 0 and 1. Eight picks give 32^8, about 1.1 trillion,
        // possible codes.
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            code.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** The signed-in account's plans: {"promotionPlans": [...], "devicePlans": [...]}. */
    private Reply listPlans(Request r) {
        // Only the signed-in account's plans are listed. Both lists are always present, as [] when
        // empty.
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        List<ServerState.PromotionPlan> promotions = new ArrayList<>();
        for (ServerState.PromotionPlan p : state.promotionPlans) {
            if (p.owner == account.id) {
                promotions.add(p);
            }
        }
        List<ServerState.DevicePlan> devices = new ArrayList<>();
        for (ServerState.DevicePlan p : state.devicePlans) {
            if (p.owner == account.id) {
                devices.add(p);
            }
        }
        JsonObject data = new JsonObject();
        data.add("promotionPlans", GSON.toJsonTree(promotions));
        data.add("devicePlans", GSON.toJsonTree(devices));
        return success(data);
    }

    // ------------------------------------------------------------------------------------ orders

    /**
     * Buys productId with the signed-in account's points: the product's own points price (the
     * score sent is kept with the order as the price the app showed) is taken from the account,
     * or refused when the account has too few.
     */
    private Reply exchange(Request r) throws IOException {
        ServerState.Account account = sessionAccount(r);
        if (account == null) {
            return loginRequired();
        }
        JsonObject product = null;
        // Each product id is compared as text with the trimmed productId, so 5 matches "5" but not
        // "05". If ids repeat, the last one wins.
        for (JsonElement p : readData("products.json").getAsJsonArray()) {
            if (String.valueOf(p.getAsJsonObject().get("id").getAsInt()).equals(r.param("productId"))) {
                product = p.getAsJsonObject();
            }
        }
        if (product == null) {
            return fail(404, "no such product");
        }
        // The price comes from the data file's score; the client's score is stored only as
        // scoreShown. With 120 points, a 50-point product leaves 70, and a 200-point product gets
        // 402 "You have 120 points; this needs 200."
        int price = product.get("score").getAsInt();
        if (account.score < price) {
            return fail(402, "You have " + account.score + " points; this needs " + price + ".");
        }
        // Points are taken before the order is recorded, and one save keeps both. The order is
        // marked paid at once.
        account.score -= price;
        ServerState.Order order = new ServerState.Order();
        order.id = ++state.lastOrderId;
        order.owner = account.id;
        order.productId = product.get("id").getAsInt();
        order.gSKU = product.get("gSKU").getAsString();
        order.score = price;
        order.scoreShown = r.param("score");
        order.remark = r.param("remark");
        order.addedDate = now();
        order.payStatus = "paid";
        state.orders.add(order);
        state.save();
        return success(null);
    }
}
