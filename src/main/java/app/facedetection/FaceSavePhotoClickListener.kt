/*
 * On click, has the host's face recognition save a photo and hands the result to onPhotoSaved;
 * does nothing while faceRecognition is null.
 */
package app.facedetection

import android.view.View

class FaceSavePhotoClickListener(private val host: FaceDetectionActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        host.faceRecognition?.savePhoto {
            host.onPhotoSaved(it)
        }
    }
}
