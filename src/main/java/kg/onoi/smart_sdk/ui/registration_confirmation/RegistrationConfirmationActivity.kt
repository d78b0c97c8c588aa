/*
 * Shows a list of confirmation documents, each as a checkbox row with a clickable link, and
 * enables the continue button only while every box is checked. onCreate sets up the toolbar, the
 * button listener and the observers on the view model's documents and title, then launches the
 * document fetch. The companion functions share the activity's checkBoxes list: populateDocuments
 * rebuilds it and updateConfirmButton reads it.
 */
package kg.onoi.smart_sdk.ui.registration_confirmation

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.common.ViewModelActivity
import app.registration.ConfirmationDocumentsObserver
import app.registration.ContinueClickListener
import app.registration.DescriptionObserver
import app.registration.DocumentCheckedListener
import app.registration.FetchDocumentsCoroutine
import app.registration.RegistrationConfirmationViewModel
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.models.ConfirmationDocument
import kg.onoi.smart_sdk.utils.SdkConfig

class RegistrationConfirmationActivity : ViewModelActivity<RegistrationConfirmationViewModel>(
    R.layout.activity_registration_confirmation,
    vmClass = RegistrationConfirmationViewModel::class
) {

    /**
     * Holds exactly the checkboxes of the rows now shown, in document order.
     */
    private val checkBoxes = mutableListOf<CheckBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureToolbar()
        configureListeners()
        setupObservers()

        // The key is the string extra stored under String's canonical class name; a missing extra
        // becomes an empty string. The same key is read again when building each document link.
        viewModel.launchSafely { FetchDocumentsCoroutine(viewModel,
                intent.getStringExtra(String::class.java.canonicalName) ?: ""
        ).fetch() }
    }

    private fun configureToolbar() {
        findViewById<CustomToolbar>(R.id.ct_toolbar).setupTitle(this)
    }

    private fun configureListeners() {
        findViewById<Button>(R.id.button).setOnClickListener(ContinueClickListener(this))
    }

    private fun setupObservers() {
        viewModel.documents.observe(this, ConfirmationDocumentsObserver(this))
        viewModel.title.observe(this, DescriptionObserver(this))
    }

    internal companion object {

        @JvmStatic
        internal fun populateDocuments(activity: RegistrationConfirmationActivity, documents: List<ConfirmationDocument>) {
            val container = activity.findViewById<LinearLayout>(R.id.ll_container)
            // Both the views and the checkbox list are cleared, so a repeated delivery neither
            // duplicates rows nor leaves stale checkboxes for updateConfirmButton to count.
            container.removeAllViews()
            activity.checkBoxes.clear()
            documents.forEach { document ->
                val itemView = LayoutInflater.from(activity).inflate(R.layout.item_checkbox, null, false)
                activity.checkBoxes.add(itemView.findViewById(R.id.cb_confirm))
                itemView.findViewById<CheckBox>(R.id.cb_confirm).setOnCheckedChangeListener(DocumentCheckedListener(document, activity, documents))

                itemView.findViewById<TextView>(R.id.tv_confirm).apply {
                    val key = activity.intent.getStringExtra(String::class.java.canonicalName) ?: ""
                    // The host is joined directly to the path, so it must end with a slash.
                    val url = SdkConfig.registrationHost +
                        "api/Documents/GetDocument/${key}/${document.documentType}/${SdkConfig.apiKey}"

                    // Puts the document text before an anchor labelled with linkText;
                    // LinkMovementMethod makes that anchor clickable.
                    text = HtmlCompat.fromHtml("${document.text} <a href=\"$url\">${document.linkText}</a>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                    movementMethod = LinkMovementMethod.getInstance()
                }

                container.addView(itemView)
            }
        }

        @JvmStatic
        fun updateConfirmButton(activity: RegistrationConfirmationActivity) {
            // With two of three boxes checked the button is disabled. An empty list satisfies all,
            // so zero documents leaves it enabled.
            activity.findViewById<Button>(R.id.button).isEnabled = activity.checkBoxes.all { it.isChecked }
        }
    }
}
