/*
 * Reads the default display's pixel size and the pixels-per-dp factor once, at construction, and
 * then converts dp values to whole pixels using that cached factor.
 */
package ru.solvanor.beeline_wallet.entities.device

import android.content.Context
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import ru.solvanor.beeline_wallet.App
import kotlin.math.roundToInt

class Dimens(app: App) {
    val deviceWidth: Int
    val deviceHeight: Int
    val pixelsInDp: Float

    init {
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()

        windowManager.defaultDisplay.getSize(size)
        deviceWidth = size.x
        deviceHeight = size.y

        pixelsInDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, app.resources.displayMetrics)
    }

    fun dpToPx(dp: Float): Int {
        // Multiplies by the cached factor and rounds to the nearest pixel. For example, 16 dp at
        // density 2.75 gives 44.
        return (pixelsInDp * dp).roundToInt()
    }
}
