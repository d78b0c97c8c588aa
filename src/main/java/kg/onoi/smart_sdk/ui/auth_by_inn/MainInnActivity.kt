/*
 * Runs the organization INN step on the same base layout as the employee screen. The
 * individual-entity label is shown only when SdkHelper.signType is COMMON. The button launches
 * CheckInnCoroutine with the current input, and InnAuthObserver handles the view model events that
 * result.
 */
package kg.onoi.smart_sdk.ui.auth_by_inn

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import app.inn.auth.BaseInnActivity
import app.inn.auth.CheckInnCoroutine
import app.inn.auth.InnAuthObserver
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.utils.SdkHelper
import kg.onoi.smart_sdk.utils.SignType

/** Экран авторизации ИНН организации */
class MainInnActivity : BaseInnActivity() {

  private val individualEntity: TextView
    get() = findViewById(R.id.tv_individual_entity)

  private val setInnEditText: StatedEditText
    get() = findViewById(R.id.set_inn)

  private val btnNext: Button
    get() = findViewById(R.id.btn_next)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This uses InnAuthObserver, not the employee screen's InnEventObserver, so the two screens
    // react to events differently.
    viewModel.events.observe(this, InnAuthObserver(this))
  }

  override fun setupViews() {
    super.setupViews()
    // Any sign type other than COMMON hides the label.
    individualEntity.isVisible = SdkHelper.signType == SignType.COMMON
    setInnEditText.setTitle(R.string.input_organization_pin)
    btnNext.setOnClickListener {
      // The text is read at click time, so edits made after setup are included.
      viewModel.launchSafely(CheckInnCoroutine(viewModel, setInnEditText.text, null))
    }
  }

  companion object
}
