/*
 * Robolectric tests of the online bank module reached from the wallet's main screen. They cover
 * borrower registration and editing, the lender list, loan applications, credit lines with
 * tranches, repayment links, crediting rules and each lender's commission calculator. setUp signs
 * the number in and unlocks the app onto NewMainActivity. Some tests fill the profile through the
 * screens, while others call registerBorrower(), which registers the same profile directly through
 * the module's LoansApi so that the loan screens open for a known borrower. Screen values are read
 * by view id through text() and field().
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kg.balance.madinadesign.MadinaTextField;
import kg.balance.online_bank.OnlineBank;
import kg.balance.online_bank.api.LoansApi;
import kg.balance.online_bank.cache.OnlineBankCacheHelper;
import kg.balance.online_bank.calculators.commisions.CreditCalculator;
import kg.balance.online_bank.models.Base64Document;
import kg.balance.online_bank.models.ClientData;
import kg.balance.online_bank.models.CompanyInstance;
import kg.balance.online_bank.models.LoanApplication;
import kg.balance.online_bank.models.RequestApplication;
import kg.balance.online_bank.models.RequestTransaction;
import kg.balance.online_bank.models.terms.Term;
import kg.balance.online_bank.pages.client.ClientInfoActivity;
import kg.balance.online_bank.pages.client.forms.ClientPersonalInfo;
import kg.balance.online_bank.pages.main.OnlineBankActivity;
import kg.balance.online_bank.pages.rules.CreditRulesActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.AccessToken;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The online bank: the borrower profile, lenders, loans, credit lines and their rules. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBankTest {

    /**
     * The borrower's number. The token payload below also names the user by it.
     */
    private static final String NUMBER = "996555123456";
    private WalletServer server;
    private final Device device = new Device();
    private final Application app = RuntimeEnvironment.getApplication();

    /** A signed-in user on the main screen. */
    @Before
    public void setUp() {
        server = WalletServer.start();
        server.identify(NUMBER, "Asanov Bakyt");
        SignedIn.prepare(server, NUMBER);
        CacheHelper.saveRegisteredNumber(app, NUMBER);
        SignedIn.unlock(device);
        if (device.dialog() != null) device.tap("close_button");
        // Every test begins from the main screen. This check fails early if unlocking or the
        // dialog left the app somewhere else.
        assertTrue(device.top() instanceof NewMainActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Half an hour is left on the access token: the tile refreshes it, and the loans server knows the user by the new one. */
    @Test
    public void theTileRefreshesAShortLivedTokenAndShowsIfIAmABorrower() {
        AccessToken token = CacheHelper.getToken(app);
        // The payload's exp is the current epoch second plus 1800, that is, half an hour from now.
        String payload = "{\"user_name\":\"" + NUMBER + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 1800) + "}";
        // A token shaped as three dot-separated parts, with the payload URL-safe Base64 encoded
        // without padding. The test checks nothing in the other two parts.
        String expiring = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".x";
        token.setAccessToken(expiring);
        // Saved back so that the app reads the short-lived token when the tile is tapped.
        CacheHelper.saveToken(app, token);
        device.tap("Online bank");
        assertTrue(device.top() instanceof OnlineBankActivity);
        // The cached token is different afterwards, so the tile replaced it.
        assertFalse(expiring.equals(CacheHelper.getToken(app).getAccessToken()));
        // Before registration the user is not a borrower, so the page offers to become one.
        assertTrue(device.find("Become a borrower") != null);
        // After registering through the loans client, leaving and reopening the page shows the
        // registered name, first name first.
        registerBorrower();
        device.back();
        device.tap("Online bank");
        assertEquals("Bakyt Asanov", text("clientName"));
    }

    @Test
    public void fillsAndUpdatesTheBorrowerProfile() throws IOException {
        // One temporary image serves for both passport sides and the income statement.
        String photo = photo();
        device.tap("Online bank");
        device.tap("Become a borrower");
        device.tap("Personal data");
        device.type("lastNameInput", "Asanov");
        device.type("firstNameInput", "Bakyt");
        device.type("monthRevenueInput", "25000");
        device.tap("btnNext");
        device.tap("Passport data");
        device.type("innInput", "21503199000123");
        device.type("passportNumberInput", "ID1234567");
        // The issued date is picked in a calendar dialog: day 15, then OK.
        device.tap("issuedDateInput");
        device.tap("15");
        device.tap("okBtn");
        device.type("issuedByInput", "MKK 50-01");
        device.tap("Passport front side");
        device.pick(photo);
        device.tap("Passport back side");
        device.pick(photo);
        device.tap("btnNext");
        device.tap("Address");
        // The taps come in pairs, each drop-down and then the item to pick in it: region, then
        // district, then village.
        for (String pick : new String[]{"regionInput", "Chuy region", "districtInput", "Alamudun district", "villageInput", "Lebedinovka"})
            device.tap(pick);
        device.type("streetInput", "Lenina");
        device.type("houseNumberInput", "12");
        // The checkbox makes the actual address the same as the registration address, which is why
        // the actual address later shows Lebedinovka.
        device.tap("sameAddressCheckbox");
        device.tap("btnNext");
        device.tap("Work and income");
        device.tap("jobTypeInput");
        device.tap("Employee");
        device.tap("Income statement");
        device.pick(photo);
        device.tap("btnNext");
        // Saving sends the profile, and the online bank page then shows the name.
        device.tap("Save");
        assertEquals("Bakyt Asanov", text("clientName"));
        device.tap("userBlock");
        device.tap("Personal data");
        // Only the revenue is changed and saved. The profile is then opened again to read both
        // sections back.
        device.type("monthRevenueInput", "40000");
        device.tap("btnNext");
        device.tap("Save");
        device.tap("userBlock");
        device.tap("Actual address");
        assertEquals("Lebedinovka", field("villageInput"));
        device.back();
        device.tap("Personal data");
        // The revenue is held as a float (registerBorrower sets it as 25000f), hence the text
        // 40000.0.
        assertEquals("40000.0", field("monthRevenueInput"));  // as the server now keeps it
    }

    /** The lenders with their limits and rates; one that takes no applications says why. */
    @Test
    public void comparesTheLenders() {
        device.tap("Online bank");
        device.tap("Get a loan");
        // The rate view sits in the same row as the lender's name. Searching only that row picks
        // FINCA's rate and not another lender's.
        View finca = (View) device.find("FINCA Bank").getParent();
        assertEquals("28%", ((TextView) finca.findViewById(kg.balance.online_bank.R.id.annualRate)).getText().toString());
        assertTrue(device.find("Up to 30 000 som") != null);
        // Oxus takes no applications, so tapping it opens a dialog with the reason instead of the
        // loan form.
        device.tap("Oxus");
        assertTrue(device.dialog() != null);
        assertTrue(device.find("Oxus takes no applications until the end of the month") != null);
        device.rotate();
        assertNull(device.dialog());
    }

    @Test
    public void appliesForALoanAndSeesItsStatus() {
        registerBorrower();
        device.tap("Online bank");
        device.tap("Get a loan");
        device.tap("FINCA Bank");
        // Seek bar position 4 gives 5000 som, the sum issued below. Over 3 months the payment is
        // 5000 / 3 = 1666.67, shown as 1667, with a commission of 115.
        device.type("sumSeekbar", "4");
        device.tap("3 months");
        assertEquals("115 som", text("commissionSum"));
        assertEquals("1667 som", text("monthlyPaymentSum"));
        // Until the rules are accepted, the application is refused with a toast and nothing is
        // sent.
        device.tap("getLoanBtn");
        assertEquals("Please accept the crediting rules", ShadowToast.getTextOfLatestToast());
        device.tap("rulesCheckbox");
        device.tap("getLoanBtn");
        assertEquals("Application sent", text("statusTitle"));
        assertEquals("New", text("applicationStatus"));
        device.back();
        device.tap("FINCA Bank");  // the lender has decided since
        assertEquals("Application approved", text("statusTitle"));
        assertEquals("5000 som", text("issuedSum"));
        assertEquals("Active", text("applicationStatus"));
    }

    @Test
    public void opensACreditLineAndDrawsATranche() {
        registerBorrower();
        device.tap("Online bank");
        device.tap("Get a loan");
        device.tap("Pervaya MFK");
        device.type("sumSeekbar", "4");
        device.tap("rulesCheckbox");
        // The credit line opens at position 4, that is 5000 som, with all of it available.
        device.tap("Open a credit line");
        assertEquals("5000 som", text("issuedSum"));
        assertEquals("5000 som", text("availableSum"));
        // Position 1 draws a tranche of 2000 som, leaving 5000 − 2000 = 3000 available.
        device.type("sumSeekbar", "1");
        device.tap("Get the money");
        assertEquals("2000 som", text("transactionSum"));
        assertEquals("Active", text("transactionStatus"));
        assertEquals("3000 som", text("availableSum"));
    }

    /** The pay link goes to the wallet's payment page for the lender's service. */
    @Test
    public void repaysACreditLineByItsPayLink() {
        LoansApi loans = registerBorrower();
        // A credit line and a tranche of 2000 som are set up through the loans client, so the
        // lender's page has something to repay.
        LoanApplication line = loans.createApplication(0, new RequestApplication(60, 5000, 0, 1)).blockingFirst().body().getData();
        loans.getCompanyApplications(0).blockingFirst();
        loans.createTransaction(0, line.getId(), new RequestTransaction(60, 2000, 0)).blockingFirst();
        device.tap("Online bank");
        device.tap("Get a loan");
        device.tap("Pervaya MFK");
        // Repay hands an ACTION_VIEW intent carrying the lender's pay link over to another app.
        device.tap("Repay");
        assertEquals(Intent.ACTION_VIEW, device.handedOver.getAction());
        assertEquals("https://payments.example/pay/first_mfk", device.handedOver.getDataString());
    }

    @Test
    public void readsALendersCreditingRules() {
        device.tap("Online bank");
        device.tap("Get a loan");
        device.tap("MKK ABN");
        device.tap("Crediting rules");
        assertTrue(device.top() instanceof CreditRulesActivity);
        // The rules text must match the ABN string resource exactly.
        assertEquals(app.getString(R.string.credit_line_rules_abn_text), text("rulesText"));
    }

    /** The form offers sums up to the lender's limit only, and no term whose minimal sum is above the chosen one. */
    @Test
    public void aLoanAboveTheLimitOrOutsideItsTermCannotBeChosen() {
        device.tap("Online bank");
        device.tap("Get a loan");
        device.tap("MKK ABN");
        // A position far past the end is held at the ABN limit of 10000 som.
        device.type("sumSeekbar", "99");
        assertEquals("10000 som", text("selectedSum"));
        // 45 days is chosen at a larger sum, and then the sum is lowered to its minimum. The
        // 45-day term becomes disabled and the selection falls back to 7 days.
        device.type("sumSeekbar", "2");
        device.tap("45 days");
        device.type("sumSeekbar", "0");
        assertFalse(device.find("45 days").isEnabled());
        assertTrue(device.find("7 days").isSelected());
    }

    @Test
    public void eachLendersCalculatorGivesItsCommission() {
        // Each line pins one lender, sum and term kind. For example, INCOM charges 250 on 5000 for
        // 15 days (5%) and 600 on 10000 for 30 days (6%), but 0 for a term in months. DOSCREDO
        // charges 1000 on 10000 for one month (10%). The UNKNOWN lender's calculator returns 0
        // rather than failing.
        assertEquals(0, commission(CompanyInstance.PMFK, 10000, new Term.Days(60)));
        assertEquals(250, commission(CompanyInstance.INCOM, 5000, new Term.Days(15)));
        assertEquals(600, commission(CompanyInstance.INCOM, 10000, new Term.Days(30)));
        assertEquals(0, commission(CompanyInstance.INCOM, 10000, new Term.Months(1)));
        assertEquals(23, commission(CompanyInstance.FINKA, 1099, new Term.Months(6)));
        assertEquals(30, commission(CompanyInstance.ABN, 500, new Term.Days(7)));
        assertEquals(70, commission(CompanyInstance.ABN, 1010, new Term.Days(15)));
        assertEquals(310, commission(CompanyInstance.ABN, 3000, new Term.Days(45)));
        assertEquals(1180, commission(CompanyInstance.ABN, 10000, new Term.Days(60)));
        assertEquals(1184, commission(CompanyInstance.OKSUS, 10000, new Term.Months(3)));
        assertEquals(1000, commission(CompanyInstance.DOSCREDO, 10000, new Term.Months(1)));
        assertEquals(0, commission(CompanyInstance.UNKNOWN, 10000, new Term.Months(1)));
    }

    @Test
    public void aProfileMissingARequiredFieldIsNotSent() {
        device.tap("Online bank");
        device.tap("Become a borrower");
        device.tap("Personal data");
        device.type("lastNameInput", "Asanov");
        // A lone dot is not a positive revenue, so the revenue label shows its message along with
        // the missing first name.
        device.type("monthRevenueInput", ".");
        device.tap("btnNext");
        assertTrue(device.top() instanceof ClientPersonalInfo);
        // Errors show in each field's label, after the field's name.
        assertEquals("First name: Please fill this field", ((TextView) device.find("firstNameInput").findViewById(R.id.my_material_text_field_label)).getText().toString());
        assertTrue(((TextView) device.find("monthRevenueInput").findViewById(R.id.my_material_text_field_label)).getText().toString().endsWith(app.getString(R.string.month_revenue_should_be_positive)));
        device.type("firstNameInput", "Bakyt");
        device.type("monthRevenueInput", "25000");
        device.tap("btnNext");
        device.tap("Save");
        // With only the personal data section filled, Save is refused and the client info screen
        // stays open.
        assertEquals("Not all sections are filled", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof ClientInfoActivity);
        device.back();
        assertTrue(device.find("Become a borrower") != null);  // the server has no profile
    }

    /**
     * Looks up the lender's calculator through the Kotlin companion of CompanyInstance and returns
     * its commission for the sum and term as an int.
     */
    private static int commission(CompanyInstance lender, int sum, Term term) {
        CreditCalculator calculator = CompanyInstance.Companion.getCalculator(lender);
        return calculator.calculateCommission(sum, term);
    }

    /**
     * A borrower registered through the app's loans client, as the profile screen registers one:
     * personal, passport and address data, both passport sides and an income statement.
     */
    private LoansApi registerBorrower() {
        // The module is initialized and given the wallet's current access token under the key
        // onlineBank_token before its loans client is taken.
        OnlineBank.INSTANCE.initialize(app);
        OnlineBankCacheHelper.INSTANCE.setToken(CacheHelper.getToken(app).getAccessToken(), "onlineBank_token", app);
        // The same data the profile screens collect. Both address groups get region code 1, the
        // same street and the same house.
        ClientData c = new ClientData();
        c.setFirstName("Bakyt");
        c.setLastName("Asanov");
        c.setMonthlyEarning(25000f);
        c.setInn("21503199000123");
        c.setDocNumber("ID1234567");
        c.setDocIssuedDate("2015-03-05");
        c.setDocIssuedBy("MKK 50-01");
        c.setRegionCode(1);
        c.setStreet("Lenina");
        c.setHouseNumber("12");
        c.setActualRegionCode(1);
        c.setActualStreet("Lenina");
        c.setActualHouseNumber("12");
        // A three-byte payload in Base64 is attached as each of the three documents.
        String image = Base64.getEncoder().encodeToString(new byte[]{1, 2, 3});
        c.setExtraFiles(List.of(Base64Document.Companion.getPassportFront(image), Base64Document.Companion.getPassportBack(image),
                Base64Document.Companion.getIncomeStatement(image)));
        LoansApi loans = OnlineBank.INSTANCE.getLoansApi();
        // blockingFirst waits for the response. Any status other than SUCCESS fails the calling
        // test here.
        assertEquals("SUCCESS", loans.registerClient(c).blockingFirst().body().getStatus());
        return loans;
    }

    /** A photo on the phone, for the gallery to hand over. */
    private static String photo() throws IOException {
        // deleteOnExit removes the file when the JVM exits. The 300 by 200 RGB image is written as
        // a real PNG so that the gallery pick can decode it.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /**
     * Reads a plain TextView's text by view id.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * Reads the text of the module's MadinaTextField, whose own getText returns the typed value.
     */
    private String field(String id) {
        return ((MadinaTextField) device.find(id)).getText();
    }
}
