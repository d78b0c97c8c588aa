/*
 * Invoking it first reports face recognition as failed through the SDK callback with false, then
 * closes the activity.
 */
package app.facedetection

import kg.onoi.smart_sdk.ui.face_detection.AuthFaceDetectionActivity
import kg.onoi.smart_sdk.utils.SdkHelper

class FaceDetectionCancelAction(private val activity: AuthFaceDetectionActivity) : () -> Unit by {
    SdkHelper.faceRecognitionCallback.invoke(false)
    activity.close()
}
