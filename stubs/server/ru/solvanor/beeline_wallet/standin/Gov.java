/*
 * Stand-in for the state services the app reaches: the Ministry of Health's register of COVID-19
 * vaccinations (api.payments.example: certificates as PDF files made from a person's records,
 * passes with vaccinations and laboratory results), the Tunduk service pages (wallet.example,
 * wallet-app.example: requests with their state fee and the registers they search), the Tulpar
 * transport card page (balance.kg) and the wallet's help page (app.example). Pages are plain HTML
 * whose fee and top-up links are the app's pay links.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.envelope;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class Gov {
    static final String GOV = "GOV", TUNDUK = "TUNDUK", TULPAR = "TULPAR";
    /** The server of each host this class answers for. */
    static final Map<String, String> HOSTS = Map.of("api.payments.example", GOV, "wallet.example", TUNDUK,
            "wallet-app.example", TUNDUK, "balance.kg", TULPAR);

    /**
     * The vaccination register: personal number, full name, passport series and number, foreign
     * passport series and number, vaccine, first and second dose, laboratory results {test, result, date}.
     */
    static final Object[][] VACCINATIONS = {
            {"21503199000123", "Asanov Bakyt Uulu", "ID", "1234567", "AC", "2345678", "Sputnik V",
                    "2021-06-01T10:30", "2021-06-22T11:00", new String[][]{{"PCR test", "Negative", "2021-09-14"}}},
            {"11208198500456", "Mamytova Aida", "AN", "7654321", null, null, "Sinopharm", "2021-07-05T09:00", null, new String[0][]},
    };

    /** Tunduk's pages: path, title, what it does, field, its hint, state fee (som), register {number, what it holds} (none: a request). */
    static final Object[][] PAGES = {
            {"smc_registration", "Civil registry registration", "Send a request for registration at the civil registry office.",
                    "inn", "Personal number", 100, null},
            {"smc_consent_of_spouses", "Consent of the spouse", "Send a request for the notarised consent of your spouse.",
                    "spouse_inn", "Spouse's personal number", 150, null},
            {"diploma", "Diploma check", "Find a diploma in the state register of education.", "number", "Diploma number", 50,
                    new String[][]{{"KG-2015-001234", "Asanov Bakyt Uulu, Kyrgyz State Technical University, engineer, 2015"}}},
            {"certificate", "School certificate check", "Find a school leaving certificate in the state register.", "number",
                    "Certificate number", 50, new String[][]{{"AT-2008-556677", "Asanov Bakyt Uulu, school No. 5 of Bishkek, 2008"}}},
            {"passport_data", "Citizens' passport data", "Get a citizen's passport data by personal number.", "inn",
                    "Personal number", 30, new String[][]{{"21503199000123", "Asanov Bakyt Uulu, passport ID1234567 issued by MKK 50-01 on 05.03.2015"}}},
            {"driver_license_info", "Driver's licence", "Check a driver's licence and its categories.", "number", "Licence number", 30,
                    new String[][]{{"DL0012345", "Asanov Bakyt Uulu, categories B and C, valid until 12.04.2030"}}},
    };

    /** Tulpar transport cards: number, balance (som). */
    static final Object[][] TULPAR_CARDS = {{"9643108503241234", 85.0}};

    private int lastRequest = 1000;

    void addRoutes(Loans.Routes routes) {
        routes.add(GOV, "GET", "gov/vaccine-certificate", true, this::certificate);
        routes.add(GOV, "GET", "gov/vaccine-pass-certificate/v2", true, this::pass);
        routes.add(GOV, "GET", "gov/pass/{}", false, (r, u) -> {
            Object[] v = byInn(r.params.get(0));
            return new WalletServer.Answer(v == null ? 404 : 200, page("COVID-19 pass", v == null ? "No such pass."
                    : "Valid pass of " + v[1] + ": " + v[6] + (v[8] == null ? ", one dose." : ", two doses.")));
        });
        for (Object[] p : PAGES) {
            routes.add(TUNDUK, "GET", "views/tunduk/" + p[0], false, (r, u) -> form(r, p, ""));
            routes.add(TUNDUK, "POST", "views/tunduk/" + p[0], false, (r, u) -> request(r, p));
        }
        routes.add(TULPAR, "GET", "views/tulpar", false, (r, u) -> tulpar(r, ""));
        routes.add(TULPAR, "POST", "views/tulpar", false, this::tulparCard);
        routes.add(WalletServer.APP, "GET", "views/faq", false, (r, u) -> new WalletServer.Answer(200, page("Help",
                "How do I pay for a service? Choose it in the catalog, enter its account and the amount, then confirm the payment.</p>"
                        + "<p>Why am I asked for an SMS code? Payments of 100 som and more with a commission are confirmed by a code sent to your number.</p>"
                        + "<p>Who can pay? Users identified at the wallet's office or online; others can top up their balance only.</p>"
                        + "<p>Where are my receipts? In the history: tap a payment to see its receipt and send it by e-mail.")));
    }

    private static Object[] byInn(String inn) {
        for (Object[] v : VACCINATIONS) if (v[0].equals(inn)) return v;
        return null;
    }

    /** A certificate of the person with this personal number whose passport matches; three languages with the foreign passport. */
    private WalletServer.Answer certificate(WalletServer.Request r, Users.User u) {
        Object[] v = byInn(r.q("inn"));
        boolean foreign = r.q("int_passport_number") != null;
        if (v == null || !v[2].equals(r.q("passport_series")) || !v[3].equals(r.q("passport_number"))
                || foreign && (!r.q("int_passport_number").equals(v[5]) || !String.valueOf(r.q("int_passport_series")).equals(v[4])))
            return new WalletServer.Answer(404, envelope("FAIL", "No vaccination certificate for these data", null));
        List<String> lines = new ArrayList<>();
        lines.add("Emdoo tuuraluu kubolyk / Sertifikat o vaktsinatsii" + (foreign ? " / Vaccination certificate" : ""));
        lines.add("COVID-19");
        lines.add(v[1] + ", PIN " + v[0]);
        lines.add("Passport " + v[2] + v[3] + (foreign ? ", foreign passport " + v[4] + v[5] : ""));
        lines.add("Vaccine: " + v[6]);
        lines.add("Dose 1: " + v[7].toString().replace('T', ' '));
        if (v[8] != null) lines.add("Dose 2: " + v[8].toString().replace('T', ' '));
        return new WalletServer.Answer(200, pdf(lines));
    }

    /** The pass of the person with this personal number: vaccinations, laboratory results, a photo and the pass's QR link. */
    private WalletServer.Answer pass(WalletServer.Request r, Users.User u) {
        Object[] v = byInn(r.q("inn"));
        if (v == null) return new WalletServer.Answer(200, envelope("FAIL", "No vaccinations are registered for this personal number", null));
        List<Object> analyses = new ArrayList<>();
        for (String[] a : (String[][]) v[9]) analyses.add(obj("analysisName", a[0], "labResult", a[1], "dateResult", a[2]));
        return ok(obj("qrLink", "https://api.payments.example/gov/pass/" + v[0], "vaccineName", v[6], "photo", PHOTO,
                "fio", v[1], "doza1", v[7], "doza2", v[8], "analyzis", analyses));
    }

    /** A Tunduk page's form, with a message above it. */
    private static WalletServer.Answer form(WalletServer.Request r, Object[] p, String message) {
        return new WalletServer.Answer(200, page((String) p[1], p[2] + "</p>" + message
                + "<form action=\"https://" + r.host + "/views/tunduk/" + p[0] + "\">"
                + "<input name=\"" + p[3] + "\" value=\"\" placeholder=\"" + p[4] + "\"><button>Send</button></form><p>"));
    }

    /** A request sent from a Tunduk page: found in the page's register (or taken), numbered, with a link to pay its fee. */
    private WalletServer.Answer request(WalletServer.Request r, Object[] p) {
        List<String> typed = r.form.get((String) p[3]);
        String value = typed == null ? "" : typed.get(0).trim();
        if (value.isEmpty()) return form(r, p, "<p>Enter the " + p[4].toString().toLowerCase() + ".</p>");
        String found = null;
        if (p[6] != null) {
            for (String[] e : (String[][]) p[6]) if (e[0].equalsIgnoreCase(value)) found = e[1];
            if (found == null) return form(r, p, "<p>Nothing is found for " + value + ".</p>");
        }
        String number = "TD" + (++lastRequest);
        return new WalletServer.Answer(200, page((String) p[1], (found == null ? "" : found + "</p><p>")
                + "Request " + number + " is accepted. The state fee is " + p[5] + " som.</p>"
                + "<p><a href=\"https://" + r.host + "/pay/tunduk?requisite=" + number + "&amount=" + p[5] + "\">Pay " + p[5] + " som</a>"));
    }

    private static WalletServer.Answer tulpar(WalletServer.Request r, String message) {
        return new WalletServer.Answer(200, page("Tulpar transport card", "Check your card's balance and top it up.</p>" + message
                + "<p><a href=\"javascript:Mobile.runScanner()\">Scan the card</a></p>"
                + "<form action=\"https://balance.kg/views/tulpar\"><input name=\"card\" value=\"\" placeholder=\"Card number\">"
                + "<button>Check the card</button></form><p>"));
    }

    /** A card's balance, with links to top it up. */
    private WalletServer.Answer tulparCard(WalletServer.Request r, Users.User u) {
        List<String> typed = r.form.get("card");
        String card = typed == null ? "" : typed.get(0).replace(" ", "");
        for (Object[] c : TULPAR_CARDS)
            if (c[0].equals(card)) {
                StringBuilder links = new StringBuilder();
                for (int amount : new int[]{100, 200, 500})
                    links.append("<p><a href=\"https://balance.kg/pay/tulpar?requisite=").append(card).append("&amount=").append(amount)
                            .append("\">Top up ").append(amount).append(" som</a></p>");
                return tulpar(r, "<p>Card " + card + ": " + c[1] + " som.</p>" + links);
            }
        return tulpar(r, "<p>No card " + card + ".</p>");
    }

    private static String page(String title, String body) {
        return "<html><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** A one-page PDF (PDF 1.4, Helvetica) with these lines of text, written by hand. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 18 TL\n");
        for (String l : lines) text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The register's photo of a person: a plain grey square (PNG, base64). */
    private static final String PHOTO;
    static {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0x909090);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PHOTO = Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
