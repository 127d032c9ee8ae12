/*
 * Stand-in for Media3's MediaMetadata: the title, artist and station a stream announces.
 */
package androidx.media3.common

class MediaMetadata(
    val title: CharSequence? = null,
    val artist: CharSequence? = null,
    val station: CharSequence? = null,
)
