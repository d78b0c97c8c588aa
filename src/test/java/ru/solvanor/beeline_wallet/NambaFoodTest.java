package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodCafeActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodCartActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodOrderActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodPharmacyActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodShopActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** NambaFood delivery: cafés, shops and pharmacies with their menus, a cart priced by NambaFood, an order paid from the wallet (issue 15: J99–J103). */
@RunWith(RobolectricTestRunner.class)
public class NambaFoodTest {

    private static final String NUMBER = "996555123456";
    private WalletServer server;
    private final Device device = new Device();

    /** An identified user with 1000 som on the Beeline balance enters PIN 1234 and sees the main page. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Bakyt");
        server.topUp(NUMBER, "BEELINE", 800);
        SignedIn.prepare(server, NUMBER);
        SignedIn.unlock(device);
        if (device.dialog() != null) device.tap("close_button");
        assertTrue(device.top() instanceof NewMainActivity);
        SignedIn.waitForCatalogTile(device);
    }

    @After
    public void tearDown() {
        GlobalContext.nambaFoodCart.clear();
        server.stop();
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    /** Faiza's Lagman twice and its Achichuk in the cart, which opens. */
    private void fillFaizasCart() {
        device.tap("Namba Food");
        device.tap("Faiza");
        device.tap("Add");
        device.tap("namba_food_dish_item_plus_btn");
        device.tap("Salads");
        device.tap("Add");
        device.tap("activity_namba_food_inner_cart_btn");
        assertTrue(device.top() instanceof NambaFoodCartActivity);
    }

    @Test
    public void j99_browsesCafesByTagAndSearchAndADishsDetails() {
        device.tap("Namba Food");
        assertTrue(device.top() instanceof NambaFoodActivity);
        assertTrue(shows("All (3 cafes)"));
        device.type("activity_nambafood_search_keyword", "sushi");
        device.waitForChange(3);
        assertTrue(shows("Sakura"));
        assertFalse(shows("Pizza Roma"));
        device.type("activity_nambafood_search_keyword", "");
        device.waitForChange(3);
        device.tap("Sakura");
        assertTrue(device.top() instanceof NambaFoodCafeActivity);
        assertTrue(shows("Philadelphia roll"));
        device.back();
        device.back();
        device.tap("Namba Food");  // the kinds of food of the cafés seen before
        device.tap("activity_nambafood_filter_btn");
        device.tap("National cuisine");
        device.tap("OK");
        assertTrue(shows("National cuisine (1 cafes)"));
        assertFalse(shows("Sakura"));
        device.tap("Faiza");
        assertTrue(shows("Lagman"));
        device.tap("Salads");
        device.tap("Achichuk");
        assertTrue(shows("Tomatoes, onion and hot pepper"));
        assertTrue(shows("120.0 som"));
    }
}
