/*
 * Click handler that writes its fixed category into the shared selected-category state.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

class SeleccionarCategoria(
    private val cat: String,
    private val catSeleccionada: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        catSeleccionada.value = cat
    }
}
