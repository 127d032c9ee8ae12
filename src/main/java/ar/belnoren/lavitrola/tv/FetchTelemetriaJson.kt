/*
 * Polls the PC's telemetry endpoint and returns its text, or null when the call fails or throws,
 * and on answered polls every 30 ticks also re-registers the TV.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

fun fetchTelemetriaJson(hostPc: MutableState<String>, ticksRegistro: Int): String? =
    try {
        httpGetTexto("http://${hostPc.value}:8443/api/telemetria", 900).also {
            // Re-register the TV with the PC every 30 ticks while it answers
            if (it != null && ticksRegistro % 30 == 0) {
                // The registration reply is ignored, and ticksRegistro is only read here, never
                // incremented.
                httpGetTexto("http://${hostPc.value}:8443/api/tv/registrar?puerto=8445", 600)
            }
        }
    } catch (_: Exception) {
        null
    }
