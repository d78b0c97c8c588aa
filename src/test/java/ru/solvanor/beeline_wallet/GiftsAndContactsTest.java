/*
 * Checks under Robolectric three things: how the app takes payees from the phone's contacts, the
 * New Year gift after a payment, and the rating prompt. setUp starts a server, puts three contacts
 * on the phone, signs in an identified user and lands on the main page. The gift and rating tests
 * share payBeeline, which makes one Beeline top-up through the catalog, and then read what the app
 * shows after paying. The contact picker is also started on its own with multiple selection, so
 * that the numbers it returns can be read from its result.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.SelectContactActivity;
import ru.solvanor.beeline_wallet.activities.SelectContactActivityKt;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.new_year_gift.NewYearGiftActivity;
import ru.solvanor.beeline_wallet.activities.new_year_gift.NewYearMyGiftsActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.run.PhoneContacts;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Payees from the phone's contacts, New Year gifts and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class GiftsAndContactsTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A registered user (PIN 1234) with two contacts on the phone opens the app and enters the PIN. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Ann Smith");
        // Shop has a four-digit number, which the picker test expects to be left out.
        new PhoneContacts().add("Ann Smith", "0555 123 456").add("Bob", "+996 700 111 222").add("Shop", "5050");
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(app, NUMBER);
        SignedIn.unlock(device);
        // Any dialog on the main page is closed so taps reach the page.
        if (device.dialog() != null) device.tap("close_button");
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactPickedForATransferFillsTheNumber() {
        device.tap("transfer_block_select_contact_btn");
        assertTrue(device.top() instanceof SelectContactActivity);
        assertNull(device.find("Shop"));  // no number that can be called from Kyrgyzstan
        device.tap("Ann Smith");
        assertTrue(device.top() instanceof NewMainActivity);
        // Non-digits are stripped so the field's formatting doesn't matter; "0555 123 456" is
        // expected as 555123456, without its leading 0.
        assertEquals("555123456", ((EditText) device.find("new_main_page_fragment_transfer_phone_number")).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void severalContactsFoundBySearchAreReturnedTogether() {
        // As a common account's members are invited (CreateCommonAccountActivity).
        Activity picker = device.start(new Intent(app, SelectContactActivity.class).putExtra(SelectContactActivityKt.KEY_MULTIPLE_SELECTION, true));
        device.type("dialog_select_contact_search", "bo");
        // idleFor moves the main looper's clock 500 ms ahead, so the delayed filter has run before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));  // the screen filters as the user pauses
        assertNull(device.find("Ann Smith"));
        device.tap("Bob");
        // Clearing the search must keep Bob selected, since both numbers are expected back.
        device.tap("dialog_select_contact_clear");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        device.tap("Ann Smith");
        device.tap("dialog_select_contact_ok_button");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String[] numbers = shadowOf(picker).getResultIntent().getStringArrayExtra(SelectContactActivityKt.KEY_CONTACT_NUMBERS);
        // Sorted so the check doesn't depend on the order the picker returns them in.
        java.util.Arrays.sort(numbers);
        // Both come back in +996 form: "0555 123 456" has its 0 replaced by the country code, and
        // "+996 700 111 222" loses its spaces.
        assertArrayEquals(new String[]{"+996555123456", "+996700111222"}, numbers);
    }

    /** Tops up a Beeline number with this amount from the Beeline balance, through the catalog. */
    private void payBeeline(String amount) {
        // At most 40 settle calls while the first tile's progress bar is shown; after that the
        // taps go ahead anyway, so a load that never ends fails on them.
        for (int i = 0; i < 40 && device.find("fast_item_1ProgressBar") != null; i++) device.settle();  // the catalog is loading
        device.tap("Catalog");
        device.tap("Mobile operators");
        device.tap("Beeline");
        device.type("enterNumberPhone", "770555111");
        // The amount is tapped by its text, so it has to match a label on the form.
        device.tap(amount);
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
    }

    @Test
    public void paymentWinsAGiftWhosePictureIsShared() {
        payBeeline("100");
        device.tap("Get your New Year gift");
        assertTrue(device.top() instanceof NewYearGiftActivity);
        assertNotNull(device.find("A New Year wish"));
        device.tap("Share");
        // The app starts a chooser; the share intent itself travels in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(device.top()).peekNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noGiftWhenTheFlagIsOffOrThePaymentIsSmall() {
        // RemoteConfigs.INSTANCE is one object for the whole process, so the flag stays set until
        // it is set back below.
        RemoteConfigs.INSTANCE.setNewYearGiftDisabled(true);
        payBeeline("100");
        assertNull(device.find("Get your New Year gift"));
        device.tap("go_to_main_page_btn");
        device.tap("Later");  // the rating prompt after the first payment
        RemoteConfigs.INSTANCE.setNewYearGiftDisabled(false);
        payBeeline("50");  // only the payment just made counts
        assertNull(device.find("Get your New Year gift"));
    }

    @Test
    public void myGiftsListsTheGiftsWonAndOpensTheirRules() {
        device.start(new Intent(app, NewYearMyGiftsActivity.class));
        // Before any payment, the screen shows its empty-state text.
        assertNotNull(device.find("No gifts yet: pay for services and win New Year gifts"));
        device.back();
        payBeeline("100");
        device.start(new Intent(app, NewYearMyGiftsActivity.class));
        // After the 100 som payment, the won gift is listed and opens in a dialog.
        device.tap("A New Year wish");
        device.rotate();
        assertNull(device.dialog());  // the gift open when the phone turns is closed
        device.tap("A New Year wish");
        assertNotNull(device.find("May the new year bring you health, luck and many happy days!"));
        device.tap("gift_dialog_close");
        device.tap("Rules");
    }

    @Test
    public void firstPaymentAsksForARatingThatGoesToTheStore() {
        RemoteConfigs.INSTANCE.setNewYearGiftDisabled(true);
        payBeeline("50");
        device.tap("go_to_main_page_btn");
        assertNotNull(device.find("How do you like the app? Rate it"));
        device.type("retingBar", "5");
        device.tap("Send");
        // A rating of 5 and Send open the store page through a market link, and the app records
        // that a rating was sent.
        assertEquals("market://details?id=ru.solvanor.beeline_wallet", shadowOf(device.top()).peekNextStartedActivity().getDataString());
        assertTrue(CacheHelper.getSendRating(app));
    }
}
