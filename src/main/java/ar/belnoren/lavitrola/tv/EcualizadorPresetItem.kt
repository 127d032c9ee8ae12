/*
 * Renders one equalizer preset from a lazy list as a D-pad button, found by index. The button is
 * marked active when its name equals presetActivo, so preset names act as the identity.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class EcualizadorPresetItem(
    private val items: List<Pair<String, List<Float>>>,
    private val presetActivo: String,
    private val alCambiarPreset: (String, List<Float>) -> Unit
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        val (nombre, valores) = items[index]
        val activo = nombre == presetActivo
        // Keyed on callback, name and values, so the same click handler is reused across
        // recompositions until one of them changes.
        val onClick = remember(alCambiarPreset, nombre, valores) {
            EcualizadorPresetAction(alCambiarPreset, nombre, valores)
        }
        BotonDpadTv(
            texto = nombre,
            activo = activo,
            alPresionar = onClick
        )

    }
}
