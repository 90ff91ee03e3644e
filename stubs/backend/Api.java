// Stand-in for the app's backend, for local runs and tests: the in-memory state, seeded from
// /backend/seed.json, and a handler for every endpoint the app's UI calls (API.md section 2).
// Error ids the client knows are used where they apply; other errors use the HTTP status as id.
package backend;

import static backend.BackendServer.GSON;

import backend.BackendServer.ApiError;
import backend.BackendServer.Req;
import backend.Model.*;
import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;

final class Api {
  static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
  private static final String E164 = "\\+\\d{8,15}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

  interface Handler { Object handle(Req r); }
  record Route(String method, String[] segs, Handler h) {}
  record Raw(byte[] data, String type) {}

  private final IntSupplier port;
  private final SecureRandom random = new SecureRandom();
  private final List<Route> routes = new ArrayList<>();
  private final Date seededAt = new Date();
  private int seq = 1000; // ids of everything created at run time
  private final Settings settings;
  private final JsonObject faq;
  private final Map<Integer, Restaurant> restaurants = new LinkedHashMap<>();
  private final Map<Integer, Dish> dishes = new HashMap<>();
  private final Map<Integer, OptionGroup> groups = new HashMap<>();
  private final Map<Integer, User> users = new LinkedHashMap<>();
  private final Map<Integer, Address> addresses = new LinkedHashMap<>();
  private final Map<Integer, Card> cards = new LinkedHashMap<>();
  private final Map<Integer, Campaign> campaigns = new LinkedHashMap<>();
  private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
  private final Map<Integer, Order> orders = new LinkedHashMap<>();
  private final Map<Integer, Activity> activities = new LinkedHashMap<>();
  private final Map<Integer, Device> devices = new LinkedHashMap<>();
  private final Map<Integer, Image> images = new HashMap<>();
  private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
  private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
  private final Map<String, String> verifications = new HashMap<>(); // verification token -> phone
  final List<Map<String, String>> mailbox = new ArrayList<>();

  Api(IntSupplier port) {
    this.port = port;
    Seed s;
    try (InputStream in = Objects.requireNonNull(Api.class.getResourceAsStream("/backend/seed.json"), "/backend/seed.json")) {
      s = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    settings = s.settings;
    faq = s.faq;
    for (Restaurant r : s.restaurants) {
      restaurants.put(r.id, r);
      for (OptionGroup g : r.optionGroups) {
        groups.put(g.id, g);
        g.restaurantId = r.id;
        g.foodExtras.forEach(e -> e.restaurantId = r.id);
      }
      for (Category c : r.categories)
        for (Dish d : c.foodItems) { d.restaurantId = r.id; d.categoryId = c.id; dishes.put(d.id, d); }
    }
    s.users.forEach(u -> users.put(u.id, u));
    s.addresses.forEach(a -> addresses.put(a.id, a));
    s.cards.forEach(c -> { cards.put(c.id, c); c.partialPan = c.pan.substring(0, 4) + c.pan.substring(c.pan.length() - 4); });
    s.couponCampaigns.forEach(c -> { campaigns.put(c.id, c); c.insertedAt = c.updatedAt = seededAt; });
    campaigns.values().forEach(c -> c.restaurant = c.restaurantId == null ? null : restaurantView(restaurants.get(c.restaurantId), null));
    s.coupons.forEach(c -> coupons.put(c.id, c));
    routes();
  }

  // ---- routing

  private void on(String method, String pattern, Handler h) { routes.add(new Route(method, pattern.split("/", -1), h)); }

  /** "{}" matches an integer only, so literal segments (order/incomplete) never clash with ids. */
  Object dispatch(Req r) {
    String[] segs = r.path.split("/", -1);
    boolean pathFound = false;
    for (Route rt : routes) {
      if (rt.segs.length != segs.length) continue;
      List<String> vars = new ArrayList<>();
      boolean ok = true;
      for (int i = 0; ok && i < segs.length; i++) {
        if (!rt.segs[i].equals("{}")) ok = rt.segs[i].equals(segs[i]);
        else if (ok = segs[i].matches("-?\\d{1,9}")) vars.add(segs[i]);
      }
      if (!ok) continue;
      pathFound = true;
      if (!rt.method.equals(r.method)) continue;
      r.vars = vars;
      return rt.h.handle(r);
    }
    throw pathFound ? err(405, "Method not allowed") : notFound("No endpoint " + r.method + " /" + r.path);
  }

  private void routes() {
    // auth and account
    on("POST", "user/check/phonenumber", r -> {
      User u = byPhone(phone(r.f("phone_number")));
      return m("verified", u != null, "social", u != null && u.password == null, "exists", u != null);
    });
    on("POST", "auth/verify/phonenumber", r -> {
      String phone = phone(r.f("verification_id")), token = "vt_" + hex(16);
      if (phone == null || !phone.matches(E164) || !settings.smsCode.equals(r.f("sms_code")))
        throw err(20, "The verification code is wrong");
      verifications.put(token, phone);
      return m("verification_token", token);
    });
    on("POST", "auth/create_or_login", this::createOrLogin);
    on("POST", "auth/login", r -> {
      User u = byPhone(phone(r.f("phone_number")));
      if (u == null || u.password == null || !u.password.equals(r.f("password")))
        throw err(11, "Wrong phone number or password");
      return login(u);
    });
    on("POST", "auth/google", r -> social(r, true));
    on("POST", "auth/facebook", r -> social(r, false));
    on("POST", "auth/refreshtoken", r -> { // rotates both tokens
      Session old = byRefresh.remove(Objects.toString(r.f("refresh_token")));
      if (old == null) throw err(14, "Session expired, please log in again");
      byAccess.remove(old.access);
      Session s = session(old.userId);
      return m("jwt", jwt(users.get(s.userId)), "refresh_token", s.refresh, "access_token", s.access);
    });
    on("POST", "auth/logout", r -> {
      Session s = byAccess.remove(bearer(r));
      if (s != null) byRefresh.remove(s.refresh);
      devices.values().removeIf(d -> d.deviceToken.equals(r.f("device_token")));
      return null;
    });
    on("GET", "auth/activate", r -> {
      User u = users.get(intOr(r.q("id"), -1));
      if (u == null || u.activationCode == null || !u.activationCode.equals(r.q("code")))
        throw err(17, "This activation link is invalid or was already used");
      u.active = true;
      u.activationCode = null;
      return null;
    });
    on("POST", "auth/reset", this::reset);
    // user
    on("GET", "user/{}", r -> userView(self(r)));
    on("PUT", "user/{}", this::editUser);
    on("POST", "user/image", this::uploadImage);
    on("GET", "images/{}", r -> {
      Image i = images.get(r.var(0));
      if (i == null) throw notFound("No such image");
      return new Raw(i.data, "image/jpeg"); // what the app uploads
    });
    // addresses
    on("GET", "user/{}/address", r -> {
      User u = self(r);
      return addresses.values().stream().filter(a -> a.userId == u.id).map(this::addressView).toList();
    });
    on("POST", "user/{}/address", this::addAddress);
    on("DELETE", "user/{}/address/{}", r -> addressView(addresses.remove(mine(r, addresses, 1, a -> a.userId).id)));
    // payment cards
    on("GET", "payment", r -> {
      User u = me(r);
      return cards.values().stream().filter(c -> c.userId == u.id).map(this::cardView).toList();
    });
    on("POST", "payment", this::addCard);
    on("GET", "payment/{}", r -> cardView(card(r)));
    on("PUT", "payment/{}", r -> cardView(setCard(card(r), wrapped(r, "payment"))));
    on("DELETE", "payment/{}", r -> { cards.remove(card(r).id); return null; });
    // favourites
    on("GET", "user/{}/favourite", r -> favs(self(r)).stream().map(id -> restaurantView(restaurants.get(id), self(r))).toList());
    for (String method : List.of("GET", "POST", "DELETE")) on(method, "user/{}/restaurant/{}/favourite", this::favourite);
    // restaurants and menus
    on("POST", "restaurant/around", r -> {
      List<Map<String, Object>> all = near(r);
      int size = Math.max(1, intOr(r.q("page_size"), 20));
      int from = Math.min(all.size(), (Math.max(1, intOr(r.q("page"), 1)) - 1) * size);
      return all.subList(from, Math.min(all.size(), from + size));
    });
    on("POST", "restaurant/location", this::near);
    on("POST", "restaurant/recommendation", r -> wrapped(r, "restaurant_recommendation"));
    on("GET", "restaurant", r -> {
      String term = Objects.toString(r.q("search"), "").trim().toLowerCase(Locale.ROOT);
      return restaurants.values().stream().filter(x -> x.name.toLowerCase(Locale.ROOT).contains(term))
          .sorted(Comparator.comparing(x -> x.name)).map(x -> restaurantView(x, optUser(r))).toList();
    });
    on("GET", "restaurant/ordered", r -> {
      User u = me(r);
      return ordersOf(u).map(o -> o.restaurantId).distinct().map(id -> restaurantView(restaurants.get(id), u)).toList();
    });
    on("GET", "restaurant/{}", r -> restaurantView(restaurant(r.var(0)), optUser(r)));
    on("GET", "restaurant/{}/food", r -> restaurant(r.var(0)).categories.stream()
        .flatMap(c -> c.foodItems.stream()).map(d -> dishView(d, true)).toList());
    on("GET", "restaurant/{}/foodcategory/", r -> restaurant(r.var(0)).categories.stream()
        .map(c -> m("id", c.id, "name", c.name, "restaurant_id", r.var(0),
            "food_items", c.foodItems.stream().map(d -> dishView(d, true)).toList())).toList());
    on("GET", "admin/settings/minimum_order_price", r -> stamp(m("key", "minimum_order_price",
        "name", "Minimum order price", "value", settings.minimumOrderPrice, "value_type", "integer",
        "description", "Smallest order total in HK$, before coupons"), null, null));
    // orders and reviews
    on("POST", "order", this::createOrder);
    on("GET", "order", r -> ordersOf(me(r)).filter(o -> !o.archived && isFinal(o.status)).map(this::orderView).toList());
    on("GET", "order/incomplete", r -> ordersOf(me(r)).filter(o -> !isFinal(o.status)).map(this::orderView).toList());
    on("GET", "order/{}", r -> orderView(order(r)));
    on("PUT", "order/{}", this::cancelOrder);
    on("POST", "order/{}/archive", r -> { order(r).archived = true; return null; });
    on("POST", "order/{}/review", this::addReview);
    on("GET", "restaurant/{}/review", r -> orders.values().stream()
        .filter(o -> o.restaurantId == restaurant(r.var(0)).id && o.review != null).map(this::reviewView).toList());
    on("POST", "order/{}/review/{}/report", r -> {
      me(r);
      Order o = orders.get(r.var(0));
      if (o == null || o.review == null || o.review.id != r.var(1)) throw notFound("No such review");
      o.review.reported = true;
      return null;
    });
    // coupons and referrals
    on("GET", "coupon/", r -> {
      User u = me(r);
      boolean available = "true".equals(r.q("available"));
      return coupons.values().stream().filter(c -> c.userId == u.id)
          .filter(c -> !available || c.orderId == null && (c.expiredAt.after(new Date()) || !c.dismissed))
          .sorted(Comparator.comparing(c -> c.expiredAt)).map(this::couponView).toList();
    });
    on("GET", "coupon/{}", r -> { // what the app sends to dismiss a coupon (API.md section 5)
      Coupon c = mine(r, coupons, 0, x -> x.userId);
      c.dismissed = true;
      return couponView(c);
    });
    on("POST", "coupon/redeem/check", r -> promotion(me(r), r.f("promotion_code")));
    on("POST", "coupon/redeem", r -> couponView(giveCoupon(me(r), promotion(me(r), r.f("promotion_code")))));
    on("POST", "referral/redeem/check", r -> referral(me(r), r.f("referral_code")));
    on("POST", "referral/redeem", this::redeemReferral);
    // activity feed, devices, app
    on("GET", "activity/update", r -> {
      User u = me(r);
      List<Map<String, Object>> out = new ArrayList<>();
      for (Activity a : activities.values()) if (a.userId == u.id && !a.deleted) out.add(0, activityView(a));
      return out;
    });
    on("PUT", "activity/update/{}", r -> { Activity a = activity(r); a.viewed = true; return activityView(a); });
    on("DELETE", "activity/update/{}", r -> { activity(r).deleted = true; return null; });
    on("POST", "notification", this::addDevice);
    on("GET", "appupdates/status", r -> m("required", false, "version", settings.appVersion));
    // FAQ CMS, in the shape of Prismic
    on("GET", "faq/api/v2", r -> faq.get("api"));
    on("GET", "faq/api/v2/documents/search", this::faqSearch);
  }

  // ---- auth

  /** A token from auth/verify/phonenumber, or (standing in for a Firebase ID token) the E.164 number. */
  private String verifiedPhone(String token) {
    String p = token == null ? null : verifications.getOrDefault(token, token.matches(E164) ? token : null);
    if (p == null) throw err(20, "Phone number verification failed");
    return p;
  }

  private Object createOrLogin(Req r) {
    String token = required(r.f("verification_token"), "verification_token"), phone = verifiedPhone(token);
    String password = Objects.toString(r.f("password"), ""), email = Objects.toString(r.f("email"), "").trim();
    String name = Objects.toString(r.f("full_name"), "").trim();
    User u = byPhone(phone);
    if (u != null && (u.password == null || !u.password.equals(password))) throw err(11, "Wrong password");
    if (u == null) {
      if (!email.matches(EMAIL)) throw bad("Invalid e-mail address");
      if (byEmail(email) != null) throw err(21, "This e-mail address is already in use");
      if (password.length() < 6) throw bad("The password needs at least 6 characters");
      if (name.isEmpty()) throw bad("full_name is required");
      u = newUser(phone, name, email);
      u.password = password;
      u.active = false;
      mail("activate", u, u.activationCode = hex(8));
    }
    verifications.remove(token);
    return login(u);
  }

  /** Google/Facebook stand-in: the token is taken as an opaque identity at that provider. */
  private Object social(Req r, boolean google) {
    String ident = required(r.f(google ? "id_token" : "access_token"), "token");
    User u = users.values().stream().filter(x -> ident.equals(google ? x.googleId : x.facebookId)).findFirst().orElse(null);
    if (u == null) {
      String vt = r.f("verification_token"), phone = vt != null ? verifiedPhone(vt) : phone(r.f("phone_number"));
      if (phone == null) throw bad("verification_token or phone_number is required");
      u = byPhone(phone);
      if (u == null && vt == null) throw err(17, "No account with this phone number, verify it first");
      if (u == null) u = google ? newUser(phone, claim(ident, "name"), claim(ident, "email")) : newUser(phone, "", "");
      if ((google ? u.googleId : u.facebookId) != null) throw err(11, "This number is linked to another account");
      if (google) u.googleId = ident; else u.facebookId = ident;
      verifications.remove(vt);
    }
    return login(u);
  }

  /** A claim of a Google ID token (a JWT: header.payload.signature, the payload Base64url JSON), or "". */
  private static String claim(String idToken, String name) {
    try {
      // The payload is decoded without checking the token's signature, issuer, audience or expiry,
      // all of which a Google ID token verification checks. Any token whose second dot-separated
      // part is Base64url JSON therefore yields its claims. A token without such a part gives ""
      // instead of being rejected.
      JsonElement value = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]),
          StandardCharsets.UTF_8)).getAsJsonObject().get(name);
      return value == null ? "" : value.getAsString();
    } catch (RuntimeException e) {
      return "";
    }
  }

  /** Told apart by the fields: {email} sends a link, {id, code} checks it, {id, code, password} resets. */
  private Object reset(Req r) {
    if (r.f("email") != null) {
      User u = byEmail(r.f("email").trim());
      if (u == null) throw notFound("No account with this e-mail address");
      mail("reset", u, u.resetCode = hex(8));
      return null;
    }
    User u = users.get(intOr(r.f("id"), -1));
    String password = r.f("password");
    if (u == null || u.resetCode == null || !u.resetCode.equals(r.f("code")))
      throw err(17, "This reset link is invalid or has expired");
    if (password != null) {
      if (password.length() < 6) throw bad("The password needs at least 6 characters");
      u.password = password;
      u.resetCode = null;
      byAccess.values().removeIf(s -> s.userId == u.id); // log out everywhere
      byRefresh.values().removeIf(s -> s.userId == u.id);
    }
    return null;
  }

  private Map<String, Object> login(User u) {
    Session s = session(u.id);
    return m("user", userView(u), "jwt", jwt(u), "refresh_token", s.refresh, "access_token", s.access);
  }

  private Session session(int userId) {
    Session s = new Session();
    s.userId = userId;
    byAccess.put(s.access = "at_" + hex(24), s);
    byRefresh.put(s.refresh = "rt_" + hex(24), s);
    return s;
  }

  private String jwt(User u) { // unsigned; the client only stores it
    Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
    String claims = GSON.toJson(m("sub", "" + u.id, "phone_number", u.phoneNumber, "iat", System.currentTimeMillis() / 1000));
    return b.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes()) + "." + b.encodeToString(claims.getBytes()) + ".";
  }

  private String bearer(Req r) {
    String h = r.headers.getFirst("Authorization");
    return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
  }

  private User optUser(Req r) {
    Session s = byAccess.get(bearer(r));
    return s == null ? null : users.get(s.userId);
  }

  private User me(Req r) {
    User u = optUser(r);
    if (u == null) throw err(18, "Session expired, please log in again");
    return u;
  }

  /** The token's user, who must be the user/{id} of the path. */
  private User self(Req r) {
    User u = me(r);
    if (u.id != r.var(0)) throw err(403, "Not your account");
    return u;
  }

  private User newUser(String phone, String name, String email) {
    User u = new User();
    u.id = ++seq;
    u.phoneNumber = phone;
    u.fullName = name;
    u.email = email;
    String base = name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
    u.referralCode = (base.length() < 3 ? "FRIEND" : base.substring(0, Math.min(6, base.length()))) + u.id;
    u.insertedAt = u.updatedAt = new Date();
    users.put(u.id, u);
    return u;
  }

  private void mail(String kind, User u, String code) {
    String link = "https://www.app.example/" + kind + "?id=" + u.id + "&code=" + code;
    mailbox.add(Map.of("kind", kind, "to", u.email, "id", "" + u.id, "code", code, "link", link));
    System.out.println("[backend mail] " + kind + " for " + u.email + ": " + link);
  }

  // ---- user, image, address, card

  private Object editUser(Req r) {
    User u = self(r);
    JsonObject b = wrapped(r, "user");
    String name = str(b, "full_name"), email = str(b, "email"), phone = phone(str(b, "phone_number"));
    String password = str(b, "password"), confirmation = str(b, "password_confirmation");
    if (name != null && name.isBlank() && !u.fullName.isBlank()) throw bad("full_name is required");
    if (email != null && !email.equalsIgnoreCase(u.email)) {
      if (!email.matches(EMAIL)) throw bad("Invalid e-mail address");
      if (byEmail(email) != null) throw err(21, "This e-mail address is already in use");
    }
    if (phone != null && !phone.equals(u.phoneNumber)) {
      if (!phone.matches(E164)) throw bad("Invalid phone number");
      if (byPhone(phone) != null) throw err(409, "This phone number is already in use");
    }
    Integer imageId = integer(obj(b, "image"), "image_id");
    if (imageId != null && !images.containsKey(imageId)) throw bad("Unknown image " + imageId);
    if (password != null && !password.equals(u.password)) { // the client re-sends the whole user
      if (u.password != null && !u.password.equals(str(b, "password_check")))
        throw err(11, "Your current password is incorrect");
      if (confirmation != null && !confirmation.equals(password)) throw err(11, "The new passwords differ");
      if (password.length() < 6) throw err(11, "The password needs at least 6 characters");
      u.password = password;
    }
    if (name != null) u.fullName = name.trim();
    if (email != null) u.email = email.trim();
    if (phone != null) u.phoneNumber = phone;
    if (imageId != null) u.imageId = imageId;
    if (bool(b, "send_sms") != null) u.sendSms = bool(b, "send_sms");
    if (bool(b, "send_newsletter") != null) u.sendNewsletter = bool(b, "send_newsletter");
    if (bool(b, "allow_contact") != null) u.allowContact = bool(b, "allow_contact");
    u.updatedAt = new Date();
    return userView(u);
  }

  /** Multipart with a part named "image"; the bytes are served back at /images/{id}. */
  private Object uploadImage(Req r) {
    me(r);
    Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType());
    if (!bm.find()) throw bad("Expected multipart/form-data with an image part");
    String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
    for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
      int h = part.indexOf("\r\n\r\n");
      String head = h < 0 ? "" : part.substring(0, h), data = h < 0 ? "" : part.substring(h + 4).replaceFirst("\r\n$", "");
      if (!Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"image\"").matcher(head).find()) continue;
      if (data.isEmpty()) throw bad("The image is empty");
      Image i = new Image();
      i.id = ++seq;
      i.data = data.getBytes(StandardCharsets.ISO_8859_1);
      images.put(i.id, i);
      return imageView(i.id);
    }
    throw bad("Missing the multipart part named image");
  }

  private Object addAddress(Req r) {
    Address a = new Address();
    a.userId = self(r).id;
    JsonObject b = wrapped(r, "address");
    JsonArray c = arr(obj(b, "location"), "coordinates");
    a.fullAddress = str(b, "full_address");
    if (c.size() != 2 || a.fullAddress == null || a.fullAddress.isBlank())
      throw bad("An address needs location.coordinates [lng, lat] and full_address");
    a.longitude = c.get(0).getAsDouble();
    a.latitude = c.get(1).getAsDouble();
    a.name = str(b, "name");
    a.insertedAt = a.updatedAt = new Date();
    addresses.put(a.id = ++seq, a);
    return addressView(a);
  }

  private Object addCard(Req r) {
    Card c = new Card();
    c.userId = me(r).id;
    JsonObject b = wrapped(r, "payment");
    String pan = Objects.toString(str(b, "pan"), "").replaceAll("[\\s-]", "");
    if (!pan.matches("\\d{12,19}") || !luhn(pan)) throw bad("Invalid card number");
    setCard(c, b);
    c.partialPan = pan.substring(0, 4) + pan.substring(pan.length() - 4);
    c.token = "tok_" + hex(12);
    c.country = Objects.toString(str(b, "country"), "HK");
    c.insertedAt = c.updatedAt;
    cards.put(c.id = ++seq, c);
    return cardView(c);
  }

  /** Name and expiry: the only fields a card's owner may change. */
  private Card setCard(Card c, JsonObject b) {
    String name = Objects.toString(str(b, "name"), "").trim();
    Integer year = integer(b, "expire_year"), month = integer(b, "expire_month");
    if (name.isEmpty()) throw bad("The name on the card is required");
    if (year == null || month == null || month < 1 || month > 12) throw bad("Invalid expiry date");
    if (YearMonth.of(year, month).isBefore(YearMonth.now(HK))) throw bad("The card has expired");
    c.name = name;
    c.expireYear = year;
    c.expireMonth = month;
    c.updatedAt = new Date();
    return c;
  }

  private Card card(Req r) { return mine(r, cards, 0, c -> c.userId); }

  private static boolean luhn(String pan) {
    int sum = 0;
    for (int i = 0; i < pan.length(); i++) {
      int d = pan.charAt(pan.length() - 1 - i) - '0';
      sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
    }
    return sum % 10 == 0;
  }

  // ---- restaurants

  /** Restaurants by distance from the LocationSearch body; radius (else meters), in metres, limits them. */
  private List<Map<String, Object>> near(Req r) {
    Double lat = dbl(r.json, "latitude"), lng = dbl(r.json, "longitude");
    if (lat == null || lng == null) throw bad("The body must be a LocationSearch with latitude and longitude");
    Integer radius = integer(r.json, "radius") != null ? integer(r.json, "radius") : integer(r.json, "meters");
    return restaurants.values().stream()
        .filter(x -> radius == null || metres(lat, lng, x) <= radius)
        .sorted(Comparator.comparingDouble(x -> metres(lat, lng, x)))
        .map(x -> restaurantView(x, optUser(r))).toList();
  }

  private static double metres(double lat, double lng, Restaurant x) {
    double p1 = Math.toRadians(lat), p2 = Math.toRadians(x.latitude);
    double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
        + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(x.longitude - lng) / 2), 2);
    return 2 * 6371000 * Math.asin(Math.sqrt(a));
  }

  /** Weekday 0 = Sunday, from > to wraps; close "00:00" = midnight; close before open runs past midnight. */
  static boolean isOpen(Restaurant x, ZonedDateTime t) {
    int now = t.getDayOfWeek().getValue() % 7 * 1440 + t.getHour() * 60 + t.getMinute();
    for (Schedule s : x.restaurantSchedules) {
      int open = minutes(s.openTime), close = minutes(s.closeTime);
      int length = close == 0 ? 1440 - open : close <= open ? 1440 - open + close : close - open;
      for (int d = s.fromWeekday; ; d = (d + 1) % 7) {
        int start = d * 1440 + open;
        if (now >= start && now < start + length || now + 10080 < start + length) return true; // 10080: Sat into Sun
        if (d == s.toWeekday) break;
      }
    }
    return false;
  }

  private static int minutes(String hhmm) {
    String[] p = hhmm.split(":");
    return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
  }

  private Restaurant restaurant(int id) {
    Restaurant x = restaurants.get(id);
    if (x == null) throw notFound("No such restaurant");
    return x;
  }

  private Set<Integer> favs(User u) { return favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>()); }

  /** GET checks (error 2 = not a favourite), POST adds, DELETE removes. */
  private Object favourite(Req r) {
    Set<Integer> favs = favs(self(r));
    int id = restaurant(r.var(1)).id;
    if (r.method.equals("GET") && !favs.contains(id)) throw err(2, "Not a favourite");
    if (r.method.equals("POST")) favs.add(id);
    if (r.method.equals("DELETE")) favs.remove(id);
    return restaurantView(restaurants.get(id), self(r));
  }

  // ---- orders

  /** Prices come from the menu: (dish price or price_discount + each picked extra) x quantity, less the coupon. */
  private Object createOrder(Req r) {
    User u = me(r);
    JsonObject oj = obj(r.json, "order");
    if (oj == null) throw bad("The body must be {\"order\": {...}, \"coupon_id\": n}");
    Restaurant rest = restaurant(intOf(oj, "restaurant_id", -1));
    Order o = new Order();
    double subtotal = 0;
    for (JsonElement ie : arr(oj, "order_items")) {
      JsonObject ij = ie.getAsJsonObject();
      Integer dishId = integer(ij, "food_item_id") != null ? integer(ij, "food_item_id") : integer(obj(ij, "food_item"), "id");
      Dish d = dishes.get(dishId);
      if (d == null || d.restaurantId != rest.id) throw bad("Dish " + dishId + " is not on the menu of " + rest.name);
      if (!d.stock) throw err(409, d.name + " is out of stock");
      Item it = new Item();
      it.id = ++seq;
      it.dishId = d.id;
      it.quantity = intOf(ij, "quantity", 0);
      it.note = Objects.requireNonNullElse(str(ij, "message_kitchen"), Objects.toString(str(obj(ij, "food_item"), "special_notes"), ""));
      if (it.quantity < 1) throw bad("The quantity of " + d.name + " must be at least 1");
      double unit = d.priceDiscount != null ? d.priceDiscount : d.price;
      for (JsonElement ge : arr(ij, "option_groups")) {
        int gid = intOf(ge.getAsJsonObject(), "id", -1);
        if (!d.optionGroups.contains(gid)) throw bad("Option group " + gid + " is not an option of " + d.name);
        for (JsonElement ee : arr(ge.getAsJsonObject(), "food_extras")) {
          Extra e = extra(gid, intOf(ee.getAsJsonObject(), "id", -1));
          if (e == null) throw bad("Unknown extra in option group " + gid);
          if (!e.stock) throw err(409, e.name + " is out of stock");
          it.choices.add(new int[] {gid, e.id});
          unit += e.price;
        }
      }
      for (int gid : d.optionGroups) {
        OptionGroup g = groups.get(gid);
        long n = it.choices.stream().filter(c -> c[0] == gid).count();
        int min = g.required ? Math.max(1, g.minChoices) : n > 0 ? g.minChoices : 0;
        if (n < min || g.maxChoices > 0 && n > g.maxChoices)
          throw bad("Pick " + min + " to " + g.maxChoices + " of " + g.name + " for " + d.name);
      }
      subtotal += unit * it.quantity;
      o.items.add(it);
    }
    if (o.items.isEmpty()) throw bad("The order has no items");
    subtotal = round2(subtotal);
    if (subtotal < Integer.parseInt(settings.minimumOrderPrice)) throw bad("The minimum order is HK$" + settings.minimumOrderPrice);
    ZonedDateTime at = ZonedDateTime.now(HK);
    if ((o.deliveryTime = str(oj, "delivery_time")) != null) {
      try {
        at = OffsetDateTime.parse(o.deliveryTime.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).atZoneSameInstant(HK); // +0800 too
      } catch (DateTimeException e) {
        throw bad("delivery_time must look like 2024-05-01T12:45:00+08:00");
      }
      if (at.isBefore(ZonedDateTime.now(HK).minusMinutes(5))) throw bad("delivery_time is in the past");
    }
    if (!isOpen(rest, at)) throw err(409, rest.name + " is closed at that time");
    Coupon coupon = integer(r.json, "coupon_id") == null ? null : coupons.get(integer(r.json, "coupon_id"));
    double discount = 0;
    if (integer(r.json, "coupon_id") != null) {
      if (coupon == null || coupon.userId != u.id) throw err(84, "Invalid coupon");
      if (coupon.orderId != null) throw err(80, "This coupon has already been used");
      Campaign c = campaigns.get(coupon.couponCampaignId);
      if (coupon.expiredAt.before(new Date()) || !c.enabled) throw err(88, "This coupon has expired");
      if (c.startUsingDate != null && c.startUsingDate.after(new Date()) || c.restaurantId != null && c.restaurantId != rest.id
          || c.minValue != null && subtotal < c.minValue || c.maxValue != null && subtotal > c.maxValue)
        throw err(90, "This coupon cannot be used for this order");
      discount = round2(Math.min(subtotal, c.valueOff != null ? c.valueOff
          : c.percentageOff != null ? subtotal * c.percentageOff / 100 : 0));
    }
    o.userId = u.id;
    o.restaurantId = rest.id;
    o.price = subtotal;
    o.phoneNumber = Objects.requireNonNullElse(str(oj, "phone_number"), u.phoneNumber);
    o.messageKitchen = str(oj, "message_kitchen");
    o.pinNumber = 1000 + random.nextInt(9000);
    o.insertedAt = new Date();
    orders.put(o.id = ++seq, o);
    setStatus(o, 1);
    if (!paid(u, str(oj, "payment_token"))) {
      o.cancelId = 99;
      o.cancelText = "payment_denied";
      setStatus(o, 0);
      throw new ApiError(402, 50, "The payment was declined", o.id);
    }
    if (coupon != null) { // only a paid order uses up the coupon
      coupon.orderId = o.id;
      coupon.updatedAt = new Date();
      o.couponId = coupon.id;
      o.discount = discount;
      o.price = round2(subtotal - discount);
    }
    return orderView(o);
  }

  private Extra extra(int groupId, int extraId) {
    return groups.get(groupId).foodExtras.stream().filter(x -> x.id == extraId).findFirst().orElse(null);
  }

  /** A token of one of the user's cards, or a Google Pay payload: Base64 of JSON with encrypted_payload. */
  private boolean paid(User u, String token) {
    for (Card c : cards.values())
      if (c.userId == u.id && c.token.equals(token)) return !YearMonth.of(c.expireYear, c.expireMonth).isBefore(YearMonth.now(HK));
    try {
      return JsonParser.parseString(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8))
          .getAsJsonObject().has("encrypted_payload");
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** PUT order/{id} from the app only ever cancels: status 0 with a cancel_reason. */
  private Object cancelOrder(Req r) {
    Order o = order(r);
    JsonObject b = wrapped(r, "order"), reason = obj(b, "cancel_reason");
    if (!Objects.equals(integer(b, "status"), 0)) throw bad("Only cancelling (status 0) is supported");
    if (o.status != 1) throw err(409, "This order can no longer be cancelled");
    o.cancelId = reason == null ? 24 : intOf(reason, "id", 2);
    o.cancelText = str(reason, "text");
    setStatus(o, 0);
    return orderView(o);
  }

  /** A status change: an entry in the order's history, an activity update, the coupon back on cancel. */
  private void setStatus(Order o, int status) {
    StatusUpdate s = new StatusUpdate();
    s.id = ++seq;
    o.status = s.status = status;
    o.updatedAt = s.time = new Date();
    o.updates.add(s);
    Activity a = newActivity(o.userId);
    a.orderId = o.id;
    a.orderStatus = status;
    if (status == 0 && o.couponId != null) coupons.get(o.couponId).orderId = null;
  }

  void restaurantSetsStatus(int orderId, int status) {
    Order o = orders.get(orderId);
    if (o == null || status < 0 || status > 7) throw new IllegalArgumentException("No order " + orderId + " or bad status " + status);
    if (status == 0 && o.cancelId == null) o.cancelId = 2;
    setStatus(o, status);
  }

  void openBranches(int restaurantId, int n) {
    for (int i = 0; i < n; i++) {
      Restaurant b = GSON.fromJson(GSON.toJson(restaurants.get(restaurantId)), Restaurant.class);
      b.id = ++seq;
      restaurants.put(b.id, b);
    }
  }

  private Order order(Req r) { return mine(r, orders, 0, o -> o.userId); }

  private Stream<Order> ordersOf(User u) { // newest first
    List<Order> l = orders.values().stream().filter(o -> o.userId == u.id).collect(Collectors.toList());
    Collections.reverse(l);
    return l.stream();
  }

  private static boolean isFinal(int status) { return status == 0 || status >= 5; }

  private Object addReview(Req r) {
    Order o = order(r);
    JsonObject b = wrapped(r, "review");
    Review v = new Review();
    v.rating = intOf(b, "rating", 0);
    if (v.rating < 1 || v.rating > 5) throw bad("rating must be 1 to 5");
    if (o.status == 0) throw err(409, "A cancelled order cannot be reviewed");
    if (o.review != null) throw err(409, "This order has already been reviewed");
    v.id = ++seq;
    v.comment = Objects.toString(str(b, "comment"), "");
    v.tags = new ArrayList<>();
    arr(b, "tags").forEach(t -> v.tags.add(t.getAsString()));
    v.insertedAt = new Date();
    o.review = v;
    return reviewView(o);
  }

  private Map<String, Object> reviewView(Order o) {
    Review v = o.review;
    return stamp(m("id", v.id, "order_id", o.id, "user", userView(users.get(o.userId)), "rating", v.rating,
        "comment", v.comment, "tags", v.tags), v.insertedAt, v.insertedAt);
  }

  // ---- coupons and referrals

  private Campaign promotion(User u, String code) {
    Campaign k = campaigns.values().stream()
        .filter(x -> x.couponType == null && x.promotionCode.equalsIgnoreCase(Objects.toString(code, "").trim()))
        .findFirst().orElseThrow(() -> err(84, "This promotion code does not exist"));
    return redeemable(u, k);
  }

  private Campaign redeemable(User u, Campaign k) {
    if (!k.enabled || k.maxExpiredDate.before(new Date())) throw err(88, "This promotion has ended");
    for (Coupon c : coupons.values())
      if (c.userId == u.id && c.couponCampaignId == k.id) throw c.orderId != null
          ? err(80, "You have already used this coupon") : err(81, "You already have this coupon");
    return k;
  }

  private Coupon giveCoupon(User u, Campaign k) {
    Coupon c = new Coupon();
    c.id = ++seq;
    c.userId = u.id;
    c.couponCampaignId = k.id;
    c.insertedAt = c.updatedAt = new Date();
    c.expiredAt = k.maxExpiredDate;
    if (k.expiredAddDays != null) {
      Date until = Date.from(c.insertedAt.toInstant().plus(Duration.ofDays(k.expiredAddDays)));
      if (until.before(c.expiredAt)) c.expiredAt = until;
    }
    coupons.put(c.id, c);
    return c;
  }

  /** An empty code asks for the new-user coupon; otherwise it is another user's referral code. */
  private Campaign referral(User u, String code) {
    User referrer = referrer(code);
    if (referrer == u) throw err(91, "You cannot use your own referral code");
    if (!u.canNewUserRedeem) throw err(81, "You have already redeemed a welcome coupon");
    String type = referrer == null ? "new_user" : "referral";
    return redeemable(u, campaigns.values().stream().filter(x -> type.equals(x.couponType)).findFirst()
        .orElseThrow(() -> err(84, "No " + type + " campaign is running")));
  }

  private User referrer(String code) {
    String c = Objects.toString(code, "").trim();
    return c.isEmpty() ? null : users.values().stream().filter(x -> c.equalsIgnoreCase(x.referralCode)).findFirst()
        .orElseThrow(() -> err(84, "This referral code does not exist"));
  }

  private Object redeemReferral(Req r) {
    User u = me(r), referrer = referrer(r.f("referral_code"));
    Campaign k = referral(u, r.f("referral_code"));
    Coupon c = giveCoupon(u, k);
    u.canNewUserRedeem = false;
    if (referrer != null) { // the referrer is rewarded too, and told so in the activity feed
      Activity a = newActivity(referrer.id);
      a.couponId = giveCoupon(referrer, k).id;
      a.couponStatus = "referrer";
    }
    return couponView(c);
  }

  private Activity newActivity(int userId) {
    Activity a = new Activity();
    a.userId = userId;
    a.time = new Date();
    activities.put(a.id = ++seq, a);
    return a;
  }

  private Activity activity(Req r) {
    Activity a = mine(r, activities, 0, x -> x.userId);
    if (a.deleted) throw notFound("Not found");
    return a;
  }

  // ---- devices, FAQ

  private Object addDevice(Req r) {
    JsonObject b = wrapped(r, "notification_device");
    String token = required(str(b, "device_token"), "device_token"), previous = str(b, "previous_device_token");
    Device d = devices.values().stream().filter(x -> x.deviceToken.equals(token) || x.deviceToken.equals(previous))
        .findFirst().orElseGet(Device::new);
    if (d.insertedAt == null) devices.put(d.id = ++seq, d);
    d.deviceToken = token;
    d.deviceType = intOf(b, "device_type", 2);
    User u = optUser(r);
    if (u != null) d.userId = u.id;
    d.updatedAt = new Date();
    if (d.insertedAt == null) d.insertedAt = d.updatedAt;
    return stamp(m("id", d.id, "device_token", d.deviceToken, "device_type", d.deviceType, "user_id", d.userId),
        d.insertedAt, d.updatedAt);
  }

  private Object faqSearch(Req r) {
    JsonObject api = faq.getAsJsonObject("api");
    String lang = Objects.toString(r.q("lang"), "*");
    if (api.getAsJsonArray("refs").asList().stream().noneMatch(e -> e.getAsJsonObject().get("ref").getAsString().equals(r.q("ref"))))
      throw notFound("Unknown ref " + r.q("ref"));
    // Only the lang parameter filters the documents here. The q predicates, page and pageSize of a
    // Prismic search are not read at all, so every query returns the same documents, where Prismic
    // would return only the matching ones, page by page.
    List<JsonElement> docs = faq.getAsJsonArray("documents").asList().stream()
        .filter(e -> lang.equals("*") || lang.equals(e.getAsJsonObject().get("lang").getAsString())).toList();
    return m("page", 1, "results_per_page", 100, "results_size", docs.size(), "total_results_size", docs.size(),
        "total_pages", 1, "next_page", 0, "prev_page", 0, // one page holds them all
        "results", docs, "version", api.get("version").getAsString());
  }

  // ---- JSON views (the client's models)

  private Map<String, Object> userView(User u) {
    return stamp(m("id", u.id, "email", u.email, "full_name", u.fullName, "phone_number", u.phoneNumber,
        "send_sms", u.sendSms, "send_newsletter", u.sendNewsletter, "allow_contact", u.allowContact,
        "image", u.imageId == null ? null : imageView(u.imageId), "referral_code", u.referralCode, "active", u.active,
        "can_new_user_redeem", u.canNewUserRedeem), u.insertedAt, u.updatedAt);
  }

  private Map<String, Object> imageView(int id) {
    String url = "http://127.0.0.1:" + port.getAsInt() + "/images/" + id;
    return m("id", "img-" + id, "image_id", id, "url", m("original", url, "medium", url, "small", url, "thumb", url));
  }

  private static Map<String, Object> location(double lat, double lng) {
    return m("type", "Point", "coordinates", List.of(lng, lat), "crs", m("type", "name", "properties", m("name", "EPSG4326")));
  }

  private Map<String, Object> addressView(Address a) {
    return stamp(m("id", a.id, "user_id", a.userId, "name", a.name, "full_address", a.fullAddress,
        "location", location(a.latitude, a.longitude)), a.insertedAt, a.updatedAt);
  }

  private Map<String, Object> cardView(Card c) { // never the full PAN
    return stamp(m("id", c.id, "user_id", c.userId, "name", c.name, "partial_pan", c.partialPan, "expire_year", c.expireYear,
        "expire_month", c.expireMonth, "country", c.country, "token", c.token), c.insertedAt, c.updatedAt);
  }

  private Map<String, Object> restaurantView(Restaurant x, User u) {
    return stamp(m("id", x.id, "name", x.name, "address", x.address, "location", location(x.latitude, x.longitude),
        "status", true, "restaurant_schedules", x.restaurantSchedules, // active; open now follows from the schedules
        "phone_number", x.phoneNumber, "description", x.description, "rating", x.rating, "email", x.email,
        "favourite", u == null ? null : favs(u).contains(x.id)), null, null);
  }

  private Map<String, Object> dishView(Dish d, boolean withOptions) {
    return stamp(m("id", d.id, "name", d.name, "price", d.price, "price_discount", d.priceDiscount, "stock", d.stock,
        "restaurant_id", d.restaurantId, "food_category_id", d.categoryId, "description", d.description,
        "option_groups", withOptions ? d.optionGroups.stream().map(g -> groupView(g, groups.get(g).foodExtras)).toList() : null),
        null, null);
  }

  private Map<String, Object> groupView(int id, List<Extra> extras) {
    OptionGroup g = groups.get(id);
    return stamp(m("id", g.id, "name", g.name, "required", g.required, "min_choices", g.minChoices, "max_choices", g.maxChoices,
        "restaurant_id", g.restaurantId, "food_extras", extras.stream().map(e -> stamp(m("id", e.id, "name", e.name,
            "price", e.price, "stock", e.stock, "restaurant_id", e.restaurantId, "quantity", 1), null, null)).toList()),
        null, null);
  }

  private Map<String, Object> orderView(Order o) {
    Map<String, Object> v = orderFields(o), inner = orderFields(o);
    v.put("restaurant", restaurantView(restaurants.get(o.restaurantId), users.get(o.userId)));
    v.put("order_status_updates", o.updates.stream().map(s -> m("id", s.id, "order", inner, "status", s.status,
        "order_status", s.status, "viewed", true, "updated_time", s.time)).toList());
    return v;
  }

  private Map<String, Object> orderFields(Order o) {
    List<Map<String, Object>> items = new ArrayList<>();
    for (Item it : o.items) {
      Map<String, Object> dish = dishView(dishes.get(it.dishId), false);
      dish.put("special_notes", it.note.isEmpty() ? null : it.note);
      Map<Integer, List<Extra>> picked = new LinkedHashMap<>(); // as sent: a repeated extra stays repeated
      for (int[] c : it.choices) picked.computeIfAbsent(c[0], k -> new ArrayList<>()).add(extra(c[0], c[1]));
      items.add(stamp(m("id", it.id, "order_id", o.id, "food_item_id", it.dishId, "food_item", dish, "quantity", it.quantity,
          "option_groups", picked.entrySet().stream().map(e -> groupView(e.getKey(), e.getValue())).toList(),
          "status", true, "message_kitchen", dish.get("special_notes")), o.insertedAt, o.insertedAt));
    }
    return stamp(m("id", o.id, "user_id", o.userId, "restaurant_id", o.restaurantId, "price", o.price,
        "discount_price_applied", o.discount, "order_items", items, "delivery_time", o.deliveryTime,
        "phone_number", o.phoneNumber, "message_kitchen", o.messageKitchen,
        "cancel_reason", o.status == 0 ? m("id", o.cancelId, "text", o.cancelText) : null, "status", o.status,
        "pin_number", o.pinNumber, "delivery_mode", 1,
        "review", o.review == null ? null : m("rating", o.review.rating, "comment", o.review.comment, "tags", o.review.tags)),
        o.insertedAt, o.updatedAt);
  }

  private Map<String, Object> couponView(Coupon c) {
    return stamp(m("id", c.id, "user_id", c.userId, "coupon_campaign_id", c.couponCampaignId,
        "coupon_campaign", campaigns.get(c.couponCampaignId), "order_id", c.orderId, "expired_at", c.expiredAt),
        c.insertedAt, c.updatedAt);
  }

  private Map<String, Object> activityView(Activity a) {
    return m("id", a.id, "order", a.orderId == null ? null : orderView(orders.get(a.orderId)),
        "coupon", a.couponId == null ? null : couponView(coupons.get(a.couponId)), "order_status", a.orderStatus,
        "coupon_status", a.couponStatus, "viewed", a.viewed, "updated_time", a.time);
  }

  // ---- small helpers

  /** A LinkedHashMap from key/value pairs; null values are left out of the JSON. */
  static Map<String, Object> m(Object... kv) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
    return map;
  }

  /** Adds inserted_at/updated_at; seed records (no dates) get the server's start time. */
  private Map<String, Object> stamp(Map<String, Object> map, Date inserted, Date updated) {
    map.put("inserted_at", inserted == null ? seededAt : inserted);
    map.put("updated_at", updated == null ? seededAt : updated);
    return map;
  }

  /** The record whose id is path variable {@code var}, if it belongs to the token's user. */
  private <T> T mine(Req r, Map<Integer, T> map, int var, ToIntFunction<T> owner) {
    T t = map.get(r.var(var));
    if (t == null || owner.applyAsInt(t) != me(r).id) throw notFound("Not found");
    return t;
  }

  /** An error with the client's id; the HTTP status follows from it (ids from 400 up are statuses). */
  static ApiError err(int id, String msg) {
    return new ApiError(id >= 400 ? id : switch (id) {
      case 2 -> 404;
      case 11, 14, 18 -> 401;
      case 21 -> 409;
      default -> 400;
    }, id, msg);
  }

  private static ApiError bad(String msg) { return err(400, msg); }

  private static ApiError notFound(String msg) { return err(404, msg); }

  private static String required(String v, String name) {
    if (v == null || v.isBlank()) throw bad(name + " is required");
    return v;
  }

  /** The body's one wrapping key, e.g. {"user": {...}}. */
  private static JsonObject wrapped(Req r, String key) {
    JsonObject o = obj(r.json, key);
    if (o == null) throw bad("The body must be {\"" + key + "\": {...}}");
    return o;
  }

  private static JsonObject obj(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
  }

  private static JsonArray arr(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
  }

  private static String str(JsonObject o, String k) {
    JsonElement e = o == null ? null : o.get(k);
    return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
  }

  private static Double dbl(JsonObject o, String k) {
    try {
      return str(o, k) == null ? null : Double.valueOf(str(o, k));
    } catch (NumberFormatException e) {
      throw bad(k + " must be a number");
    }
  }

  private static Integer integer(JsonObject o, String k) {
    Double d = dbl(o, k);
    return d == null ? null : (int) Math.round(d);
  }

  private static int intOf(JsonObject o, String k, int dflt) { return Objects.requireNonNullElse(integer(o, k), dflt); }

  private static Boolean bool(JsonObject o, String k) { return str(o, k) == null ? null : Boolean.valueOf(str(o, k)); }

  private static int intOr(String s, int dflt) {
    try {
      return s == null ? dflt : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  private static double round2(double v) { return Math.round(v * 100) / 100.0; }

  /** E.164 as the client sends it ("+85291234567"); a '+' that arrived as a space is put back. */
  private static String phone(String s) {
    String p = s == null ? null : s.replaceAll("[\\s()-]", "");
    return p != null && p.matches("\\d+") ? "+" + p : p;
  }

  private User byPhone(String phone) {
    return users.values().stream().filter(u -> u.phoneNumber.equals(phone)).findFirst().orElse(null);
  }

  private User byEmail(String email) {
    return users.values().stream().filter(u -> !u.email.isEmpty() && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
  }

  private String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return HexFormat.of().formatHex(b);
  }
}
