/*
 * Runs the phone-number login screen. onCreate wires the toolbar, the logo, a masked phone field,
 * the legal-entity link and the submit button. Most behaviour is handed to listener, consumer and
 * observer objects that receive this activity. The companion functions give them shared actions:
 * switching to the organization INN screen, and offering registration when a number is not
 * registered.
 */
package kg.onoi.smart_sdk.ui.auth_by_phone

import android.content.Intent
import android.os.Bundle
import app.auth.phone.AuthByPhoneViewModel
import app.auth.phone.AuthPhoneActivityClickListener
import app.auth.phone.AuthPhoneInvoker
import app.auth.phone.AuthPhoneSubmitClickListener
import app.auth.phone.PhoneInputConsumer
import app.auth.phone.RegisterPhoneAction
import app.auth.phone.SmsSendObserver
import app.common.ViewModelActivity
import app.ui.flow.PhoneMaskWatcher
import app.util.setGone
import app.util.setViewVisibility
import app.util.showConfirmDialog
import app.util.underline
import com.jakewharton.rxbinding3.widget.textChanges
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.auth_by_inn.MainInnActivity
import kg.onoi.smart_sdk.utils.SdkConfig
import kg.onoi.smart_sdk.utils.SdkHelper
import kg.onoi.smart_sdk.utils.SignType
import kotlinx.android.synthetic.main.activity_phone_auth.*

/** Экран авторизации по телефонному номеру */
class AuthPhoneActivity : ViewModelActivity<AuthByPhoneViewModel>(
    R.layout.activity_phone_auth, AuthByPhoneViewModel::class
) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    cv_toolbar.setupTitleRes(this, R.string.inn_toolbar, AuthPhoneInvoker(this))
    iv_logo.setImageDrawable(SdkConfig.logo)
    // One watcher instance drives the mask, supplies the field's maximum length and is later given
    // to PhoneInputConsumer, so all three work from the same mask.
    val phoneMaskWatcher = PhoneMaskWatcher(set_phone.editText).also {
      set_phone.addTextWatcher(it)
      set_phone.setMaxLength(it.maxLength)
    }
    // Every text change in the field is passed to PhoneInputConsumer together with the mask
    // watcher.
    set_phone.editText.textChanges().subscribe(PhoneInputConsumer(this, phoneMaskWatcher))
    tv_change_phone.setGone()
    tv_legal_entity.setOnClickListener(AuthPhoneActivityClickListener(this))
    // The link appears only for the COMMON sign type, the same rule the organization INN screen
    // uses for its label.
    tv_legal_entity.setViewVisibility(SdkHelper.signType == SignType.COMMON)
    tv_legal_entity.underline()
    btn_next.setOnClickListener(AuthPhoneSubmitClickListener(this))
    // SmsSendObserver receives the view model's events with this activity.
    viewModel.events.observe(this, SmsSendObserver(this))
  }

  override fun onBackPressed() {
    // Back closes this screen directly instead of using the default handling.
    finish()
  }

  companion object {

    fun openInnActivity(context: AuthPhoneActivity) {
      context.startActivity(Intent(context, MainInnActivity::class.java))
      // The phone screen is finished after the INN screen starts, so Back on the INN screen does
      // not return here.
      context.finish()
    }

    fun showNotRegisteredDialog(activity: AuthPhoneActivity) {
      // The field's current text is used both in the dialog message and as the number passed to
      // RegisterPhoneAction when the user agrees.
      val phone = activity.set_phone.text
      activity.showConfirmDialog(
          message = "Номер $phone не зарегистрирован. Зарегистрироваться?",
          positiveButton = activity.getString(R.string.yes),
          negativeButton = activity.getString(R.string.no),
          positiveHandler = RegisterPhoneAction(activity, phone))
    }
  }
}
