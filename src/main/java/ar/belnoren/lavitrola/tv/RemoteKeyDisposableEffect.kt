/*
 * Clears MainActivity's static remote-key callback when the effect is disposed.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.DisposableEffectResult

internal class RemoteKeyDisposableEffect : DisposableEffectResult {
    override fun dispose() {
        MainActivity.alDetectarTeclaRemota = null
    }
}
