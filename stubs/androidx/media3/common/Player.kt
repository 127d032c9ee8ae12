/*
 * Stand-in for Media3's Player (a device's renderer, not served here): the states, the listener and
 * the calls La Vitrola makes. No decoding and no video surface; ExoPlayer's stand-in does the HTTP.
 */
package androidx.media3.common

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
        fun onMetadata(metadata: Metadata) {}
    }

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun setMediaItem(mediaItem: MediaItem)
    fun prepare()
    fun play()
    fun stop()
    fun release()

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}
