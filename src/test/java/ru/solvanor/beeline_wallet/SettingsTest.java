/*
 * Runs the More-page flows through Device against a WalletServer started per test, after signIn
 * identifies the user, prepares the session, unlocks the app and opens More. A second client,
 * built on java.net.http, acts as another phone: it posts straight to the server's site-api paths
 * with its own User-Agent, which creates a separate session and a referral use outside the app.
 * The assertions read widget text, intents handed to other apps, a file in app storage, the
 * clipboard, toasts and the server's own answers.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.AboutBalanceActivity;
import ru.solvanor.beeline_wallet.activities.RegistrationActivity;
import ru.solvanor.beeline_wallet.activities.WebViewActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.features.easteregg.EasterEggActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Settings, active sessions, about the app, referral codes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * NUMBER signs in on the device; FRIEND only ever signs in through the second client.
     */
    private static final String NUMBER = "996555123456", FRIEND = "996700111222";
    private WalletServer server;
    private final Device device = new Device();
    /**
     * Robolectric's application, used for CacheHelper, the package manager, the files directory
     * and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = WalletServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The identified user opens the app with PIN 1234 and goes to More. */
    private void signIn() {
        server.identify(NUMBER, "Asanov Bakyt Uulu");
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(app, NUMBER);
        SignedIn.unlock(device);
        // If a dialog shows after unlocking, close_button dismisses it so that the tap on More
        // reaches the page.
        if (device.dialog() != null) device.tap("close_button");
        device.tap("More");
    }

    /** Another phone (a Pixel 7) asks for an SMS code for a number, with a referral code or none, and signs in with it; its access token. */
    private String otherPhone(String number, String referral) throws Exception {
        // The OTP request carries referred_code, which is empty when there is none; the JSON is
        // built by concatenation, so the code must not contain a quote.
        call("POST", "users/" + number + "/otp", null, "{\"referred_code\":\"" + referral + "\"}");
        // A password grant with the code the server just recorded for that number, sent with the
        // app's Basic header and an empty body.
        String token = call("POST", "oauth/token?grant_type=password&username=" + number + "&password=" + server.lastCode(number),
                "Basic " + Utils.getHash(), "").body();
        // The regex keeps only the access_token value; if nothing matches, replaceAll returns the
        // body unchanged.
        return token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    private HttpResponse<String> call(String method, String path, String authorization, String body) throws Exception {
        // The URL is the server address, then the fixed site-api prefix, then the path; a null
        // body sends none, as the GET calls need.
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(server.address() + "/wallet-api.example/site-api/" + path))
                .header("User-Agent", "Pixel 7").header("Source", "android").header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // The header is set only when given, so the OTP request goes without one.
        if (authorization != null) r.header("Authorization", authorization);
        // Each call builds a new client; send blocks until the reply arrives and does not throw on
        // a 4xx status, so callers read statusCode().
        return HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString());
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Settings show who I am, keep my locality, hand my identification application to a PDF viewer, open legal documents, log out. */
    @Test
    public void settings() throws Exception {
        ComponentName viewer = new ComponentName("com.pdf.viewer", "com.pdf.viewer.Viewer");  // the phone has a PDF viewer
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        // Registers a component with an ACTION_VIEW, DEFAULT, application/pdf filter, so the
        // viewPdf tap finds an activity to hand the file to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        signIn();
        device.tap("more_page_settings_btn");
        assertEquals("Asanov Bakyt Uulu", text("accountFullName"));
        // The identification block depends on the user that server.identify made identified in
        // signIn.
        assertTrue(device.find("accountIdentBlock").isShown());

        device.tap("Your locality");
        device.rotate();  // the list open when the phone turns is closed
        // A null fragment for the tag "just_show_it" means the locality list was not restored
        // after the rotation.
        assertNull(((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag("just_show_it"));
        device.tap("Your locality");
        device.tap("Osh");
        assertEquals("Osh", text("choiceSelected"));
        // The choice is checked on the server as well: the settings read back through the API
        // carry the locality id 2.
        assertEquals(Long.valueOf(2), App.getUmaiAPI().getSettings().blockingFirst().body().getData().getLocalityId());

        device.tap("viewPdf");
        assertEquals("application/pdf", device.handedOver.getType());
        // The file is found in filesDir by the URI's last path segment; ISO_8859_1 maps each byte
        // to one char, so binary PDF bytes read without decoding errors.
        String file = Files.readString(new File(app.getFilesDir(), device.handedOver.getData().getLastPathSegment()).toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(file.startsWith("%PDF-1.4") && file.contains("(Full name: Asanov Bakyt Uulu)") && file.endsWith("%%EOF\n"));

        // tap returns the screen on top afterwards, here the web view with the document's text.
        assertTrue(device.tap("Terms of use") instanceof WebViewActivity);
        assertTrue(device.describe().toString().contains("Terms of use Version 1.0"));
        device.back();
        device.tap("Log out");
        assertTrue(device.tap("Yes") instanceof RegistrationActivity);
    }

    /** My sessions list this phone and another one, which I close; then the server refuses that phone. */
    @Test
    public void sessionsAndAClosedSessionIsRefused() throws Exception {
        signIn();
        // A second session for the same number, opened by the other client.
        String pixel = otherPhone(NUMBER, "");
        device.tap("more_page_settings_btn");
        device.tap("Active sessions");
        assertEquals("Current session", text("sessionItemType"));
        // The second session item shows the other client's User-Agent as its device name.
        assertEquals("Pixel 7", text("sessionItemDeviceName#2"));
        device.tap("sessionItemCloseButton");
        device.tap("Close");
        assertEquals(app.getString(R.string.session_closed_successfully), ShadowToast.getTextOfLatestToast());
        // A 401 shows that the server refuses the closed session's bearer token.
        assertEquals(401, call("GET", "userdata/sessions", "Bearer " + pixel, null).statusCode());
    }

    /** About the app shows its version; tapping the version ten times plays the animation. */
    @Test
    public void aboutAndItsAnimation() {
        signIn();
        device.tap("more_page_settings_btn");
        device.tap("About app");
        assertNotNull(device.find("21.9.1"));
        List<Activity> shown = new ArrayList<>();
        // Records every activity created from here on, so the test can see whether the tapping
        // opened a screen.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle saved) { shown.add(a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        for (int i = 0; i < 9; i++) device.tap("versionBlock");
        // Nine taps open nothing; only the tenth does.
        assertTrue(shown.isEmpty());
        device.tap("versionBlock");  // the animation plays, then its screen closes
        // The first screen created is the animation's, and it is already destroyed, which leaves
        // About on top.
        assertTrue(shown.get(0) instanceof EasterEggActivity && shown.get(0).isDestroyed());
        assertTrue(device.top() instanceof AboutBalanceActivity);
    }

    /** My referral code, how many used it (a friend did), shared and copied. */
    @Test
    public void myReferralCode() throws Exception {
        signIn();
        // Read through the app's client with the device's token.
        String code = App.getUmaiAPI().getReferralCode().blockingFirst().body().getData().getReferralCode();
        // The friend registers with that code, so the invited count becomes "1".
        otherPhone(FRIEND, code);
        device.tap("referal_btn");
        assertEquals(code, text("myReferralCodeTextView"));
        assertEquals("1", text("invitedCountText"));
        device.tap("shareCodeBtn");
        // The handed-over intent wraps the share intent in EXTRA_INTENT, as a chooser does, and
        // that intent's text must contain the code.
        assertTrue(((Intent) device.handedOver.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(code));
        device.tap("copyCodeBtn");
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A new user enters a friend's referral code at registration; it counts for the friend. */
    @Test
    public void referralCodeAtRegistration() throws Exception {
        String friend = otherPhone(FRIEND, "");
        // The friend's referral_code is cut out of the balance JSON text with the same kind of
        // regex as the token.
        String code = call("GET", "v1.3/users/balance", "Bearer " + friend, null).body().replaceAll(".*\"referral_code\":\"([^\"]+)\".*", "$1");
        // Starts from the splash screen, so language and onboarding are chosen by taps here rather
        // than set up in code.
        device.start(new Intent(app, SplashScreenActivity.class));
        device.tap("language_switch_en");
        device.tap("activity_soft_on_boarding_pass");
        device.type("editTextEnterNumber", "555123456");
        device.tap("referralCodeSwitch");
        device.type("referralCodeInput", code);
        device.tap("btnEnterRegistration");
        // The nine typed digits are registered as NUMBER, with the 996 prefix.
        device.type("editTextEnterCode", server.lastCode(NUMBER));
        device.tap("btnEnterRegistrationTwo");
        // The trailing comma in "\"count\":1," requires the field to end at 1, so a count such as
        // 10 would not match.
        assertTrue(call("GET", "referrals/count", "Bearer " + friend, null).body().contains("\"count\":1,"));
    }
}
