/*
 * Tests Beeline cashback on a Robolectric device. setUp runs the whole earning path: it starts
 * from the splash screen, enters the PIN and pays 100 som to a Beeline number from the Beeline
 * balance, which earns 2 som of cashback. Each test then opens My account from the menu.
 * moveCashback drives the move of cashback to the balance, and the checks read the server's
 * Beeline balance, the account screen and the histories.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.SingleCampaignViewActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.myaccount.CashBackHistoryActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;
import ru.solvanor.beeline_wallet.utils.DateUtil;

/** Beeline cashback: earned by payments from the Beeline balance, moved to the balance, its history. */
@RunWith(RobolectricTestRunner.class)
public class CashBackTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An identified Beeline subscriber with PIN 1234 starts the app (which reads the cashback flag), enters the PIN and tops up a Beeline number by 100 som from the Beeline balance. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        SignedIn.prepare(server, NUMBER);
        device.start(new Intent(app, SplashScreenActivity.class));
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        // A dialog may cover the screen after unlocking, so it is closed only when present.
        if (device.dialog() != null) device.tap("close_button");
        SignedIn.waitForCatalogTile(device);
        device.tap("fast_item_1");
        device.tap("Mobile operators");
        device.tap("Beeline");
        device.type("enterNumberPhone", "770555111");
        // Tapping the preset 100 sets the amount.
        device.tap("100");
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        // Three backs leave the payment flow for the main screen.
        for (int i = 0; i < 3; i++) device.back();
        device.tap("Later");  // the rating prompt after the first payment
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** My account, its cashback moved to the balance: the amount typed, confirmed. */
    private void moveCashback(String amount) {
        // The first tap opens the amount entry and the second submits the typed amount, which the
        // confirm dialog then commits.
        device.tap("toUseCashback");
        device.type("enterSum", amount);
        device.tap("toUseCashback");
        device.tap("confirm_dialog_button_confirm");
    }

    @Test
    public void myAccountShowsTheCashbackAPaymentEarned() {
        device.tap("new_menu_history_option");
        // 2 som is the cashback on setUp's 100 som payment.
        assertNotNull(device.find("2 som."));
        // The accrual is dated today, because setUp paid during the same run.
        assertEquals(DateUtil.INSTANCE.formatDate(new Date()), ((android.widget.TextView) device.find("accrualDate")).getText().toString());
    }

    @Test
    public void cashbackIsMovedToTheBeelineBalance() {
        device.tap("new_menu_history_option");
        moveCashback("2");
        assertEquals("The cashback is on your Beeline balance", ShadowToast.getTextOfLatestToast());
        // The balance grows by the 2 som moved; the 100 before it is what remained after setUp's
        // payment.
        assertEquals(102.0, server.balance(NUMBER, "BEELINE"), 0.001);
        device.back();
        // The cashback left reads 0,00, with a decimal comma, and the move button is gone.
        assertNotNull(device.find("0,00"));
        assertNull(device.find("toUseCashback"));
    }

    @Test
    public void historyListsTheCashbackEarnedAndMoved() {
        device.tap("new_menu_history_option");
        moveCashback("2");
        device.back();
        device.tap("btnToHistory");
        assertTrue(device.top() instanceof CashBackHistoryActivity);
        assertNotNull(device.find("Cashback moved to the balance"));
        // -2.0 stands for the move and 2.0 for the accrual.
        assertNotNull(device.find("-2.0"));
        assertNotNull(device.find("2.0"));
        device.tap("Payments");
        device.tap("paymentHistoryDay");
        // The day's history counts two operations totalling 102.0, which matches the 100 som
        // payment plus the 2 som move.
        assertNotNull(device.find("2 operations for 102.0 som"));
    }

    @Test
    public void spendingMoreCashbackThanThereIsIsRefused() {
        device.tap("new_menu_history_option");
        device.tap("toUseCashback");
        device.type("enterSum", "3");
        device.tap("toUseCashback");
        // 3 som exceeds the 2 som earned, so the screen refuses it before any confirm dialog.
        assertEquals("Not enough cashback", ShadowToast.getTextOfLatestToast());
        assertNull(device.dialog());
        device.type("enterSum", "2");
        device.tap("toUseCashback");
        // The first move of 2 som succeeds.
        device.tap("confirm_dialog_button_confirm");
        device.type("enterSum", "2");  // the screen still counts the 2 som it had
        device.tap("toUseCashback");
        device.tap("confirm_dialog_button_confirm");
        // This time the server refuses, and the dialog reports the 0.0 som left.
        assertNotNull(device.find("Not enough cashback: you have 0.0 som"));
        // Only the first move reached the balance: 100 + 2.
        assertEquals(102.0, server.balance(NUMBER, "BEELINE"), 0.001);
        device.tap("confirm_dialog_button_confirm");  // opens the cashback rules
        assertTrue(device.top() instanceof SingleCampaignViewActivity);
    }
}
