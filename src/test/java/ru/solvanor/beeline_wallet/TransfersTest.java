/*
 * Tests money transfers on a Device against a WalletServer holding two identified users, NUMBER as
 * payer and OTHER as receiver. Each flow ends in pay(), which types the amount and goes through
 * Next and Pay to the receipt. Results are checked on the payment screen's title and fields, and
 * on the server's balances and incoming list. aTransferReachesTheOtherUser skips the screens and
 * pays through the UMAI API directly.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kg.balance.madinadesign.MadinaTextField;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CreatePaymentTemplate;
import ru.solvanor.beeline_wallet.entities.PayModel;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.PhoneContacts;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Transfers to a phone number, an Elcart card, a Visa card found by its BIN, and by a template. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    /**
     * NUMBER is signed in and pays; OTHER is only ever a recipient.
     */
    private static final String NUMBER = "996770123456", OTHER = "996555987654";
    private WalletServer server;
    private final Device device = new Device();
    /**
     * Used to reach the clipboard service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Two identified users; the first has PIN 1234 set. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan");
        server.identify(OTHER, "Bekov Bek");
        SignedIn.prepare(server, NUMBER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Enters the PIN and opens the transfers' tabs from the main page. */
    private void openTransfers() {
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        device.tap("new_main_page_fragment_new_transfer_block");
    }

    private String text(String id) {
        View v = device.find(id);
        // Works for both MadinaTextField and TextView by calling toString on either text.
        return (v instanceof MadinaTextField ? ((MadinaTextField) v).getText() : ((TextView) v).getText()).toString();
    }

    /** Amount, Next, Pay: the receipt shows. */
    private void pay(String amount) {
        device.type("enterSum", amount);
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        // The receipt number view appearing shows that the payment went through.
        assertNotNull(device.find("fragment_pay_three_receipt_number"));
    }

    @Test
    public void sendsMoneyToTheNumberInTheClipboardOrOfAContact() {
        // The contact is stored with the country code and spaces.
        new PhoneContacts().add("Bek", "+996 555 987 654");
        // The clipboard holds a local form with a leading 0. Tapping the main page's phone field
        // fills in 555987654, the same nine digits without the 0.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "0555 987 654"));
        SignedIn.unlock(device);
        device.tap("new_main_page_fragment_transfer_phone_number");
        assertEquals("555987654", text("new_main_page_fragment_transfer_phone_number"));
        device.tap("new_main_page_fragment_new_transfer_block");
        device.tap("Contacts");
        device.tap("Bek");
        device.tap("Transfer");
        // The payment screen's title names the recipient's operator, which is looked up from the
        // contact's number.
        assertEquals("MegaCom", text("titleInPay"));
        pay("100");
        // The 100 leaves NUMBER and reaches OTHER's balance.
        assertEquals(100.0, server.balance(NUMBER, "BEELINE"), 0.001);
        assertEquals(300.0, server.balance(OTHER, "BEELINE"), 0.001);
    }

    @Test
    public void sendsMoneyToAnElcartCard() {
        openTransfers();
        device.tap("To an Elcart card");
        device.type("new_main_page_fragment_transfer_card_number", "9417123412341234");
        device.tap("Transfer");
        assertEquals("Elcart card", text("titleInPay"));
        pay("50");
        // The balance after a 50 card transfer ends with half a unit, as this assert expects.
        assertEquals(149.5, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    @Test
    public void findsAVisaCardsBankByItsBin() {
        openTransfers();
        device.tap("To a Visa card");
        device.rotate();  // the tab made anew is still the Visa one
        // First only a six-digit BIN, then a full number whose BIN the server does not serve.
        // Transfer is refused with a toast.
        device.type("new_main_page_fragment_transfer_card_number", "555555");
        device.type("new_main_page_fragment_transfer_card_number", "5555551234567890");
        device.tap("Transfer");
        assertEquals("Transfers to cards of this bank are not available", ShadowToast.getTextOfLatestToast());
        // A known BIN shows its bank's name as soon as six digits are typed, before the full
        // number.
        device.type("new_main_page_fragment_transfer_card_number", "404930");
        assertEquals("Demir Bank Visa card", text("bank_name"));
        device.type("new_main_page_fragment_transfer_card_number", "4049301234567890");
        device.tap("Transfer");
        assertEquals("Demir Bank Visa card", text("titleInPay"));
    }

    @Test
    public void picksATransferTemplate() {
        // A template on service "2" with amount "30" opens as a mobile payment to OTHER with 30.0
        // filled in.
        App.getUmaiAPI().addFavourites(new CreatePaymentTemplate("Bek's phone", OTHER, "2", "30", false, null, null, null)).blockingFirst();
        openTransfers();
        device.tap("Bek's phone");
        assertEquals("MegaCom", text("titleInPay"));
        // The phone field is formatted, so non-digits are stripped before comparing.
        assertEquals("555987654", text("enterNumberPhone").replaceAll("\\D", ""));
        assertEquals("30.0", text("enterSum"));
    }

    /** A mobile top-up of another user's number reaches their phone balance and incoming money; other numbers and services reach no one. */
    @Test
    public void aTransferReachesTheOtherUser() {
        // Three payments through the API: 80 to OTHER in local 0-form, 20 to a number no user has,
        // and 50 on service 5 to OTHER's number. Only the first counts toward OTHER: balance 280
        // and a single incoming entry of 80 from NUMBER.
        App.getUmaiAPI().payment(new PayModel(2, "0555987654", "80", "0", null, null, null)).blockingFirst();
        App.getUmaiAPI().payment(new PayModel(2, "0555987000", "20", "0", null, null, null)).blockingFirst();
        App.getUmaiAPI().payment(new PayModel(5, OTHER, "50", "0.5", null, null, null)).blockingFirst();
        assertEquals(280.0, server.balance(OTHER, "BEELINE"), 0.001);
        assertEquals(List.of(NUMBER + " 80.0"), server.incoming(OTHER));
        // NUMBER's balance shows what the three payments left.
        assertEquals(50.0, server.balance(NUMBER, "BEELINE"), 0.001);
    }
}
