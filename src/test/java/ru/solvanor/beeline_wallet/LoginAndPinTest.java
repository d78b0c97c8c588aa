/*
 * Walks the sign-in path: the splash, the number, the SMS code from the server, the two agreements
 * and the PIN made twice. It then checks how the saved PIN and token behave on later starts, on
 * forgetting, on changing the PIN and on each kind of logout. logIn stops at the agreements, and
 * logInWithPin carries on to the main screen. restart replaces the device to act as a fresh launch
 * over the same stored preferences. Each test runs against its own server, and the static
 * token-sent flag is reset so pushes register anew.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.RegistrationActivity;
import ru.solvanor.beeline_wallet.activities.WebViewActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.pin.CheckPinActivity;
import ru.solvanor.beeline_wallet.activities.pin.CreateNewPinActivity;
import ru.solvanor.beeline_wallet.activities.pin.ReEnterPinActivity;
import ru.solvanor.beeline_wallet.activities.splash.SoftOnBoardingActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.features.settings.SettingsActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.services.MyFirebaseMessagingService;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** After the SMS code: agreements, the PIN, unlocking, forgetting and changing it, logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndPinTest {

    private static final String NUMBER = "996555123456";

    private final Application app = RuntimeEnvironment.getApplication();
    private WalletServer server;
    /**
     * Not final, because restart swaps in a new device for each simulated launch.
     */
    private Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        // English is set so the taps by label text match the shown buttons.
        CacheHelper.setSelectedLanguage(app, "en");
        // Onboarding is marked viewed before the splash starts, so the splash goes on to number
        // entry.
        SoftOnBoardingActivity.Boarding.setViewed(app);
        // A static flag that outlives a test; reset so the new push token is sent in each test.
        GlobalContext.tokenSent = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the start to the agreements shown after the SMS code. */
    private void logIn() {
        device.start(new Intent(app, SplashScreenActivity.class));
        device.type("editTextEnterNumber", NUMBER.substring(3));
        device.tap("btnEnterRegistration");
        // The code the server last sent to this number is typed back, as the user would from the
        // SMS.
        device.type("editTextEnterCode", server.lastCode(NUMBER));
        device.tap("btnEnterRegistrationTwo");
    }

    private void enterPin(String pin) {
        // Each digit maps to its keypad key, so "1234" taps pinKey1 to pinKey4.
        for (char digit : pin.toCharArray()) device.tap("pinKey" + digit);
    }

    /** Logged in, agreements accepted, PIN 1234 made: the main screen. */
    private void logInWithPin() {
        logIn();
        device.tap("Terms of use");
        device.tap("Privacy policy");
        device.tap("acceptBtn");
        enterPin("1234");
        enterPin("1234");
    }

    /** The app started again later, as from the launcher. */
    private void restart() {
        device = new Device();
        // Same stored preferences, new activity stack: the splash decides from the saved PIN and
        // token where to go.
        device.start(new Intent(app, SplashScreenActivity.class));
    }

    @Test
    public void agreementsAreReadAndAcceptedBeforeThePin() {
        logIn();
        // Accepting stays disabled until both documents have been opened.
        assertFalse(device.find("acceptBtn").isEnabled());
        device.tap("linkOffer");
        assertTrue(device.top() instanceof WebViewActivity);
        device.back();
        device.tap("Terms of use");
        // Opening only one document is not enough.
        assertFalse(device.find("acceptBtn").isEnabled());
        device.tap("Privacy policy");
        device.tap("acceptBtn");
        assertTrue(device.top() instanceof CreateNewPinActivity);
    }

    @Test
    public void pinIsMadeAndConfirmedThenTheMainScreenOpens() {
        logInWithPin();
        assertTrue(device.top() instanceof NewMainActivity);
        assertFalse(CacheHelper.getPinCode(app).isEmpty());
    }

    @Test
    public void aConfirmationThatDiffersSavesNoPin() {
        logIn();
        device.tap("Terms of use");
        device.tap("Privacy policy");
        device.tap("acceptBtn");
        enterPin("1234");
        // A mismatched confirmation keeps the user on the confirming screen and saves nothing.
        enterPin("4321");
        assertTrue(device.top() instanceof ReEnterPinActivity);
        assertTrue(CacheHelper.getPinCode(app).isEmpty());
    }

    @Test
    public void nextStartUnlocksWithThePinAndNotWithAnother() {
        logInWithPin();
        restart();
        assertTrue(device.top() instanceof CheckPinActivity);
        enterPin("4321");
        // A wrong PIN keeps the lock screen on top.
        assertTrue(device.top() instanceof CheckPinActivity);
        enterPin("1234");
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @Test
    public void forgottenPinWipesTheLoginAndAsksForTheNumber() {
        logInWithPin();
        restart();
        device.tap("forgotPinCodeBtn");
        // The confirming dialog's positive button wipes the token and PIN and returns to number
        // entry.
        device.tap("button1");
        assertTrue(device.top() instanceof RegistrationActivity);
        assertFalse(CacheHelper.getToken(app).hasAccessToken());
        assertTrue(CacheHelper.getPinCode(app).isEmpty());
    }

    @Test
    public void pinIsChangedFromTheSettings() {
        logInWithPin();
        device.start(new Intent(app, SettingsActivity.class));
        // Tapped by the string resource, so the label follows the chosen language.
        device.tap(app.getString(R.string.change_pin_code));
        // Old PIN, then the new one, then its confirmation; success returns to Settings.
        enterPin("1234");
        enterPin("5678");
        enterPin("5678");
        assertTrue(device.top() instanceof SettingsActivity);
        restart();
        enterPin("1234");
        // After the change the old PIN no longer unlocks.
        assertTrue(device.top() instanceof CheckPinActivity);
        // Lets the wrong-PIN handling finish before the next digits are tapped.
        device.settle();
        enterPin("5678");
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @Test
    public void logoutUnregistersThePushTokenAndEndsTheSession() {
        logInWithPin();
        // A new push token from the messaging service is sent to the server for this number under
        // the key UMAI.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1");
        device.settle();
        assertEquals("push-token-1", server.pushToken(NUMBER, "UMAI"));
        device.start(new Intent(app, SettingsActivity.class));
        device.tap(app.getString(R.string.logout));
        device.tap("button1");
        // Logging out removes the token from the server as well as clearing the local session.
        assertNull(server.pushToken(NUMBER, "UMAI"));
        assertFalse(CacheHelper.getToken(app).hasAccessToken());
        assertTrue(device.top() instanceof RegistrationActivity);
    }

    @Test
    public void logoutPushEndsTheSession() {
        logInWithPin();
        Bundle data = new Bundle();
        data.putString("type", "logout");
        // A data message of type logout is enough to end the session without any user action.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        device.settle();
        assertTrue(device.top() instanceof RegistrationActivity);
        assertFalse(CacheHelper.getToken(app).hasAccessToken());
    }

    @Test
    public void sessionEndedByTheServerLogsOut() {
        logInWithPin();
        // The server ends the session, and the app finds out only on its next request.
        server.endSessions(NUMBER);
        // This broadcast makes the app refresh the balance, and the refresh is refused for the
        // ended session.
        app.sendBroadcast(new Intent("balance.kg.balance_update_needed_event"));
        device.settle();
        assertTrue(device.top() instanceof RegistrationActivity);
        assertFalse(CacheHelper.getToken(app).hasAccessToken());
        // The PIN is wiped too, so the next start asks for the number again.
        assertTrue(CacheHelper.getPinCode(app).isEmpty());
    }
}
