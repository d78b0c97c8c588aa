package app.confirm;

import android.view.View;

/**
 * Passes confirm taps to ConfirmationActivity.onActionClick with its owner, the same static
 * handler that the cancel and retry listeners call.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final ConfirmationActivity owner;

    public ConfirmClickListener(ConfirmationActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view ) {
        ConfirmationActivity.onActionClick(this.owner);
    }
}
