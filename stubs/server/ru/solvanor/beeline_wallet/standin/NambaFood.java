/*
 * Part of the stand-in for the app's servers (see WalletServer): NambaFood's delivery server
 * (nambafood.kg, the app's NambaFoodAPI), reached through the same address setting as the rest. It
 * keeps cafés with their menus, shops with their products, pharmacies with their medicines, and the
 * orders placed. A cart's price and an order come in a JWT (the jwtToken header, signed with HMAC by
 * the partner's key, the one NambafoodJWTGenerator names, issued to NambaFood's partner): a token
 * that isn't signed with that key, or isn't the partner's, is refused with 403. The server
 * recalculates a cart from its own prices: each item's price less its discount (a percentage), the
 * containers (each dish's, or the place's one container), and the place's delivery, free from
 * FREE_DELIVERY_FROM som of goods. A medicine sold by prescription can't be ordered. An order needs
 * a name, a phone and an address, and the sum the app was shown; it gets a transaction id, which
 * the wallet takes as the account of the NambaFood services and pays as any service (refusal, paid).
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NambaFood {
    static final String HOST = "nambafood.kg", SERVER = "NAMBAFOOD";
    /** The partner's signing key (Base64), as NambafoodJWTGenerator names it, and the issuer and audience of its tokens. */
    static final String KEY = "TkFNQkFGT09EX1NJR05JTkdfS0VZX0JBU0U2NF9QTEFDRUhPTERFUg==";
    static final String ISSUER = "NAMBAFOOD_ISSUER_ID_PLACEHOLDER", AUDIENCE = "nambafood.kg", TYPE = "nambafood.kg/api/v1/online_payment";
    static final int FREE_DELIVERY_FROM = 2000;
    /** The wallet's services that pay NambaFood's orders. */
    static final List<String> SERVICES = List.of("nambafood_cafe", "nambafood_shops", "nambafood_pharmacy");

    /**
     * Places: id, kind (cafe, shop, pharmacy), name, description, place tags {id, title} (cafés' kinds of food), delivery
     * price, one container's price (null: each dish has its own), working time, address, phone, new, best.
     */
    static final Object[][] PLACES = {
            {1L, "cafe", "Pizza Roma", "Italian pizza from a wood oven", new Object[][]{{1, "Pizza"}, {2, "Italian"}}, 100, null, "00:00-24:00", "Bishkek, Chui ave 120", "0312 900 001", false, true},
            {2L, "cafe", "Sakura", "Sushi and rolls", new Object[][]{{3, "Sushi"}}, 150, 30, "00:00-24:00", "Bishkek, Kievskaya 77", "0312 900 002", true, false},
            {3L, "cafe", "Faiza", "Kyrgyz and Uzbek cuisine", new Object[][]{{4, "National cuisine"}}, 50, null, "00:00-24:00", "Bishkek, Jibek Jolu 555", "0312 900 003", false, false},
            {101L, "shop", "Globus", "Supermarket: groceries and household goods", new Object[0][], 120, null, "00:00-24:00", "Bishkek, Manas ave 40", "0312 900 101", false, true},
            {102L, "shop", "Fresh Market", "Fruit, vegetables and drinks", new Object[0][], 90, null, "00:00-24:00", "Bishkek, Toktogula 98", "0312 900 102", true, false},
            {201L, "pharmacy", "Neman", "Pharmacy around the clock", new Object[0][], 100, null, "00:00-24:00", "Bishkek, Moskovskaya 150", "0312 900 201", false, true},
            {202L, "pharmacy", "Apteka 36.6", "Medicines and vitamins", new Object[0][], 120, null, "00:00-24:00", "Bishkek, Ibraimova 115", "0312 900 202", false, false},
    };

    /** Menu tags of each place: place id, tag id, title. */
    static final Object[][] MENU_TAGS = {
            {1L, 11, "Pizzas"}, {1L, 12, "Drinks"},
            {2L, 21, "Rolls"}, {2L, 22, "Soups"},
            {3L, 31, "Hot dishes"}, {3L, 32, "Salads"},
            {101L, 111, "Dairy"}, {101L, 112, "Bakery"},
            {102L, 121, "Fruit"}, {102L, 122, "Drinks"},
    };

    /** Items: id, place id, menu tag id (null: none), title, description, price, discount (%), container price, by prescription. */
    static final Object[][] ITEMS = {
            {1001L, 1L, 11, "Margherita", "Tomatoes, mozzarella, basil; 30 cm", 450, 0, 20, false},
            {1002L, 1L, 11, "Pepperoni", "Spicy salami, mozzarella, tomato sauce; 30 cm", 520, 10, 20, false},
            {1003L, 1L, 11, "Four cheeses", "Mozzarella, gorgonzola, parmesan, cheddar; 30 cm", 560, 0, 20, false},
            {1004L, 1L, 12, "Coca-Cola 0.5 l", "Chilled", 80, 0, 0, false},
            {2001L, 2L, 21, "Philadelphia roll", "Salmon, cream cheese, cucumber; 8 pieces", 590, 0, 0, false},
            {2002L, 2L, 21, "California roll", "Crab, avocado, flying fish roe; 8 pieces", 480, 0, 0, false},
            {2003L, 2L, 22, "Miso soup", "Tofu, wakame, spring onion", 190, 0, 0, false},
            {3001L, 3L, 31, "Lagman", "Hand-pulled noodles with beef and vegetables", 280, 0, 15, false},
            {3002L, 3L, 31, "Plov", "Rice with lamb, carrots and chickpeas", 300, 10, 15, false},
            {3003L, 3L, 32, "Achichuk", "Tomatoes, onion and hot pepper", 120, 0, 10, false},
            {10101L, 101L, 111, "Milk 1 l", "Pasteurised, 2.5 %", 75, 0, 0, false},
            {10102L, 101L, 111, "Kefir 1 l", "1 %", 70, 0, 0, false},
            {10103L, 101L, 112, "Bread", "Wheat loaf, 500 g", 30, 0, 0, false},
            {10201L, 102L, 121, "Apples 1 kg", "Issyk-Kul apples", 120, 0, 0, false},
            {10202L, 102L, 122, "Mineral water 1.5 l", "Arashan", 55, 0, 0, false},
            {20101L, 201L, null, "Paracetamol 500 mg", "Fever and pain; 10 tablets", 45, 0, 0, false},
            {20102L, 201L, null, "Ibuprofen 200 mg", "Pain and inflammation; 20 tablets", 90, 0, 0, false},
            {20103L, 201L, null, "Amoxicillin 500 mg", "Antibiotic; 16 capsules", 210, 0, 0, true},
            {20104L, 201L, null, "Vitamin C 500 mg", "30 tablets", 150, 0, 0, false},
            {20201L, 202L, null, "Aspirin 500 mg", "Pain and fever; 10 tablets", 60, 0, 0, false},
            {20202L, 202L, null, "Loratadine 10 mg", "Allergy; 10 tablets", 110, 0, 0, false},
    };

    static class Order {
        long transactionId;
        Object[] place;
        String name, phone, address, comment, created;
        int total;
        boolean paid;
        final Map<Long, Integer> items = new LinkedHashMap<>();
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long lastTransactionId = 700_000;

    void addRoutes(Loans.Routes routes) {
        routes.add(SERVER, "POST", "v2/cafe/all", false, (r, u) -> answer(200, obj("cafes", places("cafe"))));
        routes.add(SERVER, "POST", "v2/price-shop/all", false, (r, u) -> answer(200, obj("shops", places("shop"))));
        routes.add(SERVER, "POST", "v2/market/pharmacy/all", false, (r, u) -> answer(200, obj("pharmacies", places("pharmacy"))));
        routes.add(SERVER, "POST", "v2/cafe/get_by_id/{}", false, this::menu);
        routes.add(SERVER, "POST", "v2/market/cure/all/{}", false, this::cures);
        routes.add(SERVER, "GET", "v2/online_payment/order/recalculate", false, this::recalculate);
        routes.add(SERVER, "GET", "v2/online_payment/order/create", false, this::create);
        routes.add(SERVER, "GET", "delivery.html", false, (r, u) -> answer(200, "<html><body><h1>Delivery</h1><p>Each cafe, shop and pharmacy"
                + " names its delivery price; delivery is free from " + FREE_DELIVERY_FROM + " som of goods after discounts."
                + " Dishes are packed in containers at the price on the menu.</p></body></html>"));
    }

    /** A FAIL answer the wallet gives when its account (a transaction id) isn't a NambaFood order due in this amount, or null. */
    synchronized String refusal(String serviceCode, String account, double amount) {
        if (!SERVICES.contains(serviceCode)) return null;
        Order o = orders.get(account);
        if (o == null) return "No NambaFood order " + account;
        if (o.paid) return "The order " + account + " is paid already";
        if (Math.abs(amount - o.total) > 0.001) return "The order " + account + " is " + o.total + " som";
        return null;
    }

    /** The wallet paid the order: NambaFood hands it to the place, which delivers it. */
    synchronized void paid(String serviceCode, String account) {
        Order o = SERVICES.contains(serviceCode) ? orders.get(account) : null;
        if (o == null) return;
        o.paid = true;
        System.out.println("NambaFood: order " + account + " paid, " + o.place[2] + " delivers it to " + o.address + " (" + o.name + ", " + o.phone + ")");
    }

    /** The orders placed, oldest first: "TRANSACTION PLACE TOTAL paid|unpaid ADDRESS". */
    public synchronized List<String> orders() {
        List<String> list = new ArrayList<>();
        for (Order o : orders.values()) list.add(o.transactionId + " " + o.place[2] + " " + o.total + " " + (o.paid ? "paid" : "unpaid") + " " + o.address);
        return list;
    }

    private static WalletServer.Answer answer(int code, Object body) {
        return new WalletServer.Answer(code, body);
    }

    private static WalletServer.Answer refused(int code, String message) {
        return answer(code, obj("success", false, "errorMsg", message));
    }

    private static Object[] place(long id) {
        for (Object[] p : PLACES) if ((Long) p[0] == id) return p;
        return null;
    }

    private static Object[] item(long id) {
        for (Object[] i : ITEMS) if ((Long) i[0] == id) return i;
        return null;
    }

    private static List<Object> places(String kind) {
        List<Object> list = new ArrayList<>();
        for (Object[] p : PLACES) if (p[1].equals(kind)) list.add(place(p));
        return list;
    }

    /** A place as the app reads it (NambaFoodCafe, NambaFoodShop, NambaFoodPharmacy). */
    private static Object place(Object[] p) {
        List<Object> tags = new ArrayList<>();
        for (Object[] t : (Object[][]) p[4]) tags.add(obj("id", t[0], "title", t[1]));
        int maxDiscount = 0;
        for (Object[] i : ITEMS) if (i[1].equals(p[0])) maxDiscount = Math.max(maxDiscount, (Integer) i[6]);
        Map<String, Object> o = obj("id", p[0], "description", p[3], "phone", p[9], "address", p[8], "tags", tags,
                "max_discount", maxDiscount, "is_new", p[10], "is_best", p[11], "delivery_price", p[5],
                "container_price", p[6] == null ? 0 : p[6], "one_container", p[6] != null, "work_time", p[7], "is_work", true);
        o.put(p[1].equals("cafe") ? "title" : "name", p[2]);
        if (p[1].equals("cafe")) o.put("special", p[3]);
        return o;
    }

    /** An item as the app reads it (NambaFoodDish, NambaFoodProduct, NambaFoodCure). */
    private static Object item(Object[] i, int position) {
        return obj("id", i[0], "position", position, "title", i[3], "description", i[4], "price", i[5], "total", i[5],
                "discount", i[6], "tag_id", i[2], "dish_container_price", i[7], "is_receipt", i[8]);
    }

    /** POST v2/cafe/get_by_id/{id}: a café's or a shop's menu: the place, its items and their tags. */
    private WalletServer.Answer menu(WalletServer.Request r, Users.User ignored) {
        Object[] p = r.params.get(0).matches("\\d{1,9}") ? place(Long.parseLong(r.params.get(0))) : null;
        if (p == null || p[1].equals("pharmacy")) return refused(404, "No such cafe or shop");
        List<Object> items = new ArrayList<>(), tags = new ArrayList<>();
        for (Object[] i : ITEMS) if (i[1].equals(p[0])) items.add(item(i, items.size() + 1));
        for (Object[] t : MENU_TAGS) if (t[0].equals(p[0])) tags.add(obj("id", t[1], "title", t[2]));
        return answer(200, obj("cafe", place(p), "dishes", items, "tags", tags));
    }

    /** POST v2/market/cure/all/{pharmacy}: a pharmacy's medicines, a page (form: page from 1, limit) of those whose name has the search. */
    private WalletServer.Answer cures(WalletServer.Request r, Users.User ignored) {
        Object[] p = r.params.get(0).matches("\\d{1,9}") ? place(Long.parseLong(r.params.get(0))) : null;
        if (p == null || !p[1].equals("pharmacy")) return refused(404, "No such pharmacy");
        int page = Math.max(1, number(r, "page", 1)), limit = Math.max(1, number(r, "limit", 40));
        String search = r.form.containsKey("search") ? r.form.get("search").get(0).trim().toLowerCase(Locale.ROOT) : "";
        List<Object> found = new ArrayList<>();
        for (Object[] i : ITEMS)
            if (i[1].equals(p[0]) && ((String) i[3]).toLowerCase(Locale.ROOT).contains(search)) found.add(item(i, found.size() + 1));
        int from = Math.min((page - 1) * limit, found.size());
        return answer(200, obj("cures", found.subList(from, Math.min(from + limit, found.size()))));
    }

    private static int number(WalletServer.Request r, String name, int otherwise) {
        List<String> v = r.form.get(name);
        return v == null || !v.get(0).matches("\\d{1,6}") ? otherwise : Integer.parseInt(v.get(0));
    }

    /** GET v2/online_payment/order/recalculate: the cart's price by the server's own prices and delivery rule. */
    private synchronized WalletServer.Answer recalculate(WalletServer.Request r, Users.User ignored) {
        JsonObject request = request(r);
        if (request == null) return refused(403, "The request isn't signed by a partner of NambaFood");
        Object calculation = calculate(request, new LinkedHashMap<>());
        return calculation instanceof String ? refused(400, (String) calculation) : answer(200, calculation);
    }

    /** GET v2/online_payment/order/create: an order of the recalculated cart, to deliver once the wallet pays it. */
    private synchronized WalletServer.Answer create(WalletServer.Request r, Users.User ignored) {
        JsonObject request = request(r);
        if (request == null) return refused(403, "The request isn't signed by a partner of NambaFood");
        Order o = new Order();
        Object calculation = calculate(request, o.items);
        if (calculation instanceof String) return refused(200, (String) calculation);
        o.name = text(request, "name");
        o.phone = text(request, "phone");
        o.address = text(request, "address");
        o.comment = text(request, "additional_info");
        if (o.name.isEmpty()) return refused(200, "Enter the name of who gets the order");
        if (!o.phone.replaceAll("\\D", "").matches("996\\d{9}")) return refused(200, "Enter a phone number as 996XXXXXXXXX");
        if (o.address.isEmpty()) return refused(200, "Enter the delivery address");
        @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) calculation;
        o.total = (Integer) c.get("total");
        if (!String.valueOf(o.total).equals(text(request, "product_sum")))
            return refused(200, "The order's price has changed: it is now " + o.total + " som");
        o.place = place(Long.parseLong(text(request, "category_id")));
        o.transactionId = ++lastTransactionId;
        o.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        orders.put(String.valueOf(o.transactionId), o);
        return answer(200, obj("success", true, "total", o.total, "transaction_id", o.transactionId, "created_date", o.created));
    }

    /**
     * The cart of a signed request ({category_id, products: [{product_id, quantity}]}) priced, as the app reads
     * NambaFoodCalculation, its items put in `into`; or why it can't be ordered.
     */
    private static Object calculate(JsonObject request, Map<Long, Integer> into) {
        String category = text(request, "category_id");
        Object[] p = category.matches("\\d{1,9}") ? place(Long.parseLong(category)) : null;
        if (p == null) return "No such place";
        JsonElement products = request.get("products");
        if (products == null || !products.isJsonArray() || products.getAsJsonArray().isEmpty()) return "The cart is empty";
        int sum = 0, discount = 0, containers = 0;
        for (JsonElement e : products.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String id = text(line, "product_id"), quantity = text(line, "quantity");
            Object[] i = id.matches("\\d{1,12}") ? item(Long.parseLong(id)) : null;
            if (i == null || !i[1].equals(p[0])) return "No item " + id + " at " + p[2];
            if ((Boolean) i[8]) return i[3] + " is sold by prescription only";
            if (!quantity.matches("[1-9]\\d{0,2}")) return "Invalid quantity of " + i[3];
            int n = Integer.parseInt(quantity);
            into.merge((Long) i[0], n, Integer::sum);
            sum += (Integer) i[5] * n;
            discount += (Integer) i[5] * n * (Integer) i[6] / 100;
            containers += (Integer) i[7] * n;
        }
        if (p[6] != null) containers = (Integer) p[6];
        int delivery = sum - discount >= FREE_DELIVERY_FROM ? 0 : (Integer) p[5];
        return obj("success", true, "order_sum", sum, "order_discount_sum", discount, "container_sum", containers,
                "delivery_sum", delivery, "commission", 0, "total", sum - discount + containers + delivery);
    }

    /** The "request" claim of the jwtToken header when the partner signed it (issuerIdentifier given), or null. */
    private static JsonObject request(WalletServer.Request r) {
        String token = r.header("jwtToken");
        if (r.header("issuerIdentifier") == null || token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        try {
            Base64.Decoder url = Base64.getUrlDecoder();
            JsonObject header = JsonParser.parseString(new String(url.decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            String alg = text(header, "alg");
            if (!alg.matches("HS(256|384|512)")) return null;
            Mac mac = Mac.getInstance("HmacSHA" + alg.substring(2));
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(KEY), mac.getAlgorithm()));
            byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!MessageDigest.isEqual(signature, url.decode(parts[2]))) return null;
            JsonObject claims = JsonParser.parseString(new String(url.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!ISSUER.equals(text(claims, "iss")) || !AUDIENCE.equals(text(claims, "aud")) || !TYPE.equals(text(claims, "typ"))) return null;
            return claims.has("request") && claims.get("request").isJsonObject() ? claims.getAsJsonObject("request") : null;
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return null;
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }
}
