package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import kg.balance.madinadesign.MadinaTextField;
import kg.onoi.smart_sdk.models.UserInfo;
import kg.onoi.smart_sdk.utils.ResponseWay;
import kg.onoi.smart_sdk.utils.SdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.solvanor.beeline_wallet.activities.InformationIdentificationActivity;
import ru.solvanor.beeline_wallet.activities.identification.ActivityWorkInfo;
import ru.solvanor.beeline_wallet.activities.identification.IdentificationRequestActivity;
import ru.solvanor.beeline_wallet.activities.identification.IdentificationRulesActivity;
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity;
import ru.solvanor.beeline_wallet.entities.identification.IdentificationData;
import ru.solvanor.beeline_wallet.entities.identification.IdentifyResponse;
import ru.solvanor.beeline_wallet.entities.identification.Section;
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs;

/** The wallet's identification screens: levels and limits, the address and work section, online identification. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {

    private static final String NUMBER = "996700654321";
    private WalletServer server;
    private final Device device = new Device();

    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, NUMBER);
        GlobalContext.identificationPopupShown = false;  // the main page's reminder shows once a process
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the main page's identification entry (past its reminder) to the online identification's sections. */
    private void openOnlineIdentification() {
        SignedIn.unlock(device);
        device.tap("close_button");
        device.tap("identificationStatusTitle");
        device.tap("Pass online identification");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
    }

    private void enterPin() {
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
    }

    private String text(String id) {
        return ((MadinaTextField) device.find(id)).getText();
    }

    /** The address and work section, in the Chuy region picked from the server's list. */
    private void fillAddressAndWork() {
        device.tap("Address and work");
        assertTrue(device.top() instanceof ActivityWorkInfo);
        assertEquals("Kyrgyzstan", text("countryInput"));  // the country a new address starts with
        device.tap("regionInput");
        device.tap("Chuy region");
        device.type("districtInput", "Alamudun");
        device.type("streetInput", "Lenina");
        device.type("houseNumberInput", "12");
        device.type("workPlaceInput", "Beeline");
        device.type("jobTitleInput", "Engineer");
        device.tap("btnNext");
    }

    private static String photo(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The not identified user sees both wallets' limits and is offered online identification. */
    @Test
    public void showsTheLimitsAndStartsOnlineIdentification() {
        SignedIn.unlock(device);
        device.tap("close_button");
        assertNotNull(device.find("Online identification"));
        device.tap("identificationStatusTitle");
        assertTrue(device.top() instanceof InformationIdentificationActivity);
        assertNotNull(device.find("You are not identified"));
        assertNotNull(device.find("Payments abroad and online games"));  // the Beeline balance's page
        ((InformationIdentificationActivity) device.top()).viewPager.setCurrentItem(1);  // swiped to the e-wallet's page
        assertNotNull(device.find("Transfers and cash withdrawal"));
        device.tap("Pass online identification");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        assertNotNull(device.find("Passport info"));
        assertNotNull(device.find("Address and work"));
    }

    /** Kyrgyzstan's regions come from the server's list; another country's region is typed; the section is kept filled. */
    @Test
    public void fillsTheAddressAndWork() {
        openOnlineIdentification();
        device.tap("Address and work");
        device.tap("countryInput");
        device.tap("Kazakhstan");
        device.type("regionInput", "Almaty");  // no list: free text
        assertEquals("Almaty", text("regionInput"));
        device.back();
        fillAddressAndWork();
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        IdentificationData data = new IdentificationPrefs(RuntimeEnvironment.getApplication()).getIdentificationData();
        assertEquals(2, data.getRegionCode());
        assertEquals("Chuy region", data.getAccomodationAddress().getCity());
        assertEquals("Beeline", data.getWorkPlace());
        assertTrue(data.getFillMap().get(Section.WORK_INFO));
    }

    /** The SDK hands back the passport and four photos; with the address, the three statements and the rules the request identifies the user online. */
    @Test
    public void identifiesOnline() {
        openOnlineIdentification();
        device.tap("Passport info");  // SmartID.verification: the SDK's screens take the passport and photos
        UserInfo info = SdkHelper.INSTANCE.getUserInfo();
        info.setSurname("Asanov");
        info.setName("Bakyt");
        info.setPatronymic("Uulu");
        info.setInn("21201199000123");
        info.setPassportNumber("ID1234567");
        info.setDateBirth("12.01.1990");
        info.setPassportFrontBase64(photo(0xFF0000FF));
        info.setPassportBackBase64(photo(0xFF00FF00));
        info.setUserPhotoBase64(photo(0xFFFF0000));
        info.setUserPhotoWithPassportBase64(photo(0xFF888888));
        SdkHelper.INSTANCE.getActionCallback().invoke("session-1", ResponseWay.REGISTRATION);  // as the SDK's last screen does, closing its screens
        while (!(device.top() instanceof IdentificationRequestActivity)) {
            device.top().finish();
            device.settle();
        }
        fillAddressAndWork();
        device.tap("signatureCheckbox1");
        device.tap("signatureCheckbox2");
        device.tap("signatureCheckbox3");
        device.tap("rulesLink");
        assertTrue(device.top() instanceof IdentificationRulesActivity);
        device.tap("I have read the rules");
        device.tap("rulesCheckbox");
        device.tap("sendRequestBtn");
        assertNotNull(device.find("Your identification request has been sent"));
        device.tap("OK");  // the app starts again, at its PIN
        enterPin();
        assertTrue(device.top() instanceof NewMainActivity);
        assertEquals("Identification", ((TextView) device.find("identificationStatusTitle")).getText().toString());
        IdentifyResponse user = App.getUmaiAPI().getUserInfo().blockingFirst().body().getData();
        assertEquals(IdentificationStatus.IDENTIFIED_ONLINE, user.getStatus());
        assertEquals("Asanov Bakyt Uulu", user.fullName());
        device.tap("identificationStatusTitle");  // identified online: more only at an office
        assertNotNull(device.find("You are identified online"));
        device.tap("Increase limits");
        assertNotNull(device.find("To raise your limits, come to a Beeline office with your passport"));
    }

    /** A user identified at the office is not offered online identification (More page's entry); the request screen says so and goes back to the main page. */
    @Test
    public void anIdentifiedUserIsNotSentThroughAgain() {
        server.identify(NUMBER, "Asanov Bakyt Uulu");
        SignedIn.unlock(device);
        device.tap("More");
        device.tap("Daily limit");
        assertTrue(device.top() instanceof InformationIdentificationActivity);
        assertNotNull(device.find("You are identified"));
        assertNull(device.find("identifyBtn"));
        device.open(".activities.identification.IdentificationRequestActivity");
        assertNotNull(device.find("Your account is identified"));
        device.tap("OK");  // the app starts again, at its PIN
        enterPin();
        assertTrue(device.top() instanceof NewMainActivity);
    }
}
