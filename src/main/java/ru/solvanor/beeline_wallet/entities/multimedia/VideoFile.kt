/*
 * Holds one video source by quality and URL, and treats it as YouTube only when the whole URL
 * matches a youtube.com watch pattern whose first group captures the video id.
 */
package ru.solvanor.beeline_wallet.entities.multimedia

import java.util.regex.Matcher
import java.util.regex.Pattern

data class VideoFile(
    val quality: String,
    val url: String
) {
    fun isYoutubeVideo(): Boolean {
        return Pattern.matches("https?://[w.]*youtube.com/watch\\?v=([\\w-]+).*", url)
    }

    val youtubeId: String
        get() {
            val pattern: Pattern = Pattern.compile(
                "https?://[w.]*youtube.com/watch\\?v=([\\w-]+).*"
            )
            val matcher: Matcher = pattern.matcher(url)
            // isYoutubeVideo checks the same pattern, so the match holds here.
            matcher.matches()
            return matcher.group(1)
        }
}
