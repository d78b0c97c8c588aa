package kg.onoi.smart_sdk

import android.app.Activity
import android.content.Intent
import kg.onoi.smart_sdk.models.UserInfo
import kg.onoi.smart_sdk.ui.verification.VerificationActivity
import kg.onoi.smart_sdk.utils.Config
import kg.onoi.smart_sdk.utils.SdkConfig
import kg.onoi.smart_sdk.utils.SdkHelper

/**
 * Entry point for host apps: setup once, then verification to take a person through passport and
 * photo capture.
 */
object SmartID {

    fun setup(config: Config) {
        SdkConfig.appName = config.appName
        SdkConfig.registrationHost = config.regHost
        SdkConfig.authHost = config.authHost
        SdkConfig.apiKey = config.apiKey
        SdkConfig.logo = config.context.applicationInfo.loadIcon(config.context.packageManager)
    }

    /**
     * Starts a verification; once the user has confirmed the registration, callback gets what was
     * collected and the session id.
     */
    fun verification(activity: Activity, callback: (UserInfo, String) -> Unit) {
        SdkHelper.userInfo = UserInfo()
        SdkHelper.actionCallback = { sessionId, _ -> callback(SdkHelper.userInfo, sessionId) }
        activity.startActivity(Intent(activity, VerificationActivity::class.java))
    }
}
