/*
 * Cleanup object for a Compose DisposableEffect: on dispose it detaches the signal listener and
 * the lifecycle observer, then releases the player.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val estadoSenalListener: EstadoSenalListener,
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleEventObserver: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(estadoSenalListener)
        lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
        // Release comes last, so the listener is removed while the player is still usable.
        exoPlayer.release()
    }
}
