package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** A service's payment screen opened from elsewhere: links, pushes, news, QR bills (issue 9: J32-J36, J38). */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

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
        GlobalContext.deeplink = null;  // the link and push the app was last opened with stay for the process
        GlobalContext.deepPushData.clear();
        server.stop();
    }

    private void unlock() {
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    /** What the screen shows, one line for each text, field and button. */
    private String shown() {
        return String.join("\n", device.describe());
    }

    private void assertPaymentScreen(String service, String requisite, String amount) {
        String shown = shown();
        assertTrue(shown, shown.startsWith("[PaymentActivity]") && shown.contains('"' + service + '"')
                && shown.contains('"' + requisite + '"') && shown.contains('"' + amount + '"'));
    }

    @Test
    public void j32_linkOpensAServiceWithRequisiteAndAmount() {
        device.link("https://wallet.example/pay/megaline?requisite=M555&amount=300");
        unlock();
        assertPaymentScreen("Megaline", "M555", "300.0");
    }

    @Test
    public void j32_pushOpensAServiceWhenItsNotificationIsTapped() {
        device.push("title=Internet bill", "body=Pay 500 som for Aknet", "type=page", "page=service", "id=aknet", "requisite=A1001", "amount=500");
        device.tap("Internet bill");
        unlock();
        assertPaymentScreen("Aknet", "A1001", "500.0");
    }

    @Test
    public void j32_newsItemOpensItsService() {
        if (device.dialog() != null) device.tap("close_button");
        device.tap("Electricity");
        device.tap("campaign_go_to_service_btn");
        assertPaymentScreen("Severelectro", "", "");
    }

    @Test
    public void j33_optimaQrLinkOpensTheBillsPayment() {
        device.link("https://qr.optimabank.kg/#000201010211" + "0".repeat(33) + "OPT7Q2M4X9K1B3N5C8D6F0" + "0".repeat(43) + "0000000000015000");
        unlock();
        assertPaymentScreen("Optima Bank", "1180000123456789", "150.0");
    }

    @Test
    public void j34_restaurantBillLinkIsCheckedAndConfirmed() {
        device.link("https://eda.kg/pay/12/ED01/T7/5f1c2a9e0b7d4c519a3e2d6f8b1c4e70/150/0");
        unlock();
        assertPaymentScreen("Yaros cafe", "T7", "150.0");
        device.tap("btnNextPayOneFragment");
        assertTrue(shown(), shown().contains("150") && !shown().contains("btnNextPayOneFragment"));
    }

    @Test
    public void j35_lalafoOrderAmountIsFetchedFirst() {
        device.link("https://wallet.example/pay/lalafo?requisite=LF1001");
        unlock();
        device.tap("lalafoCheckBtn");
        assertPaymentScreen("Lalafo", "LF1001", "250.75");
    }

    @Test
    public void j36_qrOnlyServiceSendsToTheScannerAndCinematicaToItsSite() {
        device.link("https://wallet.example/pay/bishkek_petroleum");
        unlock();
        assertTrue(shown().startsWith("[SpecialServiceActivity]") && shown().contains("Bishkek Petroleum"));
        device.tap("activity_special_qr_scaner_btn");
        assertEquals("MainPageScannerActivity", device.top().getClass().getSimpleName());
        device.back();
        device.tap("Catalog");
        device.tap("Entertainment");
        device.tap("Cinematica");
        device.tap("button1");
        assertEquals("https://cinematica.kg", device.handedOver.getDataString());
    }

    @Test
    public void j38_smartphoneOnCreditLinkOpensItsPayment() {
        device.link("https://wallet.example/special/smartphone_credit");
        unlock();
        assertPaymentScreen("Smartphone on credit", "", "");
    }
}
