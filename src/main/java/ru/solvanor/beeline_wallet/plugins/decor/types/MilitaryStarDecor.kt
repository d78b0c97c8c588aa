/*
 * Late-February decor that cycles three star frames every 500 ms, with confetti from three listed
 * colors, the first two of which are equal.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.graphics.Color
import java.util.Calendar
import ru.solvanor.beeline_wallet.R

class MilitaryStarDecor : BaseDecor {

    override fun getCurrentImage(currentImage: Int): Int {

        // Three frames, so counters 0, 3 and 6 all show decor_star_0.
        return when (currentImage % 3) {
            0 -> R.drawable.decor_star_0
            1 -> R.drawable.decor_star_1
            else -> R.drawable.decor_star_2
        }

    }

    override val spriteTime: Long
        get() = 500

    /**
     * Color.parseColor accepts both #RRGGBB and #AARRGGBB, so the first two entries carry alpha FF
     * and are fully opaque.
     */
    override val confettiColors: List<Int>
        get() = listOf(
                Color.parseColor("#FFD20A11"),
                Color.parseColor("#FFD20A11"),
                Color.parseColor("#C6C270")
        )

    override val isTimeToShow: Boolean
        get() {
            // Calendar.MONTH is zero-based, hence 1 for February.
            val month = Calendar.getInstance().get(Calendar.MONTH)
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            // 22 and 23 February, its own window after HeartDecor's 13 and 14 February.
            return month == 1 && day >= 22 && month == 1 && day < 24
        }

}
