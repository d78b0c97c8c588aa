/*
 * Dialog button listener that calls PassportInfoActivity's static dialog handler for its activity;
 * which button was pressed and the dialog itself are ignored.
 */
package app.passport;

import android.content.DialogInterface;

import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;

public final class PassportDialogClickListener implements DialogInterface.OnClickListener {
    public final PassportInfoActivity activity;

    public PassportDialogClickListener(PassportInfoActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int n) {
        PassportInfoActivity.onDialogButtonClick(activity);
    }
}
