/*
 * Click handler on the registration steps screen; a tap calls the screen's static camera
 * permission request with the screen it was built with.
 */
package app.registration.steps;

import android.view.View;

import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity;

public final class StepsClickListener implements View.OnClickListener {
  public final RegistrationStepsActivity activity;

  public StepsClickListener(RegistrationStepsActivity registrationStepsActivity) {
    this.activity = registrationStepsActivity;
  }

  @Override
  public final void onClick(View view) {
    RegistrationStepsActivity.requestCameraPermission(this.activity);
  }
}
