/*
 * Focus callback that copies isFocused into a Boolean state, so a focused child alone leaves it
 * false.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class EnfoqueListener(
    private val enfocada: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        enfocada.value = focusState.isFocused
    }
}
