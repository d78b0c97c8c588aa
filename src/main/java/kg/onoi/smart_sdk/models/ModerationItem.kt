/*
 * Moderation list entry: title resource id, optional photo type, mutable update-success flag.
 */
package kg.onoi.smart_sdk.models

data class ModerationItem(
    val titleResId: Int,
    val type: PhotoType? = null,
    var isSuccessUpdated: Boolean = false
)
