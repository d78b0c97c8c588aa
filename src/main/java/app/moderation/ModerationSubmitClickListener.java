/*
 * On a tap, takes the moderation activity's view model and starts a SubmitSessionCoroutine through
 * its launchSafely method, building the coroutine around that same view model.
 */
package app.moderation;

import android.view.View;

import kg.onoi.smart_sdk.ui.moderation.ModerationActivity;

public final class ModerationSubmitClickListener implements View.OnClickListener {
    public final ModerationActivity activity;

    public ModerationSubmitClickListener(ModerationActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        ModerationViewModel viewModel = this.activity.getViewModel();
        viewModel.launchSafely(new SubmitSessionCoroutine(viewModel, null));
    }
}
