/*
 * Broadcast receiver bound to one BaseActivity at construction; it ignores both the context and
 * the intent, so any broadcast it is registered for has the same effect.
 */
package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.Nullable;

/** Closes the target activity whenever a broadcast is received. */
public final class FinishReceiver extends BroadcastReceiver {
    public final BaseActivity target;

    public FinishReceiver(BaseActivity target) {
        this.target = target;
    }

    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        target.finish();
    }
}
