/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served by Maven Central): asks
 * for runtime permissions through a headless fragment and emits the results as Rx streams.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits one Permission per name: granted ones at once, the others after the system dialog. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                    // Names already granted are emitted at once and the others only after the
                    // dialog, so the order can differ from the arguments, while the library keeps
                    // the results in the order asked.
                    emitter.onNext(new Permission(p, true, false));
                } else {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
            } else {
                fragment().request(missing.toArray(new String[0]), emitter);
            }
        });
    }

    /** Emits true when every permission is granted, false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList()
                .map(list -> {
                    for (Permission p : list) if (!p.granted) return false;
                    return true;
                }).toObservable();
    }

    private ResultFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        ResultFragment f = (ResultFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new ResultFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    public static class ResultFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private ObservableEmitter<Permission> pending;

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            // A request made while another is still waiting replaces its emitter, so the earlier
            // stream never completes, while the library keeps one subject per permission and
            // shares it.
            pending = emitter;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) return;
            ObservableEmitter<Permission> emitter = pending;
            pending = null;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
        }
    }
}
