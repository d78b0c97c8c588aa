/*
 * Checks that outside entry points (opened links, tapped pushes, news items, QR bill links and
 * catalog tiles) land on the right screen with the right requisite and amount. Each test starts
 * from the main screen of an identified user with PIN 1234. Most entries reopen the app at its PIN
 * screen, so unlock() follows each link before the screen is checked. The screen is read as text
 * through shown(), and values are matched in quotes. The link and push are kept in GlobalContext
 * statics, which tearDown clears so the next test starts without a pending destination.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** A service's payment screen opened from elsewhere: links, pushes, news, QR bills; each kind of link the app takes. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * The first three digits are the country prefix; registration types the rest.
     */
    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An identified user with PIN 1234 is on the main screen. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        // The account is identified before sign-in, so screens limited to identified users open
        // without a detour.
        server.identify(NUMBER, "Asanov Asan");
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        // These are static and outlive the test; a leftover link would send the next test's first
        // unlock to the old destination.
        GlobalContext.deeplink = null;  // the link and push the app was last opened with stay for the process
        GlobalContext.deepPushData.clear();
        server.stop();
    }

    private void unlock() {
        // A link or push restarts at the PIN screen, and these taps enter 1234 there.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    /** What the screen shows, one line for each text, field and button. */
    private String shown() {
        return String.join("\n", device.describe());
    }

    private void assertPaymentScreen(String service, String requisite, String amount) {
        String shown = shown();
        // The first line must name the activity in brackets, and each value must appear quoted. An
        // empty string checks for an empty field, and amounts print as decimals, so 300 shows as
        // "300.0".
        assertTrue(shown, shown.startsWith("[PaymentActivity]") && shown.contains('"' + service + '"')
                && shown.contains('"' + requisite + '"') && shown.contains('"' + amount + '"'));
    }

    @Test
    public void linkOpensAServiceWithRequisiteAndAmount() {
        // The requisite and amount come from the query parameters and fill the payment form.
        device.link("https://wallet.example/pay/megaline?requisite=M555&amount=300");
        unlock();
        assertPaymentScreen("Megaline", "M555", "300.0");
    }

    @Test
    public void pushOpensAServiceWhenItsNotificationIsTapped() {
        // Each extra is a key=value string; the notification is then tapped by its title text.
        device.push("title=Internet bill", "body=Pay 500 som for Aknet", "type=page", "page=service", "id=aknet", "requisite=A1001", "amount=500");
        device.tap("Internet bill");
        unlock();
        assertPaymentScreen("Aknet", "A1001", "500.0");
    }

    @Test
    public void newsItemOpensItsService() {
        // The main page may show a reminder dialog first; it is closed only if present.
        if (device.dialog() != null) device.tap("close_button");
        device.tap("Electricity");
        device.tap("campaign_go_to_service_btn");
        // A news item carries no requisite or amount, so both fields are expected empty.
        assertPaymentScreen("Severelectro", "", "");
    }

    @Test
    public void optimaQrLinkOpensTheBillsPayment() {
        device.link("https://qr.optimabank.kg/#000201010211" + "0".repeat(33) + "OPT7Q2M4X9K1B3N5C8D6F0" + "0".repeat(43) + "0000000000015000");
        unlock();
        // The bill's requisite and amount come from the QR payload in the link's fragment.
        assertPaymentScreen("Optima Bank", "1180000123456789", "150.0");
    }

    @Test
    public void restaurantBillLinkIsCheckedAndConfirmed() {
        // The last path segments are passed through to the payment, and only the table code and
        // amount show on screen.
        device.link("https://eda.kg/pay/12/ED01/T7/5f1c2a9e0b7d4c519a3e2d6f8b1c4e70/150/0");
        unlock();
        assertPaymentScreen("Yaros cafe", "T7", "150.0");
        device.tap("btnNextPayOneFragment");
        // After confirming, the amount still shows and the next button is gone, so the payment
        // moved past its first step.
        assertTrue(shown(), shown().contains("150") && !shown().contains("btnNextPayOneFragment"));
    }

    @Test
    public void lalafoOrderAmountIsFetchedFirst() {
        device.link("https://wallet.example/pay/lalafo?requisite=LF1001");
        unlock();
        // No amount comes with the link; it appears only after the check button fetches the order.
        device.tap("lalafoCheckBtn");
        assertPaymentScreen("Lalafo", "LF1001", "250.75");
    }

    @Test
    public void qrOnlyServiceSendsToTheScannerAndCinematicaToItsSite() {
        // The catalog tile loads asynchronously, so the test waits for it before tapping.
        SignedIn.waitForCatalogTile(device);
        device.tap("Catalog");
        device.tap("Other");
        device.tap("Bishkek Petroleum");
        assertTrue(shown().startsWith("[SpecialServiceActivity]") && shown().contains("Bishkek Petroleum"));
        device.tap("Scan the QR code");
        // A service paid only by QR sends the user to the scanner rather than a payment form.
        assertEquals("MainPageScannerActivity", device.top().getClass().getSimpleName());
        // Two backs return from the scanner and the service screen to the catalog's categories.
        device.back();
        device.back();
        device.tap("Entertainment");
        device.tap("Cinematica");
        device.tap("button1");
        // The site is handed to another app through an intent, and handedOver keeps that intent.
        assertEquals("https://cinematica.kg", device.handedOver.getDataString());
    }

    @Test
    public void smartphoneOnCreditLinkOpensItsPayment() {
        device.link("https://wallet.example/special/smartphone_credit");
        unlock();
        assertPaymentScreen("Smartphone on credit", "", "");
    }

    /** The other kinds of link the app takes, each opened from outside, reach their screens once the PIN is entered. */
    @Test
    public void eachKindOfLinkReachesItsScreenAfterThePin() {
        // A null text means only the screen class is checked, for screens whose content is not
        // fixed.
        String[][] links = {  // the link, the screen it reaches, a text that screen shows
                {"https://balance.kg/service/4", "PaymentActivity", "Aknet"},
                {"https://balance.kg/news/42", "SingleCampaignViewActivity", "Cashback for payments from the Beeline balance"},
                {"https://balance.kg/campaign/1", "SaleDetailActivity", "Pizza House"},
                {"https://balance.kg/catalog/categories?code=utility_services", "ServicesActivity", "Severelectro"},
                {"https://balance.kg/page/identification", "InformationIdentificationActivity", null},
                {"https://balance.kg/special/vodokanal", "VodokanalActivity", null},
                {"https://balance.kg/useful/route_sheet", "RouteSheetsActivity", "Route sheets"},
                {"https://balance.kg/yaros/12/ED01/T7/5f1c2a9e0b7d4c519a3e2d6f8b1c4e70/150/0", "PaymentActivity", "Yaros cafe"},
                {"https://megaline.kg/pay?account=M555&amount=300", "PaymentActivity", "M555"},
                {"https://www.megalinepay.mega.kg/pay?account=M556&amount=", "PaymentActivity", "M556"},
                {"https://balance.kg/p/996555000111", "PaymentActivity", "555000111"},
        };
        for (String[] link : links) {
            // The links are followed one after another on the same device, each from whatever
            // screen the previous one reached.
            device.link(link[0]);
            unlock();
            // The link is the failure message, so a failing row names itself.
            assertEquals(link[0], link[1], device.top().getClass().getSimpleName());
            if (link[2] != null) assertTrue(link[0] + "\n" + shown(), shown().contains('"' + link[2] + '"'));
        }
    }

    /** A link opened before the user has signed in is kept through the registration and opened once the new PIN is set. */
    @Test
    public void linkGivenBeforeRegistrationOpensOnceThePinIsSet() {
        // Logging out from Settings leaves the app at the number entry with no session.
        if (device.dialog() != null) device.tap("close_button");
        device.tap("new_menu_more_option");
        device.tap("Settings");
        device.tap("Log out");
        device.tap("button1");
        // The link is given while signed out and must survive the number, SMS code and new PIN
        // steps.
        device.link("https://aknet.kg/?account=A1001&amount=500");
        // The country prefix is dropped, since the field takes only the local part: 996770123456
        // becomes 770123456.
        device.type("editTextEnterNumber", NUMBER.substring(3));
        device.tap("btnEnterRegistration");
        device.type("editTextEnterCode", server.lastCode(NUMBER));
        device.tap("btnEnterRegistrationTwo");
        // The first entry makes the new PIN and the second confirms it; only then does the kept
        // link open.
        unlock();  // the new PIN, then again
        unlock();
        assertPaymentScreen("Aknet TV", "A1001", "500.0");
    }

    /** A link of a kind the app doesn't know opens the main screen after the PIN. */
    @Test
    public void linkOfAnUnknownKindLandsOnTheMainScreen() {
        SignedIn.waitForCatalogTile(device);
        // A quick-access tile is opened first, so the link arrives while the user is away from the
        // main screen.
        device.tap("fast_item_1");
        device.link("https://balance.kg/unknown/1");
        unlock();
        assertTrue(device.top() instanceof NewMainActivity);
    }
}
