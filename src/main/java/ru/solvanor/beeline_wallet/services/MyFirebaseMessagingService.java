/*
 * Receives push messages and FCM token refreshes, and exposes static helpers that other code can
 * call with any Context. onMessageReceived stores the data payload in GlobalContext.deepPushData
 * and lets DeepPushUtil try to handle it; only when that returns false and the message carries a
 * notification part does it cache a PushMessage and post a system notification through
 * showNotification. showNotification ensures the channel exists, wraps the data map into a
 * PendingIntent for SplashScreenActivity and builds the notification. onNewToken hands the token
 * to registerTokenIfUpdated, which reports it to two backend endpoints and subscribes to topics,
 * guarded by the GlobalContext.tokenSent flag.
 */
package ru.solvanor.beeline_wallet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import ru.solvanor.beeline_wallet.App;
import ru.solvanor.beeline_wallet.GlobalContext;
import ru.solvanor.beeline_wallet.R;
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity;
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.PushMessage;
import ru.solvanor.beeline_wallet.utils.DeepPushUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FIREBASE_TOKEN";
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Creates the "Balance" channel only on API 26 and later, where a notification needs a
     * channel; the id must match setChannelId in makeNotification. It runs before every
     * notification, and creating a channel whose id already exists does not change that channel's
     * importance.
     */
    private static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("Balance",
                    "Balance", importance);
            mChannel.setDescription("Default Notification Channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Deletes the Firebase instance ID on a new thread because deleteInstanceId is a blocking
     * call. The caller returns at once and learns nothing of the outcome; an IOException is only
     * printed.
     */
    public static void deleteInstanceId() {
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @NonNull
    private static PendingIntent makeIntent(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        if (data != null) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                intent.putExtra(key, data.get(key));
            }
        }
        // If SplashScreenActivity is already in the task, the activities above it are cleared when
        // this intent is delivered.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the intent can fire only once, and every call reuses
        // the same request slot, replacing its extras.
        return PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses BigTextStyle so the whole body shows when the notification is expanded, and auto-cancel
     * so it disappears once tapped and its PendingIntent fires.
     */
    private static Notification makeNotification(Context context, String title, String body, PendingIntent pendingIntent) {
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The channel id is set only on API 26 and later, matching the only versions where
        // createChannel makes the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("Balance");
        }

        // Lollipop and later get icon_balance with colorOrange as accent colour via setColor;
        // older versions get icon_balance_color and no accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_balance);
            notificationBuilder.setColor(context.getResources().getColor(R.color.colorOrange));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_balance_color);
        }

        return notificationBuilder.build();
    }

    /**
     * Does nothing when the token is null, no access token is cached, or GlobalContext.tokenSent
     * is already true. Otherwise both registration requests run concurrently, their responses are
     * ignored and errors are only logged. The flag is set right after subscribing, not when a
     * request succeeds, so a failed send is not retried by later calls while the flag stays true.
     */
    public static void registerTokenIfUpdated(Context context, CompositeDisposable disposables, String token) {
        String accessToken = CacheHelper.getToken(context).getAccessToken();

        Log.d(TAG, "FCM Token: " + token);

        if (token != null && accessToken != null && !GlobalContext.tokenSent) {
            // Both calls pass the cached access token as a Bearer authorization value together
            // with the FCM token.
            disposables.add(App.getSecondAPI().sendPushTokenToUmai("Bearer " + accessToken, token)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(
                            response -> {

                            },
                            error -> Log.d(TAG, String.valueOf(error.getMessage()))
                    )
            );

            disposables.add(App.getSecondAPI().sendPushTokenToDos("Bearer " + accessToken, token)
                    .compose(new ObserveOnMainThread<>())
                    .subscribe(
                            response -> {

                            },
                            error -> Log.d(TAG, String.valueOf(error.getMessage()))
                    )
            );

            // Topic subscriptions share the same guard as the token sends; the third topic name is
            // built from GlobalContext.currentLanguage, so for example "en" gives "en_lang".
            FirebaseMessaging.getInstance().subscribeToTopic("allusers");
            FirebaseMessaging.getInstance().subscribeToTopic("android");
            FirebaseMessaging.getInstance().subscribeToTopic(GlobalContext.currentLanguage + "_lang");

            GlobalContext.tokenSent = true;
            Log.d(TAG, "Sent to server");
        }
    }

    /**
     * Every notification is posted under id 1, so a new push replaces the one already showing
     * instead of adding another. If the NotificationManager is null, the notification is built and
     * then dropped.
     */
    public static void showNotification(Context context, String title, String body, Map<String, String> map) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createChannel(notificationManager);

        PendingIntent pendingIntent = makeIntent(context, map);

        Notification notification = makeNotification(context, title, body, pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        disposables.clear();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("PUSH_MESSAGE", "Message delivered");

        boolean deepPushProcessed = false;

        if (remoteMessage.getData() != null) {
            GlobalContext.deepPushData = remoteMessage.getData();
            deepPushProcessed = DeepPushUtil.INSTANCE.processDeepPush(this);
        }

        if (!deepPushProcessed && remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();

            // Each shown push is cached with the time of receipt before the notification is
            // posted.
            CacheHelper.savePushMessage(this, new PushMessage(title, body, new Date()));

            // The data map goes into the tap intent as extras, so tapping the notification opens
            // the splash screen with the payload.
            showNotification(this, title, body, remoteMessage.getData());
        }

        // This broadcast goes out for every received message, whether it was handled as a deep
        // push, shown as a notification, or neither.
        sendBroadcast(new Intent("balance.kg.push_received_event"));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Uses its own disposables, which onDestroy does not clear, so pending requests still
        // finish after the service stops.
        registerTokenIfUpdated(this, new CompositeDisposable(), token);
    }
}
