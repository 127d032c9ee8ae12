/*
 * Runs when a local network scan ends: it clears the searching flag and, if a host was found, puts
 * it in Compose state, saves it and points clienteMoqt at it.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Aplica el resultado del escaneo de red: guarda y conecta al host encontrado.
internal class AplicarEscaneoRedLocal(private val encontrada: String?, private val prefs: SharedPreferences, private val clienteMoqt: MoqtCliente, private val buscandoPc: MutableState<Boolean>, private val hostPc: MutableState<String>, private val conectadoPc: MutableState<Boolean>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This is set first so the search indicator stops even when the scan found nothing.
        buscandoPc.value = false
        // A null address means no host was found, so host, connection state and preferences stay
        // unchanged.
        if (encontrada != null) {
            hostPc.value = encontrada
            conectadoPc.value = true
            prefs.edit().putString("host_pc", encontrada).apply()
            clienteMoqt.actualizarHost(encontrada)
        }
    }
}
