// Stand-in for the trails REST server (the app's trails_api_base_url): a small HTTP server on loopback that keeps
// each user's trails in memory and answers the calls the app makes through TracksSearchRoutes: the user's trails
// (GET users/{uid}/trails), deleting one trail (DELETE trails/{fileName}) and deleting a user's data
// (DELETE users/{uid}). Trails reach it with addTrail, as an upload reaches the real server.
package server.trails;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import search.GeoResponse;

public class TrailsServer {
  private final HttpServer server;
  private final Map<String, List<GeoResponse.SearchItem>> trailsByUser = new LinkedHashMap<>();
  private final Gson gson = new Gson();
  /** The public trails and the search calls (TrailsSearch). */
  public final TrailsSearch search;
  /** The notifications posted to the server (TrailNotifications). */
  public final TrailNotifications notifications;
  /** Each user's notifications, which the app fetches (UserNotifications). */
  public final UserNotifications userNotifications = new UserNotifications();

  private TrailsServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    search = new TrailsSearch(server);
    notifications = new TrailNotifications(server);
    new TrailByName(server, search);
  }

  /** Starts a server on 127.0.0.1 at the port of the base address (e.g. "http://127.0.0.1:8095/"). */
  public static TrailsServer start(String baseUrl) throws IOException {
    TrailsServer trails = new TrailsServer(java.net.URI.create(baseUrl).getPort());
    trails.server.start();
    return trails;
  }

  public void stop() {
    server.stop(0);
  }

  public synchronized void addTrail(String uid, GeoResponse.SearchItem trail) {
    trailsByUser.computeIfAbsent(uid, k -> new ArrayList<>()).add(trail);
  }

  public synchronized List<GeoResponse.SearchItem> trailsOf(String uid) {
    return new ArrayList<>(trailsByUser.getOrDefault(uid, new ArrayList<>()));
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
    String method = exchange.getRequestMethod();
    if (userNotifications.answer(exchange, method, parts)) {
      return;
    }
    GeoResponse answer = new GeoResponse();
    answer.results = new ArrayList<>();
    int status = 200;
    if (method.equals("GET") && parts.length == 3 && parts[0].equals("users") && parts[2].equals("trails")) {
      answer.results.addAll(trailsByUser.getOrDefault(parts[1], new ArrayList<>()));
    } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("trails")) {
      for (List<GeoResponse.SearchItem> trails : trailsByUser.values()) {
        for (Iterator<GeoResponse.SearchItem> it = trails.iterator(); it.hasNext(); ) {
          GeoResponse.SearchItem trail = it.next();
          if (parts[1].equals(trail.fileName)) {
            it.remove();
            answer.results.add(trail);
          }
        }
      }
      if (answer.results.isEmpty()) {
        status = 404;
      }
    } else if (method.equals("DELETE") && parts.length == 2 && parts[0].equals("users")) {
      List<GeoResponse.SearchItem> removed = trailsByUser.remove(parts[1]);
      if (removed != null) {
        answer.results.addAll(removed);
      }
    } else {
      status = 404;
    }
    byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
