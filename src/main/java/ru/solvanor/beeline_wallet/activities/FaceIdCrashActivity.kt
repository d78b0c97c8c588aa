package ru.solvanor.beeline_wallet.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import ru.solvanor.beeline_wallet.R
import ru.solvanor.beeline_wallet.activities.splash.SplashScreenActivity
import ru.solvanor.beeline_wallet.entities.CacheHelper

/**
 * Opened by CheckPinActivity's crash handler after biometric unlock crashed with a
 * SecurityException. It records the defect, so the next unlock skips BiometricPrompt for the
 * fingerprint fallback, and lets the user start the app again.
 */
class FaceIdCrashActivity : TranslatableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CacheHelper.setDeviceWithFaceIdDefect(this)
        setContentView(R.layout.activity_face_id_crash)
        findViewById<View>(R.id.face_id_crash_restart_button).setOnClickListener {
            startActivity(Intent(this, SplashScreenActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
