// Stand-in for the live-location group server (the app's group_server_url): a small HTTP server on loopback that
// keeps the groups (by key), their members (by role, "HOST" or "Joined") and each member's last position. It answers
// the JSON posts of network.GroupApiClient ({"lat","lon","action","key","person","type","date"}): action "init"
// registers the key with its host; type "check" answers the key, or "-1" for an unknown group; action "update" keeps
// the member's position and answers the last position of another member of the group ({"lat","lon","date"}), or "-1"
// while there is none (or the group is unknown).
package server.group;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupServer {
  private final HttpServer server;
  private final Gson gson = new Gson();
  /** Group key -> member role -> that member's last position (null until the member sends one). */
  private final Map<String, Map<String, Position>> groups = new LinkedHashMap<>();

  public static class Position {
    public final double lat;
    public final double lon;
    public final String date;

    Position(double lat, double lon, String date) {
      this.lat = lat;
      this.lon = lon;
      this.date = date;
    }
  }

  private GroupServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  /** Starts a server on 127.0.0.1 at the port of the base address (e.g. "http://127.0.0.1:8096/group"). */
  public static GroupServer start(String baseUrl) throws IOException {
    GroupServer group = new GroupServer(java.net.URI.create(baseUrl).getPort());
    group.server.start();
    return group;
  }

  public void stop() {
    server.stop(0);
  }

  /** The members of a group and their last positions (empty for an unknown group). */
  public synchronized Map<String, Position> membersOf(String key) {
    return new LinkedHashMap<>(groups.getOrDefault(key, new LinkedHashMap<>()));
  }

  private synchronized String answer(JsonObject request) {
    String key = request.get("key").getAsString();
    String person = request.get("person").getAsString();
    String action = request.get("action").getAsString();
    if ("init".equals(action)) {
      groups.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(person, null);
      return key;
    }
    Map<String, Position> members = groups.get(key);
    if (members == null) {
      return "-1";
    }
    if ("check".equals(request.get("type").getAsString())) {
      return key;
    }
    if (!"update".equals(action)) {
      return "-1";
    }
    members.put(person, new Position(request.get("lat").getAsDouble(), request.get("lon").getAsDouble(),
        request.get("date").getAsString()));
    for (Map.Entry<String, Position> member : members.entrySet()) {
      if (!member.getKey().equals(person) && member.getValue() != null) {
        return gson.toJson(member.getValue());
      }
    }
    return "-1";
  }

  private void handle(HttpExchange exchange) throws IOException {
    String text;
    int status = 200;
    try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      text = answer(gson.fromJson(in, JsonObject.class));
    } catch (RuntimeException e) {
      status = 400;
      text = "bad request";
    }
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
