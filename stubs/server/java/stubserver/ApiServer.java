// Stand-in for the app's backend, written for this project: a small working replacement of the API
// server the app talks to (JDK HttpServer + Gson, in-memory data seeded from /seed.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
  interface Handler {
    JsonElement handle(Req r) throws Exception;
  }

  private static final class Route {
    final String method;
    final String[] parts;
    final boolean auth;
    final Handler handler;

    Route(String method, String path, boolean auth, Handler handler) {
      this.method = method;
      this.parts = path.split("/");
      this.auth = auth;
      this.handler = handler;
    }

    boolean matches(String[] seg) {
      if (seg.length != parts.length) return false;
      for (int i = 0; i < seg.length; i++) if (!parts[i].startsWith("{") && !parts[i].equals(seg[i])) return false;
      return true;
    }
  }

  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private final List<Route> routes = new ArrayList<>();
  private final Store store;
  private final HttpServer http;
  private final ExecutorService pool;

  private ApiServer(int port) throws IOException {
    store = new Store();
    AccountApi.register(this, store);
    ContentApi.register(this, store);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::dispatch);
  }

  /** Starts the server on 127.0.0.1; port 0 takes any free port. */
  public static ApiServer start(int port) throws IOException {
    ApiServer s = new ApiServer(port);
    s.http.start();
    return s;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** The last SMS/OTP code made for this phone (any format; only its digits count), or null. */
  public String lastSmsCode(String phone) {
    synchronized (store) {
      return store.lastCode(phone);
    }
  }

  /**
   * For tests only: the carrier confirms the next charge of this phone, so its next carrier
   * subscription with the right code is added. Nothing else reaches this; every other charge stays
   * unconfirmed ("SUBSCRIPTION IN PROCESS") and the user unpaid.
   */
  public void confirmCarrierCharge(String phone) {
    synchronized (store) {
      store.confirmedCharges.add(Store.phone(phone));
    }
  }

  public static void main(String[] args) throws IOException {
    ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("[stub-server] listening on http://127.0.0.1:" + s.port() + "/");
  }

  /** Registers a route; "{x}" in the path matches any one segment. */
  void on(String method, String path, boolean auth, Handler handler) {
    routes.add(new Route(method, path, auth, handler));
  }

  private void dispatch(HttpExchange ex) throws IOException {
    int status;
    byte[] out;
    String type = "application/problem+json; charset=utf-8";
    try {
      Req r = new Req(ex);
      Route route = null;
      boolean pathKnown = false;
      for (Route c : routes) {
        pathKnown |= c.matches(r.seg);
        if (route == null && c.matches(r.seg) && c.method.equals(r.method)) route = c;
      }
      if (route == null) throw pathKnown ? ApiError.of(405, "Method not allowed") : ApiError.of(404, "Not found");
      JsonElement result;
      synchronized (store) {
        if (route.auth && (r.user = store.authenticate(r.auth)) == null) throw ApiError.of(401, "Invalid or expired access token");
        result = route.handler.handle(r);
      }
      status = r.status;
      out = r.rawOut != null ? r.rawOut : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
      type = r.rawOut != null ? r.rawType : "application/json; charset=utf-8";
    } catch (ApiError e) {
      status = e.status;
      out = GSON.toJson(e.body()).getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      status = 500;
      out = GSON.toJson(new ApiError(500, "Internal Server Error", String.valueOf(e), null).body()).getBytes(StandardCharsets.UTF_8);
    }
    System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }
}
