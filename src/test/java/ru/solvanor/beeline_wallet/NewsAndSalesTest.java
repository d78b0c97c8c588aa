/*
 * Robolectric tests that drive the app through the Device helper against a WalletServer started
 * for each test. They cover the news and notifications screens, the unread counter, pushes and the
 * partner discount list. Every test starts the same way: the process-wide state in GlobalContext
 * is reset, the number is identified and signed in, the splash screen is launched, the PIN is
 * typed and any dialog on the main page is closed. Assertions read the screen through
 * device.describe(), and tearDown stops the server.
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

import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.CashBackRules;
import ru.solvanor.beeline_wallet.activities.SingleCampaignViewActivity;
import ru.solvanor.beeline_wallet.entities.Notification;
import ru.solvanor.beeline_wallet.features.notifications.NotificationsActivity;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.activities.qr.MainPageScannerActivity;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.features.sale.SaleDetailActivity;
import ru.solvanor.beeline_wallet.newsandnotifications.NewsAndNotificationsActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** News, notifications, pushes and partner discounts. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndSalesTest {

    /**
     * The subscriber's number, which names the account in every server call these tests make.
     */
    private static final String NUMBER = "996770123456";
    private WalletServer server;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Device and no
     * screen stack carries over.
     */
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in Beeline subscriber, identified at the office, opens the app and enters the PIN. */
    @Before
    public void setUp() {
        // The reset runs before the splash screen starts, so a token flag, link or push data left
        // by an earlier test cannot change where this one lands.
        GlobalContext.tokenSent = false;  // the push token, the link and the push the app last had stay for the process
        GlobalContext.deeplink = null;
        GlobalContext.deepPushData.clear();
        // The number is identified before SignedIn.prepare runs against the same server, the order
        // every test class here uses.
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan");
        SignedIn.prepare(server, NUMBER);
        // Starting from the splash screen brings up the PIN screen, which unlock() then answers.
        device.start(new Intent(app, SplashScreenActivity.class));
        unlock();
        // A dialog may cover the main page after unlocking. It is closed only when present, so the
        // taps in the tests reach the page.
        if (device.dialog() != null) device.tap("close_button");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Types the PIN 1234 one key at a time on the keys pinKey1 to pinKey4. Tests call it again
     * after a tapped push brings the app back to the PIN screen.
     */
    private void unlock() {
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    /**
     * Joins the lines of device.describe() into one string. Many assertions also pass it as their
     * message, so a failure prints the whole screen.
     */
    private String shown() {
        return String.join("\n", device.describe());
    }

    /**
     * The text is wrapped in double quotes so that only a whole quoted label matches:
     * shows("Cinema") matches "Cinema" but not "Cosmopark Cinema".
     */
    private boolean shows(String text) {
        return shown().contains('"' + text + '"');
    }

    /**
     * Counts the receivers registered on the application whose filter has the campaign_read_event
     * action. Comparing the count before and after a screen is opened and closed shows whether
     * that screen unregistered its receiver.
     */
    private long newsReadReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("campaign_read_event")).count();
    }

    /** NotificationsActivity, which nothing in the app opens, lists the notifications a host hands it, as the main page hands its own to the news screen. */
    @Test
    public void theNotificationsScreenStartedByIntentListsThem() {
        // The list is fetched through the app's own API client, blocking until the first response
        // arrives. It is copied into an ArrayList so that the Serializable overload of putExtra
        // accepts it. The assertion below needs at least two entries.
        ArrayList<Notification> list = new ArrayList<>(App.getUmaiAPI().getNotifications().blockingFirst().body().getData());
        device.start(new Intent(app, NotificationsActivity.class).putExtra("Notifications", list));
        assertTrue(shown(), shows(list.get(0).getTitle()) && shows(list.get(1).getTitle()));
    }

    @Test
    public void notificationsAndNewsInTwoTabsAndANotificationsLink() {
        // The bell on the main page opens the combined screen, whose first tab lists the
        // notifications.
        device.tap("new_main_page_fragment_notifications");
        assertTrue(device.top() instanceof NewsAndNotificationsActivity);
        assertTrue(shown(), shows("Get 2% back on payments from your Beeline balance"));
        device.tap("News");
        assertNotNull(shown(), device.find("Pay Severelectro in two taps"));  // under the first news' pictures
        device.tap("Notifications#2");  // the tab, under the title
        // Tapping a news item opens it in the single campaign screen with its full text.
        device.tap("Electricity in two taps");
        assertTrue(device.top() instanceof SingleCampaignViewActivity);
        assertTrue(shown(), shows("Pay for electricity in Bishkek from your balance or e-wallet, any time."));
    }

    /** Without a connection the notifications tab stops loading instead of spinning on. */
    @Test
    public void theNotificationsTabStopsLoadingWithoutAConnection() {
        // With the server stopped before the screen opens, its request fails, and the progress
        // view must then be gone.
        server.stop();
        device.tap("new_main_page_fragment_notifications");
        assertNull(shown(), device.find("progress"));
    }

    /** The main page's counter: two unread notifications and two unread news; seen notifications leave it. */
    @Test
    public void aReadNotificationNoLongerCountsAsUnread() {
        assertTrue(shown(), shown().contains("#newNotificationsDot \"4\""));
        // Taken before the news screen is opened, as the baseline that the screen must return to
        // once it is closed.
        long receivers = newsReadReceivers();
        device.tap("new_main_page_fragment_notifications");
        device.back();
        assertEquals(receivers, newsReadReceivers());  // the closed news screen no longer listens
        // A pull to refresh reloads the counter. The notifications have now been seen, so only the
        // two unread news remain and the dot reads 2.
        device.pull("pull_to_refresh");
        assertTrue(shown(), shown().contains("#newNotificationsDot \"2\""));
        device.tap("new_main_page_fragment_notifications");  // the tabs' badges: the news' alone
        // Counts occurrences of the badge "2". With limit -1, split keeps trailing empty parts, so
        // n matches give n + 1 parts even when the last match ends the string. Exactly one tab
        // must carry the badge.
        assertEquals(shown(), 1, shown().split("#badge \"2\"", -1).length - 1);
    }

    @Test
    public void aCampaignWithItsOffersCashbackRulesAndService() {
        // The assertion further down implies 200 on the balance beforehand: 200 + 300 − 450 = 50
        // once the tariff is connected.
        server.topUp(NUMBER, "BEELINE", 300);  // the tariff's fee is 450 som
        device.tap("new_main_page_fragment_notifications");
        device.tap("News");
        device.tap("Cashback for payments from the Beeline balance");
        assertTrue(shown(), shows("Pay for services from your Beeline balance in the app and get 2% of each payment back as cashback."));
        // Tapping an offer asks for confirmation. Accepting connects the tariff and charges its
        // fee to the Beeline balance.
        device.tap("Tariff Bonus IVI");
        device.tap("dialogButtonAccept");
        assertEquals("Successfully connected", ShadowToast.getTextOfLatestToast());
        assertEquals(50.0, server.balance(NUMBER, "BEELINE"), 0.001);
        // The rules open as their own activity, and back returns to the campaign for the remaining
        // steps.
        device.tap("more_btn");
        assertTrue(device.top() instanceof CashBackRules);
        device.back();
        device.tap("next_layout");
        device.tap("campaign_go_to_service_btn");
        // The campaign's service button leads to the payment form for that service.
        assertTrue(shown(), device.top() instanceof PaymentActivity && shows("Severelectro"));
    }

    /** Marking a news item read fails without a connection; the item opens all the same. */
    @Test
    public void aNewsItemOpensWhenItCannotBeMarkedRead() {
        List<Throwable> errors = new ArrayList<>();
        // Errors that reach RxJava's global handler, such as errors with no subscriber left to
        // receive them, are collected instead of thrown. An empty list shows that the failed
        // mark-read call was handled where it was made.
        RxJavaPlugins.setErrorHandler(errors::add);
        device.tap("new_main_page_fragment_notifications");
        device.tap("News");
        // The server is stopped after the list has loaded, so only the mark-read request made on
        // tapping fails.
        server.stop();
        device.tap("Cashback for payments from the Beeline balance");
        // The default handler is restored before the assertions, so the collecting handler does
        // not stay installed for later tests if an assertion fails.
        RxJavaPlugins.reset();
        assertTrue(errors.toString(), errors.isEmpty());
        assertTrue(shown(), shows("Pay for services from your Beeline balance in the app and get 2% of each payment back as cashback."));
    }

    @Test
    public void pushTokenGoesToBothServersAndPushesOpenADiscountAndALink() {
        // A new token from the push service must reach both servers, looked up here as UMAI and
        // DOS.
        device.push("token=fcm-token-1");
        assertEquals("fcm-token-1", server.pushToken(NUMBER, "UMAI"));
        assertEquals("fcm-token-1", server.pushToken(NUMBER, "DOS"));
        // A data push with type page, page campaigns and id 2 opens that discount. After the
        // notification is tapped, the PIN must be entered again.
        device.push("title=Cinema", "body=Second ticket as a gift", "type=page", "page=campaigns", "id=2");
        device.tap("Cinema");
        unlock();
        assertTrue(device.top() instanceof SaleDetailActivity);
        assertTrue(shown(), shows("Buy a cinema ticket and get the second one free on weekdays."));
        // A push that carries a deeplink opens the news item at that link, here the electricity
        // campaign.
        device.push("title=Severelectro news", "body=Pay in two taps", "deeplink=https://balance.kg/news/43");
        device.tap("Severelectro news");
        unlock();
        assertTrue(shown(), shows("Pay for electricity in Bishkek from your balance or e-wallet, any time."));
    }

    @Test
    public void storedPushMessagesReadAndCleared() {
        device.push("title=Weekend offer", "body=Double cashback on Saturday");
        // The screen of stored pushes is opened directly. The stored push shows as a dialog first,
        // and OK dismisses it onto the list.
        device.open(".activities.ViewPushesActivity");
        assertTrue(shown(), device.dialog() != null && shows("Double cashback on Saturday"));
        device.tap("OK");
        assertTrue(shown(), shows("Weekend offer"));
        // Deleting asks for confirmation. After Yes, the stored push is gone from the list.
        device.tap("action_delete");
        device.tap("Yes");
        assertFalse(shown(), shows("Weekend offer"));
    }

    @Test
    public void discountsFilteredByCategory() {
        device.tap("Sales");
        // Both partners are listed before filtering. The Cinema category must then leave only the
        // cinema.
        assertTrue(shown(), shows("Pizza House") && shows("Cosmopark Cinema"));
        device.tap("filter_button");
        device.tap("Cinema");
        device.tap("showSaleButton");
        assertTrue(shown(), shows("Cosmopark Cinema") && !shows("Pizza House"));
        device.tap("filter_button");
        device.rotate();
        assertNull(device.dialog());  // the filter open when the phone turns is closed
    }

    /** A favourite shows under Favorites, on the server too (a refresh), and leaves when removed. */
    @Test
    public void aFavouriteShowsUnderFavouritesUntilRemoved() {
        device.tap("Sales");
        // The tapped favorite_button marks Pizza House, as the assertion shows. The refresh
        // reloads the list from the server, so the section shows what the server keeps.
        device.tap("favorite_button");
        device.pull("refresh_layout");
        // (?s) lets .* span line breaks, so the capture is the text between the "Favorites" and
        // "All sales" headings. If either heading is missing, replaceAll leaves the whole screen
        // unchanged, it contains both partners, and the assertion fails.
        String favourites = shown().replaceAll("(?s).*\"Favorites\"(.*)\"All sales\".*", "$1");
        assertTrue(shown(), favourites.contains("Pizza House") && !favourites.contains("Cosmopark Cinema"));
        // Tapping it again removes the favourite. With none left, the Favorites heading
        // disappears.
        device.tap("favorite_button");
        assertFalse(shown(), shows("Favorites"));
    }

    @Test
    public void aDiscountsCallMapLinkShareRatingAndScan() {
        device.tap("Sales");
        device.tap("Pizza House");
        device.tap("+996555900100");
        // The phone number is handed over as a tel: URI, with + percent-encoded as %2B.
        assertEquals("tel:%2B996555900100", device.handedOver.getDataString());
        device.tap("address");
        // The address is handed over as a geo: URI with the discount's coordinates as the query.
        assertEquals("geo:0,0?q=42.8746,74.6122", device.handedOver.getDataString());
        device.tap("https://pizzahouse.example");
        assertEquals("https://pizzahouse.example", device.handedOver.getDataString());
        device.tap("share_button");
        Intent shared = device.handedOver.getParcelableExtra(Intent.EXTRA_INTENT);  // through the share chooser
        // Only the start of the shared text is checked: the campaign link followed by the start of
        // the text after it.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://shop.example/campaigns/1  Pizza 399"));
        // Typing 4 into the rating bar gives a rating of four, after which the rating label
        // appears.
        device.type("rating_bar", "4");
        assertTrue(shown(), shows("Your rating"));
        device.tap("Scan to pay");
        assertTrue(device.top() instanceof MainPageScannerActivity);
    }
}
