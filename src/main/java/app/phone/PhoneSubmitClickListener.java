/*
 * On a tap, reads the phone number from the activity's set_phone field and passes it to the view
 * model's registerPhone.
 */
package app.phone;

import android.view.View;

import kg.onoi.smart_sdk.R;
import kg.onoi.smart_sdk.custom_view.StatedEditText;
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity;

public final class PhoneSubmitClickListener implements View.OnClickListener {
    public final RegistrationPhoneActivity activity;

    public PhoneSubmitClickListener(RegistrationPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The cached view is cast to StatedEditText and read at click time, so the number sent
        // includes every edit made up to the tap.
        activity.getViewModel().registerPhone(((StatedEditText) activity.findCachedViewById(R.id.set_phone)).getText());
    }
}
