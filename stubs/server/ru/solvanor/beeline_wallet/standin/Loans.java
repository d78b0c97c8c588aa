/*
 * Part of the stand-in for the app's servers (see WalletServer): the online bank's loans server
 * (loans.example, the app's LoansApi), reached through the same address setting as the rest. The
 * user is the wallet's, found by the access token the app hands the online bank. Per user it keeps
 * the borrower profile with the documents uploaded, the applications to each lender with their
 * status, and the tranches drawn from a credit line. A lender considers a new application before it
 * next answers about it: it approves when the monthly payment (sum and commission over the term's
 * months, a shorter term counting as one) fits the borrower's monthly income, and rejects it
 * otherwise. Refusals answer 200 with status FAIL and a message, which the app shows.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.fail;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class Loans {
    static final String HOST = "loans.example", SERVER = "LOANS";
    private static final long DAY_MS = 24 * 3600_000L;

    /** WalletServer's way to add a route. */
    interface Routes {
        void add(String servers, String method, String pattern, boolean needsUser, WalletServer.Handler handler);
    }

    /**
     * code (the app's CompanyInstance), name, limit (som), longest term (days), yearly rate (%), sum
     * from which an income statement is asked, credit line, working time, why it takes no
     * applications now (null: it does).
     */
    static final Object[][] LENDERS = {
            {0, "Pervaya MFK", 15000, 60, 60, 10000, true, "Mon-Fri 9:00-18:00", null},
            {1, "FINCA Bank", 15000, 360, 28, 10000, false, "Mon-Sat 8:30-17:30", null},
            {2, "MFK Incom", 30000, 60, 73, 20000, true, "Mon-Fri 9:00-18:00", null},
            {3, "MKK ABN", 10000, 60, 120, 10000, true, "Every day 9:00-21:00", null},
            {14, "Doscredobank", 10000, 30, 120, 10000, true, "Mon-Fri 9:00-17:00", null},
            {15, "Oxus", 10000, 90, 48, 10000, true, "Mon-Fri 9:00-18:00", "Oxus takes no applications until the end of the month"},
    };

    /** Document types, as the app numbers them (ClientFile, Base64Document): passport sides, patent sides, income statement, patent receipt. */
    static final String[] DOCUMENTS = {"passport front side", "passport back side", "patent front side", "patent back side", "income statement", "patent receipt"};

    /** code, name; districts: code, region, name; villages: code, district, name. */
    static final Object[][] REGIONS = {{1, "Chuy region"}, {2, "Issyk-Kul region"}, {3, "Osh region"}};
    static final Object[][] DISTRICTS = {
            {101, 1, "Alamudun district"}, {102, 1, "Sokuluk district"},
            {201, 2, "Ak-Suu district"}, {202, 2, "Tyup district"},
            {301, 3, "Kara-Suu district"}, {302, 3, "Nookat district"},
    };
    static final Object[][] VILLAGES = {
            {10101, 101, "Lebedinovka"}, {10102, 101, "Vorontsovka"}, {10201, 102, "Sokuluk"}, {10202, 102, "Shopokov"},
            {20101, 201, "Teploklyuchenka"}, {20201, 202, "Tyup"}, {30101, 301, "Kara-Suu"}, {30201, 302, "Nookat"},
    };

    static class Application {
        final long id;
        final int lender, sum, days, commission, type;
        final long created = System.currentTimeMillis();
        String status = "NEW", rejectReason;
        int availableSum;
        Integer factAmount;
        final List<Tranche> tranches = new ArrayList<>();

        Application(long id, int lender, int sum, int days, int commission, int type) {
            this.id = id; this.lender = lender; this.sum = sum; this.days = days; this.commission = commission; this.type = type;
        }
    }

    static class Tranche {
        final int id, sum, days, commission;
        final long created = System.currentTimeMillis();

        Tranche(int id, int sum, int days, int commission) {
            this.id = id; this.sum = sum; this.days = days; this.commission = commission;
        }
    }

    /** A user of the online bank: the profile (null until registered), the documents uploaded, the applications. */
    static class Borrower {
        JsonObject client;
        final TreeSet<Integer> documents = new TreeSet<>();
        final List<Application> applications = new ArrayList<>();
    }

    private final Map<String, Borrower> borrowers = new HashMap<>();
    private long lastClientId, lastApplicationId;
    private int lastTrancheId;

    void addRoutes(Routes routes) {
        routes.add(SERVER, "GET", "api/client", true, (r, u) -> {
            Borrower b = borrower(u);
            return b.client == null ? fail(200, "You are not a registered borrower yet") : ok(client(b));
        });
        routes.add(SERVER, "POST", "api/client", true, (r, u) -> saveClient(r, borrower(u), true));
        routes.add(SERVER, "PUT", "api/client", true, (r, u) -> saveClient(r, borrower(u), false));
        routes.add(SERVER, "GET", "api/companies", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] l : LENDERS) list.add(company(l));
            return ok(list);
        });
        routes.add(SERVER, "GET", "api/companies/{}/required_docs", true, this::requiredDocs);
        routes.add(SERVER, "GET", "api/companies/{}/applications", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Application a : borrower(u).applications)
                if (String.valueOf(a.lender).equals(r.params.get(0))) list.add(application(consider(borrower(u), a)));
            return ok(list);
        });
        routes.add(SERVER, "POST", "api/companies/{}/applications", true, this::apply);
        routes.add(SERVER, "GET", "api/companies/{}/applications/{}/transactions", true, (r, u) -> {
            Application a = find(borrower(u), r);
            if (a == null) return fail(200, "No such credit line");
            List<Object> list = new ArrayList<>();
            for (Tranche t : a.tranches) list.add(tranche(a, t));
            return ok(list);
        });
        routes.add(SERVER, "POST", "api/companies/{}/applications/{}/transactions", true, this::draw);
        routes.add(SERVER, "GET", "api/regions", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] g : REGIONS) list.add(obj("id", g[0], "codes", g[0], "name", g[1]));
            return ok(list);
        });
        routes.add(SERVER, "GET", "api/regions/{}/districts", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] d : DISTRICTS)
                if (d[1].toString().equals(r.params.get(0))) list.add(obj("id", d[0], "codes", d[0], "name", d[2], "regionCode", d[1]));
            return ok(list);
        });
        routes.add(SERVER, "GET", "api/regions/{}/districts/{}/villages", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] v : VILLAGES)
                if (v[1].toString().equals(r.params.get(1)) && inRegion((Integer) v[1], r.params.get(0)))
                    list.add(obj("id", v[0], "codes", v[0], "districtCode", v[1].toString(), "name", v[2], "areaCode", v[1]));
            return ok(list);
        });
    }

    private static boolean inRegion(int district, String region) {
        for (Object[] d : DISTRICTS) if (d[0].equals(district)) return d[1].toString().equals(region);
        return false;
    }

    private Borrower borrower(Users.User u) {
        return borrowers.computeIfAbsent(u.number, n -> new Borrower());
    }

    // ---- the borrower profile

    /**
     * Registers (POST) or updates (PUT) the profile the app sends, with the documents it attaches
     * (extraFiles: type and Base64 image). The personal, passport and both address sections and the
     * two passport sides are required; a profile missing any is refused and nothing is kept.
     */
    private WalletServer.Answer saveClient(WalletServer.Request r, Borrower b, boolean register) {
        if (register && b.client != null) return fail(200, "You are already registered, update your profile instead");
        if (!register && b.client == null) return fail(200, "You are not a registered borrower yet");
        JsonObject c = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        TreeSet<Integer> documents = new TreeSet<>(b.documents);
        if (c.has("extraFiles") && c.get("extraFiles").isJsonArray())
            for (JsonElement f : c.getAsJsonArray("extraFiles")) {
                String type = text(f.getAsJsonObject(), "type"), data = text(f.getAsJsonObject(), "data");
                if (type == null || !type.matches("[0-5]") || data == null || data.isEmpty()) return fail(200, "Unreadable document");
                try {
                    Base64.getMimeDecoder().decode(data);
                } catch (IllegalArgumentException e) {
                    return fail(200, "Unreadable document: " + DOCUMENTS[Integer.parseInt(type)]);
                }
                documents.add(Integer.valueOf(type));
            }
        List<String> missing = new ArrayList<>();
        for (String f : new String[]{"firstName", "lastName", "docNumber", "docIssuedDate", "docIssuedBy", "street", "houseNumber", "actualStreet", "actualHouseNumber"})
            if (text(c, f) == null || text(c, f).trim().isEmpty()) missing.add(f);
        for (String f : new String[]{"monthlyEarning", "regionCode", "actualRegionCode"})
            if (!c.has(f) || c.get(f).isJsonNull() || c.get(f).getAsDouble() <= 0) missing.add(f);
        if (text(c, "inn") == null || !text(c, "inn").matches("\\d{14}")) missing.add("inn");
        for (int d = 0; d < 2; d++) if (!documents.contains(d)) missing.add(DOCUMENTS[d]);
        if (!missing.isEmpty()) return fail(200, "Fill in: " + String.join(", ", missing));
        for (String f : new String[]{"extraFiles", "uploadedFiles", "formFilledMap"}) c.remove(f);
        c.addProperty("id", register ? ++lastClientId : b.client.get("id").getAsLong());
        b.client = c;
        b.documents.addAll(documents);
        return ok(client(b));
    }

    private static JsonObject client(Borrower b) {
        JsonObject c = b.client.deepCopy();
        List<Object> files = new ArrayList<>();
        for (int d = 0; d < DOCUMENTS.length; d++) files.add(obj("fileTypeCode", d, "status", b.documents.contains(d)));
        c.add("uploadedFiles", WalletServer.GSON.toJsonTree(files));
        return c;
    }

    /** The documents a lender asks for a loan of this sum: both passport sides, and the income statement from the lender's sum on. */
    private WalletServer.Answer requiredDocs(WalletServer.Request r, Users.User u) {
        Object[] l = lender(r.params.get(0));
        String sum = r.q("sum");
        if (l == null || sum == null || !sum.matches("\\d{1,9}")) return fail(200, "No such lender or sum");
        List<Object> list = new ArrayList<>();
        for (int d = 0; d < DOCUMENTS.length; d++)
            list.add(obj("docType", d, "required", required(l, Integer.parseInt(sum), d), "uploaded", borrower(u).documents.contains(d)));
        return ok(list);
    }

    private static boolean required(Object[] lender, int sum, int document) {
        return document < 2 || document == 4 && sum >= (Integer) lender[5];
    }

    // ---- applications and tranches

    /** An application to a lender: refused without a profile, to a lender taking none, beside an open one, above the lender's limit or term, or without the documents it asks. */
    private WalletServer.Answer apply(WalletServer.Request r, Users.User u) {
        Borrower b = borrower(u);
        Object[] l = lender(r.params.get(0));
        JsonObject body = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        int sum = number(body, "sum"), days = number(body, "days");
        if (l == null) return fail(200, "No such lender");
        if (b.client == null) return fail(200, "Fill in your borrower profile first");
        if (l[8] != null) return fail(200, (String) l[8]);
        for (Application a : b.applications)
            if (a.lender == (Integer) l[0] && List.of("NEW", "UNDER_CONSIDERATION", "ACTIVE").contains(consider(b, a).status))
                return fail(200, "You already have an open application with " + l[1]);
        if (sum <= 0 || sum > (Integer) l[2]) return fail(200, l[1] + " lends up to " + l[2] + " som");
        if (days <= 0 || days > (Integer) l[3]) return fail(200, l[1] + " lends for up to " + l[3] + " days");
        List<String> missing = new ArrayList<>();
        for (int d = 0; d < DOCUMENTS.length; d++) if (required(l, sum, d) && !b.documents.contains(d)) missing.add(DOCUMENTS[d]);
        if (!missing.isEmpty()) return fail(200, "Attach your " + String.join(", ", missing));
        Application a = new Application(++lastApplicationId, (Integer) l[0], sum, days, Math.max(0, number(body, "commission")),
                body.has("type") ? number(body, "type") : 1);
        b.applications.add(a);
        return ok(application(a));
    }

    /** The lender's decision on a new application; a credit line's whole sum is then available, a loan's is paid out. */
    private static Application consider(Borrower b, Application a) {
        if (!a.status.equals("NEW")) return a;
        long payment = (long) Math.ceil((a.sum + a.commission) / Math.max(1, Math.ceil(a.days / 30.0)));
        double income = b.client.get("monthlyEarning").getAsDouble();
        if (payment <= income) {
            a.status = "ACTIVE";
            a.factAmount = a.sum;
            a.availableSum = (Boolean) lender(String.valueOf(a.lender))[6] ? a.sum : 0;
        } else {
            a.status = "REJECTED";
            a.rejectReason = "The monthly payment of " + payment + " som is more than the monthly income";
        }
        return a;
    }

    /** A tranche from an open credit line, within what is left on it and the lender's term. */
    private WalletServer.Answer draw(WalletServer.Request r, Users.User u) {
        Application a = find(borrower(u), r);
        JsonObject body = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        int sum = number(body, "sum"), days = number(body, "days");
        if (a == null) return fail(200, "No such credit line");
        Object[] l = lender(String.valueOf(a.lender));
        if (!consider(borrower(u), a).status.equals("ACTIVE") || !(Boolean) l[6]) return fail(200, "The credit line is not open");
        if (sum <= 0 || sum > a.availableSum) return fail(200, a.availableSum + " som is left on the credit line");
        if (days <= 0 || days > (Integer) l[3]) return fail(200, l[1] + " lends for up to " + l[3] + " days");
        Tranche t = new Tranche(++lastTrancheId, sum, days, Math.max(0, number(body, "commission")));
        a.tranches.add(0, t);
        a.availableSum -= sum;
        return ok(tranche(a, t));
    }

    private static Application find(Borrower b, WalletServer.Request r) {
        for (Application a : b.applications)
            if (String.valueOf(a.lender).equals(r.params.get(0)) && String.valueOf(a.id).equals(r.params.get(1))) return a;
        return null;
    }

    private static Object application(Application a) {
        SimpleDateFormat at = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return obj("id", a.id, "companyCode", a.lender, "rejectReason", a.rejectReason, "availableSum", a.availableSum,
                "sum", a.sum, "days", a.days, "factAmount", a.factAmount, "status", a.status,
                "dateCreate", at.format(new Date(a.created)), "dateEnd", at.format(new Date(a.created + a.days * DAY_MS)),
                "type", a.type, "hasActiveTransaction", !a.tranches.isEmpty());
    }

    private static Object tranche(Application a, Tranche t) {
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return obj("id", t.id, "sum", t.sum, "dateCreate", at.format(new Date(t.created)),
                "dateEnd", at.format(new Date(t.created + t.days * DAY_MS)), "state", "ACTIVE", "applicationId", a.id,
                "days", t.days, "commission", t.commission);
    }

    private static Object company(Object[] l) {
        return obj("name", l[1], "code", l[0], "shortName", l[1], "isEnabled", true, "workingTime", l[7],
                "tempDisabled", l[8] != null, "tempDisabledReason", l[8],
                "financeCondition", obj("maxApplicationSum", l[2], "maxTransactionDuration", l[3], "loanPercent", l[4], "additionalDocSum", l[5]));
    }

    private static Object[] lender(String code) {
        for (Object[] l : LENDERS) if (l[0].toString().equals(code)) return l;
        return null;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static int number(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
