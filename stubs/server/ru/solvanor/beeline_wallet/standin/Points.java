/*
 * Part of the stand-in for the app's servers (see WalletServer): the service points on the map and
 * the places search the app asks Google for. The wallet server lists its points by layer (the app's
 * MapTypes: Elcart ATMs and cash-in points, traffic cameras, payment terminals, Balance cash-in,
 * cheque printing terminals, Beeline offices). Google's Places text search (maps.googleapis.com,
 * which can't be reached here) answers from the same points: the ATMs (Elcart cash-out) for "atm",
 * else the points whose name holds the query, nearest to the location asked about first, within
 * the search radius. The Frunze market's cashier scans a one-time token the wallet gives for a
 * payment method of the user.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.fail;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Points {
    static final String PLACES_HOST = "maps.googleapis.com", PLACES = "PLACES";
    /** The key the app sends to the Frunze market's token service (FrunzeQrActivity). */
    static final String FRUNZE_API_KEY = "YOUR_FRUNZE_API_KEY";
    /** How far from the location asked about the places search looks, in meters. */
    static final double PLACES_RADIUS = 50_000;
    static final int ATMS = 0;

    /** Layers: id, name. */
    static final Object[][] LAYERS = {
            {0, "Elcart ATMs"}, {1, "Elcart cash-in"}, {3, "Traffic cameras"}, {4, "Payment terminals"},
            {5, "Balance cash-in"}, {6, "Cheque printing"}, {7, "Beeline offices"},
    };

    /** Points: id, layer, title, content (address, hours), latitude, longitude. */
    static final Object[][] POINTS = {
            {1, 0, "Optima Bank ATM", "Chuy ave 147, 24 hours", 42.8765, 74.6042},
            {2, 0, "Demir Bank ATM", "Erkindik blvd 64, 8:00-22:00", 42.8711, 74.6110},
            {3, 0, "RSK Bank ATM", "Zhibek Zholu ave 493, 24 hours", 42.8921, 74.6192},
            {4, 1, "Elcart cash-in, Vefa Center", "Gorkiy st 1/2, 10:00-22:00", 42.8578, 74.6095},
            {5, 1, "Elcart cash-in, Bishkek Park", "Kiev st 148, 10:00-23:00", 42.8747, 74.5906},
            {6, 3, "", "Chuy ave / Sovetskaya st", 42.8770, 74.6115},
            {7, 3, "", "Manas ave / Moskovskaya st", 42.8702, 74.5867},
            {8, 3, "", "Zhibek Zholu ave / Isanov st", 42.8908, 74.5935},
            {9, 4, "Terminal, Globus", "Toktogul st 93, 24 hours", 42.8710, 74.6025},
            {10, 4, "Terminal, Dordoi Plaza", "Ibraimov st 115, 9:00-22:00", 42.8743, 74.6200},
            {11, 4, "Terminal, Narodny", "Yunusaliev ave 80, 24 hours", 42.8390, 74.5990},
            {12, 5, "Balance cash-in, TSUM", "Chuy ave 155, 9:00-20:00", 42.8766, 74.6125},
            {13, 5, "Balance cash-in, Asia Mall", "Chuy ave 187, 10:00-22:00", 42.8755, 74.6292},
            {14, 6, "Cheque printing, Beeline office Chuy", "Chuy ave 128, 9:00-19:00", 42.8764, 74.5993},
            {15, 6, "Cheque printing, Tabylga", "Manas ave 57, 24 hours", 42.8630, 74.5870},
            {16, 7, "Beeline office, Chuy", "Chuy ave 128, 9:00-19:00", 42.8764, 74.5993},
            {17, 7, "Beeline office, Dzhal", "Mederov st 161, 9:00-18:00", 42.8290, 74.5850},
    };

    private final Map<String, String> frunzeTokens = new HashMap<>();  // token -> the user's number and payment method id

    void addRoutes(Loans.Routes routes) {
        routes.add(WalletServer.UMAI, "GET", "site-api/locations/by_layer/{}", false, (r, u) -> {
            Object[] layer = layer(r.params.get(0));
            if (layer == null) return fail(404, "No such layer");
            List<Object> list = new ArrayList<>();
            for (Object[] p : POINTS) if (p[1].equals(layer[0])) list.add(point(p, layer));
            return ok(list);
        });
        routes.add(PLACES, "GET", "maps/api/place/textsearch/json", false, (r, u) -> places(r));
        routes.add(WalletServer.UMAI, "GET", "site-api/frunze", true, (r, u) -> {
            if (!FRUNZE_API_KEY.equals(r.q("api_key"))) return fail(403, "Invalid api_key");
            Users.Method m = r.q("agentPaymentMethodId") == null ? null : u.method(Integer.parseInt(r.q("agentPaymentMethodId")));
            if (m == null) return fail(200, "No such payment method");
            String token = UUID.randomUUID().toString();
            frunzeTokens.put(token, u.number + " " + m.id);
            return ok(obj("token", token));
        });
    }

    /** What the Frunze market's cashier learns from a token scanned: "NUMBER METHOD_ID" it was given for, or null. */
    String frunzePayer(String token) {
        return frunzeTokens.get(token);
    }

    private static Object[] layer(String id) {
        for (Object[] l : LAYERS) if (String.valueOf(l[0]).equals(id)) return l;
        return null;
    }

    private static Map<String, Object> point(Object[] p, Object[] layer) {
        return obj("id", p[0], "layer", obj("id", layer[0], "name", layer[1]), "title", p[2], "content", p[3],
                "location", obj("latitude", p[4], "longitude", p[5]));
    }

    /** Google's text search: the points the query names near "location" (lat,lng), nearest first. */
    private static WalletServer.Answer places(WalletServer.Request r) {
        String query = r.q("query") == null ? "" : r.q("query").toLowerCase(Locale.ROOT);
        String[] at = r.q("location") == null ? new String[0] : r.q("location").split(",");
        if (query.isEmpty() || at.length != 2)
            return new WalletServer.Answer(200, obj("html_attributions", List.of(), "results", List.of(), "status", "INVALID_REQUEST"));
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        List<Object[]> found = new ArrayList<>();
        for (Object[] p : POINTS) {
            boolean named = query.equals("atm") ? (int) p[1] == ATMS : (p[2] + " " + p[3]).toLowerCase(Locale.ROOT).contains(query);
            if (named && meters(lat, lng, (double) p[4], (double) p[5]) <= PLACES_RADIUS) found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> meters(lat, lng, (double) p[4], (double) p[5])));
        List<Object> results = new ArrayList<>();
        for (Object[] p : found) {
            double plat = (double) p[4], plng = (double) p[5];
            results.add(obj("name", p[2], "formatted_address", p[3] + ", Bishkek, Kyrgyzstan",
                    "place_id", "standin-" + p[0], "id", "standin-" + p[0], "reference", "standin-" + p[0],
                    "types", List.of((int) p[1] == ATMS ? "atm" : "point_of_interest", "establishment"),
                    "geometry", obj("location", obj("lat", plat, "lng", plng),
                            "viewport", obj("northeast", obj("lat", plat + 0.0013, "lng", plng + 0.0013),
                                    "southwest", obj("lat", plat - 0.0013, "lng", plng - 0.0013)))));
        }
        return new WalletServer.Answer(200, obj("html_attributions", List.of(), "results", results,
                "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    /** The distance between two points on the Earth, in meters (haversine). */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
}
