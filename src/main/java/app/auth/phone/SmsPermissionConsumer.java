/*
 * Receives RxPermissions results for the SMS confirmation screen and takes one of three paths. On
 * grant it notifies the activity and then starts face detection with the stored flag. Otherwise it
 * shows a permission dialog with an action built from this consumer.
 */
package app.auth.phone;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import kg.onoi.smart_sdk.ui.auth_by_phone.AuthSmsConfirmActivity;
import kg.onoi.smart_sdk.ui.face_detection.AuthFaceDetectionActivity;

import org.jetbrains.annotations.NotNull;

public final class SmsPermissionConsumer implements Consumer {
    public final AuthSmsConfirmActivity activity;
    public final boolean flag;

    public SmsPermissionConsumer(@NotNull AuthSmsConfirmActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void accept(Object value) {
        Permission permission = (Permission)value;
        if (permission.granted) {
            this.activity.onPermissionGranted();
            AuthFaceDetectionActivity.Companion.start(this.activity, this.flag);
        } else if (permission.shouldShowRequestPermissionRationale) {
            // denied, but the rationale may still be shown
            AuthSmsConfirmActivity.showPermissionDialog(this.activity, new SmsConfirmAction(this));
        } else {
            // Reached when the permission is denied and Android reports no rationale to show, as
            // after the user chose not to be asked again, so a different action is supplied.
            AuthSmsConfirmActivity.showPermissionDialog(this.activity, new ShowMessageAction(this));
        }

    }
}
