/*
 * Tests the utility screens for water, electricity and gas accounts against a WalletServer, from a
 * signed-in, unlocked main page that setUp leaves with its catalog loaded. Accounts are added with
 * addAccount, opened from My home rows through myHome, and paid through pay(), which confirms with
 * the code the server last sent. Some tests shift the phone's calendar with phoneDay or redirect
 * the app's server address through a system property. Others hold the server's lock from a second
 * thread to delay an answer. tearDown undoes all of these.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.features.gazprom.GazpromActivity;
import ru.solvanor.beeline_wallet.features.gazprom.GazpromHistoryActivity;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.features.vodokanal.VodokanalActivity;
import ru.solvanor.beeline_wallet.features.vodokanal.VodokanalSendReadingsActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Utilities: water, electricity and gas personal accounts, their debts and meter readings. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private static final String NUMBER = "996700111222";
    /**
     * The day.month.year form with two-digit day and month, as the readings screen prints dates.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /**
     * The default zone at construction, kept so tearDown can undo phoneDay.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Bakyt");
        SignedIn.prepare(server, NUMBER);
        // Every test starts on the unlocked main page with the catalog tile shown.
        SignedIn.unlock(device);
        SignedIn.waitForCatalogTile(device);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Some tests point the app at a dead address; clearing the property returns it to the
        // default server.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    /** The phone's calendar reads this day of the month: its time zone moved by whole days (java.time, the server's clock, keeps UTC). */
    private static void phoneDay(int day) {
        // Worked example: today the 3rd and day 20 give an offset moved by 17 × 86,400,000 ms, so
        // Calendar reads the 20th. Only the raw offset changes; the zone id stays "UTC".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + (day - today) * 86_400_000, "UTC"));
    }

    /** Main page, My home, its row of a utility (1 Gazprom, 2 Severelectro, 3 Vodokanal). */
    private void myHome(int row) {
        device.tap("My home");
        // My home rows are addressed as "title#" plus the row number.
        device.tap("title#" + row);
    }

    private void addAccount(String number, String owner, String name) {
        device.tap("addGazAccountBtn");
        // Only the gas account asks for the company in a dialog. For water and electricity the
        // form opens directly.
        if (device.dialog() != null) {  // gas: which company
            device.tap("Gazprom Bishkek");
            device.tap("OK");
        }
        device.type("accountNumber", number);
        device.type("accountOwnerName", owner);
        device.type("accountName", name);
        device.tap("addAccountBtn");
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    private void pay(String serviceName) {
        assertTrue(device.top() instanceof PaymentActivity);
        device.tap("btnNextPayOneFragment");
        assertTrue(shows(serviceName));
        device.tap("btnPay");
        // The payment is confirmed with the code the server last sent to NUMBER, typed into the
        // input dialog.
        device.type("input_dialog_text", server.lastCode(NUMBER));
        device.tap("input_dialog_btn");
        assertTrue(shows("fragment_pay_three_receipt_number"));
    }

    @Test
    public void addsAndDeletesAWaterAccount() {
        myHome(3);
        assertTrue(device.top() instanceof VodokanalActivity);
        // The owner is typed in Cyrillic here, as for every water account in these tests.
        addAccount("1234567-8", "Асанов", "Home");
        assertEquals("Account added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("1234567-8"));
        // A long press on the account's name opens the menu with Delete.
        device.hold("Home");
        device.tap("Delete");
        assertNull(device.find("1234567-8"));
    }

    @Test
    public void sendsColdAndHotWaterReadingsToVodokanal() {
        myHome(3);
        addAccount("1234567-8", "Асанов", "Home");
        device.tap("Home");
        assertTrue(device.top() instanceof VodokanalSendReadingsActivity);
        assertTrue(shows("Асанов Бакыт"));
        assertTrue(shows("К оплате: 320.50 сом"));
        // Field #1 takes cold water and #2 hot.
        device.type("vodokanal_new_water_readings#1", "131");
        device.type("vodokanal_new_water_readings#2", "52");
        device.tap("send_count_readings");
        device.tap("Yes");
        assertEquals("Спасибо, показания приняты", ShadowToast.getTextOfLatestToast());
        device.tap("Home");
        String today = LocalDate.now().format(DAY);
        // The account's screen then shows both new readings as the previous ones, dated today.
        assertTrue(shows("Предыдущие показания: 131 (" + today + ")"));
        assertTrue(shows("Предыдущие показания: 52 (" + today + ")"));
    }

    @Test
    public void addsAndDeletesAnElectricityAccount() {
        myHome(2);
        addAccount("1234567", "Asanov", "Flat");
        assertTrue(shows("Flat"));
        device.hold("Flat");
        device.tap("Delete");
        assertNull(device.find("Flat"));
    }

    @Test
    public void showsTheElectricityDebtAndPaysIt() {
        // Topped up by 1000 so the debt can be paid from this balance.
        server.topUp(NUMBER, "BEELINE", 1000);
        myHome(2);
        addAccount("1234567", "Asanov", "Flat");
        device.tap("Flat");
        assertTrue(shows("845.30 som"));
        device.tap("payButton");
        // Worked example: a debt of 845.30 gives a payment prefilled with 846.0. After paying, the
        // account reads 845.30 − 846 = −0.70.
        assertTrue(shows("846.0"));
        pay("Severelectro");
        device.back();
        device.back();
        // The account is opened again after two backs so its balance is loaded anew.
        device.tap("Flat");
        assertTrue(shows("-0.70 som"));
    }

    @Test
    public void addsAndDeletesAGasAccount() {
        myHome(1);
        assertTrue(device.top() instanceof GazpromActivity);
        addAccount("0012345", "Asanov", "Home gas");
        assertTrue(shows("0012345"));
        device.hold("Home gas");
        device.tap("Delete");
        assertNull(device.find("0012345"));
    }

    @Test
    public void paysTheGasDebtAndSendsAReadingInTheMonthsSecondHalf() {
        // Day 20 falls in the second half of the month. aGasReadingCannotBeSentBeforeThe15th uses
        // day 8 to see the button disabled.
        phoneDay(20);
        server.topUp(NUMBER, "BEELINE", 1000);
        myHome(1);
        addAccount("0012345", "Asanov", "Home gas");
        device.tap("Home gas");
        assertTrue(shows("412.75 som"));
        device.tap("sendReadingsButton");
        // 1600 is accepted, while 1519 is refused in aGasReadingBelowTheLastIsRefused.
        device.type("input_dialog_text", "1600");
        device.tap("input_dialog_btn");
        assertEquals("Readings sent", ShadowToast.getTextOfLatestToast());
        device.tap("payButton");
        // Same rounding as for electricity: 412.75 gives 413.0, and afterwards the account shows
        // −0.25.
        assertTrue(shows("413.0"));
        pay("Gazprom Bishkek");
        device.back();
        device.back();
        device.tap("Home gas");
        assertTrue(shows("-0.25 som"));
    }

    @Test
    public void showsTheGasHistoryTabs() {
        myHome(1);
        addAccount("0012345", "Asanov", "Home gas");
        device.tap("Home gas");
        device.tap("goToHistoryBtn");
        assertTrue(device.top() instanceof GazpromHistoryActivity);
        assertTrue(shows("Readings"));
        device.tap("Payment");
        // The Payment tab is page 1 of the history's ViewPager; Readings is the page shown first.
        assertEquals(1, ((ViewPager) device.find("viewPager")).getCurrentItem());
        device.tap("backButton");
        assertFalse(device.top() instanceof GazpromHistoryActivity);
    }

    @Test
    public void theCatalogsUtilitiesOpenTheirReadingsScreens() {
        device.tap("fast_item_1");
        device.tap("Utility services");
        // The catalog rows' send-readings buttons: #1 opens the water screen, #2 the gas one.
        device.tap("item_service_send_readings_btn#1");
        assertTrue(device.top() instanceof VodokanalActivity);
        device.back();
        device.tap("item_service_send_readings_btn#2");
        assertTrue(device.top() instanceof GazpromActivity);
    }

    @Test
    public void aGasReadingCannotBeSentBeforeThe15th() {
        phoneDay(8);
        myHome(1);
        addAccount("0012345", "Asanov", "Home gas");
        device.tap("Home gas");
        assertFalse(device.find("sendReadingsButton").isEnabled());
    }

    @Test
    public void aGasReadingBelowTheLastIsRefused() {
        phoneDay(20);
        myHome(1);
        addAccount("0012345", "Asanov", "Home gas");
        device.tap("Home gas");
        device.tap("sendReadingsButton");
        device.type("input_dialog_text", "1519");
        device.tap("input_dialog_btn");
        assertEquals("Cannot send readings", ShadowToast.getTextOfLatestToast());
    }

    /** The Vodokanal account 1234567-8 added under My home and its readings typed: this cold water, 52 hot. */
    private void vodokanalReadings(String cold) {
        myHome(3);
        addAccount("1234567-8", "Асанов", "Home");
        device.tap("Home");
        device.type("vodokanal_new_water_readings#1", cold);
        device.type("vodokanal_new_water_readings#2", "52");
    }

    @Test
    public void vodokanalRefusesAWaterReadingBelowTheLast() {
        vodokanalReadings("124");
        device.tap("send_count_readings");
        device.tap("Yes");
        // A cold reading of 124 is refused, and the account keeps last month's 125 as its previous
        // reading.
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
        device.back();
        device.tap("Home");
        // The previous reading is dated one month before today.
        assertTrue(shows("Предыдущие показания: 125 (" + LocalDate.now().minusMonths(1).format(DAY) + ")"));
    }

    /** Where the site can't be reached, at the check or at the confirmation, the app says so, and sends on a later try. */
    @Test
    public void vodokanalSaysTheSiteDoesNotAnswerAndSendsOnRetry() {
        vodokanalReadings("131");
        System.setProperty(WalletServer.SERVER_SETTING, "http://localhost:1");  // nothing listens there
        device.tap("send_count_readings");
        // A failed check shows the toast and opens no confirmation dialog.
        assertEquals("Ресурс не отвечает", ShadowToast.getTextOfLatestToast());
        assertNull(device.dialog());
        System.setProperty(WalletServer.SERVER_SETTING, server.address());
        device.tap("send_count_readings");
        // The server is back for the check, then gone again before Yes, so only the confirmation's
        // request fails.
        System.setProperty(WalletServer.SERVER_SETTING, "http://localhost:1");
        device.tap("Yes");
        assertEquals("Ресурс не отвечает", ShadowToast.getTextOfLatestToast());
        System.setProperty(WalletServer.SERVER_SETTING, server.address());
        // With the address restored, the same readings are checked and confirmed again and are
        // accepted.
        device.tap("send_count_readings");
        device.tap("Yes");
        assertEquals("Спасибо, показания приняты", ShadowToast.getTextOfLatestToast());
    }

    /** The site answers the next request a second late (the stand-in answers under its own lock). */
    private void holdSite() throws InterruptedException {
        // await returns only once the thread holds the server's monitor, so the next request waits
        // out its one-second sleep.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        held.await();
    }

    /** Taps and looks at once, before the app has settled. */
    private void press(String idOrText) {
        View v = device.find(idOrText);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** A site that takes a second to answer: meanwhile the app shows that it waits, not a frozen screen, and the readings go. */
    @Test
    public void vodokanalWaitsForASiteThatAnswersInASecond() throws InterruptedException {
        myHome(3);
        addAccount("1234567-8", "Асанов", "Home");
        holdSite();
        press("Home");
        assertNotNull(device.dialog());  // the wait, while the site finds the account
        // settle lets the held request finish before the readings are typed.
        device.settle();
        device.type("vodokanal_new_water_readings#1", "131");
        device.type("vodokanal_new_water_readings#2", "52");
        holdSite();
        press("send_count_readings");
        assertNull(device.dialog());  // the confirmation comes with the site's check
        device.settle();
        holdSite();
        press("Yes");
        // While the held confirmation is pending, the readings screen does not finish.
        assertFalse(device.top().isFinishing());
        device.settle();
        assertEquals("Спасибо, показания приняты", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyAccountNumberIsNotAdded() {
        myHome(2);
        // A single space counts as an empty account number: an error is shown on the field and no
        // account is added.
        addAccount(" ", "Asanov", "Flat");
        assertNotNull(device.find("Personal account number: Please fill this field"));
        device.back();
        assertNull(device.find("Flat"));
    }
}
