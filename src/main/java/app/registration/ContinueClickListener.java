/*
 * On continue, reports the registration outcome through the SDK's action callback, tagged
 * ResponseWay.REGISTRATION, and then closes the confirmation screen.
 */
package app.registration;

import android.view.View;

import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity;
import kg.onoi.smart_sdk.utils.ResponseWay;
import kg.onoi.smart_sdk.utils.SdkHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContinueClickListener implements View.OnClickListener {
    public final RegistrationConfirmationActivity activity;

    public ContinueClickListener(RegistrationConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Function2<String, ResponseWay, Unit> actionCallback = SdkHelper.INSTANCE.getActionCallback();
        // The intent extra is keyed by the canonical name of String, "java.lang.String"; a missing
        // extra is passed on as an empty string, never as null.
        String stringExtra = activity.getIntent().getStringExtra(String.class.getCanonicalName());
        actionCallback.invoke(stringExtra == null ? "" : stringExtra, ResponseWay.REGISTRATION);
        activity.closeScreen();
    }
}
