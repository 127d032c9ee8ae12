/*
 * Replaces the tube channel list wholesale with the given online list.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

fun actualizarCanalesTubo(
    online: List<CanalTuboTv>,
    canalesTubo: MutableState<List<CanalTuboTv>>,
) {
    canalesTubo.value = online
}
