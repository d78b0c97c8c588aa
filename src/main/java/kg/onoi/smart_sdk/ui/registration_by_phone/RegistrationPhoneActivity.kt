/*
 * Collects the phone number for a registration. A PhoneMaskWatcher formats the field and caps its
 * length, and an Rx watcher gets every text change. PhoneSubmitClickListener handles Next, and
 * PhoneRegistrationObserver handles the view model's events. createIntent and retry let those
 * classes build the next screen's intent and send the number again. saveSessionId puts the session
 * id into SdkHelper, where later screens read it.
 */
package kg.onoi.smart_sdk.ui.registration_by_phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.common.ViewModelActivity
import app.phone.PhoneInputWatcher
import app.phone.PhoneRegistrationObserver
import app.phone.PhoneRegistrationViewModel
import app.phone.PhoneSubmitClickListener
import app.ui.flow.PhoneMaskWatcher
import com.jakewharton.rxbinding3.widget.textChanges
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.utils.SdkHelper
import kotlin.reflect.KClass

/**
 * Registration by phone: the number gets an SMS code, which the next screen checks.
 */
class RegistrationPhoneActivity : ViewModelActivity<PhoneRegistrationViewModel>(
    R.layout.activity_registration_phone, PhoneRegistrationViewModel::class
) {

    /**
     * Looked up through findCachedViewById on each access. The cast throws if the view is not a
     * StatedEditText.
     */
    private val phoneField: StatedEditText
        get() = findCachedViewById(R.id.set_phone) as StatedEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.registration_toolbar)
        // The mask is attached before the number is prefilled, so a prefilled number is formatted
        // as well.
        val mask = PhoneMaskWatcher(phoneField.editText).also {
            phoneField.addTextWatcher(it)
            phoneField.setMaxLength(it.maxLength)
        }
        // A missing PHONE extra leaves the field empty.
        intent.getStringExtra(EXTRA_PHONE)?.let { phoneField.editText.setText(it) }
        // textChanges emits the current text on subscribe, so the watcher sees the prefilled
        // number straight away.
        phoneField.editText.textChanges().subscribe(PhoneInputWatcher<CharSequence>(this, mask))
        findViewById<Button>(R.id.btn_next).setOnClickListener(PhoneSubmitClickListener(this))
        viewModel.events.observe(this, PhoneRegistrationObserver<Event>(this))
    }

    /** An intent for the next screen, carrying the number. */
    fun createIntent(target: KClass<*>): Intent = intentFor(target).putExtra(EXTRA_PHONE, phoneField.text)

    /** Sends the number again. */
    fun retry() {
        // Sends the text as the mask formatted it.
        viewModel.registerPhone(phoneField.text)
    }

    companion object {
        const val EXTRA_PHONE = "PHONE"

        fun start(activity: Activity, phone: String?) {
            activity.startActivity(Intent(activity, RegistrationPhoneActivity::class.java).putExtra(EXTRA_PHONE, phone))
        }

        /**
         * Only sessionId is stored. The SMS screen's sessionInfo builds from the same
         * SdkHelper.sessionId.
         */
        fun saveSessionId(activity: RegistrationPhoneActivity, sessionId: String) {
            SdkHelper.sessionId = sessionId
        }
    }
}
