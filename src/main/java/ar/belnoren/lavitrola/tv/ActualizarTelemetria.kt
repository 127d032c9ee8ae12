/*
 * Copies one telemetry snapshot into Compose states, always marking the PC connected and mirroring
 * playback and peak levels.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun actualizarTelemetria(
    telem: MoqtCliente.TelemetriaMoqt,
    conectadoPc: MutableState<Boolean>,
    reproduciendo: MutableState<Boolean>,
    tiempoSeg: MutableFloatState,
    duracionSeg: MutableFloatState,
    picoL: MutableFloatState,
    picoR: MutableFloatState,
    dacSr: MutableIntState,
    dacBits: MutableIntState,
) {
    conectadoPc.value = true
    reproduciendo.value = telem.reproduciendo
    // Position and duration change only with a positive duration, so a zero-length report keeps
    // the last known progress.
    if (telem.duracionTotalSec > 0f) {
        tiempoSeg.floatValue = telem.tiempoActualSec
        duracionSeg.floatValue = telem.duracionTotalSec
    }
    picoL.floatValue = telem.picoL
    picoR.floatValue = telem.picoR
    // A zero sample rate or bit depth leaves the previous DAC value.
    if (telem.sampleRate > 0) dacSr.intValue = telem.sampleRate
    if (telem.bitDepth > 0) dacBits.intValue = telem.bitDepth
}
