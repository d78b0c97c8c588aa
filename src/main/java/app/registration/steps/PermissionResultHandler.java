/*
 * Consumer for one RxPermissions result: a granted permission advances the registration flow, and
 * any denial shows a permission dialog whose action depends on whether the system still allows
 * asking.
 */
package app.registration.steps;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import kg.onoi.smart_sdk.ui.registration_steps.RegistrationStepsActivity;

import app.ui.flow.RegistrationNavigator;

public final class PermissionResultHandler<T> implements Consumer {
  public final RegistrationStepsActivity activity;

  public PermissionResultHandler(RegistrationStepsActivity registrationStepsActivity) {
    this.activity = registrationStepsActivity;
  }

  @Override
  public void accept(Object o) {
    Permission permission = (Permission) o;
    // The granted flag is checked first, so the rationale flag only matters after a denial.
    if (permission.granted) {
      RegistrationNavigator.INSTANCE.navigateNext(this.activity);
    } else if (permission.shouldShowRequestPermissionRationale) {
      RegistrationStepsActivity registrationStepsActivity = this.activity;
      RegistrationStepsActivity.showPermissionDialog(registrationStepsActivity, new PermissionRationaleAction(this));
    } else {
      RegistrationStepsActivity registrationStepsActivity2 = this.activity;
      RegistrationStepsActivity.showPermissionDialog(registrationStepsActivity2, new PermissionDeniedAction(this));
    }
  }
}
