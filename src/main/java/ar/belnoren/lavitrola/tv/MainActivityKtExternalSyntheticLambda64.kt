/*
 * Wraps a CoroutineScope, SharedPreferences, a MoqtCliente and three MutableState holders as a
 * no-argument function; invoking it runs mainLambda64 on those captured references and returns its
 * result.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda64(
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val sharedPreferences: SharedPreferences,
    val moqtCliente: MoqtCliente,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return mainLambda64(coroutineScope, firstState, sharedPreferences, moqtCliente, secondState, thirdState)
    }
}
