/*
 * Shows one category from a lazy list as a D-pad button; pressing it stores that category as the
 * shared selection.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class TuboCategoriaItem(
    private val items: List<String>,
    private val catSeleccionada: MutableState<String>
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        val cat = items[index]
        // Reading the state during composition makes each item recompose when the selection
        // changes, which moves the highlight.
        val activa = cat == catSeleccionada.value
        val onClick = remember(cat) { SeleccionarCategoria(cat, catSeleccionada) }
        BotonDpadTv(cat, activa, true, alPresionar = onClick)
    }
}
