/*
 * Keeps a Compose string state in step with player events. Buffering and ending show a notice,
 * ready clears it, and any playback error replaces it with a no-signal message whatever the
 * playback state.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class EstadoSenalListener(
    private val estadoSenal: MutableState<String>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Otros estados conservan el mensaje actual
        estadoSenal.value = when (state) {
            Player.STATE_BUFFERING -> "CONECTANDO SE\u00d1AL..."
            // The empty string wipes any earlier notice, including an error message.
            Player.STATE_READY -> ""
            Player.STATE_ENDED -> "SE\u00d1AL FINALIZADA"
            else -> estadoSenal.value
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        estadoSenal.value =
            "\u26a0\ufe0f CANAL SIN SE\u00d1AL EN ESTE MOMENTO \u2014 Eleg\u00ed otro canal de la grilla"
    }
}
