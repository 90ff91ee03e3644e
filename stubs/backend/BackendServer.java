// Stand-in for the app's backend, for local runs and tests: a small HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver + Gson) keeping all state in memory, seeded from /backend/seed.json.
// Run: java -cp <classes>:<stubs dir>:<gson.jar> backend.BackendServer [port]   (default 8180)
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.*;

public final class BackendServer {
  /** The client's conventions: snake_case keys, dates as 2024-05-01T14:03:07+08:00. */
  static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(formatDate(d)))
      .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> parseDate(j))
      .create();

  private final HttpServer server;
  private final Api api;
  private volatile boolean verbose;

  /** Binds 127.0.0.1:port (0 = any free port) with fresh state from the seed; call start(). */
  public BackendServer(int port) {
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    api = new Api(this::port);
    server.createContext("/", this::handle);
  }

  public void start() { server.start(); }

  public void stop() { server.stop(0); }

  public int port() { return server.getAddress().getPort(); }

  /** Mails the server would have sent (account activation, password reset): kind, to, id, code, link. */
  public List<Map<String, String>> mailbox() {
    synchronized (api) { return List.copyOf(api.mailbox); }
  }

  /** The restaurant's side, which the app has no call for: move an order to status 0-7. */
  public void setOrderStatus(int orderId, int status) {
    synchronized (api) { api.restaurantSetsStatus(orderId, status); }
  }

  /** A chain's side, which the app has no call for: opens n more branches of the restaurant, at its address. */
  public void openBranches(int restaurantId, int n) {
    synchronized (api) { api.openBranches(restaurantId, n); }
  }

  public static void main(String[] args) {
    BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
    s.verbose = true;
    s.start();
    System.out.println("Backend stand-in on http://127.0.0.1:" + s.port() + "/ (FAQ CMS under /faq/api/)");
  }

  private void handle(HttpExchange ex) {
    try (ex) {
      Req r = new Req();
      r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      r.path = ex.getRequestURI().getRawPath().replaceFirst("^/", "");
      r.query = parseForm(ex.getRequestURI().getRawQuery());
      r.headers = ex.getRequestHeaders();
      r.body = ex.getRequestBody().readAllBytes();
      int code = 200;
      byte[] out = null;
      String type = "application/json; charset=utf-8";
      try {
        r.parseBody();
        Object res;
        synchronized (api) { res = api.dispatch(r); }
        if (res == null) code = 204;
        else if (res instanceof Api.Raw raw) { out = raw.data(); type = raw.type(); }
        else out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
      } catch (ApiError e) {
        code = e.status;
        out = GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
      } catch (RuntimeException e) {
        e.printStackTrace();
        code = 500;
        out = GSON.toJson(new ApiError(500, 500, "Server error: " + e).body()).getBytes(StandardCharsets.UTF_8);
      }
      if (verbose) System.out.println(r.method + " /" + r.path + " -> " + code);
      if (out != null) ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(code, out == null ? -1 : out.length);
      if (out != null) ex.getResponseBody().write(out);
    } catch (IOException ignored) { // the client went away
    }
  }

  static Map<String, String> parseForm(String raw) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
      String[] p = (kv + "=").split("=", 2);
      m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1].replaceFirst("=$", ""), StandardCharsets.UTF_8));
    }
    return m;
  }

  static String formatDate(Date d) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    f.setTimeZone(TimeZone.getTimeZone(Api.HK));
    return f.format(d);
  }

  /** ISO dates with an offset, or epoch millis; the client's own odd forms give null. */
  static Date parseDate(JsonElement j) {
    if (j == null || !j.isJsonPrimitive()) return null;
    if (j.getAsJsonPrimitive().isNumber()) return new Date(j.getAsLong());
    try {
      return Date.from(OffsetDateTime.parse(j.getAsString()).toInstant());
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** One request: path without the leading '/', query, and a form or JSON body. */
  static final class Req {
    String method, path;
    Map<String, String> query, form = Map.of();
    Headers headers;
    byte[] body;
    JsonObject json;
    List<String> vars = List.of();

    void parseBody() {
      String ct = contentType().toLowerCase(Locale.ROOT), text = new String(body, StandardCharsets.UTF_8).trim();
      if (ct.contains("x-www-form-urlencoded")) form = parseForm(text);
      else if (!ct.contains("multipart/") && (text.startsWith("{") || ct.contains("json") && !text.isEmpty())) {
        try {
          json = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
          throw new ApiError(400, 400, "The body must be a JSON object");
        }
      }
    }

    String contentType() { return Objects.toString(headers.getFirst("Content-Type"), ""); }

    int var(int i) { return Integer.parseInt(vars.get(i)); }

    /** A form field (or, for convenience, a top-level JSON string). */
    String f(String name) {
      if (form.containsKey(name)) return form.get(name);
      JsonElement e = json == null ? null : json.get(name);
      return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    String q(String name) { return query.get(name); }
  }

  /** An error answer: HTTP status plus the body {"error":{"id","message","parameters":{"order_id"}}}. */
  static final class ApiError extends RuntimeException {
    final int status, id;
    final Integer orderId;

    ApiError(int status, int id, String message) { this(status, id, message, null); }

    ApiError(int status, int id, String message, Integer orderId) {
      super(message);
      this.status = status;
      this.id = id;
      this.orderId = orderId;
    }

    Map<String, Object> body() {
      Map<String, Object> e = new LinkedHashMap<>();
      e.put("id", id);
      e.put("message", getMessage());
      if (orderId != null) e.put("parameters", Map.of("order_id", orderId));
      return Map.of("error", e);
    }
  }
}
