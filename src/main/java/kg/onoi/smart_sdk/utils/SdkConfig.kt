package kg.onoi.smart_sdk.utils

import android.graphics.drawable.Drawable

/**
 * The SDK's settings, filled by SmartID.setup; the API clients read the hosts when first used.
 */
object SdkConfig {
    var apiKey: String = ""
    var appName: String = ""
    var authHost: String = ""
    var registrationHost: String = ""

    /** Offers registration to a phone or INN that is not registered yet. */
    var enableRegistration: Boolean = true

    /** Shown at the top of the sign-in screens; the host app's icon. */
    var logo: Drawable? = null
}
