/*
 * Caps the view's height by rewriting the height measure spec before RecyclerView measures its
 * items.
 */
package ru.solvanor.beeline_wallet.views.recycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that grows with its items up to a maximum height, then scrolls.
 */
class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    /**
     * 0 means no cap.
     */
    private var maxHeightPx = 0

    fun setMaxHeightDp(dp: Int) {
        // For example, 200 dp at density 3 gives 600 px; requestLayout remeasures with the new
        // cap.
        maxHeightPx = (dp * resources.displayMetrics.density).toInt()
        requestLayout()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val unbounded = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightSpec) > maxHeightPx
        // Example: with a cap of 300 px and a parent offering EXACTLY 800, the view measures with
        // AT_MOST 300, so few items give a shorter view.
        val spec = if (maxHeightPx > 0 && unbounded) MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
