/*
 * Runs the employee INN step on the shared INN layout. It calls setGone on the individual-entity
 * label, retitles the input and, on button press, launches an employee INN check through the view
 * model. The check uses the organization INN from the launching intent. Its events go to
 * InnEventObserver, which is registered in onCreate.
 */
package kg.onoi.smart_sdk.ui.auth_by_inn

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import app.inn.auth.BaseInnActivity
import app.inn.auth.CheckEmployeeInnCoroutine
import app.inn.auth.InnEventObserver
import app.util.setGone
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.StatedEditText

/** Экран авторизации ИНН сотрудника */
class EmployeeInnActivity : BaseInnActivity() {

  /**
   * Each of these properties is a getter, so every access calls findViewById again rather than
   * caching the view.
   */
  private val individualEntity: TextView
    get() = findViewById(R.id.tv_individual_entity)

  private val setInnEditText: StatedEditText
    get() = findViewById(R.id.set_inn)

  private val btnNext: Button
    get() = findViewById(R.id.btn_next)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel.events.observe(this, InnEventObserver(this))
  }

  override fun setupViews() {
    // The base setup runs first, so the changes below are applied on top of it.
    super.setupViews()
    individualEntity.setGone()
    setInnEditText.setTitle(R.string.input_employee_pin)
    btnNext.setOnClickListener {
      // The field text is read when the button is clicked, so the check always gets the current
      // input.
      viewModel.launchSafely(CheckEmployeeInnCoroutine(viewModel, readOrgInn(this), setInnEditText.text, null))
    }
  }

  companion object {

    fun readOrgInn(activity: EmployeeInnActivity): String {
      // A missing "ORG_INN" extra gives an empty string, so the check is still launched, with ""
      // as the organization INN.
      return activity.intent.getStringExtra("ORG_INN") ?: ""
    }
  }
}
