/*
 * Groups a video's metadata with its files and picks out a YouTube id among them.
 */
package ru.solvanor.beeline_wallet.entities.multimedia

data class VideoMaterial(
    val id: Long,
    val title: String,
    val subtitle: String,
    val length: Int,
    val image: String,
    val platform: String?,
    val files: List<VideoFile>
) {
    /**
     * Reads length as seconds: 125 gives 2:05, and minutes are never split into hours.
     */
    val formattedLength: String
        get() = "${length / 60}:${(length % 60).toString().padStart(2, '0')}"

    fun hasYoutubeVideo() = files.any { it.isYoutubeVideo() }

    /**
     * Uses the first YouTube file; throws NoSuchElementException when hasYoutubeVideo is false.
     */
    fun getYoutubeVideoId() = files.first { it.isYoutubeVideo() }.youtubeId
}
