/*
 * Routes clicks on a camera button to InternalCameraActivity's static click handler, passing the
 * activity captured at construction rather than the view.
 */
package app.camera;

import android.view.View;

import kg.onoi.smart_sdk.ui.internal_camera.InternalCameraActivity;

public final class CameraClickListener implements View.OnClickListener {
    public final InternalCameraActivity activity;

    public CameraClickListener(InternalCameraActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        InternalCameraActivity.onCameraButtonClick(activity);
    }
}
