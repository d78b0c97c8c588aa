/*
 * Reacts to moderation events: a cancelled registration only closes the moderation screen, while
 * success closes it and then opens the registration status screen.
 */
package app.moderation;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;
import kg.onoi.smart_sdk.models.ModerationEvents;
import kg.onoi.smart_sdk.ui.moderation.ModerationActivity;
import kg.onoi.smart_sdk.ui.registration_complete.RegistrationStatusActivity;
import kg.onoi.smart_sdk.utils.SdkHelper;

public final class RegistrationStatusObserver<T> implements Observer<Event> {
    public final ModerationActivity activity;

    public RegistrationStatusObserver(ModerationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Event event) {
        if (event != null) {
            // Tested before Event.Success, so an event that matches both types is handled as a
            // cancel.
            if (event instanceof ModerationEvents.CancelRegistration) {
                activity.closeScreen();
            } else if (event instanceof Event.Success) {
                activity.closeScreen();
                // The session id and the check-status callback are read from the SdkHelper
                // singleton at the moment success arrives.
                RegistrationStatusActivity.Companion.start(activity, SdkHelper.INSTANCE.getSessionId(), SdkHelper.INSTANCE.getCheckStatusCallback());
            }
        }
    }
}
