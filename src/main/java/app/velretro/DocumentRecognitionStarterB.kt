/*
 * Function object that starts document recognition on the given activity when invoked.
 */
package app.velretro

import kg.onoi.smart_sdk.ui.document_recognition.DocumentRecognitionActivity

class DocumentRecognitionStarterB(
    private val activity: DocumentRecognitionActivity
) : () -> Unit by { activity.startDocumentRecognition() }
