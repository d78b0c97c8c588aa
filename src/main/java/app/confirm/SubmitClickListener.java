/*
 * On a tap, asks the confirmation activity's view model to submit the confirmationData that the
 * activity holds at click time.
 */
package app.confirm;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {
    public final ConfirmationActivity owner;

    public SubmitClickListener(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        this.owner.getViewModel().submit(this.owner.confirmationData);
    }
}
