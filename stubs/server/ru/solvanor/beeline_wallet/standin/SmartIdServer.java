/*
 * Stand-in for the SmartID SDK's registration server (SdkConfig.registrationHost,
 * smartidregistration.onoi.kg), written from the SDK's calls (app.api.RegistrationApi and the
 * kg.onoi.smart_sdk.models it reads), since the real server can't be had. WalletServer hands it
 * the calls to that host. It keeps each registration session in memory and does its work: an SMS
 * code for a registration by phone (printed as "SMS to NUMBER: CODE"), the steps a registration
 * asks for, the uploaded photos, secret word and passport data, the documents to accept, then a
 * status that stays in moderation until a moderator decides (moderate): accepted, a video call
 * needed, or refused with the photos (or passport data) to redo; a refused registration is
 * resubmitted once they are redone, or cancelled. Video moderation: the operators' schedule, a
 * call request an operator takes at once, its conference page and status.
 */
package ru.solvanor.beeline_wallet.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SmartIdServer {
    static final String HOST = "smartidregistration.onoi.kg";
    /** The steps every registration asks for (the SDK's RegistrationSteps). */
    static final List<String> STEPS = List.of("USER_PHOTO", "PASSPORT_FRONT", "PASSPORT_BACK", "PHOTO_WITH_PASSPORT", "SECRET_WORD");
    /** The photos a registration needs (the SDK's PhotoType), and what moderation may ask to redo besides them. */
    static final List<String> PHOTOS = List.of("USER_PHOTO", "PASSPORT_FRONT", "PASSPORT_BACK", "SELFIE_W_PASSPORT");
    static final String USER_DATA = "USER_DATA";
    /** How the messages name what is redone or missing. */
    static final Map<String, String> NAMES = Map.of("USER_PHOTO", "your photo", "PASSPORT_FRONT", "the passport's front page",
            "PASSPORT_BACK", "the passport's back page", "SELFIE_W_PASSPORT", "the photo with the passport", USER_DATA, "the passport data");
    /** The passport fields that must not be empty (the SDK's RecognitionInfo; a patronymic may be). */
    static final List<String> REQUIRED = List.of("surname", "name", "inn", "passportNumber", "dateBirth", "dateIssue", "dateExpiry", "authority", "address");
    static final String SCHEDULE = "Operators take video calls every day, 9:00 to 21:00";
    private static final Gson GSON = new Gson();

    static class Session {
        final String id, phone;
        String code;
        boolean confirmed;
        final Map<String, byte[]> photos = new HashMap<>();
        String secretWord;
        JsonObject userData;
        /** null while the registration is filled in; then WAITING, WAITING_VIDEO, SUCCESS, REFUSED or CANCELLED. */
        String status;
        String comment;
        final Set<String> redo = new LinkedHashSet<>(), redone = new LinkedHashSet<>();

        Session(String id, String phone) { this.id = id; this.phone = phone; }
    }

    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<Integer, Session> videoCalls = new HashMap<>();
    private final Random random = new Random();
    private int lastSession, lastCall;

    /** The last SMS code sent to a number (e.g. "996555123456"), or null. */
    public synchronized String lastCode(String phone) {
        Session s = byPhone(phone);
        return s == null ? null : s.code;
    }

    /**
     * A moderator's decision on a registration waiting for moderation, found by its session id or
     * phone number: "success", "video" (a video call is needed) or "refuse" with what to redo
     * (USER_PHOTO, PASSPORT_FRONT, PASSPORT_BACK, SELFIE_W_PASSPORT, USER_DATA). Null once decided,
     * else why it can't be.
     */
    public synchronized String moderate(String sessionOrPhone, String decision, String... redo) {
        Session s = sessions.containsKey(sessionOrPhone) ? sessions.get(sessionOrPhone) : byPhone(sessionOrPhone);
        if (s == null) return "no registration " + sessionOrPhone;
        if (!"WAITING".equals(s.status) && !"WAITING_VIDEO".equals(s.status)) return "registration " + s.id + " is not waiting for moderation";
        switch (decision) {
            case "success": s.status = "SUCCESS"; break;
            case "video": s.status = "WAITING_VIDEO"; break;
            case "refuse":
                if (redo.length == 0) return "name what to redo: " + PHOTOS + " or " + USER_DATA;
                for (String item : redo)
                    if (!PHOTOS.contains(item) && !item.equals(USER_DATA)) return "nothing to redo called " + item;
                s.status = "REFUSED";
                s.redo.addAll(Arrays.asList(redo));
                s.redone.clear();
                s.comment = "Please redo " + names(Arrays.asList(redo));
                break;
            default: return "decide success, video or refuse";
        }
        return null;
    }

    // ---- HTTP

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        Object[] answer;
        try {
            answer = handle(ex.getRequestMethod(), path.substring(path.indexOf('/') + 1).split("/"), body,
                    ex.getRequestHeaders().getFirst("Content-Type"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(500, String.valueOf(e));
        }
        reply(ex, answer);
    }

    /** Sends {HTTP code, body}: JSON, or a page that starts with "<". */
    static void reply(HttpExchange ex, Object[] answer) throws IOException {
        String text = answer[1] instanceof String && ((String) answer[1]).startsWith("<") ? (String) answer[1] : GSON.toJson(answer[1]);
        byte[] bytes = answer[1] == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {HTTP code, body}: the calls of RegistrationApi under api/, and the video call's page. */
    private synchronized Object[] handle(String method, String[] p, byte[] body, String type) {
        String call = method + " " + String.join("/", Arrays.copyOf(p, Math.min(3, p.length)));
        if (call.equals("POST api/Registration/StartRegistration") && p.length == 4) return startRegistration(p[3]);
        if (call.equals("POST api/Registration/StartVerification")) return ok(Map.of("sessionId", open(null).id));
        if (call.equals("GET api/Documents/GetDocument") && p.length == 6) return ok(document(p[4]));
        if (method.equals("GET") && p.length == 2 && p[0].equals("video")) {
            return ok("<html><body><h3>Video call with a SmartID operator</h3><p>The operator sees and hears you. "
                    + "Hold your passport open at the photo page.</p></body></html>");
        }
        Session s = p.length > 3 ? sessions.get(p[3]) : null;
        if (call.equals("GET api/Registration/GetRegistrationStatus")) return ok(status(s));
        if (s == null) return error(404, "No such registration");
        switch (call) {
            case "POST api/Registration/CheckSmsCode":
                if (p.length < 5 || s.code == null || !s.code.equals(p[4])) return ok(false);
                s.confirmed = true;
                s.code = null;
                return ok(true);
            case "GET api/Registration/GetSettings":
                return s.confirmed ? ok(Map.of("steps", STEPS)) : error(403, "Confirm the phone number with the SMS code first");
            case "POST api/Registration/UploadUserPhoto": return upload(s, "USER_PHOTO", body, type);
            case "POST api/Registration/UploadPassportFront": return upload(s, "PASSPORT_FRONT", body, type);
            case "POST api/Registration/UploadPassportBack": return upload(s, "PASSPORT_BACK", body, type);
            case "POST api/Registration/UploadUserPhotoWithPassport": return upload(s, "SELFIE_W_PASSPORT", body, type);
            case "POST api/Registration/SetSecretWord": {
                if (!editable(s)) return error(409, "The registration is under moderation");
                String word = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("secretWord").getAsString();
                if (word.isBlank()) return ok(false);
                s.secretWord = word.trim();
                return ok(true);
            }
            case "POST api/Registration/ConfirmUserRegistrationInfo": return confirmInfo(s, body);
            case "GET api/Documents/GetDocumentsForCompletingRegistration":
                return ok(Map.of("title", "To finish the registration, read and accept the documents",
                        "documents", List.of(
                                Map.of("documentType", "OFFER", "text", "I accept", "linkText", "the SmartID service agreement"),
                                Map.of("documentType", "PERSONAL_DATA", "text", "I consent to", "linkText", "the processing of my personal data"))));
            case "POST api/Registration/Resubmit": {
                if (!"REFUSED".equals(s.status)) return error(409, "The registration was not refused");
                Set<String> left = new LinkedHashSet<>(s.redo);
                left.removeAll(s.redone);
                if (!left.isEmpty()) return error(400, "Redo first " + names(left));
                s.redo.clear();
                s.redone.clear();
                s.comment = null;
                toModeration(s);
                return ok(null);
            }
            case "POST api/Registration/CancelRegistration":
                s.status = "CANCELLED";
                return ok(null);
            case "GET api/Registration/GetVideoModerationSchedule":
                return ok(Map.of("schedule", SCHEDULE, "isAvailable", "WAITING_VIDEO".equals(s.status)));
            case "POST api/Registration/StartVideoModeration": {
                if (!"WAITING_VIDEO".equals(s.status)) return error(409, "The registration waits for no video call");
                videoCalls.put(++lastCall, s);
                return ok(Map.of("requestId", lastCall, "videoConferenceUrl", "https://" + HOST + "/video/" + lastCall));
            }
            case "GET api/Registration/GetVideoModerationStatus": {
                Session called = p.length > 4 ? videoCalls.get(Integer.valueOf(p[4])) : null;
                if (called != s) return ok("PATRIOT_NOT_FOUND");
                // An operator takes each call at once; it is over once the moderator has decided.
                return ok("WAITING_VIDEO".equals(s.status) ? "CALL_BOOKED" : "CALL_SUCCESSFUL");
            }
            default:
                System.out.println("SmartID stand-in: no endpoint for " + method + " /" + HOST + "/" + String.join("/", p));
                return error(404, "No endpoint " + String.join("/", p));
        }
    }

    // ---- the registration's work

    private Session open(String phone) {
        Session s = new Session(String.valueOf(++lastSession), phone);
        s.confirmed = phone == null;  // a verification is started by the host app, which knows its user
        sessions.put(s.id, s);
        return s;
    }

    /** The registration of a number that moderation accepted (a SmartID user), or null. */
    synchronized Session registered(String phone) {
        Session s = byPhone(phone);
        return s != null && "SUCCESS".equals(s.status) ? s : null;
    }

    private Session byPhone(String phone) {
        Session found = null;
        for (Session s : sessions.values()) if (phone.equals(s.phone)) found = s;
        return found;
    }

    /** A number already registered is refused; an unfinished registration of the number gets a new code. */
    private Object[] startRegistration(String phone) {
        if (!phone.matches("996\\d{9}")) return error(400, "Enter a number of the form 996XXXXXXXXX");
        Session s = byPhone(phone);
        if (s != null && "SUCCESS".equals(s.status))
            return ok(Map.of("sessionId", s.id, "phoneAlreadyRegistered", true, "message", "The number " + phone + " is already registered"));
        if (s == null || s.confirmed) s = open(phone);
        s.code = String.format("%04d", random.nextInt(10_000));
        System.out.println("SMS to " + phone + ": " + s.code);
        return ok(Map.of("sessionId", s.id, "phoneAlreadyRegistered", false));
    }

    /** Photos are taken while the registration is filled in, or again when moderation refused it. */
    private static boolean editable(Session s) {
        return s.confirmed && (s.status == null || s.status.equals("REFUSED"));
    }

    /** Takes the multipart field "file"; true if it is a JPEG or PNG picture. */
    private static Object[] upload(Session s, String photo, byte[] body, String type) {
        if (!editable(s)) return error(409, "The registration is under moderation");
        byte[] file = multipartFile(body, type);
        if (!isPicture(file)) return ok(false);
        s.photos.put(photo, file);
        if ("REFUSED".equals(s.status)) s.redone.add(photo);
        return ok(true);
    }

    /** A JPEG or PNG picture. */
    static boolean isPicture(byte[] file) {
        return file != null && file.length > 4 && ((file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8
                || (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G');
    }

    static byte[] multipartFile(byte[] body, String type) {
        if (type == null || !type.contains("boundary=")) return null;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(b))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** The passport data; the photos and secret word must be in first, and no required field empty. */
    private Object[] confirmInfo(Session s, byte[] body) {
        if (!editable(s)) return error(409, "The registration is under moderation");
        List<String> missing = new ArrayList<>();
        for (String photo : PHOTOS) if (!s.photos.containsKey(photo)) missing.add(photo);
        if (!missing.isEmpty()) return error(400, "Take " + names(missing) + " first");
        if (s.secretWord == null) return error(400, "Set the secret word first");
        JsonObject data = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> empty = new ArrayList<>();
        for (String field : REQUIRED)
            if (!data.has(field) || data.get(field).isJsonNull() || data.get(field).getAsString().isBlank()) empty.add(field);
        if (!empty.isEmpty()) return error(400, "Fill in the passport fields: " + String.join(", ", empty));
        s.userData = data;
        if (s.status == null) toModeration(s);
        else s.redone.add(USER_DATA);
        return ok(null);
    }

    private static String names(Iterable<String> items) {
        List<String> names = new ArrayList<>();
        for (String item : items) names.add(NAMES.get(item));
        return String.join(", ", names);
    }

    private static void toModeration(Session s) {
        s.status = "WAITING";
        System.out.println("SmartID: registration " + s.id + (s.phone == null ? "" : " of " + s.phone) + " waits for moderation");
    }

    /** The SDK's Moderation: a registration not sent yet, or cancelled, is not found. */
    private static Map<String, Object> status(Session s) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean sent = s != null && s.status != null && !s.status.equals("CANCELLED");
        m.put("status", sent ? s.status : "NOT_FOUND");
        if (sent && s.userData != null) m.put("userData", s.userData);
        if (sent && s.status.equals("REFUSED")) {
            m.put("moderationResult", Map.of("comment", s.comment,
                    "userPhoto", s.redo.contains("USER_PHOTO"), "passportFront", s.redo.contains("PASSPORT_FRONT"),
                    "passportBack", s.redo.contains("PASSPORT_BACK"), "userPhotoWithPassport", s.redo.contains("SELFIE_W_PASSPORT"),
                    "userData", s.redo.contains(USER_DATA)));
        }
        return m;
    }

    private static String document(String type) {
        String title = type.equals("PERSONAL_DATA") ? "Consent to the processing of personal data" : "SmartID service agreement";
        String text = type.equals("PERSONAL_DATA")
                ? "I allow SmartID to keep and process my passport data and photos to identify me for the services I use."
                : "SmartID confirms my identity to the services I choose, from my passport data and photos checked by its moderators.";
        return "<html><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    static Object[] error(int code, String message) {
        return new Object[]{code, Map.of("message", message)};
    }
}
