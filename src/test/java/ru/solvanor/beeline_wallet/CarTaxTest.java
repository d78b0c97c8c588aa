/*
 * Exercises the vehicle tax end to end on a Robolectric device. Each test starts a WalletServer,
 * signs the subscriber in and lands on the main screen. It then either runs the calculator through
 * the catalog or calls TransportTaxCalculator directly. The calculate helper leaves the result
 * screen open, so the payment test goes on from it through the pay button, the region form, the
 * SMS dialog and the receipt. Server state, such as the balance and the last SMS code, is read
 * back to check what the UI did.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kg.balance.madinadesign.MadinaTextField;

import ru.solvanor.beeline_wallet.activities.CarTaxReceiptActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.plugins.taxes.TransportCode;
import ru.solvanor.beeline_wallet.plugins.taxes.TransportTaxCalculator;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The vehicle tax: calculate it, then pay it. */
@RunWith(RobolectricTestRunner.class)
public class CarTaxTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The year comes from the same calculator class the app uses, so typing year minus age gives
     * the app exactly that age; for example, age 6 types the current year minus 6.
     */
    private final int year = new TransportTaxCalculator().getCurrentYear();

    /** An identified user with PIN 1234 opens the app and enters the PIN. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        // Every test assumes the unlocked main screen, so a failure here stops the test before any
        // tax step.
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        // Clears the system property named by WalletServer.SERVER_SETTING so that a later test in
        // the same JVM starts without it.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    private String text(String id) {
        View v = device.find(id);
        // MadinaTextField returns its text as a String itself, and any other view is read as a
        // TextView. An id found on some other view type therefore fails with ClassCastException,
        // and a missing view fails with NullPointerException.
        return v instanceof MadinaTextField ? ((MadinaTextField) v).getText() : ((TextView) v).getText().toString();
    }

    /** From the catalog's taxes, the calculator: a vehicle of this age, volume and type. */
    private void calculate(int age, String volume, String type) {
        SignedIn.waitForCatalogTile(device);
        device.tap("Catalog");
        // The Taxes tile may appear only after loading, so the screen is settled up to 40 times
        // until its description mentions it; after that the tap runs regardless.
        for (int i = 0; i < 40 && !device.describe().toString().contains("Taxes"); i++) device.settle();
        device.tap("Taxes");
        device.tap("Vehicle tax");
        // The form takes the issue year, not the age.
        device.type("transportIssuedYear", String.valueOf(year - age));
        device.type("transportEngineVolume", volume);
        device.tap("transportTypeInput");
        device.tap(type);
        // Leaves the result on screen, where callers read taxSum or go on with pay_btn.
        device.tap("calc_taxt_btn");
    }

    @Test
    public void calculatesTheTaxOfAVehicle() {
        calculate(6, "2000", TransportCode._002.getDescription());
        // 1200 for 2000 cm³ is 0.6 per cm³ for type _002 at age 6.
        assertEquals("1200", text("taxSum"));
        // Clearing the volume and recalculating must show the required-field message instead of a
        // sum.
        device.type("transportEngineVolume", "");
        device.tap("calc_taxt_btn");
        assertNotNull(device.find("Engine volume, cm³: Please fill this field"));
    }

    @Test
    public void paysTheTaxWithTheSmsCodeAndShowsTheReceipt() {
        calculate(6, "2000", TransportCode._001.getDescription());
        device.tap("pay_btn");
        // 1500 for 2000 cm³ of type _001 at age 6 is the 0.75 per cm³ rate, also seen below as
        // 1200 for 1600 cm³.
        assertEquals("1500", text("carTaxPaySum"));
        device.tap("carTaxRegionInput");
        device.tap("Chuy region");
        device.tap("carTaxDistrictInput");
        device.tap("Sokuluk district");
        // Choosing the district fills the village field with Sokuluk.
        assertEquals("Sokuluk", text("carTaxVillageInput"));
        device.type("carTaxCarNumber", "01KG123ABC");
        device.type("carTaxPin", "21234567890123");
        device.tap("car_tax_pay_btn");
        // The first attempt is refused on the balance, because 200 som falls short of the 1500
        // tax.
        assertEquals("Not enough money: the balance is 200.0 som", ShadowToast.getTextOfLatestToast());
        // 200 + 2000 = 2200 som, enough for the tax plus commission.
        server.topUp(NUMBER, "BEELINE", 2000);
        device.tap("car_tax_pay_btn");
        // A wrong code still opens the summary; it is only refused when btnPay sends it.
        device.type("input_dialog_text", "0000");
        device.tap("input_dialog_btn");
        // The commission of 15.00 is 1% of 1500, which makes the total 1515.00.
        assertEquals("15.00", text("textCommission"));
        assertEquals("1515.00", text("totalSum"));
        device.tap("btnPay");
        assertEquals("Wrong SMS code", ShadowToast.getTextOfLatestToast());
        // The refused payment leaves all 2200 som in place.
        assertEquals(2200, server.balance(NUMBER, "BEELINE"), 0.001);
        // Returns to the form and retries with the real code, taken from the server's last SMS to
        // this number.
        device.back();
        device.tap("car_tax_pay_btn");
        device.type("input_dialog_text", server.lastCode(NUMBER));
        device.tap("input_dialog_btn");
        device.tap("btnPay");
        assertTrue(device.top() instanceof CarTaxReceiptActivity);
        assertEquals("Sokuluk district", text("district"));
        // 2200 − 1515 = 685.
        assertEquals(685, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    /** The rate of each type falls in four age bands; the tax is volume × rate, rounded up. */
    @Test
    public void transportTaxFollowsTypeAgeAndVolume() {
        TransportTaxCalculator c = new TransportTaxCalculator();
        // Fixing the current year at 2024 makes the ages exact: 2025 gives age −1, 2020 age 4,
        // 2019 age 5, 2014 age 10 and 2009 age 15.
        c.setCurrentYear(2024);
        // For 1600 cm³ of _001, the rate reads 0.9 up to age 4 (a year ahead included), 0.75 from
        // age 5, 0.6 from age 10 and 0.45 from age 15.
        assertEquals(1440, c.calc(2025, 1600, TransportCode._001), 0);
        assertEquals(1440, c.calc(2020, 1600, TransportCode._001), 0);
        assertEquals(1200, c.calc(2019, 1600, TransportCode._001), 0);
        assertEquals(960, c.calc(2014, 1600, TransportCode._001), 0);
        assertEquals(720, c.calc(2009, 1600, TransportCode._001), 0);
        // 1001 × 0.45 = 450.45, rounded up to 451; the year 1990 stays in the oldest band.
        assertEquals(451, c.calc(1990, 1001, TransportCode._001), 0);
        assertEquals(450, c.calc(2012, 1000, TransportCode._002), 0);
        assertEquals(300, c.calc(2012, 1000, TransportCode._003), 0);
        // _003 halves from 0.3 to 0.15 per cm³ between 2012 and 2009, that is, at age 15.
        assertEquals(150, c.calc(2009, 1000, TransportCode._003), 0);
        // 100 for 2000 cm³ of _004 at age 15 is 0.05 per cm³.
        assertEquals(100, c.calc(2009, 2000, TransportCode._004), 0);
        assertEquals(150, c.calc(2015, 1000, TransportCode._005), 0);
        // _005 falls from 0.15 to 0.09 per cm³ between age 9 (2015) and age 10 (2014).
        assertEquals(90, c.calc(2014, 1000, TransportCode._005), 0);
        assertEquals(180, c.calc(2024, 100, TransportCode._006), 0);
        // _006 at 100 cm³ gives 1.8 per cm³ at age 0 and 1.2 at age 5.
        assertEquals(120, c.calc(2019, 100, TransportCode._006), 0);
    }
}
