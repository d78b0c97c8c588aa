/*
 * Passes clicks to ModerationActivity's static button handler with the activity captured at
 * construction; the clicked view itself is not used.
 */
package app.moderation;

import android.view.View;

import kg.onoi.smart_sdk.ui.moderation.ModerationActivity;

public final class ModerationClickListener implements View.OnClickListener {
    public final ModerationActivity activity;

    public ModerationClickListener(ModerationActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        ModerationActivity.handleButtonClick(activity);
    }
}
