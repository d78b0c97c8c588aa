/*
 * Runnable that, when run, calls DocumentRecognitionActivity's static deferred-action method for
 * the activity given at construction, so that call can be passed to anything that runs a Runnable.
 */
package app.velretro;

import kg.onoi.smart_sdk.ui.document_recognition.DocumentRecognitionActivity;

public final class DocumentRecognitionRunnable implements Runnable {
    public final DocumentRecognitionActivity activity;

    public DocumentRecognitionRunnable(DocumentRecognitionActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        DocumentRecognitionActivity.runDeferredAction(activity);
    }
}
