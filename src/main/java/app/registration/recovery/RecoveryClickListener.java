/*
 * Click handler that hands a tap to the secret word fragment's submit method; the fragment does
 * all the work.
 */
package app.registration.recovery;

import android.view.View;

public final class RecoveryClickListener implements View.OnClickListener {
    public final SecretWordFragment owner;

    public RecoveryClickListener(SecretWordFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.onSubmitClick();
    }
}
