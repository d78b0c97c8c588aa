/*
 * View model that holds the auth repository used by the photo upload extension.
 */
package app.profile.photo

import app.common.EventObserverBase
import app.data.AuthRepository

class PhotoViewModel(val authRepo: AuthRepository) : EventObserverBase()
