// Stand-in for the trails REST server's notifications (registered by TrailsServer on the same loopback port): it
// keeps each notification posted to POST notifications (type, trailId, trailName, doneTime, userUId, uploaderId), as
// the real server would before telling the trail's followers.
package server.trails;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrailNotifications {
  private final List<Map<String, String>> posted = new ArrayList<>();

  TrailNotifications(HttpServer server) {
    server.createContext("/notifications", this::handle);
  }

  /** The notifications posted so far, each as its query parameters. */
  public synchronized List<Map<String, String>> posted() {
    return new ArrayList<>(posted);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    int status = 405;
    if (exchange.getRequestMethod().equals("POST")) {
      Map<String, String> notification = new LinkedHashMap<>();
      String query = exchange.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0 && !pair.startsWith("key=")) {
          notification.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
      posted.add(notification);
      status = 200;
    }
    byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
