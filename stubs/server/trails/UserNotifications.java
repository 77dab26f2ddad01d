// Stand-in for the trails REST server's notifications for a user (GET users/{uid}/notifications?doneTime=T, on the
// TrailsServer's loopback port): the notifications that happened to the user's trails (ratings, comments, uploads),
// each with the time it happened; it answers those after T, oldest first. A test adds them as the real server would
// record them.
package server.trails;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.notes.model.UserNotification;
import network.NotificationsResponse;

public class UserNotifications {
  private final Map<String, List<Map.Entry<Long, UserNotification>>> byUser = new LinkedHashMap<>();

  /** Records that [notification] happened to a trail of user [uid] at [doneTime] (ms). */
  public synchronized void add(String uid, UserNotification notification, long doneTime) {
    byUser.computeIfAbsent(uid, k -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(doneTime, notification));
  }

  /** Answers GET users/{uid}/notifications; false for any other call. */
  synchronized boolean answer(HttpExchange exchange, String method, String[] parts) throws IOException {
    if (!method.equals("GET") || parts.length != 3 || !parts[0].equals("users") || !parts[2].equals("notifications")) {
      return false;
    }
    long since = 0;
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith("doneTime=")) {
        since = Long.parseLong(pair.substring("doneTime=".length()));
      }
    }
    NotificationsResponse answer = new NotificationsResponse();
    answer.notifications = new ArrayList<>();
    for (Map.Entry<Long, UserNotification> entry : byUser.getOrDefault(parts[1], new ArrayList<>())) {
      if (entry.getKey() > since) {
        answer.notifications.add(entry.getValue());
      }
    }
    byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
    return true;
  }
}
