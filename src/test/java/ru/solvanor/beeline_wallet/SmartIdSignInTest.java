/*
 * Drives the SDK's sign-in screens on a Robolectric Device against a WalletServer started fresh
 * for each test. setUp installs two SDK callbacks: one records the auth session id into `session`,
 * the other counts logouts. Results are checked through those two fields. Each test reaches an SDK
 * screen through open(), which unlocks the signed-in wallet and passes its identification request
 * screen before opening the SDK activity by name. SMS codes are read from the server's records
 * rather than from the screen. Phone sign-in first needs registered(), which walks the
 * registration endpoints directly over OkHttp.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.confirm.ConfirmationActivity;
import kg.onoi.smart_sdk.ui.auth_by_inn.EmployeeInnActivity;
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity;
import kg.onoi.smart_sdk.ui.close.CloseSessionActivity;
import kg.onoi.smart_sdk.ui.face_detection.AuthFaceDetectionActivity;
import kg.onoi.smart_sdk.utils.ResponseWay;
import kg.onoi.smart_sdk.utils.SdkHelper;
import kotlin.Unit;
import ru.solvanor.beeline_wallet.activities.identification.IdentificationRequestActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/**
 * The SmartID SDK's sign-in screens. Nothing in the wallet opens them: they are
 * started by intent, as the host app that uses them would, once the wallet's identification request
 * screen has set the SDK up; the host gets the session (and the logout) through the SDK's callbacks.
 * A user signs in by phone once the registration server has registered the number; organisations
 * and their employees are the sign-in server's fixed register.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIdSignInTest {

    /**
     * NUMBER is the wallet's own signed-in user. SMART_ID_NUMBER is the number registered and then
     * typed, spaced, in phone(). WORD is the secret word set at registration and typed again when
     * access is recovered.
     */
    private static final String NUMBER = "996555123456", SMART_ID_NUMBER = "996700111222", WORD = "Issyk-Kul";
    private static final String PICTURES = "src/test/resources/pictures/";
    /**
     * Each INN here has 14 digits, so ORG.substring(0, 13) is one digit short. BAKERY is the
     * organisation that leads to the employee screen. BAKER is accepted as its employee and
     * OTHER_EMPLOYEE is refused.
     */
    private static final String ORG = "02301201710015", BAKERY = "01508201910231", BAKER = "21203199000456", OTHER_EMPLOYEE = "22505198800789";
    private WalletServer server;
    private final Device device = new Device();
    /**
     * Set only by the action callback, and only when the way is ResponseWay.AUTH. It stays null
     * until a sign-in completes, which the assertNull checks after wrong codes rely on.
     */
    private String session;
    /**
     * Incremented only by the logout callback. JUnit makes a new test instance per method, so it
     * starts at 0 in each test.
     */
    private int logouts;

    @Before
    public void setUp() {
        server = WalletServer.start();
        // The wallet user must be prepared before open() can unlock the app with SignedIn.unlock.
        SignedIn.prepare(server, NUMBER);
        // Both callbacks are Kotlin function types, so each lambda must return Unit.INSTANCE.
        // SdkHelper.INSTANCE is a singleton, so each setUp replaces the callbacks with ones bound
        // to this instance's fields.
        SdkHelper.INSTANCE.setActionCallback((id, way) -> {
            if (way == ResponseWay.AUTH) session = id;
            return Unit.INSTANCE;
        });
        SdkHelper.INSTANCE.setLogoutCallback(() -> {
            logouts++;
            return Unit.INSTANCE;
        });
    }

    @After
    public void tearDown() {
        // Cleared so that a server address set as a system property does not carry into the next
        // test.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    /** The wallet's identification request screen, which sets the SDK up, then the host opens an SDK screen. */
    private void open(String screen) {
        SignedIn.unlock(device);
        // The identification entry differs with what unlocking leaves on screen: a dialog's
        // identifyBtn when one is shown, otherwise the main page's identification block.
        device.tap(device.dialog() != null ? "identifyBtn" : "new_main_page_fragment_ident_block");
        device.tap("Pass online identification");
        // The screen path is appended to the SDK's ui package, so
        // "auth_by_phone.AuthPhoneActivity" opens that class as a host would by intent.
        device.open("kg.onoi.smart_sdk.ui." + screen);
    }

    private boolean shows(String text) {
        return device.find(text) != null;
    }

    /** A number registered through the registration server's calls, as its screens make them, and accepted by moderation. */
    private void registered(String number) throws IOException {
        String api = server.address() + "/smartidregistration.onoi.kg/api/Registration/";
        // StartRegistration takes an empty JSON body. The sessionId is cut from the raw JSON text:
        // the piece after "sessionId":" up to the next quote.
        String id = call(api + "StartRegistration/" + number, "").split("\"sessionId\":\"")[1].split("\"")[0];
        // The code is the last one the server's SmartID side sent to this number, so the SMS check
        // passes without reading a screen.
        call(api + "CheckSmsCode/" + id + "/" + server.smartId.lastCode(number), "");
        // Each pair is an upload endpoint and the picture under PICTURES that is sent to it.
        String[][] photos = {{"UploadUserPhoto", "smile.jpg"}, {"UploadPassportFront", "passport_front.jpg"},
                {"UploadPassportBack", "passport_back.jpg"}, {"UploadUserPhotoWithPassport", "selfie_with_passport.jpg"}};
        for (String[] photo : photos) {
            // Each picture goes as a multipart form part named "file" with type image/jpeg. call()
            // passes a ready RequestBody through unchanged.
            call(api + photo[0] + "/" + id, new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", photo[1],
                    RequestBody.create(new File(PICTURES + photo[1]), MediaType.get("image/jpeg"))).build());
        }
        call(api + "SetSecretWord/" + id, "{\"secretWord\":\"" + WORD + "\"}");
        call(api + "ConfirmUserRegistrationInfo/" + id, "{\"surname\":\"Asanov\",\"name\":\"Bakyt\",\"inn\":\"22001199000123\","
                + "\"passportNumber\":\"ID1234567\",\"dateBirth\":\"01.01.1990\",\"dateIssue\":\"01.02.2015\",\"dateExpiry\":\"01.02.2025\","
                + "\"authority\":\"MKK 211011\",\"address\":\"Bishkek, Chui 1\"}");
        // Moderation with "success" is expected to return null. Any other value fails the
        // registration before a test goes on.
        assertNull(server.smartId.moderate(number, "success"));
    }

    /**
     * body is either a built RequestBody or a JSON string wrapped as application/json. Every
     * request is a POST, and a non-2xx answer fails the test with the URL as the message.
     */
    private static String call(String url, Object body) throws IOException {
        RequestBody b = body instanceof RequestBody ? (RequestBody) body : RequestBody.create((String) body, MediaType.get("application/json"));
        // try-with-resources closes the response after its body text has been read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(b).build()).execute()) {
            assertTrue(url, r.isSuccessful());
            return r.body().string();
        }
    }

    /** The phone sign-in up to the SMS code screen. */
    private void phone() {
        open("auth_by_phone.AuthPhoneActivity");
        // Typed in spaced international form. The SMS screen then shows the number back as plain
        // digits.
        device.type("set_phone", "+996 700 111 222");
        device.tap("btn_next");
        assertTrue(device.top() instanceof AuthSmsConfirmActivity);
    }

    private void code(String code) {
        device.type("et_pin", code);
        device.tap("btn_next");
    }

    private void wrongCode(String right) {
        // Picks a code sure to differ from the right one: "1111" when the right code is "0000",
        // otherwise "0000". OK dismisses the error so another code can be typed.
        code(right.equals("0000") ? "1111" : "0000");
        assertTrue(shows("Wrong PIN code"));
        device.tap("OK");
    }

    /** The face check: a face, then a smile, lets the photo be taken. */
    private void facePhoto() throws Exception {
        assertTrue(device.top() instanceof AuthFaceDetectionActivity);
        // The order matters: a face first, then a smile, and only then is the photo button tapped.
        device.pick(PICTURES + "face.jpg");
        device.pick(PICTURES + "smile.jpg");
        device.tap("Take a photo");
    }

    @Test
    public void signsInByPhoneWithTheSmsPinAndTheFaceCheck_aWrongCodeSignsNobodyIn() throws Exception {
        registered(SMART_ID_NUMBER);
        phone();
        assertTrue(shows("A code was sent to " + SMART_ID_NUMBER));
        device.tap("Send the SMS again");
        assertEquals("The SMS was sent again", ShadowToast.getTextOfLatestToast());
        // Read after the resend, so this is the latest code the sign-in server sent.
        String code = server.smartIdAuth.lastCode(SMART_ID_NUMBER);
        wrongCode(code);
        assertNull(session);
        code(code);
        facePhoto();
        assertNotNull(session);
        assertTrue(device.top() instanceof IdentificationRequestActivity);
    }

    @Test
    public void signsInAnOrganisationByItsInnAndPin_aShortInnIsNotSent_aWrongPinSignsNobodyIn() {
        open("auth_by_inn.MainInnActivity");
        // Rotating before typing checks that the rebuilt screen still takes the INN and enables
        // its button.
        device.rotate();
        // With 13 digits the button stays disabled and no organisation name is looked up.
        device.type("set_inn", ORG.substring(0, 13));
        assertFalse(device.find("btn_next").isEnabled());
        assertFalse(shows("Ala-Too Trade LLC"));
        device.type("set_inn", ORG);
        assertTrue(shows("Ala-Too Trade LLC"));
        device.tap("btn_next");
        assertTrue(shows("Enter the PIN code from the SMS"));
        device.tap("Send the SMS again");
        assertEquals("The SMS was sent again", ShadowToast.getTextOfLatestToast());
        // After a resend the countdown label restarts and reads "Send again in 0…".
        assertTrue(((TextView) device.find("tv_repeate")).getText().toString().startsWith("Send again in 0"));
        String code = server.smartIdAuth.lastCode(ORG);
        wrongCode(code);
        assertNull(session);
        code(code);
        assertNotNull(session);
    }

    @Test
    public void signsInAnEmployeeOfAnOrganisation_anEmployeeOfAnotherIsRefused() {
        open("auth_by_inn.MainInnActivity");
        device.type("set_inn", BAKERY);
        device.tap("btn_next");
        assertTrue(device.top() instanceof EmployeeInnActivity);
        device.type("set_inn", OTHER_EMPLOYEE);
        device.tap("btn_next");
        // OTHER_EMPLOYEE is refused with a toast, and the server records no code sent to that INN.
        assertEquals("The person with INN " + OTHER_EMPLOYEE + " is not an employee of Bishkek Bakery LLC", ShadowToast.getTextOfLatestToast());
        assertNull(server.smartIdAuth.lastCode(OTHER_EMPLOYEE));
        device.type("set_inn", BAKER);
        // BAKER's name shows as soon as the INN is typed, before Next is tapped.
        assertTrue(shows("Aibek Sydykov"));
        device.tap("btn_next");
        code(server.smartIdAuth.lastCode(BAKER));
        assertNotNull(session);
    }

    @Test
    public void aNumberLockedByWrongCodesRecoversItsAccessWithTheFaceAndSecretWord() throws Exception {
        registered(SMART_ID_NUMBER);
        phone();
        // Three wrong codes lock the number. Each wrong code is derived from the current last
        // code, so it truly differs.
        for (int i = 0; i < 3; i++) wrongCode(server.smartIdAuth.lastCode(SMART_ID_NUMBER));
        device.tap("Send the SMS again");
        // After a fresh SMS the right code passes. For a locked number, the face check then leads
        // to ConfirmationActivity instead of a session.
        code(server.smartIdAuth.lastCode(SMART_ID_NUMBER));
        facePhoto();
        assertTrue(device.top() instanceof ConfirmationActivity);
        assertNull(session);
        // The secret word from registration completes the recovered sign-in and yields the
        // session.
        device.type("set_secret_word", WORD);
        device.tap("btn_next");
        assertNotNull(session);
        assertTrue(device.top() instanceof IdentificationRequestActivity);
    }

    @Test
    public void closesTheSessionAndTheHostLogsOut_aClosedSessionIsRefusedAfterwards() {
        open("auth_by_inn.MainInnActivity");
        device.type("set_inn", ORG);
        device.tap("btn_next");
        code(server.smartIdAuth.lastCode(ORG));
        // Opening the close screen with the current session logs the host out once, and the screen
        // does not stay on top.
        device.open("kg.onoi.smart_sdk.ui.close.CloseSessionActivity");
        assertEquals(1, logouts);
        assertFalse(device.top() instanceof CloseSessionActivity);
        SdkHelper.INSTANCE.setSessionId(session);  // the host closes the session it kept once more
        device.open("kg.onoi.smart_sdk.ui.close.CloseSessionActivity");
        assertEquals("The session is closed", ShadowToast.getTextOfLatestToast());
        // A second close of the same session only toasts; logouts stays at 1.
        assertEquals(1, logouts);
    }
}
