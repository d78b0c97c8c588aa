/*
 * Tests the car check features on a Robolectric device. Each test starts a WalletServer and signs
 * in to the main screen. It then opens the car check page by its deep link and PIN through check,
 * which can also check a plate. Screens are asserted through shown, the device's description
 * joined into one string, so assertions search it for quoted texts and activity markers. Cars kept
 * locally through CacheHelper move to the server when the page opens, and a fine paid with the SMS
 * code is gone from the next check.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.Car;
import ru.solvanor.beeline_wallet.features.carcheck.CarCheckActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Cars: a check by plate, my cars, a fine paid, the camera map and the fines FAQ. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();

    /** An identified user with PIN 1234 is on the main screen. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan");
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        // The deep link is kept in a static field, so clearing it stops one test's link from
        // carrying into the next.
        GlobalContext.deeplink = null;
        server.stop();
    }

    private String shown() {
        // Joins the described lines with newlines, so a failed assertion prints the whole screen.
        return String.join("\n", device.describe());
    }

    /** The car check page, opened by its link; then a plate checked. */
    private void check(String plate) {
        device.link("https://wallet.example/page/car_check");
        // The link asks for the PIN again, and keys 1, 2, 3 and 4 enter 1234.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        // A null plate only opens the page, which the tests of my cars, the map and the FAQ need.
        if (plate == null) return;
        device.type("carCheckAutoNumber", plate);
        device.tap("my_material_text_field_button_go");
    }

    @Test
    public void checksACarByItsPlate() {
        check("01KG123ABC");
        String shown = shown();
        // The first line names the activity on top, and texts on screen are quoted, so each value
        // is matched as a whole label.
        assertTrue(shown, shown.startsWith("[CarCheckResultActivity]") && shown.contains("\"Toyota Camry\"") && shown.contains("\"2012\"")
                && shown.contains("\"Car is not pledged\"") && shown.contains("\"05.06.2016 - Until today\"") && shown.contains("\"0123456789\""));
    }

    @Test
    public void keepsMyCarsAndMovesThoseOnTheDeviceToTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // This car is saved only on the device, before the page opens.
        CacheHelper.saveCars(app, new ArrayList<>(List.of(new Car("Old car", "", "01KG777AAA"))));
        check(null);
        // Opening the page moved the cached car to the server: it is listed, and the device cache
        // is empty.
        assertTrue(shown().contains("\"Old car\"") && CacheHelper.getCars(app).isEmpty());
        device.tap("action_add_car");
        device.type("add_car__name", "Family car");
        device.type("add_car__number", "01KG123ABC");
        device.tap("add_car_button_submit");
        // The asserts below show that the car renamed to My Honda and then deleted was Old car,
        // while Family car remains.
        device.tap("Edit or delete");
        device.tap("Edit");
        device.type("add_car__name", "My Honda");
        device.tap("add_car_button_submit");
        device.tap("Edit or delete");
        device.tap("Delete");
        String shown = shown();
        assertTrue(shown, shown.contains("\"Family car\"") && !shown.contains("My Honda") && !shown.contains("Old car"));
        device.tap("Family car");
        // Tapping a saved car and confirming checks its plate, 01KG123ABC, which shows the Toyota
        // Camry.
        device.tap("Yes");
        assertTrue(shown().contains("\"Toyota Camry\""));
    }

    /** A car on the device that the server refuses (it has no name) stays there; the cars on the server still show. */
    @Test
    public void aCarTheServerRefusesLeavesMyCarsOnTheServerShown() {
        Application app = RuntimeEnvironment.getApplication();
        check(null);
        device.tap("action_add_car");
        device.type("add_car__name", "Family car");
        device.type("add_car__number", "01KG123ABC");
        device.tap("add_car_button_submit");
        // Leaves the page so that the next check opens it afresh and runs the move again.
        device.back();
        // A car with no name, which the server refuses when the page moves it.
        CacheHelper.saveCars(app, new ArrayList<>(List.of(new Car("", "", "01KG777AAA"))));
        check(null);
        // The server's Family car still shows, and the refused car stays as the only cached one.
        assertTrue(shown(), shown().contains("\"Family car\"") && CacheHelper.getCars(app).size() == 1);
    }

    @Test
    public void paysAFineWhichTheNextCheckNoLongerShows() {
        check("01KG123ABC");
        // Taps the fine by its number and confirms paying it.
        device.tap("0123456789");
        device.tap("Yes");
        // The sum field comes filled with the fine's 150.0.
        assertTrue(shown().contains("input #enterSum \"150.0\""));
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        // The code is the one the server last sent to this number.
        device.type("input_dialog_text", server.lastCode(NUMBER));
        device.tap("input_dialog_btn");
        assertNotNull(device.find("fragment_pay_three_receipt_number"));
        // 48.5 is 200 − 150 − 1.5, matching the starting balance and the 1% commission seen in the
        // vehicle-tax test.
        assertEquals(48.5, server.balance(NUMBER, "BEELINE"), 0.001);
        check("01KG123ABC");
        // The paid fine is gone, while the plate's other fine, 0123456790, remains.
        assertTrue(shown().contains("\"0123456790\"") && !shown().contains("0123456789"));
    }

    @Test
    public void showsTheCameraMapAndTheFinesFaq() {
        check(null);
        device.tap("action_map");
        // The map opens under the title Cameras; going back returns to the check page for the FAQ.
        assertTrue(shown(), shown().startsWith("[BalanceMapActivity]") && shown().contains("\"Cameras\""));
        device.back();
        device.tap("action_faq");
        assertTrue(shown(), shown().contains("\"FAQ\"") && shown().contains("When is a fine gone?"));
    }

    @Test
    public void anUnknownPlateShowsTheServersReasonAndNoResult() {
        check("01KG000XYZ");
        assertEquals("No car with the plate 01KG000XYZ is registered", ShadowToast.getTextOfLatestToast());
        // No result screen opens, and the check page stays on top.
        assertTrue(device.top() instanceof CarCheckActivity);
    }
}
