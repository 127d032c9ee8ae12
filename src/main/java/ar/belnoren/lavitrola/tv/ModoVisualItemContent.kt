/*
 * Shows one visual-mode button in a lazy list, marked selected when the shared mode equals this
 * mode.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.ModoVisualItemContent(
    modo: ModoVisualTv,
    modoVisual: MutableState<ModoVisualTv>,
    pantallaCompletaTubo: MutableState<Boolean>,
    ultimaInteraccionMs: MutableLongState,
) {
    val seleccionado = modoVisual.value == modo
    // Keyed on modo, so a reused item gets a click lambda that switches to its own mode, exits
    // tube fullscreen and stamps the last interaction time.
    val onClick = remember(modo) {
        {
            modoVisual.value = modo
            pantallaCompletaTubo.value = false
            ultimaInteraccionMs.longValue = System.currentTimeMillis()
        }
    }
    BotonSeccionTopTv(modo, seleccionado, onClick)
}
