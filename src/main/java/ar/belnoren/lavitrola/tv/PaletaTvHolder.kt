/*
 * Keeps the active palette in Compose state, so assigning a new one recomposes its readers.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Paleta activa, observable desde Compose.
internal object PaletaTvHolder {
    var actual by mutableStateOf(PaletaTvVitrola())
}
