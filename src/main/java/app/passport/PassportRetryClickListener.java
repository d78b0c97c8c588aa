/*
 * Calls the passport info activity's instance retry method on each tap, unlike the next and dialog
 * listeners, which go through static handlers.
 */
package app.passport;

import android.view.View;

import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;

public final class PassportRetryClickListener implements View.OnClickListener {
    public final PassportInfoActivity activity;

    public PassportRetryClickListener(PassportInfoActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        activity.retry();
    }
}
