/*
 * Exercises the main screen for a user the test server was never asked to identify. It covers the
 * account slider with its balances and pull-to-refresh, the account and locality choices saved to
 * the server, the identification prompt, banners and tiles, the More and My account pages, the
 * background choice, and a failed balance load. setUp leaves every test on NewMainActivity with
 * the identification prompt open, and most tests close it first. Server-side state is read back
 * through blocking App.getUmaiAPI() calls, and device-side state through CacheHelper.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.SliderAdapter;
import ru.solvanor.beeline_wallet.activities.loyalcards.LoyalCardsActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PaymentMethod;
import ru.solvanor.beeline_wallet.entities.Settings;
import ru.solvanor.beeline_wallet.features.settings.bg.ChangeBackgroundActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The main screen and its pages as a Beeline user uses them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A registered user who accepted the offers and set PIN 1234 opens the app and enters the PIN. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, NUMBER);
        // The flag is static and survives between tests in one JVM, so resetting it makes the
        // identification prompt show again on this unlock.
        GlobalContext.identificationPopupShown = false;
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        // The property that failedBalanceLoadLeavesTheScreenUsable sets is also JVM-wide, so
        // clearing it here keeps that test's address out of later tests.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    private void closeIdentificationPrompt() {
        if (device.dialog() != null) device.tap("close_button");
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    private Settings serverSettings() {
        // blockingFirst waits for the response, and body().getData() holds the settings as the
        // server stores them at that moment.
        return App.getUmaiAPI().getSettings().blockingFirst().body().getData();
    }

    /** The account shown on the slider's current page. */
    private PaymentMethod sliderAccount() {
        ViewPager2 slider = device.top().findViewById(R.id.viewPager);
        // The adapter's item list is indexed by the pager's current page, which gives the account
        // the user sees.
        return ((SliderAdapter) slider.getAdapter()).getItems().get(slider.getCurrentItem());
    }

    /** A finger drags the page down by 400 px and lets go. */
    private void pullDown(View v) {
        // All the events share one timestamp; the gesture is carried by the coordinates alone.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves run from y 30 to 410 in steps of 20, which makes twenty moves, so the finger
        // ends 400 px below the touch-down at y 10.
        for (int y = 30; y <= 410; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        // settle lets the refresh that the gesture started finish before the test checks the
        // screen.
        device.settle();
    }

    @Test
    public void slidersShowsEveryAccountWithItsBalanceAndPullRefreshes() {
        closeIdentificationPrompt();
        assertTrue(shows("My account: " + NUMBER));
        assertTrue(shows("Electronic wallet"));
        // The server holds 200 on the Beeline balance, which the slider shows with a decimal comma
        // as "200,".
        assertEquals(200.0, server.balance(NUMBER, "BEELINE"), 0.001);
        assertTrue(shows("200,"));
        pullDown(device.find("pull_to_refresh"));
        assertTrue(device.top() instanceof NewMainActivity);
        assertTrue(shows("200,"));
        // No toast means the refresh met no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchedAccountIsSavedAndTheSliderShowsItsBalance() throws InterruptedException {
        closeIdentificationPrompt();
        ViewPager2 slider = device.top().findViewById(R.id.viewPager);
        slider.beginFakeDrag();
        // A left drag of 70 % of the pager's width passes the halfway point, so the pager moves on
        // to the next account, which the test expects to be DOS.
        slider.fakeDragBy(-slider.getWidth() * 0.7f);
        slider.endFakeDrag();
        device.settle();
        Thread.sleep(1000); // the app caches the choice after a short delay
        device.settle();
        PaymentMethod dos = null;
        // The DOS account's id and balance are looked up on the server so they can be compared
        // with what is saved and what is shown.
        for (PaymentMethod m : App.getUmaiAPI().getMyPaymentMethods().blockingFirst().body().getData())
            if (m.getType().name().equals("DOS")) dos = m;
        // The choice must land in three places: the server settings, the device cache and the
        // slider's current page.
        assertEquals(Integer.valueOf(dos.getId()), serverSettings().getActivePaymentMethod());
        assertEquals("DOS", CacheHelper.getActivePaymentMethod(app).getType().name());
        assertEquals("DOS", sliderAccount().getType().name());
        assertEquals(dos.getBalance(), sliderAccount().getBalance());
        device.tap("new_menu_more_option");
        assertTrue(shows("Electronic wallet"));
    }

    @Test
    public void chosenLocalityIsSavedAndTheSelectorGoes() {
        closeIdentificationPrompt();
        device.tap("Select your locality");
        device.tap("Osh");
        // Osh is expected to be stored on the server as locality 2.
        assertEquals(Long.valueOf(2), serverSettings().getLocalityId());
        assertEquals("You can change your locality in settings", ShadowToast.getTextOfLatestToast());
        assertFalse(shows("Select your locality"));
    }

    @Test
    public void unidentifiedUserIsPromptedAndCanStartIdentification() {
        // No prompt is closed in this test, so the dialog opened on unlock must still be up.
        assertNotNull(device.dialog());
        device.tap("close_button");
        assertTrue(shows("Online identification"));
        device.tap("Online identification");
        assertEquals("InformationIdentificationActivity", device.top().getClass().getSimpleName());
    }

    @Test
    public void promoBannerOpensItsCampaign() {
        closeIdentificationPrompt();
        View block = device.find("new_main_page_fragment_campaigns_block");
        assertNotNull("no banners shown", block);
        // findViewById returns the first matching title inside the block, so the banner tapped, by
        // its text, is the first one.
        TextView title = block.findViewById(R.id.campaigns_block_item_title);
        device.tap(title.getText().toString());
        // Any screen other than the main one counts as the campaign having opened.
        assertFalse(device.top() instanceof NewMainActivity);
    }

    @Test
    public void usefulTileOpensItsService() {
        closeIdentificationPrompt();
        device.tap("Loyalty cards");
        assertEquals(LoyalCardsActivity.class, device.top().getClass());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void morePageShowsLimitsAndItsShortcutsOpen() {
        closeIdentificationPrompt();
        device.tap("new_menu_more_option");
        assertTrue(shows("Daily limit"));
        // No payment has been made yet, so the daily count before the slash is 0.
        assertTrue(((TextView) device.find("perDayTransactionsLimit")).getText().toString().startsWith("0/"));
        device.tap("My QR code");
        assertEquals("MyQRActivity", device.top().getClass().getSimpleName());
    }

    @Test
    public void myAccountPageShowsBalanceTariffAndOpensHistory() {
        closeIdentificationPrompt();
        device.tap("new_menu_history_option");
        assertTrue(shows("200 som."));
        // The tariff must be present and not empty; its wording is not checked.
        assertTrue(device.find("tarif") != null && ((TextView) device.find("tarif")).length() > 0);
        device.tap("Payments");
        assertEquals("HistoryActivity", device.top().getClass().getSimpleName());
    }

    @Test
    public void cvmOfferCanBeConnected() {
        closeIdentificationPrompt();
        device.tap("new_menu_history_option");
        RecyclerView offers = (RecyclerView) device.find("accountPageCvmOffersRecycler");
        assertNotNull("no offers shown", offers);
        // Only the first offer is clicked; it must bring up a confirmation dialog, and accepting
        // it must produce some toast.
        offers.getChildAt(0).performClick();
        device.settle();
        assertNotNull(device.dialog());
        device.tap("dialogButtonAccept");
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenBackgroundShowsOnTheMainPage() {
        closeIdentificationPrompt();
        device.tap("new_menu_more_option");
        // Settings' "Change main background" item opens this screen (the settings list is another job's).
        device.start(new Intent(app, ChangeBackgroundActivity.class));
        RecyclerView list = (RecyclerView) device.find("backgroundsRecyclerView");
        // The second background in the list is chosen, and the test expects it to be the grey one.
        list.getChildAt(1).performClick();
        device.settle();
        device.tap("saveBackgroundBtn");
        assertEquals("bg_grey", CacheHelper.getSavedBg(app));
        while (!(device.top() instanceof NewMainActivity)) device.back();
        ImageView bg = device.top().findViewById(R.id.mainPageBackground);
        // Robolectric's shadow records which resource a drawable was loaded from, so the check
        // compares the grey background's resource id rather than pixels.
        assertEquals(R.drawable.new_bg_grey, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedBalanceLoadLeavesTheScreenUsable() {
        closeIdentificationPrompt();
        // The server setting is moved off the running test server before the refresh, and
        // afterwards the screen must still show the old balance.
        System.setProperty(WalletServer.SERVER_SETTING, "http://127.0.0.1:9");
        // setPackage makes the broadcast explicit, so only this app's own receivers get the
        // balance update event.
        app.sendBroadcast(new Intent("balance.kg.balance_update_needed_event").setPackage(app.getPackageName()));
        device.settle();
        assertTrue(device.top() instanceof NewMainActivity);
        // The progress view must be gone once the refresh ends, and the previous "200," must
        // remain on screen.
        assertNull(device.find("account_info_progress"));
        assertTrue(shows("200,"));
        device.tap("new_menu_more_option");
        assertTrue(shows("Settings"));
    }
}
