/*
 * Gathers a person's identifiers for one of three modes picked by the INPUT_TYPE extra, then asks
 * the view model for either a pass result or a PDF certificate. onCreate runs setupInputType and
 * then setupView, and that order matters because setupView reads the isPass flag that
 * setupInputType sets. Every input field and the consent checkbox write into the shared
 * covidInputsBody and then re-run setUpNextButtonEnabled, so the next button always reflects the
 * latest body. Pass mode calls the view model straight from the click, while the certificate modes
 * first request storage permissions and continue in onRequestPermissionsResult. After a download,
 * openFile and shareFile use the path stored by the fileName observer.
 */
package ru.solvanor.beeline_wallet.features.covid

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Environment
import android.view.inputmethod.EditorInfo
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import java.io.File
import java.util.Locale
import kg.balance.commons.logger.EventData
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.BaseEditTextChangeListener
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.databinding.ActivityCheckCertificationBinding
import ru.solvanor.beeline_wallet.dialogs.COVIDConfirmDialog
import ru.solvanor.beeline_wallet.dialogs.LoaderDialog
import ru.solvanor.beeline_wallet.dialogs.listeners.OnCovidConfirmListener
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.covid.CovidInputsBody
import ru.solvanor.beeline_wallet.enums.MobileOperator
import ru.solvanor.beeline_wallet.extensions.WRITE_PERMISSION_CODE
import ru.solvanor.beeline_wallet.extensions.setVisible
import ru.solvanor.beeline_wallet.extensions.showMessageDialog
import ru.solvanor.beeline_wallet.features.covid.viewModel.CheckCertificationVM
import ru.solvanor.beeline_wallet.utils.MobileOperatorsUtil

/**
 * Implements CovidPrivacyDialog.Listener so the privacy dialog can tick the consent checkbox
 * through onPrivacyReadClickListener.
 */
class CheckCertificationActivity : ToolbarActivity(), CovidPrivacyDialog.Listener {

    /**
     * Values of the INPUT_TYPE extra. For any other value, setupInputType matches no branch, so
     * all fields stay visible, isPass stays false and inputTypeLog stays null.
     */
    companion object {
        const val INPUT_TYPE = "covid_type"
        const val CERTIFICATION_THREE_LANGUAGE_TYPE = "certification_three_language_type"
        const val CERTIFICATION_TO_LANGUAGE_TYPE = "certification_to_language_type"
        const val PASS_TYPE = "pass_type"
    }

    private lateinit var binding: ActivityCheckCertificationBinding
    /**
     * Created once in onCreate; every later use force-unwraps it, so listeners and observers must
     * not run before onCreate has assigned it.
     */
    private var viewModel: CheckCertificationVM? = null
    private lateinit var loaderDialog: LoaderDialog

    private var privacyDialog: CovidPrivacyDialog? = null

    /**
     * Request body shared by all text watchers. An emptied field is stored as null, not as an
     * empty string, so the view model sees null for anything left blank.
     */
    private var covidInputsBody: CovidInputsBody = CovidInputsBody()

    /**
     * Analytics service tag set per mode. It stays null for an unknown mode, and the errorData
     * observer then logs it through toString() as the text "null".
     */
    private var inputTypeLog: String? = null

    /**
     * Absolute path of the downloaded PDF, assigned by the fileName observer. It is empty until
     * that observer fires.
     */
    private var file = ""

    /**
     * Passed to CovidPrivacyDialog in setupView, so it must already hold the mode's value when
     * setupView runs.
     */
    private var isPass = false

    /**
     * Read from the launching intent on every access, so it cannot change during the screen's
     * life.
     */
    private val inputType: String? get() = intent.getStringExtra(INPUT_TYPE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_check_certification)
        // The setup below runs only while viewModel is unset, so listeners and observers are
        // attached at most once per instance.
        if (viewModel == null) {
            viewModel = CheckCertificationVM(disposables)
            binding.viewModel = viewModel
            setupInputType()
            setupView()
        }
    }

    /**
     * Configures the visible fields, titles and keyboard actions for the chosen mode, then
     * attaches focus and text listeners to all five inputs, including hidden ones.
     */
    private fun setupInputType() {
        when (inputType) {
            CERTIFICATION_THREE_LANGUAGE_TYPE -> {
                inputTypeLog = "covid_vaccine_certificate_3_lang"
                App.logEvent("Mangust_Service_Opened", inputTypeLog!!)
                // Both fields use Next because this mode keeps the foreign passport fields visible
                // after them.
                binding.pinInput.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.passportNumberInput.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.covidTitle.text = getString(R.string.certification_three_language_title)
                binding.languageTitle.text = getString(R.string.certification_three_language_description)
                isPass = false
            }
            CERTIFICATION_TO_LANGUAGE_TYPE -> {
                inputTypeLog = "covid_vaccine_certificate_2_lang"
                App.logEvent("Mangust_Service_Opened", inputTypeLog!!)
                binding.pinInput.imeOptions = EditorInfo.IME_ACTION_NEXT
                // Done on the passport number, because the foreign passport fields are hidden in
                // this mode.
                binding.passportNumberInput.imeOptions = EditorInfo.IME_ACTION_DONE
                binding.zagranPassportNumberLayout.setVisible(false)
                binding.zagranPassportSeriesLayout.setVisible(false)

                binding.covidTitle.text = getString(R.string.certification_two_language_title)
                binding.languageTitle.text = getString(R.string.certification_two_language_description)
                isPass = false
            }
            PASS_TYPE -> {
                inputTypeLog = "covid_pass"
                App.logEvent("Mangust_Service_Opened", inputTypeLog!!)
                // Only the pin field remains in pass mode, so it ends input with Done.
                binding.pinInput.imeOptions = EditorInfo.IME_ACTION_DONE
                binding.passportNumberLayout.setVisible(false)
                binding.seriesLayout.setVisible(false)
                binding.zagranPassportNumberLayout.setVisible(false)
                binding.zagranPassportSeriesLayout.setVisible(false)

                binding.covidTitle.text = getString(R.string.cov_pass_title)

                binding.languageTitle.setVisible(false)
                isPass = true
            }
        }
        // Each focus listener swaps its enclosing layout's background between the focused drawable
        // and the plain white one.
        binding.passportNumberInput.setOnFocusChangeListener { v, hasFocus ->
            binding.passportNumberLayout.setBackgroundResource(
                    if (hasFocus) {
                        R.drawable.transfer_input_bg_focused
                    } else {
                        R.drawable.transfer_input_bg_white
                    }
            )
        }
        binding.pinInput.setOnFocusChangeListener { v, hasFocus ->
            binding.pinLayout.setBackgroundResource(
                    if (hasFocus) {
                        R.drawable.transfer_input_bg_focused
                    } else {
                        R.drawable.transfer_input_bg_white
                    }
            )
        }
        binding.seriesInput.setOnFocusChangeListener { v, hasFocus ->
            binding.seriesLayout.setBackgroundResource(
                    if (hasFocus) {
                        R.drawable.transfer_input_bg_focused
                    } else {
                        R.drawable.transfer_input_bg_white
                    }
            )
        }
        binding.zagranPassportNumberInput.setOnFocusChangeListener { v, hasFocus ->
            binding.zagranPassportNumberLayout.setBackgroundResource(
                    if (hasFocus) {
                        R.drawable.transfer_input_bg_focused
                    } else {
                        R.drawable.transfer_input_bg_white
                    }
            )
        }
        binding.zagranPassportSeriesInput.setOnFocusChangeListener { v, hasFocus ->
            binding.zagranPassportSeriesLayout.setBackgroundResource(
                    if (hasFocus) {
                        R.drawable.transfer_input_bg_focused
                    } else {
                        R.drawable.transfer_input_bg_white
                    }
            )
        }

        // Each text watcher copies its field into the matching covidInputsBody slot, mapping empty
        // text to null, then re-checks the next button with the current checkbox state.
        binding.pinInput.addTextChangedListener(object : BaseEditTextChangeListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s != null && s.isNotEmpty()) {
                    covidInputsBody.inn = s.toString()
                } else {
                    covidInputsBody.inn = null
                }
                viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
            }
        })

        binding.passportNumberInput.addTextChangedListener(object : BaseEditTextChangeListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s != null && s.isNotEmpty()) {
                    covidInputsBody.passport_number = s.toString()
                } else {
                    covidInputsBody.passport_number = null
                }
                viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
            }
        })

        binding.seriesInput.addTextChangedListener(object : BaseEditTextChangeListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s != null && s.isNotEmpty()) {
                    covidInputsBody.passport_series = s.toString()
                } else {
                    covidInputsBody.passport_series = null
                }
                viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
            }
        })

        binding.zagranPassportNumberInput.addTextChangedListener(object : BaseEditTextChangeListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s != null && s.isNotEmpty()) {
                    covidInputsBody.int_passport_number = s.toString()
                } else {
                    covidInputsBody.int_passport_number = null
                }
                viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
            }
        })

        binding.zagranPassportSeriesInput.addTextChangedListener(object : BaseEditTextChangeListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s != null && s.isNotEmpty()) {
                    covidInputsBody.int_passport_series = s.toString()
                } else {
                    covidInputsBody.int_passport_series = null
                }
                viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
            }
        })

        // Uses the new checked state from the callback rather than reading the checkbox again.
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel!!.setUpNextButtonEnabled(covidInputsBody, isChecked, inputType!!)
        }
    }

    /**
     * Builds the dialogs, the click handlers and the view-model observers, then prefills fields
     * from the user info cached for the active payment method's server.
     */
    private fun setupView() {
        val cacheHelper = CacheHelper.getUserInfo(
                this,
                CacheHelper.getActivePaymentMethod(this).type.server
        )
        privacyDialog = CovidPrivacyDialog(isPass, this)
        // The loader text depends on the mobile operator detected from the cached phone number,
        // with one message for that operator and another for all others.
        loaderDialog = LoaderDialog(
                this,
                getString(R.string.dear_user),
                if (MobileOperatorsUtil.getMobileOperator(cacheHelper.phone!!) == MobileOperator.BEELINE)
                    getString(R.string.covid_certification_loader_for_beeline)
                else
                    getString(R.string.covid_certification_loader_for_other)
        )

        binding.privacyPolicyTv.setOnClickListener {
            privacyDialog?.show(supportFragmentManager, "")
        }

        // Pass mode needs a non-null inn, which is sent as a Long (text "12345" becomes 12345L).
        // The other modes only request storage permissions here, and request code WRITE_PERMISSION_CODE must match
        // the check in onRequestPermissionsResult, which starts the download.
        binding.nextButton.setOnClickListener {
            if (inputType == PASS_TYPE) {
                if (covidInputsBody.inn != null) {
                    viewModel!!.getPassResult(covidInputsBody.inn!!.toLong(), covidInputsBody.phone_number)
                    loaderDialog.show()
                }
            } else {
                if (SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_CODE)
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_PERMISSION_CODE)
                }
            }
        }

        // A non-null data opens CovidResultActivity with the response under the "passResponse"
        // extra. Otherwise the response message is shown. The loader is dismissed in both cases.
        viewModel!!.passResponseData.observe(this, {
            if (it.data != null) {
                val intent = Intent(this, CovidResultActivity::class.java)
                intent.putExtra("passResponse", it.data)
                startActivity(intent)
                loaderDialog.dismiss()
            } else {
                loaderDialog.dismiss()
                showMessageDialog(it.message, R.drawable.ic_not_certification)
            }
        })

        // An empty error message from the pass request falls back to the generic server error
        // text.
        viewModel!!.errorDataPass.observe(this, {
            if (it.isNotEmpty()) {
                showMessageDialog(it, R.drawable.ic_not_certification)
                loaderDialog.dismiss()
            } else {
                showMessageDialog(getString(R.string.server_error), R.drawable.ic_not_certification)
                loaderDialog.dismiss()
            }
        })

        // An empty error message is treated as "no certificate". It logs an ERROR result event for
        // the current service tag and shows the not-certified message instead of server text.
        viewModel!!.errorData.observe(this, {
            if (it.isNotEmpty()) {
                showMessageDialog(it, R.drawable.ic_not_certification)
                loaderDialog.dismiss()
            } else {
                App.logEvent("Mangust_Service_Result",
                        EventData("service", inputTypeLog.toString()),
                        EventData("result", "ERROR"),
                        EventData("message", "Произошла ошибка: " + " 404"))
                showMessageDialog(getString(R.string.cov_not_certification), R.drawable.ic_not_certification)
                loaderDialog.dismiss()
            }
        })

        // Builds the PDF path in the Download folder of external storage from the name the view
        // model reports.
        viewModel!!.fileName.observe(this, {
            file = Environment.getExternalStorageDirectory().path + File.separator + "/Download/" + it

        })
        // Only a true value reacts, by dismissing the loader and offering to open or share the
        // saved file. False is ignored.
        viewModel!!.successData.observe(this, {
            if (it) {
                loaderDialog.dismiss()
                COVIDConfirmDialog(this, "",
                        getString(R.string.file_seved), getString(R.string.open),
                        getString(R.string.share), object : OnCovidConfirmListener {
                    override fun onOpenFile() {
                        openFile()
                    }

                    override fun onShare() {
                        shareFile()
                    }
                }).show()
            }
        })

        // setText fires the pin watcher, so covidInputsBody.inn is filled from the cache even when
        // the early return below is taken.
        binding.pinInput.setText(cacheHelper.inn)

        // Without a cached passport, only the pin and phone_number are prefilled.
        covidInputsBody.phone_number = cacheHelper.phone
        if (cacheHelper.passportNumber == null || cacheHelper.passportNumber.isEmpty()) {
            return
        }

        // The cached string holds series and number together: the first two characters become the
        // upper-cased series and the rest the number. For example, "ab1234567" gives series "AB"
        // and number "1234567".
        val passportSeries = cacheHelper.passportNumber.substring(0, 2).uppercase(Locale.ROOT)
        val passportNumber = cacheHelper.passportNumber.substring(2, cacheHelper.passportNumber.length)
        val phone = cacheHelper.phone

        // These setText calls also fire the watchers, so the assignments below repeat their
        // effect, and phone_number, which has no input field, is added.
        binding.passportNumberInput.setText(passportNumber)
        binding.seriesInput.setText(passportSeries)

        covidInputsBody.inn = cacheHelper.inn
        covidInputsBody.passport_number = passportNumber
        covidInputsBody.passport_series = passportSeries
        covidInputsBody.phone_number = phone

    }

    /**
     * Only the first grant result is checked, which belongs to READ_EXTERNAL_STORAGE. The download
     * then starts only for the series "AN" or "ID"; any other series shows the denial message. In
     * two-language mode the foreign passport fields are sent as null because they are hidden.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == WRITE_PERMISSION_CODE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (covidInputsBody.passport_series == "AN" || covidInputsBody.passport_series == "ID") {
                    viewModel!!.getCovidPdf(covidInputsBody.inn,
                            covidInputsBody.passport_series, covidInputsBody.passport_number,
                            covidInputsBody.int_passport_series, covidInputsBody.int_passport_number,
                            covidInputsBody.phone_number)
                    loaderDialog.show()
                } else {
                    showMessageDialog(getString(R.string.passport_series_denied), R.drawable.ic_not_certification)
                }
            }
        }
    }

    /**
     * Setting isChecked fires the checkbox listener only when the state actually changes, so the
     * explicit call re-checks the button even if the box was already ticked.
     */
    override fun onPrivacyReadClickListener() {
        binding.checkBox.isChecked = true
        viewModel!!.setUpNextButtonEnabled(covidInputsBody, binding.checkBox.isChecked, inputType!!)
    }

    /**
     * Wraps the stored path in a content URI from the app's FileProvider authority and grants read
     * access, so the chosen viewer can open the PDF.
     */
    fun openFile() {
        val uri = FileProvider.getUriForFile(this, "ru.solvanor.beeline_wallet.provider", File(file))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(intent, getString(R.string.open)))

    }

    /**
     * On API 23 and above, the content URI is shared through a chooser. Below that, a raw file URI
     * is sent without a chooser.
     */
    fun shareFile() {
        val file = File(this.file)
        val uri = FileProvider.getUriForFile(this, "ru.solvanor.beeline_wallet.provider", file)
        if (SDK_INT >= Build.VERSION_CODES.M) {
            val intent1 = Intent(Intent.ACTION_SEND)
            intent1.type = "application/pdf"
            intent1.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intent1, getString(R.string.send) + "..."))
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/pdf"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            startActivity(intent)
        }

    }
}
