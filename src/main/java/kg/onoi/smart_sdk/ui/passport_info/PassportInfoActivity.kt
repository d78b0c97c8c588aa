/*
 * Collects and confirms the passport data of a registration. The screen gives the view model a
 * User for the current session. It wires ten StatedEditText fields whose text changes feed one
 * consumer per field, and it observes recognition info and events. A recognition result from
 * onActivityResult is remembered and pushed into the view model. Next takes a trimmed snapshot of
 * the fields, and the confirmation dialog leads to applyRecognitionInfo. On success the snapshot
 * is copied into SdkHelper.userInfo, together with whether it matches the recognised data. The
 * screen then returns a result or opens the confirmation step.
 */
package kg.onoi.smart_sdk.ui.passport_info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common.BaseActivity
import app.common.ViewModelActivity
import app.passport.FinishActivityAction
import app.passport.OpenTutorialAction
import app.passport.PassportDialogClickListener
import app.passport.PassportInfoObserver
import app.passport.PassportInfoViewModel
import app.passport.PassportNextClickListener
import app.passport.PassportRetryClickListener
import app.passport.PassportSuccessObserver
import app.passport.SetAddressConsumer
import app.passport.SetAuthorityConsumer
import app.passport.SetDateBirthConsumer
import app.passport.SetDateExpiryConsumer
import app.passport.SetDateIssueConsumer
import app.passport.SetInnConsumer
import app.passport.SetNameConsumer
import app.passport.SetPassportConsumer
import app.passport.SetPatronymicConsumer
import app.passport.SetSurnameConsumer
import app.passport.applyRecognitionInfo
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChanges
import kg.onoi.smart_sdk.R
import kg.onoi.smart_sdk.custom_view.CustomToolbar
import kg.onoi.smart_sdk.custom_view.StatedEditText
import kg.onoi.smart_sdk.models.Event
import kg.onoi.smart_sdk.models.RecognitionInfo
import kg.onoi.smart_sdk.models.User
import kg.onoi.smart_sdk.ui.document_recognition.DocumentRecognitionActivity
import kg.onoi.smart_sdk.ui.registration_confirmation.RegistrationConfirmationActivity
import kg.onoi.smart_sdk.utils.SdkHelper
import org.parceler.Parcels

/**
 * The passport data of the registration: read from the passport when recognition gives a result,
 * checked or typed in by the user, then sent to the session.
 */
class PassportInfoActivity : ViewModelActivity<PassportInfoViewModel>(
    R.layout.activity_sdk_passport_info, PassportInfoViewModel::class
) {

    /** What recognition filled in, to tell whether the user changed it. */
    private var recognised: RecognitionInfo? = null
    /**
     * Snapshot of the fields taken when Next is pressed. The dialog and the save step both use it,
     * not the live fields.
     */
    private var entered: RecognitionInfo? = null

    /**
     * Looked up again on each access, in FIELD_IDS order.
     */
    private val fields: List<StatedEditText>
        get() = FIELD_IDS.map { findCachedViewById(it) as StatedEditText }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the subscriptions below, since RxBinding's textChanges emits the current text
        // as soon as it is subscribed.
        viewModel.user = User(SdkHelper.sessionId)
        findViewById<CustomToolbar>(R.id.cv_toolbar).setupTitleRes(this, R.string.passport_info_toolbar, FinishActivityAction(this))
        findViewById<TextView>(R.id.tv_tutorial).setOnClickListener { OpenTutorialAction(this).invoke() }
        findViewById<Button>(R.id.btn_scan).setOnClickListener(PassportRetryClickListener(this))
        findViewById<Button>(R.id.btn_next).setOnClickListener(PassportNextClickListener(this))

        // Ids and titles are paired by position, so both lists must keep the same order; zip stops
        // at the shorter list.
        FIELD_IDS.zip(FIELD_TITLES).forEach { (id, title) -> field(id).setTitle(title) }
        // Each field's edits go to its own consumer. Text set from code, as in
        // showRecognitionInfo, is emitted the same way.
        field(R.id.set_surname).editText.textChanges().subscribe(SetSurnameConsumer<CharSequence>(this))
        field(R.id.set_name).editText.textChanges().subscribe(SetNameConsumer<CharSequence>(this))
        field(R.id.set_patronymic).editText.textChanges().subscribe(SetPatronymicConsumer<CharSequence>(this))
        field(R.id.set_inn).editText.textChanges().subscribe(SetInnConsumer<CharSequence>(this))
        field(R.id.set_passport).editText.textChanges().subscribe(SetPassportConsumer<CharSequence>(this))
        field(R.id.set_date_birth).editText.textChanges().subscribe(SetDateBirthConsumer<CharSequence>(this))
        field(R.id.set_date_issue).editText.textChanges().subscribe(SetDateIssueConsumer<CharSequence>(this))
        field(R.id.set_date_expiry).editText.textChanges().subscribe(SetDateExpiryConsumer<CharSequence>(this))
        field(R.id.set_authority).editText.textChanges().subscribe(SetAuthorityConsumer<CharSequence>(this))
        field(R.id.set_address).editText.textChanges().subscribe(SetAddressConsumer<CharSequence>(this))

        // Observed so a value set in onActivityResult reaches PassportInfoObserver.
        viewModel.recognitionInfo.observe(this, PassportInfoObserver<RecognitionInfo>(this))
        viewModel.events.observe(this, PassportSuccessObserver<Event>(this))
    }

    private fun field(id: Int) = findCachedViewById(id) as StatedEditText

    /** Reads the passport again with the recognition screen. */
    fun retry() {
        // Started for result so the data that was read comes back through onActivityResult under
        // REQUEST_RECOGNITION.
        startActivityForResult(Intent(this, DocumentRecognitionActivity::class.java), REQUEST_RECOGNITION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying data counts; a cancelled or empty return leaves the fields as
        // they are.
        if (requestCode == REQUEST_RECOGNITION && resultCode == Activity.RESULT_OK && data != null) {
            val info = Parcels.unwrap<RecognitionInfo>(data.getParcelableExtra(EXTRA_RECOGNITION_INFO))
            // Kept so it can be compared with what the user finally submits.
            recognised = info
            viewModel.recognitionInfo.value = info
        }
    }

    /**
     * Every value is trimmed, so a field of only spaces becomes empty in the snapshot.
     */
    private fun readFields() = RecognitionInfo(
        surname = field(R.id.set_surname).text.trim(),
        name = field(R.id.set_name).text.trim(),
        patronymic = field(R.id.set_patronymic).text.trim(),
        inn = field(R.id.set_inn).text.trim(),
        passportNumber = field(R.id.set_passport).text.trim(),
        dateBirth = field(R.id.set_date_birth).text.trim(),
        dateIssue = field(R.id.set_date_issue).text.trim(),
        dateExpiry = field(R.id.set_date_expiry).text.trim(),
        authority = field(R.id.set_authority).text.trim(),
        address = field(R.id.set_address).text.trim(),
    )

    companion object {
        const val EXTRA_RECOGNITION_INFO = "RECOGNITION_INFO"
        private const val REQUEST_RECOGNITION = 1

        /** The passport fields, in screen order. */
        private val FIELD_IDS = listOf(
            R.id.set_surname, R.id.set_name, R.id.set_patronymic, R.id.set_inn, R.id.set_passport,
            R.id.set_date_birth, R.id.set_date_issue, R.id.set_date_expiry, R.id.set_authority, R.id.set_address
        )
        // Titles for FIELD_IDS, matched by index.
        private val FIELD_TITLES = listOf(
            R.string.surname, R.string.name, R.string.patronymic, R.string.inn, R.string.passport_number,
            R.string.date_birth, R.string.date_issue, R.string.date_expiry, R.string.authority, R.string.address
        )

        fun start(context: BaseActivity) {
            // Started without waiting for a result, so onSaveSuccess goes on to the confirmation
            // screen.
            context.startActivity(context.intentFor(PassportInfoActivity::class))
        }

        /** An edited field loses its error mark; Next is enabled once every required field is filled. */
        fun updateField(activity: PassportInfoActivity, field: StatedEditText) {
            // The error is cleared only when the text is non-blank; it is never set here. For
            // example, Next stays disabled while authority is blank even if every other field is
            // filled.
            if (field.text.isNotBlank()) {
                field.findViewById<TextInputLayout>(R.id.til_text).error = null
            }
            // Not everyone has a patronymic, so it may stay empty.
            activity.findViewById<Button>(R.id.btn_next).isEnabled = activity.fields
                .filter { it.id != R.id.set_patronymic }
                .all { it.text.isNotBlank() }
        }

        @JvmStatic
        fun showRecognitionInfo(activity: PassportInfoActivity, info: RecognitionInfo) {
            // Text is set through editText, so each field's text-change consumer receives it as if
            // it had been typed.
            activity.field(R.id.set_surname).editText.setText(info.surname)
            activity.field(R.id.set_name).editText.setText(info.name)
            activity.field(R.id.set_patronymic).editText.setText(info.patronymic)
            activity.field(R.id.set_inn).editText.setText(info.inn)
            activity.field(R.id.set_passport).editText.setText(info.passportNumber)
            activity.field(R.id.set_date_birth).editText.setText(info.dateBirth)
            activity.field(R.id.set_date_issue).editText.setText(info.dateIssue)
            activity.field(R.id.set_date_expiry).editText.setText(info.dateExpiry)
            activity.field(R.id.set_authority).editText.setText(info.authority)
            activity.field(R.id.set_address).editText.setText(info.address)
        }

        /** Asks the user to check the data before it is sent. */
        @JvmStatic
        fun onNextClick(activity: PassportInfoActivity) {
            // The snapshot is taken before the dialog, so the confirmed data is exactly what was
            // on screen when Next was pressed.
            activity.entered = activity.readFields()
            // No only closes the dialog, and the fields stay editable.
            AlertDialog.Builder(activity)
                .setMessage(R.string.check_passport_data)
                .setPositiveButton(R.string.yes, PassportDialogClickListener(activity))
                .setNegativeButton(R.string.no, null)
                .show()
        }

        @JvmStatic
        fun onDialogButtonClick(activity: PassportInfoActivity) {
            // With no snapshot, nothing is sent.
            val info = activity.entered ?: return
            // The snapshot is applied through the view model inside launchSafely.
            activity.viewModel.launchSafely { activity.viewModel.applyRecognitionInfo(info) }
        }

        /** The data is in the session: it goes to the host's result, then the documents to accept. */
        @JvmStatic
        fun onSaveSuccess(activity: PassportInfoActivity) {
            val info = activity.entered ?: return
            // Address is not copied, as UserInfo has no field for it.
            SdkHelper.userInfo.apply {
                surname = info.surname
                name = info.name
                patronymic = info.patronymic
                inn = info.inn
                passportNumber = info.passportNumber
                dateBirth = info.dateBirth
                dateIssue = info.dateIssue
                dateExpiry = info.dateExpiry
                authority = info.authority
                // True only when the submitted snapshot equals the recognised data. With no
                // recognition result, recognised is null, so this is false.
                userDidNotChangeData = info == activity.recognised
            }
            // When started for result, as from moderation, the screen only reports RESULT_OK.
            // Otherwise it opens RegistrationConfirmationActivity with the session id under the
            // canonical String key.
            if (activity.callingActivity != null) {
                activity.setResult(Activity.RESULT_OK)
            } else {
                activity.startActivity(
                    Intent(activity, RegistrationConfirmationActivity::class.java)
                        .putExtra(String::class.java.canonicalName, SdkHelper.sessionId)
                )
            }
            // The screen finishes in both branches, so it never stays on the back stack after a
            // save.
            activity.finish()
        }
    }
}
