/*
 * Fallback decor that never reports its time to show, so it is never activated. Its values only
 * fill the interface.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import ru.solvanor.beeline_wallet.R

class DummyDecor : BaseDecor {

    override val spriteTime: Long
        get() = 99999L

    override val confettiColors: List<Int>
        get() = ArrayList()

    override fun getCurrentImage(currentImage: Int): Int {
        return R.drawable.ic_logo
    }

    override val isTimeToShow: Boolean
        get() = false

}
