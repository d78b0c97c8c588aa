/*
 * Launches SplashScreenActivity fresh on a Device against a WalletServer whose version list some
 * tests extend. Each test follows where the start lands: the language switch, onboarding, the
 * registration screen or the forced update screen. A newer version shows up in GlobalContext's
 * static update fields.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.ForceUpdateActivity;
import ru.solvanor.beeline_wallet.activities.RegistrationActivity;
import ru.solvanor.beeline_wallet.activities.splash.SoftOnBoardingActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The start: splash, language, version check, onboarding, then the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launch() {
        // The Intent is built on Robolectric's application. Tests check the activity device.start
        // returns as the screen the start lands on.
        return device.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    @Test
    public void newUserChoosesLanguageThenOnboardingThenPhoneScreen() {
        assertTrue(launch() instanceof SplashScreenActivity);
        assertNotNull(device.find("language_switch_ru"));
        device.tap("language_switch_en");
        assertEquals("en", CacheHelper.getSelectedLanguage(RuntimeEnvironment.getApplication()));
        assertTrue(device.top() instanceof SoftOnBoardingActivity);
        // Six taps on next pass the onboarding pages and reach the registration screen.
        for (int page = 0; page < 6; page++) device.tap("activity_soft_on_boarding_next");
        assertTrue(device.top() instanceof RegistrationActivity);
        assertNotNull(device.find("editTextEnterNumber"));
        // The server has no newer version here, so the update prompt flag stays false.
        assertFalse(GlobalContext.showUpdateAlertToUser);
    }

    @Test
    public void returningUserGoesStraightToRegistration() {
        // A language already chosen and onboarding already viewed let the splash skip both.
        CacheHelper.setSelectedLanguage(RuntimeEnvironment.getApplication(), "ky");
        SoftOnBoardingActivity.Boarding.setViewed(RuntimeEnvironment.getApplication());
        assertTrue(launch() instanceof RegistrationActivity);
    }

    @Test
    public void forcedUpdateOpensForceUpdateAndNeverRegistration() {
        // A newer version marked forced: the start opens ForceUpdateActivity, and its button does
        // not lead anywhere else in the app.
        server.addVersion("22.0.0", true);
        assertTrue(launch() instanceof ForceUpdateActivity);
        device.tap("force_update_button");
        assertTrue(device.top() instanceof ForceUpdateActivity);
    }

    @Test
    public void softUpdateFlagsThePromptAndGoesOn() {
        // A newer version that is not forced only sets the prompt flag and records its name. The
        // start goes on to onboarding once a language is tapped.
        server.addVersion("22.0.0", false);
        launch();
        device.tap("language_switch_ru");
        assertTrue(GlobalContext.showUpdateAlertToUser);
        assertEquals("22.0.0", GlobalContext.newVersionName);
        assertTrue(device.top() instanceof SoftOnBoardingActivity);
    }
}
