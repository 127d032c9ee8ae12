/*
 * Publishes a room ranking and its vote total to Compose state as two separate writes, with no
 * check that sumaVotos matches listaRank.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun actualizarRankingSala(
    listaRank: List<ItemRankingVotoTv>,
    sumaVotos: Int,
    rankingSala: MutableState<List<ItemRankingVotoTv>>,
    totalVotosSala: MutableIntState
) {
    rankingSala.value = listaRank
    totalVotosSala.intValue = sumaVotos
}
