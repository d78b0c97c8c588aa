package ru.solvanor.beeline_wallet.run;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.solvanor.beeline_wallet.standin.WalletServer;

/**
 * Not a unit test (surefire's default includes don't match the name): AppMain runs it with JUnitCore.
 * Starts the server stand-in and the app as Android would (App, then the launcher), prints what the
 * screen shows, then reads a user's actions from standard input, one a line:
 *   tap ID_OR_TEXT | hold ID_OR_TEXT (a long press) | type ID TEXT | back | pull ID | identify NUMBER FULL NAME (at the wallet's office)
 *   | link URL | push KEY=VALUE... | open CLASS [KEY=VALUE...] (a value runs to the next KEY=) | pick VALUE_OR_FILE | quit
 * and prints the screen after each, once the app's clock has run on a few seconds, with the toast shown meanwhile. contact NUMBER NAME adds a contact to the phone's address book.
 * moderate SESSION_OR_NUMBER success|video|refuse ITEM... is a SmartID moderator's decision on a
 * registration (ITEM: USER_PHOTO, PASSPORT_FRONT, PASSPORT_BACK, SELFIE_W_PASSPORT, USER_DATA to
 * redo); the screen is printed once the app has seen it, or after its next poll (10 s). release VERSION force|soft
 * puts a newer version of the app in the store, which the splash's next start forces or tells of.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        WalletServer server = WalletServer.start();
        try {
            Device device = new Device();
            device.locate(42.8766, 74.6037);  // the phone is in Bishkek, at Ala-Too square
            PhoneContacts contacts = new PhoneContacts();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            main.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0).get(0).activityInfo.name;
            device.start(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
            print(device);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split("\\s+", 3);
                try {
                    if (words.length < 2 && words[0].matches("tap|hold|type|pull|identify|contact|link|push|open|pick|release|moderate"))
                        throw new AssertionError(words[0] + " needs more: see the actions");
                    switch (words[0]) {
                        case "tap": device.tap(line.trim().substring(4)); break;
                        case "hold": device.hold(line.trim().substring(5)); break;
                        case "type": device.type(words[1], words.length > 2 ? words[2] : ""); break;
                        case "back": device.back(); break;
                        case "pull": device.pull(words[1]); break;
                        case "identify": server.identify(words[1], words.length > 2 ? words[2] : ""); break;
                        case "contact": contacts.add(words.length > 2 ? words[2] : "", words[1]); break;
                        case "link": device.link(words[1]); break;
                        case "push": device.push(line.trim().substring(4).trim().split(NEXT_PAIR)); break;
                        case "open": device.open(words[1], words.length > 2 ? words[2].split(NEXT_PAIR) : new String[0]); break;
                        case "pick": device.pick(line.trim().substring(4).trim()); break;
                        case "release": {  // a newer version of the app in the store, which the splash next asks for
                            if (words.length < 3 || !words[2].matches("force|soft")) throw new AssertionError("release VERSION force|soft");
                            server.addVersion(words[1], words[2].equals("force"));
                            break;
                        }
                        case "moderate": {
                            String[] w = line.trim().split("\\s+");
                            String refused = w.length < 3 ? "moderate SESSION_OR_NUMBER success|video|refuse ITEM..."
                                    : server.smartId.moderate(w[1], w[2], Arrays.copyOfRange(w, 3, w.length));
                            if (refused != null) System.out.println("! " + refused);
                            else device.waitForChange(11);
                            break;
                        }
                        default: System.out.println("? tap ID_OR_TEXT | hold ID_OR_TEXT | type ID TEXT | back | pull ID | link URL | push KEY=VALUE... | open CLASS [KEY=VALUE...] | pick VALUE_OR_FILE | identify NUMBER FULL NAME | contact NUMBER NAME | moderate SESSION_OR_NUMBER success|video|refuse ITEM... | release VERSION force|soft | quit"); continue;
                    }
                } catch (AssertionError | IOException e) {
                    System.out.println("! " + e.getMessage());
                }
                print(device);
            }
        } finally {
            server.stop();
        }
    }

    /** Where KEY=VALUE pairs part: a value runs to the next KEY=, spaces and all. */
    private static final String NEXT_PAIR = "\\s+(?=[^\\s=]+=)";

    private static int toasts;  // how many toasts the app had shown at the last print

    /** Prints the screen once the user has looked at it a moment (the app's clock runs meanwhile). */
    private static void print(Device device) {
        device.look();
        System.out.println("----");
        if (device.top() == null) {
            System.out.println("(the app has closed)");
            return;
        }
        for (String line : device.describe()) System.out.println(line);
        if (ShadowToast.shownToastCount() > toasts) System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        toasts = ShadowToast.shownToastCount();
    }
}
