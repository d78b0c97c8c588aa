/*
 * Creates each screen's view model by matching the requested class name and passing it freshly
 * built repositories, so no repository instance is shared between view models.
 * RegistrationRepository gets the factory's context, while AuthRepository needs none.
 */
package app.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.auth.phone.AuthByPhoneViewModel
import app.auth.pin.PinViewModel
import app.confirm.ConfirmViewModel
import app.inn.auth.InnAuthViewModel
import app.moderation.ModerationViewModel
import app.moderation2.VideoModerationViewModel
import app.passport.PassportInfoViewModel
import app.phone.PhoneRegistrationViewModel
import app.profile.photo.PhotoViewModel
import app.registration.RegistrationConfirmationViewModel
import app.registration.recovery.code.RecoveryCodeViewModel
import app.registration.recovery.phone.RecoveryPhoneViewModel
import app.registration.status.RegistrationStatusViewModel
import app.session.AuthSession

class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matching compares fully qualified class names as strings, so a subclass of a listed view
        // model does not match its parent's branch.
        val viewModel = when (modelClass.name) {
            PhoneRegistrationViewModel::class.java.name -> PhoneRegistrationViewModel(
                RegistrationRepository(context)
            )
            // ConfirmViewModel is the only one given both repositories.
            ConfirmViewModel::class.java.name -> ConfirmViewModel(
                RegistrationRepository(context),
                AuthRepository()
            )
            RegistrationStatusViewModel::class.java.name -> RegistrationStatusViewModel(
                RegistrationRepository(context)
            )
            ModerationViewModel::class.java.name -> ModerationViewModel(
                RegistrationRepository(context)
            )
            // InnAuthViewModel, PinViewModel and AuthSession take no repository here.
            InnAuthViewModel::class.java.name -> InnAuthViewModel()
            PinViewModel::class.java.name -> PinViewModel()
            AuthSession::class.java.name -> AuthSession()
            PhotoViewModel::class.java.name -> PhotoViewModel(AuthRepository())
            AuthByPhoneViewModel::class.java.name -> AuthByPhoneViewModel(AuthRepository())
            RecoveryPhoneViewModel::class.java.name -> RecoveryPhoneViewModel(
                RegistrationRepository(context)
            )
            RecoveryCodeViewModel::class.java.name -> RecoveryCodeViewModel(AuthRepository())
            RegistrationConfirmationViewModel::class.java.name -> RegistrationConfirmationViewModel(
                RegistrationRepository(context)
            )
            VideoModerationViewModel::class.java.name -> VideoModerationViewModel(
                RegistrationRepository(context)
            )
            else -> PassportInfoViewModel(RegistrationRepository(context))
        }
        // Every name not matched above, PassportInfoViewModel included, yields a
        // PassportInfoViewModel; the unchecked cast relies on each branch building an instance of
        // the class whose name it matched.
        return viewModel as T
    }
}
