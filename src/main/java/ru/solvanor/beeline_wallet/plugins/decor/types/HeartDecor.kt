/*
 * Mid-February decor that alternates two heart frames every 500 ms with red confetti.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.graphics.Color
import java.util.Calendar
import ru.solvanor.beeline_wallet.R

class HeartDecor : BaseDecor {

    override fun getCurrentImage(currentImage: Int): Int {

        // Odd counters show the second frame, and even ones, including 0, show the first.
        return if (currentImage % 2 != 0) {
            R.drawable.decor_heart2
        } else R.drawable.decor_heart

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

            // Month 1 is February, so the window is 13 and 14 February.
            return month == 1 && day >= 13 && month == 1 && day < 15
        }

}
