/*
 * Forwards a click on the SMS confirmation screen to the activity's static onConfirmClick, passing
 * the held activity; the clicked view is not used.
 */
package app.auth.phone;

import android.view.View;

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity;

import org.jetbrains.annotations.NotNull;

public final class AuthSmsConfirmClickListener implements View.OnClickListener {
    public final AuthSmsConfirmActivity activity;

    public AuthSmsConfirmClickListener(@NotNull AuthSmsConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AuthSmsConfirmActivity.onConfirmClick(this.activity);
    }
}
