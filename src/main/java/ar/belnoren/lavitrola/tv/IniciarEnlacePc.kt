/*
 * Acts as a function over DisposableEffectScope that hands a MoqtCliente, a CoroutineScope,
 * SharedPreferences and three Compose states, plus the scope it receives, to iniciarEnlacePc.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class IniciarEnlacePc(
    val moqtCliente: MoqtCliente,
    val coroutineScope: CoroutineScope,
    val buscandoPc: MutableState<Boolean>,
    val sharedPreferences: SharedPreferences,
    val hostPc: MutableState<String>,
    val conectadoPc: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {

    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        // The received DisposableEffectScope goes after the captured values, and the result of
        // iniciarEnlacePc comes back unchanged.
        return iniciarEnlacePc(
            moqtCliente, coroutineScope, buscandoPc, sharedPreferences, hostPc, conectadoPc,
            disposableEffectScope
        )
    }
}
