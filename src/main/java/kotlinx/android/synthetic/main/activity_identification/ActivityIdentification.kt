// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_identification.
package kotlinx.android.synthetic.main.activity_identification

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.solvanor.beeline_wallet.R

/**
 * Every accessor here repeats findViewById on each read, so code that touches a view often can
 * keep it in a local.
 */
val Activity.mRecyclerView: RecyclerView
    get() = findViewById(R.id.mRecyclerView)

val Activity.sendRequestBtn: Button
    get() = findViewById(R.id.sendRequestBtn)

val Activity.identificationInfoLayout: LinearLayout
    get() = findViewById(R.id.identificationInfoLayout)

val Activity.rulesLink: TextView
    get() = findViewById(R.id.rulesLink)

/**
 * Typed as LinearLayout; the view under this id must be one, or the read fails with a cast error.
 */
val Activity.readyToSendState: LinearLayout
    get() = findViewById(R.id.readyToSendState)

val Activity.rulesCheckbox: CheckBox
    get() = findViewById(R.id.rulesCheckbox)

/**
 * The three signature checkboxes have separate ids, nothing here groups them, and each is read on
 * its own.
 */
val Activity.signatureCheckbox1: CheckBox
    get() = findViewById(R.id.signatureCheckbox1)

val Activity.signatureCheckbox2: CheckBox
    get() = findViewById(R.id.signatureCheckbox2)

val Activity.signatureCheckbox3: CheckBox
    get() = findViewById(R.id.signatureCheckbox3)
