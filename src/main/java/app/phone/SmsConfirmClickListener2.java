/*
 * Sends taps to RegistrationSmsConfirmationActivity's static confirm handler with the activity
 * captured at construction; the tapped view is not passed on.
 */
package app.phone;

import android.view.View;

import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationSmsConfirmationActivity;

public final class SmsConfirmClickListener2 implements View.OnClickListener {
    public final RegistrationSmsConfirmationActivity activity;

    public SmsConfirmClickListener2(RegistrationSmsConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RegistrationSmsConfirmationActivity.onConfirmClick(this.activity);
    }
}
