/*
 * Bundles a CoroutineScope, a Context and four Compose states into a no-argument function; each
 * invoke calls instalarActualizacionOta with them in constructor order.
 */
package ar.belnoren.lavitrola.tv

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class InstalarActualizacionOta(
    val coroutineScope: CoroutineScope,
    val infoOta: MutableState<InfoActualizacionOtaTv?>,
    val descargandoOta: MutableState<Boolean>,
    val context: Context,
    val progresoOta: MutableState<Int>,
    val errorOta: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        instalarActualizacionOta(coroutineScope, infoOta, descargandoOta, context, progresoOta, errorOta)
    }
}
