/*
 * Tests the ways to reach a service's payment screen on a Robolectric device: the catalog's
 * categories, the popular list and the search. setUp starts a WalletServer, signs in, closes any
 * dialog and waits for the catalog tile, so each test begins on the main screen with the catalog
 * ready. assertPaymentOpensFor is the shared end check. It confirms the exact PaymentActivity
 * class, the service passed in the intent and the service's name on screen.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.payments.ServicesActivity;
import ru.solvanor.beeline_wallet.entities.PayModel;
import ru.solvanor.beeline_wallet.entities.Service;
import ru.solvanor.beeline_wallet.features.catalog.CatalogActivity;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.features.populars.PopularsActivity;
import ru.solvanor.beeline_wallet.features.search.SearchActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The catalog, the popular services (those all users paid most first) and the search, up to the payment screen of the chosen service. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An identified user who accepted the offers and set PIN 1234 opens the app and enters the PIN. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, NUMBER);
        server.identify(NUMBER, "Asanov Bakyt Tologonovich");
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        // A dialog may cover the main screen after unlocking, so it is closed only when present.
        if (device.dialog() != null) device.tap("close_button");
        SignedIn.waitForCatalogTile(device);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The payment screen on top, opened for the service of this name. */
    private void assertPaymentOpensFor(String name) {
        // The class is compared exactly, so a subclass of PaymentActivity would fail this check.
        assertEquals(PaymentActivity.class, device.top().getClass());
        // The chosen service travels as the serializable "service" extra, and its name must match
        // the one tapped.
        assertEquals(name, ((Service) device.top().getIntent().getSerializableExtra("service")).getName());
        assertNotNull(device.find(name));
    }

    @Test
    public void catalogCategoryAndPopularServicesOpenTheirPayment() {
        // Makes one payment for service 3 through the API before the catalog opens, so the popular
        // ranking has a payment to count.
        App.getWalletAPI(app).payment(new PayModel(3, "0700123456", "50", "0", null, null, null)).blockingFirst();
        device.tap("Catalog");
        assertEquals(CatalogActivity.class, device.top().getClass());
        device.tap("Utility services");
        assertEquals(ServicesActivity.class, device.top().getClass());
        device.tap("Severelectro");
        assertPaymentOpensFor("Severelectro");
        while (!(device.top() instanceof CatalogActivity)) device.back();
        device.tap("See all");
        assertEquals(PopularsActivity.class, device.top().getClass());
        RecyclerView populars = (RecyclerView) device.find("gridView");
        // The first tile of the popular grid must be O!.
        assertEquals("O!", ((TextView) populars.getChildAt(0).findViewById(R.id.item_service_title)).getText().toString());
        device.tap("Megaline");
        assertPaymentOpensFor("Megaline");
    }

    @Test
    public void searchFindsServicesTypedInEitherScriptAndOpensTheChosenOne() {
        device.tap("Search");
        assertEquals(SearchActivity.class, device.top().getClass());
        // A query in Cyrillic finds a service named in Latin letters and leaves out others, such
        // as Beeline.
        device.type("searchBox", "газпром");
        assertNotNull(device.find("Gazprom Osh"));
        assertNull(device.find("Beeline"));
        // Typing a new query replaces the results: Latin letters now find the service named in
        // Cyrillic and drop Gazprom Osh.
        device.type("searchBox", "tazalyk");
        assertNotNull(device.find("Тазалык"));
        assertNull(device.find("Gazprom Osh"));
        device.tap("Тазалык");
        assertPaymentOpensFor("Тазалык");
    }
}
