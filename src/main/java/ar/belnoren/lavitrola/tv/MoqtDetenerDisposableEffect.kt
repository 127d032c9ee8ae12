/*
 * Stops clienteMoqt when the effect leaves composition and does nothing else.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.DisposableEffectResult

internal class MoqtDetenerDisposableEffect(private val clienteMoqt: MoqtCliente) : DisposableEffectResult {
    override fun dispose() {
        clienteMoqt.detener()
    }
}
