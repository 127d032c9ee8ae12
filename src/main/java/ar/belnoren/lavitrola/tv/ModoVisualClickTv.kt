/*
 * Acts as a click handler bound to one fixed visual mode: invoking it selects that mode and
 * records the interaction time in milliseconds.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private class ModoVisualClickTv(
    private val modo: ModoVisualTv,
    private val modoVisual: MutableState<ModoVisualTv>,
    private val pantallaCompletaTubo: MutableState<Boolean>,
    private val ultimaInteraccionMs: MutableLongState
) : () -> Unit {
    override fun invoke() {
        modoVisual.value = modo
        // Only EL_TUBO keeps full screen; any other mode clears it, while choosing EL_TUBO leaves
        // the flag as it was.
        if (modo != ModoVisualTv.EL_TUBO) pantallaCompletaTubo.value = false
        ultimaInteraccionMs.longValue = System.currentTimeMillis()
    }
}
