// In-memory data of the stand-in restaurant backend (see StubServer), written for this project.
// Loaded from stubs/seed.json on every start; nothing is written back to disk.
package com.velnovia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Restaurant, menu, customers, coupons, orders, bookings and cards. Callers synchronize on it. */
final class Store {
    final String restaurantId;
    final JsonObject info;          // rst_info of get_restaurant_info
    JsonArray timings;              // timing of the same, and get_opening_closing_timing
    final JsonArray postcodes;      // postal_code of the same, and check_postal_code
    final JsonArray categories;
    final JsonArray menu;           // items with "extra" option groups and "menu_workingstatus"
    final JsonArray coupons;
    final JsonArray customers;
    final JsonObject addresses;     // postcode -> [{StreetAddress, Place}]

    final List<JsonObject> orders = new ArrayList<>();      // oldest first
    final JsonArray bookings = new JsonArray();
    final Map<String, JsonObject> savedCards = new HashMap<>();    // email -> {paymentMethodId, last4}
    final Map<String, String> cardCustomers = new HashMap<>();     // email -> billing customer id
    final Map<String, JsonObject> paymentIntents = new HashMap<>();  // id -> intent
    int nextOrderNumber = 1001;
    int nextIntent = 1;

    private Store(JsonObject seed) {
        JsonObject rest = seed.getAsJsonObject("restaurant");
        restaurantId = rest.get("id").getAsString();
        info = rest.getAsJsonObject("rst_info");
        timings = rest.getAsJsonArray("timing");
        postcodes = rest.getAsJsonArray("postal_code");
        categories = seed.getAsJsonArray("categories");
        menu = seed.getAsJsonArray("menu");
        coupons = seed.getAsJsonArray("coupons");
        customers = seed.getAsJsonArray("customers");
        addresses = seed.getAsJsonObject("addresses");
    }

    static Store load(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---- lookups (null when absent) ----

    JsonObject customerByEmail(String email) {
        return find(customers, "email", email.trim(), true);
    }

    JsonObject customerById(String id) {
        return find(customers, "customer_id", id.trim(), false);
    }

    JsonObject menuItem(String menuId) {
        return find(menu, "menuid", menuId, false);
    }

    JsonObject coupon(String code) {
        return find(coupons, "coupon_code", code.trim(), true);
    }

    JsonObject postcode(String raw) {
        for (JsonElement e : postcodes) {
            if (normalPostcode(s(e.getAsJsonObject(), "poscod_code")).equals(normalPostcode(raw))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray addressesFor(String raw) {
        for (String key : addresses.keySet()) {
            if (normalPostcode(key).equals(normalPostcode(raw))) {
                return addresses.getAsJsonArray(key).deepCopy();
            }
        }
        return new JsonArray();
    }

    JsonObject order(String number) {
        for (JsonObject o : orders) {
            if (s(o, "order_number").equals(number.trim())) {
                return o;
            }
        }
        return null;
    }

    /**
     * One chosen option of a menu item as order_details' combined_extra entry
     * {id, name, price, min_option, max_option, sub_extra: []}, or null when the item has no such
     * option. An option's own min/max override its group's.
     */
    JsonObject option(JsonObject item, String optionId) {
        for (JsonElement g : item.getAsJsonArray("extra")) {
            JsonObject group = g.getAsJsonObject();
            for (JsonElement o : group.getAsJsonArray("sub_extra")) {
                JsonObject opt = o.getAsJsonObject();
                if (s(opt, "id").equals(optionId)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("id", s(opt, "id"));
                    out.addProperty("name", s(opt, "name"));
                    out.addProperty("price", s(opt, "price"));
                    out.addProperty("min_option", opt.has("min_option") ? s(opt, "min_option") : s(group, "min_option"));
                    out.addProperty("max_option", opt.has("max_option") ? s(opt, "max_option") : s(group, "max_option"));
                    out.add("sub_extra", new JsonArray());
                    return out;
                }
            }
        }
        return null;
    }

    String nextCustomerId() {
        int max = 0;
        for (JsonElement c : customers) {
            try {
                max = Math.max(max, Integer.parseInt(s(c.getAsJsonObject(), "customer_id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part in numbering
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- small helpers ----

    /** The string value of key, "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String normalPostcode(String raw) {
        return raw.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    /** Parses a money amount; null when it is not a number. */
    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject find(JsonArray list, String key, String value, boolean ignoreCase) {
        for (JsonElement e : list) {
            String v = s(e.getAsJsonObject(), key);
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
