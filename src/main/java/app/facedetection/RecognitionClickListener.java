package app.facedetection;

import android.view.View;

/**
 * Routes the screen's action button to its owner.
 */
public final class RecognitionClickListener implements View.OnClickListener {
    public final FaceDetectionScreen owner;

    public RecognitionClickListener(FaceDetectionScreen owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        owner.onActionClick();
    }
}
