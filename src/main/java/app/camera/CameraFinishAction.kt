/*
 * Callback that closes the given camera activity when invoked.
 */
package app.camera

import kg.onoi.smart_sdk.ui.internal_camera.InternalCameraActivity

class CameraFinishAction(val activity: InternalCameraActivity): () -> Unit by {
    activity.finish()
}
