/*
 * Walks the NambaFood screens as an identified user. It covers cafés filtered by search and by
 * kind of food, shops and pharmacies with their categories and search, a cart whose totals come
 * from NambaFood, and an order paid from the Beeline balance after an SMS code. setUp leaves each
 * test on the main page once the catalog tile is there. The cart lives in the static
 * GlobalContext.nambaFoodCart, which tearDown empties. Orders and balances are read back from the
 * WalletServer, and the last test calls the NambaFood API directly with a generated token and with
 * hand-made ones.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodCafeActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodCartActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodOrderActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodPharmacyActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodPharmaciesActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodShopActivity;
import ru.solvanor.beeline_wallet.activities.nambafood.NambaFoodShopsActivity;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodItem;
import ru.solvanor.beeline_wallet.entities.nambafood.NambaFoodOrder;
import ru.solvanor.beeline_wallet.plugins.nambafood.NambafoodJWTGenerator;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** NambaFood delivery: cafés, shops and pharmacies with their menus, a cart priced by NambaFood, an order paid from the wallet. */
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
        // 800 som is added here; the payment test expects the balance to be 1000 som before its
        // charge of 777.7.
        server.topUp(NUMBER, "BEELINE", 800);
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(RuntimeEnvironment.getApplication(), NUMBER);
        SignedIn.unlock(device);
        if (device.dialog() != null) device.tap("close_button");
        assertTrue(device.top() instanceof NewMainActivity);
        // The tests start with a tap on the NambaFood tile, so setUp waits until that tile is on
        // the main page.
        SignedIn.waitForCatalogTile(device);
    }

    @After
    public void tearDown() {
        // The cart is static and would otherwise carry dishes into the next test.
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
        // The plus button on the Lagman row raises it to two before the salad is added.
        device.tap("namba_food_dish_item_plus_btn");
        device.tap("Salads");
        device.tap("Add");
        device.tap("activity_namba_food_inner_cart_btn");
        assertTrue(device.top() instanceof NambaFoodCartActivity);
    }

    @Test
    public void browsesCafesByTagAndSearchAndADishsDetails() {
        device.tap("Namba Food");
        assertTrue(device.top() instanceof NambaFoodActivity);
        assertTrue(shows("All (3 cafes)"));
        device.type("activity_nambafood_search_keyword", "sushi");
        // The list changes only after the typed keyword is applied, so the test waits for that
        // change before checking.
        device.waitForChange(3);
        assertTrue(shows("Sakura"));
        assertFalse(shows("Pizza Roma"));
        // Clearing the search brings back every café, so Sakura is opened from the full list.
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
        // The filter leaves a single café, and its label carries the count.
        assertTrue(shows("National cuisine (1 cafes)"));
        assertFalse(shows("Sakura"));
        device.tap("Faiza");
        assertTrue(shows("Lagman"));
        device.tap("Salads");
        device.tap("Achichuk");
        assertTrue(shows("Tomatoes, onion and hot pepper"));
        // 120 som is Achichuk's price, which the cart totals below rely on.
        assertTrue(shows("120.0 som"));
    }

    @Test
    public void browsesShopsAndTheirProducts() {
        device.tap("fast_item_1");
        device.tap("Food");
        device.tap("Namba Food shops");
        assertTrue(device.top() instanceof NambaFoodShopsActivity);
        assertTrue(shows("All (2 shops)"));
        device.tap("Globus");
        assertTrue(device.top() instanceof NambaFoodShopActivity);
        assertTrue(shows("Milk 1 l"));
        device.tap("Bakery");
        assertTrue(shows("Bread"));
        // Choosing a category replaces the product list, so the milk goes once Bakery is chosen.
        assertFalse(shows("Milk 1 l"));
    }

    @Test
    public void browsesPharmaciesAndSearchesTheirMedicines() {
        device.tap("fast_item_1");
        device.tap("Food");
        device.tap("Namba Food pharmacies");
        assertTrue(device.top() instanceof NambaFoodPharmaciesActivity);
        assertTrue(shows("All (2 pharmacies)"));
        device.tap("Neman");
        assertTrue(device.top() instanceof NambaFoodPharmacyActivity);
        assertTrue(shows("By prescription only"));  // Amoxicillin
        device.tap("activity_namba_food_inner_search_icon");
        device.type("activity_nambafood_inner_search_input", "vita");
        // The search is applied only when Find is tapped.
        device.tap("Find");
        assertTrue(shows("Vitamin C 500 mg"));
        assertFalse(shows("Paracetamol 500 mg"));
    }

    @Test
    public void fillsACartAndGetsItsPrice() {
        fillFaizasCart();
        // 680 is two Lagman at 280 plus Achichuk at 120; adding 40 for containers and 50 for
        // delivery gives 770.
        assertEquals("680", text("cart_totals_item_food_sum"));
        assertEquals("40", text("cart_totals_item_container_sum"));
        assertEquals("50", text("cart_totals_item_delivery_sum"));
        assertEquals("770", text("cart_totals_item_total_sum"));
        device.tap("namba_food_dish_item_minus_btn");  // one Lagman less
        // One Lagman less takes 295 off the total: its own 280 and 15 of containers.
        assertEquals("475", text("cart_totals_item_total_sum"));
    }

    @Test
    public void placesTheOrderAndPaysItWithTheSmsCode() {
        fillFaizasCart();
        device.tap("Place the order");
        assertTrue(device.top() instanceof NambaFoodOrderActivity);
        device.type("activity_nambafood_order_name", "Bakyt");
        device.type("activity_nambafood_order_address", "Bishkek, Manas ave 40, apt 12");
        device.tap("Pay");
        // The 7.70 som commission is 1 % of the 770 total.
        assertTrue(shows("The payment's commission is 7.70 som"));
        device.tap("OK");
        // The SMS code is the last one the test server sent to this number.
        device.type("input_dialog_text", server.lastCode(NUMBER));
        device.tap("input_dialog_btn");
        assertTrue(shows("The order is paid: it will be delivered to your address"));
        device.tap("OK");
        assertTrue(device.top() instanceof NambaFoodCafeActivity);
        // The balance falls by 777.7, which is the 770 total plus the 7.70 commission.
        assertEquals(1000 - 777.7, server.balance(NUMBER, "BEELINE"), 0.001);
        // The order is recorded once, with NambaFood's order number, the café, the 770 total
        // without commission, its status and the address.
        assertEquals(List.of("700001 Faiza 770 paid Bishkek, Manas ave 40, apt 12"), server.nambaFood.orders());
    }

    /** The cart's price is NambaFood's: the dish's discount, the containers, and delivery, which is free from 2000 som. */
    @Test
    public void aCartsPriceIsNambaFoodsRecalculation() {
        device.tap("Namba Food");
        device.tap("Pizza Roma");
        device.tap("Add#2");  // Pepperoni, 10 % off
        assertTrue(shows("Order for 520 som"));
        device.tap("activity_namba_food_inner_cart_btn");
        // The 52 discount is 10 % of 520.
        assertEquals("-52", text("cart_totals_item_discount_sum"));
        assertEquals("588", text("cart_totals_item_total_sum"));
        for (int i = 0; i < 4; i++) device.tap("namba_food_dish_item_plus_btn");
        assertEquals("2600", text("cart_totals_item_food_sum"));
        assertEquals("0", text("cart_totals_item_delivery_sum"));
        // Five pizzas make 2600, which reaches 2000, so delivery is 0; 2440 is 2600 less the 260
        // discount plus 100.
        assertEquals("2440", text("cart_totals_item_total_sum"));
    }

    /** Removing the cart's last item closes it without asking a price; an order without an address isn't placed. */
    @Test
    public void anEmptyCartOrAnOrderWithoutAnAddressIsNotSent() {
        fillFaizasCart();
        device.tap("Place the order");
        device.type("activity_nambafood_order_name", "Bakyt");
        device.tap("Pay");
        // Without an address, Pay stops with a toast and stays on the order form, and nothing
        // reaches the server.
        assertEquals("Enter the delivery address", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof NambaFoodOrderActivity);
        assertEquals(List.of(), server.nambaFood.orders());
        device.back();
        // The cart holds three items, two Lagman and one Achichuk, so three minus taps empty it.
        device.tap("namba_food_dish_item_minus_btn");
        device.tap("namba_food_dish_item_minus_btn");
        device.tap("namba_food_dish_item_minus_btn");
        assertTrue(device.top() instanceof NambaFoodCafeActivity);
        // With the cart empty, the café screen shows no cart button.
        assertNull(device.find("activity_namba_food_inner_cart_btn"));
    }

    /** NambaFood refuses a cart or an order whose token isn't signed with the partner's key. */
    @Test
    public void aRequestWithoutAValidTokenIsRefused() {
        // The order is built directly: category 3 with one Lagman, product id 3001.
        NambaFoodOrder order = new NambaFoodOrder(3);
        NambaFoodItem lagman = new NambaFoodItem();
        lagman.setId(3001);
        order.plus(lagman);
        // A token from the app's own generator is accepted, so the 403 responses below come from
        // the token and not from the request.
        assertEquals(200, App.Companion.getNambaFoodAPI().calculate("YOUR_NAMBAFOOD_API_KEY", NambafoodJWTGenerator.INSTANCE.calculationToken(order)).blockingFirst().code());
        // The hand-made token copies the generated claims' shape (issuer, audience, type, and a
        // request with the same category and product) but is signed with a key of its own.
        String forged = Jwts.builder().setIssuer("NAMBAFOOD_ISSUER_ID_PLACEHOLDER").setAudience("nambafood.kg")
                .claim("typ", "nambafood.kg/api/v1/online_payment")
                .claim("request", Map.of("category_id", "3", "products", List.of(Map.of("category_id", "3", "product_id", "3001", "quantity", "1"))))
                .signWith(Keys.hmacShaKeyFor(new byte[32])).compact();
        assertEquals(403, App.Companion.getNambaFoodAPI().calculate("YOUR_NAMBAFOOD_API_KEY", forged).blockingFirst().code());
        assertEquals(403, App.Companion.getNambaFoodAPI().createOrder("YOUR_NAMBAFOOD_API_TOKEN", forged).blockingFirst().code());
        // An empty token is refused as well.
        assertEquals(403, App.Companion.getNambaFoodAPI().createOrder("YOUR_NAMBAFOOD_API_TOKEN", "").blockingFirst().code());
    }

    private String text(String id) {
        return ((android.widget.TextView) device.find(id)).getText().toString();
    }
}
