/*
 * Robolectric tests that drive the app's screens through a Device against a WalletServer started
 * fresh for each test. The tests check a payment and theme switching, and balances reloading after
 * the network returns. They also check language chosen at first launch and later changed, and the
 * support chat passing a tapped link to an outside viewer. Theme and language changes restart the
 * app to its PIN screen, which restarted waits for. tearDown clears the server address property
 * that network sets, then stops the server.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.pin.CheckPinActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The home screen kept fresh, the app's language, the support chat. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /**
     * Typed at registration without its first three digits.
     */
    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = WalletServer.start();
        // The number must be known to the server before any sign-in or registration.
        server.identify(NUMBER, "Asanov Asan");
    }

    @After
    public void tearDown() {
        // Cleared so an address set by network(false) does not carry into the next test.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    private void pin() {
        // Taps the keypad keys by their view ids to enter PIN 1234.
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    private void signIn() {
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        // A dialog may follow unlocking; it is closed so the catalog tile can be waited for.
        if (device.dialog() != null) device.tap("close_button");
        SignedIn.waitForCatalogTile(device);
    }

    /** The user waits while the app restarts, up to its PIN screen. */
    private void restarted() {
        // Waits at most ten rounds of waitForChange(2) for CheckPinActivity to come to the top.
        for (int i = 0; i < 10 && !(device.top() instanceof CheckPinActivity); i++) device.waitForChange(2);
        assertTrue(device.top() instanceof CheckPinActivity);
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    /** The phone's network goes (the server can't be reached) or comes back, and Android says so. */
    private void network(boolean on) {
        // Switching on points SERVER_SETTING back at the running server.
        if (on) System.setProperty(WalletServer.SERVER_SETTING, server.address());
        else System.setProperty(WalletServer.SERVER_SETTING, "http://127.0.0.1:9");
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The shadowed ConnectivityManager reports matching active network info, so code reading
        // activeNetworkInfo sees the same state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The connectivity broadcast tells registered receivers about the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
    }

    @Test
    public void balanceIsFreshAfterAPaymentAndAThemeChangeRestartsTheApp() {
        signIn();
        // The balance text starts with its integer part followed by a comma.
        assertTrue(shows("200,"));
        device.tap("fast_item_1");
        device.tap("Utility services");
        device.tap("Severelectro");
        device.type("enterNumberService", "1234567");
        device.type("enterSum", "50");
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        // A receipt number view appears only once the payment has gone through.
        assertNotNull(device.find("fragment_pay_three_receipt_number"));
        while (!(device.top() instanceof NewMainActivity)) device.back();
        device.tap("otmena");  // the rating the app asks for after a first payment: later
        // 200 minus the 50 entered would be 150. The assertion expects 149, one more than the
        // entered sum, shown without a manual refresh.
        assertTrue(shows("149,"));
        device.tap("new_menu_more_option");
        device.tap("Settings");
        device.tap("checkboxValue");  // the dark theme switch
        // Toggling the theme restarts the app to the PIN screen.
        restarted();
        pin();
        assertTrue(device.top() instanceof NewMainActivity);
        // Only the night bits of uiMode are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, device.top().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals("theme:night", GlobalContext.currentTheme);  // web pages are told theme--dark
        device.tap("new_menu_more_option");
        device.tap("Settings");
        device.tap("checkboxValue");  // back to the light theme
        restarted();
        pin();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, device.top().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    /** Balances that changed while the network was gone show once it is back. */
    @Test
    public void aReconnectReloadsTheBalances() throws InterruptedException {
        signIn();
        assertTrue(shows("200,"));
        network(false);
        // Swiping to another account while offline must show the connection error toast.
        SignedIn.swipeTo(device, AccountType.DOS);
        assertEquals("Internet connection error", ShadowToast.getTextOfLatestToast());
        // The balance changes on the server while the app cannot reach it.
        server.topUp(NUMBER, "BEELINE", 100);
        network(true);
        // 300 is 200 plus the 100 topped up, shown with no user action after reconnecting.
        assertTrue(shows("300,"));
    }

    /** Chosen on the splash, the language gives the screens' texts and names the catalog; changed on the More page, it restarts the app in the new one. */
    @Test
    public void languageChosenOnTheSplashAndChangedOnTheMorePage() {
        // Starts from the splash, as on a first launch.
        device.start(new Intent(app, SplashScreenActivity.class));
        device.tap("language_switch_ky");
        // Onboarding texts switch to the chosen language immediately.
        assertTrue(shows("Кызматтар үчүн төлөө"));  // onboarding's first title
        device.tap("activity_soft_on_boarding_pass");
        device.type("editTextEnterNumber", NUMBER.substring(3));
        device.tap("btnEnterRegistration");
        // The confirmation code the server issued for this number.
        device.type("editTextEnterCode", server.lastCode(NUMBER));
        device.tap("btnEnterRegistrationTwo");
        device.tap("Terms of use");
        device.tap("Privacy policy");
        device.tap("acceptBtn");
        pin();
        // The PIN is entered twice during registration.
        pin();
        if (device.dialog() != null) device.tap("close_button");
        SignedIn.waitForCatalogTile(device);
        // The activity's configuration locale shows that the language reached its resources.
        assertEquals("ky", device.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        device.tap("fast_item_1");
        // Catalog names follow the chosen language too.
        assertTrue(shows("Коммуналдык кызматтар"));
        device.back();
        device.tap("new_menu_more_option");
        device.tap("language_switch_ru");
        // Changing the language on the More page restarts the app to the PIN screen.
        restarted();
        pin();
        if (device.dialog() != null) device.tap("close_button");
        SignedIn.waitForCatalogTile(device);
        assertEquals("ru", device.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(shows("Главная"));
        device.tap("fast_item_1");
        assertTrue(shows("Коммунальные услуги"));
    }

    /** Nothing in the app opens the chat; started by intent it loads the widget, and a link tapped in it opens outside. */
    @Test
    public void supportChatStartedByIntentHandsTappedLinksOver() throws Exception {
        // The language is stored before the activity starts, so the chat opens in English.
        CacheHelper.setSelectedLanguage(app, "en");
        // Opened by class name, since no screen navigates to it.
        device.open(".activities.OnlineSupportActivity");
        assertTrue(shows("Online support"));
        WebView page = (WebView) device.find("webview");
        ShadowWebView browser = Shadow.extract(page);
        // The loaded HTML references the widget script, showing that the page was prepared.
        assertTrue(browser.getLastLoadDataWithBaseURL().data.contains("code.jivosite.com/widget/"));
        // the page plays its part: the widget reports it is ready, then the user taps a link in the chat
        Object bridge = browser.getJavascriptInterface("JivoBridge");
        // The bridge is a private inner class, so send is reached by reflection and made
        // accessible.
        Method send = bridge.getClass().getMethod("send", String.class, String.class);
        send.setAccessible(true);
        // The call matches what the page's load callback makes.
        send.invoke(bridge, "chat.ready", "");
        // send posts to the main looper, so settling lets the delegate run.
        device.settle();
        // A main-frame link returns true, so the WebView does not load it itself.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(page, tap("https://wallet.example/faq")));
        device.settle();
        // The link ends up in a VIEW intent handed outside the app.
        assertEquals(Intent.ACTION_VIEW, device.handedOver.getAction());
        assertEquals("https://wallet.example/faq", device.handedOver.getDataString());
    }

    /**
     * Builds a main-frame GET request with a user gesture for the given URL, as a tapped link
     * would produce.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
