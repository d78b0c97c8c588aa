/*
 * Part of the stand-in for the app's servers (see WalletServer): the one user store of both
 * wallet servers, with the SMS codes sent and the OAuth sessions (JWT access tokens signed with
 * a key made at start, random refresh tokens).
 */
package ru.solvanor.beeline_wallet.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Users {
    static final long CODE_LIFETIME_MS = 5 * 60_000L;
    static final int ACCESS_LIFETIME_S = 12 * 3600;
    static final long REFRESH_LIFETIME_MS = 30 * 24 * 3600_000L;
    static final double BEELINE_START_BALANCE = 200.0;
    static final double WALLET_START_BALANCE = 0.0;

    static class Method {
        final int id;
        final String type;
        final String account;
        double balance;

        Method(int id, String type, String account, double balance) {
            this.id = id; this.type = type; this.account = account; this.balance = balance;
        }
    }

    /**
     * A payment from one of the user's accounts (method: its type), the one record of what the user
     * paid: the server's limits, the expenses by category and the Beeline cashback are counted from it.
     */
    static class Spent {
        final String server, method;
        final int categoryId, serviceId;
        final double amount, commission;
        final long at;
        final String account, bill;
        final Map<String, String> details = new HashMap<>();  // what the payment form added (a tax's address, a car's number...)

        Spent(String server, String method, int categoryId, double amount, long at, int serviceId, double commission, String account, String bill) {
            this.server = server; this.method = method; this.categoryId = categoryId; this.amount = amount; this.at = at;
            this.serviceId = serviceId; this.commission = commission; this.account = account; this.bill = bill;
        }
    }

    /** A utility's personal account the user keeps in the app (gas, electricity, water): its name, and the owner as given. */
    static class ServiceAccount {
        final long id;
        final String serviceCode, account, name, owner;

        ServiceAccount(long id, String serviceCode, String account, String name, String owner) {
            this.id = id; this.serviceCode = serviceCode; this.account = account; this.name = name; this.owner = owner;
        }
    }

    static class User {
        final String number;
        final String referralCode;
        String referredBy;
        final List<Method> methods = new ArrayList<>();
        Integer currentMethodId;
        Long localityId;
        String language = "ru";
        final Map<Integer, String> acceptedOffers = new HashMap<>();  // offer id -> version accepted
        final Map<String, String> pushTokens = new HashMap<>();       // server -> device token
        final Map<String, String> identification = new HashMap<>();  // host -> status
        String fullName;
        final List<Spent> spent = new ArrayList<>();
        final List<Spent> incoming = new ArrayList<>();                 // money other users sent here (account: the sender's number)
        final List<Spent> cashbackRefills = new ArrayList<>();          // cashback moved to the Beeline balance (account: the number)
        String tariffId = (String) Catalog.TARIFFS[0][0];              // the Beeline tariff of the number
        final Set<String> connectedCvmOffers = new HashSet<>();
        final Set<String> readNotifications = new HashSet<>();
        final Set<Integer> readNews = new HashSet<>();
        final Set<Integer> favoriteSales = new HashSet<>();
        final Map<Integer, Integer> saleRatings = new HashMap<>();      // sale id -> rating given
        final Map<String, List<Map<String, Object>>> templates = new HashMap<>();  // server -> templates
        final List<Object[]> gifts = new ArrayList<>();                 // New Year prizes won (rows of Catalog.GIFTS)
        int giftCheckedPayments;                                          // how many of spent the gift check had seen
        final List<Map<String, Object>> cars = new ArrayList<>();       // the cars the user keeps for checks
        final List<Map<String, Object>> loyaltyCards = new ArrayList<>();  // shops' loyalty cards: id, cardTypeId, number, format
        final List<ServiceAccount> serviceAccounts = new ArrayList<>();

        User(String number, String referralCode) { this.number = number; this.referralCode = referralCode; }

        Method method(int id) {
            for (Method m : methods) if (m.id == id) return m;
            return null;
        }

        Method method(String type) {
            for (Method m : methods) if (m.type.equals(type)) return m;
            return null;
        }

        ServiceAccount serviceAccount(String id) {
            for (ServiceAccount a : serviceAccounts) if (String.valueOf(a.id).equals(id)) return a;
            return null;
        }
    }

    /** A phone signed in to a number: what the server saw at the login, kept through token refreshes until closed. */
    static class Device {
        final long id;
        final String name, source, ip;

        Device(long id, String name, String source, String ip) {
            this.id = id; this.name = name; this.source = source; this.ip = ip;
        }
    }

    static class Session {
        final String number, access, refresh, jti;
        final long accessUntil, refreshUntil;
        final Device device;

        Session(String number, String access, String refresh, String jti, long accessUntil, long refreshUntil, Device device) {
            this.number = number; this.access = access; this.refresh = refresh; this.jti = jti;
            this.accessUntil = accessUntil; this.refreshUntil = refreshUntil; this.device = device;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();   // number -> {code, expiry}
    final Map<String, String> lastCodeSent = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private int nextMethodId = 1;
    private long nextDeviceId = 1;

    Users() { random.nextBytes(signingKey); }

    User find(String number) { return users.get(number); }

    Collection<User> all() { return users.values(); }

    /** The user of a number, made on first sight with a Beeline account and an e-wallet. */
    User getOrCreate(String number) {
        return users.computeIfAbsent(number, n -> {
            User u = new User(n, randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
            u.methods.add(new Method(nextMethodId++, "BEELINE", n, BEELINE_START_BALANCE));
            u.methods.add(new Method(nextMethodId++, "DOS", n, WALLET_START_BALANCE));
            u.currentMethodId = u.methods.get(0).id;
            return u;
        });
    }

    /** A bank card the user bound, with the money its bank holds for it. */
    Method addCard(User u, String type, String account, double balance) {
        Method m = new Method(nextMethodId++, type, account, balance);
        u.methods.add(m);
        return m;
    }

    User byReferralCode(String code) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    String sendCode(String number) {
        String code = String.format("%04d", random.nextInt(10_000));
        codes.put(number, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        lastCodeSent.put(number, code);
        System.out.println("SMS to " + number + ": " + code);
        return code;
    }

    /** True once for the right, unexpired code; the code is used up either way when right. */
    boolean useCode(String number, String code) {
        String[] sent = codes.get(number);
        if (sent == null || code == null || !sent[0].equals(code)) return false;
        codes.remove(number);
        return System.currentTimeMillis() < Long.parseLong(sent[1]);
    }

    /** A login from a phone (its User-Agent, Source header and address): a new device session. */
    Session openSession(String number, String clientId, String name, String source, String ip) {
        return openSession(number, clientId, new Device(nextDeviceId++, name, source, ip));
    }

    private Session openSession(String number, String clientId, Device device) {
        long now = System.currentTimeMillis();
        String jti = UUID.randomUUID().toString();
        long exp = now / 1000 + ACCESS_LIFETIME_S;
        String payload = WalletServer.GSON.toJson(WalletServer.obj("user_name", number,
                "scope", new String[]{"read", "write"}, "exp", exp, "jti", jti, "client_id", clientId));
        Session s = new Session(number, jwt(payload), randomString("abcdefghijklmnopqrstuvwxyz0123456789", 40),
                jti, exp * 1000, now + REFRESH_LIFETIME_MS, device);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    /** A new session for a live refresh token, which is retired with its access token. */
    Session refresh(String refreshToken, String clientId) {
        Session old = byRefresh.remove(refreshToken);
        if (old == null) return null;
        byAccess.remove(old.access);
        if (System.currentTimeMillis() >= old.refreshUntil) return null;
        return openSession(old.number, clientId, old.device);
    }

    /** Ends every session of a number, as when the server logs the user out. */
    void endSessions(String number) {
        byAccess.values().removeIf(s -> s.number.equals(number));
        byRefresh.values().removeIf(s -> s.number.equals(number));
    }

    /** The devices signed in to a number whose refresh token still lives, in the order they signed in. */
    List<Device> devices(String number) {
        Map<Long, Device> devices = new TreeMap<>();
        long now = System.currentTimeMillis();
        for (Session s : byRefresh.values())
            if (s.number.equals(number) && now < s.refreshUntil) devices.put(s.device.id, s.device);
        return new ArrayList<>(devices.values());
    }

    /** Ends a device's session: its access and refresh tokens stop working. */
    void closeDevice(long deviceId) {
        byAccess.values().removeIf(s -> s.device.id == deviceId);
        byRefresh.values().removeIf(s -> s.device.id == deviceId);
    }

    /** The session of an access token, or null. */
    Session byAccess(String token) {
        return token == null ? null : byAccess.get(token);
    }

    /** The user an unexpired access token belongs to, or null. */
    User byAccessToken(String token) {
        Session s = token == null ? null : byAccess.get(token);
        if (s == null || System.currentTimeMillis() >= s.accessUntil) return null;
        return users.get(s.number);
    }

    private String jwt(String payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return head + "." + b64.encodeToString(mac.doFinal(head.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }
}
