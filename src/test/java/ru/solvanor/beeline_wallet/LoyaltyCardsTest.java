/*
 * Drives the loyalty cards screen through a simulated device, against a WalletServer started fresh
 * for each test with the user signed in by SignedIn.prepare. Each test reaches the screen through
 * openCards and then checks the text that shown joins from the device's description lines. The
 * tests cover a card cached on the device, a card added by scanning a picture, a card deleted
 * after confirmation, and a picture without a barcode that adds nothing.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.loyalcards.LoyalCardsActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.LoyalCard;
import ru.solvanor.beeline_wallet.entities.LoyalCardDetails;
import ru.solvanor.beeline_wallet.features.scanner.ScannerActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Loyalty cards: the list and a card's barcode, a card added by scanning it, a card deleted. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardsTest {

    private static final String NUMBER = "996770123456";
    /** An EAN-13 card barcode, 4601234567893. */
    private static final String CARD_PICTURE = "src/test/resources/scanner/loyalty_card.png";
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan");
        SignedIn.prepare(server, NUMBER);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String shown() {
        return String.join("\n", device.describe());
    }

    /** The main page's "Loyalty cards" tile. */
    private void openCards() {
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        // The prompt is closed only when one is up, so the helper works whether or not the app
        // shows it after unlocking.
        if (device.dialog() != null) device.tap("close_button");
        device.tap("Loyalty cards");
    }

    @Test
    public void showsMyCardsWithThoseOnTheDeviceAndACardsBarcode() {
        // The card is written only to the device cache, not to the server, so the list must show
        // cards kept on the device.
        CacheHelper.saveLoyalCards(RuntimeEnvironment.getApplication(), List.of(new LoyalCard("globus", "4601234567893", "EAN_13")));
        openCards();
        // Before a card is tapped no card number is on screen; the number shows only once that
        // card's barcode is opened.
        assertTrue(!shown().contains("cardNumber"));
        device.tap("loyal_cards_item_barcode_bg");
        assertTrue(shown(), shown().contains("text #cardNumber \"4601234567893\""));
    }

    @Test
    public void addsACardByScanningItsBarcode() throws IOException {
        openCards();
        device.tap("activity_loyal_cards_add_btn");
        device.tap("Frunze");
        device.pick(CARD_PICTURE);
        assertEquals("Card added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof LoyalCardsActivity);
        device.tap("loyal_cards_item_barcode_bg");
        assertTrue(shown().contains("\"4601234567893\""));
    }

    @Test
    public void deletesACard() {
        // The card is created through the app's own API, and blockingFirst waits for the reply, so
        // the card exists on the server before the list loads.
        App.getUmaiAPI().addLoyaltyCard(new LoyalCardDetails(2L, "4601234567893", "EAN_13")).blockingFirst();
        openCards();
        // Delete mode is switched on first; a card tapped in that mode asks for confirmation,
        // answered here with Yes.
        device.tap("action_delete");
        device.tap("loyal_cards_item_barcode_bg");
        device.tap("Yes");
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shown().contains("\"No cards yet\""));
    }

    @Test
    public void aPictureWithNoBarcodeAddsNoCard() throws IOException {
        File blank = File.createTempFile("blank", ".png");
        // A new BufferedImage starts with every pixel black, so the picture holds no barcode for
        // the scanner to find.
        ImageIO.write(new BufferedImage(200, 60, BufferedImage.TYPE_BYTE_GRAY), "png", blank);
        openCards();
        device.tap("activity_loyal_cards_add_btn");
        device.tap("Frunze");
        device.pick(blank.getPath());
        // With nothing decoded the app stays on the scanner instead of returning to the list.
        assertTrue(device.top() instanceof ScannerActivity);
        // Two Back presses leave the scanner and the step before it, and the cards list they
        // return to must still be empty.
        device.back();
        device.back();
        assertTrue(shown().contains("\"No cards yet\""));
    }
}
