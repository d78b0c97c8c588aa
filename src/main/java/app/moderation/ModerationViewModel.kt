/*
 * Holds the registration repository, an optional moderation, and a session id read from SdkHelper
 * once at construction.
 */
package app.moderation

import app.common.EventObserverBase
import app.data.RegistrationRepository
import kg.onoi.smart_sdk.models.Moderation
import kg.onoi.smart_sdk.utils.SdkHelper

class ModerationViewModel(val repo: RegistrationRepository) : EventObserverBase() {
    var moderation: Moderation? = null
    var sessionId: String? = SdkHelper.getSessionId()
}
