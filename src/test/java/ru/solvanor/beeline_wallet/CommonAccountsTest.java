/*
 * Drives the app's fundraising screens end to end under Robolectric, against a wallet server
 * started for each test. setUp first signs in as the friend's number and uses the API to create
 * two accounts. It invites the user's number to both and closes the second. It then signs the user
 * in, so both accounts reach the user only as invitations. Tests that need an account of the
 * user's own create it through the same API before tapping, then check the top activity, the texts
 * found, toasts and the server's balances.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.CommonAccountsActivity;
import ru.solvanor.beeline_wallet.activities.DonateToCommonAccountActivity;
import ru.solvanor.beeline_wallet.activities.SelectContactActivity;
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountAdminActivity;
import ru.solvanor.beeline_wallet.activities.fundraising.CommonAccountInfoActivity;
import ru.solvanor.beeline_wallet.activities.fundraising.CreateCommonAccountActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccount;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountCreate;
import ru.solvanor.beeline_wallet.entities.commonaccounts.CommonAccountNumbers;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.PhoneContacts;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Common accounts (fundraising): mine and those I'm invited to, creating, running, donating, links. */
@RunWith(RobolectricTestRunner.class)
public class CommonAccountsTest {

    /**
     * The user's and the friend's numbers; whichever one SignedIn.prepare was last given owns the
     * accounts that create makes.
     */
    private static final String NUMBER = "996770123456", FRIEND = "996700111222";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Text codes of the friend's open and closed accounts, set in setUp; the push test opens the
     * open one by link.
     */
    private String friendsCode, closedCode;

    /**
     * A friend, registered through the server's API, raises money for a gift and invites the user, and has closed an
     * older account; then the identified user (PIN 1234, the friend and Ann in the phone's contacts) opens the app.
     */
    @Before
    public void setUp() {
        server = WalletServer.start();
        // Signing in as the friend first makes these accounts the friend's, so the user sees them
        // under Invitations, not as accounts the user runs.
        SignedIn.prepare(server, FRIEND);
        friendsCode = create("Gift for Aida", "A birthday present").getTextCode();
        // blockingFirst waits for the call, so the invitation is on the server before the user's
        // session starts.
        App.getWalletAPI(app).addContactsToCommonAccount(friendsCode, new CommonAccountNumbers(List.of(NUMBER))).blockingFirst();
        closedCode = create("Old trip", "Issyk-Kul").getTextCode();
        App.getWalletAPI(app).addContactsToCommonAccount(closedCode, new CommonAccountNumbers(List.of(NUMBER))).blockingFirst();
        // Closed only after the user is invited, so the account still appears under Invitations
        // and aClosedAccountTakesNoDonation can try to pay into it.
        App.getWalletAPI(app).closeCommonAccount(closedCode).blockingFirst();
        server.identify(NUMBER, "Asanov Asan");
        new PhoneContacts().add("Aida", "+996 700 111 222").add("Ann Smith", "0555 123 456");
        // Switches the session to the user; from here on, every create call makes an account that
        // the user administers.
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(app, NUMBER);
        SignedIn.unlock(device);
        // A dialog found on the main page after unlocking is closed first, so the following taps
        // reach the page.
        if (device.dialog() != null) device.tap("close_button");
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        // deeplink and deepPushData are static, so a link or push left over from one test would
        // otherwise still be waiting when the next test opens the app.
        GlobalContext.deeplink = null;
        GlobalContext.deepPushData.clear();
        server.stop();
    }

    /** Creates an account as the signed-in user, as the app's form sends it. */
    private CommonAccount create(String name, String description) {
        // Initial amount 0; blockingFirst takes the first response and getData the created
        // account, whose text code is used for links and pushes.
        return App.getWalletAPI(app).createCommonAccount(new CommonAccountCreate(name, description, 0)).blockingFirst().body().getData();
    }

    /** Enters PIN 1234 when the app asks for it again. */
    private void pinIfAsked() {
        // The keys are tapped only when a pinKey1 view is found, so the same call works whether or
        // not opening a link or push locks the app again.
        if (device.find("pinKey1") != null) for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    @Test
    public void myAccountsInvitationsAndCashOut() {
        create("Football team", "Balls and shirts");
        device.tap("Common accounts");
        assertTrue(device.top() instanceof CommonAccountsActivity);
        assertTrue(shows("Football team"));
        device.tap("Invitations");
        assertTrue(shows("Gift for Aida"));
        assertTrue(shows("Old trip"));
        // Cash out must lead to the payment screen offering the Elcart card.
        device.tap("Cash out");
        assertTrue(device.top() instanceof PaymentActivity);
        assertTrue(shows("Elcart card"));
    }

    @Test
    public void createsAnAccountAndInvitesContacts() {
        device.tap("Common accounts");
        device.tap("fragment_common_account_new_account_btn");
        device.type("activity_create_common_account_name", "Class trip");
        device.type("activity_create_common_account_description", "Bus to Ala-Archa");
        // A starting amount of 300 typed as text.
        device.type("activity_create_common_account_initial_amount", "300");
        device.tap("Create and invite");
        assertTrue(device.top() instanceof SelectContactActivity);
        device.tap("Aida");
        device.tap("Ann Smith");
        device.tap("dialog_select_contact_ok_button");
        assertTrue(device.top() instanceof CommonAccountAdminActivity);
        assertTrue(shows("Class trip"));
        assertTrue(shows("Invited contacts: 3"));  // the admin and the two contacts
        device.back();
        assertTrue(shows("Class trip"));
    }

    @Test
    public void invitesMoreCopiesTheLinkAndCloses() {
        String code = create("Football team", "Balls and shirts").getTextCode();
        device.tap("Common accounts");
        device.tap("Football team");
        assertTrue(device.top() instanceof CommonAccountAdminActivity);
        device.tap("Invite contacts");
        device.tap("Aida");
        device.tap("dialog_select_contact_ok_button");
        // The admin plus Aida gives 2.
        assertTrue(shows("Invited contacts: 2"));
        device.tap("Copy link");
        String link = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The link ends in the account's text code; it is read back from the clipboard and then
        // opened as a deep link.
        assertEquals("https://fundraising.example/c/" + code, link);
        device.link(link);
        pinIfAsked();
        assertTrue(device.top() instanceof CommonAccountAdminActivity);
        assertTrue(shows("Football team"));
        device.tap("Close common account");
        assertTrue(shows("Account is closed"));
        // Once the account is closed, the Invite contacts button is gone.
        assertNull(device.find("Invite contacts"));
    }

    @Test
    public void donationReachesTheAccountsTotal() {
        device.tap("Common accounts");
        device.tap("Invitations");
        device.tap("Gift for Aida");
        assertTrue(device.top() instanceof CommonAccountInfoActivity);
        device.tap("Deposit money");
        assertTrue(device.top() instanceof DonateToCommonAccountActivity);
        device.type("activity_donate_to_common_acc_edittext", "50");
        device.tap("donate_to_common_account_donate_btn");
        assertEquals("Payment made", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof CommonAccountInfoActivity);
        assertTrue(shows("50 som"));
        // The user's Beeline balance starts at 200, as the closed-account test finds it unchanged;
        // donating 50 leaves 200 - 50 = 150.
        assertEquals(150.0, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    @Test
    public void pushOpensTheAdminsViewAndALinkAParticipantsView() {
        String mine = create("Football team", "Balls and shirts").getTextCode();
        // Push fields are given as key=value pairs; type page, page common_account and the code
        // point the notification at the user's own account.
        device.push("title=Common account", "body=Your account got a donation", "type=page", "page=common_account", "code=" + mine);
        device.tap("Common account");
        pinIfAsked();
        assertTrue(device.top() instanceof CommonAccountAdminActivity);
        assertTrue(shows("Football team"));
        // A link to the friend's account, to which the user is only invited, must open the
        // participant's info screen, not the admin screen.
        device.link("https://wallet.example/c/" + friendsCode);
        pinIfAsked();
        assertTrue(device.top() instanceof CommonAccountInfoActivity);
        assertTrue(shows("Gift for Aida"));
    }

    @Test
    public void aClosedAccountTakesNoDonation() {
        device.tap("Common accounts");
        device.tap("Invitations");
        device.tap("Old trip");
        device.tap("Deposit money");
        device.type("activity_donate_to_common_acc_edittext", "50");
        device.tap("donate_to_common_account_donate_btn");
        // The donation is refused with this toast because setUp closed the account.
        assertEquals("The common account is closed", ShadowToast.getTextOfLatestToast());
        // The refused donation leaves the balance at its starting 200.
        assertEquals(200.0, server.balance(NUMBER, "BEELINE"), 0.001);
    }

    @Test
    public void anAccountWithNoNameIsNotSent() {
        device.tap("Common accounts");
        device.tap("fragment_common_account_new_account_btn");
        device.type("activity_create_common_account_description", "Bus to Ala-Archa");
        device.tap("Create and invite");
        assertEquals("Fill in the field: Name", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof CreateCommonAccountActivity);
        // setUp created accounts only as the friend, so the user's own list stays empty unless the
        // nameless form reached the server.
        assertTrue(App.getWalletAPI(app).getMyCommonAccounts().blockingFirst().body().getData().isEmpty());
    }
}
