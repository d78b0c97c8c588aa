/*
 * Part of the stand-in for the app's servers (see WalletServer): Bishkek Vodokanal's site
 * http://voda.link.kg, which the app talks to itself, not through the wallet's servers
 * (VodokanalSiteProcessor, VodaLinkKgParser, VodokanalSendReadingsActivity). Its pages are written
 * from what those post and read. Every request is a form POST to the site's root: account=NUMBER
 * logs in with the personal account (a session cookie) and answers the account's page with its
 * meters and readings form; pre_form=1 with the readings checks them against the meters' last
 * readings and keeps them for the session; sent_db=1 saves the kept readings, once a day per account.
 */
package ru.solvanor.beeline_wallet.standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class VodaLinkSite {
    static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("dd.MM.yyyy 'в' HH:mm");

    static class Meter {
        final String id, number;
        int last;

        Meter(String id, String number, int last) { this.id = id; this.number = number; this.last = last; }
    }

    static class Account {
        final String number, owner, address;
        final double due;                                   // what the account owes; below zero, paid ahead
        final List<Meter> cold = new ArrayList<>(), hot = new ArrayList<>();
        String lastReadings = LocalDateTime.now().minusMonths(1).withHour(10).withMinute(30).format(WHEN);
        LocalDate sentOn;                                   // the day readings were last saved

        Account(String number, String owner, String address, double due) {
            this.number = number; this.owner = owner; this.address = address; this.due = due;
        }
    }

    private static class Session {
        final Account account;
        Map<Meter, Integer> checked;                       // readings checked by pre_form, waiting for sent_db

        Session(Account account) { this.account = account; }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();  // PHPSESSID -> session
    private final SecureRandom random = new SecureRandom();

    VodaLinkSite() {
        Account a = add(new Account("1234567-8", "Асанов Бакыт", "г. Бишкек, пр. Манаса, 40, кв. 12", 320.5));
        a.cold.add(new Meter("50101", "ХВ-100234", 125));
        a.hot.add(new Meter("50102", "ГВ-200871", 48));
        Account b = add(new Account("2345678-9", "Иманалиева Айгуль", "г. Бишкек, ул. Киевская, 77, кв. 5", -150));
        b.cold.add(new Meter("60201", "ХВ-300415", 310));
        b.cold.add(new Meter("60202", "ХВ-300416", 87));
        add(new Account("7654321-0", "Токтогулов Нурлан", "г. Бишкек, ул. Ахунбаева, 12", 95));
    }

    private Account add(Account a) {
        accounts.put(a.number, a);
        return a;
    }

    WalletServer.Answer post(WalletServer.Request r) {
        String number = field(r, "account");
        if (number != null) {
            Account a = accounts.get(number.trim());
            if (a == null) return html("<p>Данный лицевой счет не найден</p>" + LOGIN_FORM);
            String id = new BigInteger(64, random).toString(16);
            sessions.put(id, new Session(a));
            WalletServer.Answer answer = html(page(a, null));
            answer.cookie = "PHPSESSID=" + id + "; Path=/";
            return answer;
        }
        Session s = session(r.cookie);
        if (s == null) return html("<p>Войдите с номером лицевого счета</p>" + LOGIN_FORM);
        if (field(r, "pre_form") != null) return html(page(s.account, check(s, r)));
        if (field(r, "sent_db") != null) return html(page(s.account, save(s)));
        return html(page(s.account, null));
    }

    /** Checks the form's readings, each meter's against its last; kept for sent_db when all are right. */
    private String check(Session s, WalletServer.Request r) {
        s.checked = null;
        Map<Meter, Integer> readings = new LinkedHashMap<>();
        String[][] kinds = {{"H", "h"}, {"G", "g"}};
        for (String[] kind : kinds) {
            List<Meter> meters = kind[0].equals("H") ? s.account.cold : s.account.hot;
            for (int i = 1; i <= meters.size(); i++) {
                String id = field(r, "preform[" + i + "][HYDID_" + kind[0] + "]"), value = field(r, "preform[" + i + "][" + kind[1] + "]");
                Meter m = null;
                for (Meter each : meters) if (each.id.equals(id)) m = each;
                if (m == null) return "Ошибка: счетчик не найден, обновите страницу";
                if (value == null || !value.trim().matches("\\d{1,9}"))
                    return "Ошибка: показания счетчика " + m.number + " должны быть целым числом";
                int reading = Integer.parseInt(value.trim());
                if (reading < m.last)
                    return "Ошибка: показания счетчика " + m.number + " (" + reading + ") меньше предыдущих (" + m.last + ")";
                readings.put(m, reading);
            }
        }
        s.checked = readings;
        StringBuilder list = new StringBuilder();
        readings.forEach((m, v) -> list.append(list.length() == 0 ? "" : ", ").append(m.number).append(": ").append(v));
        return "Проверьте показания и подтвердите отправку: " + list;
    }

    private String save(Session s) {
        Account a = s.account;
        if (LocalDate.now().equals(a.sentOn)) return "Извините, но в течении суток показания можно оставлять только 1 раз.";
        if (s.checked == null) return "Ошибка: показания не проверены, введите их заново";
        s.checked.forEach((m, v) -> m.last = v);
        s.checked = null;
        a.sentOn = LocalDate.now();
        a.lastReadings = LocalDateTime.now().format(WHEN);
        return "Спасибо, ваши показания приняты";
    }

    /** The account's page: owner, meters, what is due, and the form with each meter's last reading. */
    private static String page(Account a, String notice) {
        StringBuilder p = new StringBuilder();
        if (notice != null) p.append("<p>").append(esc(notice)).append("</p>\n");
        p.append("<table><tr><td><table><tr><td><table>\n<tr><td>Лицевой счет ").append(a.number).append("</td></tr>\n<tr><td><b>")
                .append(a.owner).append("</b><br><small>").append(a.address).append("</small><br>\n");
        if (a.cold.isEmpty()) p.append("<small>Cчетчики на холодную воду - не установлены!</small>");
        else p.append("<small>").append(a.cold.size()).append(" - холодная вода, ").append(a.hot.size())
                .append(" - горячая вода: числятся счетчики по лицевому счету</small>");
        p.append("<br>\n<small>").append(a.due < 0 ? "Предоплата: " : "К оплате: ")
                .append(String.format(Locale.ROOT, "%.2f", Math.abs(a.due))).append(" сом</small></td></tr>\n</table></td></tr></table></td></tr></table>\n");
        if (a.cold.isEmpty()) return p.toString();
        p.append("<form method=\"post\" action=\"/\"><input type=\"hidden\" name=\"pre_form\" value=\"1\">\n<table id=\"_tab_new_pok\">\n");
        rows(p, a, a.cold, "Холодная вода", "H", "h");
        rows(p, a, a.hot, "Горячая вода", "G", "g");
        return p.append("</table>\n<input type=\"submit\" value=\"Отправить показания\"></form>\n").toString();
    }

    /** Two heading rows, then one row a meter (the parser counts the rows). */
    private static void rows(StringBuilder p, Account a, List<Meter> meters, String title, String id, String field) {
        p.append("<tr><th colspan=\"3\">").append(title).append("</th></tr>\n<tr><td>Счетчик</td><td>Предыдущие показания</td><td>Новые показания</td></tr>\n");
        for (int i = 1; i <= meters.size(); i++) {
            Meter m = meters.get(i - 1);
            String name = "preform[" + i + "]";
            p.append("<tr><td>").append(m.number)
                    .append("<input type=\"hidden\" name=\"").append(name).append("[HYDID_").append(id).append("]\" value=\"").append(m.id).append("\">")
                    .append("<input type=\"hidden\" name=\"").append(name).append("[HYDNUM_").append(id).append("]\" value=\"").append(m.number).append("\">");
            if (id.equals("H")) p.append("<input type=\"hidden\" name=\"").append(name).append("[adr]\" value=\"").append(a.address).append("\">");
            p.append("</td><td>Показания от: ").append(a.lastReadings).append(" <input type=\"text\" readonly value=\"").append(m.last).append("\"></td>")
                    .append("<td><input type=\"text\" name=\"").append(name).append("[").append(field).append("]\"></td></tr>\n");
        }
    }

    private static final String LOGIN_FORM = "<form method=\"post\" action=\"/\">Лицевой счет: <input type=\"text\" name=\"account\">"
            + "<input type=\"submit\" value=\"Войти\"></form>";

    private Session session(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String cookie : cookieHeader.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        return null;
    }

    private static String field(WalletServer.Request r, String name) {
        List<String> v = r.form.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static WalletServer.Answer html(String body) {
        return new WalletServer.Answer(200, "<html><head><meta charset=\"utf-8\"><title>Водоканал: показания счетчиков</title></head><body>\n"
                + body + "</body></html>\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
