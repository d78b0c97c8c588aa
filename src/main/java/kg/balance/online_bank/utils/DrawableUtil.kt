/*
 * Builds a flat rounded-rectangle background from a color resource and a corner radius given in
 * dp.
 */
package kg.balance.online_bank.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

import androidx.annotation.ColorRes

object DrawableUtil {

    fun makeRoundedDrawable(context: Context, radiusDp: Float, @ColorRes bgColor: Int): Drawable {
        val radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, context.resources.displayMetrics)
        // Both gradient stops use the same color, so the fill is solid; a radius of 8dp at density
        // 2.0 becomes 16px.
        val d = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(context.resources.getColor(bgColor), context.resources.getColor(bgColor)))
        d.cornerRadius = radiusPx
        return d
    }

}
