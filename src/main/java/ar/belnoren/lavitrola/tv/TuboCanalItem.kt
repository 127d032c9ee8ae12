/*
 * Draws one channel from a lazy list as a D-pad button, selected when its id equals canalIdActual.
 * Pressing the button passes that channel to alSeleccionarCanal.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class TuboCanalItem(
    private val items: List<CanalTuboTv>,
    private val canalIdActual: String?,
    private val alSeleccionarCanal: (CanalTuboTv) -> Unit
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        val canal = items[index]
        val seleccionado = canal.id == canalIdActual
        // For example, nombre "News" and pais "AR" give the label "News [AR]".
        val label = "${canal.nombre} [${canal.pais}]"
        val onSelect = remember(alSeleccionarCanal, canal) { SeleccionarCanal(alSeleccionarCanal, canal) }
        BotonDpadTv(label, seleccionado, true, true, onSelect)
    }
}
