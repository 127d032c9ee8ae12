/*
 * Posts an audio_salon command to the host's tubo endpoint, sending nuevoMute as the flac value.
 */
package ar.belnoren.lavitrola.tv

import androidx.compose.runtime.MutableState

fun enviarAudioSalonTv(nuevoMute: Boolean, hostPc: MutableState<String>) {
    val json = "{\"accion\":\"audio_salon\",\"flac\":$nuevoMute}"
    httpPostJsonTv("http://${hostPc.value}:8443/api/tubo/comando", json, 1500)
}
