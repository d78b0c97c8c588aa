/*
 * Whenever a document checkbox changes, asks the registration confirmation activity to update its
 * confirm button, whichever button changed and whatever its new state.
 */
package app.registration;

import android.widget.CompoundButton;

import java.util.List;

import kg.onoi.smart_sdk.models.ConfirmationDocument;
import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity;

public final class DocumentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final RegistrationConfirmationActivity activity;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean b) {
        RegistrationConfirmationActivity.updateConfirmButton(activity);
    }

    public DocumentCheckedListener(ConfirmationDocument document, RegistrationConfirmationActivity activity, List list) {
        this.activity = activity;
    }
}
