/*
 * Turns a Kotlin Function0 into a dialog click listener. Each button press invokes the callback,
 * whichever dialog or button value arrives.
 */
package app.util;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class FunctionDialogConfirmListener implements DialogInterface.OnClickListener {
    @NotNull
    public final Function0 callback;

    public FunctionDialogConfirmListener(@NotNull final Function0 callback) {
        this.callback = callback;
    }
    @Override
    public final void onClick(@NotNull final DialogInterface dialog,final int which) {
        this.callback.invoke();
    }
}
