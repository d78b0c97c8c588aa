/*
 * Drives the registration screen through Device under Robolectric, against a WalletServer started
 * for each test, and then checks the token that CacheHelper holds. setUp fixes the language to
 * English and marks onboarding as viewed before it starts RegistrationActivity, so the form opens
 * first. Each test types a number, taps send, reads the code the server recorded, and types it
 * back or a different one.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.RegistrationActivity;
import ru.solvanor.beeline_wallet.activities.splash.SoftOnBoardingActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Registration with a phone number and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private WalletServer server;
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own Device.
     */
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        CacheHelper.setSelectedLanguage(RuntimeEnvironment.getApplication(), "en");
        SoftOnBoardingActivity.Boarding.setViewed(RuntimeEnvironment.getApplication());
        device.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneNumberGetsAnSmsCodeAndTheCodeAToken() {
        device.type("editTextEnterNumber", "555123456");
        device.tap("btnEnterRegistration");
        // The nine typed digits are looked up with the 996 prefix, as "996555123456", so the test
        // expects the app to send the full twelve-digit form.
        String code = server.lastCode("996555123456");
        device.type("editTextEnterCode", code);
        device.tap("btnEnterRegistrationTwo");
        assertTrue(CacheHelper.getToken(RuntimeEnvironment.getApplication()).hasAccessToken());
    }

    @Test
    public void wrongCodeGetsNoToken() {
        device.type("editTextEnterNumber", "555123456");
        device.tap("btnEnterRegistration");
        String code = server.lastCode("996555123456");
        // The wrong code always differs from the sent one: "1111" if the server sent "0000",
        // otherwise "0000".
        device.type("editTextEnterCode", code.equals("0000") ? "1111" : "0000");
        device.tap("btnEnterRegistrationTwo");
        assertFalse(CacheHelper.getToken(RuntimeEnvironment.getApplication()).hasAccessToken());
    }

    @Test
    public void shortNumberIsNotSent() {
        device.type("editTextEnterNumber", "55512");
        device.tap("btnEnterRegistration");
        // Five digits would be "99655512" with the prefix; null means the server recorded no code
        // for that number, so no request reached it.
        assertEquals(null, server.lastCode("99655512"));
    }
}
