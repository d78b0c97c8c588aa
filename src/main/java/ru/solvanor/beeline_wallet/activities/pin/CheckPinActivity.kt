/*
 * Locks the app behind a four-digit PIN, with biometric or fingerprint unlock as a shortcut, then
 * sends the user onward. onCreate first makes sure a PIN is stored, or sends the user to create
 * one, and rehashes an old plain four-character value. It then builds the keyboard and picks
 * either the androidx BiometricPrompt or the older FingerprintManager helper. PIN entry and both
 * biometric paths end in onSuccessAuthenticated, which restores the crash handler and opens a
 * pending deep link, a deep push or the main screen. Until then, a replacement uncaught-exception
 * handler turns SecurityException crashes into a relaunch of a crash screen.
 */
package ru.solvanor.beeline_wallet.activities.pin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import java.util.concurrent.Executor

import ru.solvanor.beeline_wallet.App
import ru.solvanor.beeline_wallet.FingerprintUiHelper
import ru.solvanor.beeline_wallet.GlobalContext
import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.FaceIdCrashActivity
import ru.solvanor.beeline_wallet.activities.RegistrationActivity
import ru.solvanor.beeline_wallet.activities.TranslatableActivity
import ru.solvanor.beeline_wallet.activities.main.NewMainActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper
import ru.solvanor.beeline_wallet.extensions.isIn
import ru.solvanor.beeline_wallet.utils.DeepLinkUtil
import ru.solvanor.beeline_wallet.utils.DeepPushUtil
import ru.solvanor.beeline_wallet.utils.DialogUtils
import ru.solvanor.beeline_wallet.utils.crypto.CryptUtil
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinIndicator
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboarListener
import ru.solvanor.beeline_wallet.views.pinkeyboard.PinKeyboard

class CheckPinActivity : TranslatableActivity(), FingerprintUiHelper.Callback, PinKeyboarListener {

    // for biometric prompt
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    private lateinit var messageView: TextView
    private lateinit var pinKeyboard: PinKeyboard
    private lateinit var pinIndicators: PinIndicator
    /**
     * Set only on the fallback path in initLayoutForFingerprint; it stays null when
     * BiometricPrompt is used, so the safe calls on it do nothing then.
     */
    private var mFingerprintUiHelper: FingerprintUiHelper? = null
    /**
     * The handler that was installed before setUpFaceIDCrashDetector replaced it;
     * onSuccessAuthenticated puts it back.
     */
    private var defExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Build.DEVICE values for which BiometricPrompt is skipped in favour of the fingerprint
     * fallback, together with a flag kept in CacheHelper.
     */
    private val devicesWithFaceIdDefect = listOf(
        "dreamlte", "dream2lte", "dream2qlte", "dreamqlte",
        "starlte", "star2lte", "star2qltechn", "starqltechn",
        "beyond0qlte", "beyond2qlte", "beyond1qlte", "beyondxq", "beyond1lte",
        "beyond0lte", "beyond2lte"
       )

    /**
     * Called from FingerprintUiHelper and from the biometric callback; the red message stays until
     * the indicator's error animation runs clearErrors.
     */
    override fun onError(message: String) {
        messageView.setTextColor(resources.getColor(R.color.colorRed))
        pinIndicators.error(true, Runnable { clearErrors() })
        messageView.text = message
    }

    /**
     * Returns the screen to its idle state and re-enables the keyboard that onPinFinish disabled.
     */
    override fun clearErrors() {
        messageView.setTextColor(resources.getColor(R.color.primaryTextColor))
        messageView.setText(R.string.enter_pin_code)
        pinKeyboard.clear()
        pinKeyboard.enabled = true
    }

    /**
     * Success path for fingerprint and biometrics: it marks the keyboard's fingerprint state, then
     * continues exactly as a correct PIN does.
     */
    override fun onAuthenticated() {
        pinIndicators.success()
        messageView.setTextColor(resources.getColor(R.color.green))
        messageView.setText(R.string.successful)
        pinKeyboard.successFingerprint()
        onSuccessAuthenticated()
    }

    /**
     * Receives the full entry from PinKeyboard, which is built for 4 digits. The keyboard is
     * disabled so no more digits arrive while the result shows; after a wrong PIN it comes back
     * only through clearErrors, once the error animation ends.
     */
    override fun onPinFinish(text: String) {
        pinKeyboard.enabled = false
        val currentPinHash = CacheHelper.getPinCode(this)
        // The stored value is a hash, so the typed PIN is hashed with the same salt that
        // checkIfPinSet uses and compared that way, not directly.
        if (CryptUtil.checkHash(text, "sj3s#_1D2-91Gs23adre", currentPinHash)) {
            messageView.setTextColor(resources.getColor(R.color.green))
            messageView.setText(R.string.successful)
            pinIndicators.success()
            onSuccessAuthenticated()
        } else {
            messageView.setTextColor(resources.getColor(R.color.colorRed))
            messageView.setText(R.string.invalid_pin_code)
            pinIndicators.error(true, Runnable { clearErrors() })
        }
    }

    override fun onPinEnter(text: String) {
        // The indicators only track how many digits are entered: two taps give two filled dots.
        pinIndicators.update(text.length)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enter_pin_activity)
        // Runs before initUI, so an old plain PIN is rehashed before any entry is checked against
        // it.
        checkIfPinSet()

        initUI()
        checkBiometricIdSupport()

        setUpFaceIDCrashDetector()
    }

    override fun onDestroy() {
        // restore crash handler
        Thread.setDefaultUncaughtExceptionHandler(defExceptionHandler)
        super.onDestroy()
    }

    private fun checkBiometricIdSupport(){
        val biometricManager = BiometricManager.from(this)
        // Either a listed device or a defect recorded earlier forces the fallback path.
        val isFaceIDDefect = Build.DEVICE.isIn(devicesWithFaceIdDefect)
            || CacheHelper.hasFaceIdDefect(this)

        // Any canAuthenticate result other than BIOMETRIC_SUCCESS also goes to the fingerprint
        // fallback.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS && !isFaceIDDefect)
            prepareAndShowBiometricPrompt()
        else
            initLayoutForFingerprint()
    }

    private fun checkIfPinSet(){
        // A blank value means no PIN was ever set, so the user is sent to create one and this
        // screen closes.
        if (CacheHelper.getPinCode(this).isBlank()) {
            val intent = Intent(this, CreateNewPinActivity::class.java)
            startActivity(intent)
            finish()
        }else if (CacheHelper.getPinCode(this).length == 4){
            // migration to hash
            val oldPinCode = CacheHelper.getPinCode(this)
            // A stored value exactly four characters long is treated as a plain PIN and replaced
            // by its salted hash, so the checkHash call in onPinFinish can match it.
            CacheHelper.savePinCode(this,
                CryptUtil.hash(oldPinCode, "sj3s#_1D2-91Gs23adre"))
        }
    }

    // Crash handler for SecurityException
    // as a workaround
    private fun handleUncaughtException(thread: Thread, e: Throwable, defHandler: Thread.UncaughtExceptionHandler?) {
        // Any exception other than SecurityException goes to the handler saved earlier; if none
        // was saved, nothing further is done with it.
        if (e !is SecurityException) {
            defHandler?.uncaughtException(thread, e)
        } else {
            // The crash screen is started from the application context in a new task, and
            // CLEAR_TASK removes the existing activity stack.
            val intent = Intent(application, FaceIdCrashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            application.startActivity(intent)

            // The process is then ended; the throw after it runs only if exit ever returns.
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }

    private fun initLayoutForFingerprint(){
        // FingerprintManager needs API 23 or higher; on older systems no biometric option is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check whether the device has a fingerprint sensor.
            val fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
            mFingerprintUiHelper = FingerprintUiHelper.FingerprintUiHelperBuilder(fingerprintManager).build(this, this)
            if (fingerprintManager != null) {
                try {
                    // The helper starts and the icon appears only when hardware is present and the
                    // helper reports authentication as available; otherwise the icon stays hidden
                    // as initUI left it.
                    if (fingerprintManager.isHardwareDetected && mFingerprintUiHelper!!.isFingerprintAuthAvailable){
                        mFingerprintUiHelper?.startListening()
                        pinKeyboard.showFingerprintIcon()
                    }
                } catch (e: SecurityException) {
                    // The exception is logged and the screen stays PIN-only.
                    Log.e("FingerPrint", e.toString())
                }
            }
        }
    }

    private fun initUI(){
        val forgotPinButton: TextView = findViewById(R.id.forgotPinCodeBtn)
        forgotPinButton.setOnClickListener { openForgotDialog() }
        forgotPinButton.visibility = View.VISIBLE
        messageView = findViewById<TextView>(R.id.messageView)
        // The digit count of 4 matches the length check for old PINs in checkIfPinSet.
        pinKeyboard = PinKeyboard(findViewById(R.id.pinKeyboard), 4, this)
        pinIndicators = PinIndicator(findViewById(R.id.pinIndicators))

        // Hidden by default; initLayoutForFingerprint shows it only when the fallback sensor can
        // be used.
        pinKeyboard.hideFingerprintIcon()
    }

    /**
     * Shared success path for the PIN and biometrics. It restores the saved crash handler and
     * stops the fallback listener. A stored deep link is tried first, and the main screen opens if
     * that link is not processed. Without a link, a deep push is tried, again falling back to the
     * main screen. The screen always finishes.
     */
    private fun onSuccessAuthenticated(){
        // restore crash handler
        Thread.setDefaultUncaughtExceptionHandler(defExceptionHandler)

        mFingerprintUiHelper?.stopListening()
        if (GlobalContext.deeplink != null){
            val isProcessed =  DeepLinkUtil.processDeepLink(GlobalContext.deeplink, this@CheckPinActivity)
            if (!isProcessed){
                val intent = Intent(this@CheckPinActivity, NewMainActivity::class.java)
                startActivity(intent)
            }
        }else if (!DeepPushUtil.processDeepPush(this@CheckPinActivity)){
            val intent = Intent(this@CheckPinActivity, NewMainActivity::class.java)
            startActivity(intent)
        }
        App.logNextEventAs("FirstActionAfterOpen")
        finish()
    }

    private fun openForgotDialog(){
        // Only the positive button acts: it deletes the token, clears the cache and opens
        // registration in place of this screen.
        DialogUtils.openConfirmDialog(
                this,
                R.string.relogin_to_reset_pin,
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        CacheHelper.deleteToken(applicationContext)
                        CacheHelper.clearCache(this)
                        startActivity( Intent(this, RegistrationActivity::class.java) )
                        finish()
                    }
                })
    }

    private fun prepareAndShowBiometricPrompt(){
        // The callbacks run on the main thread, so they can update views directly.
        executor = ContextCompat.getMainExecutor(this)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Only ERROR_CANCELED is shown. Other errors, including the negative "use PIN"
                // button, leave the screen unchanged, with the PIN keyboard still usable.
                if (errorCode == BiometricPrompt.ERROR_CANCELED) {
                    onError(errString.toString())
                }
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                // A biometric that was read but not recognised; the prompt stays open, so the user
                // can try again.
                onError(getString(R.string.auth_error))
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onAuthenticated()
            }
        }

        biometricPrompt = BiometricPrompt(this, executor, callback)
        // The negative button text lets the user dismiss the prompt and type the PIN instead.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.app_name))
            .setSubtitle(getString(R.string.biometric_login))
            .setNegativeButtonText(getString(R.string.use_pin_code))
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    private fun setUpFaceIDCrashDetector(){
        defExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The lambda reads defExceptionHandler only when a crash happens, so the handler captured
        // on the line above is the one used.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            handleUncaughtException(thread, e, defExceptionHandler)
        }
    }
}
