/*
 * Tests card payment methods on a Robolectric device against a WalletServer started for each test.
 * setUp only identifies and prepares the subscriber. The UI tests then unlock and open My cards
 * through openMyCards, while the confirmation-screen and HMAC tests skip the app's flow and drive
 * the SDK screen or the wallet API directly. Binding goes either through the Elcart SDK screen
 * (fillElcart) or through the card bank's form (bindOnKkbForm). Each test checks the outcome in
 * the server's balance per card kind, which reads null where no card of that kind exists.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.jallevan.elcard.sdk.callbacks.ResultDispatcher;
import com.jallevan.elcard.sdk.credentials.CredentialsBuilder;
import com.jallevan.elcard.sdk.ui.BindCardActivity;
import com.jallevan.elcard.sdk.ui.ConfirmCardActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.accounts.MyAccountsActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.PaymentCard;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Cards as payment methods: list and delete, bind an Elcart through its SDK, a Visa through the bank's form. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        // No unlock happens here, because two tests never open the app's own screens.
        SignedIn.prepare(server, NUMBER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app opened with PIN 1234, then My cards from the slider's add-a-card page. */
    private void openMyCards() {
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        // The tap hits the slider's add-a-card page on the main screen.
        device.tap("Add card");
        assertTrue(device.top() instanceof MyAccountsActivity);
    }

    private void fillElcart(String pan) {
        device.tap("Elcart");
        // OK confirms the chosen card kind, after which the SDK's bind screen opens.
        device.tap("OK");
        assertTrue(device.top() instanceof BindCardActivity);
        device.type("card_name_input", "ASANOV ASAN");
        device.type("card_pan_input", pan);
        // The expiry is typed as MMYY digits.
        device.type("card_expires_input", "1230");
        device.type("card_cvv_input", "123");
        device.tap("card_bind");
    }

    private boolean shows(String text) {
        // Any view found by this text or id counts as shown.
        return device.find(text) != null;
    }

    @Test
    public void aDeletedCardIsGoneFromTheListAndTheSlider() {
        // The server holds a Visa card with 1000 som before the app loads, so the card is listed
        // as soon as My cards opens.
        server.addCard(NUMBER, "VISA", "4170000000000006", 1000);
        openMyCards();
        assertTrue(shows("Visa: 4170000000000006"));
        device.tap("myAccountItemOptionsIcon");
        device.tap("Delete");
        assertEquals("Card deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(device.find("Visa: 4170000000000006"));
        // Once the card is deleted, the server keeps no Visa balance for this number.
        assertNull(server.balance(NUMBER, "VISA"));
        device.back();
        // Going back and refreshing the main screen shows that the slider no longer carries the
        // number either.
        device.pull("pull_to_refresh");
        assertNull(device.find("4170000000000006"));
    }

    @Test
    public void bindsAnElcartCardFromTheSdksEncryptedCardData() {
        openMyCards();
        // This number passes the Luhn check; the failing test below changes only the last digit,
        // to 2.
        fillElcart("9417 1234 5678 9013");
        assertEquals("New payment method added", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof NewMainActivity);
        // The server gives a freshly bound card a balance of 1000.
        assertEquals(1000.0, server.balance(NUMBER, "ELCART"), 0.001);
        device.pull("pull_to_refresh");
        assertTrue(shows("Elcart"));
    }

    /** Chooses the card's kind and its bank, KKB, then fills the bank's form; the app says the card is added. */
    private void bindOnKkbForm(String kind, String pan) {
        device.tap(kind);
        device.tap("OK");
        device.tap("KKB");
        device.type("card", pan);
        device.type("expiry", "12/30");
        device.type("cvc", "123");
        device.tap("Bind");
        // This toast comes right after the bank's form; the card itself appears only later, which
        // the callers check after going back.
        assertEquals("The card is added, it will show in a moment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindsAVisaCardOnTheCardBanksForm() {
        openMyCards();
        bindOnKkbForm("Visa", "4170 0000 0000 0006");
        assertTrue(device.top() instanceof MyAccountsActivity);
        device.back();
        // The main screen shows the PAN masked down to its first six and last four digits.
        assertTrue(shows("417000******0006"));
        assertEquals(1000.0, server.balance(NUMBER, "VISA"), 0.001);
        // The second card starts from the main page's add button, not from My cards.
        device.tap("add_card_main_page");
        bindOnKkbForm("Mastercard", "5555 5555 5555 4444");
        assertEquals(1000.0, server.balance(NUMBER, "MASTERCARD"), 0.001);
    }

    @Test
    public void theConfirmationScreenHandsOnTheBlockedAmountInTiyins() {
        List<Long> amounts = new ArrayList<>();
        // Registers a listener on the SDK's shared dispatcher that records the amount each result
        // carries. The lambda returns Unit.INSTANCE because the listener type is a Kotlin
        // function.
        ResultDispatcher.INSTANCE.getListeners().add((code, data, cause) -> {
            amounts.add(data.getLong("amount"));
            return Unit.INSTANCE;
        });
        // The screen is opened by class name outside the app's flow, so no card and no server call
        // are involved.
        device.open(ConfirmCardActivity.class.getName());
        device.type("card_confirm_amount", "0");
        device.tap("card_confirm");
        // A zero amount keeps the screen open with an error and dispatches nothing.
        assertTrue(shows("Invalid amount"));
        device.type("card_confirm_amount", "1.25");
        device.tap("card_confirm");
        // 1.25 som reaches the listener as 125 tiyins, 100 to the som, and it is dispatched once.
        assertEquals(List.of(125L), amounts);
    }

    @Test
    public void aCardNumberFailingLuhnIsNotSent() {
        openMyCards();
        // Only the check digit differs from the valid number above, so the card fails Luhn.
        fillElcart("9417 1234 5678 9012");
        assertTrue(device.top() instanceof BindCardActivity);
        assertTrue(shows("Invalid card number"));
        // The SDK screen stays open with the error, and the server never receives a card.
        assertNull(server.balance(NUMBER, "ELCART"));
    }

    @Test
    public void cardDataWhoseHmacDoesNotMatchIsRefused() {
        // Builds the SDK's encrypted card data with the app's package name, the same data the bind
        // screen produces.
        String data = new CredentialsBuilder("9417123456789013", "ASANOV ASAN", "3012", "123", app.getPackageName()).buildEncryptedCredentials();
        // Changes only the first character, to B if it was A and to A otherwise, so the string
        // always differs while keeping its length.
        String tampered = (data.charAt(0) == 'A' ? "B" : "A") + data.substring(1);
        // Calls the wallet API directly and blocks for the first response, skipping the SDK
        // screens.
        ResponseModel<PaymentCard> refused = App.getWalletAPI(app).addElcart(tampered).blockingFirst().body();
        assertEquals("FAIL", refused.getStatus().name());
        assertNull(server.balance(NUMBER, "ELCART"));
        // The same call with the untouched data binds the card.
        App.getWalletAPI(app).addElcart(data).blockingFirst();
        assertEquals(1000.0, server.balance(NUMBER, "ELCART"), 0.001);
    }
}
