package app.confirm

import android.os.Bundle
import android.widget.Button
import app.common.ViewModelActivity
import app.ui.flow.RegistrationNavigator
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.models.SetSecretWord

/**
 * Asks for the secret word and sends it. Started for a result (sign-in), it returns RESULT_OK;
 * otherwise the registration flow goes on.
 */
open class ConfirmationActivity : ViewModelActivity<ConfirmViewModel>(
    R.layout.activity_secret_word, ConfirmViewModel::class
) {

    /** The word last submitted. */
    @JvmField
    var confirmationData: SetSecretWord? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.forAuth = isLaunchedForResult()
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.secret_word_title)
        findViewById<Button>(R.id.btn_next).setOnClickListener(ConfirmClickListener(this))
        viewModel.events.observe(this, ConfirmResultObserver<Any>(this))
    }

    fun isLaunchedForResult(): Boolean = callingActivity != null

    fun openNextScreen() {
        RegistrationNavigator.navigateNext(this)
    }

    companion object {

        /** Submits the typed word, or marks the empty field. */
        @JvmStatic
        fun onActionClick(activity: ConfirmationActivity) {
            val field = activity.findViewById<StatedEditText>(R.id.set_secret_word)
            if (field.text.isBlank()) {
                field.showError(activity.getString(R.string.secret_word_empty))
                return
            }
            activity.confirmationData = SetSecretWord(field.text.trim())
            SubmitClickListener(activity).onClick(field)
        }
    }
}
