/*
 * Completion listener for a Fotoapparat camera task: once the task finishes with its Unit result,
 * it hands control to the internal camera activity's static done handler.
 */
package app.camera;

import io.fotoapparat.result.WhenDoneListener;

import kg.onoi.smart_sdk.ui.internal_camera.InternalCameraActivity;

import kotlin.Unit;

public final class CameraDoneListener implements WhenDoneListener<Unit> {
    public final InternalCameraActivity activity;

    public CameraDoneListener(InternalCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void whenDone(Unit unit) {
        InternalCameraActivity.onCameraTaskDone(activity);
    }
}
