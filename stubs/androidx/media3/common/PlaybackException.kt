/*
 * Stand-in for Media3's PlaybackException: the error a player hands to onPlayerError.
 */
package androidx.media3.common

class PlaybackException(message: String?, cause: Throwable?) : Exception(message, cause)
