// Stand-in for the chat room's Socket.IO server (the app's chat_server_url): a small HTTP server on loopback that
// speaks Engine.IO 4 over HTTP long-polling (it offers no upgrade, so the socket.io-client stays on polling) and
// Socket.IO 5 on the main namespace: it answers the handshake, acknowledges the namespace connect, pings idle
// clients, and relays each event that a client emits ("connect user", "chat message", "on typing", ...) with its
// data to every connected client, the sender included, in the order received.
package server.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServer {
  private static final char SEPARATOR = '\u001e';
  private static final long PING_INTERVAL_MS = 25000;
  private final HttpServer server;
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final Map<String, Session> sessions = new LinkedHashMap<>();

  /** One Engine.IO client: the packets waiting for its next poll, and whether it joined the main namespace. */
  private static final class Session {
    final Deque<String> outbox = new ArrayDeque<>();
    boolean joined;
    boolean closed;
  }

  private ChatServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/socket.io/", this::handle);
    server.setExecutor(threads);
  }

  /** Starts a server on 127.0.0.1 at the port of the base address (e.g. "http://127.0.0.1:8097/"). */
  public static ChatServer start(String baseUrl) throws IOException {
    ChatServer chat = new ChatServer(java.net.URI.create(baseUrl).getPort());
    chat.server.start();
    return chat;
  }

  public void stop() {
    synchronized (sessions) {
      for (Session session : sessions.values()) {
        close(session);
      }
      sessions.clear();
    }
    server.stop(0);
    threads.shutdownNow();
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new LinkedHashMap<>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    if (!"polling".equals(query.get("transport"))) {
      reply(exchange, 400, "{\"code\":0,\"message\":\"Transport unknown\"}");
      return;
    }
    String sid = query.get("sid");
    if (sid == null) {
      sid = UUID.randomUUID().toString();
      synchronized (sessions) {
        sessions.put(sid, new Session());
      }
      reply(exchange, 200, "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL_MS
          + ",\"pingTimeout\":20000,\"maxPayload\":1000000}");
      return;
    }
    Session session;
    synchronized (sessions) {
      session = sessions.get(sid);
    }
    if (session == null) {
      reply(exchange, 400, "{\"code\":1,\"message\":\"Session ID unknown\"}");
    } else if ("POST".equals(exchange.getRequestMethod())) {
      String body;
      try (InputStream in = exchange.getRequestBody()) {
        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      for (String packet : body.split(String.valueOf(SEPARATOR))) {
        receive(sid, session, packet);
      }
      reply(exchange, 200, "ok");
    } else {
      reply(exchange, 200, poll(session));
    }
  }

  /** The packets waiting for the client, or a ping after an idle interval, or a close once it is closed. */
  private String poll(Session session) {
    synchronized (session) {
      long end = System.currentTimeMillis() + PING_INTERVAL_MS;
      while (session.outbox.isEmpty() && !session.closed && System.currentTimeMillis() < end) {
        try {
          session.wait(Math.max(1, end - System.currentTimeMillis()));
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          break;
        }
      }
      if (session.outbox.isEmpty()) {
        return session.closed ? "1" : "2";
      }
      StringBuilder payload = new StringBuilder();
      while (!session.outbox.isEmpty()) {
        if (payload.length() > 0) {
          payload.append(SEPARATOR);
        }
        payload.append(session.outbox.poll());
      }
      return payload.toString();
    }
  }

  /** One Engine.IO packet from a client: close (1), pong (3) or a Socket.IO message (4). */
  private void receive(String sid, Session session, String packet) {
    if (packet.isEmpty()) {
      return;
    }
    char type = packet.charAt(0);
    if (type == '1') {
      drop(sid, session);
    } else if (type == '4' && packet.length() > 1) {
      String message = packet.substring(1);
      char kind = message.charAt(0);
      if (kind == '0') {
        synchronized (session) {
          session.joined = true;
        }
        send(session, "40{\"sid\":\"" + UUID.randomUUID() + "\"}");
      } else if (kind == '1') {
        drop(sid, session);
      } else if (kind == '2') {
        // An event, with an acknowledgement id between its type and its data when the client asks one.
        int start = message.indexOf('[');
        if (start > 0) {
          broadcast("42" + message.substring(start));
        }
      }
    }
  }

  private void broadcast(String packet) {
    List<Session> receivers = new ArrayList<>();
    synchronized (sessions) {
      receivers.addAll(sessions.values());
    }
    for (Session session : receivers) {
      boolean joined;
      synchronized (session) {
        joined = session.joined;
      }
      if (joined) {
        send(session, packet);
      }
    }
  }

  private void send(Session session, String packet) {
    synchronized (session) {
      session.outbox.add(packet);
      session.notifyAll();
    }
  }

  private void drop(String sid, Session session) {
    synchronized (sessions) {
      sessions.remove(sid);
    }
    close(session);
  }

  private void close(Session session) {
    synchronized (session) {
      session.closed = true;
      session.joined = false;
      session.notifyAll();
    }
  }

  private static void reply(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
