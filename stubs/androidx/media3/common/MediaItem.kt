/*
 * Stand-in for Media3's MediaItem: the URL a player opens.
 */
package androidx.media3.common

class MediaItem private constructor(val uri: String) {
    companion object {
        fun fromUri(uri: String): MediaItem = MediaItem(uri)
    }
}
