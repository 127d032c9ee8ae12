/*
 * Fetches lyrics for the given id and track index and parses them as JSON or LRC.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarLetra(
    idConsulta: Long,
    hostPc: MutableState<String>,
    pistaIdx: MutableIntState,
    duracionSeg: MutableFloatState,
    lineasLrc: MutableState<List<LineaLrcTv>>,
) {
    // The reply goes to the parser even when null, together with the current duration.
    val lineas = parsearLetraJsonOLrc(
        httpGetTexto(
            "http://${hostPc.value}:8443/api/letra?id=$idConsulta&idx=${pistaIdx.intValue}",
            2500,
        ),
        duracionSeg.floatValue,
    )
    // The parsed lines always replace the previous lyrics.
    withContext(Dispatchers.Main) { lineasLrc.value = lineas }
}
