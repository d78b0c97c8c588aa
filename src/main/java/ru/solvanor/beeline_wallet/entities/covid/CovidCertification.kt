/*
 * Holds a certificate entry's id, optional text and an optional drawable image.
 */
package ru.solvanor.beeline_wallet.entities.covid

import android.graphics.drawable.Drawable

data class CovidCertification (
    var id: Int,
    var name: String? = null,
    var description: String? = null,
    var imageId: Drawable? = null
)
