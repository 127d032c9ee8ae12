/*
 * Turns Media3 player events into three Compose states: the now-playing text, a warning text, and
 * a flag that is only read to tell whether radio playback is wanted. Container metadata and ICY
 * entries write the same message state, so whichever arrives last is shown.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.extractor.metadata.icy.IcyInfo

class RadioPlayerListener(
    private val radioMensajeIcy: MutableState<String>,
    private val radioAvisoFalla: MutableState<String>,
    private val radioReproduciendo: MutableState<Boolean>,
) : Player.Listener {
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        val titulo = mediaMetadata.title?.toString()?.trim().orEmpty()
        val artista = mediaMetadata.artist?.toString()?.trim().orEmpty()
        val estacion = mediaMetadata.station?.toString()?.trim().orEmpty()
        // Keeps the non-blank parts in artist, title, station order and drops repeats, so a
        // station equal to the artist shows once.
        val mensaje = listOf(artista, titulo, estacion)
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" — ")
        // Blank metadata never clears an earlier message.
        if (mensaje.isNotBlank()) radioMensajeIcy.value = mensaje
    }

    override fun onMetadata(metadata: Metadata) {
        // Only IcyInfo entries are used; other metadata entries are skipped.
        for (indice in 0 until metadata.length()) {
            when (val entry = metadata.get(indice)) {
                is IcyInfo -> {
                    val mensajeIcy = entry.title?.trim().orEmpty()
                    if (mensajeIcy.isNotBlank()) radioMensajeIcy.value = mensajeIcy
                }
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // The tuning notice appears only while playback is wanted and no warning is
                // showing, so an error text is not replaced.
                if (radioReproduciendo.value && radioAvisoFalla.value.isBlank()) {
                    radioAvisoFalla.value = "Sintonizando señal en vivo..."
                }
            }
            // Reaching ready clears any notice or error.
            Player.STATE_READY -> radioAvisoFalla.value = ""
            Player.STATE_ENDED -> {
                if (radioReproduciendo.value) {
                    radioAvisoFalla.value = "⚠️ Emisora sin transmisión continua en este horario."
                }
            }
        }
    }

    /**
     * Any playback error replaces the warning text, regardless of the wanted flag.
     */
    override fun onPlayerError(error: PlaybackException) {
        radioAvisoFalla.value =
            "⚠️ Esta radio no emite señal en este momento o está fuera de servicio en este horario. Probá otra emisora."
    }
}
