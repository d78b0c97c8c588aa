package kg.onoi.smart_sdk.ui.secret_word.registration

import app.confirm.ConfirmationActivity

/**
 * The registration's secret word step; the word is later asked for when access is recovered.
 */
class RegistrationSecretWordActivity : ConfirmationActivity()
