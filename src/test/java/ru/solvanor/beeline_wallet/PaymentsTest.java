/*
 * Robolectric tests of paying catalog services from the wallet: the SMS-confirmed path to a
 * receipt, refusals for an amount over the balance or an empty amount, a card payment through a
 * 3-D Secure page, and a tax payment with its region and district. setUp only starts and prepares
 * the server, and each test unlocks the app itself, so the card test can add a card before the app
 * opens. fill() walks from the catalog tile through the first step of the form and presses Next.
 * Balances are then checked on the server.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Paying a service from the catalog: check, confirm, SMS code, receipt; by card with 3-D Secure; a tax with its address. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An identified user with PIN 1234 opens the app and enters the PIN. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        SignedIn.prepare(server, NUMBER);
    }

    @After
    public void tearDown() {
        // Clears the system property named by WalletServer.SERVER_SETTING, so a value left during
        // this test does not carry into the next test in the JVM.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    private void unlock() {
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
    }

    /** Catalog, a category, a service; what to tap on its form first (e.g. a drop-down, then its item), its requisite and amount typed, then Next. */
    private void fill(String category, String service, String requisite, String amount, String... taps) {
        // Waits until the catalog tile has loaded. The first fast item opens the catalog, and the
        // category and service are then tapped by their labels.
        SignedIn.waitForCatalogTile(device);
        device.tap("fast_item_1");
        device.tap(category);
        device.tap(service);
        assertTrue(device.top() instanceof PaymentActivity);
        // The extra taps come before the requisite, so any drop-downs the form needs are set
        // first.
        for (String tap : taps) device.tap(tap);
        device.type("enterNumberService", requisite);
        device.type("enterSum", amount);
        device.tap("btnNextPayOneFragment");
    }

    /**
     * Here a text counts as shown when device.find locates a view for it, rather than by matching
     * the described screen.
     */
    private boolean shows(String text) {
        return device.find(text) != null;
    }

    @Test
    public void paysAServiceWithTheSmsCodeAndShowsTheReceipt() {
        unlock();
        fill("Utility services", "Severelectro", "1234567", "150");
        // The check shows a 1% fee, 1.50 on 150, and a total of 151.50.
        assertTrue(shows("1.50"));
        assertTrue(shows("151.50"));
        device.tap("btnPay");
        device.type("input_dialog_text", "0000");
        device.tap("input_dialog_btn");
        // A wrong code is refused and nothing is charged: the balance stays at its starting 200.
        assertTrue(shows("Wrong SMS code"));
        assertEquals(200.0, server.balance(NUMBER, "BEELINE"), 0.001);
        device.tap("btnPay");
        // The code that the server last sent to the number.
        device.type("input_dialog_text", server.lastCode(NUMBER));
        device.tap("input_dialog_btn");
        assertTrue(device.find("fragment_pay_three_receipt_number") != null);
        assertTrue(shows("150 som"));
        // 200 − 151.50 = 48.50: both the amount and its fee are charged.
        assertEquals(48.5, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    @Test
    public void aPaymentAboveTheBalanceIsRefusedAndAnEmptyFormIsNotSent() {
        unlock();
        fill("Utility services", "Severelectro", "1234567", "500");
        // 500 is above the balance of 200, so the form refuses with a toast and stays on its first
        // step.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough money"));
        assertTrue(device.find("btnNextPayOneFragment") != null);
        // A lone dot is treated as an amount below the 1 som minimum.
        device.type("enterSum", ".");
        device.tap("btnNextPayOneFragment");
        assertEquals("The minimal payment amount is 1 som", ShadowToast.getTextOfLatestToast());
        device.type("enterSum", "");
        // A disabled button makes tap throw an AssertionError whose message starts with
        // "disabled". fail() also throws an AssertionError, but its message does not start that
        // way, so the check in the catch still fails the test when Next is enabled.
        try {
            device.tap("btnNextPayOneFragment");
            fail("Next is enabled without an amount");
        } catch (AssertionError e) {
            assertTrue(e.getMessage().startsWith("disabled"));
        }
        // None of the three attempts charged anything.
        assertEquals(200.0, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    /** The bank's 3-D Secure page confirms a card payment, or cancels it with the money left on the card. */
    @Test
    public void paysByCardThroughTheBanks3DSecurePage() throws InterruptedException {
        // The card is added before unlocking, so the main page already lists it when the app
        // opens.
        server.addCard(NUMBER, "VISA", "4169585312345678", 1000);
        unlock();
        // Swiping to the VISA account selects it as the account the payment is drawn from.
        SignedIn.swipeTo(device, AccountType.VISA);
        fill("Utility services", "Severelectro", "1234567", "300");
        device.tap("btnPay");
        // The 3-D Secure page is recognized by its Confirm link.
        assertTrue(device.describe().contains("link \"Confirm\""));
        device.tap("Cancel");
        assertEquals("Cannot make a payment", ShadowToast.getTextOfLatestToast());
        assertEquals(1000.0, server.balance(NUMBER, "VISA"), 0.001);
        // After the cancel, the form is back at its first step with its data kept, so only Next
        // and Pay are tapped again.
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        device.tap("Confirm");
        assertTrue(device.find("fragment_pay_three_receipt_number") != null);
        // 1000 − 697 = 303: the amount of 300 plus a 1% fee of 3.
        assertEquals(697.0, server.balance(NUMBER, "VISA"), 0.001);
    }

    @Test
    public void paysATaxWithItsAddress() {
        unlock();
        // The region drop-down and its item are tapped first, then the district drop-down and its
        // item.
        fill("Taxes", "Property tax", "12345678901234", "50", "fragment_pay_one_tax_region_spinner", "Chuy region",
                "fragment_pay_one_tax_district_spinner", "Sokuluk district");
        assertTrue(shows("Chuy region"));
        assertTrue(shows("Sokuluk district"));
        device.tap("btnPay");
        assertNotNull(device.find("fragment_pay_three_receipt_number"));
        // 200 − 149.5 = 50.5: the 50 tax plus a 1% fee of 0.5.
        assertEquals(149.5, server.balance(NUMBER, "BEELINE"), 0.001);
    }
}
