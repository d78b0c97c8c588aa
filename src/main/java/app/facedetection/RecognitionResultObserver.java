/*
 * Maps face recognition events to activity actions: success calls the activity's success handler,
 * failure unlocks the recognition process, and anything else, including null, is ignored.
 */
package app.facedetection;

import androidx.lifecycle.Observer;

import kg.onoi.smart_sdk.models.Event;
import kg.onoi.smart_sdk.models.FaceRecognition;

public final class RecognitionResultObserver<T> implements Observer<Event> {
    public final FaceDetectionActivity owner;

    public RecognitionResultObserver(FaceDetectionActivity owner) {
        this.owner = owner;
    }

    @Override public void onChanged(Event event) {
        if (event instanceof Event.Success) {
            owner.onRecognitionSuccess();
        } else if (event instanceof Event.Fail){
            // let recognition run again after a failed attempt
            FaceRecognition faceRecognition = owner.faceRecognition;
            // The activity's recognition object can be null, and then a failure event changes
            // nothing.
            if (faceRecognition != null) {
                faceRecognition.unlockRecognitionProcess();
            }

        }
    }
}
