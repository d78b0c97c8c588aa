package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.envelope;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common accounts (fundraising): a user's account collects donations, which are top-ups of the admin's number
 * paid with the account's code, from the members the admin invited and anyone holding its link.
 */
class CommonAccounts {

    static class Account {
        long id;
        String code, admin, name, description, created, closedAt;
        int amountFromOne;
        double received;
        boolean closed;
        final Map<String, Double> members = new LinkedHashMap<>();  // number -> amount paid
    }

    private final List<Account> accounts = new ArrayList<>();

    Account byCode(String code) {
        for (Account a : accounts) if (a.code.equals(code)) return a;
        return null;
    }

    /** POST common_acct: a new open account of the user, who is its first member. */
    WalletServer.Answer create(WalletServer.Request r, Users.User u) {
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        String name = text(b, "name"), description = text(b, "description");
        int fromOne = b.has("amountFromOne") ? b.get("amountFromOne").getAsInt() : 0;
        if (name.isEmpty()) return fail("Enter the account's name");
        if (description.isEmpty()) return fail("Enter the account's description");
        if (fromOne < 0) return fail("The amount from one member can't be negative");
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.code = "CA" + (1000 + a.id);
        a.admin = u.number;
        a.name = name;
        a.description = description;
        a.amountFromOne = fromOne;
        a.created = LocalDateTime.now().format(WalletServer.TIME);
        a.members.put(u.number, 0.0);
        accounts.add(a);
        return ok(json(a));
    }

    /** GET common_acct/my: the accounts the user created, open and closed. */
    WalletServer.Answer mine(WalletServer.Request r, Users.User u) {
        List<Object> list = new ArrayList<>();
        for (Account a : accounts) if (a.admin.equals(u.number)) list.add(json(a));
        return ok(list);
    }

    /** GET common_acct/part: the accounts the user is a member of (the user's own among them). */
    WalletServer.Answer participating(WalletServer.Request r, Users.User u) {
        List<Object> list = new ArrayList<>();
        for (Account a : accounts) if (a.members.containsKey(u.number)) list.add(json(a));
        return ok(list);
    }

    /** GET common_acct/{code}/phone: one account with its members, for anyone holding its code. */
    WalletServer.Answer details(WalletServer.Request r, Users.User u) {
        Account a = byCode(r.params.get(0));
        return a == null ? fail("No such common account") : ok(json(a));
    }

    /** POST common_acct/{code}/phone: the admin invites numbers (996 and 9 digits) to an open account. */
    WalletServer.Answer invite(WalletServer.Request r, Users.User u) {
        Account a = byCode(r.params.get(0));
        if (a == null || !a.admin.equals(u.number)) return fail("No such common account");
        if (a.closed) return fail("The account is closed");
        JsonObject b = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        List<String> numbers = new ArrayList<>();
        if (b.has("phones")) for (JsonElement e : b.getAsJsonArray("phones")) numbers.add(e.getAsString());
        for (String n : numbers) if (!n.matches("996\\d{9}")) return fail("Invalid phone number " + n);
        for (String n : numbers) a.members.putIfAbsent(n, 0.0);
        return ok(json(a));
    }

    /** DELETE common_acct/my/{code}: the admin closes the account; it takes no more donations or members. */
    WalletServer.Answer close(WalletServer.Request r, Users.User u) {
        Account a = byCode(r.params.get(0));
        if (a == null || !a.admin.equals(u.number)) return fail("No such common account");
        if (!a.closed) a.closedAt = LocalDateTime.now().format(WalletServer.TIME);
        a.closed = true;
        return ok(json(a));
    }

    /** Why a donation to this code, paid to this number, can't be paid, or null when the account takes it. */
    String refusal(String code, String number) {
        Account a = byCode(code);
        return a == null ? "No such common account" : a.closed ? "The common account is closed"
                : !a.admin.equals(number) ? "A donation tops up the account's number " + a.admin : null;
    }

    /** A paid donation (a top-up of the admin's number): the account's total and the donor's share grow. */
    void donate(String code, String donor, double amount) {
        Account a = byCode(code);
        a.received = Math.round((a.received + amount) * 100) / 100.0;
        a.members.merge(donor, amount, (x, y) -> Math.round((x + y) * 100) / 100.0);
    }

    private static Map<String, Object> json(Account a) {
        List<Object> phones = new ArrayList<>();
        for (Map.Entry<String, Double> m : a.members.entrySet()) phones.add(obj("phoneNo", m.getKey(), "amountPaid", m.getValue()));
        return obj("id", a.id, "textCode", a.code, "createdDt", a.created, "closedDt", a.closedAt, "phoneToPay", a.admin,
                "amountReceived", a.received, "closed", a.closed, "name", a.name, "phones", phones,
                "amountFromOne", a.amountFromOne, "description", a.description);
    }

    private static String text(JsonObject b, String name) {
        return b.has(name) && !b.get(name).isJsonNull() ? b.get(name).getAsString().trim() : "";
    }

    private static WalletServer.Answer fail(String message) {
        return new WalletServer.Answer(200, envelope("FAIL", message, null));
    }
}
