// Stand-in for the OSRM routing service (the app's osrm_base_url): a small HTTP server on loopback that answers
// GET <profile>/route/v1/driving/<lon,lat;lon,lat...> as OSRM does, with the shortest path over a small road graph
// (nodes with coordinates, two-way roads between them) that the caller gives: each asked point is taken to its
// nearest node, the legs are joined, and the answer carries the route's length in metres, its duration at the
// profile's speed and its shape as an encoded polyline (precision 5). No route gives {"code":"NoRoute"}.
package server.routing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

public class OsrmServer {
  private final HttpServer server;
  private final List<double[]> nodes = new ArrayList<>();
  private final List<List<Integer>> roads = new ArrayList<>();
  private int requests;

  private OsrmServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  /** Starts a server on 127.0.0.1 at the port of the base address (e.g. "http://127.0.0.1:8090/"). */
  public static OsrmServer start(String baseUrl) throws IOException {
    OsrmServer osrm = new OsrmServer(java.net.URI.create(baseUrl).getPort());
    osrm.server.start();
    return osrm;
  }

  public void stop() {
    server.stop(0);
  }

  /** Adds a node of the road graph; its index is what road() takes. */
  public synchronized int node(double lat, double lon) {
    nodes.add(new double[] {lat, lon});
    roads.add(new ArrayList<>());
    return nodes.size() - 1;
  }

  /** A two-way road through the nodes, in order. */
  public synchronized void road(int... through) {
    for (int i = 1; i < through.length; i++) {
      roads.get(through[i - 1]).add(through[i]);
      roads.get(through[i]).add(through[i - 1]);
    }
  }

  public synchronized int requests() {
    return requests;
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    requests++;
    String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
    String answer = "{\"code\":\"InvalidUrl\"}";
    int status = 400;
    if (parts.length == 5 && parts[1].equals("route")) {
      List<Integer> path = new ArrayList<>();
      for (String point : parts[4].split(";")) {
        String[] lonLat = point.split(",");
        int node = nearest(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
        List<Integer> leg = path.isEmpty() ? Collections.singletonList(node) : shortest(path.get(path.size() - 1), node);
        if (leg == null) {
          path = null;
          break;
        }
        path.addAll(path.isEmpty() ? leg : leg.subList(1, leg.size()));
      }
      status = 200;
      answer = path == null ? "{\"code\":\"NoRoute\",\"routes\":[]}" : route(path, parts[0]);
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private String route(List<Integer> path, String profile) {
    double metres = 0;
    List<double[]> shape = new ArrayList<>();
    for (int i = 0; i < path.size(); i++) {
      shape.add(nodes.get(path.get(i)));
      if (i > 0) {
        metres += distance(nodes.get(path.get(i - 1)), nodes.get(path.get(i)));
      }
    }
    double metresPerSecond = profile.contains("car") ? 50 / 3.6 : profile.contains("bike") ? 15 / 3.6 : 5 / 3.6;
    return String.format(Locale.US, "{\"code\":\"Ok\",\"routes\":[{\"distance\":%.1f,\"duration\":%.1f,"
        + "\"geometry\":\"%s\"}]}", metres, metres / metresPerSecond, encode(shape).replace("\\", "\\\\"));
  }

  private int nearest(double lat, double lon) {
    int best = -1;
    for (int i = 0; i < nodes.size(); i++) {
      if (best < 0 || distance(nodes.get(i), new double[] {lat, lon}) < distance(nodes.get(best), new double[] {lat, lon})) {
        best = i;
      }
    }
    return best;
  }

  /** Dijkstra over the road lengths; null when the nodes are not joined. */
  private List<Integer> shortest(int from, int to) {
    double[] dist = new double[nodes.size()];
    int[] previous = new int[nodes.size()];
    Arrays.fill(dist, Double.MAX_VALUE);
    Arrays.fill(previous, -1);
    dist[from] = 0;
    PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
    queue.add(new double[] {0, from});
    while (!queue.isEmpty()) {
      double[] head = queue.poll();
      int node = (int) head[1];
      if (head[0] > dist[node]) {
        continue;
      }
      for (int next : roads.get(node)) {
        double d = dist[node] + distance(nodes.get(node), nodes.get(next));
        if (d < dist[next]) {
          dist[next] = d;
          previous[next] = node;
          queue.add(new double[] {d, next});
        }
      }
    }
    if (dist[to] == Double.MAX_VALUE) {
      return null;
    }
    List<Integer> path = new ArrayList<>();
    for (int node = to; node != -1; node = previous[node]) {
      path.add(0, node);
    }
    return path;
  }

  /** Great-circle distance in metres (haversine, Earth radius 6371 km). */
  static double distance(double[] a, double[] b) {
    double dLat = Math.toRadians(b[0] - a[0]);
    double dLon = Math.toRadians(b[1] - a[1]);
    double h = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(h));
  }

  /** Google's encoded polyline format, precision 5, as OSRM sends the geometry by default. */
  static String encode(List<double[]> points) {
    StringBuilder out = new StringBuilder();
    long lastLat = 0;
    long lastLon = 0;
    for (double[] p : points) {
      long lat = Math.round(p[0] * 1e5);
      long lon = Math.round(p[1] * 1e5);
      for (long delta : new long[] {lat - lastLat, lon - lastLon}) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
          out.append((char) ((0x20 | (v & 0x1f)) + 63));
          v >>= 5;
        }
        out.append((char) (v + 63));
      }
      lastLat = lat;
      lastLon = lon;
    }
    return out.toString();
  }
}
