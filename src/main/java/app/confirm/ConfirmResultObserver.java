/*
 * Watches confirmation events and acts only on Event.Success, ignoring null and every other event
 * type.
 */
package app.confirm;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;

/**
 * The type parameter T is not used; events always arrive typed as Event.
 */
public final class ConfirmResultObserver<T> implements Observer<Event> {
    public final ConfirmationActivity owner;

    public ConfirmResultObserver(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override public void onChanged(Event event) {
        if (event != null) {
            if (event instanceof Event.Success) {
                // return RESULT_OK to the caller, otherwise continue the flow
                if (owner.isLaunchedForResult()) {
                    owner.setResult(-1);
                    // Finishing right after setResult is what delivers the result to the caller;
                    // without it the screen would stay open.
                    owner.finish();
                } else {
                    owner.openNextScreen();
                }
            }
        }
    }
}
