/*
 * Turns a CoroutineScope and five MutableState holders into a one-argument function over
 * CanalTuboTv, so each canal it receives goes to mainLambda48 with the captured values.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda48(
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>
) : Function1<CanalTuboTv, Any?> {

    override fun invoke(canal: CanalTuboTv): Any? {
        return mainLambda48(coroutineScope, firstState, secondState, thirdState, fourthState, fifthState, canal)
    }
}
