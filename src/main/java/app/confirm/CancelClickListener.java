/*
 * Click listener that sends cancel taps to ConfirmationActivity's static action handler, passing
 * the owner given at construction.
 */
package app.confirm;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final ConfirmationActivity owner;

    public CancelClickListener(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        ConfirmationActivity.onActionClick(this.owner);
    }
}
