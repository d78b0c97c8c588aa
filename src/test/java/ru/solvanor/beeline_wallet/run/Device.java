package ru.solvanor.beeline_wallet.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.wx.wheelview.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import kg.balance.madinadesign.MadinaTextField;
import ru.solvanor.beeline_wallet.R;

import ru.solvanor.beeline_wallet.services.MyFirebaseMessagingService;

/**
 * Plays the part of Android's activity manager under Robolectric, which only records the
 * activities an app starts: it starts them, finishes them, hands results back, and waits for the
 * app (main looper and background requests) to settle. Used by the tests and by the start command.
 */
public final class Device {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Set<Object> answeredPermissions = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Application app = RuntimeEnvironment.getApplication();
    {   // Robolectric makes an Application for each test, Android one for the process: the view-model
        // factory an earlier test kept (with its Application) is dropped
        try {
            Field kept = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            kept.setAccessible(true);
            kept.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
    {   // AppCompat keeps the live screens in a static list, to give each a new night mode: an earlier test's
        // screens, never closed, are none of this phone's
        try {
            Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            live.setAccessible(true);
            ((Collection<?>) live.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
    {   // the phone has a back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }
    private Activity picker;    // the activity waiting for another app's pick (gallery, camera...)
    private Intent pickRequest;
    /** The last intent the app handed over to another app. */
    public Intent handedOver;
    private final Set<SurfaceHolder.Callback> surfacesShown = Collections.newSetFromMap(new IdentityHashMap<>());
    private Location location;  // where the phone is, once put somewhere
    private final Set<LocationListener> located = Collections.newSetFromMap(new IdentityHashMap<>());
    private Spinner dropDown;   // the drop-down whose items a tap opened, while they show

    public Device() {
        DeviceCamera.install();
        PhoneGallery.install();
        startMlKit();
        forgetFileProviderRoots();
    }

    /** Robolectric gives each test new folders in one process; FileProvider keeps the roots it first saw in a static, as a phone's never move. */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android starts the app's content providers with its process, Robolectric only when first used:
     * ML Kit's sets up its context then.
     */
    private void startMlKit() {
        try {
            Robolectric.setupContentProvider(MlKitInitProvider.class, app.getPackageName() + ".mlkitinitprovider");
        } catch (IllegalStateException e) {
            // ML Kit's context is a static, still set by the app of a test before; starting again has replaced it.
        }
    }

    /** Puts the phone at a place: its GPS and network fixes tell each location listener of the app where it is. */
    public void locate(double latitude, double longitude) {
        location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        located.clear();
    }

    /** Starts an activity as the launcher or another app would, then lets the app settle. */
    public Activity start(Intent intent) {
        launch(intent, -1);
        return settle();
    }

    /** Opens a link as Android would: a VIEW intent to the app's activity whose intent filter takes it. */
    public Activity link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        if (found.isEmpty()) throw new AssertionError("the app takes no such link: " + url);
        return start(view.setClassName(app, found.get(0).activityInfo.name));
    }

    /**
     * Starts one of the app's activities by its class name (".x.Y": in the app's package), as for an
     * intent from elsewhere, with these KEY=VALUE extras (a whole number as an int).
     */
    public Activity open(String className, String... extras) {
        Intent intent = new Intent().setClassName(app, className.startsWith(".") ? app.getPackageName() + className : className);
        for (String extra : extras) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) throw new AssertionError("not KEY=VALUE: " + extra);
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        return start(intent);
    }

    /**
     * Delivers a push as Firebase does to a running app: key=value pairs, "title" and "body" make it a notification;
     * a lone token=VALUE is a new registration token Firebase hands the app.
     */
    public Activity push(String... pairs) {
        if (pairs.length == 1 && pairs[0].startsWith("token=")) {
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(pairs[0].substring(6));
            return settle();
        }
        Bundle data = new Bundle();
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            boolean shown = kv[0].equals("title") || kv[0].equals("body");
            data.putString(shown ? "gcm.n." + kv[0] : kv[0], kv.length > 1 ? kv[1] : "");
            if (shown) data.putString("gcm.n.e", "1");
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("(notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
        return settle();
    }

    /**
     * Answers the pick another app was asked for, as it would: a file (a photo, a picture) or a value (a Uri);
     * with none waiting, a picture is held before the app's barcode scanner or its open camera.
     */
    public Activity pick(String valueOrFile) throws IOException {
        File file = new File(valueOrFile);
        if (pickRequest == null && showToScanner(file)) return settle();
        if (pickRequest == null && file.isFile() && DeviceCamera.show(file)) return settle();
        if (pickRequest == null) throw new AssertionError("no pick is waiting");
        Uri output = pickRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(file.toPath(), out);
            }
        } else if (Intent.ACTION_PICK.equals(pickRequest.getAction()) && file.isFile()) {
            result.setData(PhoneGallery.add(file));  // the gallery hands over its own Uri of the picture
        } else {
            result.setData(file.isFile() ? Uri.fromFile(file.getAbsoluteFile()) : Uri.parse(valueOrFile));
        }
        shadowOf(picker).receiveResult(pickRequest, Activity.RESULT_OK, result);
        pickRequest = null;
        return settle();
    }

    /**
     * The phone's back camera shows the picture to the scanner on screen: fitted into the scanner's
     * viewfinder on a white ground, its grey levels are the camera's next preview frame. Robolectric
     * makes no surfaces, so the preview's surface is created and sized first, which starts the preview.
     */
    private boolean showToScanner(File picture) throws IOException {
        BarcodeScannerView scanner = find(screen(), BarcodeScannerView.class);
        SurfaceView surface = scanner == null ? null : find(scanner, SurfaceView.class);
        if (surface == null || !picture.isFile()) return false;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        Surface made = new Surface(new SurfaceTexture(0));
        SurfaceHolder madeHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return made;
            }
        };
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(madeHolder);
            c.surfaceChanged(madeHolder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        }
        made.release();
        Camera camera;
        try {
            Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            camera = ((CameraWrapper) wrapper.get(scanner)).mCamera;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect box = scanner.getFramingRectInPreview(size.width, size.height);
        BufferedImage image = ImageIO.read(picture);
        double scale = Math.min((double) box.width() / image.getWidth(), (double) box.height() / image.getHeight());
        int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB((int) (x / scale), (int) (y / scale));
                int grey = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                frame[(box.top + (box.height() - h) / 2 + y) * size.width + box.left + (box.width() - w) / 2 + x] = (byte) grey;
            }
        shadowOf(camera).invokePreviewCallback(frame);
        return true;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** What the app hands over to another app: the action, data, type and extras of the intent. */
    private static String handedOver(Intent i) {
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getComponent() != null) s.append(' ').append(i.getComponent().flattenToShortString());
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getType() != null) s.append(' ').append(i.getType());
        if (i.getExtras() != null) for (String k : i.getExtras().keySet()) s.append(' ').append(k).append('=').append(i.getExtras().get(k));
        return s.toString();
    }

    /** The activity on top, once the app has nothing left to do. */
    public Activity settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step()) {
                quiet = 0;
                continue;
            }
            quiet = working() ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return top();
    }

    /**
     * The user waits, up to this many seconds, for the screen to change; the device's clock moves on
     * meanwhile, so the app's timers and polls run.
     */
    public Activity waitForChange(int seconds) {
        List<String> before = describe();
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end && top() != null && describe().equals(before); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            settle();
        }
        return top();
    }

    /**
     * The user looks at the screen a moment: the app's clock moves on by three seconds, so what the
     * app posted with a delay and falls due meanwhile runs (a search box's timer, a fallback), then the app settles.
     */
    public Activity look() {
        for (int i = 0; i < 12 && top() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (step() || working()) settle();
        }
        return settle();
    }

    /** True while a pooled background thread of the app (RxJava's, OkHttp's calls, AsyncTask's) runs a task, e.g. waits for a server. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String name = t.getKey().getName();
            if (!name.startsWith("Rx") && !name.startsWith("OkHttp") && !name.startsWith("AsyncTask") || name.contains("TaskRunner") || t.getValue().length == 0) continue;
            boolean idle = false;
            for (StackTraceElement f : t.getValue()) idle |= f.getMethodName().equals("getTask");
            if (!idle) return true;
        }
        return false;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** The phone is turned: Android rebuilds the top activity, keeping its view models. */
    public Activity rotate() {
        stack.peek().controller.recreate();
        return settle();
    }

    /** The dialog in front of the top activity, if one is showing. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && c != top()) c = ((ContextWrapper) c).getBaseContext();
        return c == top() ? d : null;
    }

    /** The window a user sees: the showing dialog, else the top activity. */
    public View screen() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Taps the visible view with this id name or text (ID_OR_TEXT#N: the N-th of several), then lets the app settle. */
    public Activity tap(String idOrText) {
        Spinner open = dropDown;  // an open drop-down's item is chosen; a tap elsewhere closes it first
        dropDown = null;
        for (int i = 0; open != null && i < open.getCount(); i++)
            if (idOrText.equals(itemText(open, i))) {
                open.setSelection(i);
                return settle();
            }
        for (WebView w : webViews(screen()))
            for (String[] link : WebPages.of(w).links)
                if (link[1].equals(idOrText)) {
                    WebPages.of(w).open(link[0]);
                    return settle();
                }
        for (WebView w : webViews(screen()))
            if (idOrText.equals(WebPages.of(w).formButton)) {
                WebPages.of(w).submit();
                return settle();
            }
        PopupMenu menu = popup();
        for (int i = 0; menu != null && i < menu.getMenu().size(); i++) {
            if (idOrText.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                menu.dismiss();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return settle();
            }
        }
        View v = find(idOrText);
        if (v == null) {  // a notification with this title, tapped in the notification shade
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
                if (idOrText.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                    app.getSystemService(NotificationManager.class).cancelAll();
                    Intent sent = shadowOf(n.contentIntent).getSavedIntent();
                    if ((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_ONE_SHOT) != 0) n.contentIntent.cancel();  // sent once, as Android does
                    return start(sent);
                }
            throw new AssertionError("nothing to tap: " + idOrText);
        }
        if (!v.isEnabled()) throw new AssertionError("disabled: " + idOrText);
        if (v.getParent() instanceof Spinner) v = (View) v.getParent();
        if (v instanceof Spinner) {  // its items show in a list over the screen
            dropDown = (Spinner) v;
            return settle();
        }
        if (v instanceof MadinaTextField) v = v.findViewById(R.id.my_material_text_field_frame);
        for (View row = v; !v.isClickable() && row.getParent() instanceof View; row = (View) row.getParent())
            if (row.getParent() instanceof AbsListView) {  // a row of a list, e.g. a drop-down field's choice
                AbsListView list = (AbsListView) row.getParent();
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return settle();
            }
        if (!v.performClick() && !(v instanceof CompoundButton)) {  // a check box toggled without a listener answers false
            View p = v;
            while (p.getParent() instanceof View && !p.isClickable()) p = (View) p.getParent();
            if (p != v) p.performClick();  // not twice: a check box's click toggles it
        }
        return settle();
    }

    /** Holds a finger on the visible view with this id name or text (a long press), then lets the app settle. */
    public Activity hold(String idOrText) {
        View v = find(idOrText);
        if (v == null) throw new AssertionError("nothing to hold: " + idOrText);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return settle();
    }

    /** Types into the visible field with this id name (or gives a rating bar that many stars, turns a date picker to a dd.MM.yyyy date or a wheel to a row, drags a slider to that step), then lets the app settle. */
    public Activity type(String id, String text) {
        for (WebView w : webViews(screen())) if (WebPages.of(w).fill(id, text)) return settle();
        View v = find(id);
        if (v instanceof MadinaTextField) v = ((MadinaTextField) v).getEditText();
        v = fieldIn(v);
        if (v instanceof RatingBar) {
            ((RatingBar) v).setRating(Float.parseFloat(text));
            return settle();
        }
        if (v instanceof DatePicker) {  // a date as dd.MM.yyyy, turned to as a user does
            String[] d = text.split("\\.");
            ((DatePicker) v).updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
            return settle();
        }
        if (v instanceof WheelView) {  // a wheel (e.g. a time picker's hours) turned to the row with this text
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));  // the picker has set its wheels before a finger turns one
            ((WheelView<?>) v).setSelectionFromTop(((WheelView<?>) v).getWheelData().indexOf(text), 0);
            return settle();
        }
        if (v instanceof SeekBar) {
            ((SeekBar) v).setProgress(Integer.parseInt(text));
            return settle();
        }
        if (!(v instanceof EditText)) throw new AssertionError("no field: " + id);
        v.requestFocus();
        ((EditText) v).setText(text);
        return settle();
    }

    /** The text field a composite input (e.g. a titled card field) holds, or the view itself. */
    private static View fieldIn(View v) {
        if (!(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = fieldIn(((ViewGroup) v).getChildAt(i));
            if (f instanceof EditText) return f;
        }
        return v;
    }

    /** Pulls the view with this id name down by 400 px and lets go, as a finger refreshing a page, then waits out its animation. */
    public Activity pull(String id) {
        View v = find(id);
        if (v == null) throw new AssertionError("nothing to pull: " + id);
        if (v instanceof ViewGroup) ((ViewGroup) v).getChildAt(0).scrollTo(0, 0);  // the page at its top first
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the page's refresh animation
        return settle();
    }

    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** The visible view with this id name or text, scrolling down to it, or waiting a moment for it, as a user would. */
    public View find(String idOrText) {
        View v = find(screen(), idOrText);
        for (int i = 0, waits = 0; v == null && i < 30 && (scroll(screen()) || waits++ < 5); i++) {
            settle();
            v = find(screen(), idOrText);
        }
        return v;
    }

    /** Scrolls the first view that can go further down by half its height; false if none can. */
    private static boolean scroll(View v) {
        if (unseen(v)) return false;
        if (v.canScrollVertically(1)) {
            v.scrollBy(0, Math.max(1, v.getHeight() / 2));
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (scroll(g.getChildAt(i))) return true;
        }
        return false;
    }

    /** The visible view with this id name or text; "ID_OR_TEXT#N" is the N-th of several such views. */
    private static View find(View v, String idOrText) {
        View found = find(v, idOrText, new int[]{1});
        Matcher nth = Pattern.compile("(.+)#(\\d+)").matcher(idOrText);
        return found == null && nth.matches() ? find(v, nth.group(1), new int[]{Integer.parseInt(nth.group(2))}) : found;
    }

    private static View find(View v, String idOrText, int[] left) {
        if (unseen(v)) return null;
        if ((idOrText.equals(idName(v))
                || v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())) && --left[0] == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), idOrText, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen shows: one line for each visible text, field and button. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("[" + top().getClass().getSimpleName() + (dialog() != null ? " + dialog" : "") + "]");
        describe(screen(), lines);
        PopupMenu menu = popup();
        for (int i = 0; menu != null && i < menu.getMenu().size(); i++) lines.add("menu \"" + menu.getMenu().getItem(i).getTitle() + "\"");
        for (int i = 0; dropDown != null && dropDown.isShown() && i < dropDown.getCount(); i++) lines.add("item \"" + itemText(dropDown, i) + "\"");
        return lines;
    }

    /** The text a drop-down shows for its item at this position. */
    private static String itemText(Spinner s, int position) {
        TextView text = find(s.getAdapter().getDropDownView(position, null, s), TextView.class);
        return text != null ? text.getText().toString() : String.valueOf(s.getItemAtPosition(position));
    }

    /** The drop-down list a field opened, while it shows. */
    private static PopupMenu popup() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && shadowOf(menu).isShowing() ? menu : null;
    }

    /** Not in sight: gone or invisible, or a pager's page other than the one it shows. */
    private static boolean unseen(View v) {
        if (v.getVisibility() != View.VISIBLE) return true;
        if (!(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) return false;
        try {  // the page's position, which the pager keeps in its layout params
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(v.getLayoutParams()) != ((ViewPager) v.getParent()).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void describe(View v, List<String> lines) {
        if (unseen(v)) return;
        String id = idName(v);
        String name = id == null ? "" : " #" + id;
        if (v instanceof MadinaTextField) {
            TextView label = v.findViewById(R.id.my_material_text_field_label);
            lines.add("input" + name + " \"" + ((MadinaTextField) v).getText() + "\" (" + label.getText() + ")");
            return;
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            lines.add("input" + name + " \"" + e.getText() + "\"" + (e.getHint() != null ? " (" + e.getHint() + ")" : ""));
        } else if (v instanceof CompoundButton) {
            lines.add((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText() + name);
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            lines.add((v.isClickable() ? "button" : "text") + name + " \"" + ((TextView) v).getText() + "\""
                    + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v instanceof WebView && WebPages.of((WebView) v).text != null) {
            lines.add("page \"" + WebPages.of((WebView) v).text + "\"");
            for (String[] link : WebPages.of((WebView) v).links) lines.add("link \"" + link[1] + "\"");
            for (String[] f : WebPages.of((WebView) v).fields) if (f[2] != null) lines.add("input " + f[0] + " \"" + f[1] + "\" (" + f[2] + ")");
            if (WebPages.of((WebView) v).formButton != null) lines.add("button \"" + WebPages.of((WebView) v).formButton + "\"");
            for (String script : WebPages.of((WebView) v).scripts) lines.add("script " + script);
        } else if (v instanceof RatingBar) {
            lines.add("rating" + name + " " + ((RatingBar) v).getRating() + " of " + ((RatingBar) v).getNumStars());
        } else if (v instanceof Spinner) {
            int chosen = ((Spinner) v).getSelectedItemPosition();
            lines.add("drop-down" + name + " \"" + (chosen >= 0 ? itemText((Spinner) v, chosen) : "") + "\"");
            return;
        } else if (v instanceof SeekBar) {
            lines.add("slider" + name + " " + ((SeekBar) v).getProgress() + " of 0.." + ((SeekBar) v).getMax());
        } else if (v.isClickable() && id != null && !(v instanceof ViewGroup)) {
            lines.add("button" + name);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), lines);
        }
    }

    /**
     * Android makes the surface of a SurfaceView on the screen and tells its holder's callbacks, and
     * destroys it when the screen goes; true if a callback was told.
     */
    private boolean surfaces(View v, boolean shown) {
        boolean told = false;
        if (v instanceof SurfaceView && (!shown || v.isShown())) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
                if (shown && surfacesShown.add(cb)) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
                    told = true;
                } else if (!shown && surfacesShown.remove(cb)) {
                    cb.surfaceDestroyed(holder);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) told |= surfaces(((ViewGroup) v).getChildAt(i), shown);
        }
        return told;
    }

    private static List<EditText> fields(View v) {
        List<EditText> list = new ArrayList<>();
        if (v instanceof EditText) list.add((EditText) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(fields(((ViewGroup) v).getChildAt(i)));
        return list;
    }

    private static List<WebView> webViews(View v) {
        List<WebView> list = new ArrayList<>();
        if (v instanceof WebView) list.add((WebView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(webViews(((ViewGroup) v).getChildAt(i)));
        return list;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Starts what the app asked for and closes what it finished; true if anything changed. */
    private boolean step() {
        // An activity may start several at once (e.g. a fresh main screen, then a service on top of
        // it); Robolectric hands them back newest first, so they are launched in reverse.
        for (Entry e : new ArrayList<>(stack)) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(e.controller.get()).getNextStartedActivityForResult()) != null) started.add(0, next);
            for (ShadowActivity.IntentForResult n : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(n.intent.getAction())) {
                    continue;  // Android's permission dialog, answered below
                } else if (n.intent.getComponent() == null || !n.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("(opens another app: " + handedOver(handedOver = n.intent) + ")");
                    if (n.requestCode >= 0) {
                        picker = top();
                        pickRequest = n.intent;
                    }
                } else {
                    launch(n.intent, n.requestCode);
                }
            }
            if (!started.isEmpty()) return true;
            // Android asks the user in a dialog over the activity, which pauses meanwhile; the user allows.
            ShadowActivity.PermissionsRequest asked = shadowOf(e.controller.get()).getLastRequestedPermission();
            if (asked != null && answeredPermissions.add(asked)) {
                System.out.println("(allowed: " + String.join(", ", asked.requestedPermissions) + ")");
                boolean covered = e == stack.peek();
                if (covered) e.controller.pause();
                shadowOf(e.controller.get().getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                e.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                if (covered) e.controller.resume();
                return true;
            }
        }
        for (Entry e : stack)  // the phone's first fix, once it is somewhere, for each listener that asked for updates
            for (LocationListener l : shadowOf(e.controller.get().getSystemService(LocationManager.class)).getLocationUpdateListeners())
                if (location != null && located.add(l)) {
                    l.onLocationChanged(new Location(location));
                    return true;
                }
        if (!stack.isEmpty())
            for (WebView w : webViews(top().getWindow().getDecorView())) if (WebPages.of(w).browse(w)) return true;
        if (!stack.isEmpty() && surfaces(top().getWindow().getDecorView(), true)) return true;
        for (Entry e : stack) {
            if (e.controller.get().isFinishing()) {
                close(e);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (Entry e : stack)  // a singleTask activity already running comes to the front with the new intent
                if (e.controller.get().getClass() == cls && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    while (stack.peek() != e) close(stack.peek());
                    e.controller.newIntent(intent);
                    return;
                }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) close(stack.peek());
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (requestCode >= 0 && !stack.isEmpty()) shadowOf(c.get()).setCallingActivity(top().getComponentName());
            if (!stack.isEmpty()) {
                surfaces(top().getWindow().getDecorView(), false);
                stack.peek().controller.pause();
            }
            stack.push(new Entry(c, requestCode));
            c.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void close(Entry e) {
        boolean wasTop = stack.peek() == e;
        stack.remove(e);
        Activity finished = e.controller.get();
        surfaces(finished.getWindow().getDecorView(), false);
        e.controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            Entry below = stack.peek();
            if (e.requestCode >= 0) {
                ShadowActivity s = shadowOf(finished);
                shadowOf(below.controller.get()).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
            }
            below.controller.resume();
        }
    }
}
