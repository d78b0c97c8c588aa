/*
 * Tests history and receipts: payments are made beforehand through the app's payment API, and then
 * the history screens are opened and their texts read. setUp only starts the server and signs an
 * identified user in; each test then opens the app through openHistory or fillSeverelectro, both
 * of which unlock it first. paid sends a PayModel for one of three service ids and asserts
 * success, so later screens find the operation on the server. Amounts on screen are totals less
 * commission, as the asserted sums show.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.ActivityHistoryPay;
import ru.solvanor.beeline_wallet.activities.HistoryInfoActivity;
import ru.solvanor.beeline_wallet.activities.MoneybackStatementActivity;
import ru.solvanor.beeline_wallet.activities.maps.PrintCheckInstruction;
import ru.solvanor.beeline_wallet.activities.myaccount.HistoryActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PayModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** History and receipts: last operations, payments and money received for a period, a receipt, a service's recent payments, the refund application. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final String NUMBER = "996770123456";
    /**
     * Service ids handed to PayModel; each test picks the service whose screens it checks.
     */
    private static final int SEVERELECTRO = 7, AKNET = 4, VEHICLE_TAX = 11;
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(RuntimeEnvironment.getApplication(), NUMBER);  // as the registration screen keeps it
    }

    @After
    public void tearDown() {
        // Clears this system property so a value set during the test can't reach the next one in
        // the same JVM.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    /** A payment from the Beeline balance made earlier, through the app's payment call (under 100 som: no SMS code). */
    private void paid(int serviceId, String account, String total, String commission, Map<String, String> details) {
        PayModel payment = new PayModel(serviceId, account, total, commission, new ArrayList<>(), null, null);
        // Service-specific fields go into getDetails after construction; the vehicle tax test
        // passes its district, village, plate and name this way.
        payment.getDetails().putAll(details);
        // blockingFirst waits for the server, so the operation exists before any history screen
        // opens.
        assertEquals(ServerStatus.SUCCESS, App.getUmaiAPI().payment(payment).blockingFirst().body().getStatus());
    }

    /** The PIN entered, then one of My account's history shortcuts. */
    private void openHistory(String shortcut) {
        SignedIn.unlock(device);
        device.tap("new_menu_history_option");
        device.tap(shortcut);
        assertTrue(device.top() instanceof HistoryActivity);
    }

    /** From the catalog, Severelectro's form filled with 50 som and checked. */
    private void fillSeverelectro() {
        SignedIn.unlock(device);
        // Waits for the catalog tile, which may still be loading, before tapping it.
        SignedIn.waitForCatalogTile(device);
        device.tap("fast_item_1");
        device.tap("Utility services");
        device.tap("Severelectro");
        device.type("enterNumberService", "1234567");
        device.type("enterSum", "50");
        device.tap("btnNextPayOneFragment");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private void pickDate(String field, LocalDate day) {
        device.tap(field);
        // The date is typed into the picker as text with a two-digit day and month and a
        // four-digit year, then confirmed with OK.
        device.type("datePicker", day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        device.tap("OK");
    }

    @Test
    public void lastOperationsShowThePaymentAndRepeatIt() {
        paid(SEVERELECTRO, "1234567", "50.50", "0.50", Map.of());
        openHistory("lastOfHistory");
        assertEquals("Severelectro", text("operationServiceName"));
        // A total of 50.50 less the 0.50 commission is shown as 50.00.
        assertEquals("50.00 c.", text("operationSum"));
        device.tap("Repeat");
        assertTrue(device.top() instanceof PaymentActivity);
        assertEquals("1234567", text("enterNumberService"));
    }

    @Test
    public void paymentsOfTheWeekWithTheirTotalAndRepeatOne() {
        paid(SEVERELECTRO, "1234567", "50.50", "0.50", Map.of());
        paid(AKNET, "A100", "30.30", "0.30", Map.of());
        openHistory("payOfHistory");
        device.tap("paymentHistoryWeek");
        // After commissions of 0.50 and 0.30, the two payments are 50.00 + 30.00, which gives the
        // 80.00 total.
        assertEquals("2 operations for 80.00 som", text("paymentsHistoryTotalsText"));
        device.tap("Repeat");
        // The Repeat tapped is the Aknet payment's, so the form opens filled with A100.
        assertEquals("A100", text("enterNumberService"));
    }

    @Test
    public void moneyReceivedThisMonthShowsItsSender() {
        // 120 som arrives in the user's Beeline balance from another number.
        server.receive(NUMBER, "BEELINE", "996555000111", 120);
        openHistory("receipts");
        device.tap("paymentHistoryMonth");
        assertEquals("1 operation for 120.00 som", text("incomeHistoryTotalsText"));
        assertEquals("Sender", text("history_item_requisite_label"));
        assertEquals("996555000111", text("operationRequisite"));
    }

    @Test
    public void aVehicleTaxReceiptGoesByEmailAndHasItsStatement() {
        paid(VEHICLE_TAX, "21234567890123", "50.50", "0.50",
                Map.of("district", "0802", "village", "080201", "autonumber", "01KG123ABC", "full_name", "Asanov Asan"));
        openHistory("lastOfHistory");
        device.tap("operationServiceName");
        assertTrue(device.top() instanceof HistoryInfoActivity);
        // The district sent as a code in details is shown by its name.
        assertEquals("Sokuluk district", text("history_info_activity_receipt_district"));
        assertEquals("01KG123ABC", text("history_info_activity_receipt_car_number"));
        device.tap("history_info_activity_receipt_send_receipt_btn");
        device.type("input_dialog_text", "asan@example.kg");
        device.tap("input_dialog_btn");
        assertEquals("The receipt will reach your e-mail within 5 minutes", ShadowToast.getTextOfLatestToast());
        device.tap("checkPrintBtn");
        assertTrue(device.top() instanceof PrintCheckInstruction);
        device.back();
        device.tap("Refund application");
        assertTrue(text("moneyback_statement_part_1").contains(NUMBER));
        // The refund is 50 som, the total less commission.
        assertEquals("Amount to return: 50 som.", text("moneyback_statement_part_3"));
    }

    @Test
    public void afterPayingTheServicesRecentPaymentsShowOnlyIt() {
        paid(AKNET, "A100", "30.30", "0.30", Map.of());
        fillSeverelectro();
        // Pays the checked Severelectro form; the earlier Aknet payment is there only to check
        // that it is left out.
        device.tap("btnPay");
        device.tap("go_to_history_btn");
        assertTrue(device.top() instanceof ActivityHistoryPay);
        assertEquals("Severelectro", text("operationServiceName"));
        // The screen reached from the success page lists only this service's payments, so the
        // Aknet account A100 is absent.
        assertNull(device.find("A100"));
    }

    @Test
    public void theRefundApplicationNamesTheNumberAndAmount() {
        fillSeverelectro();
        // The refund application is reachable from the filled form before paying.
        device.tap("moneyback_statement_text");
        assertTrue(device.top() instanceof MoneybackStatementActivity);
        assertTrue(text("moneyback_statement_part_1").contains(NUMBER));
        assertEquals("Amount to return: 50 som.", text("moneyback_statement_part_3"));
    }

    /** A period's payments are those made on its days, both included. */
    @Test
    public void aPeriodLeavesOutPaymentsMadeOutsideIt() {
        paid(SEVERELECTRO, "1234567", "50.50", "0.50", Map.of());
        openHistory("payOfHistory");
        device.tap("paymentHistoryPeriod");
        // From and To both set to yesterday leave out today's payment, so the empty-period text
        // shows.
        pickDate("paymentHistoryEnterFrom", LocalDate.now().minusDays(1));
        pickDate("paymentHistoryEnterTo", LocalDate.now().minusDays(1));
        device.tap("showButton");
        assertNotNull(device.find("No payments in this period"));
        // From stays at yesterday and To moves to today; both ends are included, so the 50.50
        // payment shows as 1 operation for 50.00.
        pickDate("paymentHistoryEnterTo", LocalDate.now());
        device.tap("showButton");
        assertEquals("1 operation for 50.00 som", text("paymentsHistoryTotalsText"));
    }
}
