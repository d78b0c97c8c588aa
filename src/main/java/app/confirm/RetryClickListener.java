/*
 * Sends retry taps to ConfirmationActivity.onActionClick, so retry, cancel and confirm all run one
 * static handler.
 */
package app.confirm;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final ConfirmationActivity owner;

    public RetryClickListener(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        ConfirmationActivity.onActionClick(this.owner);
    }
}
