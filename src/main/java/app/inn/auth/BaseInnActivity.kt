/*
 * Base sign-in screen for entry by INN: it watches the INN field, enables the next button and
 * requests the holder's name once the field is full. It also offers a switch to phone sign-in and
 * a prompt for phone registration. Subclasses can extend setupViews.
 */
package app.inn.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.common.ViewModelActivity
import app.ui.flow.LeadSymbolWatcher
import app.util.invisible
import app.util.showConfirmDialog
import app.util.underline
import app.util.visible
import com.jakewharton.rxbinding3.widget.textChanges
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.ui.auth_by_phone.AuthPhoneActivity
import kg.onoi.smart_sdk.ui.registration_by_phone.RegistrationPhoneActivity
import kg.onoi.smart_sdk.utils.SdkConfig
import kotlinx.android.synthetic.main.activity_sign_in.*

abstract class BaseInnActivity : ViewModelActivity<InnAuthViewModel>(R.layout.activity_sign_in, InnAuthViewModel::class) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cv_toolbar.setupTitleRes(this, R.string.inn_toolbar)
        isViewCreated = true
        setupViews()
    }

    fun showError(message: String) {
        // Errors and names share tv_name and differ only by text color.
        with(tv_name) {
            text = message
            setTextColor(ContextCompat.getColor(context, R.color.md_red800))
            visible()
        }
    }

    fun showName(name: String) {
        with(tv_name) {
            text = name
            setTextColor(ContextCompat.getColor(context, R.color.sm_control_color))
            visible()
        }
    }

    @SuppressLint("CheckResult")
    protected open fun setupViews() {
        iv_logo.setImageDrawable(SdkConfig.logo)
        set_inn.editText.addTextChangedListener(LeadSymbolWatcher(set_inn.editText, this))
        tv_individual_entity.apply {
            underline()
            setOnClickListener {
                context.startActivity(Intent(context, AuthPhoneActivity::class.java))
                // finish removes this screen from the back stack, so Back from phone sign-in does
                // not return here.
                finish()
            }
        }
        set_inn.editText.textChanges()
            .map {
                // Each keystroke first clears and hides tv_name, so a name or error from the
                // previous value never stays next to edited input.
                tv_name.text = null
                tv_name.invisible()
                it
            }
            // the next button is enabled once 14 characters are entered
            .map { it.length == 14 }
            .subscribe { ready ->
                btn_next.isEnabled = ready
                // The fetch runs on every emission whose length is 14, so deleting and retyping
                // the last character requests the name again.
                if (ready) {
                    viewModel.launchSafely { viewModel.fetchName(set_inn.text) }
                }
            }
    }

    fun confirmRegistration(message: String) {

        val yes = getString(R.string.yes)
        val no = getString(R.string.no)

        // Yes opens phone registration with a null argument and closes this screen; no handler is
        // given for No.
        showConfirmDialog(
            message = message,
            positiveButton = yes,
            negativeButton = no,
            positiveHandler = {
                RegistrationPhoneActivity.start(this, null)
                finish()
            }
        )
    }
}
