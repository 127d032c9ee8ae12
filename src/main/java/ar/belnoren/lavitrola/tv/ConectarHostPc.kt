/*
 * Records a discovered PC host: a new non-blank IP replaces the current one and is saved under
 * host_pc, and the connected flag is always set.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun conectarHostPc(
    ipDescubierta: String,
    prefs: SharedPreferences,
    hostPc: MutableState<String>,
    conectadoPc: MutableState<Boolean>,
) {
    if (ipDescubierta.isNotBlank() && ipDescubierta != hostPc.value) {
        hostPc.value = ipDescubierta
        prefs.edit().putString("host_pc", ipDescubierta).apply()
    }
    conectadoPc.value = true
}
