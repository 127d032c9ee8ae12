/*
 * Turns a CoroutineScope and five Compose states into a one-argument function over CanalTuboTv,
 * so each canal it receives goes to sintonizarCanalTubo with the captured values.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

class SintonizarCanalTubo(
    val coroutineScope: CoroutineScope,
    val canalActual: MutableState<CanalTuboTv?>,
    val estadoSenal: MutableState<String>,
    val reproductorTubo: MutableState<ExoPlayer?>,
    val hostPc: MutableState<String>,
    val ultimaInteraccionMs: MutableLongState
) : (CanalTuboTv) -> Unit {

    override fun invoke(canal: CanalTuboTv) {
        sintonizarCanalTubo(coroutineScope, canalActual, estadoSenal, reproductorTubo, hostPc, ultimaInteraccionMs, canal)
    }
}
