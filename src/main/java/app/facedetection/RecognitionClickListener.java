/*
 * Forwards taps to the face detection activity's instance onActionClick method, using the activity
 * given at construction.
 */
package app.facedetection;

import android.view.View;

public final class RecognitionClickListener implements View.OnClickListener {
    public final FaceDetectionActivity owner;

    public RecognitionClickListener(FaceDetectionActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        owner.onActionClick();
    }
}
