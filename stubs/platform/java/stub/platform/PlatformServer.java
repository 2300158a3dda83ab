/*
 * STAND-IN, not the product: a small local replacement for the video-surveillance platform that
 * the app talks to (the real one is a server that commands cameras and other machines and cannot
 * be had here). Plain JDK HttpServer on 127.0.0.1; every answer is computed from the request and
 * the data file platform-data.json beside this folder. Each module adds the calls its jobs make.
 * Start: see the README ("platform stand-in").
 */
package stub.platform;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

    /** One request as the routes see it. */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public JsonObject body = new JsonObject();
        /** the whole JSON body, also when it is not an object */
        public JsonElement json;
        /** user id of the token in the "Token" header; null when absent or not issued here */
        public String user;
        /** the "Token" header as sent */
        public String token;
    }

    /** A route answers with the "data" of a success, or throws Failure. */
    public interface Route {
        Object handle(Call call) throws Failure;
    }

    /** A platform error: its code and message go back in the body. */
    public static class Failure extends Exception {
        final String code;
        final Object data;

        public Failure(String code, String msg) {
            this(code, msg, null);
        }

        public Failure(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public static final String DATA_FILE = "stubs/platform/platform-data.json";

    private static final Gson GSON = new Gson();

    public final JsonObject data;

    /** CTGT issued at login -> user id */
    public final Map<String, String> ctgts = new ConcurrentHashMap<>();

    /** client token -> user id */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public final LoginCalls login;

    public final MessageCalls messages;

    /** operation logs received */
    public final List<JsonObject> logs = new ArrayList<>();

    private final Map<String, Route> routes = new HashMap<>();

    private final Map<String, Boolean> open = new HashMap<>();

    private HttpServer server;

    public PlatformServer(JsonObject data) {
        this.data = data;
        route("POST", "/api/common/v1/logs", true, call -> {
            synchronized (logs) {
                logs.add(call.body);
            }
            return null;
        });
        route("POST", "/api/cas/v1/clientToken", true, call -> {
            String ctgt = str(call.body, "CTGT");
            String user = ctgt == null ? null : ctgts.get(ctgt);
            if (user == null || !user.equals(str(call.body, "userId"))) {
                throw new Failure("0x0d900004", "CTGT invalid");
            }
            return obj("token", issueToken(user));
        });
        login = new LoginCalls(this);
        new PortalCalls(this);
        messages = new MessageCalls(this);
        new VideoCalls(this);
        new VehicleCalls(this);
        new MapCalls(this);
    }

    /** Reads the data file (a path relative to the project root, or absolute). */
    public static PlatformServer fromFile(String path) throws IOException {
        String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        return new PlatformServer(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Adds a route; a closed route answers 401 unless the request carries a token issued here. */
    public void route(String method, String path, boolean open, Route route) {
        routes.put(method + " " + path, route);
        this.open.put(method + " " + path, open);
    }

    public String issueToken(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the address for the app. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.createContext("/pic/", exchange -> VideoCalls.picture(this, exchange));
        server.start();
        try {
            messages.startPush();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return address();
    }

    /** the address the app reaches this stand-in at, once started */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            messages.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    call.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!body.trim().isEmpty()) {
                call.json = JsonParser.parseString(body);
                if (call.json.isJsonObject()) {
                    call.body = call.json.getAsJsonObject();
                }
            }
        }
        call.token = exchange.getRequestHeaders().getFirst("Token");
        call.user = call.token == null ? null : tokens.get(call.token);
        String key = call.method + " " + call.path;
        Route route = routes.get(key);
        int status = 200;
        JsonObject answer = new JsonObject();
        if (route == null) {
            status = 404;
            answer.addProperty("code", "404");
            answer.addProperty("msg", "no such call: " + key);
        } else if (!open.get(key) && call.user == null) {
            status = 401;
            answer.addProperty("code", "0x0d900401");
            answer.addProperty("msg", "token invalid");
        } else {
            try {
                Object result = route.handle(call);
                answer.addProperty("code", "0");
                answer.addProperty("msg", "success");
                answer.add("data", GSON.toJsonTree(result));
            } catch (Failure f) {
                answer.addProperty("code", f.code);
                answer.addProperty("msg", f.getMessage());
                answer.add("data", GSON.toJsonTree(f.data));
            } catch (RuntimeException e) {
                status = 500;
                answer.addProperty("code", "500");
                answer.addProperty("msg", String.valueOf(e));
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    /** Runs the stand-in until killed: PlatformServer PORT [DATA_FILE]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        PlatformServer platform = fromFile(args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("platform stand-in at " + platform.start(port));
    }
}
