/*
 * Winter decor that cycles three tree frames every 500 ms and throws small white confetti.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.graphics.Color
import java.util.Calendar
import ru.solvanor.beeline_wallet.R

class ChristmasTreeDecor : BaseDecor {

    override val spriteTime: Long
        get() = 500

    override val confettiColors: List<Int>
        get() = listOf(Color.WHITE)

    override val particleSize: Int
        get() = 3

    override fun getCurrentImage(currentImage: Int): Int {

        return when (currentImage % 3) {
            0 -> R.drawable.christmas_tree
            1 -> R.drawable.christmas_tree2
            else -> R.drawable.christmas_tree3
        }
    }

    override val isTimeToShow: Boolean
        get() {
            val month = Calendar.getInstance().get(Calendar.MONTH)
            val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

            // Calendar months count from 0, so this covers 25 November through 14 January. For
            // example, 10 January gives month 0 and day 10, which matches the last clause.
            return month == 10 && day >= 25 || month == 11 || month == 0 && day < 15
        }

}
