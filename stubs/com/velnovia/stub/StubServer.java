// Stands in for the restaurant's backend and for the outside postcode-address lookup service,
// which cannot be reached here. Written for this project from the HTTP contract the app's code
// expects; all state is kept in memory and reloaded from stubs/seed.json on every start.
package com.velnovia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.velnovia.stub.Store.money;
import static com.velnovia.stub.Store.s;

/**
 * HTTP server on 127.0.0.1 answering the app's endpoints under /api/ (the routes below), and the
 * postcode lookup under /Search/ByPostCode/JSON.
 * Replies are always HTTP 200 with a JSON object; business failures are told in the body.
 */
public final class StubServer {
    /**
     * Serves an in-memory version of the app's HTTP endpoints on 127.0.0.1. Each request goes
     * through handle, which splits and decodes the path, merges query and body parameters (body
     * keys win), and picks a Route either by the segment after /api/ or by the fixed
     * postcode-lookup path. It then checks the HTTP method and runs the handler while holding the
     * Store's lock, so handlers read and change the shared Store one at a time. Replies are JSON
     * objects built with obj. Unknown paths get status 404, a wrong method 405, and a thrown
     * exception 500. The public test methods change the shared state or behaviour between
     * requests: accepting payments, opening times, menu status, lookup delay and failing
     * endpoints.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 20;
    /** One `dishes` entry: "menuId,qty,(-1)" or "menuId,qty,(optId, optId)". */
    private static final Pattern DISH = Pattern.compile("\\s*(\\d{1,9})\\s*,\\s*(\\d{1,4})\\s*,\\s*\\(([^()]*)\\)\\s*");
    private static final Pattern LAST4 = Pattern.compile("(\\d{4})$");

    private record Req(List<String> args, Map<String, String> params) {
        String p(String key) {
            return params.getOrDefault(key, "");
        }

        String arg(int i) {
            return i < args.size() ? args.get(i) : "";
        }
    }

    private record Route(String method, Function<Req, JsonObject> handler) {
    }

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile boolean acceptPayments;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        routes.put("get_restaurant_info", new Route("GET", this::restaurantInfo));
        routes.put("get_opening_closing_timing", new Route("GET", this::timings));
        routes.put("get_categories", new Route("GET", this::categories));
        routes.put("get_menu", new Route("GET", this::menu));
        routes.put("login", new Route("POST", this::login));
        routes.put("register", new Route("POST", this::register));
        routes.put("change_password", new Route("POST", this::changePassword));
        routes.put("order_history", new Route("POST", this::orderHistory));
        routes.put("order_details", new Route("POST", this::orderDetails));
        routes.put("book_table", new Route("POST", this::bookTable));
        routes.put("check_postal_code", new Route("GET", this::checkPostalCode));
        routes.put("verify_coupon", new Route("POST", this::verifyCoupon));
        routes.put("verifycoupon_minmaxexpdate", new Route("POST", this::verifyCouponAmount));
        routes.put("book_order", new Route("POST", r -> placeOrder(r, "cash")));
        routes.put("book_stripe_order", new Route("POST", r -> placeOrder(r, "awaiting payment")));
        routes.put("check_customer", new Route("POST", this::checkCustomer));
        routes.put("get_payment_intent", new Route("POST", this::paymentIntent));
        routes.put("confirmPayment", new Route("POST", this::confirmPayment));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Loads stubs/seed.json (relative to the working directory), binds 127.0.0.1:port and starts. */
    public static StubServer start(int port) throws IOException {
        Store store = Store.load(new File(System.getProperty("user.dir"), "stubs/seed.json"));
        StubServer server = new StubServer(port, store);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ (Ctrl-C to stop)");
    }

    // ---- methods for the app's tests ----

    /** Whether get_payment_intent charges cards; false (every card declined) after start. */
    public void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    /** Replaces all opening times with a JSON array of {dayid, wortim_openingtime, wortim_closingtime}. */
    public void setTimings(String jsonArrayOfTimingObjects) {
        JsonArray timings = JsonParser.parseString(jsonArrayOfTimingObjects).getAsJsonArray();
        synchronized (store) {
            store.timings = timings;
        }
    }

    public void setRestaurantInfo(String key, String value) {
        synchronized (store) {
            store.info.addProperty(key, value);
        }
    }

    /** "Activated" or "Deactivated"; a deactivated item leaves the menu and shows so in order details. */
    public void setMenuItemStatus(String menuId, String status) {
        synchronized (store) {
            JsonObject item = store.menuItem(menuId);
            if (item == null) {
                throw new IllegalArgumentException("No menu item " + menuId);
            }
            item.addProperty("menu_workingstatus", status);
        }
    }

    /** A copy of the stored order (all form fields, items, created_at, payment_state), or null. */
    public JsonObject order(String orderNumber) {
        synchronized (store) {
            JsonObject o = store.order(orderNumber);
            return o == null ? null : o.deepCopy();
        }
    }

    public JsonArray bookings() {
        synchronized (store) {
            return store.bookings.deepCopy();
        }
    }

    public int orderCount() {
        synchronized (store) {
            return store.orders.size();
        }
    }

    // ---- restaurant, timings, categories, menu (GET) ----

    /** /get_restaurant_info/{rid} or /get_restaurant_info/{rid}/android/{token}/{customID}. */
    private JsonObject restaurantInfo(Req r) {
        boolean shape = r.args().size() == 1 || (r.args().size() <= 4 && r.arg(1).equals("android"));
        if (!shape || !r.arg(0).equals(store.restaurantId)) {
            return obj("code", "201", "message", "Unknown restaurant", "data", new JsonObject());
        }
        JsonArray info = new JsonArray();
        info.add(store.info.deepCopy());
        return obj("code", "200", "message", "Success", "data", obj("rst_info", info,
                "timing", store.timings.deepCopy(), "postal_code", store.postcodes.deepCopy()));
    }

    private JsonObject timings(Req r) {
        if (!r.arg(0).equals(store.restaurantId)) {
            return obj("code", "201", "message", "Unknown restaurant", "data", new JsonArray());
        }
        return obj("code", "200", "message", "Success", "data", store.timings.deepCopy());
    }

    private JsonObject categories(Req r) {
        if (!r.arg(0).equals(store.restaurantId)) {
            return obj("code", "201", "message", "Unknown restaurant", "data", new JsonArray());
        }
        return obj("code", "200", "message", "Success", "data", store.categories.deepCopy());
    }

    /** /get_menu/{catId}: the category's activated items with their option groups. */
    private JsonObject menu(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : store.menu) {
            JsonObject item = e.getAsJsonObject();
            if (s(item, "categoryid").equals(r.arg(0)) && !s(item, "menu_workingstatus").equals("Deactivated")) {
                items.add(item.deepCopy());
            }
        }
        return obj("Message", items.isEmpty() ? "No items in this category" : "Success", "menu", items);
    }

    // ---- accounts ----

    private JsonObject login(Req r) {
        JsonObject c = store.customerByEmail(r.p("email"));
        if (c == null || !s(c, "password").equals(r.p("password"))) {
            return obj("status", 0, "message", "Invalid email or password");
        }
        return obj("status", 1, "message", "Login successful", "customer_id", s(c, "customer_id"),
                "name", s(c, "name"), "email", s(c, "email"), "phone", s(c, "phone"));
    }

    private JsonObject register(Req r) {
        String email = r.p("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.p("password").isEmpty()) {
            return obj("status", 0, "message", "Please enter a valid email address and password");
        }
        if (store.customerByEmail(email) != null) {
            return obj("status", 0, "message", "This email address is already registered");
        }
        String id = store.nextCustomerId();
        store.customers.add(obj("customer_id", id, "email", email, "password", r.p("password"),
                "name", r.p("name").trim(), "phone", r.p("phone").trim()));
        return obj("status", 1, "message", "Registration successful", "customer_id", id);
    }

    private JsonObject changePassword(Req r) {
        JsonObject c = store.customerById(r.p("userId"));
        if (c == null) {
            return obj("status", 0, "message", "Unknown user");
        }
        if (!s(c, "password").equals(r.p("oldPassword"))) {
            return obj("status", 0, "message", "Your old password is incorrect");
        }
        if (r.p("newPassword").isEmpty()) {
            return obj("status", 0, "message", "Please enter a new password");
        }
        c.addProperty("password", r.p("newPassword"));
        return obj("status", 1, "message", "Password changed successfully");
    }

    // ---- past orders ----

    /** The orders of emailID, newest first, 20 a page (page is 1-based). */
    private JsonObject orderHistory(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            JsonObject o = store.orders.get(i);
            if (!r.p("emailID").isBlank() && s(o, "email").trim().equalsIgnoreCase(r.p("emailID").trim())) {
                mine.add(o);
            }
        }
        int page;
        try {
            page = Integer.parseInt(r.p("page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            JsonObject o = mine.get(i);
            data.add(obj("order_id", s(o, "order_number"), "order_date", s(o, "created_at"),
                    "total_price", s(o, "total_price"), "order_type", s(o, "orderType"),
                    "payment_state", s(o, "payment_state")));
        }
        if (data.isEmpty()) {
            return obj("status", 0, "message", "No orders found", "total", mine.size(), "data", data);
        }
        return obj("status", 1, "message", "Success", "total", mine.size(), "data", data);
    }

    /** Rebuilds the order's lines from the menu: line totals, unit prices, chosen options. */
    private JsonObject orderDetails(Req r) {
        JsonObject o = store.order(r.p("OrderID"));
        if (o == null) {
            return obj("status", 0, "message", "Order not found");
        }
        JsonArray lines = new JsonArray();
        for (JsonElement line : o.getAsJsonArray("items")) {
            lines.add(detailLine(line.getAsJsonObject()));
        }
        JsonArray head = new JsonArray();
        head.add(obj("order_id", s(o, "order_number"), "order_date", s(o, "created_at"),
                "total_price", s(o, "total_price"), "order_type", s(o, "orderType"),
                "payment_state", s(o, "payment_state")));
        return obj("status", 1, "message", "Success", "order_data", obj("order", head, "order_extras", lines));
    }

    private JsonObject detailLine(JsonObject line) {
        JsonObject item = store.menuItem(s(line, "menuid"));
        BigDecimal base = money(s(item, "menu_price"));
        BigDecimal unit = base;
        List<String> names = new ArrayList<>();
        JsonArray combined = new JsonArray();
        for (JsonElement id : line.getAsJsonArray("options")) {
            JsonObject opt = store.option(item, id.getAsString());
            unit = unit.add(money(s(opt, "price")));
            names.add(s(opt, "name"));
            combined.add(opt);
        }
        int qty = line.get("quantity").getAsInt();
        String status = s(item, "menu_workingstatus").isEmpty() ? "Activated" : s(item, "menu_workingstatus");
        JsonObject out = obj("dishid", s(item, "menuid"), "dish", s(item, "menu_name"),
                "price", money(unit.multiply(BigDecimal.valueOf(qty))), "menu_price", money(base),
                "sub_extra", String.join(", ", names), "quantity", String.valueOf(qty),
                "menu_workingstatus", status);
        if (!combined.isEmpty()) {
            out.add("combined_extra", combined);
        }
        return out;
    }

    // ---- table booking ----

    private JsonObject bookTable(Req r) {
        if (!r.arg(0).equals(store.restaurantId)) {
            return obj("code", "201", "message", "Unknown restaurant");
        }
        if (!s(store.info, "table_booking").equals("1")) {
            return obj("code", "201", "message", "Table booking is not available");
        }
        for (String key : new String[]{"name", "email", "phone", "date", "time", "adults"}) {
            if (r.p(key).isBlank()) {
                return obj("code", "201", "message", "Please fill in " + key);
            }
        }
        try {
            if (LocalDate.parse(r.p("date").trim()).isBefore(LocalDate.now())) {
                return obj("code", "201", "message", "The booking date is in the past");
            }
        } catch (DateTimeParseException e) {
            return obj("code", "201", "message", "The booking date must be yyyy-MM-dd");
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("booking_id", String.valueOf(store.bookings.size() + 1));
        booking.addProperty("restaurant_id", r.arg(0));
        booking.addProperty("created_at", LocalDateTime.now().format(STAMP));
        r.params().forEach(booking::addProperty);
        store.bookings.add(booking);
        return obj("code", "200", "message", "Success");
    }

    // ---- postcodes ----

    /** /check_postal_code/{rid}/{postcode}/{total}; total may be left out (no minimum check). */
    private JsonObject checkPostalCode(Req r) {
        JsonObject pc = r.arg(0).equals(store.restaurantId) ? store.postcode(r.arg(1)) : null;
        if (pc == null) {
            return obj("code", "201", "message", "The postcode is not available for delivery", "price", "");
        }
        String charge = s(pc, "poscod_deliverycharges");
        if (r.args().size() > 2) {
            BigDecimal total = money(r.arg(2));
            BigDecimal minimum = money(s(pc, "poscod_minimumorder"));
            if (total == null) {
                return obj("code", "201", "message", "Invalid order total", "price", "");
            }
            if (minimum != null && total.compareTo(minimum) < 0) {
                return obj("code", "200", "message", "Minimum order for this postcode is \u00a3" + money(minimum), "price", charge);
            }
        }
        return obj("code", "200", "message", "Success", "price", charge);
    }

    /** GET /Search/ByPostCode/JSON?username=..&key=..&postcode=.. (the outside lookup service). */
    private JsonObject addressLookup(Req r) {
        pause(addressLookupDelay);
        return obj("Summaries", store.addressesFor(r.p("postcode")));
    }

    // ---- coupons ----

    private JsonObject verifyCoupon(Req r) {
        JsonObject c = store.coupon(r.p("coupon_code"));
        String problem = couponProblem(c);
        return problem != null ? obj("code", "201", "message", problem) : couponReply(c);
    }

    /** As verify_coupon, and the amount must lie within the coupon's minimum and maximum. */
    private JsonObject verifyCouponAmount(Req r) {
        JsonObject c = store.coupon(r.p("coupon_code"));
        String problem = couponProblem(c);
        if (problem != null) {
            return obj("code", "201", "message", problem);
        }
        BigDecimal amount = money(r.p("amount"));
        BigDecimal min = money(s(c, "min_amount"));
        BigDecimal max = money(s(c, "max_amount"));
        if (amount == null) {
            return obj("code", "201", "message", "Invalid order amount");
        }
        if (min != null && amount.compareTo(min) < 0) {
            return obj("code", "201", "message", "This coupon needs an order of at least \u00a3" + money(min));
        }
        if (max != null && amount.compareTo(max) > 0) {
            return obj("code", "201", "message", "This coupon is valid for orders up to \u00a3" + money(max));
        }
        return couponReply(c);
    }

    private static String couponProblem(JsonObject c) {
        if (c == null) {
            return "Invalid coupon code";
        }
        if (s(c, "is_deleted").equals("1")) {
            return "This coupon is no longer available";
        }
        if (s(c, "is_used").equals("1")) {
            return "This coupon has already been used";
        }
        if (LocalDate.parse(s(c, "expiry_date")).isBefore(LocalDate.now())) {
            return "This coupon has expired";
        }
        return null;
    }

    private static JsonObject couponReply(JsonObject c) {
        return obj("code", "200", "message", "Success", "data", obj("coupen_code", s(c, "coupon_code"),
                "is_used", s(c, "is_used"), "valid_for", s(c, "valid_for"), "is_deleted", s(c, "is_deleted"),
                "discount_percentage", s(c, "discount_percentage"), "min_amount", s(c, "min_amount"),
                "max_amount", s(c, "max_amount"), "expiry_date", s(c, "expiry_date")));
    }

    // ---- orders ----

    /** Stores the order with all its form fields; paymentState is "cash" or "awaiting payment". */
    private JsonObject placeOrder(Req r, String paymentState) {
        JsonArray items;
        try {
            items = parseDishes(r.p("dishes"));
        } catch (IllegalArgumentException e) {
            return obj("code", "201", "message", e.getMessage(), "Order_Number", "");
        }
        if (money(r.p("total_price")) == null) {
            return obj("code", "201", "message", "Invalid total price", "Order_Number", "");
        }
        String number = String.valueOf(store.nextOrderNumber++);
        JsonObject order = new JsonObject();
        r.params().forEach(order::addProperty);
        order.addProperty("order_number", number);
        order.addProperty("created_at", LocalDateTime.now().format(STAMP));
        order.addProperty("payment_state", paymentState);
        order.add("items", items);
        BigDecimal itemsTotal = BigDecimal.ZERO;
        for (JsonElement line : items) {
            itemsTotal = itemsTotal.add(money(s(detailLine(line.getAsJsonObject()), "price")));
        }
        order.addProperty("items_total", money(itemsTotal));
        store.orders.add(order);
        return obj("code", "200", "message", "Success", "Order_Number", number);
    }

    /** "12,2,(4, 7)_9,3,(-1)" to [{menuid, quantity, options:[ids]}]; throws with a message when wrong. */
    private JsonArray parseDishes(String dishes) {
        if (dishes.isBlank()) {
            throw new IllegalArgumentException("The order has no dishes");
        }
        JsonArray lines = new JsonArray();
        for (String entry : dishes.split("_", -1)) {
            Matcher m = DISH.matcher(entry);
            if (!m.matches()) {
                throw new IllegalArgumentException("Malformed dishes entry: " + entry);
            }
            JsonObject item = store.menuItem(m.group(1));
            if (item == null) {
                throw new IllegalArgumentException("Unknown dish id " + m.group(1));
            }
            int qty = Integer.parseInt(m.group(2));
            if (qty < 1) {
                throw new IllegalArgumentException("Invalid quantity for dish id " + m.group(1));
            }
            JsonArray options = new JsonArray();
            if (!m.group(3).trim().equals("-1")) {
                for (String id : m.group(3).split(",", -1)) {
                    if (store.option(item, id.trim()) == null) {
                        throw new IllegalArgumentException("Unknown option id '" + id.trim() + "' for dish id " + m.group(1));
                    }
                    options.add(id.trim());
                }
            }
            lines.add(obj("menuid", m.group(1), "quantity", qty, "options", options));
        }
        return lines;
    }

    // ---- card payments (a billing stand-in, no real charge) ----

    private JsonObject checkCustomer(Req r) {
        JsonObject card = store.savedCards.get(r.p("email").trim().toLowerCase());
        return card == null ? obj("showcard", "false", "last4", "")
                : obj("showcard", "true", "last4", s(card, "last4"));
    }

    /**
     * JSON body {paymentMethodId, price, email, stripeToken, save_card, use_save_card}. Declines
     * unless acceptPayments(true); paymentMethodId "" with use_save_card "1" pays with the saved card.
     */
    private JsonObject paymentIntent(Req r) {
        String email = r.p("email").trim().toLowerCase();
        if (!acceptPayments) {
            return obj("error", "Your card was declined.");
        }
        BigDecimal amount = money(r.p("price"));
        if (amount == null || amount.signum() <= 0) {
            return obj("error", "Invalid amount.");
        }
        String method = r.p("paymentMethodId").trim();
        if (method.isEmpty() && r.p("use_save_card").equals("1") && store.savedCards.containsKey(email)) {
            method = s(store.savedCards.get(email), "paymentMethodId");
        }
        if (method.isEmpty()) {
            return obj("error", "No payment method was given.");
        }
        String customer = store.cardCustomers.computeIfAbsent(email, e -> "cus_local_" + (store.cardCustomers.size() + 1));
        if (r.p("save_card").equals("1") && !r.p("paymentMethodId").isBlank()) {
            Matcher m = LAST4.matcher(method);
            store.savedCards.put(email, obj("paymentMethodId", method, "last4", m.find() ? m.group(1) : "0000"));
        }
        String id = "pi_local_" + store.nextIntent++;
        store.paymentIntents.put(id, obj("id", id, "email", email, "amount", money(amount),
                "paymentMethodId", method, "customer_id", customer, "status", "succeeded"));
        return obj("pi_response", "true", "requiresAction", "false", "paymentIntentId", id,
                "customer_id", customer, "clientSecret", id + "_secret_local");
    }

    /** Form: paymentMethodId, paymentIntentId, email, already_confirmed, customer_id, order_id. */
    private JsonObject confirmPayment(Req r) {
        JsonObject order = store.order(r.p("order_id"));
        if (order == null) {
            return obj("code", "201", "message", "Unknown order");
        }
        if (s(order, "payment_state").equals("cash")) {
            return obj("code", "201", "message", "This order is paid in cash");
        }
        JsonObject intent = store.paymentIntents.get(r.p("paymentIntentId").trim());
        if (intent == null || !s(intent, "status").equals("succeeded")) {
            return obj("code", "201", "message", "No successful payment for this order");
        }
        order.addProperty("payment_state", "paid");
        order.addProperty("paymentIntentId", s(intent, "id"));
        order.addProperty("paymentMethodId", s(intent, "paymentMethodId"));
        order.addProperty("paid_at", LocalDateTime.now().format(STAMP));
        return obj("code", "200", "message", "Success");
    }

    // ---- transport ----

    private void handle(HttpExchange ex) {
        int status = 200;
        JsonObject reply;
        try {
            List<String> path = new ArrayList<>();
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) {
                    path.add(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            Map<String, String> params = new LinkedHashMap<>(parseForm(ex.getRequestURI().getRawQuery()));
            params.putAll(parseBody(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            boolean lookup = path.equals(List.of("Search", "ByPostCode", "JSON"));
            Route route = lookup ? new Route("GET", this::addressLookup)
                    : path.size() >= 2 && path.get(0).equals("api") ? routes.get(path.get(1)) : null;
            if (route == null) {
                status = 404;
                reply = obj("code", "404", "message", "No such endpoint: " + ex.getRequestURI().getPath());
            } else if (!route.method().equals(ex.getRequestMethod())) {
                status = 405;
                reply = obj("code", "405", "message", "Use " + route.method());
            } else {
                Req req = new Req(lookup ? List.of() : path.subList(2, path.size()), params);
                synchronized (store) {
                    reply = route.handler().apply(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = obj("code", "500", "message", "Server error: " + e);
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** A JSON object body becomes string params; anything else is read as a form body. */
    private static Map<String, String> parseBody(String body) {
        if (!body.trim().startsWith("{")) {
            return parseForm(body);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return params;
    }

    /** application/x-www-form-urlencoded (also query strings), UTF-8. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** obj("k1", v1, "k2", v2, ...) with String, Number or JsonElement values. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement element) {
                o.add(key, element);
            } else if (v instanceof Number number) {
                o.addProperty(key, number);
            } else {
                o.addProperty(key, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private volatile long addressLookupDelay;

    /** Makes the postcode address lookup answer that many milliseconds late (0 after start). */
    public void delayAddressLookup(long millis) {
        addressLookupDelay = millis;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Makes the endpoint fail from now on: it answers HTTP 500, as a broken server does. */
    public void failEndpoint(String endpoint) {
        Route route = routes.get(endpoint);
        routes.put(endpoint, new Route(route.method(), r -> {
            throw new IllegalStateException("failing on purpose");
        }));
    }
}
