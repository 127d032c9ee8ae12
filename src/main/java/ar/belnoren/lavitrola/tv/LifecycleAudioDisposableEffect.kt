/*
 * Cleans up when the effect leaves composition: it stops lifecycle callbacks, marks TV audio
 * inactive on clienteMoqt and then stops the client.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleAudioDisposableEffect(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver, private val clienteMoqt: MoqtCliente) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        clienteMoqt.audioEnTvActivo = false
        clienteMoqt.detener()
    }
}
