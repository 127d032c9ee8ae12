/*
 * Bundles a CoroutineScope, a Context and four MutableState holders into a no-argument function;
 * each invoke calls mainLambda61 with them in constructor order and returns its result.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MainActivityKtExternalSyntheticLambda61(
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val context: Context,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return mainLambda61(coroutineScope, firstState, secondState, context, thirdState, fourthState)
    }
}
