/*
 * Exercises the gov services tab under Robolectric: the COVID certificate and pass forms, the
 * state-service web pages and the Tulpar card page. openGovTab prepares the user, opens the app
 * from its splash, enters the PIN and opens the tab; covidForm builds on it to fill in the part
 * shared by COVID requests. Web pages are checked through the scripts the app ran in them, and
 * payment screens through the texts returned by describe, which shown joins into assertion
 * messages. Each test starts its own server, and tearDown resets the static deeplink.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.features.covid.CovidResultActivity;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.run.WebPages;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The gov tab: COVID certificates and pass, Tunduk's pages in web views, the Tulpar card page. */
@RunWith(RobolectricTestRunner.class)
public class GovServicesTest {

    /**
     * PIN is the 14-digit personal number sent in COVID requests and typed into some gov pages; it
     * is not the app's PIN 1234 entered on the key pad.
     */
    private static final String NUMBER = "996555123456", PIN = "21503199000123";
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
    }

    @After
    public void tearDown() {
        GlobalContext.deeplink = null;  // the link the app was last opened with stays for the process
        server.stop();
    }

    /** The user (identified at the office or not) opens the gov tab. */
    private void openGovTab(boolean identified) {
        // identify runs before prepare, so the session belongs to an identified user; passing
        // false leaves the user unidentified for the redirect test.
        if (identified) server.identify(NUMBER, "Asanov Bakyt Uulu");
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(RuntimeEnvironment.getApplication(), NUMBER);
        device.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));  // the splash reads the remote flags
        // The app's PIN, 1234, typed key by key after the splash.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        if (device.dialog() != null) device.tap("close_button");
        // shown() as the message prints the screen's texts if the main page did not open.
        assertTrue(shown(), device.top() instanceof NewMainActivity);
        device.tap("Gov services");
    }

    private String shown() {
        // One line per piece of the screen from describe; tests search the joined text, mostly for
        // quoted values.
        return String.join("\n", device.describe());
    }

    /** The COVID form of this item and kind with the personal number typed and the privacy notice read. */
    private void covidForm(String item, String kind, String pin) {
        openGovTab(true);
        device.tap(item);
        // A null kind skips the second choice for items that have only one form.
        if (kind != null) device.tap(kind);
        device.type("pin_input", pin);
        device.tap("privacy_policy_tv");
        device.tap("config_button");
    }

    @Test
    public void threeLanguageCertificateSavedAsPdfAndOpened() throws IOException {
        covidForm("COVID-19 vaccination certificate", "Certificate in three languages", PIN);
        device.type("series_input", "ID");
        device.type("passport_number_input", "1234567");
        device.type("zagran_passport_series_input", "AC");
        device.type("zagran_passport_number_input", "2345678");
        device.tap("next_button");
        assertTrue(shown(), shown().contains("The file is saved in Downloads"));
        // The first file in Download is taken as the certificate, so the directory must hold only
        // this test's file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        // Read as US-ASCII because the PDF header and the text checked below are ASCII, so each
        // byte becomes one character.
        String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.US_ASCII);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4") && pdf.contains("(Asanov Bakyt Uulu, PIN " + PIN + ")")
                && pdf.contains("foreign passport AC2345678") && pdf.contains("Vaccination certificate"));
        device.tap("Open");
        // handedOver holds the intent the app passed on; its EXTRA_INTENT is the view intent for
        // the saved PDF.
        Intent view = device.handedOver.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void passShowsVaccinationsAndLabResults() {
        covidForm("COVID-19 pass", null, PIN);
        device.tap("next_button");
        assertTrue(device.top() instanceof CovidResultActivity);
        String shown = shown();
        // Values are matched together with their quotes, so a longer text that merely contains
        // them doesn't pass.
        assertTrue(shown, shown.contains("\"Asanov Bakyt Uulu\"") && shown.contains("\"Sputnik V\"") && shown.contains("\"2021-06-22 11:00\"")
                && shown.contains("\"PCR test\"") && shown.contains("\"Negative\""));
    }

    @Test
    public void aCovidRequestWithAMalformedPersonalNumberIsNotSent() {
        // A 13-digit number, one short of the 14-digit PIN, so next_button stays disabled and no
        // request is sent.
        covidForm("COVID-19 pass", null, "2150319900012");
        assertFalse(device.find("next_button").isEnabled());
        device.tap("privacy_policy_tv");
        device.rotate();
        assertNull(device.dialog());  // the notice open when the phone turns is closed
    }

    @Test
    public void anUnidentifiedUserIsSentToIdentificationInsteadOfTheCovidItems() {
        openGovTab(false);
        device.tap("COVID-19 vaccination certificate");
        assertTrue(device.top() instanceof InformationIdentificationActivity);
        // The user is redirected to identification and this toast is shown.
        assertEquals("Only identified users can pay for services", ShadowToast.getTextOfLatestToast());
    }

    /** The pages are listed; each loads with the user's token, language and theme, and its fee's pay link opens the payment. */
    @Test
    public void govPagesGetTheSessionAndTheirFeesArePaid() {
        openGovTab(true);
        String token = CacheHelper.getToken(RuntimeEnvironment.getApplication()).getAccessToken();
        // Each row gives the page's title in the list, the field id in the page, the value typed
        // and the fee in som shown on the pay link.
        String[][] pages = {{"Civil registry registration", "inn", PIN, "100"}, {"Consent of the spouse", "spouse_inn", "11208198500456", "150"},
                {"Check a diploma", "number", "KG-2015-001234", "50"}, {"Check a school certificate", "number", "AT-2008-556677", "50"},
                {"Citizens' passport data", "inn", PIN, "30"}, {"Driver's licence", "number", "DL0012345", "30"}};
        for (int i = 0; i < pages.length; i++) {
            device.tap(pages[i][0]);
            WebView page = device.top().findViewById(R.id.webView);
            String given = String.join("\n", WebPages.of(page).scripts);
            // Each page must receive the stored access token, the language en and the default
            // theme through the scripts the app runs.
            assertTrue(given, given.contains("window.authorizeUser(\"" + token + "\"") && given.contains(", \"en\")")
                    && given.contains("window.setTheme(\"theme--default\")"));
            device.type(pages[i][1], pages[i][2]);
            device.tap("Send");
            device.tap("Pay " + pages[i][3] + " som");
            // Page i's payment carries requisite TD(1001 + i); the sixth row, i = 5, gives TD1006.
            assertTrue(shown(), device.top() instanceof PaymentActivity && shown().contains("\"Tunduk state services\"") && shown().contains("\"TD" + (1001 + i) + "\""));
            // Goes back at most five times until the main page is on top, so the next row's title
            // can be tapped.
            for (int b = 0; b < 5 && !(device.top() instanceof NewMainActivity); b++) device.back();
        }
    }

    /** The Tulpar page's bridge opens the scanner, the page gets the card's number, and its top-up link opens the payment. */
    @Test
    public void tulparPageScansTheCardAndTopsItUp() throws IOException {
        openGovTab(true);
        device.link("https://wallet.example/useful/tulpar");
        // Opening the page by link asks for the PIN again, so 1234 is entered here.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        device.tap("Scan the card");
        // The image file is handed to the scanner, which must read the number checked below from
        // it and send it to the page through onScanResult.
        device.pick("src/test/resources/scanner/tulpar_card.png");
        WebView page = device.top().findViewById(R.id.webView);
        assertTrue(WebPages.of(page).scripts.contains("onScanResult(\"9643108503241234\")"));
        device.type("card", "9643108503241234");
        device.tap("Check the card");
        // The server reports 85.0 som on this card.
        assertTrue(shown(), shown().contains("Card 9643108503241234: 85.0 som."));
        device.tap("Top up 200 som");
        assertTrue(device.top() instanceof PaymentActivity);
        assertTrue(shown(), shown().contains("\"Tulpar transport card\"") && shown().contains("\"9643108503241234\""));
    }
}
