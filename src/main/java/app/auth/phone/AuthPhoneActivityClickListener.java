/*
 * Handles a click on the phone sign-in screen by passing the held activity to the companion's
 * openInnActivity; the clicked view itself is ignored.
 */
package app.auth.phone;

import android.view.View;

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity;

import org.jetbrains.annotations.NotNull;

public final class AuthPhoneActivityClickListener implements View.OnClickListener {
    public final AuthPhoneActivity activity;

    public AuthPhoneActivityClickListener(@NotNull final AuthPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AuthPhoneActivity.Companion.openInnActivity(this.activity);
    }
}
