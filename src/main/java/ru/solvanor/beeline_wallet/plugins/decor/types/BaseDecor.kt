/*
 * Contract for a seasonal decor: its date window, frame timing and drawables, and confetti style,
 * plus a default name and a stored opt-out.
 */
package ru.solvanor.beeline_wallet.plugins.decor.types

import android.content.Context
import ru.solvanor.beeline_wallet.entities.CacheHelper

interface BaseDecor {

    fun getCurrentImage(currentImage: Int): Int

    fun getName(): String {
        return javaClass.simpleName
    }

    val spriteTime: Long

    val confettiColors: List<Int>

    fun isEnabled(context: Context): Boolean {
        // A stored "true" means this decor was turned off. A missing or different value leaves it
        // enabled.
        return CacheHelper.getSharedValue(context, "DecorEnabled" + getName()) != "true"
    }

    val particleSize: Int
        get() = 6

    fun disable(context: Context) {
        CacheHelper.saveSharedValue(context, "DecorEnabled" + getName(), "true")
    }

    val isTimeToShow: Boolean
}
