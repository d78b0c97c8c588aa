/*
 * On any event, including null, invokes the SDK's logout callback and then finishes the
 * close-session activity, so the callback always runs before the screen closes.
 */
package app.session;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;
import kg.onoi.smart_sdk.ui.close.CloseSessionActivity;
import kg.onoi.smart_sdk.utils.SdkHelper;

public final class LogoutObserver<T> implements Observer<Event> {

    public final CloseSessionActivity activity;

    public LogoutObserver(CloseSessionActivity activity) {
        this.activity = activity;
    }

    @Override public void onChanged(Event o) {
        SdkHelper.INSTANCE.getLogoutCallback().invoke();

        activity.finish();
    }
}
