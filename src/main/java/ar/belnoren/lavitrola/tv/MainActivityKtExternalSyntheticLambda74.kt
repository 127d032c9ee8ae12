/*
 * Acts as a function over DisposableEffectScope that hands a MoqtCliente, a CoroutineScope,
 * SharedPreferences and three MutableState holders, plus the scope it receives, to mainLambda74.
 */
package ar.belnoren.lavitrola.tv

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda74(
    val moqtCliente: MoqtCliente,
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val sharedPreferences: SharedPreferences,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : Function1<DisposableEffectScope, Any?> {

    override fun invoke(disposableEffectScope: DisposableEffectScope): Any? {
        // The received DisposableEffectScope goes after the captured values, and the result of
        // mainLambda74 comes back unchanged.
        return mainLambda74(
            moqtCliente, coroutineScope, firstState, sharedPreferences, secondState, thirdState,
            disposableEffectScope
        )
    }
}
