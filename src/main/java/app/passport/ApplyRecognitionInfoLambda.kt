/*
 * Reports recognised passport data to the repository under the user's session, then copies the
 * names, PIN and passport number onto the user and posts a success event.
 */
package app.passport

import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.RecognitionInfo

suspend fun PassportInfoViewModel.applyRecognitionInfo(recognitionInfo: RecognitionInfo) {
    val sessionId = user.sessionId
    // If this suspending call throws, the user is left unchanged and no event is posted.
    repo.sendRecognition(sessionId, recognitionInfo)
    user.completed = true
    user.completed = true
    user.name = recognitionInfo.name
    user.surname = recognitionInfo.surname
    user.patronymic = recognitionInfo.patronymic
    user.pin = recognitionInfo.inn
    user.passportNumber = recognitionInfo.passportNumber
    events.value = Event.Success()
}
