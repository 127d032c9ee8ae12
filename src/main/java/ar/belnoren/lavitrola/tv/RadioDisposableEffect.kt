/*
 * Cleans up the radio when its Compose effect leaves composition: it detaches the player listener
 * and the lifecycle observer, then releases the ExoPlayer.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class RadioDisposableEffect(private val exoPlayerRadio: ExoPlayer, private val listener: Player.Listener, private val lifecycleOwnerRadioGlobal: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {

    override fun dispose() {
        exoPlayerRadio.removeListener(listener)
        lifecycleOwnerRadioGlobal.lifecycle.removeObserver(observer)
        // This runs last, after both callbacks are removed, and the released player cannot be used
        // again.
        exoPlayerRadio.release()
    }
}
