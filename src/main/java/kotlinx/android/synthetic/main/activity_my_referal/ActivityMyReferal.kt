// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_my_referal.
package kotlinx.android.synthetic.main.activity_my_referal

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

/**
 * Each read repeats findViewById on the activity's current content view.
 */
val Activity.myReferralCodeTextView: TextView
    get() = findViewById(R.id.myReferralCodeTextView)

val Activity.shareCodeBtn: Button
    get() = findViewById(R.id.shareCodeBtn)

/**
 * Like the rest, this button is found anew every time it is read.
 */
val Activity.copyCodeBtn: Button
    get() = findViewById(R.id.copyCodeBtn)

val Activity.invitedCountText: TextView
    get() = findViewById(R.id.invitedCountText)

val Activity.madeFirstPaymentCountText: TextView
    get() = findViewById(R.id.madeFirstPaymentCountText)

/**
 * Like every accessor in this file, it works only with an Activity as receiver, not with a View.
 */
val Activity.identificationInfoLink: TextView
    get() = findViewById(R.id.identificationInfoLink)
