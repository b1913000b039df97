// Stand-in for the trainer API server (project login, view config, image upload, assets), which
// cannot be had here: a small HTTP/1.1 server on 127.0.0.1 serving the calls of RestAPIService,
// UploadService, TrainerUtil and AssetService from the projects in projects.json and the assets in
// assets/<assetId>/, storing uploaded images under the uploads folder.
// It reads requests off a plain socket because the JDK's com.sun.net.httpserver refuses request
// paths that begin with "//", which an apiUrl ending in '/' produces; such paths are collapsed here.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainerServer {

    private static final Pattern CONFIG = Pattern.compile("/project/([^/]+)/config");
    private static final Pattern REPORT = Pattern.compile("/project/([^/]+)/report");
    private static final Pattern FOLDER = Pattern.compile("/image/v1/project/([^/]+)/folder");
    private static final Pattern UPLOAD = Pattern.compile("/upload/([^/]+)/([^/]+)");
    private static final Pattern ASSET = Pattern.compile("/asset/([^/]+)");
    private static final Pattern ASSET_FILE = Pattern.compile("/asset/([^/]+)/files/([^/]+)");
    private static final String ASSET_INFO = "info.json";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> projects = new HashMap<>();
    /** token -> projectId */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** folderId -> {projectId, folder name} */
    private final Map<String, String[]> folders = new ConcurrentHashMap<>();
    private final File assetDir;
    private final File uploadDir;
    private ServerSocket socket;
    private ExecutorService executor;

    /** One parsed request. */
    private static final class Request {
        String method;
        String path;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    private TrainerServer(File dataDir, File uploadDir) throws IOException {
        this.assetDir = new File(dataDir, "assets");
        this.uploadDir = uploadDir;
        String text = new String(Files.readAllBytes(new File(dataDir, "projects.json").toPath()), StandardCharsets.UTF_8);
        try {
            JSONArray list = new JSONArray(text);
            for (int i = 0; i < list.length(); i++) {
                JSONObject project = list.getJSONObject(i);
                projects.put(project.getString("id"), project);
            }
        } catch (JSONException e) {
            throw new IOException("bad projects.json: " + e.getMessage(), e);
        }
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. Its threads are daemons. */
    public static TrainerServer start(int port, File dataDir, File uploadDir) throws IOException {
        TrainerServer trainer = new TrainerServer(dataDir, uploadDir);
        trainer.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        trainer.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "trainer-server");
            t.setDaemon(true);
            return t;
        });
        trainer.executor.execute(trainer::acceptLoop);
        return trainer;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> connection(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Answers one request per connection (the reply says "Connection: close"). */
    private void connection(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            if (line.length < 3) {
                reply(out, 400, error("bad request line"));
                return;
            }
            Request r = new Request();
            r.method = line[0];
            URI uri = URI.create("http://host" + line[1].replaceAll("/{2,}", "/"));
            r.path = uri.getPath();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("content-length", "0")));
            try {
                serve(r, out);
            } catch (JSONException | RuntimeException e) {
                // bad JSON or form input
                reply(out, 400, error(String.valueOf(e.getMessage())));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no valid request
        }
    }

    private void serve(Request r, OutputStream out) throws IOException, JSONException {
        Matcher m;
        if (r.method.equals("POST") && r.path.equals("/customer/apiKey/validate")) {
            JSONObject project = projects.get(params(text(r)).get("project"));
            if (project == null || !project.getString("apiKey").equals(bearer(r))) {
                reply(out, 401, error("invalid api key"));
            } else {
                reply(out, 200, new JSONObject().put("valid", true));
            }
        } else if (r.method.equals("POST") && r.path.equals("/auth/token")) {
            JSONObject body = new JSONObject(text(r));
            JSONObject project = projects.get(body.optString("projectId"));
            if (project == null || !project.getString("apiKey").equals(body.optString("apiKey"))) {
                reply(out, 401, error("unknown project or api key"));
            } else {
                String token = randomString();
                tokens.put(token, project.getString("id"));
                reply(out, 200, new JSONObject().put("token", token));
            }
        } else if (r.method.equals("GET") && (m = CONFIG.matcher(r.path)).matches()) {
            if (authorized(r, out, m.group(1))) {
                JSONObject project = projects.get(m.group(1));
                reply(out, 200, new JSONObject().put("name", project.getString("name"))
                        .put("viewConfig", project.getJSONObject("viewConfig").toString()));
            }
        } else if (r.method.equals("POST") && (m = REPORT.matcher(r.path)).matches()) {
            if (authorized(r, out, m.group(1))) {
                JSONObject report = new JSONObject(text(r));
                File dir = new File(uploadDir, m.group(1));
                dir.mkdirs();
                synchronized (this) {
                    try (OutputStream file = new FileOutputStream(new File(dir, "reports.jsonl"), true)) {
                        file.write((report.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                reply(out, 200, new JSONObject().put("status", "ok"));
            }
        } else if (r.method.equals("POST") && (m = FOLDER.matcher(r.path)).matches()) {
            if (authorized(r, out, m.group(1))) {
                String name = params(text(r)).get("name");
                String id = randomString();
                new File(new File(uploadDir, m.group(1)), name).mkdirs();
                folders.put(id, new String[]{m.group(1), name});
                reply(out, 200, new JSONObject().put("id", id));
            }
        } else if (r.method.equals("POST") && r.path.equals("/image/v1/collected")) {
            String project = tokens.get(String.valueOf(bearer(r)));
            if (project == null) {
                reply(out, 401, error("invalid token"));
                return;
            }
            JSONObject body = new JSONObject(text(r));
            String folderId = body.optString("folder");
            String fileName = body.optString("fileName");
            String[] folder = folders.get(folderId);
            if (!project.equals(body.optString("project")) || folder == null || !folder[0].equals(project)) {
                reply(out, 403, error("unknown folder for this project"));
            } else {
                String url = getBaseUrl() + "/upload/" + folderId + "/"
                        + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                reply(out, 200, new JSONObject().put(fileName, new JSONObject().put("uploadUrl", url)));
            }
        } else if (r.method.equals("PUT") && (m = UPLOAD.matcher(r.path)).matches()) {
            String[] folder = folders.get(m.group(1));
            File dir = new File(new File(uploadDir, folder[0]), folder[1]);
            dir.mkdirs();
            Files.write(new File(dir, m.group(2)).toPath(), r.body);
            reply(out, 200, null);
        } else if (r.method.equals("GET") && (m = ASSET.matcher(r.path)).matches()) {
            if (authorized(r, out, null)) {
                File dir = new File(assetDir, m.group(1));
                File info = new File(dir, ASSET_INFO);
                if (!info.isFile()) {
                    reply(out, 404, error("unknown asset"));
                    return;
                }
                JSONObject infoJson = new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
                String[] names = dir.list((d, n) -> !n.equals(ASSET_INFO) && new File(d, n).isFile());
                Arrays.sort(names);
                reply(out, 200, new JSONObject().put("assetID", m.group(1))
                        .put("assetVersion", infoJson.getString("assetVersion"))
                        .put("files", new JSONArray(Arrays.asList(names))));
            }
        } else if (r.method.equals("GET") && (m = ASSET_FILE.matcher(r.path)).matches()) {
            if (authorized(r, out, null)) {
                File file = new File(new File(assetDir, m.group(1)), m.group(2));
                if (m.group(2).equals(ASSET_INFO) || !file.isFile()) {
                    reply(out, 404, error("unknown asset file"));
                    return;
                }
                reply(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } else {
            reply(out, 404, error("not found: " + r.method + " " + r.path));
        }
    }

    /** A valid token (for the given project, if one is named); otherwise answers 401 itself. */
    private boolean authorized(Request r, OutputStream out, String projectId) throws IOException {
        String project = tokens.get(String.valueOf(bearer(r)));
        if (project == null || (projectId != null && !projectId.equals(project))) {
            reply(out, 401, error("invalid token"));
            return false;
        }
        return true;
    }

    private static String bearer(Request r) {
        String header = r.headers.get("authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private String randomString() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static String text(Request r) {
        return new String(r.body, StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Sends the JSON text of json (a JSONObject or a string), or no body for null. */
    private static void reply(OutputStream out, int status, Object json) throws IOException {
        reply(out, status, "application/json; charset=utf-8",
                json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(OutputStream out, int status, String type, byte[] data) throws IOException {
        String head = "HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.flush();
    }
}
