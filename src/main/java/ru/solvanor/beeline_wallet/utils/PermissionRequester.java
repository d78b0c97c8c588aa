/*
 * Asks for one runtime permission and reports the outcome through PermissionRequesterListener.
 * request() either grants at once, asks the listener to show a rationale, or starts the system
 * request. The host must forward its permission results to onResult, where they are matched by
 * requestCode.
 */
package ru.solvanor.beeline_wallet.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;

import ru.solvanor.beeline_wallet.listeners.PermissionRequesterListener;

public class PermissionRequester {
    private final PermissionRequesterListener listener;
    private final String permission;
    private int requestCode;
    private boolean alertShown = false;

    public PermissionRequester(PermissionRequesterListener listener, String permission) {
        this.listener = listener;
        this.permission = permission;
        // Random code from 1024 to 31023 lets onResult match results to this instance.
        requestCode = new Random().nextInt(30000) + 1024;
    }

    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying other codes are ignored, so several requesters can share one activity
        // callback.
        if (requestCode != this.requestCode) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onGrant(permission);
        } else {
            listener.onDeny(permission);
        }
    }

    public void request(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The rationale is offered at most once per instance; the next call goes to the system
            // dialog even if a rationale still applies.
            if (!alertShown && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                listener.onShouldShowRequestRationale(permission);
                alertShown = true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            // An already granted permission calls onGrant right away with no dialog.
            listener.onGrant(permission);
        }
    }
}
