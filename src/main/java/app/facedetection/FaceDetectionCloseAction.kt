/*
 * Function object that closes the given activity when invoked, without reporting any result.
 */
package app.facedetection

import kg.onoi.smart_sdk.ui.face_detection.AuthFaceDetectionActivity

class FaceDetectionCloseAction(private val activity: AuthFaceDetectionActivity) : () -> Unit by { activity.close() }
