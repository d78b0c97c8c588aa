/*
 * Watches save events for the passport screen and calls the static success handler only for
 * Event.Success; null and every other event, such as a failure, is ignored.
 */
package app.passport;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;
import kg.onoi.smart_sdk.ui.passport_info.PassportInfoActivity;

public final class PassportSuccessObserver<T> implements Observer<Event> {
    public final PassportInfoActivity activity;

    public PassportSuccessObserver(PassportInfoActivity activity) {
        this.activity = activity;
    }

    @Override public void onChanged(Event event) {
        if (event != null) {
            if (event instanceof Event.Success) {
                PassportInfoActivity.onSaveSuccess(activity);
            }
        }
    }
}
