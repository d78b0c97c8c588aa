package kg.onoi.smart_sdk.models

import android.graphics.Rect

/**
 * What the face detector saw in one camera frame; rect is in the preview surface's coordinates.
 */
sealed class FaceRecognitionEvents {
    class FaceEvent(val rect: Rect, val eyesIsOpen: Boolean) : FaceRecognitionEvents()

    class SmilingFaceEvent(val rect: Rect, val eyesIsOpen: Boolean) : FaceRecognitionEvents()

    class ManyFacesEvent : FaceRecognitionEvents()

    class UnexpectedSmilingFaceEvent : FaceRecognitionEvents()

    class NoFacesEvent : FaceRecognitionEvents()
}
