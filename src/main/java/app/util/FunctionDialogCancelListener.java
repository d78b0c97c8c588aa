/*
 * Adapts a Kotlin Function0 to a dialog button listener. Each click runs the callback and ignores
 * both the dialog and which button was pressed.
 */
package app.util;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class FunctionDialogCancelListener implements DialogInterface.OnClickListener {
    @NotNull
    public final Function0 callback;

    public FunctionDialogCancelListener(@NotNull Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(@NotNull DialogInterface dialog, int which) {
        this.callback.invoke();
    }
}
