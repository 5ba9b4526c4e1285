package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTPS server (JDK com.sun.net.httpserver) that answers every
 * host name the app calls (stubs/backend/hosts maps them to this machine; the app trusts
 * server.jks's certificate through stubs/backend/truststore.jks). It loads the JSON files of
 * stubs/backend/data into one in-memory store, which the endpoints read and change; each area of
 * the app registers its endpoints in its own *Api class.
 *
 * Run alone: see README.md. Tests start it with {@link #restart()}, which reloads the data.
 */
public final class Backend {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** Answers a JSON body with a JSON reply. */
    public interface JsonHandler {
        JsonObject handle(JsonObject body) throws Exception;
    }

    private static Backend running;

    /** The store: the top-level keys of every data file. */
    public final JsonObject data = new JsonObject();
    /** Uploaded and stored files (pictures, reports), by path below /MediaUploads/. */
    public final Map<String, byte[]> media = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private HttpsServer server;

    private Backend() throws IOException {
        File dir = new File(System.getProperty("backend.data", "stubs/backend/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) data.add(e.getKey(), e.getValue());
        }
        File mediaDir = new File(dir.getParentFile(), "media");
        for (File folder : mediaDir.isDirectory() ? mediaDir.listFiles(File::isDirectory) : new File[0]) {
            for (File file : folder.listFiles()) media.put(folder.getName() + "/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
        prefix("/MediaUploads/", call -> {
            byte[] file = media.get(call.path.substring("/MediaUploads/".length()));
            return file == null ? Reply.status(404, "No file " + call.path) : new Reply(200, "image/png", file);
        });
        AccountApi.register(this);
        SchedulingApi.register(this);
        CallsApi.register(this);
        CallServiceApi.register(this);
        InCallApi.register(this);
        RecordsApi.register(this);
        FinanceApi.register(this);
    }

    /** Starts a server with freshly loaded data, stopping the one before. */
    public static synchronized Backend restart() throws Exception {
        stop();
        Backend backend = new Backend();
        backend.listen(Integer.getInteger("backend.port", 443));
        running = backend;
        return backend;
    }

    /** The running server, started once. */
    public static synchronized Backend get() throws Exception {
        return running != null ? running : restart();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        restart();
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + Integer.getInteger("backend.port", 443));
    }

    private void listen(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** An endpoint at this path on every host. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A JSON endpoint at this path on every host. */
    public void json(String path, JsonHandler handler) {
        route(path, call -> Reply.json(handler.handle(call.json())));
    }

    /** An endpoint for every path that starts with prefix. */
    public void prefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Handler handler = routes.get(call.path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) handler = e.getValue();
                }
            }
            if (handler == null) {
                reply = Reply.status(404, "No endpoint " + call.path);
            } else {
                synchronized (this) {
                    reply = handler.handle(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- helpers shared by the endpoints ----

    /** The app's usual reply: {"success": code, "message": message, "data": data}. */
    public static JsonObject result(int success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    /** The reply to a SessionId the server does not know; the app signs out on success 1. */
    public static JsonObject expired() {
        return result(1, "Your session has expired. Please login again.", null);
    }

    /** The HCP signed in under the body's SessionId, or null. */
    public JsonObject hcpForSession(JsonObject body) {
        String id = string(body, "SessionId");
        if (id == null) id = string(body, "sessionId");
        if (id == null || !data.getAsJsonObject("sessions").has(id)) return null;
        return find("hcps", "HCPId", data.getAsJsonObject("sessions").get(id).getAsString());
    }

    /** Starts a session for the HCP and returns its id. */
    public String newSession(JsonObject hcp) {
        String id = UUID.randomUUID().toString();
        data.getAsJsonObject("sessions").addProperty(id, hcp.get("HCPId").getAsString());
        return id;
    }

    /** The member of this list of the store whose key has this value, or null. */
    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The HCP's appointment with this id, or null. */
    public JsonObject appointment(JsonObject hcp, String id) {
        JsonObject a = id == null ? null : find("appointments", "AppointmentId", id);
        return a != null && a.get("HCPId").getAsString().equals(hcp.get("HCPId").getAsString()) ? a : null;
    }

    /** A member as text, or null when it is absent or JSON null. */
    public static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** One HTTP request. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String contentType;
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object ({} when empty). */
        public JsonObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** The parts of a multipart/form-data body, by name. */
        public Map<String, Multipart.Part> parts() {
            return Multipart.parse(contentType, body);
        }
    }

    /** One HTTP response. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }
}
