/*
 * Walks the SmartID SDK's screens through Device, from the wallet's identification request screen
 * up to the moderation held by WalletServer's smartId part. host() unlocks the app and opens the
 * request screen. verify() starts SmartID.verification on it and keeps the UserInfo its callback
 * passes in received. The helpers feed pictures from test resources to the face and document
 * cameras, type the secret word and the passport fields, and accept the documents. Tests set
 * moderation outcomes on the server with moderate, then open or wait on the status screen.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kg.onoi.smart_sdk.SmartID;
import kg.onoi.smart_sdk.models.UserInfo;
import kg.onoi.smart_sdk.ui.face_detection.RegistrationFaceDetectionActivity;
import kg.onoi.smart_sdk.ui.moderation.ModerationActivity;
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity;
import kg.onoi.smart_sdk.ui.registration_complete.RegistrationStatusActivity;
import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity;
import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity;
import kg.onoi.smart_sdk.ui.success_registration.SuccessRegistrationActivity;
import kg.onoi.smart_sdk.ui.video_moderation.VideoCallActivity;
import kg.onoi.smart_sdk.ui.video_moderation.VideoModerationInfoActivity;
import kotlin.Unit;
import ru.solvanor.beeline_wallet.activities.identification.IdentificationRequestActivity;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/**
 * The SmartID SDK's registration, from the identification entry the main page offers a user not
 * yet identified. The wallet's request screen sets the SDK up; its passport
 * section, which starts the verification, isn't listed yet (its list has no layout manager),
 * so the tests start the verification as that section does.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartIdRegistrationTest {

    private static final String NUMBER = "996555123456";
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final String PICTURES = "src/test/resources/pictures/";
    /**
     * The status screen's class name, which device.open takes to bring that screen up directly.
     */
    private static final String STATUS = "kg.onoi.smart_sdk.ui.registration_complete.RegistrationStatusActivity";
    /**
     * Pairs of field id and value, typed in this order; one test leaves out set_authority to keep
     * the form incomplete.
     */
    private static final String[][] PASSPORT = {{"set_surname", "Asanov"}, {"set_name", "Bakyt"}, {"set_inn", "22001199000123"},
            {"set_passport", "ID1234567"}, {"set_date_birth", "01.01.1990"}, {"set_date_issue", "01.02.2015"},
            {"set_date_expiry", "01.02.2025"}, {"set_authority", "MKK 211011"}, {"set_address", "Bishkek, Chui 1"}};
    private WalletServer server;
    private final Device device = new Device();
    /**
     * Filled by the verification callback; it stays null until a verification finishes.
     */
    private UserInfo received;

    @Before
    public void setUp() {
        server = WalletServer.start();
        SignedIn.prepare(server, NUMBER);
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the one named by
        // WalletServer.SERVER_SETTING is cleared after every test.
        System.clearProperty(WalletServer.SERVER_SETTING);
        server.stop();
    }

    /** The main page's identification block (or its offer, shown once a run), then online identification: the wallet's request screen. */
    private Activity host() {
        SignedIn.unlock(device);
        // The identify button is tapped when a dialog is up, otherwise the main page's
        // identification block.
        device.tap(device.dialog() != null ? "identifyBtn" : "new_main_page_fragment_ident_block");
        device.tap("Pass online identification");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        return device.top();
    }

    private void verify() {
        // The callback is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE itself.
        SmartID.INSTANCE.verification(host(), (info, session) -> {
            received = info;
            return Unit.INSTANCE;
        });
        device.settle();
    }

    private boolean shows(String text) {
        // find gives null when nothing matches, which makes this a presence test.
        return device.find(text) != null;
    }

    /** The face check: a face, then a smile, lets the photo be taken. */
    private void facePhoto() throws Exception {
        // The order matters: a smile before the face is refused, as the step-by-step test shows.
        device.pick(PICTURES + "face.jpg");
        device.pick(PICTURES + "smile.jpg");
        device.tap("Take a photo");
    }

    private void photo(String picture) throws Exception {
        // Takes a photo: opens the camera, supplies the picture, captures it, then moves on.
        device.tap("btn_take");
        device.pick(PICTURES + picture);
        device.tap("btn_camera");
        device.tap("btn_next");
    }

    private void photosAndSecretWord() throws Exception {
        facePhoto();
        photo("passport_front.jpg");
        photo("passport_back.jpg");
        photo("selfie_with_passport.jpg");
        device.type("set_secret_word", "Issyk-Kul");
        device.tap("btn_next");
    }

    private void passport() {
        for (String[] field : PASSPORT) device.type(field[0], field[1]);
        device.tap("btn_next");
        // Confirms the dialog that follows the passport form.
        device.tap("Yes");
    }

    /** A verification from the wallet through to the documents accepted; the registration then waits for moderation. */
    private void register() throws Exception {
        verify();
        photosAndSecretWord();
        passport();
        // Both checkboxes are needed; with only the first ticked, "Accept and continue" stays
        // disabled.
        device.tap("cb_confirm");
        device.tap("cb_confirm#2");
        device.tap("Accept and continue");
    }

    @Test
    public void theHostGetsThePassportDataAndPhotosOfAVerification() throws Exception {
        register();
        // Accepting hands control back to the wallet's request screen, with received already
        // filled.
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        assertEquals("Asanov", received.getSurname());
        assertEquals("ID1234567", received.getPassportNumber());
        assertNotNull(received.getUserPhotoBase64());
        assertNotNull(received.getPassportFrontBase64());
        assertNotNull(received.getPassportBackBase64());
        assertNotNull(received.getUserPhotoWithPassportBase64());
    }

    @Test
    public void registersByPhoneWithTheSmsCode_aWrongCodeGoesNoFurther() {
        host();
        // The phone registration screen is opened by class name; the verification flow does not
        // pass through it.
        device.open("kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity");
        device.type("set_phone", "+996 700 111 222");
        device.tap("Next");
        assertTrue(shows("A code was sent to +996 700 111 222"));
        // The number typed as "+996 700 111 222" is looked up as digits only, "996700111222".
        String code = server.smartId.lastCode("996700111222");
        device.type("et_pin", code.equals("0000") ? "1111" : "0000");
        device.tap("Next");
        // A wrong code keeps the SMS confirmation screen on top.
        assertTrue(device.top() instanceof RegistrationSmsConfirmationActivity);
        device.type("et_pin", code);
        device.tap("Next");
        assertTrue(device.top() instanceof RegistrationStepsActivity);
        assertTrue(shows("1. Your photo\n2. Front page of the passport\n3. Back page of the passport\n"
                + "4. Photo with the passport\n5. Secret word\n6. Passport data"));
        device.tap("Next");
        assertTrue(device.top() instanceof RegistrationFaceDetectionActivity);
    }

    @Test
    public void takesThePhotosStepByStep_aStepWithoutItsPhotoDoesntFinish() throws Exception {
        verify();
        // A smile before the plain face is refused, and the photo button stays disabled.
        device.pick(PICTURES + "smile.jpg");
        assertTrue(shows("Do not smile yet, look straight at the camera"));
        assertFalse(device.find("Take a photo").isEnabled());
        facePhoto();
        assertTrue(shows("Passport, front page"));
        // Next stays disabled until the front page has its photo.
        assertFalse(device.find("btn_next").isEnabled());
        photo("passport_front.jpg");
        assertTrue(shows("Passport, back page"));
        photo("passport_back.jpg");
        photo("selfie_with_passport.jpg");
        assertTrue(shows("Secret word"));
        // Next without a secret word shows a prompt instead of moving on.
        device.tap("btn_next");
        assertTrue(shows("Enter the secret word"));
        device.type("set_secret_word", "Issyk-Kul");
        device.tap("btn_next");
        assertTrue(device.top() instanceof PassportInfoActivity);
    }

    @Test
    public void passportFieldsAreTypedAndSent_anEmptyRequiredFieldIsNot() throws Exception {
        verify();
        photosAndSecretWord();
        device.tap("How to photograph the passport");
        device.tap("Understood");
        device.tap("Read the passport with the camera");
        device.tap("Enter by hand");
        // Manual entry starts with an empty text field.
        assertEquals("", ((TextView) device.find("et_text")).getText().toString());
        for (String[] field : PASSPORT) if (!field[0].equals("set_authority")) device.type(field[0], field[1]);
        // With set_authority still empty, btn_next stays disabled.
        assertFalse(device.find("btn_next").isEnabled());
        device.type("set_authority", "MKK 211011");
        device.tap("btn_next");
        device.tap("Yes");
        assertTrue(device.top() instanceof RegistrationConfirmationActivity);
    }

    @Test
    public void theDocumentsAreAcceptedBeforeTheRegistrationEnds() throws Exception {
        verify();
        photosAndSecretWord();
        passport();
        assertTrue(shows("To finish the registration, read and accept the documents"));
        assertTrue(shows("I accept the SmartID service agreement"));
        device.tap("cb_confirm");
        assertFalse(device.find("Accept and continue").isEnabled());
        device.tap("cb_confirm#2");
        device.tap("Accept and continue");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        assertEquals("Bakyt", received.getName());
    }

    @Test
    public void waitsForModerationUntilItsSuccess() throws Exception {
        register();
        device.open(STATUS);
        assertTrue(shows("Your data is being checked. This can take some time."));
        // The outcome is set while the status screen shows its waiting text; waitForChange then
        // lets that screen move on.
        assertNull(server.smartId.moderate("1", "success"));
        device.waitForChange(12);
        assertTrue(device.top() instanceof SuccessRegistrationActivity);
        device.tap("OK");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
    }

    @Test
    public void aRefusedRegistrationListsThePhotosToRetake_resubmittedOrCancelled() throws Exception {
        register();
        // The refusal names two photos, so the moderation screen must list only those two and not
        // "Your photo".
        assertNull(server.smartId.moderate("1", "refuse", "PASSPORT_FRONT", "SELFIE_W_PASSPORT"));
        device.open(STATUS);
        device.tap("Fix the data");
        assertTrue(device.top() instanceof ModerationActivity);
        assertTrue(shows("Front page of the passport"));
        assertTrue(shows("Photo with the passport"));
        assertFalse(shows("Your photo"));
        device.tap("Send again");
        // Sending again before retaking gives a toast naming both photos still due.
        assertEquals("Redo first the passport's front page, the photo with the passport", ShadowToast.getTextOfLatestToast());
        device.tap("Take again");
        photo("passport_front.jpg");
        device.tap("Take again");
        photo("selfie_with_passport.jpg");
        // "Done#2" is the second done mark, one for each retaken photo.
        assertTrue(shows("Done#2"));
        device.tap("Send again");
        assertTrue(device.top() instanceof RegistrationStatusActivity);
        assertTrue(shows("Your data is being checked. This can take some time."));

        // A second refusal names only the user photo, so the front page no longer appears in the
        // list.
        assertNull(server.smartId.moderate("1", "refuse", "USER_PHOTO"));
        device.waitForChange(12);
        device.tap("Fix the data");
        assertFalse(shows("Front page of the passport"));
        // Cancelling deletes the registration, so the status screen then reports that none was
        // found.
        device.tap("Cancel the registration");
        device.tap("Yes");
        assertTrue(device.top() instanceof IdentificationRequestActivity);
        device.open(STATUS);
        assertTrue(shows("The registration was not found."));
    }

    @Test
    public void aVideoCallWithTheOperatorDecidesTheModeration() throws Exception {
        register();
        assertNull(server.smartId.moderate("1", "video"));
        device.open(STATUS);
        assertTrue(device.top() instanceof VideoModerationInfoActivity);
        assertTrue(shows("Operators take video calls every day, 9:00 to 21:00"));
        device.tap("Request a video call");
        assertTrue(device.top() instanceof VideoCallActivity);
        assertNull(server.smartId.moderate("1", "success"));
        // Waits up to three times, stopping as soon as the success screen is on top, since other
        // screen changes may come before it.
        for (int i = 0; i < 3 && !(device.top() instanceof SuccessRegistrationActivity); i++) device.waitForChange(12);
        assertTrue(device.top() instanceof SuccessRegistrationActivity);
    }
}
