/*
 * Observer of verification start events: on success it stores the session id, then advances the
 * registration flow if camera permission is already held or requests it otherwise; on failure it
 * shows the event's message.
 */
package app.verification;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;
import kg.onoi.smart_sdk.models.StartVerificationEvents;
import kg.onoi.smart_sdk.ui.verification.VerificationActivity;

import app.ui.flow.RegistrationNavigator;
import app.util.ViewExtensionsKt;

public final class VerificationObserver<T> implements Observer {
  public final VerificationActivity activity;

  public VerificationObserver(VerificationActivity verificationActivity) {
    this.activity = verificationActivity;
  }

  @Override
  public void onChanged(Object obj) {
    Event event = (Event) obj;
    // Events other than this success type and Event.Fail are ignored.
    if (event instanceof StartVerificationEvents.SuccessVerification) {
      StartVerificationEvents.SuccessVerification successVerification = (StartVerificationEvents.SuccessVerification) event;
      // The session id is saved before either navigating or asking for the permission.
      VerificationActivity.saveSessionId(this.activity, successVerification.getSessionId());
      VerificationActivity verificationActivity = this.activity;
      if (verificationActivity == null) {
        throw null;
      }
      // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the two
      // branches below cover every result.
      int checkSelfPermission = ContextCompat.checkSelfPermission(verificationActivity, "android.permission.CAMERA");
      if (checkSelfPermission == 0) {
        RegistrationNavigator.INSTANCE.navigateNext(verificationActivity);
      } else if (checkSelfPermission != 0) {
        // Uses the activity's own permission array and request code, so the answer returns to the
        // activity's permission-result callback under that code.
        ActivityCompat.requestPermissions(verificationActivity, verificationActivity.permissions, verificationActivity.permissionRequestCode);
      } else {
        // unreachable: both permission results are handled above
        ViewExtensionsKt.showApplicationSettings(verificationActivity);
      }
    } else if (event instanceof Event.Fail) {
      VerificationActivity.showError(this.activity, ((Event.Fail) event).getMessage());
    }
  }
}
