/*
 * Runs the identification request screen: a list of form sections, consent checkboxes and a send
 * button that uploads the collected data. Passport data arrives from the SmartID SDK verification
 * callback, and work data from a separate activity started for a result. IdentificationPrefs is
 * the shared state for both paths: section fill flags, the rules-read flag, the form fields and
 * four images are written there and read back when the request body is built. The view model
 * reports status, errors, success and loading through LiveData observed here. setupSmartID must
 * run before a section tap reaches SmartID.verification.
 */
package ru.solvanor.beeline_wallet.activities.identification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.r0adkll.slidr.Slidr

import kg.balance.commons.logger.EventData
import kg.onoi.smart_sdk.SmartID
import kg.onoi.smart_sdk.models.UserInfo
import kg.onoi.smart_sdk.utils.Config

import kotlinx.android.synthetic.main.activity_identification.*

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.CustomProgressFragmentDialog
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.ToolbarActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.identification.IdentificationBody
import ru.solvanor.beeline_wallet.entities.identification.Section
import ru.solvanor.beeline_wallet.entities.user.IdentificationStatus
import ru.solvanor.beeline_wallet.listeners.DialogListener
import ru.solvanor.beeline_wallet.listeners.OnAdapterItemClickListener
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.FileUtils
import ru.solvanor.beeline_wallet.utils.prefs.IdentificationPrefs
import ru.solvanor.beeline_wallet.view_models.IdentificationViewModel
import ru.solvanor.beeline_wallet.views.toast

class IdentificationRequestActivity : ToolbarActivity(), OnAdapterItemClickListener<Section> {

    /**
     * Request code for the work section; only results carrying it make onActivityResult reload the
     * adapter's fill map.
     */
    private val OPEN_SECTION_CODE = 98

    /**
     * These lateinit fields are assigned in onCreate through initUI and initViewModel, and
     * touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: IdentificationPrefs
    private lateinit var mAdapter: SectionsAdapter
    private lateinit var vm: IdentificationViewModel
    private lateinit var progress: CustomProgressFragmentDialog

    /**
     * SmartID settings that setupSmartID copies into the SDK Config.
     */
    val apiKey = "YOUR_SMART_ID_API_KEY"
    val authHost = "https://smartidkg.onoi.kg/"
    val appName = "YOUR_SMART_ID_APP_NAME"
    val regHost = "https://smartidregistration.onoi.kg/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification)
        Slidr.attach(this)

        preferences = IdentificationPrefs(this)

        // Order matters: the SDK is configured before the UI can receive section taps, and vm must
        // be assigned by initViewModel before checkForIdentify runs. Without an access token no
        // status check happens, so the send block keeps its layout visibility until something
        // calls invalidateState.
        setupSmartID()
        initUI()
        initViewModel()
        if (CacheHelper.getToken(this).hasAccessToken()) {
            vm.checkForIdentify()
        }
    }

    private fun initUI() {
        progress = CustomProgressFragmentDialog(this, false)
        // The fill map is loaded from saved data, so sections filled in an earlier session show as
        // filled again.
        val map = preferences.getIdentificationData().fillMap
        mAdapter = SectionsAdapter(map)
        mAdapter.items = Section.values().toList()
        mAdapter.listener = this
        mRecyclerView.adapter = mAdapter
        // isValid checks the consent boxes, then sendRequest checks that every section is filled.
        sendRequestBtn.setOnClickListener {
            if (isValid())
                sendRequest()
        }
        identificationInfoLayout.setOnClickListener {
            startActivity(Intent(this, IdentificationInfoActivity::class.java))
        }
        rulesLink.setOnClickListener {
            openRulesAndConditions()
        }
    }

    private fun initViewModel() {
        vm = ViewModelProvider(this).get(IdentificationViewModel::class.java)

        // ERROR, IDENTIFIED and both awaiting statuses set RESULT_CANCELED and close the screen;
        // only ERROR returns to the caller instead of the main screen. Any other status just
        // re-evaluates the send block.
        vm.identificationStatus.observe(this, Observer { status ->
            when (status) {
                IdentificationStatus.ERROR -> {
                    setResult(Activity.RESULT_CANCELED)
                    showMessageAndFinish(getString(R.string.identification_is_not_available_now), false)
                }
                IdentificationStatus.IDENTIFIED -> {
                    setResult(Activity.RESULT_CANCELED)
                    showMessageAndFinish(getString(R.string.your_account_is_identified), true)
                }
                IdentificationStatus.AWAITING_VERIFICATION, IdentificationStatus.AWAITING_APPROVAL -> {
                    setResult(Activity.RESULT_CANCELED)
                    showMessageAndFinish(getString(R.string.identification_request_sent_successfully), true)
                }
                else -> invalidateState()
            }
        })
        // error.first is the server message and error.second the exception text; both are logged,
        // and only first is turned into display text. Closing the dialog re-evaluates the send
        // block so the user can retry.
        vm.identificationError.observe(this, Observer { error ->
            App.logEvent("Online_Identification_Result",
                    EventData("Result", "Fail"),
                    EventData("Message", error.first),
                    EventData("Exception", error.second)
            )
            val message = vm.convertErrorMessage(this, error.first)
            DialogUtils.showAlertDialog(this, getString(R.string.identification), message, object : DialogListener {
                override fun onButtonClick() {
                    invalidateState()
                }

            })
        })
        // Success marks the saved data as sent and returns RESULT_OK with the launching intent.
        // With an access token the dialog leads to the main screen; without one (registration
        // flow) it only finishes, and the fallback message differs.
        vm.identificationSuccess.observe(this, Observer { resultMessage ->
            App.logEvent("Online_Identification_Result", EventData("Result", "Success"))
            preferences.setDataSaved()
            setResult(Activity.RESULT_OK, intent)
            if (CacheHelper.getToken(this).hasAccessToken()) {
                showMessageAndFinish(resultMessage
                        ?: getString(R.string.identification_request_sent_successfully), true)
            } else {
                showMessageAndFinish(resultMessage
                        ?: getString(R.string.you_have_registered_successfully), false)
            }
        })
        // Loading true shows the blocking progress dialog, false dismisses it.
        vm.loading.observe(this, Observer {
            if (it) {
                progress.show()
            } else {
                progress.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_SECTION_CODE) {
            mAdapter.map = preferences.getIdentificationData().fillMap
            mAdapter.notifyDataSetChanged()
        }
        // Runs for every result, including cancelled ones, so the send block always reflects the
        // current prefs.
        invalidateState()
    }

    /**
     * show the send block only when all sections are filled and the data has changed
     */
    private fun invalidateState() {
        // Example: all sections filled but nothing changed since the last successful send gives
        // GONE; filled and changed gives VISIBLE.
        if (preferences.allSectionsAreFilled()) {
            readyToSendState.visibility = if (preferences.isDataChanged()) View.VISIBLE else View.GONE
        } else {
            readyToSendState.visibility = View.GONE
        }
    }

    /**
     * Checks do not short-circuit: an unchecked box plus unread rules shows two toasts and returns
     * false.
     */
    private fun isValid(): Boolean {
        var isValid = true
        val checkboxes = listOf(
                signatureCheckbox1,
                signatureCheckbox2,
                signatureCheckbox3)
        if (checkboxes.any { !it.isChecked }) {
            toast(this, R.string.all_items_should_be_checked)
            isValid = false
        }
        // This flag is set only in openRulesAndConditions, so the user must tap the rules link at
        // least once.
        if (preferences.getIdentificationData().rulesAndConditionsRead.not()) {
            toast(this, R.string.please_open_the_rules_and_conditions_and_read)
            isValid = false
        }
        if (rulesCheckbox.isChecked.not()) {
            toast(this, R.string.please_accept_rules_and_conditions)
            isValid = false
        }
        return isValid
    }

    override fun onAdapterItemClick(item: Section) {
        when (item) {
            Section.PASSPORT_INFO -> {
                // The SDK callback's second argument is ignored; the returned user info fills the
                // passport section.
                SmartID.verification(this@IdentificationRequestActivity) { userInfo, _ ->
                    fillPasportInfo(userInfo)
                }
            }
            Section.WORK_INFO -> {
                // Started for a result so onActivityResult can reload the fill map when this
                // activity returns.
                val intent = Intent(this, ActivityWorkInfo::class.java)
                startActivityForResult(intent, OPEN_SECTION_CODE)
            }
        }
    }

    private fun openRulesAndConditions() {
        startActivity(Intent(this, IdentificationRulesActivity::class.java))
        // The read flag is saved as soon as the rules activity is launched, not when it is closed.
        val data = preferences.getIdentificationData()
        data.rulesAndConditionsRead = true
        preferences.saveIdentificationData(data)
    }

    private fun sendRequest() {
        // Sections are rechecked here even though the send block only shows when they are all
        // filled.
        if (preferences.allSectionsAreFilled()) {
            App.logEvent("Online_Identification_Request_Sent")
            sendIdentificationRequest()
        } else
            toast(this, getString(R.string.fill_form))
    }

    private fun sendIdentificationRequest() {
        // These files hold the images that fillPasportInfo decoded and saved.
        val passportFrontFile = preferences.getPassportFrontFile(this)
        val passportBackFile = preferences.getPassportBackFile(this)
        val selfieFile = preferences.getSelfieFile(this)
        val selfieWithPassportFile = preferences.getSelfieWithPassportFile(this)

        val identificationData = preferences.getIdentificationData()
        // The phone comes from the "phone" extra; a missing extra or null extras both fall back to
        // the registration number.
        identificationData.phone = intent.extras?.getString(
                "phone",
                GlobalContext.numberPhoneRegistration
        ) ?: GlobalContext.numberPhoneRegistration

        // Arguments are positional, so their order must match IdentificationBody's constructor
        // parameters.
        val body = IdentificationBody(
                identificationData.position,
                identificationData.workPlace,
                identificationData.surname,
                identificationData.userDidNotChangeData,
                identificationData.inn,
                identificationData.registrationAddress,
                identificationData.authority,
                identificationData.dateExpiry,
                identificationData.dateBirth,
                identificationData.dateIssue,
                identificationData.patronymic,
                identificationData.name,
                identificationData.passportNumber,
                identificationData.phone,
                identificationData.accomodationAddress,
                identificationData.countryAlpha
        )
        // The result comes back asynchronously through the identificationSuccess or
        // identificationError observer, with loading toggled around it.
        vm.identifyUserOnoi(body, passportFrontFile, passportBackFile, selfieFile, salfieWithPassportFile = selfieWithPassportFile)
    }

    private fun showMessageAndFinish(message: String, toMain: Boolean) {
        DialogUtils.showAlertDialog(this, getString(R.string.identification), message, object : DialogListener {
            override fun onButtonClick() {
                if (toMain) {
                    // Going to the main screen also sends the identification-requested broadcast
                    // before finishing, so listeners learn a request was made.
                    val intent = Intent(this@IdentificationRequestActivity, NewMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    sendBroadcast(Intent("balance.kg.identification_requested_event"))
                    finish()
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Copies the SDK's passport fields into the saved data, overwrites phone with the registration
     * number, marks the passport section filled, and then stores four images decoded from base64.
     * Each image string must be non-null, because !! throws otherwise.
     */
    private fun fillPasportInfo(userInfo: UserInfo) {
        val identificationData = preferences.getIdentificationData()
        identificationData.apply {
            surname = userInfo?.surname
            name = userInfo?.name
            authority = userInfo?.authority
            dateBirth = userInfo?.dateBirth
            dateExpiry = userInfo?.dateExpiry
            dateIssue = userInfo?.dateIssue
            inn = userInfo?.inn
            passportNumber = userInfo?.passportNumber
            patronymic = userInfo?.patronymic
            userDidNotChangeData = userInfo?.userDidNotChangeData
            phone = GlobalContext.numberPhoneRegistration
        }
        val map = HashMap<Section, Boolean>()
        map[Section.PASSPORT_INFO] = true
        // The flag is set before saving so the persisted fill map includes the passport section.
        identificationData.setSectionFilled(Section.PASSPORT_INFO, true)
        preferences.saveIdentificationData(identificationData)

        preferences.savePassportFrontBitmap(this, FileUtils.base64ToBitmap(this, userInfo.passportFrontBase64!!))
        preferences.savePassportBackBitmap(this, FileUtils.base64ToBitmap(this, userInfo.passportBackBase64!!))
        preferences.saveSelfieWithPassportBitmap(this, FileUtils.base64ToBitmap(this, userInfo.userPhotoWithPassportBase64!!))
        preferences.saveSelfieBitmap(this, FileUtils.base64ToBitmap(this, userInfo.userPhotoBase64!!))

        mAdapter.map = map
        // The adapter is refreshed from the persisted map, which also keeps the work section's
        // current state.
        mAdapter.map = preferences.getIdentificationData().fillMap
        mAdapter.notifyDataSetChanged()
        invalidateState()
    }

    /**
     * The Config gets no fragment manager, the cached language selection and picture taking
     * enabled; SmartID.setup must be called before SmartID.verification.
     */
    private fun setupSmartID() {
        val smartLocale = CacheHelper.getSelectedLanguage(this)
        val config = Config(
                context = this,
                fragmentManager = null,
                appName = appName,
                regHost = regHost,
                authHost = authHost,
                apiKey = apiKey,
                language = smartLocale,
                isTakePicture = true
        )

        SmartID.setup(config)
    }
}
