// Stand-in for the elevation service (the app's elevation_base_url): a small HTTP server on loopback that answers
// POST api/v1/lookup with {"locations":[{"latitude","longitude"},...]} by {"results":[{"latitude","longitude",
// "elevation"},...]}, one result per point in order, each elevation read from a small grid of heights that the
// caller gives (rows from south to north, columns from west to east, bilinear between the nodes, the edge value
// outside the grid).
package server.elevation;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ElevationServer {
  private final HttpServer server;
  private final Gson gson = new Gson();
  private final double south;
  private final double west;
  private final double step;
  private final float[][] heights;

  static class Location {
    float latitude;
    float longitude;
    Float elevation;
  }

  static class Body {
    List<Location> locations;
    List<Location> results;
  }

  private ElevationServer(int port, double south, double west, double step, float[][] heights) throws IOException {
    this.south = south;
    this.west = west;
    this.step = step;
    this.heights = heights;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  /**
   * Starts a server on 127.0.0.1 at the port of the base address (e.g. "http://127.0.0.1:8089/") whose grid node
   * [row][col] lies at (south + row * step, west + col * step) degrees.
   */
  public static ElevationServer start(String baseUrl, double south, double west, double step, float[][] heights)
      throws IOException {
    ElevationServer elevation = new ElevationServer(java.net.URI.create(baseUrl).getPort(), south, west, step, heights);
    elevation.server.start();
    return elevation;
  }

  public void stop() {
    server.stop(0);
  }

  /** The height at a point: bilinear between the four grid nodes around it. */
  public float heightAt(double lat, double lon) {
    int rows = heights.length;
    int cols = heights[0].length;
    double row = Math.max(0, Math.min(rows - 1, (lat - south) / step));
    double col = Math.max(0, Math.min(cols - 1, (lon - west) / step));
    int r = Math.min((int) row, Math.max(rows - 2, 0));
    int c = Math.min((int) col, Math.max(cols - 2, 0));
    int r1 = Math.min(r + 1, rows - 1);
    int c1 = Math.min(c + 1, cols - 1);
    double fr = row - r;
    double fc = col - c;
    double southEdge = heights[r][c] * (1 - fc) + heights[r][c1] * fc;
    double northEdge = heights[r1][c] * (1 - fc) + heights[r1][c1] * fc;
    return (float) (southEdge * (1 - fr) + northEdge * fr);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 404;
    String answer = "{}";
    if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().endsWith("api/v1/lookup")) {
      Body asked = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Body.class);
      Body found = new Body();
      found.results = new ArrayList<>();
      for (Location point : asked == null || asked.locations == null ? new ArrayList<Location>() : asked.locations) {
        Location result = new Location();
        result.latitude = point.latitude;
        result.longitude = point.longitude;
        result.elevation = heightAt(point.latitude, point.longitude);
        found.results.add(result);
      }
      status = 200;
      answer = gson.toJson(found);
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
