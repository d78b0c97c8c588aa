/*
 * Drives three identification forms through a fake device against a wallet server started for each
 * test, then checks what each form left in IdentificationPrefs. Every test opens its form by class
 * name, taps and types by visible text or view id, and ends with assertFinishedOk before reading
 * the stored data and bitmaps. The setup order matters: the server starts, the number is signed
 * in, and only then is the device unlocked, so each form opens on an unlocked app.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.solvanor.beeline_wallet.activities.identification.ActivitySign;
import ru.solvanor.beeline_wallet.activities.identification.ActivitySignature;
import ru.solvanor.beeline_wallet.entities.identification.IdentificationData;
import ru.solvanor.beeline_wallet.entities.identification.Section;
import ru.solvanor.beeline_wallet.run.Device;
import ru.solvanor.beeline_wallet.run.SignedIn;
import ru.solvanor.beeline_wallet.standin.WalletServer;
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs;

/** The wallet's earlier identification forms, which nothing opens: passport photos, a live selfie, a drawn signature. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationFormsTest {

    /**
     * Relative to the working directory the tests run in, so the pictures are found only when run
     * from the module's root.
     */
    private static final String PICTURES = "src/test/resources/pictures/";
    private WalletServer server;
    private final Device device = new Device();
    /**
     * Built on the test application, so it reads the same stored preferences the forms write to.
     */
    private final IdentificationPrefs prefs = new IdentificationPrefs(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // A new server for each test, so no account state carries over between tests.
        server = WalletServer.start();
        // The number is signed in on the server before the device unlocks, since unlocking expects
        // a prepared session.
        SignedIn.prepare(server, "996700765432");
        SignedIn.unlock(device);
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next test's start gets a fresh server.
        server.stop();
    }

    /** The form is started by intent and hands back RESULT_OK once it has finished. */
    private void assertFinishedOk(Activity form) {
        assertTrue(form.isFinishing());
        // The result code is read through the shadow, as a finished activity exposes no result of
        // its own.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void passportPhotosThroughTheCropper() throws IOException {
        // Opened by its class name relative to the app package, since the screen is no longer
        // reachable from any menu.
        Activity form = device.open(".activities.identification.ActivityPassportInfo");
        // Each side is tapped before its picture is picked, so the picked file goes to that side's
        // slot.
        device.tap("Passport front side");
        device.pick(PICTURES + "passport_front.jpg");
        device.tap("Passport back side");
        device.pick(PICTURES + "passport_back.jpg");
        device.type("innInput", "21205199012345");
        device.type("numberInput", "ID1234567");
        device.tap("btnSend");

        assertFinishedOk(form);
        IdentificationData data = prefs.getIdentificationData();
        assertEquals("21205199012345", data.getInn());
        assertEquals("ID1234567", data.getPassportNumber());
        assertTrue(data.isSectionFilled(Section.PASSPORT_INFO));
        Bitmap front = prefs.getPassportFrontBitmap(RuntimeEnvironment.getApplication());
        // A 640x480 picture cut to 9:6 keeps its width; the height is 640 * 6 / 9 = 426.67,
        // truncated to 426.
        assertEquals(640, front.getWidth());  // 640x480 cut to the 9:6 the form asks for
        assertEquals(426, front.getHeight());
        assertNotNull(prefs.getPassportBackBitmap(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void liveSelfieWithAFace() throws IOException {
        Activity form = device.open(".activities.identification.ActivitySelfie");
        device.tap("facePreview");
        // A picture with no face must leave the capture button disabled.
        device.pick(PICTURES + "passport_back.jpg");  // no face in the frame: no photo
        assertFalse(device.find("take_photo_button").isEnabled());
        device.pick(PICTURES + "face.jpg");
        device.tap("take_photo_button");
        assertNotNull(device.find("closeIcon"));  // back on the form: the stamped photo is stored, then shown
        device.tap("btnNext");

        assertFinishedOk(form);
        // Only the stored selfie's height is checked; it is 1024 whatever the picked picture's
        // size.
        assertEquals(1024, prefs.getSelfieBitmap(RuntimeEnvironment.getApplication()).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // strokes are drawn into the bitmap
    public void drawnSignature() {
        Activity form = device.open(".activities.identification.ActivitySignature");
        // Opens the drawing screen; the first stroke is then cleared, so the first Ready finds an
        // empty field.
        device.tap("Add a signature");
        device.pull("drawView");  // a finger's stroke down the field
        device.tap("Clear");
        device.tap("btnReady");  // nothing drawn: the user is asked to sign
        // With nothing drawn, the drawing screen stays on top instead of returning.
        assertTrue(device.top() instanceof ActivitySign);
        device.pull("drawView");
        device.tap("btnReady");
        // A real stroke lets Ready return to the form.
        assertTrue(device.top() instanceof ActivitySignature);
        // The rules are opened and read before the checkbox is ticked, in the order the form takes
        // them.
        device.tap("rulesLink");
        device.tap("readButton");
        device.tap("rulesCheckbox");
        device.tap("btnNext");

        assertFinishedOk(form);
        assertTrue(prefs.getIdentificationData().getRulesAndConditionsRead());
        Bitmap signature = prefs.getSignatureBitmap(RuntimeEnvironment.getApplication());
        // The second stroke runs down the field through (100, 200), so that pixel is black in the
        // saved bitmap.
        assertEquals(Color.BLACK, signature.getPixel(100, 200));
    }
}
