// Stand-in for the app's backend, written for this project: login, registration, SMS codes,
// profile, passwords, devices and the patient's diagnoses/interests.
package stubserver;

import static stubserver.Store.obj;
import static stubserver.Store.orEmpty;
import static stubserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Map;

final class AccountApi {
  private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}";

  private AccountApi() {
  }

  static void register(ApiServer api, Store st) {
    api.on("POST", "oauth", false, r -> {
      String grant = r.body("grant_type");
      if ("refresh_token".equals(grant)) return st.refresh(r.body("refresh_token"));
      if (grant != null && !"password".equals(grant)) throw ApiError.of(400, "Unsupported grant type");
      JsonObject p = st.findByLogin(r.body("username"));
      if (p == null || !st.checkPassword(p, r.body("password"))) {
        throw new ApiError(401, "invalid_grant", "Invalid username and password combination", null);
      }
      return st.login(p, r.body("device_id"));
    });

    api.on("POST", "hybridauth/login", false, r -> {
      String fbToken = r.body("access_token");
      if (fbToken == null || fbToken.isEmpty()) throw ApiError.of(401, "Invalid access token");
      JsonObject p = null;
      for (JsonObject x : st.patients.values()) if (fbToken.equals(s(x, "facebook_token"))) p = x;
      boolean created = p == null;
      if (created) {
        p = st.newPatient("fb-" + st.newId(), "", st.token());
        p.addProperty("facebook_token", fbToken);
        st.patients.put(s(p, "id"), p);
      }
      JsonObject o = st.login(p, r.body("device_id"));
      o.add("additional", obj("new_created", created, "patient", st.profile(p)));
      return o;
    });

    api.on("POST", "patient", false, r -> {
      String username = trimmed(r.body("username")), password = r.body("password"), email = trimmed(r.body("email"));
      String phone = Store.phone(r.body("phone"));
      if (username == null) throw ApiError.invalid("username", "isEmpty", "Value is required and can't be empty");
      checkPassword(password, "password");
      checkEmail(email);
      st.checkUnique("username", username, null);
      st.checkUnique("email", email, null);
      st.checkUnique("phone", phone, null);
      JsonObject p = st.newPatient(username, phone, password);
      if (email != null) p.addProperty("email", email);
      p.addProperty("first_name", orEmpty(r.body("firstname")));
      p.addProperty("last_name", orEmpty(r.body("lastname")));
      if (r.body("payment_source_type") != null) p.addProperty("payment_source_type", r.body("payment_source_type"));
      st.patients.put(s(p, "id"), p);
      r.status = 201;
      return obj("id", s(p, "id"), "username", username, "activation_token", s(p, "activation_token"));
    });

    api.on("GET", "patient/me", true, r -> st.profile(r.user));
    api.on("PATCH", "patient/{id}", true, r -> updatePatient(st, r));

    api.on("POST", "mobile/verification-sms/send", false, r -> {
      String phone = validPhone(r.body("phone"));
      st.sendCode(phone);
      JsonObject p = st.findByLogin(phone);
      return obj("phone", phone, "payment_source_type", p != null ? orEmpty(s(p, "payment_source_type")) : sourceFor(phone));
    });

    api.on("POST", "mobile/verification-sms/verify", false, r -> {
      String phone = Store.phone(r.body("phone"));
      st.checkCode(phone, r.body("vcode"), "vcode");
      JsonObject p = st.findByLogin(phone);
      boolean created = p == null;
      if (created) {
        p = st.newPatient(phone.substring(1), phone, st.token());
        p.addProperty("payment_source_type", sourceFor(phone));
        st.patients.put(s(p, "id"), p);
      }
      return obj("additional", obj("new_created", created, "patient", st.profile(p), "login", st.login(p, r.body("device_id"))));
    });

    api.on("POST", "patient/update-number", true, r -> {
      String phone = validPhone(r.body("phone"));
      st.checkCode(phone, r.body("vcode"), "vcode");
      st.checkUnique("phone", phone, r.user);
      st.setPhone(r.user, phone);
      st.logoutEverywhere(s(r.user, "id"));
      return obj("additional", obj("new_created", false, "patient", st.profile(r.user), "login", st.login(r.user, null)));
    });

    api.on("GET", "customer/activate", false, r -> {
      JsonObject p = null;
      for (JsonObject x : st.patients.values()) if (r.q("token") != null && r.q("token").equals(s(x, "activation_token"))) p = x;
      if (p == null || !"app_activation".equals(r.q("mode"))) {
        throw ApiError.of(422, "Cannot activate your account.Please verify that your token is not expired and is valid!");
      }
      p.remove("activation_token");
      return obj("refresh", obj("refresh_token", s(st.login(p, r.q("device_id")), "refresh_token")),
          "payment_source_type", orEmpty(s(p, "payment_source_type")));
    });

    api.on("GET", "customer/password-reset", false, r -> {
      JsonObject p = st.findByLogin(r.q("username"));
      if (p == null) throw ApiError.of(404, "Account not found");
      String account = st.token();
      st.resetTokens.put(account, s(p, "id"));
      System.out.println("[stub-server] password reset (" + r.q("method") + ") for " + r.q("username") + ": account=" + account);
      return obj("status", 200, "detail", "A reset link was sent");
    });

    api.on("POST", "customer/password-reset", false, r -> {
      String userId = st.resetTokens.get(orEmpty(r.body("account")));
      if (userId == null) throw ApiError.of(422, "Invalid account token!");
      checkPassword(r.body("new_password"), "new_password");
      st.resetTokens.remove(r.body("account"));
      st.setPassword(st.patients.get(userId), r.body("new_password"));
      st.logoutEverywhere(userId);
      return obj("status", 200, "detail", "Password updated successfully.");
    });

    api.on("POST", "user/change-password", true, r -> {
      if (!st.checkPassword(r.user, r.body("current_password"))) throw ApiError.of(422, "Invalid password provided");
      checkPassword(r.body("new_password"), "new_password");
      st.setPassword(r.user, r.body("new_password"));
      return obj("status", 200, "detail", "Password updated successfully.");
    });

    api.on("GET", "mobile/mobile_devices", true, r -> {
      JsonArray list = new JsonArray();
      for (JsonObject d : st.devicesOf(s(r.user, "id"))) if (ContentApi.where(r, d)) list.add(d);
      return ContentApi.embedded("mobile_devices", list);
    });

    api.on("PATCH", "mobile/mobile_devices/{id}", true, r -> {
      for (JsonObject d : st.devicesOf(s(r.user, "id"))) {
        if (!r.seg[2].equals(s(d, "id"))) continue;
        if (r.body("device_id") != null) d.addProperty("device_id", r.body("device_id"));
        if (r.body("os") != null) d.addProperty("os", r.body("os"));
        return d;
      }
      throw ApiError.of(404, "Device not found");
    });

    api.on("PUT", "mobile/patients/diagnoses", true, r -> {
      String type = r.body("type"), id = r.body("category_id");
      String list = "disease".equals(type) ? "diseases" : "interest".equals(type) ? "interests" : null;
      if (list == null) throw ApiError.invalid("type", "notInArray", "The input was not found in the haystack");
      if (id == null || !st.isUnder(id, list.equals("diseases") ? "9929" : "10051") || !st.childCategories(id).isEmpty()) {
        throw ApiError.invalid("category_id", "noRecordFound", "No record matching the input was found");
      }
      if (!r.user.getAsJsonArray(list).contains(new JsonPrimitive(id))) r.user.getAsJsonArray(list).add(id);
      return st.profile(r.user);
    });

    api.on("DELETE", "mobile/patients/diagnoses/{categoryId}", true, r -> {
      JsonPrimitive id = new JsonPrimitive(r.seg[3]);
      if (!(r.user.getAsJsonArray("diseases").remove(id) | r.user.getAsJsonArray("interests").remove(id))) {
        throw ApiError.of(404, "Category is not in the profile");
      }
      return st.profile(r.user);
    });

    api.on("GET", "vault/configuration/{id}", false, r -> {
      if (!st.vault.has(r.seg[2])) throw ApiError.of(404, "Configuration not found");
      JsonObject o = st.vault.getAsJsonObject(r.seg[2]).deepCopy();
      o.addProperty("id", r.seg[2]);
      return o;
    });

    api.on("GET", "media/{name}", false, r -> {
      r.rawOut = st.media.get(r.seg[1]);
      if (r.rawOut == null) throw ApiError.of(404, "No such file");
      r.rawType = r.seg[1].endsWith(".png") ? "image/png" : "image/jpeg";
      return null;
    });
  }

  /** PATCH patient/{id}: multipart parts email, first_name, last_name, phone, country, birthdate, tags (JSON),
   * payment_source_type, diseases[(i)], interests[(i)] and an optional photo "file". */
  private static JsonObject updatePatient(Store st, Req r) {
    JsonObject p = r.user;
    if (!r.seg[1].equals(s(p, "id"))) throw ApiError.of(403, "You may only change your own profile");
    Map<String, Multipart.Part> form = r.form();
    String email = trimmed(r.formText("email")), phone = Store.phone(r.formText("phone"));
    checkEmail(email);
    st.checkUnique("email", email, p);
    st.checkUnique("phone", phone, p);
    JsonArray tags = null, diseases = ids(st, form, "diseases", "9929"), interests = ids(st, form, "interests", "10051");
    try {
      if (form.containsKey("tags")) tags = JsonParser.parseString(r.formText("tags")).getAsJsonArray();
    } catch (RuntimeException e) {
      throw ApiError.invalid("tags", "invalid", "Tags must be a JSON array");
    }
    if (email != null) p.addProperty("email", email);
    if (!phone.isEmpty()) st.setPhone(p, phone);
    for (String f : new String[]{"first_name", "last_name", "birthdate", "country", "payment_source_type"}) {
      if (form.containsKey(f)) p.addProperty(f, r.formText(f).trim());
    }
    if (tags != null) p.add("tags", tags);
    if (diseases != null) p.add("diseases", diseases);
    if (interests != null) p.add("interests", interests);
    Multipart.Part file = form.get("file");
    if (file != null && file.data.length > 0) {
      String name = "patient-" + s(p, "id") + "-" + st.newId() + (orEmpty(file.filename).toLowerCase().endsWith(".png") ? ".png" : ".jpg");
      st.media.put(name, file.data);
      p.addProperty("media_url", "http://" + r.host + "/media/" + name);
    }
    return st.profile(p);
  }

  /** The category ids sent as parts "list[(0)]", "list[(1)]" ... (null when none was sent). */
  private static JsonArray ids(Store st, Map<String, Multipart.Part> form, String list, String root) {
    JsonArray out = null;
    for (Map.Entry<String, Multipart.Part> e : form.entrySet()) {
      if (!e.getKey().startsWith(list + "[")) continue;
      String id = e.getValue().text().trim();
      if (!st.isUnder(id, root) || id.equals(root)) throw ApiError.invalid(list, "noRecordFound", "No record matching the input was found");
      if (out == null) out = new JsonArray();
      if (!out.contains(new JsonPrimitive(id))) out.add(id);
    }
    return out;
  }

  /** Carrier billing for new numbers of the Zain Iraq range (+964 78x), store billing otherwise. */
  private static String sourceFor(String phone) {
    return phone.startsWith("+96478") ? "zain-iraq" : "android";
  }

  private static String validPhone(String raw) {
    String phone = Store.phone(raw);
    if (phone.length() < 9) throw ApiError.invalid("phone", "invalid", "Invalid phone provided");
    return phone;
  }

  private static void checkPassword(String password, String field) {
    if (password == null || password.length() < 6) throw ApiError.invalid(field, "stringLengthTooShort", "The input is less than 6 characters long");
  }

  private static void checkEmail(String email) {
    if (email != null && !email.matches(EMAIL)) {
      throw ApiError.invalid("email", "emailAddressInvalidFormat", "The input is not a valid email address. Use the basic format local-part@hostname");
    }
  }

  private static String trimmed(String v) {
    return v == null || v.trim().isEmpty() ? null : v.trim();
  }
}
