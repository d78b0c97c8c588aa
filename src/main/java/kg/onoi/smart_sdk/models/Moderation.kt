/*
 * Moderation state; every field has a default, so a no-argument constructor exists.
 */
package kg.onoi.smart_sdk.models

import org.parceler.Parcel

@Parcel
data class Moderation(
    val status: ModerationStatus = ModerationStatus.NOT_FOUND,
    val userData: RecognitionInfo? = null,
    val moderationResult: ModerationResult? = null,
)
