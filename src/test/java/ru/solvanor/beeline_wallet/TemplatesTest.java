/*
 * Tests the payment-template screens against a WalletServer holding one identified user. Templates
 * are seeded and read back through the app's own WalletAPI clients from App, blocking on the first
 * emission. The screens are driven through Device. Each check compares what the screen shows with
 * what the server holds afterwards. UMAI and DOS clients are separate, so a template seeded on one
 * is not listed under the other account.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import kg.balance.madinadesign.MadinaTextField;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.solvanor.beeline_wallet.activities.TemplateFormActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.api.WalletAPI;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CreatePaymentTemplate;
import ru.solvanor.beeline_wallet.entities.PaymentTemplate;
import ru.solvanor.beeline_wallet.features.payment.PaymentActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** Payment templates: list and pay, create (also from a receipt), edit, delete, search; My home. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * The only user, identified by the server and prepared as signed in before each test.
     */
    private static final String NUMBER = "996770123456";
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Asan Asanovich");
        SignedIn.prepare(server, NUMBER);
        // Reset here because a static field keeps its value from one test into the next.
        GlobalContext.savedInTemplates = false;  // a payment opened from a template and left open hides the receipt's button for the process
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A template the user saved before (Severelectro is service 7 on UMAI, 107 on DOS). */
    private static void saved(WalletAPI api, String name, String requisite, String serviceId) {
        // Every seeded template has amount "150" and the remaining arguments false or null.
        // blockingFirst returns only after the server has answered, so the template exists before
        // the screens open.
        api.addFavourites(new CreatePaymentTemplate(name, requisite, serviceId, "150", false, null, null, null)).blockingFirst();
    }

    private static List<PaymentTemplate> templates(WalletAPI api) {
        // Reads body().getData() of the first response. Tests use get(0) only where exactly one
        // template exists.
        return api.getAllPaymentTemplates().blockingFirst().body().getData();
    }

    private void unlockAndOpenTemplates() {
        SignedIn.unlock(device);
        assertTrue(device.top() instanceof NewMainActivity);
        SignedIn.waitForCatalogTile(device);
        // fast_item_3 is the templates shortcut on the main page. It is tapped only after the
        // catalog tile has appeared.
        device.tap("fast_item_3");
    }

    private String text(String id) {
        View v = device.find(id);
        // The form fields are either MadinaTextField, which returns a String, or plain EditText.
        return v instanceof MadinaTextField ? ((MadinaTextField) v).getText() : ((EditText) v).getText().toString();
    }

    /** On the e-wallet (the DOS server) the user's templates are that server's; one tap opens its payment, filled in. */
    @Test
    public void listsTheWalletsTemplatesAndPaysOne() throws InterruptedException {
        // One template on each server. After swiping to the DOS account only the DOS one is
        // listed, and the UMAI one is absent.
        saved(App.getUmaiAPI(), "Balance light", "7654321", "7");
        saved(App.getDosAPI(), "Flat light", "1234567", "107");
        SignedIn.unlock(device);
        SignedIn.swipeTo(device, AccountType.DOS);
        device.tap("fast_item_3");
        assertNull(device.find("Balance light"));
        device.tap("Flat light");
        assertTrue(device.top() instanceof PaymentActivity);
        assertNotNull(device.find("Severelectro"));
        assertEquals("1234567", text("enterNumberService"));
        // The seeded amount "150" comes back as a number, so the field shows "150.0".
        assertEquals("150.0", text("enterSum"));
    }

    /** After paying, the receipt's button saves the payment as a template, named by the user. */
    @Test
    public void savesAPaidReceiptAsATemplate() {
        SignedIn.unlock(device);
        SignedIn.waitForCatalogTile(device);
        // Catalog path to a utility service, then a payment of 50 with that requisite.
        device.tap("fast_item_1");
        device.tap("Utility services");
        device.tap("Severelectro");
        device.type("enterNumberService", "1234567");
        device.type("enterSum", "50");
        device.tap("btnNextPayOneFragment");
        device.tap("btnPay");
        // The receipt's button opens the template form with the paid requisite filled in. After
        // saving, the button is gone from the receipt.
        device.tap("Save as template");
        assertEquals("1234567", text("template_form_requisite"));
        device.type("template_form_name", "Light");
        device.tap("Save");
        assertNull(device.find("Save as template"));
        PaymentTemplate t = templates(App.getUmaiAPI()).get(0);
        assertEquals("Light", t.getName());
        assertEquals("1234567", t.getDestination());
        // The amount is compared with a tolerance because it is a floating value.
        assertEquals(50, t.getAmount(), 0.001);
    }

    @Test
    public void deletesATemplateOnceConfirmed() {
        saved(App.getUmaiAPI(), "Flat light", "1234567", "7");
        unlockAndOpenTemplates();
        device.tap("templateOptionsIcon");
        device.tap("Delete");
        // Cancel keeps the template; only the second round, with the dialog's confirm button,
        // deletes it.
        device.tap("Cancel");
        assertNotNull(device.find("Flat light"));
        device.tap("templateOptionsIcon");
        device.tap("Delete");
        device.tap("confirm_dialog_button_confirm");
        assertNotNull(device.find("You have no templates yet"));
        assertTrue(templates(App.getUmaiAPI()).isEmpty());
    }

    @Test
    public void searchFindsTemplatesByPartOfTheName() {
        saved(App.getUmaiAPI(), "Flat light", "1234567", "7");
        saved(App.getUmaiAPI(), "Mother's water", "7654321", "6");
        unlockAndOpenTemplates();
        device.tap("Search");
        // An upper-case query still finds "Flat light", so the search ignores case, and the other
        // template drops out.
        device.type("searchBox", "LIGHT");
        assertNotNull(device.find("Flat light"));
        assertNull(device.find("Mother's water"));
        device.tap("Flat light");
        assertTrue(device.top() instanceof PaymentActivity);
    }

    /** My home: the utilities' shortcuts, and only the templates of home categories (a mobile top-up's is not), with a new one added there. */
    @Test
    public void myHomeShowsUtilitiesAndHomeTemplates() {
        saved(App.getUmaiAPI(), "Flat light", "1234567", "7");
        // Service 1 is a mobile top-up, so this template must not appear among the home ones.
        saved(App.getUmaiAPI(), "My phone", "996770123456", "1");
        SignedIn.unlock(device);
        SignedIn.waitForCatalogTile(device);
        device.tap("My home");
        assertNotNull(device.find("Gazprom"));
        assertNotNull(device.find("Severelectro Bishkek"));
        assertNotNull(device.find("Bishkek Vodokanal"));
        assertNotNull(device.find("Flat light"));
        assertNull(device.find("My phone"));
        // A template created from My home in another home category appears there. Tapping it opens
        // its payment with the requisite filled in.
        device.tap("Add a template");
        device.tap("template_form_category");
        device.tap("Internet providers");
        device.type("template_form_name", "Home internet");
        device.type("template_form_requisite", "778899");
        device.type("template_form_sum", "500");
        device.tap("Save");
        assertNotNull(device.find("Home internet"));
        device.tap("Home internet");
        assertEquals("778899", text("enterNumberService"));
    }

    @Test
    public void anEditedTemplateKeepsItsId() {
        saved(App.getUmaiAPI(), "Flat light", "1234567", "7");
        // The id is taken before the edit. Afterwards one template must remain with the same id,
        // so the edit updates rather than adds.
        int id = templates(App.getUmaiAPI()).get(0).getId();
        unlockAndOpenTemplates();
        device.tap("templateOptionsIcon");
        device.tap("Edit");
        device.type("template_form_name", "Home light");
        device.type("template_form_sum", "200");
        device.tap("Save");
        assertNotNull(device.find("Home light"));
        List<PaymentTemplate> list = templates(App.getUmaiAPI());
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getId());
        assertEquals(200, list.get(0).getAmount(), 0.001);
    }

    /** The new template's form, with its category and service picked: without a name, or without a requisite, nothing is sent. */
    @Test
    public void aTemplateWithoutANameOrARequisiteIsNotSaved() {
        unlockAndOpenTemplates();
        device.tap("Add a template");
        device.tap("template_form_category");
        device.tap("Utility services");
        device.tap("template_form_service");
        device.tap("Severelectro");
        device.type("template_form_requisite", "1234567");
        device.type("template_form_sum", "150");
        // Saving without a name leaves the form open with an error on the name field.
        device.tap("Save");
        assertTrue(device.top() instanceof TemplateFormActivity);
        assertNotNull(((EditText) device.find("template_form_name")).getError());
        device.type("template_form_name", "Flat light");
        // A single space counts as no requisite, so the second save is refused too.
        device.type("template_form_requisite", " ");
        device.tap("Save");
        assertTrue(device.top() instanceof TemplateFormActivity);
        assertNotNull(((EditText) device.find("template_form_requisite")).getError());
        // Neither attempt reached the server.
        assertTrue(templates(App.getUmaiAPI()).isEmpty());
    }
}
