/*
 * Early-March decor with four frames switched every 300 ms and three shades of red confetti.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.graphics.Color
import java.util.Calendar
import ru.solvanor.beeline_wallet.R

class EightOfMarchDecor : BaseDecor {

    override fun getCurrentImage(currentImage: Int): Int {
        // Four frames, so counter 5 gives 5 % 4 = 1 and shows decor_8_march_2.
        return when (currentImage % 4) {
            0 -> R.drawable.decor_8_march_1
            1 -> R.drawable.decor_8_march_2
            2 -> R.drawable.decor_8_march_3
            else -> R.drawable.decor_8_march_4
        }

    }

    override val spriteTime: Long
        get() = 300L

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

            // Month 2 is March, so the window is 6 to 9 March inclusive. 10 March fails day < 10.
            return month == 2 && day >= 6 && month == 2 && day < 10
        }

}
