/*
 * Stand-in for the SmartID SDK's sign-in server (SdkConfig.authHost, smartidkg.onoi.kg), written
 * from the SDK's calls (app.api.AuthApi and the kg.onoi.smart_sdk.models it reads), since the real
 * server can't be had. WalletServer hands it the calls to that host. It keeps in memory:
 * - the users: those SmartIdServer registered and moderation accepted sign in by phone;
 * - a small fixed register of organisations (ORGANISATIONS) by their 14-digit INN: one signs in
 *   itself with a PIN sent to its director's phone, the others through their employees (employee
 *   INN, then a PIN sent to the employee's phone);
 * - the PINs sent by SMS (printed as "SMS to NUMBER: CODE"), each with three tries and the wait
 *   before the next SMS; three wrong PINs for a user's number lock its access, which the next
 *   sign-in recovers with the face check and the secret word of the registration;
 * - the sessions: a user's first sign-in to an app asks for the face check first; a session is
 *   open once its checks are done, until it is closed, and a closed one is refused afterwards.
 */
package ru.solvanor.beeline_wallet.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static ru.solvanor.beeline_wallet.standin.SmartIdServer.error;
import static ru.solvanor.beeline_wallet.standin.SmartIdServer.ok;

public class SmartIdAuth {
    static final String HOST = "smartidkg.onoi.kg";
    /** Seconds before another SMS may be sent, and the tries a PIN has. */
    static final int SMS_WAIT = 60, TRIES = 3;
    /** {INN, name, phone of its director or "" when it signs in through employees, then employees as INN, name, phone...}. */
    static final List<String[]> ORGANISATIONS = List.of(
            new String[]{"02301201710015", "Ala-Too Trade LLC", "996700100200"},
            new String[]{"01508201910231", "Bishkek Bakery LLC", "", "21203199000456", "Aibek Sydykov", "996700300400"},
            new String[]{"01204201810077", "Chui Logistics LLC", "", "22505198800789", "Nurlan Toktogulov", "996700500600"});

    /** A PIN sent by SMS to whoever signs in as key (a number, an organisation's or an employee's INN). */
    static class Pin {
        final String code, org;
        final long sentAt = System.currentTimeMillis();
        int wrong;

        Pin(String code, String org) { this.code = code; this.org = org; }
    }

    static class Session {
        final String id = UUID.randomUUID().toString(), subject, app;
        boolean face, secretWord, closed;

        Session(String subject, String app) { this.subject = subject; this.app = app; }

        boolean open() { return !face && !secretWord && !closed; }
    }

    private final SmartIdServer registrations;
    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Numbers locked by wrong PINs, and the apps each number has signed in to. */
    private final Set<String> locked = new HashSet<>();
    private final Map<String, Set<String>> apps = new HashMap<>();
    private final Random random = new Random();

    SmartIdAuth(SmartIdServer registrations) {
        this.registrations = registrations;
    }

    /** The last PIN sent to someone signing in as key (a number, an organisation's or employee's INN), or null. */
    public synchronized String lastCode(String key) {
        Pin pin = pins.get(key);
        return pin == null ? null : pin.code;
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String query = ex.getRequestURI().getQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        Object[] answer;
        try {
            // HOST/api/Area/Call/argument
            String[] p = path.split("/");
            answer = handle(ex.getRequestMethod() + " " + (p.length > 3 ? p[2] + "/" + p[3] : "").toLowerCase(),
                    p.length > 4 ? p[4] : null, query, body, ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(500, String.valueOf(e));
        }
        SmartIdServer.reply(ex, answer);
    }

    private synchronized Object[] handle(String call, String arg, String query, byte[] body, String type) {
        JsonObject json = call.startsWith("POST") && body.length > 0 && body[0] == '{'
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (call) {
            case "POST auth/authbyphone": return authByPhone(arg);
            case "POST auth/phonepinconfirm": return phonePin(text(json, "phone"), text(json, "pin"), text(json, "app"));
            case "GET auth/checkaccesstosendsmsandpin": {
                Pin pin = pins.get(arg);
                String org = query != null && query.startsWith("organizationInn=") ? query.substring(16) : null;
                if (pin == null || org != null && !org.equals(pin.org)) return error(404, "No PIN was sent for " + arg);
                long left = SMS_WAIT - (System.currentTimeMillis() - pin.sentAt) / 1000;
                return ok(Map.of("timeToNextSendSms", Math.max(0, left), "countSendPinAttempt", TRIES - pin.wrong));
            }
            case "POST auth/getnamebyinn": {
                String[] found = find(text(json, "inn"));
                return found == null ? error(404, "Nobody is registered with INN " + text(json, "inn")) : ok(Map.of("name", found[1]));
            }
            case "POST auth/authcheck": return innCheck(text(json, "inn"));
            case "POST auth/pinconfirm": return pinConfirm(text(json, "inn"), text(json, "pin"), text(json, "app"));
            case "POST auth/employeecheck": return employeeCheck(text(json, "inn"), text(json, "innEmployee"));
            case "POST auth/employeepinconfirm": return pinConfirm(text(json, "inn"), text(json, "pin"), text(json, "app"));
            case "POST document/uploaduserphotoforverification": {
                Session s = session(arg);
                if (s == null || s.closed) return error(s == null ? 404 : 409, s == null ? "No such session" : "The session is closed");
                if (!s.face) return error(409, "The session needs no face check");
                if (!SmartIdServer.isPicture(SmartIdServer.multipartFile(body, type)))
                    return ok(Map.of("success", false, "message", "No face was found in the photo"));
                s.face = false;
                opened(s);
                return ok(Map.of("success", true));
            }
            case "POST auth/setsecretword": {
                Session s = session(arg);
                if (s == null || s.closed) return error(s == null ? 404 : 409, s == null ? "No such session" : "The session is closed");
                if (s.face || !s.secretWord) return error(409, s.face ? "Pass the face check first" : "The session needs no secret word");
                SmartIdServer.Session user = registrations.registered(s.subject);
                if (user == null || !text(json, "secretWord").trim().equalsIgnoreCase(user.secretWord))
                    return error(400, "The secret word is wrong");
                s.secretWord = false;
                locked.remove(s.subject);
                opened(s);
                return ok(Map.of("success", true));
            }
            case "POST session/closesession": {
                Session s = session(arg);
                if (s == null || s.closed) return error(s == null ? 404 : 409, s == null ? "No such session" : "The session is closed");
                s.closed = true;
                System.out.println("SmartID: session of " + s.subject + " closed");
                return ok(null);
            }
            default:
                System.out.println("SmartID stand-in: no endpoint for " + call + " " + arg);
                return error(404, "No endpoint " + call);
        }
    }

    private static String text(JsonObject json, String field) {
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsString() : "";
    }

    private Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    /** The organisation, or the employee as {INN, name, phone, organisation INN}, with this INN; or null. */
    private static String[] find(String inn) {
        for (String[] org : ORGANISATIONS) {
            if (org[0].equals(inn)) return org;
            for (int i = 3; i < org.length; i += 3)
                if (org[i].equals(inn)) return new String[]{org[i], org[i + 1], org[i + 2], org[0]};
        }
        return null;
    }

    private void sendPin(String key, String phone, String org) {
        Pin pin = new Pin(String.format("%04d", random.nextInt(10_000)), org);
        pins.put(key, pin);
        System.out.println("SMS to " + phone + ": " + pin.code);
    }

    private Object[] authByPhone(String phone) {
        if (phone == null || registrations.registered(phone) == null)
            return ok(Map.of("message", "The number " + phone + " is not registered", "result", "NOT_FOUND"));
        sendPin(phone, phone, null);
        return ok(Map.of("result", "FOUND"));
    }

    /** A wrong PIN counts against its tries; the last wrong one voids it (and locks a number). */
    private boolean wrongPin(String key, String code) {
        Pin pin = pins.get(key);
        if (pin != null && pin.code.equals(code)) {
            pins.remove(key);
            return false;
        }
        if (pin != null && ++pin.wrong >= TRIES) {
            pins.remove(key);
            if (registrations.registered(key) != null) locked.add(key);
        }
        return true;
    }

    private Object[] phonePin(String phone, String code, String app) {
        if (wrongPin(phone, code)) return ok(Map.of("approve", false, "needSecretWord", false));
        Session s = new Session(phone, app);
        // A first sign-in to an app is checked by face; a locked number recovers its access with the face and the secret word.
        s.face = locked.contains(phone) || !apps.getOrDefault(phone, Set.of()).contains(app);
        s.secretWord = locked.contains(phone);
        sessions.put(s.id, s);
        opened(s);
        return ok(Map.of("approve", true, "faceRecognition", s.face, "sessionId", s.id, "needSecretWord", s.secretWord));
    }

    private void opened(Session s) {
        if (!s.open()) return;
        apps.computeIfAbsent(s.subject, k -> new HashSet<>()).add(s.app);
        System.out.println("SmartID: " + s.subject + " signed in to " + s.app);
    }

    /** An organisation that signs in itself gets a PIN by SMS; one with employees asks for the employee's INN. */
    private Object[] innCheck(String inn) {
        String[] org = find(inn);
        if (org == null || org.length == 4) return refusal(400, Map.of("code", 1, "message", "No organisation with INN " + inn));
        boolean byEmployees = org[2].isEmpty();
        if (!byEmployees) sendPin(inn, org[2], null);
        return ok(Map.of("inn", inn, "fullName", org[1], "success", true, "next", byEmployees ? "EMPLOYEE_INN" : "PIN", "isPinPermanent", false));
    }

    private Object[] employeeCheck(String orgInn, String employeeInn) {
        String[] org = find(orgInn), employee = find(employeeInn);
        if (org == null || org.length == 4) return error(400, "No organisation with INN " + orgInn);
        if (employee == null || employee.length != 4 || !employee[3].equals(orgInn))
            return error(400, "The person with INN " + employeeInn + " is not an employee of " + org[1]);
        sendPin(employeeInn, employee[2], orgInn);
        return ok(Map.of("innEmployee", employeeInn, "success", true, "next", "PIN", "isPinPermanent", false));
    }

    /** An organisation's or employee's PIN opens a session at once. */
    private Object[] pinConfirm(String inn, String code, String app) {
        if (find(inn) == null || wrongPin(inn, code)) return ok(Map.of("approve", false, "needSecretWord", false));
        Session s = new Session(inn, app);
        sessions.put(s.id, s);
        opened(s);
        return ok(Map.of("approve", true, "faceRecognition", false, "sessionId", s.id, "needSecretWord", false));
    }

    private static Object[] refusal(int code, Map<String, Object> body) {
        return new Object[]{code, body};
    }
}
