/*
 * Adapts a Kotlin Function0 to View.OnClickListener, invoking the callback once per click without
 * passing on the clicked view.
 */
package app.ui.click;

import android.view.View;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class FunctionClickListener implements View.OnClickListener {
    public final Function0 callback;

    public FunctionClickListener(int id, @NotNull final Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final View view) {
        this.callback.invoke();
    }


}
