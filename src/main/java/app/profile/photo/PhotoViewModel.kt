package app.profile.photo

import app.common.BaseViewModel
import app.data.AuthRepository

/**
 * Holds the repository that uploadPhoto uses to reach the auth API.
 */
class PhotoViewModel(val authRepo: AuthRepository) : BaseViewModel()
