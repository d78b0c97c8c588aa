// Stands in for the kotlin-android-extensions synthetic accessors of layout activity_ob_work_info.
package kotlinx.android.synthetic.main.activity_ob_work_info

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import kg.balance.madinadesign.MadinaTextField
import kg.balance.online_bank.ui.views.PhotoPreviewView
import ru.solvanor.beeline_wallet.R

/**
 * Each read repeats findViewById on the activity's current content view, so nothing is held
 * between reads.
 */
val Activity.childView: LinearLayout
    get() = findViewById(R.id.childView)

val Activity.jobTypeInput: MadinaTextField
    get() = findViewById(R.id.jobTypeInput)

/**
 * incomeStatementInfoBlock and patentInfoBlock are separate LinearLayouts, each found by its own
 * id.
 */
val Activity.incomeStatementInfoBlock: LinearLayout
    get() = findViewById(R.id.incomeStatementInfoBlock)

val Activity.patentInfoBlock: LinearLayout
    get() = findViewById(R.id.patentInfoBlock)

val Activity.btnNext: Button
    get() = findViewById(R.id.btnNext)

/**
 * The four PhotoPreviewView accessors each read a separate id; the view under each must be a
 * PhotoPreviewView, or the read fails on the cast.
 */
val Activity.reciept: PhotoPreviewView
    get() = findViewById(R.id.reciept)

val Activity.patentFrontSide: PhotoPreviewView
    get() = findViewById(R.id.patentFrontSide)

val Activity.patentBackSide: PhotoPreviewView
    get() = findViewById(R.id.patentBackSide)

val Activity.incomeStatementPhoto: PhotoPreviewView
    get() = findViewById(R.id.incomeStatementPhoto)
