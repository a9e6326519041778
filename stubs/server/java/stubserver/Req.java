// Stand-in for the app's backend, written for this project: one parsed HTTP request.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
  final String method, host, auth, contentType;
  final String[] seg;
  final Map<String, String> query = new HashMap<>();
  private final byte[] raw;
  private JsonObject json;
  private Map<String, Multipart.Part> form;
  /** Set by the server for routes that need a login: the patient of the bearer token. */
  JsonObject user;
  int status = 200;
  /** A handler that answers with bytes instead of JSON sets these and returns null. */
  byte[] rawOut;
  String rawType;

  Req(HttpExchange ex) throws IOException {
    method = ex.getRequestMethod().toUpperCase();
    String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", ""), q = ex.getRequestURI().getRawQuery();
    seg = path.isEmpty() ? new String[0] : path.split("/+");
    for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i]);
    for (String pair : q == null ? new String[0] : q.split("&")) {
      int eq = pair.indexOf('=');
      query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
    }
    host = ex.getRequestHeaders().containsKey("Host") ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1";
    auth = ex.getRequestHeaders().getFirst("Authorization");
    contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    raw = readAll(ex.getRequestBody());
  }

  String q(String key) {
    return query.get(key);
  }

  int intQ(String key, int fallback) {
    return query.containsKey(key) && query.get(key).matches("[0-9]{1,9}") ? Integer.parseInt(query.get(key)) : fallback;
  }

  /** The JSON body as an object ({} when empty); 400 when it is not a JSON object. */
  JsonObject json() {
    if (json == null) {
      String text = new String(raw, StandardCharsets.UTF_8).trim();
      try {
        JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        json = e.getAsJsonObject();
      } catch (JsonParseException | IllegalStateException e) {
        throw ApiError.of(400, "Malformed JSON body");
      }
    }
    return json;
  }

  /** A string member of the JSON body, null when absent or JSON null. */
  String body(String key) {
    return Store.s(json(), key);
  }

  Map<String, Multipart.Part> form() {
    if (form == null && !contentType.toLowerCase().startsWith("multipart/form-data")) throw ApiError.of(415, "multipart/form-data expected");
    if (form == null) form = Multipart.parse(raw, contentType);
    return form;
  }

  String formText(String name) {
    Multipart.Part p = form().get(name);
    return p == null ? null : p.text();
  }

  private static String decode(String s) throws UnsupportedEncodingException {
    return URLDecoder.decode(s, "UTF-8");
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }
}
