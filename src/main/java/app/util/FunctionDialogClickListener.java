/*
 * Wraps a Kotlin Function0 as a dialog click listener. Every click runs the callback, since
 * neither the dialog nor the button index is read.
 */
package app.util;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class FunctionDialogClickListener implements DialogInterface.OnClickListener {
    @NotNull
    public final Function0 callback;

    public FunctionDialogClickListener(@NotNull Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(@NotNull DialogInterface dialog, int which) {
        this.callback.invoke();
    }

}
