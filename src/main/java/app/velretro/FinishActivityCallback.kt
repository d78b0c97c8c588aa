/*
 * Function object that finishes the given document recognition activity when invoked.
 */
package app.velretro

import kg.onoi.smart_sdk.ui.document_recognition.DocumentRecognitionActivity

class FinishActivityCallback(private val activity: DocumentRecognitionActivity) : () -> Unit by { activity.finish() }
