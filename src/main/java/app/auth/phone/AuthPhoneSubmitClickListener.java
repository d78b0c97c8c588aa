/*
 * On submit, looks up the set_phone field through the held activity's view cache, reads its text
 * and hands it to the activity's view model findUser.
 */
package app.auth.phone;

import android.view.View;

import kg.onoi.smart_sdk.R;
import kg.onoi.smart_sdk.custom_view.StatedEditText;
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity;

import org.jetbrains.annotations.NotNull;

public final class AuthPhoneSubmitClickListener implements View.OnClickListener {
    public final AuthPhoneActivity activity;

    public AuthPhoneSubmitClickListener(@NotNull final AuthPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StatedEditText setPhone = (StatedEditText) activity.findCachedViewById(R.id.set_phone);
        this.activity.getViewModel().findUser(setPhone.getText());
    }
}
