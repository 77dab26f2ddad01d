// Stand-in for the trails REST server's trails/byName call (registered by TrailsServer on the same loopback port):
// answers the public trail (TrailsSearch) whose file name is asked for, or 404 when there is none.
package server.trails;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import search.GeoResponse;

public class TrailByName {
  private final TrailsSearch search;

  TrailByName(HttpServer server, TrailsSearch search) {
    this.search = search;
    server.createContext("/trails/byName", this::handle);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String fileName = null;
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith("fileName=")) {
        fileName = URLDecoder.decode(pair.substring("fileName=".length()), StandardCharsets.UTF_8);
      }
    }
    GeoResponse.SearchItem trail = search.trailNamed(fileName);
    byte[] body = (trail == null ? "{}" : new Gson().toJson(trail)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(trail == null ? 404 : 200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
