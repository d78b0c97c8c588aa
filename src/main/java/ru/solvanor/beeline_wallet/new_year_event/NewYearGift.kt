package ru.solvanor.beeline_wallet.new_year_event

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64

data class NewYearGift(
        private val id: Long?,
        var type: String?,
        var title: String?,
        var description: String?,
        var image: String?,
        var received: Boolean?
) {

    enum class GiftType(private val type: String) {
        PHONE("PHONE"),
        GIFT("GIFT"),
        TELCO("TELCO"),
        PREDICTION("WISH");

        companion object {
            fun getGiftType(type: String): GiftType{
                for (giftType in values()) {
                    if (giftType.type == type) {
                        return giftType
                    }
                }
                return PREDICTION
            }
        }
    }

    val giftType: GiftType
        get() = GiftType.getGiftType(type ?: "")

    val bitmapDrawable: Drawable? get() {
        val encodedImage = Base64.decode(image ?: return null, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(encodedImage, 0, encodedImage.size)
        return BitmapDrawable(bitmap)
    }
}
