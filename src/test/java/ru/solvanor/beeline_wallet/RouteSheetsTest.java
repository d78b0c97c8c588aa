/*
 * Exercises the route sheet screens through Device for a user signed in against WalletServer, who
 * enters through a deep link that asks for the PIN. setUp leaves an open form with every field but
 * the destination address filled, so each test decides whether a sheet gets saved. shown() joins
 * the lines of Device.describe() into one text, which the assertions search for element ids and
 * quoted values. tearDown resets the static GlobalContext.deeplink before it stops the server.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.features.routesheet.RouteSheetFormActivity;
import ru.solvanor.beeline_wallet.features.routesheet.ShowRouteSheetActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Route sheets kept on the device, from their link. */
@RunWith(RobolectricTestRunner.class)
public class RouteSheetsTest {

    private WalletServer server;
    private final Device device = new Device();

    /** A signed-in user opens the route sheets' link and enters the PIN; a new sheet's form is filled but for its addresses. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, "996555123456");
        // The saved number later appears as the sheet's phone, "996555123456", which the first
        // test checks on the detail screen.
        CacheHelper.saveRegisteredNumber(RuntimeEnvironment.getApplication(), "996555123456");
        SignedIn.unlock(device);
        device.link("https://wallet.example/useful/route_sheet");
        // Types PIN 1234 one key at a time, on pinKey1 through pinKey4.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        device.tap("Add a route sheet");
        device.type("routeFullname", "Asanov Bakyt");
        device.type("routeReason", "Pharmacy");
        // Each time field opens a picker with hour and minute wheels, and okBtn confirms it; 09:30
        // and 10:00 are read back as "09:30" and "10:00".
        device.tap("routeExitTime");
        device.type("hourWheel", "09");
        device.type("minuteWheel", "30");
        device.tap("okBtn");
        device.tap("routeReturnTime");
        device.type("hourWheel", "10");
        device.type("minuteWheel", "00");
        device.tap("okBtn");
        device.type("routeResidenceAddress", "Manas ave 40");
    }

    @After
    public void tearDown() {
        GlobalContext.deeplink = null;
        server.stop();
    }

    private String shown() {
        return String.join("\n", device.describe());
    }

    @Test
    public void createsCopiesEditsDeletesAndShowsRouteSheets() {
        device.type("routeDestinationAddress", "Chui ave 12");
        device.tap("saveRouteBtn");
        // startsWith("[RouteSheetsActivity]") checks that saving returned to the list; shown() is
        // also the failure message, so a failure prints the whole screen.
        assertTrue(shown(), shown().startsWith("[RouteSheetsActivity]") && shown().contains("\"Pharmacy\"") && shown().contains("\"Chui ave 12\""));
        // Copy opens the form filled from the held sheet; saving it unchanged gives a second sheet
        // with the same reason.
        device.hold("Pharmacy");
        device.tap("Copy");
        device.tap("saveRouteBtn");
        device.tap("optionsIcon#2");
        device.tap("Edit");
        device.type("routeReason", "Grocery");
        device.tap("saveRouteBtn");
        device.hold("Pharmacy +");
        device.tap("Delete");
        device.tap("Yes");
        // Of the two sheets, one was renamed Grocery and the other deleted, so no "Pharmacy" text
        // may remain anywhere on the screen.
        assertTrue(shown(), shown().contains("\"Grocery\"") && !shown().contains("Pharmacy"));
        device.tap("Grocery");
        assertTrue(device.top() instanceof ShowRouteSheetActivity);
        String shown = shown();
        // The detail screen must still show the values typed in setUp, including the registered
        // number as the phone.
        assertTrue(shown, shown.contains("#routeExitTime \"09:30\"") && shown.contains("#routeReturnTime \"10:00\"")
                && shown.contains("#routePhoneNumber \"996555123456\"") && shown.contains("#routeResidenceAddress \"Manas ave 40\""));
    }

    /** A date or time picker open when the phone turns is closed; picked again, it sets the field. */
    @Test
    public void aPickerOpenWhenThePhoneTurnsIsClosed() {
        device.tap("routeDate");
        device.rotate();
        // A null dialog after rotate means the picker was not recreated with the activity.
        assertNull(device.dialog());
        device.tap("routeExitTime");
        device.rotate();
        assertNull(device.dialog());
        device.tap("routeExitTime");
        device.type("hourWheel", "11");
        device.tap("okBtn");
        // Only the new hour is checked, through the "11:" prefix, because the minute wheel was
        // left untouched.
        assertTrue(shown(), shown().contains("#routeExitTime \"11:"));
    }

    @Test
    public void aSheetWithAnEmptyAddressIsNotSaved() {
        device.tap("saveRouteBtn");
        assertTrue(device.top() instanceof RouteSheetFormActivity);
        // The missing destination keeps the form on top with its error, and CacheHelper holds no
        // sheet.
        assertTrue(shown(), shown().contains("Destination address: Please fill this field"));
        assertEquals(0, CacheHelper.getRouteSheets(RuntimeEnvironment.getApplication()).size());
    }
}
