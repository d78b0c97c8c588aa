package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.FAQWebViewActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.run.WebPages;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Help: the FAQ page from the More page (issue 17: J137). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, "996555123456");
        CacheHelper.saveRegisteredNumber(RuntimeEnvironment.getApplication(), "996555123456");
        SignedIn.unlock(device);
        if (device.dialog() != null) device.tap("close_button");
        assertTrue(shown(), device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String shown() {
        return String.join("\n", device.describe());
    }

    @Test
    public void j137_faqPageFromTheMorePage() {
        device.tap("More");
        device.tap("more_page_help_btn");
        assertTrue(device.top() instanceof FAQWebViewActivity);
        assertTrue(shown(), shown().contains("page \"Help How do I pay for a service?"));
        WebView page = device.top().findViewById(R.id.activityWebview);
        assertTrue(String.join("\n", WebPages.of(page).scripts).contains("setLanguage(\"en\")"));
    }
}
