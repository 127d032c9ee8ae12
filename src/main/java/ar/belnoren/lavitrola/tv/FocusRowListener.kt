/*
 * Listens for focus changes and records whether the row now has focus by passing focoFila and
 * FocusState.isFocused to setFocoFila.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocusRowListener internal constructor(
    internal val focoFila: MutableState<Boolean>
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        setFocoFila(focoFila, focusState.isFocused)
    }
}
