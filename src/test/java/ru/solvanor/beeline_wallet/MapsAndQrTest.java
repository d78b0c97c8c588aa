/*
 * Checks the map, place and QR features for an identified user standing at a fixed point in the
 * city. It covers traffic cameras reached from the car check deep link, ATMs near the phone, the
 * scanner reading picture files, the user's own QR code and link, and the Frunze market token.
 * Assertions run on shown, the joined description of the top screen, which starts with the
 * activity's name in brackets. Pictures go in through device.pick, and decode reads back the QR
 * images the app draws so their text can be compared with the server's.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Maps, places and QR codes: service points, ATMs near me, the scanner, my QR, Frunze market. */
@RunWith(RobolectricTestRunner.class)
public class MapsAndQrTest {

    private static final String NUMBER = "996555123456";
    private static final String SCANNER = "src/test/resources/scanner/";
    private WalletServer server;
    private final Device device = new Device();

    /** An identified user with PIN 1234 is on the main screen; the phone is at Ala-Too square in Bishkek. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Bakyt");
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        // Every distance the tests assert, such as 637 m or 42 m, is measured from this point
        // unless a test moves the phone.
        device.locate(42.8766, 74.6037);
    }

    @After
    public void tearDown() {
        // cameraList opens the car check by deep link; clearing the static deeplink keeps the next
        // test from following it again.
        GlobalContext.deeplink = null;
        server.stop();
    }

    private String shown() {
        return String.join("\n", device.describe());
    }

    /** The user waits, up to 10 s, for the screen to show this. */
    private String await(String text) {
        // Each pass waits for one screen change and checks again; if the text never shows, the
        // last screen is returned so the caller's assertion message prints it.
        for (int i = 0; i < 10 && !shown().contains(text); i++) device.waitForChange(1);
        return shown();
    }

    /** The traffic cameras' map from the car check, and their list. */
    private void cameraList() {
        // After the deep link the PIN is keyed in as 1, 2, 3, 4 before the map action is
        // reachable.
        device.link("https://wallet.example/page/car_check");
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        device.tap("action_map");
        device.tap("fabLocationsList");
    }

    @Test
    public void showsTheCamerasNearMeAndGoesToOne() {
        cameraList();
        String shown = shown();
        // In the description each row's name is followed directly by its distance.
        assertTrue(shown, shown.startsWith("[MapPointsListActivity]") && shown.contains("text #pointName \"Chuy ave / Sovetskaya st\"\ntext #pointDistance \"637 m\""));
        device.tap("Chuy ave / Sovetskaya st");
        assertTrue(shown(), shown().startsWith("[BalanceMapActivity]") && shown().contains("\"Cameras\""));
    }

    @Test
    public void thePointsListIsOrderedByDistance() {
        device.locate(42.8290, 74.5850);  // the south of the city
        cameraList();
        String shown = shown();
        int manas = shown.indexOf("Manas ave / Moskovskaya st"), chuy = shown.indexOf("Chuy ave / Sovetskaya st"), zhibek = shown.indexOf("Zhibek Zholu ave / Isanov st");
        // Requiring 0 < manas also means Manas was found and is not the screen's heading; "5 km"
        // and "7 km" show that longer distances are given in kilometres.
        assertTrue(shown, 0 < manas && manas < chuy && chuy < zhibek && shown.contains("\"5 km\"") && shown.contains("\"7 km\""));
    }

    @Test
    public void findsAtmsNearMe() {
        // Opens the map activity directly by class name, with a title extra, instead of through a
        // menu.
        device.open(".activities.maps.google.GoogleMapActivity", "title=ATMs");
        assertTrue(shown(), shown().contains("\"ATMs\""));
        device.tap("fabLocationsList");
        String shown = shown();
        assertTrue(shown, shown.contains("text #pointName \"Optima Bank ATM\"\ntext #pointAddress \"Chuy ave 147, 24 hours, Bishkek, Kyrgyzstan\"\ntext #pointDistance \"42 m\""));
        // The list keeps the nearest-first order checked in the previous test, so Demir must come
        // before RSK.
        assertTrue(shown, shown.indexOf("Demir Bank ATM") < shown.indexOf("RSK Bank ATM"));
        device.tap("Demir Bank ATM");
        assertTrue(shown(), shown().startsWith("[GoogleMapActivity]"));
    }

    @Test
    public void scansAPhoneNumberWithTheCameraAndABillFromTheGallery() throws Exception {
        // fast_item_2 opens the scanner from the main page, and the first picture is read as if
        // from the camera.
        device.tap("fast_item_2");
        device.pick(SCANNER + "phone_qr.png");
        assertTrue(shown(), shown().startsWith("[PaymentActivity]") && shown().contains("\"MegaCom\"") && shown().contains("555987654"));
        // Back returns to the scanner, whose Gallery button takes the file for each of the next
        // two codes.
        device.back();
        device.tap("Gallery");
        device.pick(SCANNER + "riom_auto_bill.png");
        // The payment screen shows the provider only after the bill is looked up, so await polls
        // for the provider's name.
        String shown = await("\"Riom auto\"");
        assertTrue(shown, shown.startsWith("[PaymentActivity]") && shown.contains("1234567") && shown.contains("1521"));
        device.back();
        device.tap("Gallery");
        device.pick(SCANNER + "bishkek_petroleum_qr.png");  // a fuel card
        shown = await("\"Bishkek Petroleum\"");
        assertTrue(shown, shown.startsWith("[PaymentActivity]") && shown.contains("\"3f2b8c1e-7d4a-4e9b-a6c2-91d0e5f7b834\""));
    }

    @Test
    public void aPictureWithNoCodePaysNothingAndABillOfTwoServicesAsksWhich() throws Exception {
        device.tap("fast_item_2");
        device.tap("Gallery");
        device.pick(SCANNER + "no_code.png");
        assertTrue(shown(), await("\"The app does not know this QR code\"").contains("\"The app does not know this QR code\""));
        // An unknown code leaves the 200 balance untouched.
        assertEquals(200, server.balance(NUMBER, "BEELINE"), 0.001);
        device.tap("OK");
        device.tap("Gallery");
        device.pick(SCANNER + "utility_bill.png");
        // A bill that names two services opens a choice instead of a payment.
        assertTrue(shown(), await("\"Choose the service\"").contains("\"Choose the service\"") && shown().contains("\"Severelectro\"") && shown().contains("\"Gazprom Bishkek\""));
        device.tap("Severelectro");
        device.tap("OK");
        // After the choice, the payment form carries the chosen service with the bill's account
        // and amount.
        assertTrue(shown(), shown().startsWith("[PaymentActivity]") && shown().contains("\"Severelectro\"") && shown().contains("1234567") && shown().contains("846"));
    }

    @Test
    public void showsMyQrAndLinkToCopyAndShare() {
        device.tap("new_menu_more_option");
        device.tap("My QR code");
        assertTrue(shown(), shown().contains("\"https://wallet.example/p/" + NUMBER + "\""));
        // The code read from the image view's bitmap must hold the bare number, not the link shown
        // beside it.
        assertEquals(NUMBER, decode((ImageView) device.find("qr_code_generation")));
        device.tap("Copy link");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("https://wallet.example/p/" + NUMBER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        device.tap("Share QR code");
        // The share goes through a chooser, and the actual ACTION_SEND intent travels in the
        // chooser's EXTRA_INTENT.
        Intent shared = device.handedOver.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_SEND.equals(shared.getAction()) && "image/png".equals(shared.getType()));
    }

    @Test
    public void showsATokenForTheFrunzeMarketsCashier() {
        device.tap("Frunze");
        assertTrue(shown(), shown().startsWith("[FrunzeQrActivity]") && shown().contains("\"Frunze market\"")
                && shown().contains("\"Show this QR code to the cashier at the Frunze market to pay from your account.\""));
        String token = decode((ImageView) device.find("frunzeQrImage"));
        // The server maps the token back to its payer, which is expected as the number and the
        // active payment method's id, joined by a space.
        assertEquals(NUMBER + " " + CacheHelper.getActivePaymentMethod(device.top()).getId(), server.frunzePayer(token));
    }

    /** What the QR code an image view shows says. */
    private static String decode(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // getPixels fills ARGB values row by row with a stride equal to the width;
        // RGBLuminanceSource turns them into grey levels and HybridBinarizer into black and white
        // for the reader.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // A picture with no readable QR code fails the calling test, with the reader's
            // exception as the cause.
            throw new AssertionError(e);
        }
    }
}
