/*
 * STAND-IN for the hubs API that the previewer loads an app's hub from (HubsController,
 * HubsCategory.getMoreArticles) and that a book's hub items load their publication from
 * (HubsLiteController). A small server on the JDK's HttpServer, serving the hubs of a data file
 * that it reads again on every request:
 *   {"hubs": {"<hubId>": {"appkey": "<key>", "sections": [{"id": ..., "title": ..., ...}],
 *                         "items": {"<sectionId>": [{"id": ..., "section_id": ..., ...}]}}}}
 *   GET /api/{hubId}/sections?appkey=K                              the sections, with items_count
 *   GET /api/{hubId}/sections/{id}/items?appkey=K&items_count=N&offset=M   a page of the items
 * A key that is not the hub's answers 403; an unknown hub or section 404.
 * Run alone (org.json from the android-all jar on the class path):
 *   java -cp <android-all.jar> stubs/servers/com/evrelio/stubs/HubsApiStub.java stubs/data/hubs.json 8080
 */
package com.evrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HubsApiStub {

  private final HttpServer server;
  private final File dataFile;

  private HubsApiStub(HttpServer server, File dataFile) {
    this.server = server;
    this.dataFile = dataFile;
  }

  /** Starts on 127.0.0.1 at that port (0: any free one). */
  public static HubsApiStub start(int port, File dataFile) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    final HubsApiStub stub = new HubsApiStub(server, dataFile);
    server.createContext("/api/", exchange -> stub.handle(exchange));
    server.start();
    return stub;
  }

  public String endpoint() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    String body;
    try {
      // api, {hubId}, sections[, {id}, items]
      String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      JSONObject hubs = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
        .getJSONObject("hubs");
      JSONObject hub = path.length >= 3 ? hubs.optJSONObject(path[1]) : null;
      if (hub == null || !path[2].equals("sections") || (path.length != 3 && (path.length != 5 || !path[4].equals("items")))) {
        status = 404;
        body = "{\"error\": \"not found\"}";
      } else if (!hub.optString("appkey").equals(query.getOrDefault("appkey", ""))) {
        status = 403;
        body = "{\"error\": \"wrong app key\"}";
      } else if (path.length == 3) {
        status = 200;
        body = sections(hub).toString();
      } else {
        JSONArray items = hub.getJSONObject("items").optJSONArray(path[3]);
        status = items == null ? 404 : 200;
        body = items == null ? "{\"error\": \"no such section\"}"
          : page(items, intParameter(query, "offset", 0), intParameter(query, "items_count", items.length())).toString();
      }
    } catch (JSONException e) {
      status = 500;
      body = "{\"error\": \"data file cannot be read\"}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static JSONArray sections(JSONObject hub) throws JSONException {
    JSONArray sections = new JSONArray();
    JSONArray given = hub.getJSONArray("sections");
    JSONObject items = hub.getJSONObject("items");
    for (int i = 0; i < given.length(); i++) {
      JSONObject section = new JSONObject(given.getJSONObject(i).toString());
      JSONArray sectionItems = items.optJSONArray(section.getString("id"));
      section.put("items_count", sectionItems == null ? 0 : sectionItems.length());
      sections.put(section);
    }
    return sections;
  }

  private static JSONArray page(JSONArray items, int offset, int count) throws JSONException {
    JSONArray page = new JSONArray();
    for (int i = Math.max(offset, 0); i < items.length() && page.length() < count; i++) {
      page.put(items.get(i));
    }
    return page;
  }

  private static int intParameter(Map<String, String> query, String name, int otherwise) {
    try {
      return query.containsKey(name) ? Integer.parseInt(query.get(name)) : otherwise;
    } catch (NumberFormatException e) {
      return otherwise;
    }
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int equals = pair.indexOf('=');
        String name = equals < 0 ? pair : pair.substring(0, equals);
        String value = equals < 0 ? "" : pair.substring(equals + 1);
        query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  public static void main(String[] args) throws IOException {
    HubsApiStub stub = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, new File(args[0]));
    System.out.println("Hubs API stand-in at " + stub.endpoint());
  }
}
