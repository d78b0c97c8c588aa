/*
 * Forwards taps on any view it is set on to the owning PIN confirmation activity, which resends
 * the SMS.
 */
package app.auth.pin;

import android.view.View;

public final class ResendClickListener implements View.OnClickListener {
    public final PinConfirmActivity owner;

    public ResendClickListener(PinConfirmActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        owner.resendSms();
    }
}
