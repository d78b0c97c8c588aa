package kg.onoi.smart_sdk.models

import org.parceler.Parcel

/**
 * Why moderation refused a registration: the comment, and which photos and whether the passport
 * data must be done again.
 */
@Parcel
data class ModerationResult(
    val comment: String? = null,
    val userPhoto: Boolean = false,
    val passportFront: Boolean = false,
    val passportBack: Boolean = false,
    val userPhotoWithPassport: Boolean = false,
    val userData: Boolean = false,
)
