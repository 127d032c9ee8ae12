/*
 * Stand-in for Media3's ExoPlayer (a device's renderer, not served here). On prepare it opens the
 * item's URL over HTTP off the main thread and reports on the main looper: BUFFERING, then READY on
 * a 2xx answer (the icy-name header as the station, and with icy-metaint the first StreamTitle as
 * an IcyInfo), ENDED when the body ends, onPlayerError when the request fails. It decodes nothing.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.extractor.metadata.icy.IcyInfo
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

interface ExoPlayer : Player {
    class Builder(private val context: Context) {
        fun build(): ExoPlayer = ReproductorHttp()
    }
}

private class ReproductorHttp : ExoPlayer {
    private val principal = Handler(Looper.getMainLooper())
    private val oyentes = CopyOnWriteArrayList<Player.Listener>()
    private var item: MediaItem? = null
    @Volatile private var sesion = 0
    @Volatile private var conexion: HttpURLConnection? = null

    override fun addListener(listener: Player.Listener) { oyentes.add(listener) }
    override fun removeListener(listener: Player.Listener) { oyentes.remove(listener) }
    override fun setMediaItem(mediaItem: MediaItem) { item = mediaItem }
    override fun play() {}

    override fun prepare() {
        val uri = item?.uri ?: return
        detenerConexion()
        val miSesion = ++sesion
        fun avisar(accion: (Player.Listener) -> Unit) = principal.post { if (sesion == miSesion) oyentes.forEach(accion) }
        avisar { it.onPlaybackStateChanged(Player.STATE_BUFFERING) }
        Thread {
            try {
                val conn = URL(uri).openConnection() as HttpURLConnection
                conexion = conn
                conn.connectTimeout = 5000
                conn.readTimeout = 15000
                conn.setRequestProperty("Icy-MetaData", "1")
                val codigo = conn.responseCode
                if (codigo !in 200..299) throw java.io.IOException("HTTP $codigo")
                conn.getHeaderField("icy-name")?.let { estacion ->
                    avisar { it.onMediaMetadataChanged(MediaMetadata(station = estacion)) }
                }
                avisar { it.onPlaybackStateChanged(Player.STATE_READY) }
                conn.inputStream.use { entrada ->
                    val metaint = conn.getHeaderField("icy-metaint")?.toIntOrNull() ?: 0
                    if (metaint > 0) leerIcy(entrada, metaint)?.let { info -> avisar { it.onMetadata(Metadata(info)) } }
                    val buffer = ByteArray(8192)
                    while (sesion == miSesion && entrada.read(buffer) >= 0) Unit
                }
                avisar { it.onPlaybackStateChanged(Player.STATE_ENDED) }
            } catch (e: Exception) {
                avisar { it.onPlayerError(PlaybackException(e.message, e)) }
            }
        }.apply { isDaemon = true }.start()
    }

    /** Skips metaint audio bytes and reads the metadata block that follows (length byte x 16). */
    private fun leerIcy(entrada: InputStream, metaint: Int): IcyInfo? {
        var saltados = 0L
        while (saltados < metaint) {
            val n = entrada.skip(metaint - saltados)
            if (n <= 0) { if (entrada.read() < 0) return null else saltados++ } else saltados += n
        }
        val largo = entrada.read() * 16
        if (largo <= 0) return null
        val texto = String(entrada.readNBytes(largo), Charsets.UTF_8)
        return IcyInfo(Regex("StreamTitle='(.*?)';").find(texto)?.groupValues?.get(1))
    }

    private fun detenerConexion() {
        sesion++
        try { conexion?.disconnect() } catch (_: Exception) {}
        conexion = null
    }

    override fun stop() = detenerConexion()

    override fun release() {
        detenerConexion()
        oyentes.clear()
    }
}
