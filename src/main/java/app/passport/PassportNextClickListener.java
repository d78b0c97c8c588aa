/*
 * Routes taps on the next button to PassportInfoActivity's static onNextClick, passing the
 * activity given at construction instead of the view.
 */
package app.passport;

import android.view.View;

import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;

public final class PassportNextClickListener implements View.OnClickListener {
    public final PassportInfoActivity activity;

    public PassportNextClickListener(PassportInfoActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        PassportInfoActivity.onNextClick(activity);
    }
}
