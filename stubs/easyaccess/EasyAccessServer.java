/*
 * Stand-in for the EasyAccess service, which no registry serves: a small HTTP server on
 * 127.0.0.1 doing the work of the four paths that EasyAccessHttpClient calls. It checks the
 * DES-signed timestamp of a sync, keeps table owners per cluster in memory and serves the mask
 * rules read at start from a JSON file. Each answer is {"code": ..., "result": ...}.
 */
package easyaccess;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.ranger.admin.client.datatype.HiveOperationType;
import org.apache.ranger.admin.client.datatype.SynchronizeRequest;
import org.apache.ranger.plugin.model.TableOwnerCount;

public class EasyAccessServer {
    private static final String SYNC_PATH = "/api/v1/authorized/hms/policies/synchronize/";
    private static final String OWNER_PATH = "/api/v1/ranger-plugin/table/owner";
    private static final String OWNERS_PATH = "/api/v1/ranger-plugin/table/owners";
    private static final Gson GSON = new Gson();

    private final SecretKey key;
    private final Object maskRules;
    private final Map<String, TreeMap<String, String>> ownersByCluster = new HashMap<>();
    private final HttpServer server;

    public EasyAccessServer(int port, String secret, Path maskRulesFile) throws Exception {
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(secret.getBytes(StandardCharsets.UTF_8)));
        try (Reader reader = Files.newBufferedReader(maskRulesFile)) {
            maskRules = JsonParser.parseReader(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        EasyAccessServer server = new EasyAccessServer(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("EasyAccess stand-in listening on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String cluster = query.get("cluster");
        if (path.startsWith(SYNC_PATH) && "POST".equals(exchange.getRequestMethod())) {
            if (!isSigned(exchange)) {
                send(exchange, 401, null);
                return;
            }
            try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                SynchronizeRequest request = GSON.fromJson(body, SynchronizeRequest.class);
                sync(path.substring(SYNC_PATH.length()), HiveOperationType.valueOf(query.get("hiveOperationType")), request);
            }
            answer(exchange, 0, null);
        } else if (path.equals("/api/v1/ranger-plugin/mask-rule-mapping")) {
            answer(exchange, 0, maskRules);
        } else if (!path.equals(OWNER_PATH) && !path.equals(OWNERS_PATH)) {
            send(exchange, 404, null);
        } else if (cluster == null || cluster.trim().isEmpty()) {
            answer(exchange, 1, null);
        } else if (path.equals(OWNER_PATH)) {
            Map<String, String> owners = ownersOf(cluster);
            Map<String, String> named = new TreeMap<>();
            for (String dbTable : query.getOrDefault("dbTables", "").split(",")) {
                if (owners.containsKey(dbTable)) {
                    named.put(dbTable, owners.get(dbTable));
                }
            }
            answer(exchange, 0, named);
        } else {
            List<Map.Entry<String, String>> entries = new ArrayList<>(ownersOf(cluster).entrySet());
            int from = Math.min(Integer.parseInt(query.get("offset")), entries.size());
            int to = Math.min(from + Integer.parseInt(query.get("limit")), entries.size());
            Map<String, String> page = new LinkedHashMap<>();
            entries.subList(from, to).forEach(entry -> page.put(entry.getKey(), entry.getValue()));
            answer(exchange, 0, new TableOwnerCount(entries.size(), page));
        }
    }

    private void sync(String cluster, HiveOperationType type, SynchronizeRequest request) {
        TreeMap<String, String> owners = ownersOf(cluster);
        String dbTable = request.getDatabaseName() + "." + request.getTableName();
        switch (type) {
            case CREATETABLE:
            case ALTERTABLE:
                owners.put(dbTable, request.getOwner());
                break;
            case DROPTABLE:
                owners.remove(dbTable);
                break;
            case DROPDATABASE:
                owners.keySet().removeIf(name -> name.startsWith(request.getDatabaseName() + "."));
                break;
            default:
                break;
        }
    }

    private TreeMap<String, String> ownersOf(String cluster) {
        return ownersByCluster.computeIfAbsent(cluster, name -> new TreeMap<>());
    }

    // The signature must be the timestamp header encrypted with the shared secret.
    private boolean isSigned(HttpExchange exchange) {
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        String signature = exchange.getRequestHeaders().getFirst("signature");
        if (!"easyaccess".equals(exchange.getRequestHeaders().getFirst("application")) || timestamp == null
            || signature == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(signature));
            return timestamp.equals(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, Object result) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("result", result);
        send(exchange, 200, GSON.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
