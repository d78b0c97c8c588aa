/*
 * Confirm-button handler for the successful registration screen: it closes the screen, then
 * reports the CONFIRMED moderation status through the SDK's shared status callback.
 */
package app.success;

import android.view.View;

import kg.onoi.smart_sdk.models.ModerationStatus;
import kg.onoi.smart_sdk.ui.success_registration.SuccessRegistrationActivity;
import kg.onoi.smart_sdk.utils.SdkHelper;

public final class ConfirmClickListener implements View.OnClickListener {
  public final SuccessRegistrationActivity activity;

  public ConfirmClickListener(SuccessRegistrationActivity successRegistrationActivity) {
    this.activity = successRegistrationActivity;
  }

  @Override
  public final void onClick(View view) {
    SuccessRegistrationActivity successRegistrationActivity = this.activity;
    // The close request comes before the callback, so whatever the callback does runs after the
    // screen has been asked to close.
    successRegistrationActivity.closeScreen();
    SdkHelper.INSTANCE.getCheckStatusCallback().invoke(ModerationStatus.CONFIRMED);
  }
}
