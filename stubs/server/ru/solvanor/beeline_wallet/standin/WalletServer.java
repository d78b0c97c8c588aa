/*
 * Stand-in for the app's servers, written from the app's calls (the Retrofit interfaces in
 * ru.solvanor.beeline_wallet.api and the entities they read), since the real servers can't be had.
 * It runs on 127.0.0.1, keeps its state in memory and does the work: SMS codes, OAuth tokens,
 * users with their accounts, settings, agreements and payment templates, the payment catalog, news,
 * notifications and partners' promotions, Beeline tariffs and CVM offers, expenses and cashback.
 *
 * App sends every call https://HOST/path to http://127.0.0.1:<port>/HOST/path once the system
 * property "wallet.server" holds this server's address. wallet-api.example and wallet-main.example
 * are the UMAI server, payments.example the DOS (e-wallet) server; both share one user store.
 * Answers are wrapped as the app's ResponseModel {status, message, data}. Unknown paths answer
 * 404 and are logged.
 */
package ru.solvanor.beeline_wallet.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WalletServer {
    public static final String SERVER_SETTING = "wallet.server";
    /** The OAuth client credential ("client_id:client_secret") the app sends, as Utils reads it. */
    public static final String CLIENT_SETTING = "wallet.client";
    static final String CLIENT_CREDENTIAL = "YOUR_OAUTH_CLIENT_CREDENTIAL";
    static final String UMAI = "UMAI", DOS = "DOS", BANK = "BANK", GIFTS = "GIFTS", OPTIMA = "OPTIMA", APP = "APP", VODA = "VODA";
    /** Services paid from a balance at or above this total need an SMS code. */
    static final double SMS_CHECK_FROM = 100;
    /** The commission on services other than mobile top-ups. */
    static final double COMMISSION_RATE = 0.01;
    /** The card bank's 3-D Secure page, which the app's web page client waits to see. */
    static final String BANK_PAGE = "https://epay.kkb.kz/jsp/payment/auth.jsp";
    /** The card bank's page that binds a card, which the app's web page client waits to see too. */
    static final String BIND_PAGE = "https://epay.kkb.kz/jsp/hbpay/auth.jsp";
    /** What the bank of a card bound in the app holds for it. */
    static final double NEW_CARD_BALANCE = 1000;
    /** The key the Elcard SDK signs its card data with (CredentialsBuilder). */
    static final String ELCART_HMAC_SECRET = "YOUR_HMAC_SECRET";
    static final double GIFT_PAYMENT = 100;
    static final int DAILY_PAYMENT_COUNT = 30;
    static final double MONTHLY_PAYMENTS = 50_000;
    static final double CASHBACK_RATE = 0.02;
    /** The Beeline service of Catalog.SERVICES, which tops up the number the cashback goes to. */
    static final int BEELINE_SERVICE = 1;
    static final int POPULAR_COUNT = 5;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    static final Gson GSON = new GsonBuilder().create();

    interface Handler {
        Answer handle(Request r, Users.User user);
    }

    static class Request {
        String method, host, server, path, body;
        Map<String, List<String>> query = new HashMap<>(), form = new HashMap<>();
        final List<String> params = new ArrayList<>();  // the path segments matched by {}
        String authorization, cookie;
        String ip;  // the caller's address
        com.sun.net.httpserver.Headers headers;

        String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    static class Answer {
        final int code;
        final Object body;
        String cookie;  // a cookie to set (Set-Cookie)

        Answer(int code, Object body) { this.code = code; this.body = body; }
    }

    private static class Route {
        final String servers, method;
        final String[] segments;
        final boolean needsUser;
        final Handler handler;

        Route(String servers, String method, String pattern, boolean needsUser, Handler handler) {
            this.servers = servers; this.method = method; this.segments = pattern.split("/");
            this.needsUser = needsUser; this.handler = handler;
        }

        boolean matches(Request r) {
            String[] parts = r.path.split("/");
            if (!servers.contains(r.server) || !method.equals(r.method) || parts.length != segments.length) return false;
            r.params.clear();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].equals("{}")) r.params.add(parts[i]);
                else if (!segments[i].equals(parts[i])) return false;
            }
            return true;
        }
    }

    private final HttpServer http;
    private final Users users = new Users();
    private final CommonAccounts commonAccounts = new CommonAccounts();
    private final List<Route> routes = new ArrayList<>();
    private final List<Object[]> versions = new ArrayList<>();  // {version, force update}
    private int lastTemplateId, lastBill = 100_000;
    private final Map<String, Object[]> cardOrders = new HashMap<>();  // order -> {user, PayModel json, success and failure links, common account code}
    private final Map<String, Object[]> cardBindings = new HashMap<>();  // order -> {user, success and failure links, {type, masked number} once the bank bound a card}
    private final Map<String, Double> fines = new HashMap<>();  // unpaid traffic fines: payment number -> amount
    private long lastCarId, lastLoyaltyCardId;
    /** The SmartID SDK's registration server, which gets the calls to its host. */
    public final SmartIdServer smartId = new SmartIdServer();
    /** The SmartID SDK's sign-in server, which signs in the users smartId registered. */
    public final SmartIdAuth smartIdAuth = new SmartIdAuth(smartId);
    private long lastServiceAccountId;
    private final Map<String, List<Object[]>> meterReadings = new HashMap<>();  // service code + " " + account -> {reading, date} sent
    private final VodaLinkSite voda = new VodaLinkSite();
    /** NambaFood's delivery server, whose orders the wallet pays. */
    public final NambaFood nambaFood = new NambaFood();
    private final Points points = new Points();

    private WalletServer(HttpServer http) {
        this.http = http;
        versions.add(new Object[]{"21.5.0", false});
        versions.add(new Object[]{"21.9.1", false});
        for (Object[] f : Catalog.FINES) fines.put((String) f[0], (Double) f[2]);
        addRoutes();
        new Loans().addRoutes(this::route);
        new Sessions(users).addRoutes(this::route);
        new Documents().addRoutes(this::route);
        new Referrals(users).addRoutes(this::route);
        nambaFood.addRoutes(this::route);
        new Gov().addRoutes(this::route);
        new HelpVideos().addRoutes(this::route);
        points.addRoutes(this::route);
        http.createContext("/", this::exchange);
        http.createContext("/" + SmartIdServer.HOST + "/", smartId::exchange);
        http.createContext("/" + SmartIdAuth.HOST + "/", smartIdAuth::exchange);
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app at it. */
    public static WalletServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            WalletServer server = new WalletServer(http);
            http.start();
            System.setProperty(SERVER_SETTING, server.address());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (address().equals(System.getProperty(SERVER_SETTING))) System.clearProperty(SERVER_SETTING);
    }

    /** The last SMS code sent to a number (e.g. "996555123456"), or null. */
    public synchronized String lastCode(String number) {
        return users.lastCodeSent.get(number);
    }

    /** The balance of a user's account of a type ("BEELINE", "DOS"), or null when there is none. */
    public synchronized Double balance(String number, String type) {
        Users.User u = users.find(number);
        Users.Method m = u == null ? null : u.method(type);
        return m == null ? null : m.balance;
    }

    /** The money other users sent a user, oldest first: "SENDER AMOUNT" each. */
    public synchronized List<String> incoming(String number) {
        List<String> list = new ArrayList<>();
        Users.User u = users.find(number);
        if (u != null) for (Users.Spent s : u.incoming) list.add(s.account + " " + s.amount);
        return list;
    }

    /** The push token a user registered on a server ("UMAI" or "DOS"), or null. */
    public synchronized String pushToken(String number, String server) {
        Users.User u = users.find(number);
        return u == null ? null : u.pushTokens.get(server);
    }

    /** Logs a user out on the server: the user's access and refresh tokens stop working. */
    public synchronized void endSessions(String number) {
        users.endSessions(number);
    }

    /** Identifies a user, as the wallet's office does on seeing the passport: both servers see the full name. */
    public synchronized void identify(String number, String fullName) {
        Users.User u = users.getOrCreate(number);
        u.fullName = fullName;
        u.identification.put("wallet-api.example", "IDENTIFIED");
        u.identification.put("wallet-main.example", "IDENTIFIED");
    }

    /** Gives a user a bound bank card ("VISA", "MASTERCARD", "ELCART") whose bank holds this balance; its method id. */
    public synchronized int addCard(String number, String type, String cardNumber, double balance) {
        return users.addCard(users.getOrCreate(number), type, cardNumber, balance).id;
    }

    /** Puts money on a user's balance of this type ("BEELINE", "DOS"), as a payment terminal would. */
    public synchronized void topUp(String number, String type, double amount) {
        users.getOrCreate(number).method(type).balance += amount;
    }

    /** Another user's number sends money to a user's balance of this type ("BEELINE", "DOS"): it arrives and shows as incoming. */
    public synchronized void receive(String number, String type, String fromNumber, double amount) {
        Users.User u = users.getOrCreate(number);
        Users.Method m = u.method(type);
        m.balance += amount;
        u.incoming.add(new Users.Spent(serverOf(m), type, 0, amount, System.currentTimeMillis(), 0, 0, fromNumber, String.valueOf(++lastBill)));
    }

    /** What the Frunze market's cashier learns from a token scanned: "NUMBER METHOD_ID" it was given for, or null. */
    public synchronized String frunzePayer(String token) {
        return points.frunzePayer(token);
    }

    /** Adds a released app version to those the server announces. */
    public synchronized void addVersion(String version, boolean forceUpdate) {
        versions.add(new Object[]{version, forceUpdate});
    }

    private void addRoutes() {
        String both = UMAI + " " + DOS;
        route(UMAI, "GET", "site-api/software_version/android", false, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < versions.size(); i++)
                list.add(obj("id", i + 1, "version", versions.get(i)[0], "force_update", versions.get(i)[1]));
            return ok(obj("versions", list));
        });
        route(UMAI, "POST", "site-api/users/{}/otp", false, this::sendCode);
        route(UMAI, "POST", "site-api/oauth/token", false, this::token);
        route(UMAI, "GET", "site-api/software/offers", false, (r, u) -> ok(offers(u, false)));
        route(UMAI, "GET", "site-api/software/offers/unsigned", true, (r, u) -> ok(offers(u, true)));
        route(UMAI, "POST", "site-api/software/offers/accept", true, this::acceptOffers);
        route(both, "POST", "site-api/notify/register", true, (r, u) -> {
            List<String> token = r.form.get("device_token");
            if (token == null || token.get(0).isEmpty()) return fail(400, "device_token is required");
            u.pushTokens.put(r.server, token.get(0));
            return ok(null);
        });
        route(both, "POST", "site-api/notify/unregister", true, (r, u) -> {
            u.pushTokens.remove(r.server);
            return ok(null);
        });
        route(UMAI, "GET", "site-api/payment_methods/user", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Users.Method m : u.methods)
                list.add(obj("id", m.id, "account", m.account, "balance", m.balance,
                        "selected", Integer.valueOf(m.id).equals(u.currentMethodId), "paymentMethod", m.type));
            return ok(list);
        });
        route(UMAI, "GET", "site-api/v1.2/users/settings", true, (r, u) -> ok(settings(u)));
        route(UMAI, "PUT", "site-api/v1.2/users/settings", true, this::saveSettings);
        route(UMAI, "GET", "site-api/users/localities", true, (r, u) -> ok(Catalog.localities()));
        route(UMAI, "GET", "site-api/users/identify", true, (r, u) -> {
            String[] name = u.fullName == null ? new String[3] : u.fullName.split(" ", 3);
            return ok(obj("status", u.identification.getOrDefault(r.host, "NOT_IDENTIFIED"), "phone", u.number,
                    "surname", name[0], "name", name[1], "patrname", name.length > 2 ? name[2] : ""));
        });
        route(UMAI, "POST", "site-api/users/identity/online/onoi/v1", true, this::identifyOnline);
        route(UMAI, "GET", "site-api/ate/countries", false, (r, u) -> ok(Catalog.places(Catalog.COUNTRIES, true)));
        route(UMAI, "GET", "site-api/ate/regions", false, (r, u) -> ok(Catalog.places(Catalog.REGIONS, false)));
        route(UMAI, "GET", "site-api/ate/regions/{}/districts", false, (r, u) -> {
            List<Object> districts = Catalog.districts(r.params.get(0));
            return districts == null ? fail(404, "No such region") : ok(districts);
        });
        route(both, "GET", "site-api/userdata/limits", true, this::limits);
        route(UMAI, "GET", "site-api/v1.3/users/balance", true, (r, u) -> ok(obj("referral_code", u.referralCode)));
        route(both, "GET", "site-api/categories", true, (r, u) ->
                ok(transferOrCashOut(r) ? new ArrayList<>() : Catalog.categories()));
        route(both, "GET", "site-api/services", true, (r, u) -> {
            String category = r.q("category_id"), locality = r.q("locality_id");
            if (transferOrCashOut(r)) return ok(new ArrayList<>());
            return ok(Catalog.services(r.server.equals(DOS), category == null ? null : Integer.valueOf(category),
                    locality == null ? null : Long.valueOf(locality)));
        });
        route(both, "GET", "site-api/services/popular", true, (r, u) -> ok(popular(r.server.equals(DOS))));
        route(UMAI, "GET", "site-api/service_codes", true, (r, u) -> ok(Catalog.serviceCodes()));
        route(UMAI, "GET", "site-api/users/notifications", true, (r, u) -> ok(notifications(u)));
        route(UMAI, "PUT", "site-api/users/notifications", true, this::readNotifications);
        route(UMAI, "GET", "site-api/news", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] n : Catalog.NEWS) list.add(news(n, u));
            return ok(list);
        });
        route(UMAI, "GET", "site-api/news/{}", true, (r, u) -> {
            Object[] n = Catalog.find(Catalog.NEWS, r.params.get(0));
            return n == null ? fail(404, "No such news") : ok(news(n, u));
        });
        route(UMAI, "PUT", "site-api/news/{}/make-read", true, (r, u) -> {
            Object[] n = Catalog.find(Catalog.NEWS, r.params.get(0));
            if (n == null) return fail(404, "No such news");
            u.readNews.add((Integer) n[0]);
            return ok(null);
        });
        route(UMAI, "GET", "site-api/campaigns/v2", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] s : Catalog.SALES) list.add(sale(s, u));
            return ok(list);
        });
        route(UMAI, "PUT", "site-api/campaigns/{}/favorite", true, (r, u) -> markSale(r, u, true));
        route(UMAI, "DELETE", "site-api/campaigns/{}/favorite", true, (r, u) -> markSale(r, u, false));
        route(UMAI, "POST", "site-api/campaigns/{}/rate", true, this::rateSale);
        route(both, "GET", "site-api/favorites", true, (r, u) -> ok(u.templates.getOrDefault(r.server, new ArrayList<>())));
        route(both, "POST", "site-api/favorites", true, this::saveTemplate);
        route(both, "PUT", "site-api/favorites/{}", true, this::saveTemplate);
        route(both, "DELETE", "site-api/favorites/{}", true, (r, u) ->
                u.templates.getOrDefault(r.server, new ArrayList<>()).removeIf(t -> t.get("id").toString().equals(r.params.get(0)))
                        ? ok(null) : fail(404, "No such template"));
        route(UMAI, "GET", "site-api/expenses", true, this::expenses);
        route(UMAI, "GET", "site-api/users/cashback", true, this::cashback);
        route(UMAI, "GET", "site-api/users/cashback/refill", true, this::refillFromCashback);
        route(UMAI, "GET", "site-api/users/cashback/payments", true, this::cashbackOperations);
        route(UMAI, "GET", "site-api/users/cashback/offerIds", true, (r, u) -> {
            List<Object> ids = new ArrayList<>();
            for (Object[] o : cvmOffers(u)) if ((Boolean) o[8]) ids.add(Integer.valueOf((String) o[0]));
            return ok(ids);
        });
        route(UMAI, "GET", "site-api/users/price-plan", true, (r, u) -> {
            Users.Method beeline = u.method("BEELINE");
            if (beeline == null) return new Answer(200, envelope("FAIL", "Not a Beeline number", null));
            Object[] t = Catalog.find(Catalog.TARIFFS, u.tariffId);
            return ok(obj("id", t[0], "msisdn", beeline.account, "subscriptionType", obj("id", t[0], "name", t[1], "code", t[2])));
        });
        route(UMAI, "GET", "images/{}/{}", false, (r, u) -> new Answer(200, Catalog.picture(r.params.get(1))));
        route(UMAI, "GET", "xapi/cvm/offers", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] o : cvmOffers(u)) list.add(cvmOffer(o));
            return ok(list);
        });
        route(UMAI, "PUT", "xapi/cvm/offers/{}/accept", true, this::acceptCvmOffer);
        route(both, "GET", "site-api/services/{}/accounts/v1", true, this::checkAccount);
        route(both, "POST", "site-api/orders/v1", true, this::pay);
        route(both, "GET", "site-api/orders/v1", true, this::orders);
        route(both, "GET", "site-api/payment/{}/params", true, (r, u) -> {
            Users.Spent s = paid(u, r.params.get(0));
            return s == null ? fail(404, "No such payment") : ok(s.details);
        });
        route(both, "POST", "site-api/payment/email/resend", true, this::sendReceipt);
        route(UMAI, "GET", "site-api/check_bin", true, this::checkBin);
        route(both, "POST", "site-api/common_acct", true, commonAccounts::create);
        route(both, "GET", "site-api/common_acct/my", true, commonAccounts::mine);
        route(both, "GET", "site-api/common_acct/part", true, commonAccounts::participating);
        route(both, "GET", "site-api/common_acct/{}/phone", true, commonAccounts::details);
        route(both, "POST", "site-api/common_acct/{}/phone", true, commonAccounts::invite);
        route(both, "DELETE", "site-api/common_acct/my/{}", true, commonAccounts::close);
        route(UMAI, "POST", "site-api/v1/cards/visa/payment/order", true, this::cardOrder);
        route(UMAI, "GET", "site-api/service_accounts/current_user", true, (r, u) -> {
            List<Object> list = new ArrayList<>();
            for (Users.ServiceAccount a : u.serviceAccounts) list.add(serviceAccount(a));
            return ok(list);
        });
        route(UMAI, "POST", "site-api/service_accounts/current_user", true, this::addServiceAccount);
        route(UMAI, "GET", "site-api/service_accounts/current_user/{}", true, (r, u) -> {
            Users.ServiceAccount a = u.serviceAccount(r.params.get(0));
            return a == null ? fail(404, "No such personal account") : ok(serviceAccount(a));
        });
        route(UMAI, "DELETE", "site-api/service_accounts/current_user/{}", true, (r, u) ->
                u.serviceAccounts.remove(u.serviceAccount(r.params.get(0))) ? ok(null) : fail(404, "No such personal account"));
        route(UMAI, "POST", "site-api/service_accounts/current_user/{}/readings", true, this::sendReadings);
        route(VODA, "POST", "", false, (r, u) -> voda.post(r));
        route(BANK, "POST", "jsp/payment/auth.jsp", false, this::bankPage);
        route(BANK, "GET", "jsp/payment/confirm", false, this::bankConfirm);
        route(UMAI, "POST", "site-api/v1/cards/elcart", true, this::addElcart);
        route(UMAI, "DELETE", "site-api/v1/cards/{}", true, (r, u) -> deleteCard(u, r.params.get(0), "ELCART"));
        route(UMAI, "DELETE", "site-api/v1/cards/visa/delete_card/{}", true, (r, u) -> deleteCard(u, r.params.get(0), "VISA MASTERCARD"));
        route(UMAI, "GET", "site-api/v1/cards/visa/add_card/order", true, this::bindingOrder);
        route(UMAI, "GET", "site-api/v1/cards/visa/add_card/{}", false, (r, u) -> new Answer(200, "<html><body>Card binding: " + r.params.get(0) + "</body></html>"));
        route(UMAI, "GET", "site-api/v1/cards/visa/check_card", true, this::checkCard);
        route(BANK, "POST", "jsp/hbpay/auth.jsp", false, (r, u) -> bindPage(field(r, "order"), ""));
        route(BANK, "POST", "jsp/hbpay/bind", false, this::bankBindCard);
        route(BANK, "GET", "jsp/hbpay/cancel", false, (r, u) -> {
            Object[] o = cardBindings.remove(r.q("order"));
            return o == null ? new Answer(404, "<html><body>No such order</body></html>") : new Answer(302, o[2]);
        });
        route(GIFTS, "GET", "gifts", false, (r, u) -> {
            Users.User owner = r.q("phone") == null ? null : users.find(r.q("phone"));
            List<Object> list = new ArrayList<>();
            if (owner != null) for (Object[] g : owner.gifts) list.add(gift(g));
            return ok(list);
        });
        route(GIFTS, "POST", "gifts", false, this::checkForGift);
        route(OPTIMA, "GET", "qr/{}", false, (r, u) -> {
            Object[] bill = Catalog.find(Catalog.OPTIMA_QR, r.params.get(0));
            return bill == null ? new Answer(404, obj("message", "No such QR")) : new Answer(200, obj("account_id", bill[1], "payment_sum", bill[2]));
        });
        route(both, "GET", "site-api/payment/yaros/services/{}/{}/{}/{}", true, this::checkYarosBill);
        route(UMAI, "GET", "site-api/tunduk/check_car", true, this::checkCar);
        route(UMAI, "GET", "site-api/tunduk/report/{}", false, this::carReport);
        route(APP, "GET", "views/fines_faq", false, (r, u) -> new Answer(200, "<html><body><h1>Traffic fines</h1>"
                + "<p>How do I find my fines? Check your car by its plate: the check lists the unpaid fines with their payment numbers.</p>"
                + "<p>How do I pay a fine? Tap it in the check's list: the payment opens with the fine's number and the amount due.</p>"
                + "<p>When is a fine gone? As soon as it is paid: the next check no longer lists it.</p></body></html>"));
        route(UMAI, "GET", "site-api/userdata/cars", true, (r, u) -> ok(u.cars));
        route(UMAI, "POST", "site-api/userdata/cars", true, this::saveCar);
        route(UMAI, "PUT", "site-api/userdata/cars/{}", true, this::saveCar);
        route(UMAI, "DELETE", "site-api/userdata/cars/{}", true, (r, u) ->
                u.cars.removeIf(c -> c.get("id").toString().equals(r.params.get(0))) ? ok(null) : fail(404, "No such car"));
        route(UMAI, "GET", "site-api/loyalty-card", true, this::loyaltyCards);
        route(UMAI, "POST", "site-api/loyalty-card", true, this::addLoyaltyCard);
        route(UMAI, "DELETE", "site-api/loyalty-card/{}", true, (r, u) ->
                u.loyaltyCards.removeIf(c -> c.get("id").toString().equals(r.params.get(0))) ? ok(null) : fail(404, "No such card"));
    }

    private void route(String servers, String method, String pattern, boolean needsUser, Handler handler) {
        routes.add(new Route(servers, method, pattern, needsUser, handler));
    }

    // ---- registration and tokens

    private Answer sendCode(Request r, Users.User ignored) {
        String number = r.params.get(0);
        if (!number.matches("996\\d{9}")) return new Answer(200, envelope("FAIL", "Invalid phone number", null));
        String referral = null;
        if (r.body != null && !r.body.isEmpty()) {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            if (body.has("referred_code") && !body.get("referred_code").isJsonNull())
                referral = body.get("referred_code").getAsString().trim();
        }
        boolean isNew = users.find(number) == null;
        Users.User referrer = referral == null || referral.isEmpty() ? null : users.byReferralCode(referral);
        if (isNew && referral != null && !referral.isEmpty() && referrer == null)
            return new Answer(200, envelope("FAIL", "Referral code not found", null));
        Users.User user = users.getOrCreate(number);
        if (isNew && referrer != null) user.referredBy = referrer.number;
        users.sendCode(number);
        return ok(null);
    }

    private Answer token(Request r, Users.User ignored) {
        String credential = System.getProperty(CLIENT_SETTING);
        if (credential == null || credential.isEmpty()) credential = CLIENT_CREDENTIAL;
        String auth = "";
        try {
            if (r.authorization != null && r.authorization.startsWith("Basic "))
                auth = new String(Base64.getDecoder().decode(r.authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            auth = "";
        }
        if (!auth.equals(credential)) return oauthError(401, "unauthorized", "Bad client credentials");
        String clientId = credential.split(":")[0];
        String grant = r.q("grant_type");
        Users.Session session;
        if ("password".equals(grant)) {
            String number = r.q("username");
            if (number == null || users.find(number) == null || !users.useCode(number, r.q("password")))
                return oauthError(400, "invalid_grant", "Bad credentials");
            session = users.openSession(number, clientId, r.header("User-Agent"), r.header("Source"), r.ip);
        } else if ("refresh_token".equals(grant)) {
            session = r.q("refresh_token") == null ? null : users.refresh(r.q("refresh_token"), clientId);
            if (session == null) return oauthError(400, "invalid_grant", "Invalid refresh token");
        } else {
            return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        return new Answer(200, obj("access_token", session.access, "token_type", "bearer",
                "refresh_token", session.refresh, "expires_in", Users.ACCESS_LIFETIME_S,
                "scope", "read write", "jti", session.jti));
    }

    private static Answer oauthError(int code, String error, String description) {
        return new Answer(code, obj("error", error, "error_description", description));
    }

    // ---- user data

    private List<Object> offers(Users.User u, boolean unsignedOnly) {
        List<Object> list = new ArrayList<>();
        for (Object[] o : Catalog.OFFERS) {
            boolean accepted = u != null && o[2].equals(u.acceptedOffers.get(o[0]));
            if (!unsignedOnly || !accepted)
                list.add(obj("id", o[0], "name", o[1], "version", o[2], "accepted", accepted, "offer_url", o[3]));
        }
        return list;
    }

    private Answer acceptOffers(Request r, Users.User u) {
        List<String> ids = r.query.getOrDefault("ids[]", new ArrayList<>());
        int accepted = 0;
        for (String id : ids)
            for (Object[] o : Catalog.OFFERS)
                if (o[0].toString().equals(id)) {
                    u.acceptedOffers.put((Integer) o[0], (String) o[2]);
                    accepted++;
                }
        return accepted == 0 ? fail(400, "No such offers: " + ids) : ok(null);
    }

    private static Object settings(Users.User u) {
        return obj("locality_id", u.localityId, "current_method_id", u.currentMethodId, "language", u.language);
    }

    private Answer saveSettings(Request r, Users.User u) {
        String method = r.q("current_method_id"), locality = r.q("locality_id");
        if (method != null) {
            int id = Integer.parseInt(method);
            if (u.methods.stream().noneMatch(m -> m.id == id)) return fail(400, "No such payment method");
            u.currentMethodId = id;
        }
        if (locality != null) {
            long id = Long.parseLong(locality);
            if (!Catalog.isLocality(id)) return fail(400, "No such locality");
            u.localityId = id;
        }
        return ok(settings(u));
    }

    /** The POPULAR_COUNT services all users paid most often, those paid as often in catalog order. */
    private List<Object> popular(boolean dos) {
        Map<Object, Integer> paid = new HashMap<>();
        for (Users.User user : users.all())
            for (Users.Spent s : user.spent) paid.merge(s.serviceId + (dos ? Catalog.DOS_ID_OFFSET : 0), 1, Integer::sum);
        List<Object> list = Catalog.services(dos, null, null);
        list.sort(Comparator.comparing(s -> -paid.getOrDefault(((Map<?, ?>) s).get("id"), 0)));
        return list.subList(0, Math.min(POPULAR_COUNT, list.size()));
    }

    /**
     * Online identification: the passport data the identification SDK checked (the "data" part,
     * with the address and workplace) and four photos (passport front and back, selfie, selfie with
     * the passport). A complete request identifies the user online on both servers under the
     * passport's name; a user identified at the office stays so.
     */
    private Answer identifyOnline(Request r, Users.User u) {
        if ("IDENTIFIED".equals(u.identification.get("wallet-api.example")))
            return fail(400, "The account is already identified");
        Map<String, List<String>> parts = parts(r.body);
        List<String> photos = parts.getOrDefault("files", new ArrayList<>());
        JsonObject data = parts.containsKey("data") ? JsonParser.parseString(parts.get("data").get(0)).getAsJsonObject() : new JsonObject();
        for (String field : new String[]{"surname", "name", "passportNumber", "inn", "dateBirth"})
            if (blank(data, field)) return fail(400, "PASSPORT_IS_NOT_VALID");
        JsonObject address = data.has("accomodationAddress") && data.get("accomodationAddress").isJsonObject()
                ? data.getAsJsonObject("accomodationAddress") : new JsonObject();
        if (blank(data, "workPlace") || blank(data, "position") || blank(address, "country") || blank(address, "street"))
            return fail(400, "Fill in the address and workplace");
        if (photos.size() != 4 || photos.stream().anyMatch(String::isEmpty)) return fail(400, "Four photos are required");
        String patronymic = blank(data, "patronymic") ? "" : " " + data.get("patronymic").getAsString();
        u.fullName = data.get("surname").getAsString() + " " + data.get("name").getAsString() + patronymic;
        u.identification.put("wallet-api.example", "IDENTIFIED_ONLINE");
        u.identification.put("wallet-main.example", "IDENTIFIED_ONLINE");
        return ok(null);
    }

    private static boolean blank(JsonObject o, String field) {
        return !o.has(field) || o.get(field).isJsonNull() || o.get(field).getAsString().isBlank();
    }

    /** The parts of a multipart body by name, split by the boundary its first line gives; a file part's value is its content. */
    private static Map<String, List<String>> parts(String body) {
        Map<String, List<String>> parts = new HashMap<>();
        int eol = body == null ? -1 : body.indexOf("\r\n");
        if (eol < 0 || !body.startsWith("--")) return parts;
        for (String part : body.split(java.util.regex.Pattern.quote(body.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.computeIfAbsent(part.substring(name + 6, part.indexOf('"', name + 6)), k -> new ArrayList<>()).add(content);
        }
        return parts;
    }

    /** Limits of the server's accounts, used up by what the user paid from them today / this month. */
    private Answer limits(Request r, Users.User u) {
        long day = startOf(LocalDate.now()), month = startOf(LocalDate.now().withDayOfMonth(1));
        double count = 0, sum = 0;
        for (Users.Spent s : u.spent) {
            if (!s.server.equals(r.server)) continue;
            if (s.at >= day) count++;
            if (s.at >= month) sum += s.amount;
        }
        List<Object> list = new ArrayList<>();
        list.add(obj("type", "ON_PAYMENT_COUNT", "period", "DAY", "amount", (double) DAILY_PAYMENT_COUNT,
                "usage", count, "available", Math.max(0, DAILY_PAYMENT_COUNT - count)));
        list.add(obj("type", "ON_PAYMENTS", "period", "MONTH", "amount", MONTHLY_PAYMENTS,
                "usage", sum, "available", Math.max(0, MONTHLY_PAYMENTS - sum)));
        return ok(list);
    }

    /** What the user paid from the server's accounts by category, from_date to to_date (dd.MM.yyyy, both included). */
    private Answer expenses(Request r, Users.User u) {
        long from, to;
        try {
            from = startOf(LocalDate.parse(r.q("from_date"), DAY));
            to = startOf(LocalDate.parse(r.q("to_date"), DAY).plusDays(1));
        } catch (NullPointerException | DateTimeParseException e) {
            return fail(400, "from_date and to_date are required, as dd.MM.yyyy");
        }
        Map<Integer, Double> sums = new TreeMap<>();
        for (Users.Spent s : u.spent)
            if (s.server.equals(r.server) && s.at >= from && s.at < to) sums.merge(s.categoryId, s.amount, Double::sum);
        List<Object> list = new ArrayList<>();
        sums.forEach((id, sum) -> list.add(obj("categoryId", id, "categoryName", Catalog.categoryName(id),
                "amount", Math.round(sum * 100) / 100.0, "color", Catalog.categoryColor(id))));
        return ok(list);
    }

    /** CASHBACK_RATE of a payment from the Beeline balance, to the tyiyn. */
    private static double cashbackOf(Users.Spent s) {
        return Math.round(s.amount * CASHBACK_RATE * 100) / 100.0;
    }

    /** The cashback the user's Beeline payments earned, less what was moved to the balance. */
    private static double cashbackLeft(Users.User u) {
        double left = 0;
        for (Users.Spent s : u.spent) if (s.method.equals("BEELINE")) left += cashbackOf(s);
        for (Users.Spent s : u.cashbackRefills) left -= s.amount;
        return Math.round(left * 100) / 100.0;
    }

    /** The cashback left, accrued on the day of the last payment from the Beeline balance. */
    private Answer cashback(Request r, Users.User u) {
        if (u.method("BEELINE") == null) return fail(400, "Cashback is for Beeline subscribers only");
        long last = 0;
        for (Users.Spent s : u.spent) if (s.method.equals("BEELINE")) last = Math.max(last, s.at);
        return ok(obj("cashbackAmount", cashbackLeft(u), "cashbackAccrualDate",
                last == 0 ? null : DAY.format(Instant.ofEpochMilli(last).atZone(ZoneId.systemDefault()))));
    }

    /** Moves a whole amount of the cashback left onto the Beeline balance, as a top-up of the number, and records it. */
    private Answer refillFromCashback(Request r, Users.User u) {
        Users.Method beeline = u.method("BEELINE");
        if (beeline == null) return fail(400, "Cashback is for Beeline subscribers only");
        String amount = r.q("amount");
        int sum = amount == null || !amount.matches("\\d{1,9}") ? 0 : Integer.parseInt(amount);
        if (sum == 0) return fail(400, "Enter a whole amount above zero");
        double left = cashbackLeft(u);
        if (sum > left) return fail(400, "Not enough cashback: you have " + left + " som");
        beeline.balance = Math.round((beeline.balance + sum) * 100) / 100.0;
        u.cashbackRefills.add(new Users.Spent(UMAI, "BEELINE", 1, sum, System.currentTimeMillis(),
                BEELINE_SERVICE, 0, beeline.account, String.valueOf(++lastBill)));
        return ok(null);
    }

    /**
     * The cashback's operations as history items, newest first: the Beeline payments with the cashback they
     * earned, and the cashback moved to the balance (a negative cashback); from_dt to to_dt (dd.MM.yyyy HH:mm:ss,
     * both included), limit of them from start.
     */
    private Answer cashbackOperations(Request r, Users.User u) {
        long from, to;
        int start, limit;
        try {
            from = LocalDateTime.parse(r.q("from_dt"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            to = LocalDateTime.parse(r.q("to_dt"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 999;
            start = Integer.parseInt(r.q("start"));
            limit = Integer.parseInt(r.q("limit"));
        } catch (NullPointerException | DateTimeParseException | NumberFormatException e) {
            return fail(400, "from_dt and to_dt (dd.MM.yyyy HH:mm:ss), start and limit are required");
        }
        List<Users.Spent> operations = new ArrayList<>(u.cashbackRefills);
        for (Users.Spent s : u.spent) if (s.method.equals("BEELINE")) operations.add(s);
        operations.removeIf(s -> s.at < from || s.at > to);
        operations.sort(Comparator.comparingLong((Users.Spent s) -> -s.at));
        List<Object> list = new ArrayList<>();
        for (Users.Spent s : operations.subList(Math.min(start, operations.size()), Math.min(start + limit, operations.size()))) {
            boolean refill = u.cashbackRefills.contains(s);
            list.add(obj("serviceId", s.serviceId, "serviceName", Catalog.service(false, s.serviceId)[2], "account", s.account,
                    "destination", s.account, "amount", Math.round((s.amount - s.commission) * 100) / 100.0, "commission", s.commission, "bill", s.bill,
                    "paymentMethod", refill ? null : s.method, "createdDate", TIME.format(Instant.ofEpochMilli(s.at).atZone(ZoneId.systemDefault())),
                    "cashbackAmount", refill ? -s.amount : cashbackOf(s), "comment", refill ? "Cashback moved to the balance" : null));
        }
        return ok(list);
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Adds a payment template to the server's (POST) or replaces one (PUT favorites/{id}); a refusal's message is in its data, as the app reads it. */
    private Answer saveTemplate(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String name = str(b, "name"), serviceId = str(b, "serviceId"), amount = str(b, "amount"), destination = str(b, "destination");
        boolean dos = r.server.equals(DOS);
        Object[] s = serviceId == null || !serviceId.matches("\\d{1,9}") ? null : Catalog.service(dos, Integer.parseInt(serviceId));
        if (name == null || name.trim().isEmpty() || destination == null || destination.trim().isEmpty() || s == null)
            return templateRefused("A template needs a name, a requisite and a service of this server");
        if (amount != null && !amount.matches("\\d+([.,]\\d{1,2})?")) return templateRefused("Invalid amount");
        List<Map<String, Object>> list = u.templates.computeIfAbsent(r.server, k -> new ArrayList<>());
        int at = list.size(), id = r.params.isEmpty() ? ++lastTemplateId : -1;
        for (int i = 0; i < list.size() && id < 0; i++)
            if (list.get(i).get("id").toString().equals(r.params.get(0))) id = (Integer) list.get(at = i).get("id");
        if (id < 0) return templateRefused("No such template");
        Map<String, Object> t = obj("id", id, "name", name.trim(), "amount", amount == null ? null : Double.valueOf(amount.replace(',', '.')),
                "service", obj("id", (Integer) s[0] + (dos ? Catalog.DOS_ID_OFFSET : 0), "name", s[2],
                        "imagePath", "images/services/" + s[1] + ".png", "umaiId", s[0], "category_id", s[3]),
                "destination", destination.trim(), "repeated", "true".equals(str(b, "repeated")),
                "daysToRepeat", str(b, "daysToRepeat"), "startRepeatDate", str(b, "startRepeatDate"), "endRepeatDate", str(b, "endRepeatDate"));
        if (at == list.size()) list.add(t);
        else list.set(at, t);
        return ok(obj());
    }

    private static Answer templateRefused(String message) {
        return new Answer(200, envelope("FAIL", message, obj("message", message)));
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // ---- news, notifications and promotions

    private static List<Object> notifications(Users.User u) {
        List<Object> list = new ArrayList<>();
        for (Object[] n : Catalog.NOTIFICATIONS)
            list.add(obj("id", Long.valueOf((String) n[0]), "title", n[2], "notifyText", n[3], "read", u.readNotifications.contains(n[0]),
                    "notifyDate", n[1], "type", n[4], "page", n[5], "pageId", n[6]));
        return list;
    }

    /** Marks read the notifications of a comma-separated id list ("3,7"); an empty list marks none. */
    private Answer readNotifications(Request r, Users.User u) {
        String ids = r.q("ids");
        if (ids == null) return fail(400, "ids is required");
        List<String> read = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            if (Catalog.find(Catalog.NOTIFICATIONS, id.trim()) == null) return fail(400, "No such notification: " + id);
            read.add(id.trim());
        }
        u.readNotifications.addAll(read);
        return ok(null);
    }

    private static Object news(Object[] n, Users.User u) {
        return obj("id", n[0], "campaignId", n[0], "createdDate", n[1], "title", n[2], "shortTitle", n[3], "description", n[4],
                "iconUrl", Catalog.IMAGES + "news/" + n[0] + "_icon.png", "pathLargeImg", Catalog.IMAGES + "news/" + n[0] + ".png",
                "showOnMain", n[5], "bgColorStart", n[6], "bgColorEnd", n[7], "service_code", n[8], "isRead", u.readNews.contains(n[0]));
    }

    /** A promotion as the user sees it: rated by all users on average, with the user's own rating and favourite mark. */
    private Object sale(Object[] s, Users.User u) {
        int id = (Integer) s[0];
        Object[] o = (Object[]) s[10];
        double sum = 0, count = 0;
        for (Users.User other : users.all())
            if (other.saleRatings.containsKey(id)) {
                sum += other.saleRatings.get(id);
                count++;
            }
        return obj("id", id, "order", s[1], "startDate", s[2], "category", s[3], "title", s[4], "shareTitle", s[5], "short_title", s[5],
                "description", s[6], "price", s[7], "oldPrice", s[8], "discountOrPresent", s[9],
                "pathSmallImg", Catalog.IMAGES + "sales/logo_" + o[0] + ".png", "pathLargeImg", Catalog.IMAGES + "sales/" + id + ".png",
                "organization", obj("id", o[0], "title", o[1], "contact", o[2], "workTime", o[3],
                        "addresses", List.of(obj("address", o[4], "latitude", o[5], "longitude", o[6])), "url", o[7]),
                "rating", count == 0 ? 0.0 : sum / count, "userRating", u.saleRatings.get(id),
                "isFavorite", u.favoriteSales.contains(id), "active", true);
    }

    private Answer markSale(Request r, Users.User u, boolean favorite) {
        Object[] s = Catalog.find(Catalog.SALES, r.params.get(0));
        if (s == null) return fail(404, "No such promotion");
        if (favorite) u.favoriteSales.add((Integer) s[0]);
        else u.favoriteSales.remove(s[0]);
        return ok(null);
    }

    private Answer rateSale(Request r, Users.User u) {
        Object[] s = Catalog.find(Catalog.SALES, r.params.get(0));
        if (s == null) return fail(404, "No such promotion");
        String rating = str(JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject(), "rating");
        double value = rating == null || !rating.matches("\\d(\\.\\d+)?") ? 0 : Double.parseDouble(rating);
        if (value < 1 || value > 5) return fail(400, "rating must be 1 to 5");
        u.saleRatings.put((Integer) s[0], (int) Math.round(value));
        return ok(null);
    }

    // ---- Beeline: CVM offers

    /** The CVM offers open to a Beeline number: those not yet connected, and tariffs other than its own. */
    private static List<Object[]> cvmOffers(Users.User u) {
        List<Object[]> list = new ArrayList<>();
        if (u.method("BEELINE") == null) return list;
        for (Object[] o : Catalog.CVM_OFFERS)
            if (!u.connectedCvmOffers.contains(o[0]) && !u.tariffId.equals(o[9])) list.add(o);
        return list;
    }

    private static Object cvmOffer(Object[] o) {
        List<Object> details = new ArrayList<>();
        for (String[] d : (String[][]) o[7]) details.add(obj("name", d[0], "value", d[1]));
        return obj("offer_id", o[0], "title", o[1], "subtitle", o[2], "action", "Connect", "type", o[3], "url", o[4],
                "fee", obj("price", o[5], "period", o[6]), "details", details);
    }

    /** Connects an open offer to the number: its fee comes off the Beeline balance, and a tariff offer changes the tariff. */
    private Answer acceptCvmOffer(Request r, Users.User u) {
        Object[] o = null;
        for (Object[] open : cvmOffers(u)) if (open[0].equals(r.params.get(0))) o = open;
        if (o == null) return fail(404, "No such offer open to this number");
        Users.Method beeline = u.method("BEELINE");
        if (beeline.balance < (Integer) o[5]) return fail(400, "Not enough money on the Beeline balance");
        beeline.balance -= (Integer) o[5];
        u.connectedCvmOffers.add((String) o[0]);
        if (o[9] != null) u.tariffId = (String) o[9];
        return ok(cvmOffer(o));
    }

    // ---- payments

    /** The row of a service and the account it is paid from, or a FAIL answer in the array's place. */
    private Object[] paymentOf(Request r, Users.User u, String serviceId, String account, String amount, Integer methodId) {
        Object[] s = serviceId == null || !serviceId.matches("\\d{1,9}") ? null : Catalog.service(r.server.equals(DOS), Integer.parseInt(serviceId));
        Users.Method m = u.method(methodId == null ? u.currentMethodId : methodId);
        if (s == null) return new Object[]{fail(404, "No such service")};
        if (m == null || !serverOf(m).equals(r.server)) return new Object[]{fail(400, "No such payment method on this server")};
        if (account == null || account.trim().isEmpty()) return new Object[]{payFailure("Enter the " + s[4], "account")};
        if (amount == null || !amount.matches("\\d+([.,]\\d{1,2})?") || Double.parseDouble(amount.replace(',', '.')) <= 0)
            return new Object[]{payFailure("Invalid amount", "amount")};
        return new Object[]{null, s, m, Double.parseDouble(amount.replace(',', '.'))};
    }

    private static String serverOf(Users.Method m) {
        return m.type.equals("DOS") ? DOS : UMAI;
    }

    /** Paying a service with a commission from a balance needs an SMS code from SMS_CHECK_FROM on. */
    private static boolean needsCode(Object[] s, Users.Method m, double total) {
        return !isCard(m) && (Integer) s[3] != Catalog.MOBILE && total >= SMS_CHECK_FROM;
    }

    private static boolean isCard(Users.Method m) {
        return m.type.equals("VISA") || m.type.equals("MASTERCARD") || m.type.equals("ELCART");
    }

    /** Checks an account before payment: the commission, the total, and whether an SMS code (sent now) or 3-D Secure confirms it. */
    private Answer checkAccount(Request r, Users.User u) {
        String method = r.q("paymentMethodId");
        Object[] p = paymentOf(r, u, r.params.get(0), r.q("account"), r.q("amount"), method == null ? null : Integer.valueOf(method));
        if (p[0] != null) return (Answer) p[0];
        Object[] s = (Object[]) p[1];
        Users.Method m = (Users.Method) p[2];
        double amount = (Double) p[3], commission = (Integer) s[3] == Catalog.MOBILE ? 0 : Math.round(amount * COMMISSION_RATE * 100) / 100.0;
        double total = amount + commission;
        Double fine = s[1].equals("car_fines") ? fines.get(r.q("account")) : null;
        if (s[1].equals("car_fines") && fine == null) return payFailure("No unpaid fine with payment number " + r.q("account"), "account");
        String order = nambaFood.refusal((String) s[1], r.q("account"), amount);
        if (order != null) return payFailure(order, "account");
        if (!isCard(m) && m.balance < total) return payFailure("Not enough money: the balance is " + m.balance + " som", "amount");
        boolean sms = needsCode(s, m, total);
        if (sms) users.sendCode(u.number);
        Object[] due = null;
        for (Object[] d : Catalog.DUES) if (d[0].equals(s[1]) && d[1].equals(r.q("account"))) due = d;
        // The tax register names the payer of a vehicle tax by the INN: the identified user.
        String message = s[1].equals("car_tax") && u.fullName != null ? u.fullName
                : fine != null ? String.format(Locale.ROOT, "%s, payment %s. Сумма к оплате: %.2f", s[2], r.q("account"), fine)
                : due != null ? s[2] + ", amount due: " + due[2] : s[2] + ", " + s[4] + " " + r.q("account");
        return new Answer(200, envelope("SUCCESS", message, obj("amount", amount, "totalAmount", total,
                "commissionAmount", commission, "smsCheck", sms, "confirmationType", isCard(m) ? "EPAY_3D" : null)));
    }

    /** Pays a service from a balance: the money leaves it and the payment is recorded, or a FAIL names the field at fault. */
    private Answer pay(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String method = str(b, "paymentMethodId");
        Object[] p = paymentOf(r, u, str(b, "serviceId"), str(b, "account"), str(b, "amount"), method == null ? null : Integer.valueOf(method));
        if (p[0] != null) return (Answer) p[0];
        Users.Method m = (Users.Method) p[2];
        double total = (Double) p[3];
        if (isCard(m)) return payFailure("A card payment is confirmed by 3-D Secure", "paymentMethodId");
        Double fine = fines.get(str(b, "account"));
        double paid = total - (str(b, "commissionAmount") == null ? 0 : Double.parseDouble(str(b, "commissionAmount")));
        if (((Object[]) p[1])[1].equals("car_fines") && (fine == null || Math.abs(paid - fine) > 0.001))
            return payFailure("The fine " + str(b, "account") + " is not due in this amount", "amount");
        String order = nambaFood.refusal((String) ((Object[]) p[1])[1], str(b, "account"), paid);
        if (order != null) return payFailure(order, "account");
        if (needsCode((Object[]) p[1], m, total) && !users.useCode(u.number, str(b, "smsCode"))) return payFailure("Wrong SMS code", "smsCode");
        if (m.balance < total) return payFailure("Not enough money on the balance", "amount");
        String common = str(b, "commonAccountCode"), refusal = common == null ? null : commonAccounts.refusal(common, str(b, "account"));
        if (refusal != null) return payFailure(refusal, "commonAccountCode");
        String bill = record(r.server, u, m, (Object[]) p[1], total, str(b, "commissionAmount"), str(b, "account"), null);
        if (b.has("details") && b.get("details").isJsonObject())
            for (Map.Entry<String, JsonElement> d : b.getAsJsonObject("details").entrySet())
                if (!d.getValue().isJsonNull()) u.spent.get(u.spent.size() - 1).details.put(d.getKey(), d.getValue().getAsString());
        if (common != null) commonAccounts.donate(common, u.number, total - u.spent.get(u.spent.size() - 1).commission);
        return ok(obj("bill", bill));
    }

    /**
     * The user's payments from the server's accounts, or with incoming=true the money other users
     * sent to them, newest first: from_dt to to_dt (dd.MM.yyyy HH:mm:ss, both included), of one
     * service_id if given; none are transfers or cash-outs. start and limit page them; count and
     * sum (of the amounts, without commission) are of all that match. An order's id is its place
     * in the user's list, counted from 1.
     */
    private Answer orders(Request r, Users.User u) {
        long from, to;
        try {
            from = LocalDateTime.parse(r.q("from_dt"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            to = LocalDateTime.parse(r.q("to_dt"), TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 999;
        } catch (NullPointerException | DateTimeParseException e) {
            return fail(400, "from_dt and to_dt are required, as dd.MM.yyyy HH:mm:ss");
        }
        boolean incoming = "true".equals(r.q("incoming")), dos = r.server.equals(DOS);
        List<Users.Spent> list = incoming ? u.incoming : u.spent;
        List<Object> orders = new ArrayList<>();
        double sum = 0;
        for (int i = list.size() - 1; i >= 0 && !transferOrCashOut(r); i--) {
            Users.Spent s = list.get(i);
            int serviceId = s.serviceId + (dos ? Catalog.DOS_ID_OFFSET : 0);
            if (!s.server.equals(r.server) || s.at < from || s.at > to
                    || r.q("service_id") != null && !r.q("service_id").equals(String.valueOf(serviceId))) continue;
            Object[] service = Catalog.service(false, s.serviceId);
            Users.Method m = u.method(s.method);
            double amount = Math.round((s.amount - s.commission) * 100) / 100.0;
            sum += amount;
            orders.add(obj("id", i + 1, "serviceId", serviceId, "serviceName", service == null ? "Transfer" : service[2],
                    "amount", amount, "commission", s.commission, "paymentMethod", s.method, "bill", s.bill,
                    "createdDate", TIME.format(Instant.ofEpochMilli(s.at).atZone(ZoneId.systemDefault())),
                    "destination", incoming ? u.number : s.account, "account", incoming || m == null ? s.account : m.account));
        }
        int start = r.q("start") == null ? 0 : Math.min(Integer.parseInt(r.q("start")), orders.size());
        int end = r.q("limit") == null ? orders.size() : Math.min(start + Integer.parseInt(r.q("limit")), orders.size());
        return ok(obj("orders", orders.subList(start, end), "count", orders.size(), "sum", String.format(Locale.US, "%.2f", sum)));
    }

    /** The user's payment of an order id (see orders), or null. */
    private static Users.Spent paid(Users.User u, String id) {
        int i = id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
        return i >= 1 && i <= u.spent.size() ? u.spent.get(i - 1) : null;
    }

    /** Sends a payment's receipt to an e-mail address (form: id, email), printed as the stand-in prints SMS. */
    private Answer sendReceipt(Request r, Users.User u) {
        Users.Spent s = r.form.containsKey("id") ? paid(u, r.form.get("id").get(0)) : null;
        String email = r.form.containsKey("email") ? r.form.get("email").get(0) : "";
        if (s == null) return fail(404, "No such payment");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new Answer(200, envelope("FAIL", "Invalid e-mail address", null));
        System.out.println("E-mail to " + email + ": receipt no. " + s.bill + ", " + s.amount + " som to " + s.account);
        return ok(null);
    }

    /** Checks an eda.kg bill (table, organization, GUID in the path), then the payment as any other. */
    private Answer checkYarosBill(Request r, Users.User u) {
        for (Object[] b : Catalog.YAROS_BILLS)
            if (b[2].equals(r.params.get(1)) && b[1].equals(r.params.get(2)) && b[3].equals(r.params.get(3))) {
                if (r.q("amount") == null || Math.abs(Double.parseDouble(r.q("amount")) - (Double) b[4]) > 0.001)
                    return payFailure("The bill is " + b[4] + " som", "amount");
                r.params.subList(1, 4).clear();
                return checkAccount(r, u);
            }
        return payFailure("No such bill", "account");
    }

    /** A refused payment or check: the app reads the reason, and the field at fault, from data. */
    private static Answer payFailure(String message, String field) {
        return new Answer(200, envelope("FAIL", message, obj("message", message, "field", field)));
    }

    /** Takes the total from the method's balance and records the payment; its bill. */
    private String record(String server, Users.User u, Users.Method m, Object[] s, double total, String commission, String account, String bill) {
        m.balance = Math.round((m.balance - total) * 100) / 100.0;
        if (s[1].equals("car_fines")) fines.remove(account);
        nambaFood.paid((String) s[1], account);
        if (bill == null) bill = String.valueOf(++lastBill);
        u.spent.add(new Users.Spent(server, m.type, (Integer) s[3], total, System.currentTimeMillis(), (Integer) s[0],
                commission == null ? 0 : Double.parseDouble(commission), account, bill));
        deliver(u, s, total - (commission == null ? 0 : Double.parseDouble(commission)), account, bill);
        return bill;
    }

    /** A mobile top-up of another user's number (996, 0 or no prefix) reaches their phone balance, recorded as their incoming money. */
    private void deliver(Users.User sender, Object[] s, double amount, String account, String bill) {
        String number = account == null || (Integer) s[3] != Catalog.MOBILE ? "" : account.replaceAll("\\D", "").replaceFirst("^(996|0)(?=\\d{9}$)", "");
        Users.User to = users.find("996" + number);
        Users.Method m = to == null || to == sender ? null : to.method("BEELINE");
        if (m == null) return;
        m.balance = Math.round((m.balance + amount) * 100) / 100.0;
        to.incoming.add(new Users.Spent(serverOf(m), m.type, (Integer) s[3], amount, System.currentTimeMillis(), (Integer) s[0], 0, sender.number, bill));
    }

    /** The transfer service of the bank that issued a Visa card, by the BIN (first six digits) of its number. */
    private Answer checkBin(Request r, Users.User u) {
        String number = r.q("number");
        if (number == null || !number.matches("\\d{6,19}")) return new Answer(200, envelope("FAIL", "Enter the card number", null));
        int bin = Integer.parseInt(number.substring(0, 6));
        for (Object[] b : Catalog.BINS) if (bin >= (Integer) b[0] && bin <= (Integer) b[1]) return ok(b[2]);
        return new Answer(200, envelope("FAIL", "Transfers to cards of this bank are not available", null));
    }

    /** Opens a card payment: the app posts its data to the bank's page, which comes back to one of the two links. */
    private Answer cardOrder(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String method = str(b, "paymentMethodId");
        Object[] p = paymentOf(r, u, str(b, "serviceId"), str(b, "account"), str(b, "amount"), method == null ? null : Integer.valueOf(method));
        if (p[0] != null) return (Answer) p[0];
        if (!isCard((Users.Method) p[2])) return fail(400, "Not a card");
        String common = str(b, "commonAccountCode"), refusal = common == null ? null : commonAccounts.refusal(common, str(b, "account"));
        if (refusal == null) refusal = nambaFood.refusal((String) ((Object[]) p[1])[1], str(b, "account"),
                (Double) p[3] - (str(b, "commissionAmount") == null ? 0 : Double.parseDouble(str(b, "commissionAmount"))));
        if (refusal != null) return new Answer(200, envelope("FAIL", refusal, null));
        String order = String.valueOf(++lastBill), back = "https://" + r.host + "/site-api/v1/cards/visa/payment/";
        cardOrders.put(order, new Object[]{u, p, str(b, "commissionAmount"), str(b, "account"), back + "success", back + "failure", common});
        return ok(obj("action", BANK_PAGE, "order", order, "amount", String.valueOf(p[3]), "bill", order,
                "BackLink", back + "success", "FailureBackLink", back + "failure"));
    }

    /** The bank's page: the order and its amount, with a link to confirm and one to cancel. */
    private Answer bankPage(Request r, Users.User ignored) {
        String order = r.form.containsKey("order") ? r.form.get("order").get(0) : "";
        Object[] o = cardOrders.get(order);
        if (o == null) return new Answer(404, "<html><body>No such order</body></html>");
        Object[] p = (Object[]) o[1];
        String confirm = "https://epay.kkb.kz/jsp/payment/confirm?order=" + order + "&ok=";
        return new Answer(200, "<html><body><p>Order " + order + ": " + p[3] + " som to " + ((Object[]) p[1])[2] + " from card "
                + ((Users.Method) p[2]).account + "</p><a href=\"" + confirm + "1\">Confirm</a> <a href=\"" + confirm + "0\">Cancel</a></body></html>");
    }

    /** Confirms (ok=1) or cancels an order: the card pays if its bank holds the money, then the bank goes back to the app's link. */
    private Answer bankConfirm(Request r, Users.User ignored) {
        Object[] o = cardOrders.remove(r.q("order"));
        if (o == null) return new Answer(404, "<html><body>No such order</body></html>");
        Object[] p = (Object[]) o[1];
        Users.Method m = (Users.Method) p[2];
        if (!"1".equals(r.q("ok")) || m.balance < (Double) p[3]) return new Answer(302, o[5]);
        record(UMAI, (Users.User) o[0], m, (Object[]) p[1], (Double) p[3], (String) o[2], (String) o[3], r.q("order"));
        if (o[6] != null) commonAccounts.donate((String) o[6], ((Users.User) o[0]).number, (Double) p[3] - (o[2] == null ? 0 : Double.parseDouble((String) o[2])));
        return new Answer(302, o[4]);
    }

    // ---- bound cards

    /**
     * Binds an Elcart card from the Elcard SDK's card data: the Base64 of the IV with the AES-encrypted card, of
     * the AES key RSA-encrypted for the card's bank, and of the HMAC-SHA256 of those two, joined by dots. Only
     * the bank holds the RSA private key, so the wallet checks the parts' form and the HMAC; the card joins the
     * user's methods under a number of the wallet's.
     */
    private Answer addElcart(Request r, Users.User u) {
        String[] parts = r.q("card_info") == null ? new String[0] : r.q("card_info").split("\\.");
        byte[] info, key, signature, expected;
        try {
            if (parts.length != 3) throw new IllegalArgumentException();
            info = Base64.getDecoder().decode(parts[0]);
            key = Base64.getDecoder().decode(parts[1]);
            signature = Base64.getDecoder().decode(parts[2]);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ELCART_HMAC_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return new Answer(200, envelope("FAIL", "Invalid card data", null));
        }
        if (info.length < 32 || info.length % 16 != 0 || key.length != 256 || !MessageDigest.isEqual(signature, expected))
            return new Answer(200, envelope("FAIL", "Invalid card data", null));
        Users.Method m = users.addCard(u, "ELCART", "No. " + ++lastBill, NEW_CARD_BALANCE);
        return ok(obj("id", m.id, "method_id", m.id, "name", "Elcart", "pan", m.account));
    }

    /** Removes a bound card of one of these types, unless the user pays from it now. */
    private Answer deleteCard(Users.User u, String id, String types) {
        Users.Method m = id.matches("\\d{1,9}") ? u.method(Integer.parseInt(id)) : null;
        if (m == null || !types.contains(m.type)) return new Answer(200, envelope("FAIL", "No such card", null));
        if (Integer.valueOf(m.id).equals(u.currentMethodId))
            return new Answer(200, envelope("FAIL", "You pay from this card now: choose another payment method first", null));
        u.methods.remove(m);
        return ok(null);
    }

    /** Opens a card binding: the app posts the order to the card bank's page, which comes back to one of the two links. */
    private Answer bindingOrder(Request r, Users.User u) {
        if (!"EPAY".equals(r.q("provider"))) return new Answer(200, envelope("FAIL", "No such card bank", null));
        String order = String.valueOf(++lastBill), back = "https://" + r.host + "/site-api/v1/cards/visa/add_card/";
        cardBindings.put(order, new Object[]{u, back + "success", back + "failure", null});
        return ok(obj("action", BIND_PAGE, "order", order, "BackLink", back + "success", "FailureBackLink", back + "failure"));
    }

    /** The bank's card form of an order, with what was wrong with the card sent last. */
    private Answer bindPage(String order, String error) {
        if (!cardBindings.containsKey(order)) return new Answer(404, "<html><body>No such order</body></html>");
        return new Answer(200, "<html><body><p>Card binding, order " + order + ". " + error + "</p><form action=\"https://epay.kkb.kz/jsp/hbpay/bind\">"
                + "<input type=\"hidden\" name=\"order\" value=\"" + order + "\"><input name=\"card\" value=\"\" placeholder=\"Card number\">"
                + "<input name=\"expiry\" value=\"\" placeholder=\"MM/YY\"><input name=\"cvc\" value=\"\" placeholder=\"CVC\"><button>Bind</button></form> "
                + "<a href=\"https://epay.kkb.kz/jsp/hbpay/cancel?order=" + order + "\">Cancel</a></body></html>");
    }

    /** Binds the card sent on the bank's form if it is a valid, unexpired Visa or Mastercard, then goes back to the app's link. */
    private Answer bankBindCard(Request r, Users.User ignored) {
        String order = field(r, "order"), card = field(r, "card").replace(" ", ""), expiry = field(r, "expiry").replace(" ", "");
        Object[] o = cardBindings.get(order);
        if (o == null) return new Answer(404, "<html><body>No such order</body></html>");
        String type = card.matches("4\\d{15}") ? "VISA" : card.matches("5[1-5]\\d{14}") ? "MASTERCARD" : null;
        if (type == null || !luhn(card)) return bindPage(order, "Invalid card number");
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d")
                || YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now()))
            return bindPage(order, "Invalid expiry date");
        if (!field(r, "cvc").matches("\\d{3}")) return bindPage(order, "Invalid CVC");
        o[3] = new String[]{type, card.substring(0, 6) + "******" + card.substring(12)};
        return new Answer(302, o[1]);
    }

    /** The wallet asks the bank about the user's bindings: each card the bank bound since joins the user's methods. */
    private Answer checkCard(Request r, Users.User u) {
        List<String> bound = new ArrayList<>();
        cardBindings.values().removeIf(o -> {
            if (o[0] != u || o[3] == null) return false;
            String[] card = (String[]) o[3];
            bound.add(users.addCard(u, card[0], card[1], NEW_CARD_BALANCE).account);
            return true;
        });
        return bound.isEmpty() ? new Answer(200, envelope("FAIL", "No card was bound", null)) : ok("Bound: " + String.join(", ", bound));
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d < 5 ? d * 2 : d * 2 - 9;
        }
        return sum % 10 == 0;
    }

    private static String field(Request r, String name) {
        return r.form.containsKey(name) ? r.form.get(name).get(0) : "";
    }

    // ---- cars (Tunduk) and loyalty cards

    /** The traffic police's register on a plate (spaces and case aside): the car, its pledge, its owners' periods and unpaid fines, or a FAIL with the reason. */
    private Answer checkCar(Request r, Users.User u) {
        String plate = r.q("car_number") == null ? "" : r.q("car_number").replace(" ", "").toUpperCase(Locale.ROOT);
        Object[] c = Catalog.find(Catalog.CARS, plate);
        if (c == null) return new Answer(200, envelope("FAIL", "No car with the plate " + plate + " is registered", null));
        List<Object> periods = new ArrayList<>(), protocols = new ArrayList<>();
        for (String[] p : (String[][]) c[8]) periods.add(obj("dateFrom", p[0], "dateTo", p[1]));
        for (Object[] f : Catalog.FINES)
            if (f[1].equals(plate) && fines.containsKey(f[0])) protocols.add(obj("paymentNumber", f[0], "violationAmmount", String.valueOf(fines.get(f[0]))));
        return ok(obj("data", obj("car", obj("govPlate", c[0], "brand", c[1], "model", c[2], "year", c[3], "steering", c[4], "color", c[5], "engineVolume", c[6]),
                        "arestExists", c[7], "ownersPeriod", periods, "violations", obj("protocols", protocols)),
                "result_link", "https://wallet-api.example/site-api/tunduk/report/" + plate, "comment", ""));
    }

    /** The check's report, which the app hands to a browser: the car, its pledge and its unpaid fines. */
    private Answer carReport(Request r, Users.User ignored) {
        Object[] c = Catalog.find(Catalog.CARS, r.params.get(0));
        if (c == null) return new Answer(404, "<html><body>No such car</body></html>");
        StringBuilder unpaid = new StringBuilder();
        for (Object[] f : Catalog.FINES)
            if (f[1].equals(c[0]) && fines.containsKey(f[0])) unpaid.append("<p>Fine ").append(f[0]).append(": ").append(fines.get(f[0])).append(" som</p>");
        return new Answer(200, "<html><body><h1>" + c[0] + ": " + c[1] + " " + c[2] + ", " + c[3] + "</h1><p>"
                + ((Boolean) c[7] ? "Pledged" : "Not pledged") + "</p>" + unpaid + "</body></html>");
    }

    /** Adds a car to the user's list (POST) or renames it (PUT userdata/cars/{id}). */
    private Answer saveCar(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String name = str(b, "name"), number = str(b, "number");
        if (name == null || name.isBlank() || number == null || number.isBlank()) return new Answer(200, envelope("FAIL", "Enter the car's name and number", null));
        Map<String, Object> old = u.cars.stream().filter(c -> c.get("id").toString().equals(r.params.isEmpty() ? "" : r.params.get(0))).findFirst().orElse(null);
        if (r.method.equals("PUT") && old == null) return fail(404, "No such car");
        Map<String, Object> car = obj("id", old == null ? ++lastCarId : old.get("id"), "name", name.trim(), "tin", str(b, "tin") == null ? "" : str(b, "tin"), "number", number.trim());
        if (old == null) u.cars.add(car);
        else u.cars.set(u.cars.indexOf(old), car);
        return ok(car);
    }

    /** Each card type, once with each of the user's cards of that type, or once with no card. */
    private Answer loyaltyCards(Request r, Users.User u) {
        List<Object> list = new ArrayList<>();
        for (Object[] t : Catalog.LOYALTY_CARD_TYPES) {
            int before = list.size();
            for (Map<String, Object> c : u.loyaltyCards)
                if (c.get("cardTypeId").equals(t[0])) list.add(obj("id", t[0], "name", t[1], "cardImageUrl", t[2], "iconUrl", t[3], "card", c));
            if (list.size() == before) list.add(obj("id", t[0], "name", t[1], "cardImageUrl", t[2], "iconUrl", t[3]));
        }
        return ok(list);
    }

    private Answer addLoyaltyCard(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String type = str(b, "cardTypeId"), number = str(b, "number"), format = str(b, "format");
        if (type == null || Catalog.find(Catalog.LOYALTY_CARD_TYPES, type) == null) return fail(404, "No such card type");
        if (number == null || number.isBlank() || format == null || format.isBlank()) return new Answer(200, envelope("FAIL", "The card's barcode is missing", null));
        for (Map<String, Object> c : u.loyaltyCards)
            if (c.get("cardTypeId").toString().equals(type) && c.get("number").equals(number.trim())) return new Answer(200, envelope("FAIL", "This card is already added", null));
        u.loyaltyCards.add(obj("id", ++lastLoyaltyCardId, "cardTypeId", Long.valueOf(type), "number", number.trim(), "format", format));
        return ok(null);
    }

    // ---- utilities' personal accounts (gas, electricity, water)

    /** Adds a personal account of a utility; one the utility keeps records of must be the owner's (last name or full name). */
    private Answer addServiceAccount(Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        JsonObject details = b.has("details") && b.get("details").isJsonObject() ? b.getAsJsonObject("details") : new JsonObject();
        String code = str(b, "serviceCode"), account = str(b, "account"), name = str(b, "name");
        String owner = str(details, "last_name") != null && !str(details, "last_name").trim().isEmpty() ? str(details, "last_name") : str(details, "fullName");
        if (code == null || Arrays.stream(Catalog.SERVICES).noneMatch(row -> row[1].equals(code)))
            return fail(400, "No such service");
        if (account == null || account.trim().isEmpty()) return fail(400, "Enter the personal account number");
        if (name == null || name.trim().isEmpty() || owner == null || owner.trim().isEmpty()) return fail(400, "Enter the account's name and its owner");
        for (Users.ServiceAccount a : u.serviceAccounts)
            if (a.serviceCode.equals(code) && a.account.equals(account.trim())) return fail(400, "This personal account is already added");
        Object[] utility = Catalog.utilityAccount(code, account.trim());
        String given = owner.trim().replaceAll("\\s+", " ").toLowerCase();
        if (utility == null && Catalog.hasUtilityRecords(code)) return fail(400, "No such personal account");
        if (utility != null && !((String) utility[2]).toLowerCase().equals(given) && !((String) utility[2]).toLowerCase().startsWith(given + " "))
            return fail(400, "The personal account belongs to another person");
        u.serviceAccounts.add(new Users.ServiceAccount(++lastServiceAccountId, code, account.trim(), name.trim(), owner.trim()));
        return ok(null);
    }

    /** An account as the app reads it; the utility's records give its owner, address and balance (owed: charged less paid in the wallet). */
    private Object serviceAccount(Users.ServiceAccount a) {
        Object[] utility = Catalog.utilityAccount(a.serviceCode, a.account);
        Double balance = null;
        if (utility != null) {
            double paid = 0;
            for (Users.User user : users.all())
                for (Users.Spent s : user.spent)
                    if (a.account.equals(s.account) && Catalog.find(Catalog.SERVICES, String.valueOf(s.serviceId)) != null
                            && a.serviceCode.equals(Catalog.find(Catalog.SERVICES, String.valueOf(s.serviceId))[1]))
                        paid += s.amount - s.commission;
            balance = Math.round(((Double) utility[4] - paid) * 100) / 100.0;
        }
        return obj("id", a.id, "account", a.account, "serviceCode", a.serviceCode, "name", a.name,
                "details", obj("balance", balance, "balance_date", utility == null ? null : LocalDateTime.now().format(WHEN),
                        "fullName", utility == null ? a.owner : utility[2], "last_name", a.owner, "address", utility == null ? "" : utility[3]));
    }

    /** A meter reading of a gas account: a whole number, not below the meter's last one. */
    private Answer sendReadings(Request r, Users.User u) {
        Users.ServiceAccount a = u.serviceAccount(r.params.get(0));
        if (a == null) return fail(404, "No such personal account");
        Object[] utility = Catalog.utilityAccount(a.serviceCode, a.account);
        if (utility == null || utility[5] == null) return fail(400, "This account takes no meter readings");
        String value = str(JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject(), "reading");
        if (value == null || !value.matches("\\d{1,9}")) return fail(400, "The reading is a whole number");
        List<Object[]> sent = meterReadings.computeIfAbsent(a.serviceCode + " " + a.account, k -> new ArrayList<>());
        int last = sent.isEmpty() ? (Integer) utility[5] : (Integer) sent.get(sent.size() - 1)[0];
        if (Integer.parseInt(value) < last) return fail(400, "The reading is below the last one, " + last);
        sent.add(new Object[]{Integer.parseInt(value), LocalDateTime.now().format(WHEN)});
        return ok(null);
    }

    // ---- New Year gifts (gifts.example)

    /**
     * After a payment the app asks whether it won a gift. The rule: the user's latest payment (in
     * spent), if not checked before, wins the user's next prize of Catalog.GIFTS when it is
     * GIFT_PAYMENT som or more, while any are left. The amount the app sends is not trusted.
     */
    private Answer checkForGift(Request r, Users.User ignored) {
        String phone = str(JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject(), "phone");
        Users.User u = phone == null ? null : users.find(phone);
        if (u == null) return fail(404, "No such user");
        boolean wins = u.giftCheckedPayments < u.spent.size() && u.spent.get(u.spent.size() - 1).amount >= GIFT_PAYMENT;
        u.giftCheckedPayments = u.spent.size();
        if (!wins || u.gifts.size() == Catalog.GIFTS.length) return new Answer(200, envelope("FAIL", "No gift this time", null));
        u.gifts.add(Catalog.GIFTS[u.gifts.size()]);
        return ok(gift(u.gifts.get(u.gifts.size() - 1)));
    }

    private static Object gift(Object[] g) {
        return obj("id", g[0], "type", g[1], "title", g[2], "description", g[3], "received", false);
    }

    /** Transfers are not listed by category and nothing is cashed out, so lists asked for those are empty. */
    private static boolean transferOrCashOut(Request r) {
        return "true".equals(r.q("transfer")) || "true".equals(r.q("cashing_out"));
    }

    // ---- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            answer = handle(read(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(500, envelope("ERROR", String.valueOf(e), null));
        }
        boolean page = answer.body instanceof String, file = answer.body instanceof byte[];
        byte[] bytes = file ? (byte[]) answer.body : (page ? (String) answer.body : GSON.toJson(answer.body)).getBytes(StandardCharsets.UTF_8);
        if (answer.code == 302) ex.getResponseHeaders().set("Location", (String) answer.body);
        if (answer.cookie != null) ex.getResponseHeaders().set("Set-Cookie", answer.cookie);
        ex.getResponseHeaders().set("Content-Type", file ? (bytes[0] == (byte) 0x89 ? "image/png" : "application/pdf") : (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(answer.code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Answer handle(Request r) {
        for (Route route : routes) {
            if (!route.matches(r)) continue;
            Users.User user = null;
            String auth = r.authorization;
            if (auth != null && auth.startsWith("Bearer ")) user = users.byAccessToken(auth.substring(7).trim());
            if (route.needsUser && user == null)
                return new Answer(401, obj("status", "FAIL", "error", "invalid_token", "message", "Unknown or expired access token"));
            return route.handler.handle(r, user);
        }
        System.out.println("stand-in server: no endpoint for " + r.method + " /" + r.host + "/" + r.path);
        return fail(404, "No endpoint " + r.method + " /" + r.host + "/" + r.path);
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int slash = path.indexOf('/');
        r.host = slash < 0 ? path : path.substring(0, slash);
        r.path = slash < 0 ? "" : path.substring(slash + 1);
        r.server = r.host.equals("payments.example") ? DOS
                : r.host.equals("app.example") ? APP
                : r.host.equals("wallet-api.example") || r.host.equals("wallet-main.example") ? UMAI
                : r.host.equals("epay.kkb.kz") ? BANK
                : r.host.equals("gifts.example") ? GIFTS
                : r.host.equals(Loans.HOST) ? Loans.SERVER
                : r.host.equals(NambaFood.HOST) ? NambaFood.SERVER
                : r.host.equals(Documents.HOST) ? Documents.SERVER
                : r.host.equals(HelpVideos.HOST) ? HelpVideos.SERVER
                : r.host.equals(Points.PLACES_HOST) ? Points.PLACES
                : r.host.equals("qr.optimabank.kg") ? OPTIMA
                : r.host.equals("voda.link.kg") ? VODA : Gov.HOSTS.getOrDefault(r.host, "NONE");
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        r.cookie = ex.getRequestHeaders().getFirst("Cookie");
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        r.headers = ex.getRequestHeaders();
        parse(ex.getRequestURI().getRawQuery(), r.query);
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.body, r.form);
        return r;
    }

    private static void parse(String encoded, Map<String, List<String>> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    static Answer ok(Object data) {
        return new Answer(200, envelope("SUCCESS", null, data));
    }

    static Answer fail(int code, String message) {
        return new Answer(code, envelope("FAIL", message, null));
    }

    static Map<String, Object> envelope(String status, String message, Object data) {
        return obj("status", status, "message", message, "data", data);
    }

    /** A JSON object from name/value pairs, leaving out null values. */
    static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2)
            if (nameValues[i + 1] != null) map.put((String) nameValues[i], nameValues[i + 1]);
        return map;
    }
}
