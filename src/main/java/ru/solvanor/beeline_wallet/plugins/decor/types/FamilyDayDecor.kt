/*
 * Single-day decor that cycles three frames every 500 ms with red confetti.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.graphics.Color
import java.util.Calendar
import ru.solvanor.beeline_wallet.R

class FamilyDayDecor : BaseDecor {

    override fun getCurrentImage(currentImage: Int): Int {
        // Counter 4 gives 4 % 3 = 1, which is the second frame.
        return when (currentImage % 3) {
            0 -> R.drawable.family_decor_1
            1 -> R.drawable.family_decor_2
            else -> R.drawable.family_decor_3
        }
    }

    override val spriteTime: Long
        get() = 500

    override val confettiColors: List<Int>
        get() = listOf(
                Color.parseColor("#ff0000"),
                Color.parseColor("#ff8888"),
                Color.parseColor("#ff4444")
        )

    override val isTimeToShow: Boolean
        get() {
            val month = Calendar.getInstance().get(Calendar.MONTH)
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            // Month 4 is May, because Calendar counts months from 0, so this shows only on 15 May.
            return month == 4 && day == 15
        }

}
