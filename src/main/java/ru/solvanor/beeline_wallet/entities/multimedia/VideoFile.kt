package ru.solvanor.beeline_wallet.entities.multimedia

import java.util.regex.Matcher
import java.util.regex.Pattern

data class VideoFile(
    val quality: String,
    val url: String
) {
    fun isYoutubeVideo(): Boolean {
        return url.startsWith("http://youtube.com") || url.startsWith("https://www.youtube.com") ||
            url.startsWith("https://youtube.com") || url.startsWith("http://www.youtube.com")
    }

    val youtubeId: String
        get() {
            val pattern: Pattern = Pattern.compile(
                "https?://[w.]*youtube.com/watch\\?v=([\\w-]+).*"
            )
            val matcher: Matcher = pattern.matcher(url)
            // Result is ignored; group(1) throws IllegalStateException when the url does not match
            // the pattern.
            matcher.matches()
            return matcher.group(1)
        }
}
