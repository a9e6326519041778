// Stand-in for the app's backend, written for this project: the in-memory data, seeded from /seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {
  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  static final String PREMIUM = "9340";
  private static final long TOKEN_LIFE_MS = 3600_000L, CODE_LIFE_MS = 600_000L;
  private static final Gson GSON = new Gson();

  final JsonObject vault, carrierPackages, callingCodes;
  final Map<String, JsonObject> patients = new LinkedHashMap<>(), categories = new LinkedHashMap<>();
  final Map<String, JsonObject> content = new LinkedHashMap<>(), pocs = new LinkedHashMap<>();
  final List<JsonObject> subscriptions = new ArrayList<>(), devices = new ArrayList<>();
  final Map<String, String> resetTokens = new HashMap<>();
  final Map<String, byte[]> media = new HashMap<>();
  /** Keys "userId:contentId". */
  final Set<String> likes = new HashSet<>(), reads = new HashSet<>(), seen = new HashSet<>(), views = new HashSet<>();
  final Map<String, JsonObject> favorites = new LinkedHashMap<>();
  /** Phones whose next carrier charge the carrier confirms; only ApiServer.confirmCarrierCharge adds one. */
  final Set<String> confirmedCharges = new HashSet<>();
  /** Sessions {userId, access token, refresh token, expiry millis} by access and by refresh token. */
  private final Map<String, String[]> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
  private final Map<String, String[]> codes = new HashMap<>();
  private final Map<String, String> mineIds = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private int nextId = 5000;

  Store() throws IOException {
    JsonObject seed;
    try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
      if (in == null) throw new IOException("seed.json is not on the classpath");
      seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    vault = seed.getAsJsonObject("vault");
    carrierPackages = seed.getAsJsonObject("carrier_packages");
    callingCodes = seed.getAsJsonObject("calling_codes");
    for (JsonElement e : seed.getAsJsonArray("categories")) categories.put(s(e, "id"), e.getAsJsonObject());
    for (JsonElement e : seed.getAsJsonArray("content")) content.put(s(e, "id"), e.getAsJsonObject());
    for (JsonElement e : seed.getAsJsonArray("pocs")) pocs.put(s(e, "id"), e.getAsJsonObject());
    for (JsonElement e : seed.getAsJsonArray("subscriptions")) subscriptions.add(e.getAsJsonObject());
    for (JsonElement e : seed.getAsJsonArray("patients")) {
      JsonObject p = e.getAsJsonObject();
      setPassword(p, s(p, "password"));
      p.remove("password");
      patients.put(s(p, "id"), p);
    }
  }

  // ---------------------------------------------------------------- small helpers

  /** A string member of a JSON object, null when absent or JSON null. */
  static String s(JsonElement o, String key) {
    JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  static String orEmpty(String v) {
    return v == null ? "" : v;
  }

  /** A JSON object from key, value, key, value ... (values: JSON elements, strings, numbers, booleans, null). */
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
    return o;
  }

  static String now(long plusMillis) {
    return LocalDateTime.now().plus(plusMillis, ChronoUnit.MILLIS).format(TIME);
  }

  String newId() {
    return String.valueOf(nextId++);
  }

  String token() {
    byte[] b = new byte[20];
    random.nextBytes(b);
    return hex(b);
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  /** "+digits", or "" when there are no digits. */
  static String phone(String raw) {
    String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
    return digits.isEmpty() ? "" : "+" + digits;
  }

  /** {calling code, rest} of a "+digits" phone, by the longest known calling code. */
  String[] splitPhone(String phone) {
    String digits = phone.replace("+", "");
    for (int len = 3; len >= 1; len--) {
      if (digits.length() > len && callingCodes.has(digits.substring(0, len))) return new String[]{digits.substring(0, len), digits.substring(len)};
    }
    return new String[]{"", digits};
  }

  // ---------------------------------------------------------------- patients and passwords

  void setPassword(JsonObject p, String password) {
    p.addProperty("salt", token());
    p.addProperty("password_hash", hash(s(p, "salt"), password));
  }

  boolean checkPassword(JsonObject p, String password) {
    return password != null && hash(s(p, "salt"), password).equals(s(p, "password_hash"));
  }

  private static String hash(String salt, String password) {
    try {
      return hex(MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The patient whose username, email or phone is this login name. */
  JsonObject findByLogin(String login) {
    String name = login == null ? "" : login.trim(), asPhone = name.matches("\\+?[0-9 ]+") ? phone(name) : null;
    for (JsonObject p : patients.values()) {
      if (name.equalsIgnoreCase(s(p, "username")) || name.equalsIgnoreCase(s(p, "email"))) return p;
      if (asPhone != null && asPhone.equals(s(p, "phone"))) return p;
    }
    return null;
  }

  /** Throws 422 on the field when another patient already has this value. */
  void checkUnique(String field, String value, JsonObject self) {
    for (JsonObject p : patients.values()) {
      if (p != self && value != null && !value.isEmpty() && value.equalsIgnoreCase(s(p, field))) {
        throw ApiError.invalid(field, "recordFound", "A record matching the input was found");
      }
    }
  }

  JsonObject newPatient(String username, String phone, String password) {
    JsonObject p = obj("id", newId(), "username", username, "payment_source_type", "android", "tags", new JsonArray(),
        "diseases", new JsonArray(), "interests", new JsonArray(), "activation_token", token());
    setPhone(p, phone);
    setPassword(p, password);
    return p;
  }

  /** Sets phone (and the country, when unknown) of a patient. */
  void setPhone(JsonObject p, String phone) {
    p.addProperty("phone", phone);
    String country = phone.isEmpty() ? null : s(callingCodes, splitPhone(phone)[0]);
    if (s(p, "country") == null && country != null) p.addProperty("country", country);
  }

  // ---------------------------------------------------------------- tokens

  /** Issues new tokens (LoginResponse JSON); registers the device on the patient's first login. */
  JsonObject login(JsonObject p, String deviceId) {
    String[] s = {s(p, "id"), token(), token(), String.valueOf(System.currentTimeMillis() + TOKEN_LIFE_MS)};
    byAccess.put(s[1], s);
    byRefresh.put(s[2], s);
    if (deviceId != null && devicesOf(s[0]).isEmpty()) devices.add(obj("id", newId(), "patient_id", s[0], "device_id", deviceId, "os", "android"));
    return obj("access_token", s[1], "expires_in", TOKEN_LIFE_MS / 1000, "token_type", "Bearer", "scope", null,
        "refresh_token", s[2], "payment_source_type", orEmpty(s(p, "payment_source_type")));
  }

  /** New tokens for a refresh token; the old access and refresh tokens stop working. */
  JsonObject refresh(String refreshToken) {
    String[] old = refreshToken == null ? null : byRefresh.remove(refreshToken);
    if (old == null || !patients.containsKey(old[0])) throw ApiError.of(401, "Invalid refresh token");
    byAccess.remove(old[1]);
    return login(patients.get(old[0]), null);
  }

  /** The patient of an "Authorization: Bearer" header, or null. */
  JsonObject authenticate(String header) {
    String[] s = header == null || !header.startsWith("Bearer ") ? null : byAccess.get(header.substring(7).trim());
    if (s != null && Long.parseLong(s[3]) < System.currentTimeMillis()) byAccess.remove(s[1]);
    return s == null || Long.parseLong(s[3]) < System.currentTimeMillis() ? null : patients.get(s[0]);
  }

  void logoutEverywhere(String userId) {
    byAccess.values().removeIf(s -> s[0].equals(userId));
    byRefresh.values().removeIf(s -> s[0].equals(userId));
  }

  /** The records that pass the test, in order (newest first when asked: records are stored oldest first). */
  static List<JsonObject> filter(Iterable<JsonObject> records, boolean newestFirst, Predicate<JsonObject> test) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject o : records) if (test.test(o)) out.add(newestFirst ? 0 : out.size(), o);
    return out;
  }

  List<JsonObject> devicesOf(String userId) {
    return filter(devices, false, d -> userId.equals(s(d, "patient_id")));
  }

  // ---------------------------------------------------------------- SMS codes

  void sendCode(String phone) {
    String code = String.format("%04d", random.nextInt(10000));
    codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE_MS)});
    System.out.println("[stub-server] SMS code for " + phone + ": " + code);
  }

  String lastCode(String phone) {
    String[] c = codes.get(phone(phone));
    return c == null ? null : c[0];
  }

  /** Uses up the code of this phone; 422 on the given field when it is wrong or old. */
  void checkCode(String phone, String code, String field) {
    String[] c = codes.get(phone);
    if (c == null || code == null || !c[0].equals(code.trim())) throw ApiError.invalid(field, "invalid", "Verification code is invalid!");
    codes.remove(phone);
    if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw ApiError.invalid(field, "expired", "Verification code is expired!");
  }

  // ---------------------------------------------------------------- JSON views

  /** UserProfileResponse JSON of a patient. */
  JsonObject profile(JsonObject p) {
    String[] phone = splitPhone(orEmpty(s(p, "phone")));
    JsonArray diseases = new JsonArray(), interests = new JsonArray();
    for (JsonElement id : p.getAsJsonArray("diseases")) diseases.add(category(id.getAsString(), false));
    for (JsonElement id : p.getAsJsonArray("interests")) interests.add(category(id.getAsString(), false));
    return obj("user", obj("id", s(p, "id"), "username", s(p, "username"), "first_name", orEmpty(s(p, "first_name")),
            "last_name", orEmpty(s(p, "last_name")), "email", orEmpty(s(p, "email"))),
        "profile", obj("birthdate", orEmpty(s(p, "birthdate")), "email", orEmpty(s(p, "email")),
            "country", s(p, "country") == null ? null : obj("iso", s(p, "country")),
            "tags", p.get("tags"), "diseases", diseases, "interests", interests),
        "phone_details", phone[1].isEmpty() ? null : obj("phone_ext", phone[0].isEmpty() ? "" : "+" + phone[0], "phone_number", phone[1]),
        "media", s(p, "media_url") == null ? new JsonArray() : obj("url", s(p, "media_url")));
  }

  List<JsonObject> childCategories(String parentId) {
    return filter(categories.values(), false, c -> parentId.equals(s(c, "parent_id")));
  }

  boolean isUnder(String categoryId, String ancestorId) {
    for (String id = categoryId; id != null && categories.containsKey(id); id = s(categories.get(id), "parent_id")) {
      if (id.equals(ancestorId)) return true;
    }
    return false;
  }

  /** A category with its content count ({media: n} over the subtree) and, if asked, its children. */
  JsonObject category(String id, boolean withChildren) {
    JsonObject c = categories.get(id).deepCopy();
    int count = 0;
    for (JsonObject item : content.values()) if (!"trailer".equals(s(item, "section")) && isUnder(s(item, "category_id"), id)) count++;
    c.add("content_count", obj("media", count));
    if (withChildren) {
      JsonArray children = new JsonArray();
      for (JsonObject child : childCategories(id)) children.add(category(s(child, "id"), true));
      c.add("children", children);
    }
    return c;
  }

  /** A content item (Feed JSON) as this patient sees it. */
  JsonObject feed(JsonObject item, JsonObject user) {
    String key = s(user, "id") + ":" + s(item, "id");
    if (!mineIds.containsKey(key)) mineIds.put(key, newId());
    JsonObject f = item.deepCopy(), cat = categories.get(s(item, "category_id"));
    f.remove("section");
    f.addProperty("is_liked_by_me", likes.contains(key));
    f.addProperty("is_favored_by_me", favorites.containsKey(key));
    f.add("mine_info", obj("mine_id", Integer.parseInt(mineIds.get(key)), "is_read", reads.contains(key) ? 1 : 0));
    if (cat != null) {
      f.addProperty("parent_id", s(cat, "id"));
      f.addProperty("category_parent_name", s(cat, "title"));
      f.add("category", category(s(cat, "id"), false));
      JsonObject media = cat.getAsJsonObject("media");
      String image = s(cat, "image") != null || media == null ? s(cat, "image") : s(media.getAsJsonArray("images").get(0), "url");
      if (image != null) f.addProperty("category_parent_image", image);
    }
    LocalDateTime t = LocalDateTime.parse(s(item, "created_at"), TIME), now = LocalDateTime.now();
    JsonObject since = new JsonObject();
    for (ChronoUnit u : new ChronoUnit[]{ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS}) {
      long n = Math.max(0, u.between(t, now));
      t = t.plus(n, u);
      since.addProperty(u.name().toLowerCase(), n);
    }
    f.add("released_since", since);
    return f;
  }

  /** The "userId:contentId" key behind a feed mine_id of this patient, or null. */
  String mineKey(String userId, String mineId) {
    for (Map.Entry<String, String> e : mineIds.entrySet()) if (e.getValue().equals(mineId) && e.getKey().startsWith(userId + ":")) return e.getKey();
    return null;
  }

  /** Counts the items that are neither read nor seen; if clear, marks them seen first, so it counts what is left. */
  int unread(String userId, List<JsonObject> items, boolean clear) {
    int n = 0;
    for (JsonObject item : items) {
      String key = userId + ":" + s(item, "id");
      if (clear) seen.add(key);
      if (!reads.contains(key) && !seen.contains(key)) n++;
    }
    return n;
  }

  // ---------------------------------------------------------------- subscriptions and content lists

  /** Active (not expired) subscriptions of a patient, optionally only those through a doctor. */
  List<JsonObject> activeSubscriptions(String userId, String pocId) {
    return filter(subscriptions, false, sub -> userId.equals(s(sub, "user_id")) && orEmpty(s(sub, "subscription_expire")).compareTo(now(0)) >= 0
        && (pocId == null || pocId.equals(s(sub, "poc_id"))));
  }

  JsonObject addSubscription(String userId, String categoryId, String pocId, String expire) {
    JsonObject sub = obj("subscribe_id", newId(), "user_id", userId, "category_id", categoryId, "subscription_expire", expire, "renew", "0");
    if (pocId != null) sub.addProperty("poc_id", pocId);
    subscriptions.add(sub);
    return sub;
  }

  /** Content items directly in a category (trailers aside), newest first. */
  List<JsonObject> itemsOf(String categoryId) {
    return filter(content.values(), true, item -> !"trailer".equals(s(item, "section")) && categoryId.equals(s(item, "category_id")));
  }

  /** A doctor's own posts, newest first. */
  List<JsonObject> postsOf(String pocId) {
    return filter(content.values(), true, item -> pocId.equals(s(item, "poc_id")));
  }
}
