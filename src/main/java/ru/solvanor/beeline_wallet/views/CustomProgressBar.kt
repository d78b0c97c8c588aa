/*
 * A ConstraintLayout that inflates the progress_custom layout into itself when it is built, so it
 * can be placed in other layouts as a single view.
 */
package ru.solvanor.beeline_wallet.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import ru.solvanor.beeline_wallet.R

class CustomProgressBar(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.progress_custom, this)
    }
}
