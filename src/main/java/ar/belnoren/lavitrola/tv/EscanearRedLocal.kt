/*
 * Wraps a CoroutineScope, SharedPreferences, a MoqtCliente and three Compose states as a
 * no-argument function; invoking it runs escanearRedLocal on those captured references.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class EscanearRedLocal(
    val coroutineScope: CoroutineScope,
    val buscandoPc: MutableState<Boolean>,
    val sharedPreferences: SharedPreferences,
    val moqtCliente: MoqtCliente,
    val hostPc: MutableState<String>,
    val conectadoPc: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        escanearRedLocal(coroutineScope, buscandoPc, sharedPreferences, moqtCliente, hostPc, conectadoPc)
    }
}
