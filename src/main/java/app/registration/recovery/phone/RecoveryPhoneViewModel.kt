package app.registration.recovery.phone

import app.common.EventObserverBase
import app.data.RegistrationRepository

/**
 * View model of the recovery phone step; holds the registration repository.
 */
class RecoveryPhoneViewModel(val repository: RegistrationRepository) : EventObserverBase()
