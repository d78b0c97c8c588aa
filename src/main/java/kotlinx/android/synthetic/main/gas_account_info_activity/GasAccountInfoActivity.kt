// Stands in for the kotlin-android-extensions synthetic accessors of layout gas_account_info_activity.
package kotlinx.android.synthetic.main.gas_account_info_activity

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import ru.solvanor.beeline_wallet.R

/**
 * Each accessor repeats findViewById on every read against the activity's current content view,
 * and none caches its view.
 */
val Activity.accountName: TextView
    get() = findViewById(R.id.accountName)

val Activity.accountNumber: TextView
    get() = findViewById(R.id.accountNumber)

/**
 * Six of these are TextViews; the view under each id must be a TextView, or the read fails on the
 * cast.
 */
val Activity.debtAmount: TextView
    get() = findViewById(R.id.debtAmount)

val Activity.debtDate: TextView
    get() = findViewById(R.id.debtDate)

val Activity.accountAddress: TextView
    get() = findViewById(R.id.accountAddress)

val Activity.accountFullname: TextView
    get() = findViewById(R.id.accountFullname)

val Activity.goToHistoryBtn: Button
    get() = findViewById(R.id.goToHistoryBtn)

/**
 * payButton, goToHistoryBtn and sendReadingsButton are separate Buttons, each looked up by its own
 * id.
 */
val Activity.payButton: Button
    get() = findViewById(R.id.payButton)

val Activity.sendReadingsButton: Button
    get() = findViewById(R.id.sendReadingsButton)
