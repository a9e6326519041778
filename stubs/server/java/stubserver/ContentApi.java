// Stand-in for the app's backend, written for this project: content, feed, doctors, prescriptions,
// favourites, likes, read marks, subscriptions and the carrier (Zain Iraq) billing endpoints.
package stubserver;

import static stubserver.Store.obj;
import static stubserver.Store.orEmpty;
import static stubserver.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentApi {
  private ContentApi() {
  }

  static void register(ApiServer api, Store st) {
    api.on("GET", "content/categories/tree", true, r -> {
      String root = orEmpty(r.q("root_id"));
      if (!st.categories.containsKey(root)) throw ApiError.of(404, "Category not found");
      JsonArray result = new JsonArray();
      for (JsonObject c : st.childCategories(root)) result.add(st.category(s(c, "id"), true));
      return obj("root_id", Integer.parseInt(root), "result", result);
    });

    api.on("GET", "content/articles/{id}", true, r -> st.feed(item(st, r.seg[2], null), r.user));
    api.on("GET", "prescribe/broadcast/{id}", true, r -> st.feed(item(st, r.seg[2], "broadcast"), r.user));

    api.on("GET", "patient/feed", true, r -> {
      JsonArray mine = new JsonArray();
      mine.addAll(r.user.getAsJsonArray("diseases"));
      mine.addAll(r.user.getAsJsonArray("interests"));
      // JsonArray.contains compares JSON values, so a category_id of 5 does not match an interest
      // stored as the string "5".
      List<JsonObject> items = Store.filter(st.content.values(), true, item -> "feed".equals(s(item, "section")) && mine.contains(item.get("category_id")));
      JsonObject pagination = obj("total_unread", st.unread(s(r.user, "id"), items, "1".equals(r.q("clear_is_read"))));
      return obj("content", feeds(st, r, slice(r, items, pagination, 25)), "pagination", pagination);
    });

    api.on("GET", "patient/feed/all", true, r -> {
      String uid = s(r.user, "id"), country = orEmpty(r.q("country"));
      JsonArray list = new JsonArray();
      for (JsonObject poc : st.pocs.values()) {
        if (!country.isEmpty() && !country.equalsIgnoreCase(s(poc.get("country"), "iso"))) continue;
        List<JsonObject> items = st.postsOf(s(poc, "id"));
        for (JsonObject sub : st.activeSubscriptions(uid, s(poc, "id"))) items.addAll(st.itemsOf(s(sub, "category_id")));
        list.add(obj("poc", poc(st, poc, uid), "total_unread_count", String.valueOf(st.unread(uid, items, "1".equals(r.q("clear_is_read")))),
            "last_updated", items.isEmpty() ? s(poc, "created_at") : latest(items)));
      }
      return obj("content", list);
    });

    api.on("GET", "patient/feed/all/{id}", true, r -> {
      List<JsonObject> items = st.postsOf(s(poc(st, r.seg[3]), "id"));
      JsonArray result = new JsonArray();
      for (JsonObject item : items) result.add(obj("id", s(item, "id"), "type", s(item, "type"), "entity", st.feed(item, r.user)));
      return obj("result", result, "poc_unread_count", pageBadge(st, r, s(r.user, "id"), items));
    });

    api.on("GET", "favorite/content", true, r -> {
      List<String> sections = new ArrayList<>();
      // Indexes are read from sections[0] up to the first missing one, so sections[0] and
      // sections[2] without sections[1] yield one section.
      for (int i = 0; r.q("sections[" + i + "]") != null; i++) sections.add(r.q("sections[" + i + "]"));
      List<JsonObject> items = new ArrayList<>();
      for (Map.Entry<String, JsonObject> e : st.favorites.entrySet()) {
        String[] key = e.getKey().split(":");
        // Each match is put at the front, so items come out in the reverse of the map's iteration
        // order.
        if (key[0].equals(s(r.user, "id")) && (sections.isEmpty() || sections.contains(s(e.getValue(), "source")))) items.add(0, st.content.get(key[1]));
      }
      JsonObject pagination = new JsonObject();
      return obj("data", obj("result", feeds(st, r, slice(r, items, pagination, 25))), "pagination", pagination);
    });

    api.on("PUT", "content/favorite/{id}", true, r -> {
      JsonObject item = item(st, r.seg[2], null);
      String key = s(r.user, "id") + ":" + s(item, "id");
      st.favorites.remove(key);
      st.favorites.put(key, obj("source", r.body("source") == null ? "feed" : r.body("source"), "poc_id", r.body("poc_id"), "category_id", r.body("category_id")));
      return st.feed(item, r.user);
    });

    api.on("DELETE", "content/favorite/{id}", true, r -> {
      JsonObject item = item(st, r.seg[2], null);
      st.favorites.remove(s(r.user, "id") + ":" + s(item, "id"));
      return st.feed(item, r.user);
    });

    api.on("PUT", "content/like/{id}", true, r -> like(st, r, true));
    api.on("DELETE", "content/like/{id}", true, r -> like(st, r, false));

    api.on("POST", "patient/content-read", true, r -> {
      JsonObject item = item(st, r.body("content_id"), null);
      st.reads.add(s(r.user, "id") + ":" + s(item, "id"));
      // reads can be set and cleared, but views_count rises only on a user's first read of an
      // item.
      if (st.views.add(s(r.user, "id") + ":" + s(item, "id"))) add(item, "views_count", 1);
      return st.feed(item, r.user);
    });

    api.on("PUT", "telteria_app_feed/{id}", true, r -> {
      String key = st.mineKey(s(r.user, "id"), r.seg[1]);
      if (key == null) throw ApiError.of(404, "Feed entry not found");
      // Only an is_read equal to "false" unmarks the entry; anything else, including an absent
      // value, marks it read.
      if ("false".equals(r.body("is_read"))) st.reads.remove(key);
      else st.reads.add(key);
      return st.feed(st.content.get(key.split(":")[1]), r.user);
    });

    api.on("GET", "subscribe2category", true, r -> {
      JsonArray list = new JsonArray();
      for (JsonObject sub : st.activeSubscriptions(s(r.user, "id"), null)) if (where(r, sub)) list.add(sub);
      return embedded("subscribe2category", list);
    });

    api.on("POST", "subscribe2category", true, r -> {
      String categoryId = orEmpty(r.body("category_id")), expire = expiry(r.body("subscription_expire"));
      if (!st.categories.containsKey(categoryId)) throw ApiError.invalid("category_id", "noRecordFound", "No record matching the input was found");
      // Premium is bought through Google Play, which can't verify a purchase here: the store sync stays unpaid.
      if (Store.PREMIUM.equals(categoryId)) throw ApiError.of(402, "The store purchase could not be verified");
      for (JsonObject sub : st.activeSubscriptions(s(r.user, "id"), null)) {
        // Only subscriptions without a poc_id block this, so a doctor's prescription of the same
        // category does not.
        if (categoryId.equals(s(sub, "category_id")) && s(sub, "poc_id") == null) throw ApiError.of(422, "The subscription already exists");
      }
      r.status = 201;
      return st.addSubscription(s(r.user, "id"), categoryId, null, expire);
    });

    api.on("POST", "subscription", true, r -> selfEnroll(st, r));

    api.on("GET", "prescribe/category/tree", true, r -> {
      JsonObject poc = poc(st, r.q("poc_id"));
      List<JsonObject> subs = st.activeSubscriptions(s(r.user, "id"), s(poc, "id"));
      JsonArray result = new JsonArray();
      for (JsonElement offered : poc.getAsJsonArray("offers")) {
        JsonObject c = st.category(offered.getAsString(), true);
        for (JsonElement child : c.getAsJsonArray("children")) {
          for (JsonObject sub : subs) {
            if (s(sub, "category_id").equals(s(child, "id"))) child.getAsJsonObject().add("subscription", obj("subscribe_id", s(sub, "subscribe_id")));
          }
        }
        result.add(c);
      }
      JsonObject pagination = new JsonObject();
      slice(r, new ArrayList<>(), pagination, 25);
      return obj("result", result, "self_enrollment_count", poc.get("self_enrollment_count"), "subscription_count", subs.size(), "pagination", pagination);
    });

    api.on("GET", "prescribe/prescriptions/my/{doctorId}", true, r -> {
      String uid = s(r.user, "id");
      List<JsonObject> subs = st.activeSubscriptions(uid, s(poc(st, r.seg[3]), "id"));
      Map<String, List<JsonObject>> byParent = new LinkedHashMap<>();
      for (JsonObject sub : subs) {
        String parent = s(st.categories.get(s(sub, "category_id")), "parent_id");
        if (!byParent.containsKey(parent)) byParent.put(parent, new ArrayList<>());
        byParent.get(parent).add(sub);
      }
      JsonArray result = new JsonArray();
      int total = 0;
      for (Map.Entry<String, List<JsonObject>> e : byParent.entrySet()) {
        JsonArray topics = new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject sub : e.getValue()) {
          JsonObject topic = st.category(s(sub, "category_id"), false);
          topic.add("subscription", obj("subscribe_id", s(sub, "subscribe_id")));
          topics.add(topic);
          items.addAll(st.itemsOf(s(sub, "category_id")));
        }
        int unread = pageBadge(st, r, uid, items);
        total += unread;
        result.add(obj("category", st.category(e.getKey(), false), "topics", topics, "content_count", String.valueOf(items.size()),
            "prescription_unread_count", String.valueOf(unread), "last_updated", items.isEmpty() ? null : latest(items)));
      }
      return obj("result", result, "prescription_unread_count", total, "subscription_count", subs.size());
    });

    api.on("GET", "prescribe/prescriptions/my/{doctorId}/{categoryId}/{topicId}", true, r -> {
      JsonObject poc = poc(st, r.seg[3]);
      List<JsonObject> subs = st.activeSubscriptions(s(r.user, "id"), s(poc, "id"));
      boolean prescribed = false;
      for (JsonObject sub : subs) prescribed |= r.seg[5].equals(s(sub, "category_id"));
      if (!prescribed || !r.seg[4].equals(s(st.categories.get(r.seg[5]), "parent_id"))) throw ApiError.of(404, "Topic is not prescribed to you");
      JsonObject pagination = new JsonObject();
      JsonArray result = feeds(st, r, slice(r, st.itemsOf(r.seg[5]), pagination, 30));
      return obj("result", result, "self_enrollment_count", poc.get("self_enrollment_count"), "subscription_count", subs.size(), "pagination", pagination);
    });

    api.on("GET", "chargeability/content/{id}", true, r -> {
      if (!st.categories.containsKey(r.seg[2])) throw ApiError.of(404, "Category not found");
      return obj("result", feeds(st, r, st.itemsOf(r.seg[2])));
    });

    api.on("GET", "carriers/get-operator-packages/zain-iraq", true, r -> st.carrierPackages);

    api.on("GET", "carriers/subscribe-send-otp", true, r -> {
      if (orEmpty(s(r.user, "phone")).isEmpty()) throw ApiError.of(422, "Invalid phone provided");
      st.sendCode(s(r.user, "phone"));
      return obj("Success", true, "Message", "success");
    });

    api.on("POST", "carriers/subscribe", true, r -> {
      String cycle = orEmpty(r.formText("charge_cycle")).trim();
      if (!st.carrierPackages.getAsJsonObject("charge_cycle").has(cycle)) throw ApiError.of(422, "INVALID CHARGE CYCLE");
      for (JsonObject sub : st.activeSubscriptions(s(r.user, "id"), null)) {
        if (Store.PREMIUM.equals(s(sub, "category_id"))) throw ApiError.of(422, "SUBSCRIPTION EXISTS");
      }
      try {
        st.checkCode(orEmpty(s(r.user, "phone")), r.formText("vcode"), "vcode");
      } catch (ApiError e) {
        throw ApiError.of(422, "INVALID OTP CODE");
      }
      // The carrier can't charge here: the charge stays unconfirmed unless a test confirmed it (ApiServer.confirmCarrierCharge).
      if (!st.confirmedCharges.remove(Store.phone(s(r.user, "phone")))) throw ApiError.of(402, "SUBSCRIPTION IN PROCESS");
      r.user.addProperty("payment_source_type", "zain-iraq");
      r.status = 201;
      // The cycle key counts days: 30 gives 30 × 86,400,000 = 2,592,000,000 ms of subscription
      // from now.
      return st.addSubscription(s(r.user, "id"), Store.PREMIUM, null, Store.now(Long.parseLong(cycle) * 86_400_000L));
    });
  }

  /** POST subscription: the patient picks topics a doctor offers, up to the doctor's self_enrollment_count. */
  private static JsonElement selfEnroll(Store st, Req r) {
    String uid = s(r.user, "id");
    List<JsonObject> removed = new ArrayList<>();
    JsonArray unsubResults = new JsonArray(), subResults = new JsonArray();
    for (JsonElement e : array(r.json(), "unsubscriptions_category")) {
      JsonObject match = null;
      for (JsonObject sub : st.activeSubscriptions(uid, null)) {
        if (s(sub, "poc_id") != null && s(sub, "subscribe_id").equals(s(e, "subscribe_id"))) match = sub;
      }
      if (match != null) removed.add(match);
      unsubResults.add(obj("result", match != null));
    }
    Map<String, Integer> counts = new LinkedHashMap<>();
    List<JsonObject[]> wanted = new ArrayList<>();
    for (JsonElement e : array(r.json(), "subscriptions_category")) {
      String pocId = orEmpty(s(e, "poc_id")), categoryId = orEmpty(s(e, "category_id"));
      if (s(e, "user_id") != null && !uid.equals(s(e, "user_id"))) throw ApiError.of(403, "You may only subscribe yourself");
      JsonObject poc = poc(st, pocId), existing = null;
      boolean offered = false;
      for (JsonElement o : poc.getAsJsonArray("offers")) offered |= o.getAsString().equals(s(st.categories.get(categoryId), "parent_id"));
      if (!offered) throw ApiError.invalid("category_id", "notOffered", "The doctor does not offer this topic");
      int count = 0;
      for (JsonObject sub : st.activeSubscriptions(uid, pocId)) {
        if (removed.contains(sub)) continue;
        count++;
        if (categoryId.equals(s(sub, "category_id"))) existing = sub;
      }
      if (!counts.containsKey(pocId)) counts.put(pocId, count);
      // The count starts once per doctor as current subscriptions minus those being removed, then
      // grows per new topic. With a limit of 2 and one kept topic, the first new topic makes 2 and
      // the second makes 3 and fails.
      if (existing == null && counts.merge(pocId, 1, Integer::sum) > poc.get("self_enrollment_count").getAsInt()) {
        throw ApiError.of(422, "Self enrollment limit reached");
      }
      wanted.add(new JsonObject[]{obj("category_id", categoryId, "poc_id", pocId, "expire", expiry(s(e, "subscription_expire"))), existing});
    }
    // Removals and additions happen only here, after every requested topic passed its checks, so
    // any error above leaves the store unchanged.
    st.subscriptions.removeAll(removed);
    for (JsonObject[] w : wanted) {
      subResults.add(obj("result", w[1] != null ? w[1] : st.addSubscription(uid, s(w[0], "category_id"), s(w[0], "poc_id"), s(w[0], "expire"))));
    }
    return obj("result", obj("subscriptions_category", subResults, "unsubscriptions_category", unsubResults));
  }

  private static JsonElement like(Store st, Req r, boolean on) {
    JsonObject item = item(st, r.seg[2], null);
    String key = s(r.user, "id") + ":" + s(item, "id");
    // The counter moves only when the set changed, so a repeated like or unlike leaves it as it
    // is; add also keeps it at zero or above.
    if (on ? st.likes.add(key) : st.likes.remove(key)) add(item, "likes_count", on ? 1 : -1);
    return st.feed(item, r.user);
  }

  /**
   * The unread count of a page that shows it as its badge (a doctor's posts, a doctor's prescriptions):
   * counted before the page's clear_is_read request clears it.
   */
  private static int pageBadge(Store st, Req r, String uid, List<JsonObject> items) {
    int unread = st.unread(uid, items, false);
    st.unread(uid, items, "1".equals(r.q("clear_is_read")));
    return unread;
  }

  private static void add(JsonObject item, String counter, int delta) {
    item.addProperty(counter, Math.max(0, (item.has(counter) ? item.get(counter).getAsInt() : 0) + delta));
  }

  private static JsonObject item(Store st, String id, String type) {
    JsonObject item = id == null ? null : st.content.get(id);
    if (item == null || (type != null && !type.equals(s(item, "type")))) throw ApiError.of(404, "Content not found");
    return item;
  }

  private static JsonObject poc(Store st, String id) {
    JsonObject poc = id == null ? null : st.pocs.get(id);
    if (poc == null) throw ApiError.of(404, "Doctor not found");
    return poc;
  }

  /** Poc JSON: the seed doctor without its offer list, with this patient's subscription count. */
  private static JsonObject poc(Store st, JsonObject poc, String uid) {
    JsonObject p = poc.deepCopy();
    p.remove("offers");
    p.addProperty("subscription_count", st.activeSubscriptions(uid, s(poc, "id")).size());
    return p;
  }

  private static JsonArray feeds(Store st, Req r, List<JsonObject> items) {
    JsonArray out = new JsonArray();
    for (JsonObject item : items) out.add(st.feed(item, r.user));
    return out;
  }

  /** The requested page (query page, page_size) of a list; fills the pagination object. */
  private static List<JsonObject> slice(Req r, List<JsonObject> all, JsonObject pagination, int defaultSize) {
    // With 7 items, size 3 and page 3, from is 6 and one item returns; page 5 gives from 7 and an
    // empty list.
    int size = Math.max(1, Math.min(100, r.intQ("page_size", defaultSize))), page = Math.max(1, r.intQ("page", 1));
    int from = Math.min(all.size(), (page - 1) * size);
    pagination.addProperty("page", page);
    pagination.addProperty("page_size", size);
    pagination.addProperty("page_count", (all.size() + size - 1) / size);
    pagination.addProperty("total_items", all.size());
    return all.subList(from, Math.min(all.size(), from + size));
  }

  private static String latest(List<JsonObject> items) {
    String max = "";
    for (JsonObject item : items) if (s(item, "created_at").compareTo(max) > 0) max = s(item, "created_at");
    return max;
  }

  /** A "yyyy-MM-dd HH:mm:ss" expiry (one year from now when absent); 422 when malformed. */
  private static String expiry(String value) {
    try {
      // A given value is parsed and reformatted, so surrounding spaces are dropped; absent means
      // 365 days from now.
      return value == null ? Store.now(365L * 86_400_000L) : LocalDateTime.parse(value.trim(), Store.TIME).format(Store.TIME);
    } catch (java.time.format.DateTimeParseException e) {
      throw ApiError.invalid("subscription_expire", "dateInvalidDate", "The input does not appear to be a valid date");
    }
  }

  private static JsonArray array(JsonObject o, String key) {
    return o.get(key) != null && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
  }

  /** Applies the query filters where[i][field] / [type] (equalTo only) / [value] to one record. */
  static boolean where(Req r, JsonObject record) {
    for (int i = 0; r.q("where[" + i + "][field]") != null; i++) {
      String type = r.q("where[" + i + "][type]");
      if (type != null && !"equalTo".equals(type)) throw ApiError.of(400, "Unsupported filter type " + type);
      if (!orEmpty(r.q("where[" + i + "][value]")).equals(s(record, r.q("where[" + i + "][field]")))) return false;
    }
    return true;
  }

  static JsonObject embedded(String name, JsonArray list) {
    return obj("_embedded", obj(name, list), "total_items", list.size());
  }
}
