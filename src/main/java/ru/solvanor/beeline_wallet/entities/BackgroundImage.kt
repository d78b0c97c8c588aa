/*
 * Named pair of drawable resources, a thumbnail and a full image; equals and hashCode use only the
 * name and ignore both resource ids.
 */
package ru.solvanor.beeline_wallet.entities

import androidx.annotation.DrawableRes

class BackgroundImage(val name: String,
                      @DrawableRes val thumbnail: Int,
                      @DrawableRes val image: Int) {

    override fun equals(other: Any?): Boolean {
        if (other is BackgroundImage) {
            return name == other.name
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
