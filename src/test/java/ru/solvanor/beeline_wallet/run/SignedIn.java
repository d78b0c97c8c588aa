package ru.solvanor.beeline_wallet.run;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import androidx.viewpager2.widget.ViewPager2;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.Utils;
import ru.solvanor.beeline_wallet.activities.RegistrationActivity;
import ru.solvanor.beeline_wallet.activities.main.blocks.accountinfo.SliderAdapter;
import ru.solvanor.beeline_wallet.activities.pin.CheckPinActivity;
import ru.solvanor.beeline_wallet.activities.splash.SoftOnBoardingActivity;
import ru.solvanor.beeline_wallet.dialogs.accountselector.AccountType;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.Offer;
import ru.solvanor.beeline_wallet.entities.ReferredCode;
import ru.solvanor.beeline_wallet.standin.WalletServer;
import ru.solvanor.beeline_wallet.utils.crypto.CryptUtil;

/** The user most tests start from: signed in through the server's API, as the registration screens do. */
public final class SignedIn {
    private SignedIn() {}

    /** The app in English with onboarding seen; the number registered with its SMS code, the agreements accepted and PIN 1234 set. */
    public static void prepare(WalletServer server, String number) {
        Application app = RuntimeEnvironment.getApplication();
        CacheHelper.setSelectedLanguage(app, "en");
        SoftOnBoardingActivity.Boarding.setViewed(app);
        App.getTokenApi().register(number, new ReferredCode("")).blockingFirst();
        CacheHelper.saveRegisteredNumber(app, number);
        CacheHelper.saveToken(app, App.getTokenApi().getToken("Basic " + Utils.getHash(), number, server.lastCode(number)).blockingFirst().body());
        List<Integer> ids = new ArrayList<>();
        for (Offer o : App.getUmaiAPI().getNewOffers().blockingFirst().body().getData()) ids.add(o.getId());
        App.getUmaiAPI().acceptOffers(ids).blockingFirst();
        CacheHelper.savePinCode(app, CryptUtil.INSTANCE.hash("1234", "sj3s#_1D2-91Gs23adre"));
    }

    /** Opens the app at its PIN screen, enters PIN 1234 and waits, on a busy machine too, for the screen after it. */
    public static void unlock(Device device) {
        device.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        for (String k : new String[]{"1", "2", "3", "4"}) device.tap("pinKey" + k);
        for (int i = 0; i < 20 && (device.top() instanceof CheckPinActivity || device.top() instanceof RegistrationActivity); i++) device.settle();
    }

    /** On the main page the user swipes the accounts' slider to the first account of this type; the app saves the choice after a short delay. */
    public static void swipeTo(Device device, AccountType type) throws InterruptedException {
        waitForCatalogTile(device);
        ViewPager2 slider = device.top().findViewById(R.id.viewPager);
        for (int i = 0; i < 5 && ((SliderAdapter) slider.getAdapter()).getItems().get(slider.getCurrentItem()).getType() != type; i++) {
            slider.beginFakeDrag();
            slider.fakeDragBy(-slider.getWidth() * 0.7f);
            slider.endFakeDrag();
            device.settle();
        }
        Thread.sleep(1000);
        device.settle();
    }

    /** The main page's catalog tile waits for the services list, which a busy machine may load after a settle. */
    public static void waitForCatalogTile(Device device) {
        for (int i = 0; i < 40 && !device.find("fast_item_1").isClickable(); i++) device.settle();
    }
}
