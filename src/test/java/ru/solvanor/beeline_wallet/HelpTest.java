/*
 * Checks under Robolectric the help content reached from the app's main page and its More page.
 * setUp starts a server, signs a registered number in, closes any dialog and asserts that the main
 * page is on top. Hosted videos open in the app's own player with their address as an extra, while
 * the other video plays in a web view that loads an embed address. The FAQ page is checked through
 * its text and through the language script the app runs in it.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import ru.solvanor.beeline_wallet.features.video.VideoPlayerActivity;
import ru.solvanor.beeline_wallet.features.video.YoutubePlayerActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.run.WebPages;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Help: the videos from the main page and the FAQ page from the More page. */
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
        // Any dialog on the main page is closed first, so taps reach the page.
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
    public void helpVideosPlayInThePlayerOrOnYoutube() {
        device.tap("new_main_page_fragment_help");
        // The list shows each video's title with its length, here 1:35.
        assertTrue(shown(), shown().contains("\"How to pay for a service\"") && shown().contains("\"1:35\""));
        device.tap("How to pay for a service");
        assertTrue(device.top() instanceof VideoPlayerActivity);
        // The player gets the video's address in the URL extra.
        assertEquals("https://wallet-api.example/media/videos/how_to_pay.mp4", device.top().getIntent().getStringExtra("URL"));
        device.back();
        device.tap("How to identify yourself");
        assertTrue(device.top() instanceof YoutubePlayerActivity);
        WebView player = device.top().findViewById(R.id.webView);
        // The YouTube video loads in the web view with autoplay=1 added to its embed address.
        assertEquals("https://www.youtube.com/embed/Xk2PqL9mTn4?autoplay=1", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void faqPageFromTheMorePage() {
        device.tap("More");
        device.tap("more_page_help_btn");
        assertTrue(device.top() instanceof FAQWebViewActivity);
        assertTrue(shown(), shown().contains("page \"Help How do I pay for a service?"));
        WebView page = device.top().findViewById(R.id.activityWebview);
        // The app tells the FAQ page its language, en here, through a script.
        assertTrue(String.join("\n", WebPages.of(page).scripts).contains("setLanguage(\"en\")"));
    }
}
