/*
 * Function object that finishes the host face detection activity when invoked.
 */
package app.facedetection

class FaceActivityFinishAction(private val host: FaceDetectionActivity) : () -> Unit by { host.finish() }
