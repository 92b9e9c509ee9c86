/*
 * Stand-in for the metering service, which can't be had here. A small working server on
 * localhost that keeps app metric configs and metric totals in memory, written from what the
 * client sends and reads; it prints one line per request: method, path, reply status.
 */
package com.wellato.stubs.meteringservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MeteringServiceStub {

    private static final Pattern CONFIGS_PATH = Pattern.compile("/metrics/configurations/applications/([^/]+)");
    private static final Pattern CONFIG_PATH = Pattern.compile("/metering/configurations/(-?\\d+)");
    private static final Pattern METRICS_PATH = Pattern.compile("/metrics/applications/([^/]+)/?");

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<Integer, ObjectNode> configs = new LinkedHashMap<>();
    private final Map<String, ObjectNode> totals = new LinkedHashMap<>();
    private int lastConfigId = 0;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("metering service stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts a server with empty storage on the loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        MeteringServiceStub stub = new MeteringServiceStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        ObjectNode reply = mapper.createObjectNode().put("status", "NOT_FOUND");
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher configsPath = CONFIGS_PATH.matcher(path);
            Matcher configPath = CONFIG_PATH.matcher(path);
            Matcher metricsPath = METRICS_PATH.matcher(path);
            if (configsPath.matches() && method.equals("POST")) {
                status = 200;
                reply = register(configsPath.group(1), (ObjectNode) mapper.readTree(body));
            } else if (configsPath.matches() && method.equals("GET")) {
                reply = read(configsPath.group(1));
                status = reply.has("items") ? 200 : 404;
            } else if (configPath.matches() && method.equals("DELETE")) {
                int configId = Integer.parseInt(configPath.group(1));
                if (configs.remove(configId) != null) {
                    status = 200;
                    reply = mapper.createObjectNode().put("configId", configId).put("status", "DELETED");
                }
            } else if (metricsPath.matches() && method.equals("POST")) {
                status = 200;
                reply = addMetrics(metricsPath.group(1), mapper.readTree(body));
            }
        } catch (JsonProcessingException | ClassCastException e) {
            status = 400;
            reply = mapper.createObjectNode().put("status", "BAD_REQUEST");
        }
        System.out.println(method + " " + path + " " + status);
        byte[] replyBytes = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, replyBytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(replyBytes);
        }
    }

    /**
     * A config for the same app, resource id and metric id is kept once; a repeat answers EXISTS.
     */
    private ObjectNode register(String app, ObjectNode dto) {
        ObjectNode reply = mapper.createObjectNode().put("applicationId", app)
                .put("metricResourceId", dto.path("resourceId").asText(null));
        for (Map.Entry<Integer, ObjectNode> stored : configs.entrySet()) {
            ObjectNode other = stored.getValue();
            if (other.path("appName").asText().equals(app)
                    && other.path("resourceId").equals(dto.path("resourceId"))
                    && other.path("metricId").equals(dto.path("metricId"))) {
                return reply.put("configId", stored.getKey()).put("status", "EXISTS");
            }
        }
        int configId = dto.path("configId").asInt(0);
        if (configId == 0) {
            do {
                configId = ++lastConfigId;
            } while (configs.containsKey(configId));
        }
        dto.put("appName", app).put("configId", configId);
        configs.put(configId, dto);
        return reply.put("configId", configId).put("status", "CREATED");
    }

    private ObjectNode read(String app) {
        ObjectNode reply = mapper.createObjectNode().put("applicationId", app);
        ArrayNode items = mapper.createArrayNode();
        configs.values().stream().filter(dto -> dto.path("appName").asText().equals(app)).forEach(items::add);
        return items.isEmpty() ? reply.put("status", "NOT_FOUND") : reply.set("items", items);
    }

    /**
     * Totals are kept per app, resource id, metric id and day of the metered date: an incremental
     * item adds its count, any other item replaces the total.
     */
    private ObjectNode addMetrics(String app, JsonNode body) {
        Map<String, ObjectNode> touched = new LinkedHashMap<>();
        for (JsonNode item : body.path("items")) {
            String day = item.path("meteredDate").asText("").split(" ")[0];
            String key = String.join("|", app, item.path("resourceId").asText(), item.path("metricId").asText(), day);
            ObjectNode total = totals.get(key);
            int count = item.path("usedCount").asInt();
            if (total != null && item.path("isIncremental").asBoolean()) {
                count += total.path("usedCount").asInt();
            }
            total = ((ObjectNode) item.deepCopy()).put("usedCount", count);
            totals.put(key, total);
            touched.put(key, total);
        }
        ObjectNode reply = mapper.createObjectNode().put("applicationId", app).put("status", "ACCEPTED");
        reply.putArray("items").addAll(touched.values());
        return reply;
    }

    private MeteringServiceStub() {
    }
}
