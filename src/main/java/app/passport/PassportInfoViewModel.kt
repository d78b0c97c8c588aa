/*
 * Holds the repository, the current user and observable recognition results for the passport info
 * screen.
 */
package app.passport

import androidx.lifecycle.MutableLiveData
import app.common.EventObserverBase
import app.data.RegistrationRepository
import kg.onoi.smart_sdk.models.RecognitionInfo
import kg.onoi.smart_sdk.models.User

class PassportInfoViewModel(repo: RegistrationRepository) : EventObserverBase() {

    val repo = repo

    /**
     * This must be assigned before applyRecognitionInfo reads its session id, or lateinit access
     * throws.
     */
    lateinit var user: User

    var recognitionInfo: MutableLiveData<RecognitionInfo> = MutableLiveData<RecognitionInfo>()

}
