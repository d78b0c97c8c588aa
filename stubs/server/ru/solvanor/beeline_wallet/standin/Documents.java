/*
 * Part of the stand-in for the app's servers (see WalletServer): the user's documents as files. The
 * identification application is a one-page PDF written here from what the server holds of the user
 * (full name, number, identification status), base64-encoded as the app reads it; an unidentified
 * user has none. The legal documents the app lists (Catalog.OFFERS) are pages of offers.example.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.UMAI;
import static ru.solvanor.beeline_wallet.standin.WalletServer.fail;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class Documents {
    static final String HOST = "offers.example", SERVER = "OFFERS";

    void addRoutes(Loans.Routes routes) {
        routes.add(UMAI, "GET", "site-api/userdata/files/base64", true, this::file);
        routes.add(SERVER, "GET", "offers/{}", false, this::offer);
    }

    /** GET offers.example/offers/{page}: a legal document's page, its name and version. */
    private WalletServer.Answer offer(WalletServer.Request r, Users.User u) {
        for (Object[] o : Catalog.OFFERS)
            if (o[3].equals("offers/" + r.params.get(0)))
                return new WalletServer.Answer(200, "<html><body><h1>" + o[1] + "</h1><p>Version " + o[2] + "</p></body></html>");
        return new WalletServer.Answer(404, "<html><body>No such document</body></html>");
    }

    /** GET userdata/files/base64?fileType=APPLICATION: the identification application. */
    private WalletServer.Answer file(WalletServer.Request r, Users.User u) {
        if (!"APPLICATION".equals(r.q("fileType"))) return fail(404, "No such file type");
        String status = u.identification.get("wallet-api.example");
        if (status == null || u.fullName == null) return fail(404, "No identification application");
        byte[] pdf = pdf("Application for identification", "Full name: " + u.fullName, "Phone number: +" + u.number,
                "Status: " + status, "Issued: " + LocalDate.now().format(WalletServer.DAY));
        return ok(Base64.getEncoder().encodeToString(pdf));
    }

    /** A PDF of one A4 page with these lines in Helvetica, the first as a heading. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td 20 TL");
        for (int i = 0; i < lines.length; i++) {
            text.append(i == 0 ? " (" : " T* (").append(escape(lines[i])).append(") Tj");
            if (i == 0) text.append(" /F1 12 Tf T*");
        }
        text.append(" ET");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Text for a PDF string: brackets and backslashes escaped, what Helvetica's encoding lacks as '?'. */
    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') out.append('\\');
            out.append(c < 0x20 || c > 0x7e ? '?' : c);
        }
        return out.toString();
    }
}
