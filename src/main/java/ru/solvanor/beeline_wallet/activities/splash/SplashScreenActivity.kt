/*
 * Holds the launch screen until three things are ready: the server's version list, a chosen UI
 * language and the remote config flags. A WaitForCondition tracks these, and its onDone closes the
 * splash. onCreate builds that tracker first, then starts the versions request, an optional
 * push-token removal and the remote config fetch, and each callback marks its own flag. From here
 * the app goes to a forced update, the soft onboarding screen or registration.
 */
package ru.solvanor.beeline_wallet.activities.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kg.balance.commons.logger.EventData
import retrofit2.Response
import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.RemoteConfigs
import ru.solvanor.beeline_wallet.activities.ForceUpdateActivity
import ru.solvanor.beeline_wallet.activities.RegistrationActivity
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.api.rxexts.ObserveOnMainThread
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.entities.ResponseModel
import ru.solvanor.beeline_wallet.entities.VersionsContainer
import ru.solvanor.beeline_wallet.remoteconfig.RemoteConfigFetcher
import ru.solvanor.beeline_wallet.utils.DeepPushUtil

class SplashScreenActivity : TranslatableActivity() {

    /**
     * Holds the network subscriptions so that onDestroy can drop them when the activity goes away.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var languageBlock: View
    private lateinit var progress: View
    private val rcFetcher = RemoteConfigFetcher()
    /**
     * Created in onCreate before any request starts, because every callback reports to it; using
     * it earlier throws, since it is lateinit.
     */
    private lateinit var waitObject: WaitForCondition
    private var languageReported = false

    /**
     * Runs only when the launching intent carries a token under KEY_UNREGISTER_FCM_TOKEN. The
     * call's outcome is ignored and never reaches waitObject, so it cannot hold up the splash.
     */
    private fun checkApiToken() {
        if (intent.getStringExtra(KEY_UNREGISTER_FCM_TOKEN) != null) {
            val token = intent.getStringExtra(KEY_UNREGISTER_FCM_TOKEN)
            compositeDisposable.add(
                App.getSecondAPI().clearPushToken(("Bearer $token").toString())
                    .compose(ObserveOnMainThread())
                    .subscribeBy(onError = {}, onNext = {})
            )
        }
    }

    private fun checkAppVersions() {
        compositeDisposable.add(
            App.getSecondAPI().versions()
                .compose(ObserveOnMainThread())
                .subscribeBy(
                    onError = this::onVersionsGetError,
                    onNext = this::onVersionsGetSuccess
                )
        )
    }

    /**
     * Called by waitObject once all three conditions hold. Push extras are stored before leaving
     * so later screens can read them. Onboarding shows only until it is marked viewed; after that,
     * registration opens directly.
     */
    private fun closeSplashScreen() {
        DeepPushUtil.saveDeepPushData(intent.extras, this)
        if (SoftOnBoardingActivity.Boarding.isViewed(this))
            openRegistrationActivity()
        else startActivityForResult(
            Intent(this, SoftOnBoardingActivity::class.java),
            REQUEST_CODE_SOFT_ON_BOARDING
        )
    }

    private fun fetchRemoteConfigs() {
        rcFetcher.init()
        // The callback copies each flag into RemoteConfigs and caches the cashback flag. The gift
        // flag is stored inverted, so enable_new_year_gift true gives newYearGiftDisabled false.
        rcFetcher.fetchAll(Runnable {
            RemoteConfigs.elcartDisabled = rcFetcher.remoteConfig.getBoolean("disable_elcart")
            RemoteConfigs.visaDisabled = rcFetcher.remoteConfig.getBoolean("disable_visa")
            RemoteConfigs.newYearGiftDisabled =
                !rcFetcher.remoteConfig.getBoolean("enable_new_year_gift")
            RemoteConfigs.tulparEnabled = rcFetcher.remoteConfig.getBoolean("enable_tulpar_feature")
            RemoteConfigs.identificationNotificationEnabled =
                rcFetcher.remoteConfig.getBoolean("show_identification_popup")
            RemoteConfigs.bonusCodeEnabled =
                rcFetcher.remoteConfig.getBoolean("enable_bonus_code")
            RemoteConfigs.beelineCashbackEnabled =
                rcFetcher.remoteConfig.getBoolean("beelineCashbackEnabled")
            RemoteConfigs.covidVaccinServiceEnabled =
                rcFetcher.remoteConfig.getBoolean("covidVaccinServiceEnabled")
            CacheHelper.saveRemoteCashback(applicationContext,RemoteConfigs.beelineCashbackEnabled)

            waitObject.remoteConfigsGot()
        })
    }

    private fun initUI() {
        progress = findViewById(R.id.loading_indicator)
        languageBlock = findViewById(R.id.language_switch_block)

        findViewById<View>(R.id.language_switch_en).setOnClickListener { setLang("en") }
        findViewById<View>(R.id.language_switch_ky).setOnClickListener { setLang("ky") }
        findViewById<View>(R.id.language_switch_ru).setOnClickListener { setLang("ru") }
    }

    /**
     * A failed versions request still marks the condition met, so a network error never blocks the
     * splash; the user just gets no update prompt.
     */
    private fun onVersionsGetError(throwable: Throwable) {
        waitObject.versionsGot()
    }

    private fun onVersionsGetSuccess(response: Response<ResponseModel<VersionsContainer>>) {
        val versionsData = response.body()!!.data

        // Reset first so that a prompt flagged by an earlier check does not linger when no update
        // is due.
        GlobalContext.showUpdateAlertToUser = false

        // A forced update leaves through ForceUpdateActivity and never calls versionsGot, so the
        // splash's own routing never runs.
        if (versionsData.needForceUpdate("21.9.1")) {
            startActivity(Intent(this, ForceUpdateActivity::class.java))
            finish()
        } else {
            if (versionsData.needSoftUpdate("21.9.1")) {
                // The prompt is flagged only when this latest version has not yet been marked seen
                // in UPDATE_ALERTS.
                if (!userHaveSeenUpdateAlert(versionsData.lastVersion())) {
                    GlobalContext.showUpdateAlertToUser = true
                    GlobalContext.newVersionName = versionsData.lastVersion()
                }
            }
            waitObject.versionsGot()
        }
    }

    private fun openRegistrationActivity() {
        startActivity(Intent(this, RegistrationActivity::class.java))
        finish()
    }

    private fun setLang(newLang: String) {
        App.logEvent("SetLanguage", EventData("Language", newLang))
        CacheHelper.setSelectedLanguage(this, newLang)
        if (!languageReported) {
            languageReported = true
            waitObject.languageSet()
        }
    }

    /**
     * Looks up the key VERSION_ plus the version, so version 22.0 reads VERSION_22.0; a missing
     * key counts as not seen.
     */
    private fun userHaveSeenUpdateAlert(version: String): Boolean {
        val prefs = this.getSharedPreferences(UPDATE_ALERTS, MODE_PRIVATE)
        return prefs.getBoolean("VERSION_$version", false)
    }

    /**
     * Any result code from onboarding, including a back press, moves on to registration.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SOFT_ON_BOARDING)
            openRegistrationActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)

        waitObject =
            WaitForCondition(onDone = Runnable { closeSplashScreen() })

        GlobalContext.deeplink = intent.data
        initUI()
        checkAppVersions()
        checkApiToken()
        fetchRemoteConfigs()

        // A language saved on an earlier launch meets this condition at once; otherwise a tap on
        // one of the switches wired in initUI sets it.
        if (CacheHelper.isLanguageSet(this))
            waitObject.languageSet()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * Shows the language picker only while no language is cached; otherwise only the spinner is
     * shown.
     */
    override fun onStart() {
        super.onStart()
        if (CacheHelper.isLanguageSet(this)) {
            languageBlock.visibility = View.GONE
            progress.visibility = View.VISIBLE
        } else {
            languageBlock.visibility = View.VISIBLE
            progress.visibility = View.GONE
        }
    }
}
